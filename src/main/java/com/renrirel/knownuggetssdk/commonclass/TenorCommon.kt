/*
 * Sets up the Tenor GIF client and opens the Tenor search screen. setTenorAPI builds an ApiService
 * for IApiClient with the given key and passes it to ApiClient.init. startTenorActivity launches
 * TenorSearchActivity and expects a result back.
 */
package com.renrirel.knownuggetssdk.commonclass

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.renrirel.knownuggetssdk.customViews.tenor.search.activity.TenorSearchActivity
import com.tenor.android.core.network.ApiClient
import com.tenor.android.core.network.ApiService
import com.tenor.android.core.network.IApiClient

object TenorCommon {
    fun setTenorAPI(context: Context, apiKeyForTranslation: String) {
        val builder = ApiService.Builder(
            context, IApiClient::class.java
        )
        builder.apiKey(apiKeyForTranslation)
        ApiClient.init(context, builder)
    }

    fun startTenorActivity(activity: Activity) {
        val kk = Intent(activity, TenorSearchActivity::class.java)
        // The result arrives in the calling activity's onActivityResult with request code 101.
        activity.startActivityForResult(kk, 101)
    }
}
