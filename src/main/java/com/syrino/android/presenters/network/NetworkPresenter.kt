/*
 * Each public call names an HTTP method, a path, an optional body and a parser, and passes them to
 * request. request runs send on a pool thread, turns the answer text into a typed value with the
 * parser, and hands the value or a CommandError to the callbacks on the UI thread. send writes the
 * body as JSON, syncs TimeKeeper from the server's Date header and turns a status of 400 or more
 * into a Failure holding the server's error text. Failure and IOException are the two exceptions
 * request turns into a CommandError.
 */
package com.syrino.android.presenters.network

import android.util.Base64
import com.syrino.android.models.data.Community
import com.syrino.android.models.data.SettingsPurchase
import com.syrino.android.models.data.User
import com.syrino.android.models.data.content.Comment
import com.syrino.android.models.data.content.CommentPage
import com.syrino.android.models.data.content.Post
import com.syrino.android.models.data.query.MemberQueryOptions
import com.syrino.android.models.json.body.ChatMessageBody
import com.syrino.android.models.json.data.AssetData
import com.syrino.android.models.json.data.CourseContentTinyData
import com.syrino.android.models.json.data.CourseProgressData
import com.syrino.android.models.json.data.ListData
import com.syrino.android.models.json.data.PersonThinData
import com.syrino.android.models.json.data.SearchResultData
import com.syrino.android.models.json.data.chat.ChatMessageData
import com.syrino.android.models.json.data.chat.ConversationData
import com.syrino.android.models.json.data.finance.BillingAddressData
import com.syrino.android.models.json.data.finance.BillingCountryData
import com.syrino.android.models.json.data.space.CourseData
import com.syrino.android.presenters.AppConfig
import com.syrino.android.presenters.callbacks.MNAction
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.time.TimeKeeper
import com.syrino.android.presenters.utils.AppUtil
import com.syrino.android.presenters.utils.JsonConverter
import com.syrino.android.presenters.utils.SubscriptionHandler
import com.google.gson.JsonParser
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.Executors

/**
 * The API's calls. Each is an HTTP request to AppConfig.apiBaseUrl made off the main thread and
 * answered on it, with AppConfig.apiToken as the bearer token. Answers for a handler that is no
 * longer active are dropped; a null handler always gets its answer. Failures reach onError.
 */
object NetworkPresenter {
    /**
     * Cached pool: each request gets an idle or new thread at once, so a slow call does not hold
     * up others; daemon threads don't keep the process from ending.
     */
    private val executor = Executors.newCachedThreadPool { task ->
        Thread(task, "network").apply { isDaemon = true }
    }

    /**
     * Answers the user the bearer token stands for, parsed whole as a User.
     */
    @JvmStatic
    fun getCurrentUser(handler: SubscriptionHandler?, onSuccess: MNConsumer<User>, onError: MNConsumer<CommandError>) =
        request(handler, "GET", "/me", null, { JsonConverter.fromJson(it, User::class.java) }, onSuccess, onError)

    @JvmStatic
    fun getCommunity(handler: SubscriptionHandler?, onSuccess: MNConsumer<Community>, onError: MNConsumer<CommandError>) =
        request(handler, "GET", "/community", null, { JsonConverter.fromJson(it, Community::class.java) }, onSuccess, onError)

    /**
     * page and perPage go into the query as given; the list's items are ConversationData.
     */
    @JvmStatic
    fun getConversations(handler: SubscriptionHandler?, page: Int, perPage: Int,
                         onSuccess: MNConsumer<ListData>, onError: MNConsumer<CommandError>) =
        request(handler, "GET", "/conversations?page=$page&perPage=$perPage", null,
            { JsonConverter.deserializeList(it, ConversationData::class.java) }, onSuccess, onError)

    /**
     * The empty map is still a body, so send sets doOutput and the JSON content type; the answer
     * is parsed by a no-op and onSuccess gets no value.
     */
    @JvmStatic
    fun archiveConversation(handler: SubscriptionHandler?, conversationId: Long,
                            onSuccess: MNAction, onError: MNConsumer<CommandError>) =
        request(handler, "POST", "/conversations/$conversationId/archive", emptyMap<String, String>(), { }, { onSuccess.run() }, onError)

