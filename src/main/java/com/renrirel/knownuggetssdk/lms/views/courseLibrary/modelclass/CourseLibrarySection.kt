/*
 * Holds one course library section and its items. Equality and hashCode use only key, id and name,
 * so seq and sectionItems never affect whether two sections count as duplicates in sets or maps.
 */
package com.renrirel.knownuggetssdk.lms.views.courseLibrary.modelclass

class CourseLibrarySection {
    var key:String = ""
    var name:String = ""
    var id:String = ""
    var seq:Long = 0
    var sectionItems = arrayListOf<CourseLibrarySectionItem>()
    override fun equals(other: Any?): Boolean {
        return if (this === other) true else {
            if (javaClass != other?.javaClass) false
            else key == (other as CourseLibrarySection).key &&
                    id == other.id &&
                    name == other.name
        }
    }

    /**
     * The hash is built from the same three fields that equals compares, combined with a
     * multiplier of 31.
     */
    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + name.hashCode()
        return result
    }
}
