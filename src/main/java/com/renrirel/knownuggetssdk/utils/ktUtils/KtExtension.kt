/*
 * Reads typed values out of string-keyed maps and returns a default when the key is absent, holds
 * null or holds another type. The extension forms work on HashMap<String, Any>. The plain
 * functions take any Map<String, Any?> and are called on the companion.
 */
package com.renrirel.knownuggetssdk.utils.ktUtils

open class KtExtension {

    companion object {
        /**
         * The as? cast does no conversion: an Int stored under the key and read with getLong or
         * getDouble gives the default, because a boxed Int is neither a Long nor a Double.
         */
        fun HashMap<String, Any>.getBoolean(key: String, defaultVal: Boolean): Boolean {
            return this[key] as? Boolean ?: defaultVal
        }

        fun HashMap<String, Any>.getString(key: String, defaultVal: String): String {
            return this[key] as? String ?: defaultVal
        }

        fun HashMap<String, Any>.getInt(key: String, defaultVal: Int): Int {
            return this[key] as? Int ?: defaultVal
        }

        fun HashMap<String, Any>.getDouble(key: String, defaultVal: Double): Double {
            return this[key] as? Double ?: defaultVal
        }

        fun HashMap<String, Any>.getLong(key: String, defaultVal: Long): Long {
            return this[key] as? Long ?: defaultVal
        }

        /**
         * Returns a new empty map, not null, when the value is missing or is not a HashMap. The
         * cast does not check key or value types.
         */
        fun HashMap<String, Any>.getHashMap(key: String): HashMap<String, Any>? {
            return this[key] as? HashMap<String, Any> ?: HashMap()
        }

        fun HashMap<String, Any>.getString(key: String): String {
            return this[key] as? String ?: ""
        }

        fun HashMap<String, Any>.getLong(key: String): Long {
            return this[key] as? Long ?: 0L
        }

        // The same reads called as KtExtension.getX(map, key), for maps whose values may be null.
        fun getBoolean(map: Map<String, Any?>, key: String, defaultVal: Boolean): Boolean {
            return map[key] as? Boolean ?: defaultVal
        }

        fun getString(map: Map<String, Any?>, key: String, defaultVal: String): String {
            return map[key] as? String ?: defaultVal
        }

        fun getString(map: Map<String, Any?>, key: String): String {
            return map[key] as? String ?: ""
        }

        fun getLong(map: Map<String, Any?>, key: String): Long {
            return map[key] as? Long ?: 0L
        }

    }
}
