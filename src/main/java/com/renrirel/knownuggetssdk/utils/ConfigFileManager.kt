/*
 * Persists one JSON document per user and org pair as a file in the app's private storage, and
 * keeps parsed documents in a process-wide map so repeated reads skip the disk. Reads check memory
 * first, then load the file under a shared lock, discard and delete a file whose stored version
 * differs or that fails to parse, and cache what they accept. Writes stamp the version, write a
 * temporary file and rename it over the target, then replace the memory entry. Merging, slash-path
 * lookups and the typed getters all go through readConfig, and the conversion helpers translate
 * between JSON and plain Java maps and lists.
 */
package com.renrirel.knownuggetssdk.utils

import android.content.Context
import android.util.Log
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Singleton that maintains a per-user, per-org JSON config file on disk.
 *
 * Layout: ${filesDir}/ConfigCache/<userId>_<orgId>_config.json
 *
 * Known top-level keys:
 *   "cacheVersion", "lastSyncTime", "rootFetchedAt", "isFranchisee",
 *   "divisions", "locations", "subDivisions",
 *   "shiftDivisions", "shiftLocations", "shiftSubDivisions",
 *   "rawRootConfig", "rawOrgConfig"
 *
 * File access is guarded by a lock; parsed files are kept in memory until
 * dropped via [invalidateMemoryCache] / [deleteConfig].
 */
object ConfigFileManager {

    private const val TAG = "ConfigFileManager"
    private const val DIR_NAME = "ConfigCache"
    /**
     * Writes stamp this value and reads delete any file carrying a different one, so changing it
     * discards every existing cache file on its next read.
     */
    private const val CACHE_VERSION = 1

    const val KEY_CACHE_VERSION = "cacheVersion"
    const val KEY_LAST_SYNC_TIME = "lastSyncTime"
    const val KEY_ROOT_FETCHED_AT = "rootFetchedAt"
    const val KEY_IS_FRANCHISEE = "isFranchisee"
    const val KEY_DIVISIONS = "divisions"
    const val KEY_LOCATIONS = "locations"
    const val KEY_SUB_DIVISIONS = "subDivisions"
    const val KEY_SHIFT_DIVISIONS = "shiftDivisions"
    const val KEY_SHIFT_LOCATIONS = "shiftLocations"
    const val KEY_SHIFT_SUB_DIVISIONS = "shiftSubDivisions"
    const val KEY_RAW_ROOT_CONFIG = "rawRootConfig"
    const val KEY_RAW_ORG_CONFIG = "rawOrgConfig"

    /**
     * Serializes all disk access; JVM monitors are reentrant, so mergeAndWrite can hold it while
     * calling readConfig and writeConfig.
     */
    private val ioLock = Any()
    /**
     * Keyed by cacheKey, which matches the file name without its suffix; it is read without the
     * lock on the fast path.
     */
    private val memoryCache = ConcurrentHashMap<String, JSONObject>()

    // ---- Identity / paths ----

    // "foo" is rejected as a user id, like an empty one
    private fun isInvalidIdentity(userId: String?, orgId: String?): Boolean {
        return userId.isNullOrEmpty() || userId == "foo" || orgId.isNullOrEmpty()
    }

    private fun cacheDir(context: Context): File {
        val dir = File(context.filesDir, DIR_NAME)
        // The directory is created lazily, so any path lookup, including a plain read, may create
        // it.
        if (!dir.exists()) dir.mkdirs()
        return dir
    }

    private fun cacheFile(context: Context, userId: String, orgId: String): File {
        return File(cacheDir(context), "${userId}_${orgId}_config.json")
    }

    /**
     * User "u1" and org "o9" give "u1_o9", the same prefix the file name uses;
     * deleteConfigsForUser matches "u1_" on both.
     */
    private fun cacheKey(userId: String, orgId: String) = "${userId}_${orgId}"

    // ---- Public API ----

