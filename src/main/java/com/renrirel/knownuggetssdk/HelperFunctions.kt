/*
 * Wraps Firebase Realtime Database listeners so that a burst of snapshots reaches the caller's
 * DebounceListener only once, after debounceDelay passes with no new snapshot, and checks whether
 * the device can reach the internet. Each attach method builds a ValueEventListener that posts its
 * delivery to a main-looper Handler and cancels its own earlier pending post. The reference and
 * logging variants detach themselves after that first delivery, while the query variant stays
 * attached until detachActiveListener. setDebounceDelay changes the wait for every later post,
 * including posts from listeners already attached.
 */
package com.renrirel.knownuggetssdk

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.net.InetSocketAddress
import java.net.Socket

class HelperFunctions {
        /**
         * Delay in milliseconds passed to postDelayed, read each time a snapshot arrives rather
         * than when a listener is attached.
         */
        private var debounceDelay: Long = 500
        /**
         * Each field is overwritten with the latest posted delivery of its kind and is shared by
         * all listeners of that kind, so with two listeners attached only the newer post is kept.
         */
        var referenceRunnable: Runnable? = null
        var listenerRunnable: Runnable? = null
        var queryRunnable: Runnable? = null
        private var activeListener: ValueEventListener? = null

        private val defaultHandler = Handler(Looper.getMainLooper())
        /**
         * All handlers run on the main looper, so debounced callbacks run on the main thread.
         */
        val referenceHandler = Handler(Looper.getMainLooper())
        val listenerHandler = Handler(Looper.getMainLooper())
        val queryHandler = Handler(Looper.getMainLooper())

        fun setDebounceDelay(delay: Long) {
                debounceDelay = delay
        }

        companion object{

                /**
                 * Checks only that the active network reports internet capability, which does not
                 * prove that traffic gets through.
                 */
                private fun isInternetAvailable(context: Context): Boolean {
                        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                        val network = cm.activeNetwork ?: return false
                        val caps = cm.getNetworkCapabilities(network) ?: return false
                        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                }

                /**
                 * Runs the blocking connect on the IO dispatcher. Any exception, including a
                 * timeout after 1500 ms, yields false, and use closes the socket either way.
                 */
                suspend fun hasInternetAccess(): Boolean = withContext(Dispatchers.IO) {
                        try {
                                Socket().use {
                                        it.connect(InetSocketAddress("8.8.8.8", 53), 1500)
                                }
                                true
                        } catch (e: Exception) {
                                false
                        }
                }


                /**
                 * Runs the cheap capability check first and opens a socket only if it passes, so
                 * with no active network it returns false without waiting.
                 */
                suspend fun isNetworkConnected(context: Context): Boolean{
                        return if (isInternetAvailable(context)) {
                                hasInternetAccess()
                        } else {
                                false
                        }
                }
        }

        /**
         * Each call replaces activeListener, so detachActiveListener can remove only the listener
         * from the latest call.
         */
        fun attachQueryDebounce(
                query: Query?,
                debounceValueEventListener: DebounceListener
        ) {
                activeListener = object : ValueEventListener {
                        private var pendingRunnable: Runnable? = null

                        override fun onDataChange(snapshot: DataSnapshot) {
                                // Each snapshot cancels this query's pending delivery, so only the last one
                                // within debounceDelay reaches the listener. With 500 ms, updates
                                // at 0, 200 and 400 ms deliver once, at 900 ms.
                                pendingRunnable?.let { queryHandler.removeCallbacks(it) }
                                pendingRunnable = Runnable {
                                        debounceValueEventListener.onDataChange(snapshot)
                                }
                                queryRunnable = pendingRunnable
                                queryHandler.postDelayed(pendingRunnable!!, debounceDelay)
                        }

                        override fun onCancelled(error: DatabaseError) {
                                debounceValueEventListener.onCancelled(error)
                        }
                }
                // With a null query nothing is attached, yet activeListener has still been
                // replaced.
                query?.addValueEventListener(activeListener!!)
        }

        /** Attach a debounced single-value listener **/
        fun attachReferenceDebounce(
                databaseReference: DatabaseReference,
                debounceValueEventListener: DebounceListener
        ) {
                // This listener is not stored, so it can't be detached from outside; it removes
                // itself once it has delivered.
                val debounceListener = object : ValueEventListener {
                        private var pendingRunnable: Runnable? = null

                        override fun onDataChange(snapshot: DataSnapshot) {
                                // Each listener keeps its own pending delivery, so a new snapshot
                                // here cancels only this reference's pending delivery.
                                pendingRunnable?.let { referenceHandler.removeCallbacks(it) }

                                pendingRunnable = Runnable {
                                        debounceValueEventListener.onDataChange(snapshot)
                                        // Snapshots that arrive during the wait restart the timer,
                                        // but because the listener removes itself here, nothing
                                        // after the first delivery is passed on.
                                        databaseReference.removeEventListener(this)
                                }

                                referenceRunnable = pendingRunnable
                                referenceHandler.postDelayed(pendingRunnable!!, debounceDelay)
                        }

                        override fun onCancelled(error: DatabaseError) {
                                debounceValueEventListener.onCancelled(error)
                        }
                }

                databaseReference.addValueEventListener(debounceListener)
        }

        /** Attach a debounced single-value listener with logging **/
        fun attachLoggingListener(
                databaseReference: Query,
                debounceValueEventListener: DebounceListener
        ) {
                // Each call attaches a new QueryDebounceListener, which removes itself after its
                // first debounced delivery.
                databaseReference.addValueEventListener(
                        QueryDebounceListener(
                                databaseReference,
                                this@HelperFunctions,
                                debounceValueEventListener
                        )
                )
        }


        /** Detach any active listener if needed **/
        fun detachActiveListener(query: Query?) {
                // Does nothing if no query listener has been attached or if query is null.
                activeListener?.let { query?.removeEventListener(it) }
        }

        /**
         * Receives forwarded callbacks: onDataChange gets only the last snapshot of a burst, while
         * onCancelled is passed on at once without debouncing.
         */
        interface DebounceListener {
                fun onDataChange(snapshot: DataSnapshot)
                fun onCancelled(error: DatabaseError)
        }

        /** Debounced ValueEventListener with logging **/
        private class QueryDebounceListener(
                private val query: Query,
                private val functions: HelperFunctions,
                private val debounceListener: DebounceListener
        ) : ValueEventListener {
                private var pendingRunnable: Runnable? = null

                override fun onDataChange(snapshot: DataSnapshot) {
                        Log.d("commentValue1","${query.ref} ${snapshot.value}")

                        // Debounces through this listener's own pending slot. The snapshot is logged on
                        // arrival and again on delivery.
                        pendingRunnable?.let { functions.listenerHandler.removeCallbacks(it) }
                        pendingRunnable = Runnable {
                                Log.d("commentValue2","${query.ref} ${snapshot.value}")

                                debounceListener.onDataChange(snapshot)
                                query.removeEventListener(this)
                        }

                        functions.listenerRunnable = pendingRunnable
                        // Reads the outer class's private debounceDelay here, so a delay set after
                        // attaching applies to this post.
                        functions.listenerHandler.postDelayed(pendingRunnable!!, functions.debounceDelay)
                }

                override fun onCancelled(error: DatabaseError) {
                        debounceListener.onCancelled(error)
                }
        }
}
