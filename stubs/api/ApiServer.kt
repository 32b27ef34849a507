/*
 * Stand-in for the app's API server: an in-memory HTTP server on the JDK's HttpServer, seeded
 * from stubs/api/seed.json. The bearer token names the signed-in user. Every answer is computed
 * from the stored state and every write changes it; nothing is kept on disk. Realtime events go
 * to [ApiServer.publisher], which does nothing until a Pusher stand-in is plugged in.
 */
package stubs.api

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import stubs.pusher.PusherAuth
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Base64

class ApiServer(seed: File = File("stubs/api/seed.json"), port: Int = 0) {
    fun interface Publisher {
        fun publish(channel: String, event: String, data: String)
    }

    var publisher = Publisher { _, _, _ -> }

    private class Answer(val code: Int, val body: JsonElement) : Exception()

    private val db = JsonParser.parseString(seed.readText()).asJsonObject
    /** Each upload's mime type and bytes by asset id, served at its url. */
    private val uploads = mutableMapOf<Long, Pair<String, ByteArray>>()
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)

    val baseUrl: String
        get() = "http://localhost:${server.address.port}/api"

    init {
        server.createContext("/api/") { exchange -> handle(exchange) }
        server.createContext("/api/pusher/auth", PusherAuth.Handler { auth, channel -> mayListen(auth, channel) })
    }

    private fun mayListen(auth: String?, channel: String): Boolean {
        val me = userOf(auth) ?: return auth == null && channel.startsWith("private-installation-")
        return channel == me.str("channelName") || channel == db.getAsJsonObject("community").str("channelName") ||
            list("conversations").any { it.str("channelName") == channel && me.long("id") in it.ids("userIds") }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val upload = uploads[exchange.requestURI.path.removePrefix("/api/assets/").toLongOrNull()]
        val answer = if (upload != null) Answer(200, JsonObject()) else try {
            Answer(200, route(exchange))
        } catch (e: Answer) {
            e
        } catch (e: RuntimeException) {
            Answer(400, error("Bad request: ${e.message}"))
        }
        val bytes = upload?.second ?: answer.body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", upload?.first ?: "application/json")
        exchange.sendResponseHeaders(answer.code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(exchange: HttpExchange): JsonElement {
        val me = userOf(exchange.requestHeaders.getFirst("Authorization")) ?: fail(401, "Unknown token")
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
            "GET conversations/*" -> conversation(conversationOf(id, myId), myId)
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
            "GET members/*" -> person(id)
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
            "GET posts/*" -> post(postOf(id, myId))
            "POST posts" -> post(addPost(myId, body))
            "DELETE posts/*" -> obj().also {
                val p = postOf(id, myId)
                if (p.long("creatorId") != myId) fail(403, "Only its creator can delete a post")
                db.getAsJsonArray("posts").remove(p)
            }
            "POST posts/*/hide" -> obj().also { postOf(id, myId).arr("hiddenBy").add(myId) }
            "GET posts/*/comments" -> commentPage(postOf(id, myId), query, myId)
            "POST posts/*/comments" -> comment(addComment(postOf(id, myId), myId, body), myId)
            "POST posts/*/mentions" -> postOf(id, myId).let { p ->
                items(body.getAsJsonArray("memberIds").map { it.asLong }.distinct()
                    .filter { it !in space(p.long("spaceId")).ids("memberIds") }.map { person(it) })
            }
            "POST comments/*" -> comment(commentOf(id, myId).also { c ->
                if (c.long("creatorId") != myId) fail(403, "Only its creator can edit a comment")
                c.addProperty("htmlText", checkedText(body))
                c.addProperty("assetId", body.long("assetId"))
            }, myId)
            "DELETE comments/*" -> obj().also {
                val c = commentOf(id, myId)
                if (myId != c.long("creatorId") && myId != postOf(c.long("postId"), myId).long("creatorId"))
                    fail(403, "Only its creator or the post's can delete a comment")
                db.getAsJsonArray("comments").removeAll { it.asJsonObject.long("id") == id || it.asJsonObject.long("parentId") == id }
            }
            "POST comments/*/cheer" -> comment(commentOf(id, myId).also {
                val cheers = it.arr("cheeredBy")
                if (!cheers.remove(JsonPrimitive(myId))) cheers.add(myId)
            }, myId)
            "POST assets" -> asset(addAsset(if (body.str("mimeType").startsWith("image/")) "image" else "file", body.str("fileName")).also {
                uploads[it.long("id")] = body.str("mimeType") to Base64.getDecoder().decode(body.str("data"))
            })
            "POST links" -> {
                val url = body.str("url")
                if (!url.matches(Regex("https?://\\S+"))) fail(400, "Not a link")
                asset(addAsset("link", URI(url).host ?: url).apply { addProperty("url", url) })
            }
            "GET spaces/*/course" -> courseInfo(id, myId)
            "GET spaces/*/course_contents" -> items(contents(courseIn(id)))
            "GET spaces/*/course_progress" -> progress(courseIn(id), myId)
            "GET purchases" -> page(query, list("purchases").filter { it.long("userId") == myId }.map { purchase(it) })
            "GET purchases/*" -> purchase(list("purchases").firstOrNull { it.long("userId") == myId && it.long("bundleId") == id }
                ?: fail(404, "Purchase not found"))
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


    private fun list(name: String): List<JsonObject> = db.getAsJsonArray(name).map { it.asJsonObject }

    private fun userOf(auth: String?) = list("users").firstOrNull { it.str("token") == auth?.removePrefix("Bearer ") }

    private fun nextId(name: String) = (db.arr(name).maxOfOrNull { it.asJsonObject.long("id") } ?: 0L) + 1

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
        val newId = nextId("conversations")
        val c = obj("id" to newId, "type" to "Pair", "title" to "", "avatarUrl" to "",
            "channelName" to "private-conversation-$newId", "createdAt" to now())
        c.add("userIds", JsonArray().apply { add(userId); add(partnerId) })
        c.add("archivedBy", JsonArray())
        c.add("reads", JsonObject())
        db.getAsJsonArray("conversations").add(c)
        return c
    }

    private fun addMessage(c: JsonObject, userId: Long, body: JsonObject): JsonObject {
        val type = body.str("type")
        val text = body.str("text")
        val link = body.str("link")
        if (type !in listOf("text", "image", "video", "link", "file")) fail(400, "Unknown message type")
        if (if (type == "text") text.isBlank() else link.isBlank()) fail(400, "The message is empty")
        val newId = nextId("messages")
        val stored = obj("id" to newId, "conversationId" to c.long("id"), "creatorId" to userId, "type" to type,
            "htmlText" to text, "link" to link, "fileName" to body.str("fileName"),
            "thumbnailUrl" to body.str("thumbnailUrl"), "createdAt" to now())
        db.getAsJsonArray("messages").add(stored)
        c.getAsJsonObject("reads").addProperty("$userId", newId)
        onMessageStored(c, stored)
        return stored
    }

    private fun onMessageStored(c: JsonObject, stored: JsonObject) {
        publisher.publish(c.str("channelName"), "new_message", message(stored).toString())
        for (other in c.ids("userIds").filter { it != stored.long("creatorId") }) {
            val count = conversation(c, other).get("unreadMessageCount").asInt
            publisher.publish(member(other).str("channelName"), "update_conversation_unread_count",
                obj("conversationId" to c.long("id"), "unreadConversationMessageCount" to count).toString())
        }
    }

    private fun postOf(postId: Long, userId: Long): JsonObject = list("posts").firstOrNull {
        it.long("id") == postId && userId !in it.arr("hiddenBy").map { id -> id.asLong } &&
                (userId in space(it.long("spaceId")).ids("memberIds") || isCoursePreview(postId))
    } ?: fail(404, "Post not found")

    private fun addPost(userId: Long, body: JsonObject): JsonObject {
        if (userId !in space(body.long("spaceId")).ids("memberIds")) fail(403, "Not a member of the space")
        if (body.str("title").isBlank()) fail(400, "The post has no title")
        val newId = nextId("posts")
        return obj("id" to newId, "spaceId" to body.long("spaceId"), "creatorId" to userId, "title" to body.str("title"),
            "htmlBody" to body.str("htmlBody"), "createdAt" to now()).also { db.getAsJsonArray("posts").add(it) }
    }

    private fun commentsOf(p: JsonObject) =
        list("comments").filter { it.long("postId") == p.long("id") }.sortedBy { it.long("id") }

    private fun commentOf(commentId: Long, userId: Long): JsonObject =
        list("comments").firstOrNull { it.long("id") == commentId }?.also { postOf(it.long("postId"), userId) }
            ?: fail(404, "Comment not found")

    private fun checkedText(body: JsonObject): String {
        val assetId = body.long("assetId")
        if (assetId != 0L && db.arr("assets").none { it.asJsonObject.long("id") == assetId }) fail(400, "Unknown attachment")
        if (body.str("htmlText").replace(Regex("<[^>]*>"), "").isBlank() && assetId == 0L) fail(400, "The comment is empty")
        return body.str("htmlText")
    }

    private fun addComment(p: JsonObject, userId: Long, body: JsonObject): JsonObject {
        if (p.get("commentsEnabled")?.asBoolean == false) fail(403, "Comments are off for this post")
        val parentId = body.long("parentId")
        if (parentId != 0L && commentsOf(p).none { it.long("id") == parentId && it.long("parentId") == 0L })
            fail(400, "No such comment to reply to")
        val newId = nextId("comments")
        return obj("id" to newId, "postId" to p.long("id"), "parentId" to parentId, "creatorId" to userId,
            "htmlText" to checkedText(body), "assetId" to body.long("assetId"), "createdAt" to now())
            .also { db.getAsJsonArray("comments").add(it) }
    }

    private fun addAsset(type: String, fileName: String): JsonObject {
        val newId = nextId("assets")
        return obj("id" to newId, "type" to type, "fileName" to fileName, "url" to "$baseUrl/assets/$newId")
            .also { db.arr("assets").add(it) }
    }


    private fun courseIn(spaceId: Long): JsonObject =
        list("courses").firstOrNull { it.long("spaceId") == spaceId } ?: fail(404, "Course not found")

    private fun lessonsBySection(c: JsonObject) = c.getAsJsonArray("sections").map { it.asJsonObject }
        .associateWith { s -> s.getAsJsonArray("lessons").map { it.asJsonObject } }

    private fun isCoursePreview(postId: Long) =
        list("courses").any { c -> c.getAsJsonArray("previewIds")?.any { it.asLong == postId } == true }

    private fun idArray(ids: Collection<Long>) = JsonArray().apply { ids.forEach { add(it) } }

    private fun courseInfo(spaceId: Long, userId: Long): JsonObject {
        val c = courseIn(spaceId)
        val s = space(spaceId)
        return obj("id" to c.long("id"), "spaceId" to spaceId, "title" to c.str("title"), "avatarUrl" to s.str("avatarUrl"),
            "overviewId" to (c.getAsJsonObject("overview")?.long("id") ?: 0L), "textOnButtonColor" to "#FFFFFF",
            "buttonColor" to db.getAsJsonObject("community").getAsJsonObject("theme").str("linkColor"),
            "isMember" to (userId in s.ids("memberIds"))).apply {
            add("previewIds", c.get("previewIds") ?: JsonArray())
        }
    }

    private fun contents(c: JsonObject): List<JsonObject> = listOfNotNull(c.getAsJsonObject("overview")?.let {
        obj("id" to it.long("id"), "title" to it.str("title"), "type" to "overview", "promptType" to "post")
    }) + lessonsBySection(c).flatMap { (s, lessons) ->
        listOf(obj("id" to s.long("id"), "title" to s.str("title"), "type" to "section", "childCount" to lessons.size)) +
            lessons.map { l -> obj("id" to l.long("id"), "title" to l.str("title"), "type" to "lesson",
                "sectionId" to s.long("id"), "promptType" to "post", "video" to (l.get("video")?.asBoolean == true)) }
    }

    private fun progress(c: JsonObject, userId: Long): JsonObject {
        val done = c.getAsJsonObject("completedIds").getAsJsonArray("$userId")?.map { it.asLong }.orEmpty()
        val lockedIds = c.getAsJsonArray("lockedIds")?.map { it.asLong }.orEmpty()
        val sections = lessonsBySection(c)
        val lessons = sections.values.flatten()
        val completed = done + sections.filter { (_, ls) -> ls.isNotEmpty() && ls.all { it.long("id") in done } }.keys.map { it.long("id") }
        val locked = lockedIds + sections.filterKeys { it.long("id") in lockedIds }.values.flatten().map { it.long("id") }
        val posts = listOfNotNull(c.getAsJsonObject("overview")) + lessons
        val current = posts.firstOrNull { it.long("id") !in done && it.long("id") !in locked } ?: posts.lastOrNull()
        return obj("currentPostId" to (current?.long("id") ?: 0L), "currentPostImageUrl" to (current?.str("imageUrl") ?: ""),
            "currentPostLink" to (current?.let { it.str("link").ifEmpty { "syrino://posts/${it.long("id")}" } } ?: ""),
            "overallProgress" to if (lessons.isEmpty()) 0 else lessons.count { it.long("id") in done } * 100 / lessons.size
        ).apply {
            add("completedIds", idArray(completed))
            add("lockedIds", idArray(locked))
        }
    }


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

    private fun post(p: JsonObject): JsonObject = obj("id" to p.long("id"), "spaceId" to p.long("spaceId"),
        "type" to p.str("type").ifEmpty { "post" }, "title" to p.str("title"), "htmlBody" to p.str("htmlBody"),
        "createdAt" to p.str("createdAt"), "commentsEnabled" to (p.get("commentsEnabled")?.asBoolean ?: true)).apply {
        add("creator", person(p.long("creatorId")))
    }

    private fun comment(c: JsonObject, userId: Long): JsonObject = obj("id" to c.long("id"),
        "parentId" to c.long("parentId"), "htmlText" to c.str("htmlText"), "createdAt" to c.str("createdAt"),
        "replyCount" to list("comments").count { it.long("parentId") == c.long("id") },
        "cheerCount" to c.arr("cheeredBy").size(), "cheered" to c.arr("cheeredBy").any { it.asLong == userId }).apply {
        add("creator", person(c.long("creatorId")))
        db.arr("assets").map { it.asJsonObject }.firstOrNull { it.long("id") == c.long("assetId") }?.let { add("asset", asset(it)) }
    }

    private fun asset(a: JsonObject): JsonObject = a.deepCopy().apply {
        addProperty("thumbnailUrl", if (a.str("type") == "image") a.str("url") else "")
    }

    private fun commentPage(p: JsonObject, query: Map<String, String>, userId: Long): JsonObject {
        val parentId = query["parentId"]?.toLong() ?: 0L
        val perPage = query["perPage"]?.toInt() ?: 20
        val all = commentsOf(p).filter { it.long("parentId") == parentId }
        val around = query["around"]?.toLong()?.let { a ->
            commentsOf(p).firstOrNull { it.long("id") == a }
                ?.let { c -> if (c.long("parentId") == parentId) c else all.firstOrNull { it.long("id") == c.long("parentId") } }
        }
        val start = when {
            query["before"] != null -> all.count { it.long("id") < query["before"]!!.toLong() } - perPage
            query["after"] != null -> all.count { it.long("id") <= query["after"]!!.toLong() }
            around != null -> all.indexOf(around) - perPage / 2
            else -> all.size - perPage
        }.coerceAtLeast(0)
        val end = if (query["before"] != null) all.count { it.long("id") < query["before"]!!.toLong() }
            else minOf(all.size, start + perPage)
        return items(all.subList(start, end).map { comment(it, userId) }).apply {
            addProperty("olderCount", start)
            addProperty("newerCount", all.size - end)
            addProperty("aroundId", around?.long("id") ?: 0L)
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
            is Boolean -> addProperty(k, v)
            else -> addProperty(k, v.toString())
        }
    }

    private fun JsonObject.str(name: String): String = get(name)?.takeIf { !it.isJsonNull }?.asString ?: ""
    private fun JsonObject.long(name: String): Long = get(name)?.asLong ?: 0L
    private fun JsonObject.arr(name: String): JsonArray = getAsJsonArray(name) ?: JsonArray().also { add(name, it) }
    private fun JsonObject.ids(name: String): List<Long> = getAsJsonArray(name).map { it.asLong }
}

/** Starts the stand-in alone: `[port] [seed file]`, 8080 and stubs/api/seed.json by default. */
fun main(args: Array<String>) {
    val server = ApiServer(File(args.getOrElse(1) { "stubs/api/seed.json" }), args.getOrNull(0)?.toInt() ?: 8080).start()
    println("API stand-in at ${server.baseUrl}")
}
