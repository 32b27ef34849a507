/*
 * Stand-in for the app's API server (DESIGN.md, "Stand-ins"): an in-memory HTTP server on the
 * JDK's HttpServer, seeded from stubs/api/seed.json. The bearer token names the signed-in user.
 * Every answer is computed from the stored state and every write changes it; nothing is kept on
 * disk. Realtime events go to [ApiServer.publisher], which does nothing until a Pusher stand-in
 * is plugged in.
 */
package stubs.api

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.Instant
import java.time.temporal.ChronoUnit

class ApiServer(seed: File = File("stubs/api/seed.json"), port: Int = 0) {
    /** Where realtime events go: channel, event name, JSON payload. */
    fun interface Publisher {
        fun publish(channel: String, event: String, data: String)
    }

    var publisher = Publisher { _, _, _ -> }

    private class Answer(val code: Int, val body: JsonElement) : Exception()

    private val db = JsonParser.parseString(seed.readText()).asJsonObject
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)

    val baseUrl: String
        get() = "http://localhost:${server.address.port}/api"

    init {
        server.createContext("/api/") { exchange -> handle(exchange) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val answer = try {
            Answer(200, route(exchange))
        } catch (e: Answer) {
            e
        } catch (e: RuntimeException) {
            Answer(400, error("Bad request: ${e.message}"))
        }
        val bytes = answer.body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(answer.code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(exchange: HttpExchange): JsonElement {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val me = list("users").firstOrNull { it.str("token") == token } ?: fail(401, "Unknown token")
        val myId = me.long("id")
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val path = exchange.requestURI.path.removePrefix("/api/").trim('/').split('/')
        val body = if (exchange.requestMethod == "POST")
            JsonParser.parseString(exchange.requestBody.reader().readText()).asJsonObject else JsonObject()
        val id = path.getOrNull(1)?.toLongOrNull() ?: 0L

        return when (exchange.requestMethod + " " + path.mapIndexed { i, s -> if (i % 2 == 1) "*" else s }.joinToString("/")) {
            "GET me" -> person(myId).apply { addProperty("channelName", me.str("channelName")) }
            "GET community" -> db.getAsJsonObject("community").deepCopy().apply { remove("memberIds") }
            "GET conversations" -> page(query, list("conversations")
                .filter { myId in it.ids("userIds") && myId !in it.ids("archivedBy") }
                .map { conversation(it, myId) }
                .sortedByDescending { it.str("lastMessageAt") })
            "POST conversations/*/archive" -> obj().also { conversationOf(id, myId).getAsJsonArray("archivedBy").add(myId) }
            "POST conversations/*/read" -> obj().also {
                val c = conversationOf(id, myId)
                c.getAsJsonObject("reads").addProperty("$myId", messagesOf(c).maxOfOrNull { it.long("id") } ?: 0L)
            }
            "GET conversations/*/messages" -> {
                val before = query["before"]?.toLong() ?: 0L
                val perPage = query["perPage"]?.toInt() ?: 20
                items(messagesOf(conversationOf(id, myId))
                    .filter { before == 0L || it.long("id") < before }.takeLast(perPage).map { message(it) })
            }
            "GET conversations/*/messages/*" -> message(messagesOf(conversationOf(id, myId))
                .firstOrNull { it.long("id") == path[3].toLong() } ?: fail(404, "Message not found"))
            "POST conversations/*/messages" -> message(addMessage(conversationOf(id, myId), myId, body))
            "GET members/*/conversation" -> pairWith(myId, member(id).long("id"))?.let { conversation(it, myId) } ?: obj()
            "POST members/*/messages" -> {
                val partner = member(id).long("id")
                if (partner == myId) fail(400, "Cannot start a chat with yourself")
                val c = pairWith(myId, partner) ?: newPair(myId, partner)
                message(addMessage(c, myId, body)).apply { add("conversation", conversation(c, myId)) }
            }
            "GET spaces/*/members" -> {
                val words = query["query"].orEmpty().lowercase()
                page(query, space(id).ids("memberIds")
                    .filter { query["excludeCurrentUser"] != "true" || it != myId }
                    .map { person(it) }
                    .filter { "${it.str("firstName")} ${it.str("lastName")}".lowercase().contains(words) })
            }
            "GET purchases" -> page(query, list("purchases").filter { it.long("userId") == myId }.map { purchase(it) })
            "GET purchases/*" -> purchase(list("purchases").firstOrNull { it.long("userId") == myId && it.long("bundleId") == id }
                ?: fail(404, "Purchase not found"))
            // Billing answers unpaid: saving an address charges nothing and a past-due plan stays past due.
            "GET billingCountries" -> items(list("billingCountries").map { obj("countryCode" to it.str("code"), "countryName" to it.str("name")) })
            "GET billingAddress" -> db.getAsJsonObject("billingAddresses").get("$myId") ?: obj()
            "POST billingAddress" -> {
                if (listOf("addressLinePrimary", "city", "zipCode").any { body.str(it).isBlank() }) fail(400, "The address is incomplete")
                if (list("billingCountries").none { it.str("code") == body.str("countryCode") }) fail(400, "Unknown country")
                body.also { db.getAsJsonObject("billingAddresses").add("$myId", it) }
            }
            "GET spaces" -> page(query, list("spaces").filter { myId in it.ids("memberIds") }
                .map { obj("id" to it.long("id"), "title" to it.str("title"), "avatarUrl" to it.str("avatarUrl")) })
            else -> fail(404, "No such endpoint: ${exchange.requestMethod} ${exchange.requestURI.path}")
        }
    }

    // ---- stored state ----

    private fun list(name: String): List<JsonObject> = db.getAsJsonArray(name).map { it.asJsonObject }

    private fun member(userId: Long): JsonObject =
        list("users").firstOrNull { it.long("id") == userId } ?: fail(404, "Member not found")

    private fun space(spaceId: Long): JsonObject =
        (list("spaces") + db.getAsJsonObject("community")).firstOrNull { it.long("id") == spaceId }
            ?: fail(404, "Space not found")

    private fun conversationOf(conversationId: Long, userId: Long): JsonObject =
        list("conversations").firstOrNull { it.long("id") == conversationId && userId in it.ids("userIds") }
            ?: fail(404, "Conversation not found")

    private fun messagesOf(c: JsonObject) =
        list("messages").filter { it.long("conversationId") == c.long("id") }.sortedBy { it.long("id") }

    private fun pairWith(userId: Long, partnerId: Long) = list("conversations")
        .firstOrNull { it.str("type") == "Pair" && it.ids("userIds").toSet() == setOf(userId, partnerId) }

    private fun newPair(userId: Long, partnerId: Long): JsonObject {
        val newId = (list("conversations").maxOfOrNull { it.long("id") } ?: 0L) + 1
        val c = obj("id" to newId, "type" to "Pair", "title" to "", "avatarUrl" to "",
            "channelName" to "private-conversation-$newId", "createdAt" to now())
        c.add("userIds", JsonArray().apply { add(userId); add(partnerId) })
        c.add("archivedBy", JsonArray())
        c.add("reads", JsonObject())
        db.getAsJsonArray("conversations").add(c)
        return c
    }

    /** Stores a message from a ChatMessageBody; the sender has read it, the others have not. */
    private fun addMessage(c: JsonObject, userId: Long, body: JsonObject): JsonObject {
        val type = body.str("type")
        val text = body.str("text")
        val link = body.str("link")
        if (type !in listOf("text", "image", "video", "link", "file")) fail(400, "Unknown message type")
        if (if (type == "text") text.isBlank() else link.isBlank()) fail(400, "The message is empty")
        val newId = (list("messages").maxOfOrNull { it.long("id") } ?: 0L) + 1
        val stored = obj("id" to newId, "conversationId" to c.long("id"), "creatorId" to userId, "type" to type,
            "htmlText" to text, "link" to link, "fileName" to body.str("fileName"),
            "thumbnailUrl" to body.str("thumbnailUrl"), "createdAt" to now())
        db.getAsJsonArray("messages").add(stored)
        c.getAsJsonObject("reads").addProperty("$userId", newId)
        onMessageStored(c, stored)
        return stored
    }

    /** The realtime hook: the message on the conversation's channel, new unread counts to the others. */
    private fun onMessageStored(c: JsonObject, stored: JsonObject) {
        publisher.publish(c.str("channelName"), "new_message", message(stored).toString())
        for (other in c.ids("userIds").filter { it != stored.long("creatorId") }) {
            val count = conversation(c, other).get("unreadMessageCount").asInt
            publisher.publish(member(other).str("channelName"), "update_conversation_unread_count",
                obj("conversationId" to c.long("id"), "unreadConversationMessageCount" to count).toString())
        }
    }

    // ---- answers ----

    private fun person(userId: Long): JsonObject {
        val u = member(userId)
        return obj("id" to userId, "firstName" to u.str("firstName"), "lastName" to u.str("lastName"),
            "avatarUrl" to u.str("avatarUrl"))
    }

    private fun message(m: JsonObject): JsonObject = m.deepCopy().apply {
        remove("conversationId")
        remove("creatorId")
        add("creator", person(m.long("creatorId")))
    }

    /** A conversation as userId sees it: a pair is titled after the partner. */
    private fun conversation(c: JsonObject, userId: Long): JsonObject {
        val messages = messagesOf(c)
        val last = messages.lastOrNull()
        val lastRead = c.getAsJsonObject("reads").get("$userId")?.asLong ?: 0L
        val partner = c.ids("userIds").firstOrNull { it != userId }
        val isPair = c.str("type") == "Pair" && partner != null
        val lastAt = last?.str("createdAt") ?: c.str("createdAt")
        return obj("id" to c.long("id"), "type" to c.str("type"), "channelName" to c.str("channelName"),
            "title" to if (isPair) person(partner!!).let { "${it.str("firstName")} ${it.str("lastName")}" } else c.str("title"),
            "avatarUrl" to if (isPair) person(partner!!).str("avatarUrl") else c.str("avatarUrl"),
            "createdAt" to c.str("createdAt"), "updatedAt" to lastAt, "lastMessageAt" to lastAt,
            "unreadMessageCount" to messages.count { it.long("id") > lastRead && it.long("creatorId") != userId }
        ).apply {
            add("users", JsonArray().apply { c.ids("userIds").forEach { add(person(it)) } })
            add("lastMessage", last?.let { message(it) } ?: JsonObject())
        }
    }

    private fun purchase(p: JsonObject): JsonObject =
        obj("bundleId" to p.long("bundleId"), "title" to p.str("title"), "isPastDue" to (p.str("status") == "past_due"))
            .apply { add("avatars", JsonArray().apply { add(obj("url" to space(p.long("spaceId")).str("avatarUrl"))) }) }

    private fun page(query: Map<String, String>, all: List<JsonObject>): JsonObject {
        val page = query["page"]?.toInt() ?: 1
        val perPage = query["perPage"]?.toInt() ?: 20
        return items(all.drop((page - 1) * perPage).take(perPage))
    }

    private fun items(items: List<JsonObject>) = JsonObject().apply { add("items", JsonArray().apply { items.forEach { add(it) } }) }

    private fun error(message: String) = obj("error" to message)

    private fun fail(code: Int, message: String): Nothing = throw Answer(code, error(message))

    private fun now() = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()

    private fun obj(vararg pairs: Pair<String, Any>) = JsonObject().apply {
        for ((k, v) in pairs) when (v) {
            is Number -> addProperty(k, v)
            else -> addProperty(k, v.toString())
        }
    }

    private fun JsonObject.str(name: String): String = get(name)?.takeIf { !it.isJsonNull }?.asString ?: ""
    private fun JsonObject.long(name: String): Long = get(name)?.asLong ?: 0L
    private fun JsonObject.ids(name: String): List<Long> = getAsJsonArray(name).map { it.asLong }
}

/** Starts the stand-in alone: `[port] [seed file]`, 8080 and stubs/api/seed.json by default. */
fun main(args: Array<String>) {
    val server = ApiServer(File(args.getOrElse(1) { "stubs/api/seed.json" }), args.getOrNull(0)?.toInt() ?: 8080).start()
    println("API stand-in at ${server.baseUrl}")
}
