/*
 * Companion helpers that read untyped shift and user maps: one checks a user against an open
 * shift's per-key allowlists, and two overloads return the first role's name from a role list or
 * from a shift's "roles" entry. Both overloads fall back to an empty string when the list is null
 * or empty, or the first role has no String "name".
 */
package com.renrirel.knownuggetssdk.views.shiftSchedule.shiftDetail

class ShiftDetailHelper {

    companion object {

        // An open shift is valid only if the user's value for every "forUsers" key is in that key's allowed list.
        fun isValidOpenShift(shiftMap: HashMap<String, Any>, userMap: HashMap<String, Any>): Boolean {
            // A shift with no "forUsers" map, or one of another type, counts as open to everyone;
            // an empty map also passes, since 0 matches equal 0 keys.
            val forUsers = shiftMap["forUsers"] as? HashMap<String, Any?> ?: return true
            val keys = ArrayList(forUsers.keys)
            val idx = ArrayList<String>()
            for (key in keys) {
                // A missing or non-list value becomes an empty list, so that key can't match and
                // the whole check fails.
                val usersWithSchedule = (forUsers[key] as? ArrayList<String>) ?: ArrayList()
                val userId = userMap[key] as? String
                if (usersWithSchedule.contains(userId)) {
                    idx.add(key)
                }
            }
            // Example: keys "a" and "b", user matches only "a": idx holds 1 key against 2, so
            // false.
            return (idx.size == keys.size)
        }

        fun getShiftRoleName(roles: ArrayList<HashMap<String, Any>>?): String? {
            return if (!roles.isNullOrEmpty()) {
                val role = roles[0]
                if (role.containsKey("name") && (role["name"] is String)) {
                    return (role["name"] as String)
                } else {
                    ""
                }
            } else {
                ""
            }
        }

        fun getShiftRoleName(shiftMap: HashMap<String, Any>?): String? {
            return if (shiftMap != null && shiftMap.containsKey("roles") && (shiftMap["roles"] is ArrayList<*>)) {
                val roleList = (shiftMap["roles"] as ArrayList<HashMap<String, Any>>)
                if (roleList.isNotEmpty()) {
                    val role = roleList[0]
                    if (role.containsKey("name") && (role["name"] is String)) {
                        return (role["name"] as String)
                    } else {
                        ""
                    }
                } else {
                    ""
                }
            } else {
                ""
            }
        }
    }
}
