package com.renrirel.knownuggetssdk.lms.views.certificates

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.utils.DataUtils
import java.io.File
import kotlin.text.Charsets

/**
 * Fetches certificate HTML templates for the current organization.
 *
 *  - Templates are cached on disk only (`getFilesDir()/cert_templates/{orgId}__{version}.html`).
 *  - Firebase stores each template as a Base64 string; it is decoded and
 *    written back to the disk cache.
 *  - Only the raw HTML is cached; placeholder substitution is done at
 *    render time via [substitute].
 */
object CertificateTemplateHelper {

    private const val TAG = "KN_CERT_TPL"
    private const val CACHE_DIR_NAME = "cert_templates"

    // Default certificate template version key.
    const val DEFAULT_VERSION = "version_1"

    // Timeout on the Firebase fetch. If neither a snapshot nor a cancellation
    // arrives within this time, the callback fires with null unless a
    // disk-cached copy was already delivered.
    private const val FIREBASE_FETCH_TIMEOUT_MS = 6000L

    // Cache file for an org/version pair, with both reduced to filename-safe
    // characters.
    private fun cacheFile(context: Context, organization: String, version: String): File {
        val dir = File(context.filesDir, CACHE_DIR_NAME).apply {
            if (!exists()) mkdirs()
        }
        // For example, "org/1" becomes "org_1", giving the file "org_1__version_1.html".
        val safeOrg = organization.replace(INVALID_FILENAME_REGEX, "_")
        val safeVersion = version.replace(INVALID_FILENAME_REGEX, "_")
        return File(dir, "${safeOrg}__${safeVersion}.html")
    }

    private fun readFromDisk(context: Context, organization: String, version: String): String? {
        return try {
            val file = cacheFile(context, organization, version)
            // An empty file counts as a cache miss.
            if (file.exists() && file.length() > 0) {
                file.readText(Charsets.UTF_8)
            } else null
        } catch (e: Exception) {
            Log.w(TAG, "readFromDisk: failed", e)
            null
        }
    }

    private fun writeToDisk(context: Context, organization: String, version: String, html: String) {
        try {
            val file = cacheFile(context, organization, version)
            // The temp file sits in the same directory, so the rename stays within one filesystem.
            val tmp = File(file.parentFile, file.name + ".tmp")
            tmp.writeText(html, Charsets.UTF_8)
            // Write to a temp file, then rename it over the target; copy
            // instead if the rename fails.
            if (file.exists()) file.delete()
            if (!tmp.renameTo(file)) {
                tmp.copyTo(file, overwrite = true)
                tmp.delete()
            }
            Log.d(TAG, "writeToDisk: cached template at ${file.absolutePath} (${html.length} chars)")
        } catch (e: Exception) {
            Log.w(TAG, "writeToDisk: failed", e)
        }
    }

