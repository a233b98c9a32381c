/*
 * Names a leave entry by key, with its remaining amount typed as Any.
 */
package com.renrirel.knownuggetssdk.modelClasses.shiftSchedule

data class LeaveData constructor(var key:String, var remaining:Any, var name:String){
    constructor():this("",-1,"")

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass!= other?.javaClass) return false
        other as LeaveData
        // Only key counts here, ignoring remaining and name, which matches hashCode below.
        if (key !=other.key) return false
        return true
    }

    override fun hashCode(): Int {
        return key.hashCode()
    }

}