    @JvmStatic
    fun readConfig(context: Context, userId: String?, orgId: String?): JSONObject? {
        if (isInvalidIdentity(userId, orgId)) return null
        val key = cacheKey(userId!!, orgId!!)
        memoryCache[key]?.let { return it }

        synchronized(ioLock) {
            // Checked again under the lock because another thread may have loaded the same file
            // while this one waited.
            memoryCache[key]?.let { return it }
            val file = cacheFile(context, userId, orgId)
            if (!file.exists()) return null
            try {
                val text = file.readText(Charsets.UTF_8)
                // A blank file returns null but is left on disk, unlike a parse failure below.
                if (text.isBlank()) return null
                val json = JSONObject(text)
                val diskVersion = json.optInt(KEY_CACHE_VERSION, -1)
                if (diskVersion != CACHE_VERSION) {
                    Log.w(TAG, "Cache version mismatch (file=$diskVersion, expected=$CACHE_VERSION); discarding")
                    try {
                        file.delete()
                    } catch (e: Exception) {
                    }
                    return null
                }
                // Only files whose version matches reach memory, so later fast-path hits never
                // need the version check.
                memoryCache[key] = json
                // Callers get the cached instance itself rather than a copy, so any change to it
                // alters what later reads return.
                return json
            } catch (t: Exception) {
                // Any read or parse error deletes the file, so a corrupt cache is rebuilt on the
                // next write instead of failing every read.
                Log.w(TAG, "Failed to read cache for $key: ${t.message}")
                try {
                    file.delete()
                } catch (e: Exception) {
                }
                return null
            }
        }
    }

    @JvmStatic
    fun writeConfig(context: Context, userId: String?, orgId: String?, payload: JSONObject): Boolean {
        if (isInvalidIdentity(userId, orgId)) return false
        synchronized(ioLock) {
            return try {
                // This mutates the caller's payload, and the same instance is cached below, so
                // later changes to it by the caller show up in reads.
                payload.put(KEY_CACHE_VERSION, CACHE_VERSION)
                val target = cacheFile(context, userId!!, orgId!!)
                val tmp = File(target.parentFile, "${target.name}.tmp")
                tmp.writeText(payload.toString(), Charsets.UTF_8)
                // The old file is removed first because a rename onto an existing file can fail on
                // some file systems.
                if (target.exists() && !target.delete()) {
                    Log.w(TAG, "Failed to delete existing cache file before rename")
                }
                if (!tmp.renameTo(target)) {
                    Log.w(TAG, "Atomic rename failed; falling back to direct write")
                    // This fallback writes straight to the target, so a crash here can leave a
                    // partly written file that the next read deletes.
                    target.writeText(payload.toString(), Charsets.UTF_8)
                    try {
                        tmp.delete()
                    } catch (e: Exception) {
                    }
                }
                // Memory is updated only after a disk write succeeded; on an exception the
                // previous cached entry stays.
                memoryCache[cacheKey(userId, orgId)] = payload
                true
            } catch (t: Exception) {
                Log.e(TAG, "Failed to write cache: ${t.message}")
                false
            }
        }
    }

    /**
     * Merges the given updates into the existing cache JSON and writes it back.
     * If no existing cache is present, creates a new one with only the provided keys.
     */
    @JvmStatic
    @Throws(JSONException::class)
    fun mergeAndWrite(context: Context, userId: String?, orgId: String?, updates: JSONObject): Boolean {
        if (isInvalidIdentity(userId, orgId)) return false
        synchronized(ioLock) {
            // The cached document is copied through its string form so that adding keys does not
            // alter the shared instance if the write then fails.
            val existing = readConfig(context, userId, orgId)?.let { JSONObject(it.toString()) } ?: JSONObject()
            val keys = updates.keys()
            while (keys.hasNext()) {
                val k = keys.next()
                // Keys in updates overwrite existing ones and others are kept: existing {a:1,b:2}
                // with updates {b:3,c:4} writes {a:1,b:3,c:4} plus cacheVersion.
                existing.put(k, updates.opt(k))
            }
            return writeConfig(context, userId, orgId, existing)
        }
    }

