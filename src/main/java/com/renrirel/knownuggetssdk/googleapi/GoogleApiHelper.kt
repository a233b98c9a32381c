package com.renrirel.knownuggetssdk.googleapi

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.Html
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.URLEncoder
import java.security.MessageDigest

/**
 * Translates text through the Google Translate v2 API. The request carries the app's package
 * name and signing certificate SHA-1, which an Android-restricted API key requires.
 */
class GoogleApiHelper {

    interface TranslateApiCallback {
        fun onTranslated(translatedMessage: String?)
    }

    companion object {
        private const val BASE_URL = "https://www.googleapis.com/"

        /**
         * The callback runs on the main thread with the first translation as plain text, or with
         * null when the request fails or the response holds no translation.
         */
        fun requestTranslation(
            context: Context,
            text: String,
            targetLanguage: String,
            apiKey: String,
            callback: TranslateApiCallback
        ) {
            val url = "language/translate/v2?key=$apiKey&q=${URLEncoder.encode(text, "UTF-8")}&target=$targetLanguage"
            GoogleApiRetrofitInstance.createRetrofitInstance(BASE_URL)
                .create(GoogleApiRetroInterface::class.java)
                .translate(url, context.packageName, signingCertificateSha1(context))
                .enqueue(object : Callback<JsonObject> {
                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                        callback.onTranslated(firstTranslation(response.body()))
                    }

                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        callback.onTranslated(null)
                    }
                })
        }

        private fun firstTranslation(body: JsonObject?): String? {
            return try {
                val translated = body?.getAsJsonObject("data")
                    ?.getAsJsonArray("translations")
                    ?.get(0)?.asJsonObject
                    ?.get("translatedText")?.asString ?: return null
                // translatedText can carry HTML entities
                Html.fromHtml(translated, Html.FROM_HTML_MODE_LEGACY).toString()
            } catch (e: Exception) {
                null
            }
        }

        /** Upper-case hex SHA-1 of the first signing certificate, or "" when it cannot be read. */
        @Suppress("DEPRECATION")
        private fun signingCertificateSha1(context: Context): String {
            return try {
                val pm = context.packageManager
                val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
                        .signingInfo?.apkContentsSigners
                } else {
                    pm.getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES).signatures
                }
                val first = signatures?.firstOrNull() ?: return ""
                MessageDigest.getInstance("SHA-1").digest(first.toByteArray())
                    .joinToString("") { "%02X".format(it) }
            } catch (e: Exception) {
                ""
            }
        }
    }
}
