package com.syrino.android.presenters.network

/**
 * A failed command: a request the server refused or answered badly, or a call the app's state
 * does not allow.
 */
class CommandError(val message: String) {
    override fun toString(): String = "CommandError: $message"

    companion object {
        @JvmStatic
        fun badApplicationState() = CommandError("The app is not in a state to do this.")

        @JvmStatic
        fun badResponse() = CommandError("The server's answer could not be read.")
    }
}