    /** Returns the nested value at [path] (slash-delimited) from rawRootConfig, or null. */
    @JvmStatic
    fun rootConfigValue(context: Context, path: String, userId: String?, orgId: String?): Any? {
        // Returns null for an invalid identity, a missing or stale file, or a path that does not
        // resolve.
        val doc = readConfig(context, userId, orgId) ?: return null
        val raw = doc.optJSONObject(KEY_RAW_ROOT_CONFIG) ?: return null
        return traverse(raw, path)
    }

    /** Returns the nested value at [path] (slash-delimited) from rawOrgConfig, or null. */
    @JvmStatic
    fun orgConfigValue(context: Context, path: String, userId: String?, orgId: String?): Any? {
        val doc = readConfig(context, userId, orgId) ?: return null
        val raw = doc.optJSONObject(KEY_RAW_ORG_CONFIG) ?: return null
        return traverse(raw, path)
    }

    @JvmStatic
    fun storedLastSyncTime(context: Context, userId: String?, orgId: String?): Long? {
        val doc = readConfig(context, userId, orgId) ?: return null
        // Missing and JSON-null values both give null, so callers cannot tell them apart.
        if (!doc.has(KEY_LAST_SYNC_TIME) || doc.isNull(KEY_LAST_SYNC_TIME)) return null
        return try {
            // A value that cannot be read as a long is reported as null rather than thrown.
            doc.getLong(KEY_LAST_SYNC_TIME)
        } catch (t: Exception) {
            null
        }
    }

    @JvmStatic
    fun storedRootFetchedAt(context: Context, userId: String?, orgId: String?): Long {
        val doc = readConfig(context, userId, orgId) ?: return 0L
        // Zero is returned for a missing identity, file or key alike.
        return doc.optLong(KEY_ROOT_FETCHED_AT, 0L)
    }

    @JvmStatic
    fun invalidateMemoryCache(userId: String?, orgId: String?) {
        // Only memory is dropped; the next readConfig reloads and re-checks the file from disk.
        if (userId.isNullOrEmpty() || orgId.isNullOrEmpty()) return
        memoryCache.remove(cacheKey(userId, orgId))
    }

    @JvmStatic
    fun deleteConfig(context: Context, userId: String?, orgId: String?) {
        // Unlike the read and write paths, this check does not reject "foo", so its file can still
        // be removed here.
        if (userId.isNullOrEmpty() || orgId.isNullOrEmpty()) return
        synchronized(ioLock) {
            memoryCache.remove(cacheKey(userId, orgId))
            val file = cacheFile(context, userId, orgId)
            if (file.exists()) {
                try {
                    file.delete()
                } catch (e: Exception) {
                    Log.w(TAG, "Failed to delete cache file: ${e.message}")
                }
            }
        }
    }

    @JvmStatic
    fun deleteConfigsForUser(context: Context, userId: String?) {
        if (userId.isNullOrEmpty() || userId == "foo") return
        synchronized(ioLock) {
            val prefix = "${userId}_"
            // Memory entries are removed before files, so no read can return a document whose file
            // is gone.
            memoryCache.keys.filter { it.startsWith(prefix) }.forEach { memoryCache.remove(it) }
            // The filter keeps only config files, so temporary files for this user stay; listFiles
            // returns null if the directory cannot be listed.
            val files = cacheDir(context).listFiles { f ->
                f.isFile && f.name.startsWith(prefix) && f.name.endsWith("_config.json")
            } ?: return
            for (f in files) {
                try {
                    f.delete()
                } catch (e: Exception) {
                    Log.w(TAG, "Failed to delete ${f.name}: ${e.message}")
                }
            }
        }
    }

