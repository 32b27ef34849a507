/*
 * Stand-in for the Pusher service's private-channel signing, shared by the Pusher stand-in (which
 * checks a subscription's auth) and the API stand-in's /pusher/auth route (which hands it out).
 * auth = "key:" + hex HMAC-SHA256 of "socket_id:channel_name" with the app secret.
 */
package stubs.pusher

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.syrino.android.presenters.AppConfig
import java.net.URLDecoder
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

object PusherAuth {
    const val SECRET = "syrino-secret"

    @JvmStatic
    fun sign(socketId: String, channel: String): String {
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(SECRET.toByteArray(), "HmacSHA256")) }
        val sig = mac.doFinal("$socketId:$channel".toByteArray()).joinToString("") { "%02x".format(it) }
        return "${AppConfig.pusherKey}:$sig"
    }

    class Handler(private val allow: (String?, String) -> Boolean = { _, _ -> true }) : HttpHandler {
        override fun handle(exchange: HttpExchange) {
            val form = exchange.requestBody.bufferedReader().readText().split("&").associate {
                it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
            }
            val channel = form["channel_name"].orEmpty()
            val allowed = allow(exchange.requestHeaders.getFirst("Authorization"), channel)
            val body = (if (allowed) "{\"auth\":\"${sign(form["socket_id"].orEmpty(), channel)}\"}"
                else "{\"error\":\"Not allowed on $channel\"}").toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(if (allowed) 200 else 403, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
    }
}
