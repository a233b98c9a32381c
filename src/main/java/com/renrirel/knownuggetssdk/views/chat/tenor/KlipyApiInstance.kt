/*
 * Builds a Retrofit client for the Klipy API that decodes JSON with Gson; every call returns a
 * newly built instance.
 */
package com.renrirel.knownuggetssdk.views.chat.tenor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object KlipyApiInstance {
    fun createRetrofitInstance(): Retrofit {
        val retrofit = Retrofit.Builder()
            .baseUrl("https://api.klipy.com/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        return retrofit
    }
}
