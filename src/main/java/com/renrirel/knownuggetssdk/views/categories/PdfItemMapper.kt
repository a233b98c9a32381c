/*
 * Converts raw values into PdfItem objects by serializing them to JSON with Gson and parsing them
 * back; fromMapList takes a list, fromSingleMap a single map, and both return null for null input.
 */
package com.renrirel.knownuggetssdk.views.categories

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renrirel.knownuggetssdk.modelClasses.PdfItem

object PdfItemMapper {

    private val gson = Gson()

    fun fromMapList(any: Any?): List<PdfItem>? {
        if (any == null) return null
        val type = object : TypeToken<List<PdfItem>>() {}.type
        return gson.fromJson(gson.toJson(any), type)
    }

    fun fromSingleMap(any: Any?): PdfItem? {
        if (any == null) return null
        return gson.fromJson(gson.toJson(any), object : TypeToken<PdfItem>() {}.type)
    }
}
