package com.renrirel.knownuggetssdk.utils.mediaupload

import com.renrirel.knownuggetssdk.activities.MediaUploadConfig
import okhttp3.HttpUrl.Companion.toHttpUrl
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object MediaUploadRetrofitInstance {
    /**
     * Retrofit for the upload host. Each request names its full URL, so the base is only the root
     * of the configured upload URL.
     */
    fun createRetrofitInstance(): Retrofit {
        val baseUrl = MediaUploadConfig.INSTANCE.getMediaUploadUrl().toHttpUrl().resolve("/")!!
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