    @JvmStatic
    fun getConversation(handler: SubscriptionHandler?, conversationId: Long,
                        onSuccess: MNConsumer<ConversationData>, onError: MNConsumer<CommandError>) =
        request(handler, "GET", "/conversations/$conversationId", null,
            { JsonConverter.fromJson(it, ConversationData::class.java) }, onSuccess, onError)

    /**
     * beforeMessageId and pageSize go into the query as before and perPage; items are
     * ChatMessageData.
     */
    @JvmStatic
    fun getMessages(handler: SubscriptionHandler?, conversationId: Long, beforeMessageId: Long, pageSize: Int,
                    onSuccess: MNConsumer<ListData>, onError: MNConsumer<CommandError>) =
        request(handler, "GET", "/conversations/$conversationId/messages?before=$beforeMessageId&perPage=$pageSize",
            null, { JsonConverter.deserializeList(it, ChatMessageData::class.java) }, onSuccess, onError)

    /**
     * Parsed with deserializeMessageData, as are the other calls that answer one message, not with
     * fromJson.
     */
    @JvmStatic
    fun getMessage(handler: SubscriptionHandler?, conversationId: Long, messageId: Long,
                   onSuccess: MNConsumer<ChatMessageData>, onError: MNConsumer<CommandError>) =
        request(handler, "GET", "/conversations/$conversationId/messages/$messageId", null,
            { JsonConverter.deserializeMessageData(it) }, onSuccess, onError)

    /**
     * Looks up a conversation by member id rather than by conversation id.
     */
    @JvmStatic
    fun getMemberConversation(handler: SubscriptionHandler?, memberId: Long,
                              onSuccess: MNConsumer<ConversationData>, onError: MNConsumer<CommandError>) =
        request(handler, "GET", "/members/$memberId/conversation", null,
            { JsonConverter.fromJson(it, ConversationData::class.java) }, onSuccess, onError)

    /**
     * Addressed by member id rather than a conversation; the answer is parsed like sendMessage's.
     */
    @JvmStatic
    fun sendFirstPairMessage(handler: SubscriptionHandler?, memberId: Long, body: ChatMessageBody,
                             onSuccess: MNConsumer<ChatMessageData>, onError: MNConsumer<CommandError>) =
        request(handler, "POST", "/members/$memberId/messages", body,
            { JsonConverter.deserializeMessageData(it) }, onSuccess, onError)

    /**
     * Sends one message; a draft that ChatMessageBody.create splits into several parts needs one
     * call per part.
     */
    @JvmStatic
    fun sendMessage(handler: SubscriptionHandler?, conversationId: Long, body: ChatMessageBody,
                    onSuccess: MNConsumer<ChatMessageData>, onError: MNConsumer<CommandError>) =
        request(handler, "POST", "/conversations/$conversationId/messages", body,
            { JsonConverter.deserializeMessageData(it) }, onSuccess, onError)

    /**
     * Same body and answer handling as archiveConversation.
     */
    @JvmStatic
    fun markMessagesRead(handler: SubscriptionHandler?, conversationId: Long,
                         onSuccess: MNAction, onError: MNConsumer<CommandError>) =
        request(handler, "POST", "/conversations/$conversationId/read", emptyMap<String, String>(), { }, { onSuccess.run() }, onError)

    @JvmStatic
    fun getMember(handler: SubscriptionHandler?, memberId: Long,
                  onSuccess: MNConsumer<PersonThinData>, onError: MNConsumer<CommandError>) =
        request(handler, "GET", "/members/$memberId", null, { JsonConverter.fromJson(it, PersonThinData::class.java) }, onSuccess, onError)

    /**
     * A null query is sent as an empty parameter; the query is URL-encoded as UTF-8, so "ann lee"
     * goes as ann+lee. excludeCurrentUser is sent as true or false.
     */
    @JvmStatic
    fun getSpaceAllMembers(handler: SubscriptionHandler?, spaceId: Long, page: Int, perPage: Int, query: String?,
                           options: MemberQueryOptions, onSuccess: MNConsumer<ListData>, onError: MNConsumer<CommandError>) =
        request(handler, "GET", "/spaces/$spaceId/members?page=$page&perPage=$perPage" +
                "&query=${URLEncoder.encode(query ?: "", "UTF-8")}&excludeCurrentUser=${options.excludeCurrentUser}",
            null, { JsonConverter.deserializeList(it, PersonThinData::class.java) }, onSuccess, onError)