    @JvmStatic
    fun deleteAllConfigs(context: Context) {
        synchronized(ioLock) {
            memoryCache.clear()
            // Every entry in the directory is deleted, including leftover ".tmp" files.
            val files = cacheDir(context).listFiles() ?: return
            for (f in files) {
                try {
                    f.delete()
                } catch (e: Exception) {
                    Log.w(TAG, "Failed to delete ${f.name}: ${e.message}")
                }
            }
        }
    }

    // ---- Helpers ----

    /** Top-level cache key read (e.g. "divisions"). Returns null when key missing or null. */
    @JvmStatic
    fun topLevelValue(context: Context, key: String, userId: String?, orgId: String?): Any? {
        val doc = readConfig(context, userId, orgId) ?: return null
        if (!doc.has(key) || doc.isNull(key)) return null
        // The raw JSON type is returned, such as a JSONArray for "divisions", not the Java
        // collections that toList produces.
        return doc.opt(key)
    }

    private fun traverse(root: JSONObject, path: String): Any? {
        // Empty segments are dropped, so "a//b/" is the same as "a/b"; an empty path or "/"
        // returns the root object itself.
        val parts = path.split("/").filter { it.isNotEmpty() }
        if (parts.isEmpty()) return root
        var cursor: Any? = root
        for (p in parts) {
            cursor = when (cursor) {
                is JSONObject -> if (cursor.has(p) && !cursor.isNull(p)) cursor.opt(p) else null
                else -> null
            }
            if (cursor == null) return null
        }
        return cursor
    }

    /** Converts a Java `List` (possibly nested with Maps) into a JSONArray. */
    @JvmStatic
    fun toJsonArray(list: List<*>?): JSONArray {
        val arr = JSONArray()
        list ?: return arr
        for (item in list) {
            // Null items are dropped, so [1, null, 2] becomes a two-element array and positions
            // shift.
            if (item == null) continue
            try {
                // A value that put rejects is skipped silently rather than failing the whole
                // conversion.
                arr.put(toJsonValue(item))
            } catch (e: Exception) {
            }
        }
        return arr
    }

    /** Converts a Java `Map` (possibly nested) into a JSONObject. */
    @JvmStatic
    fun toJsonObject(map: Map<*, *>?): JSONObject {
        val obj = JSONObject()
        map ?: return obj
        for ((k, v) in map) {
            if (k == null || v == null) continue
            try {
                // Keys are stringified, so an integer key 5 becomes "5", and entries with a null
                // key or value are left out.
                obj.put(k.toString(), toJsonValue(v))
            } catch (e: Exception) {
            }
        }
        return obj
    }

    private fun toJsonValue(v: Any): Any {
        return when (v) {
            is Map<*, *> -> toJsonObject(v)
            is List<*> -> toJsonArray(v)
            is String, is Number, is Boolean -> v
            else -> v.toString()
        }
    }

    /** Converts a JSONArray into a Java `List` with nested Maps/Lists. */
    @JvmStatic
    fun toList(arr: JSONArray?): ArrayList<Any?> {
        val out = ArrayList<Any?>()
        arr ?: return out
        for (i in 0 until arr.length()) {
            // opt returns JSONObject.NULL for a JSON null, so such elements pass here and become
            // null in the list: [1, null] stays two elements.
            val v = arr.opt(i) ?: continue
            out.add(unwrap(v))
        }
        return out
    }

    /** Converts a JSONObject into a Java `Map` with nested Maps/Lists. */
    @JvmStatic
    fun toMap(json: JSONObject?): HashMap<String, Any?> {
        val out = HashMap<String, Any?>()
        json ?: return out
        val keys = json.keys()
        while (keys.hasNext()) {
            val k = keys.next()
            val v = json.opt(k) ?: continue
            out[k] = unwrap(v)
        }
        return out
    }

    private fun unwrap(v: Any): Any? {
        return when (v) {
            is JSONObject -> toMap(v)
            is JSONArray -> toList(v)
            // Matched by equality with the NULL sentinel, so JSON nulls surface as Kotlin null in
            // the converted maps and lists.
            JSONObject.NULL -> null
            else -> v
        }
    }
}
