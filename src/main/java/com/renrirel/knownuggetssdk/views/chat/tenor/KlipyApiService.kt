/*
 * Declares the two Klipy GIF endpoints, trending and search. The app key goes into the URL path,
 * while paging and the search text are sent as query parameters. Both return a Retrofit Call that
 * decodes into KlipyResponse.
 */
package com.renrirel.knownuggetssdk.views.chat.tenor

import com.renrirel.knownuggetssdk.modelClasses.klipy.KlipyResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface KlipyApiService {
    @GET("api/v1/{app_key}/gifs/trending")
    fun getTrendingGifs(
        @Path("app_key") appKey: String,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int
    ): Call<KlipyResponse>

    @GET("api/v1/{app_key}/gifs/search")
    fun searchGifs(
        @Path("app_key") appKey: String,
        @Query("q") query: String,
        @Query("page") page: Int,
        @Query("per_page") perPage: Int
    ): Call<KlipyResponse>
}