    @JvmStatic
    fun getPost(handler: SubscriptionHandler?, postId: Long, onSuccess: MNConsumer<Post>, onError: MNConsumer<CommandError>) =
        request(handler, "GET", "/posts/$postId", null, { JsonConverter.fromJson(it, Post::class.java) }, onSuccess, onError)

    /**
     * The three fields become one JSON object; the answer is parsed as a Post.
     */
    @JvmStatic
    fun createPost(handler: SubscriptionHandler?, spaceId: Long, title: String, htmlBody: String,
                   onSuccess: MNConsumer<Post>, onError: MNConsumer<CommandError>) =
        request(handler, "POST", "/posts", mapOf("spaceId" to spaceId, "title" to title, "htmlBody" to htmlBody),
            { JsonConverter.fromJson(it, Post::class.java) }, onSuccess, onError)

    /**
     * DELETE with no body; the answer text is discarded.
     */
    @JvmStatic
    fun deletePost(handler: SubscriptionHandler?, postId: Long, onSuccess: MNAction, onError: MNConsumer<CommandError>) =
        request(handler, "DELETE", "/posts/$postId", null, { }, { onSuccess.run() }, onError)

    /**
     * POST with an empty map body, as archiveConversation.
     */
    @JvmStatic
    fun hidePost(handler: SubscriptionHandler?, postId: Long, onSuccess: MNAction, onError: MNConsumer<CommandError>) =
        request(handler, "POST", "/posts/$postId/hide", emptyMap<String, String>(), { }, { onSuccess.run() }, onError)

    /**
     * parentId and perPage are numbers; anchor is appended as raw text after &, so it has to be a
     * ready key=value pair and is not encoded here.
     */
    @JvmStatic
    fun getComments(handler: SubscriptionHandler?, postId: Long, parentId: Long, anchor: String, perPage: Int,
                    onSuccess: MNConsumer<CommentPage>, onError: MNConsumer<CommandError>) =
        request(handler, "GET", "/posts/$postId/comments?parentId=$parentId&perPage=$perPage&$anchor", null,
            { JsonConverter.fromJson(it, CommentPage::class.java) }, onSuccess, onError)

    /**
     * The body map is serialized as is; the answer is parsed as one Comment.
     */
    @JvmStatic
    fun postComment(handler: SubscriptionHandler?, postId: Long, body: Map<String, Any>,
                    onSuccess: MNConsumer<Comment>, onError: MNConsumer<CommandError>) =
        request(handler, "POST", "/posts/$postId/comments", body, { JsonConverter.fromJson(it, Comment::class.java) }, onSuccess, onError)

    /**
     * An edit is a POST to the comment's own path, taking the same map body type as postComment.
     */
    @JvmStatic
    fun updateComment(handler: SubscriptionHandler?, commentId: Long, body: Map<String, Any>,
                      onSuccess: MNConsumer<Comment>, onError: MNConsumer<CommandError>) =
        request(handler, "POST", "/comments/$commentId", body, { JsonConverter.fromJson(it, Comment::class.java) }, onSuccess, onError)

    @JvmStatic
    fun deleteComment(handler: SubscriptionHandler?, commentId: Long, onSuccess: MNAction, onError: MNConsumer<CommandError>) =
        request(handler, "DELETE", "/comments/$commentId", null, { }, { onSuccess.run() }, onError)

    /**
     * The answer is the comment as the server returns it after the toggle, so callers can take its
     * state from there.
     */
    @JvmStatic
    fun toggleCommentCheer(handler: SubscriptionHandler?, commentId: Long, onSuccess: MNConsumer<Comment>, onError: MNConsumer<CommandError>) =
        request(handler, "POST", "/comments/$commentId/cheer", emptyMap<String, String>(),
            { JsonConverter.fromJson(it, Comment::class.java) }, onSuccess, onError)

    /**
     * The member ids travel in the body under memberIds; items come back as PersonThinData.
     */
    @JvmStatic
    fun getMembersNotMentioned(handler: SubscriptionHandler?, postId: Long, memberIds: List<Long>,
                               onSuccess: MNConsumer<ListData>, onError: MNConsumer<CommandError>) =
        request(handler, "POST", "/posts/$postId/mentions", mapOf("memberIds" to memberIds),
            { JsonConverter.deserializeList(it, PersonThinData::class.java) }, onSuccess, onError)

