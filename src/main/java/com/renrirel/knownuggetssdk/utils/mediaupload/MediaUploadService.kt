package com.renrirel.knownuggetssdk.utils.mediaupload

import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url

/** The media upload endpoint: one file per multipart POST to the configured upload URL. */
interface MediaUploadService {
    @Multipart
    @POST
    fun postMediaFile(
        @Url url: String,
        @Header("Authorization") authToken: String,
        @Query("fileName") fileName: String,
        @Query("contentType") contentType: String,
        @Part file: MultipartBody.Part
    ): Call<MediaUploadResponse?>
}
