/*
 * Holds one course entry inside a library section, keyed by key and id. Its courseMap contents
 * never affect equality or hashing.
 */
package com.renrirel.knownuggetssdk.lms.views.courseLibrary.modelclass

class CourseLibrarySectionItem {

    var key: String = ""
    var id: String = ""
    var courseMap = HashMap<String, Any>()

    override fun equals(other: Any?): Boolean {
        return if (this === other) true else {
            if (javaClass != other?.javaClass) false
            else key == (other as CourseLibrarySectionItem).key &&
                    id == other.id
        }
    }

    /**
     * The hash uses the same two fields as equals, so equal items always hash alike.
     */
    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + id.hashCode()
        return result
    }
}