    /**
     * The file goes Base64-encoded with NO_WRAP inside the JSON body; every 3 bytes become 4
     * characters, so 3 MB of file sends about 4 MB of text.
     */
    @JvmStatic
    fun uploadAsset(handler: SubscriptionHandler?, fileName: String, mimeType: String, bytes: ByteArray,
                    onSuccess: MNConsumer<AssetData>, onError: MNConsumer<CommandError>) =
        request(handler, "POST", "/assets", mapOf("fileName" to fileName, "mimeType" to mimeType,
            "data" to Base64.encodeToString(bytes, Base64.NO_WRAP)), { JsonConverter.fromJson(it, AssetData::class.java) }, onSuccess, onError)

    /**
     * Sends the URL under url and parses the answer as AssetData.
     */
    @JvmStatic
    fun resolveLink(handler: SubscriptionHandler?, url: String, onSuccess: MNConsumer<AssetData>, onError: MNConsumer<CommandError>) =
        request(handler, "POST", "/links", mapOf("url" to url), { JsonConverter.fromJson(it, AssetData::class.java) }, onSuccess, onError)
    /**
     * Keyed by space id, as are the course contents and course progress calls.
     */
    @JvmStatic
    fun getCourse(handler: SubscriptionHandler?, spaceId: Long,
                  onSuccess: MNConsumer<CourseData>, onError: MNConsumer<CommandError>) =
        request(handler, "GET", "/spaces/$spaceId/course", null,
            { JsonConverter.fromJson(it, CourseData::class.java) }, onSuccess, onError)

    /**
     * Items are CourseContentTinyData, one per table of contents entry.
     */
    @JvmStatic
    fun getCourseContents(handler: SubscriptionHandler?, spaceId: Long,
                          onSuccess: MNConsumer<ListData>, onError: MNConsumer<CommandError>) =
        request(handler, "GET", "/spaces/$spaceId/course_contents", null,
            { JsonConverter.deserializeList(it, CourseContentTinyData::class.java) }, onSuccess, onError)

    @JvmStatic
    fun getCourseProgress(handler: SubscriptionHandler?, spaceId: Long,
                          onSuccess: MNConsumer<CourseProgressData>, onError: MNConsumer<CommandError>) =
        request(handler, "GET", "/spaces/$spaceId/course_progress", null,
            { JsonConverter.fromJson(it, CourseProgressData::class.java) }, onSuccess, onError)

    /**
     * Items are SettingsPurchase records; page and perPage go into the query.
     */
    @JvmStatic
    fun getPurchases(handler: SubscriptionHandler?, page: Int, perPage: Int,
                     onSuccess: MNConsumer<ListData>, onError: MNConsumer<CommandError>) =
        request(handler, "GET", "/purchases?page=$page&perPage=$perPage", null,
            { JsonConverter.deserializeList(it, SettingsPurchase::class.java) }, onSuccess, onError)

    /**
     * Items are SearchResultData, one per space.
     */
    @JvmStatic
    fun getSpaces(handler: SubscriptionHandler?, page: Int, perPage: Int,
                  onSuccess: MNConsumer<ListData>, onError: MNConsumer<CommandError>) =
        request(handler, "GET", "/spaces?page=$page&perPage=$perPage", null,
            { JsonConverter.deserializeList(it, SearchResultData::class.java) }, onSuccess, onError)

    /**
     * Fetches one purchase by bundle id.
     */
    @JvmStatic
    fun getPurchase(handler: SubscriptionHandler?, bundleId: Long,
                    onSuccess: MNConsumer<SettingsPurchase>, onError: MNConsumer<CommandError>) =
        request(handler, "GET", "/purchases/$bundleId", null,
            { JsonConverter.fromJson(it, SettingsPurchase::class.java) }, onSuccess, onError)

    @JvmStatic
    fun getBillingCountries(handler: SubscriptionHandler?, onSuccess: MNConsumer<ListData>, onError: MNConsumer<CommandError>) =
        request(handler, "GET", "/billingCountries", null,
            { JsonConverter.deserializeList(it, BillingCountryData::class.java) }, onSuccess, onError)

