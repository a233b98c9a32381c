/*
 * Declares a Retrofit POST call that takes its whole endpoint from the caller and sends the app
 * package and certificate values as headers.
 */
package com.renrirel.knownuggetssdk.googleapi

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Url

@JvmSuppressWildcards
interface GoogleApiRetroInterface {

    @POST
    fun translate(
            @Url url:String,
            @Header("x-android-package") packageName:String,
            @Header("x-android-cert") fingerPrint:String
    ): Call<JsonObject>
}
