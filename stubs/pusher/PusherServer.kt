/*
 * Stand-in for the Pusher service, on this machine's loopback: the websocket protocol in its
 * plainest form (connection established with a socket id, subscribe with the private-channel
 * signature of PusherAuth checked, ping/pong, "client-" events relayed to the channel's other
 * subscribers) and an HTTP endpoint, POST /trigger with {channel, event, data}, that publishes an
 * event on a channel. Port 0 takes free ports; see wsPort and triggerUrl.
 */
package stubs.pusher

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpServer
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger

class PusherServer(wsPort: Int = 0, httpPort: Int = 0) {
    private val sockets = ConcurrentHashMap<WebSocket, String>()
    private val channels = ConcurrentHashMap<String, MutableSet<WebSocket>>()
    private val nextSocket = AtomicInteger(1)
    private val started = CountDownLatch(1)

    private val ws = object : WebSocketServer(InetSocketAddress("localhost", wsPort)) {
        override fun onStart() = started.countDown()
        override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
            val socketId = "${nextSocket.getAndIncrement()}.${(100000..999999).random()}"
            sockets[conn] = socketId
            send(conn, "pusher:connection_established", null, "{\"socket_id\":\"$socketId\",\"activity_timeout\":120}")
        }
        override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
            sockets.remove(conn)
            channels.values.forEach { it.remove(conn) }
        }
        override fun onMessage(conn: WebSocket, message: String) = receive(conn, JsonParser.parseString(message).asJsonObject)
        override fun onError(conn: WebSocket?, ex: Exception) {}
    }

    private val http = HttpServer.create(InetSocketAddress("localhost", httpPort), 0).apply {
        // Triggers here need no key or signature and use a bare /trigger path, whereas Pusher's
        // HTTP API publishes at /apps/{app_id}/events and rejects requests without the signed auth
        // query parameters.
        createContext("/trigger") { exchange ->
            val body = JsonParser.parseString(exchange.requestBody.bufferedReader().readText()).asJsonObject
            publish(body["channel"].asString, body["event"].asString, dataText(body["data"]), null)
            exchange.sendResponseHeaders(200, 2)
            exchange.responseBody.use { it.write("{}".toByteArray()) }
        }
    }

    val wsPort: Int get() = ws.port
    val triggerUrl: String get() = "http://localhost:${http.address.port}/trigger"

    fun subscriberCount(channel: String): Int = channels[channel]?.size ?: 0

    fun start(): PusherServer {
        ws.isReuseAddr = true
        ws.start()
        http.start()
        started.await()
        return this
    }

    fun stop() {
        http.stop(0)
        ws.stop(1000)
    }

    private fun receive(conn: WebSocket, message: JsonObject) {
        val event = message["event"].asString
        val data = message["data"]
        when {
            event == "pusher:ping" -> send(conn, "pusher:pong", null, "{}")
            event == "pusher:subscribe" -> {
                val channel = data.asJsonObject["channel"].asString
                val auth = data.asJsonObject["auth"]?.asString
                // Only "private-" channels are checked for a signature, so "presence-" channels
                // are joined with no auth and no channel_data, whereas Pusher requires a signed
                // subscription for presence channels and tracks their members.
                if (channel.startsWith("private-") && auth != PusherAuth.sign(sockets[conn].orEmpty(), channel)) {
                    send(conn, "pusher:error", null, "{\"code\":null,\"message\":\"Invalid signature for $channel\"}")
                    return
                }
                channels.getOrPut(channel) { ConcurrentHashMap.newKeySet() }.add(conn)
                send(conn, "pusher_internal:subscription_succeeded", channel, "{}")
            }
            event == "pusher:unsubscribe" -> channels[data.asJsonObject["channel"].asString]?.remove(conn)
            event.startsWith("client-") -> {
                val channel = message["channel"].asString
                // Client events are dropped without a reply when the sender has not joined the
                // channel or the channel is not private.
                if (channel.startsWith("private-") && channels[channel]?.contains(conn) == true)
                    publish(channel, event, dataText(data), conn)
            }
        }
    }

    private fun publish(channel: String, event: String, data: String, except: WebSocket?) {
        channels[channel]?.filter { it != except }?.forEach { send(it, event, channel, data) }
    }

    private fun send(conn: WebSocket, event: String, channel: String?, data: String) {
        val message = JsonObject().apply {
            addProperty("event", event)
            if (channel != null) addProperty("channel", channel)
            addProperty("data", data)
        }
        if (conn.isOpen) conn.send(message.toString())
    }

    private fun dataText(data: JsonElement?): String = when {
        data == null || data.isJsonNull -> "{}"
        data.isJsonPrimitive -> data.asString
        else -> data.toString()
    }

    companion object {
        @JvmStatic
        fun trigger(url: String, channel: String, event: String, data: String) {
            val body = JsonObject().apply {
                addProperty("channel", channel)
                addProperty("event", event)
                addProperty("data", data)
            }.toString().toByteArray()
            val connection = URL(url).openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.outputStream.use { it.write(body) }
            check(connection.responseCode == 200) { "Trigger answered ${connection.responseCode}" }
            connection.disconnect()
        }
    }
}

/** Starts the stand-in alone: `[websocket port] [trigger port]`, 6001 and 6002 by default. */
fun main(args: Array<String>) {
    val server = PusherServer(args.getOrNull(0)?.toInt() ?: 6001, args.getOrNull(1)?.toInt() ?: 6002).start()
    println("Pusher stand-in at ws://localhost:${server.wsPort}, trigger at ${server.triggerUrl}")
}
