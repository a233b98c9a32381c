/*
 * Fetches trending or searched GIFs from Klipy after reading the API key from config/klipyKey in
 * Firebase. getGif goes through withApiKey, which runs the request at once when a key is cached
 * and otherwise queues it behind a single in-flight read. When that read ends, every queued
 * request runs with the same key. fetchGifsWithKey stops with a toast on an empty key, and
 * fetchGifs builds the Retrofit call and hands the HTTP response to the caller.
 */
package com.renrirel.knownuggetssdk.views.chat.tenor

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.modelClasses.klipy.KlipyResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object KlipyGifHelper {

    interface KlipyGifResponse {
        fun onKlipyResponse(response: Response<KlipyResponse>?)
    }

    /**
     * Stays null until a config read completes; a missing config value stores an empty string,
     * which withApiKey then hands to every later call without reading Firebase again.
     */
    private var apiKey: String? = null
    /**
     * True while a key read is in flight; read and written only under the pendingCallbacks lock.
     */
    private var fetchPending = false
    private val pendingCallbacks = mutableListOf<(String) -> Unit>()

    fun getGif(
        context: Context, isFeatured: Boolean, query: String, page: Int,
        klipyGifResponse: KlipyGifResponse
    ) {
        withApiKey(context) { key ->
            fetchGifsWithKey(context, isFeatured, query, page, klipyGifResponse, key)
        }
    }

    private fun fetchGifsWithKey(
        context: Context,
        isFeatured: Boolean,
        query: String,
        page: Int,
        klipyGifResponse: KlipyGifResponse,
        apiKey: String
    ) {
        // An empty key comes from a missing config value or a cancelled read; no request is sent
        // and klipyGifResponse is never called.
        if (apiKey.isEmpty()) {
            Toast.makeText(context, "GIF API key not available", Toast.LENGTH_SHORT).show()
            return
        }
        fetchGifs(context, apiKey, isFeatured, query, page, klipyGifResponse)
    }

    private fun fetchGifs(
        context: Context, apiKey: String, isFeatured: Boolean, query: String,
        page: Int, klipyGifResponse: KlipyGifResponse
    ) {
        val service = KlipyApiInstance.createRetrofitInstance().create(KlipyApiService::class.java)
        // When isFeatured is set, the trending endpoint is used and query is ignored; otherwise
        // query is sent as q. Both use a fixed page size of 20.
        val call = if (isFeatured) {
            service.getTrendingGifs(appKey = apiKey, page = page, perPage = 20)
        } else {
            service.searchGifs(appKey = apiKey, query = query, page = page, perPage = 20)
        }

        call.enqueue(object : Callback<KlipyResponse> {
            // Failures only show a toast and a log line; klipyGifResponse is called from
            // onResponse alone.
            override fun onFailure(call: Call<KlipyResponse>, t: Throwable) {
                t.printStackTrace()
                Toast.makeText(context, "error: ${t.message}", Toast.LENGTH_SHORT).show()
                Log.e("KlipyGif", "failure: ${t.message}")
            }

            // Retrofit calls this for any HTTP status, so the response may carry an error code
            // with a null body.
            override fun onResponse(
                call: Call<KlipyResponse>, response: Response<KlipyResponse>
            ) {
                Log.d("KlipyGif", "response: $response")
                klipyGifResponse.onKlipyResponse(response)
            }
        })
    }

    // Passes the cached API key to the callback, or queues the callback until the key is read from config
    private fun withApiKey(context: Context, callback: (String) -> Unit) {
        // Fast path outside the lock: once a key is cached it is used immediately.
        apiKey?.let { callback(it); return }
        // Queuing and the fetchPending check share one lock so only the first waiting caller
        // starts the read. For example, three getGif calls before the key arrives cause one
        // Firebase read and three queued callbacks.
        synchronized(pendingCallbacks) {
            pendingCallbacks.add(callback)
            if (fetchPending) return
            fetchPending = true
        }
        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
            .reference.child("config").child("klipyKey")
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // A missing node reads as null and is stored as an empty string.
                    val key = snapshot.getValue(String::class.java) ?: ""
                    // Set before draining the queue so callers arriving now take the fast path
                    // instead of queuing behind a finished read.
                    apiKey = key
                    synchronized(pendingCallbacks) {
                        fetchPending = false
                        // The queue is copied and cleared before the callbacks run, and they run
                        // while the lock is still held.
                        val cbs = pendingCallbacks.toList()
                        pendingCallbacks.clear()
                        cbs.forEach { it(key) }
                    }
                }

                // apiKey stays null here, so the next getGif retries the read; queued requests
                // receive an empty key and stop at the empty-key toast.
                override fun onCancelled(error: DatabaseError) {
                    Log.e("KlipyGif", "Failed to fetch Klipy API key: ${error.message}")
                    synchronized(pendingCallbacks) {
                        fetchPending = false
                        val cbs = pendingCallbacks.toList()
                        pendingCallbacks.clear()
                        cbs.forEach { it("") }
                    }
                }
            })
    }
}
