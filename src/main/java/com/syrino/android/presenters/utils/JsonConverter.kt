/*
 * Wraps one shared Gson instance: the typed helpers go through fromJson, which turns a null result
 * into an exception, while deserializeList and the notification map call Gson directly.
 */
package com.syrino.android.presenters.utils

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.syrino.android.models.json.data.FeedUpdateData
import com.syrino.android.models.json.data.ListData
import com.syrino.android.models.json.data.chat.ChatMessageData
import com.syrino.android.models.json.data.chat.ChatUnreadCountData
import com.syrino.android.models.json.data.chat.TypingEventData

/**
 * JSON to and from the data classes, on Gson. Unreadable JSON throws
 * com.google.gson.JsonParseException.
 */
object JsonConverter {
    private val gson = Gson()

    /**
     * Gson returns null for empty input, so an empty string ends in the "Empty JSON" exception
     * instead of a null return.
     */
    @JvmStatic
    fun <T> fromJson(json: String, type: Class<T>): T =
        gson.fromJson(json, type) ?: throw com.google.gson.JsonParseException("Empty JSON")

    @JvmStatic
    fun toJson(value: Any): String = gson.toJson(value)

    @JvmStatic
    fun deserializeList(json: String, itemType: Class<*>): ListData {
        // Expects a top-level object with an "items" array, each element read as itemType; a
        // non-object top level throws IllegalStateException, not JsonParseException.
        val items = JsonParser.parseString(json).asJsonObject.getAsJsonArray("items")
        return ListData(items.map { gson.fromJson(it, itemType) as Any })
    }

    @JvmStatic
    fun deserializeMessageData(json: String) = fromJson(json, ChatMessageData::class.java)

    @JvmStatic
    fun deserializeTypingData(json: String) = fromJson(json, TypingEventData::class.java)

    @JvmStatic
    fun deserializeFeedUpdateData(json: String) = fromJson(json, FeedUpdateData::class.java)

    @JvmStatic
    fun deserializeNotificationDataMap(json: String): Map<String, Any?> =
        gson.fromJson(json, object : TypeToken<Map<String, Any?>>() {}.type)

    @JvmStatic
    fun deserializeNotificationUnreadCountMap(json: String) = fromJson(json, ChatUnreadCountData::class.java)
}
