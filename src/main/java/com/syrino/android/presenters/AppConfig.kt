package com.syrino.android.presenters

/**
 * The app's settings: where the API and the realtime server are, and the token that stands for
 * sign-in (the API names the signed-in user from it). Everything points at this machine's
 * loopback; tests and the start command set them to the stand-ins' ports.
 */
object AppConfig {
    @JvmStatic var apiBaseUrl: String = "http://localhost:8080/api"
    @JvmStatic var apiToken: String = "token-ada"
    @JvmStatic var pusherKey: String = "syrino-key"
    @JvmStatic var pusherHost: String = "localhost"
    @JvmStatic var pusherPort: Int = 6001
    @JvmStatic var chatPageSize: Int = 20
}