    @JvmStatic
    fun getBillingAddress(handler: SubscriptionHandler?, onSuccess: MNConsumer<BillingAddressData>, onError: MNConsumer<CommandError>) =
        request(handler, "GET", "/billingAddress", null,
            { JsonConverter.fromJson(it, BillingAddressData::class.java) }, onSuccess, onError)

    /**
     * Sends the whole address object as JSON and parses the answer as an address.
     */
    @JvmStatic
    fun saveBillingAddress(handler: SubscriptionHandler?, address: BillingAddressData,
                           onSuccess: MNConsumer<BillingAddressData>, onError: MNConsumer<CommandError>) =
        request(handler, "POST", "/billingAddress", address,
            { JsonConverter.fromJson(it, BillingAddressData::class.java) }, onSuccess, onError)

    /**
     * Carries a CommandError from send or the parse step to request's catch without losing it.
     */
    private class Failure(val error: CommandError) : Exception(error.message)

    private fun <T> request(handler: SubscriptionHandler?, method: String, path: String, body: Any?,
                            parse: (String) -> T, onSuccess: MNConsumer<T>, onError: MNConsumer<CommandError>) {
        // An inactive handler ends the call before any network work; a null handler skips this
        // check and the one on the UI thread.
        if (handler != null && !handler.isSubscriptionActive()) return
        executor.execute {
            // Result holds either the parsed value or a Failure, so the outcome can cross to the
            // UI thread as one value.
            val result: Result<T> = try {
                val text = send(method, path, body)
                // Only RuntimeException from the parser is caught, which covers Gson's parse
                // errors and a bad cast, and it becomes badResponse.
                try {
                    Result.success(parse(text))
                } catch (e: RuntimeException) {
                    // Thrown inside the outer try, so the Failure catch below takes it.
                    throw Failure(CommandError.badResponse())
                }
            } catch (e: Failure) {
                Result.failure(e)
            } catch (e: IOException) {
                // Timeouts and refused connections arrive as IOException; its message is kept in
                // the error text.
                Result.failure(Failure(CommandError("Could not reach the server: ${e.message}")))
            }
            // Checked again here: a handler that went inactive while the request ran gets neither
            // callback.
            AppUtil.runOnUiThread {
                if (handler != null && !handler.isSubscriptionActive()) return@runOnUiThread
                // The cast holds because each failure stored above is a Failure.
                result.fold({ onSuccess.accept(it) }, { onError.accept((it as Failure).error) })
            }
        }
    }

    private fun send(method: String, path: String, body: Any?): String {
        val connection = URL(AppConfig.apiBaseUrl + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            // 15 seconds each to connect and to read; running out raises an IOException.
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.setRequestProperty("Authorization", "Bearer ${AppConfig.apiToken}")
            // Only calls with a body send one; the GET and DELETE calls pass null.
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json")
                // toByteArray encodes as UTF-8; use closes the stream once written.
                connection.outputStream.use { it.write(JsonConverter.toJson(body).toByteArray()) }
            }
            // Reading responseCode sends the request and waits for the status line.
            val code = connection.responseCode
            // A missing or unreadable Date header gives the default 0 and is skipped; otherwise
            // every answer, error ones included, syncs server time.
            connection.getHeaderFieldDate("Date", 0L).takeIf { it > 0L }?.let {
                TimeKeeper.getInstance().syncServerTime(it)
            }
            // inputStream throws for a status of 400 or more, so errors read errorStream; when
            // that is null the text is empty.
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            val text = stream?.bufferedReader()?.use { it.readText() } ?: ""
            // A 404 with body {"error":"Not found"} fails with that text; with an empty body it
            // fails with "The server answered 404."
            if (code >= 400)
                throw Failure(CommandError(errorMessage(text) ?: "The server answered $code."))
            return text
        } finally {
            // Runs after the return and after any throw, so the connection is released either way.
            connection.disconnect()
        }
    }

    /**
     * Gives the value under error when the text is a JSON object holding it; any RuntimeException
     * from parsing or conversion, as for empty text or a JSON array, gives null so the status
     * message is used.
     */
    private fun errorMessage(text: String): String? = try {
        JsonParser.parseString(text).asJsonObject.get("error")?.asString
    } catch (e: RuntimeException) {
        null
    }
}
