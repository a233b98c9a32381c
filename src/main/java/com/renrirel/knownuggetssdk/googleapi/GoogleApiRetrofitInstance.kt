/*
 * Builds a Retrofit client for the given base URL, with Gson converting bodies; each call returns
 * a new, separate instance.
 */
package com.renrirel.knownuggetssdk.googleapi

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object GoogleApiRetrofitInstance {

    @JvmStatic
    fun createRetrofitInstance(url: String): Retrofit {
        return Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
    }
}
