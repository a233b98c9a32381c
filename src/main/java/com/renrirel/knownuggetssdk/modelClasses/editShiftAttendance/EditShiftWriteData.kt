/*
 * Carries one edit to a shift's attendance, pairing the original and edited entries with the user,
 * organization and shift they belong to, and flattens it into a map for writing.
 */
package com.renrirel.knownuggetssdk.modelClasses.editShiftAttendance

import com.google.firebase.database.Exclude
import java.io.Serializable

data class EditShiftWriteData(
    val createdAt: Map<String, String>,
    val userId: String,
    val organization: String,
    val isMobile: Boolean = true,
    //Edit Attendance Details
    val originalData : java.util.ArrayList<Any>,
    val editedData : java.util.ArrayList<Any>,

    val shiftUserId: String,
    val shiftDay: String,
    val shiftId: String
) : Serializable{
    /**
     * The map holds only the seven listed keys, so userId and isMobile are never written through
     * it.
     */
    @Exclude
    fun toMap(): Map<String, Any> {
        return mapOf(
            "createdAt" to createdAt,
            "organization" to organization,
            "originalData" to originalData,
            "editedData" to editedData,
            "shiftUserId" to shiftUserId,
            "shiftDay" to shiftDay,
            "shiftId" to shiftId
        )
    }

}