    /**
     * Returns the cert template HTML for [version] under the current org.
     * Delivers the disk-cached copy first (synchronously if present), then
     * fetches the value once from Firebase and persists it back to disk.
     *
     * May fire twice (disk hit, then Firebase value only if different).
     * Fires with `null` if both miss.
     */
    fun getTemplateHtml(
        context: Context,
        version: String,
        callback: (String?) -> Unit
    ) {
        if (Helper.getUser(context) == null) {
            Log.w(TAG, "getTemplateHtml: user null, returning null")
            callback(null)
            return
        }
        // Checked before the version is used as a Firebase child key.
        if (!isValidVersion(version)) {
            Log.w(TAG, "getTemplateHtml: invalid version key '$version', returning null")
            callback(null)
            return
        }

        val organization = DataUtils.getOrganization(context)
        // Used only in log messages.
        val cacheKey = "$organization|$version"
        val applicationContext = context.applicationContext

        // 1. Instant render from disk cache if we have it (before Firebase).
        val cached = readFromDisk(applicationContext, organization, version)
        // Null results are only reported when nothing was delivered from disk.
        val cacheDelivered = cached != null
        if (cached != null) {
            Log.d(TAG, "getTemplateHtml: delivering disk-cached html for $cacheKey (len=${cached.length})")
            // May run synchronously, before getTemplateHtml returns.
            callback(cached)
        }

        // 2. Fetch the current value from Firebase once.
        val ref = Helper.clientOrgRef(context)
            .child(organization)
            .child("config")
            .child("courseCertificates")
            .child(version)

        Log.d(TAG, "getTemplateHtml: subscribing to $ref")

        // Whichever of the timeout, the snapshot or the cancellation comes
        // first handles the result; the others are ignored.
        val mainHandler = Handler(Looper.getMainLooper())
        // Settled flag shared by the timeout, the snapshot and the cancellation. The Handler uses
        // the main looper and Firebase delivers listener callbacks on the main thread by default,
        // so they do not run at the same time.
        var timedOut = false
        val timeoutRunnable = Runnable {
            if (!timedOut) {
                timedOut = true
                Log.w(TAG, "getTemplateHtml: firebase timed out for $cacheKey (cacheDelivered=$cacheDelivered)")
                // If the disk copy was already delivered, a timeout fires nothing, so callers
                // never get null after real HTML.
                if (!cacheDelivered) callback(null)
            }
        }
        mainHandler.postDelayed(timeoutRunnable, FIREBASE_FETCH_TIMEOUT_MS)

        ref.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // A snapshot that arrives after the timeout is dropped entirely, so the disk cache
                // is not refreshed on that call.
                if (timedOut) return
                timedOut = true
                mainHandler.removeCallbacks(timeoutRunnable)
                val rawValue = snapshot.value
                Log.d(TAG, "onDataChange: snapshot.value type=${rawValue?.javaClass?.simpleName}")
                // Non-string values, such as a map or a number stored at the path, count as
                // missing.
                val base64 = rawValue as? String
                if (base64.isNullOrEmpty()) {
                    Log.w(TAG, "onDataChange: no base64 string at path")
                    if (!cacheDelivered) callback(null)
                    return
                }
                try {
                    val decoded = String(
                        Base64.decode(base64, Base64.DEFAULT),
                        Charsets.UTF_8
                    )
                    Log.d(TAG, "onDataChange: decoded html len=${decoded.length}")
                    // Written before the comparison, so the disk copy is rewritten even when it
                    // matches.
                    writeToDisk(applicationContext, organization, version, decoded)
                    // Only deliver if it differs from the cached copy we
                    // already delivered.
                    if (decoded != cached) {
                        callback(decoded)
                    } else {
                        Log.d(TAG, "onDataChange: firebase html matches cache, skipping re-render")
                    }
                } catch (e: Exception) {
                    // Malformed Base64 throws here. It is treated like a missing value.
                    Log.e(TAG, "onDataChange: base64 decode failed", e)
                    if (!cacheDelivered) callback(null)
                }
            }

            override fun onCancelled(error: DatabaseError) {
                if (timedOut) return
                timedOut = true
                mainHandler.removeCallbacks(timeoutRunnable)
                Log.e(TAG, "onCancelled: ${error.message}")
                if (!cacheDelivered) callback(null)
            }
        })
    }

    /**
     * Firebase RTDB keys cannot contain `. # $ [ ] /`. Rejects null, empty
     * and such versions.
     */
    fun isValidVersion(version: String?): Boolean {
        if (version.isNullOrEmpty()) return false
        if (version.any { it in INVALID_FB_KEY_CHARS }) return false
        return true
    }

    /**
     * Substitutes `{{key}}` placeholders in [html] against the supplied map.
     * Pure function — no I/O, no Android deps.
     */
    fun substitute(html: String, replacements: Map<String, String>): String {
        var out = html
        for ((key, value) in replacements) {
            // Entries are applied in map iteration order, and placeholders with no entry are left
            // as they are. For example, {"name" to "Ann"} turns "Hi {{name}}" into "Hi Ann".
            out = out.replace("{{$key}}", value)
        }
        return out
    }

    // Characters Firebase keys can't contain: `. # $ [ ] /`.
    private val INVALID_FB_KEY_CHARS = charArrayOf('.', '#', '$', '[', ']', '/')
    /**
     * Keeps only ASCII letters, digits, underscore and hyphen.
     */
    private val INVALID_FILENAME_REGEX = Regex("[^A-Za-z0-9_\\-]")
}
