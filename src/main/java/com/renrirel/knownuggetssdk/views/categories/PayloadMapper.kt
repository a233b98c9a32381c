/*
 * Builds a Payload from a raw map by converting each known key with Gson, serializing the value to
 * JSON and parsing it back as the target type so that nested maps and lists become typed objects.
 * A missing or null key yields null for that field. The whole raw map is also kept in payloadMap,
 * so keys without a dedicated field stay reachable.
 */
package com.renrirel.knownuggetssdk.views.categories

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renrirel.knownuggetssdk.modelClasses.AudioItem
import com.renrirel.knownuggetssdk.modelClasses.ImageItem
import com.renrirel.knownuggetssdk.modelClasses.NuggetItem
import com.renrirel.knownuggetssdk.modelClasses.Payload
import com.renrirel.knownuggetssdk.modelClasses.QuestionItem
import com.renrirel.knownuggetssdk.modelClasses.TaskItem
import com.renrirel.knownuggetssdk.modelClasses.VideoItem
import com.renrirel.knownuggetssdk.modelClasses.YoutubeItem
import java.util.HashMap

object PayloadMapper {

    private val gson = Gson()

    // Converts the raw value by round-tripping it through JSON into a list of the given class.
    private fun <T> convertToTypedList(any: Any?, clazz: Class<T>): List<T>? {
        if (any == null) return null
        // T is erased at runtime, so the List type is built from clazz: AudioItem::class.java
        // gives List<AudioItem>.
        val type = TypeToken.getParameterized(List::class.java, clazz).type
        // A value that is not list-shaped in JSON makes Gson throw instead of returning null.
        return gson.fromJson(gson.toJson(any), type)
    }

    private fun convertToStringList(any: Any?): List<String>? {
        if (any == null) return null
        val type = object : TypeToken<List<String>>() {}.type
        return gson.fromJson(gson.toJson(any), type)
    }

    private fun convertToHashMap(any: Any?): HashMap<String, Any>? {
        if (any == null) return null
        val type = object : TypeToken<HashMap<String, Any>>() {}.type
        // Gson parses numbers stored as Any into Double, so {"count": 3} comes back as 3.0.
        return gson.fromJson(gson.toJson(any), type)
    }

    fun fromMap(map: Map<String, Any?>): Payload {
        return Payload().apply {
            audio = convertToTypedList(map["audio"], AudioItem::class.java)
            video = convertToTypedList(map["video"], VideoItem::class.java)
            images = convertToTypedList(map["images"], ImageItem::class.java)
            youtubeItems = convertToTypedList(map["youtubeItems"], YoutubeItem::class.java)
            questions = convertToTypedList(map["questions"], QuestionItem::class.java)
            nuggetIds = convertToTypedList(map["nuggetIds"], NuggetItem::class.java)
            tasks = convertToStringList(map["tasks"])
            complexTasks = convertToTypedList(map["complexTasks"], TaskItem::class.java)
            commands = convertToStringList(map["commands"])
            pdfAttachment = convertToMapList(map["pdfAttachment"])
            sections = convertToHashMap(map["sections"])
            // toString keeps values that are not strings, so a number 5 becomes "5"; a missing key
            // stays null.
            url = map["url"]?.toString()
            filePath = map["filePath"]?.toString()
            launchFile = map["launchFile"]?.toString()
            // This is a shallow copy, so nested maps and lists are shared with the input map.
            payloadMap = HashMap(map)
        }
    }

    private fun convertToMapList(any: Any?): List<HashMap<String, Any>>? {
        if (any == null) return null
        val type = object : TypeToken<List<HashMap<String, Any>>>() {}.type
        return gson.fromJson(gson.toJson(any), type)
    }
}
