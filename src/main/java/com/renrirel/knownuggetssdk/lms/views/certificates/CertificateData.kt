package com.renrirel.knownuggetssdk.lms.views.certificates

import java.io.Serializable

data class CertificateData(
    var id: String?,
    var cID: String?,
    var completedAt: Long?,
    var dt: Long,
    var isJourney: Boolean,
    var miniThumbnail: String,
    var sID: String?,
    var st: Any?,
    var thumbnail: String,
    var title: String,
    var url: String? = "",
    var templateURL: String? = "",
    var userId: String,
    var userName: String,
    var certVersion: String?=null,
    var certParams: HashMap<String, String>?= null
) : Serializable {

    /**
     * The no-argument form sets completedAt to null, so a bound default item shows a blank
     * instead of a date.
     */
    constructor() : this(null, "", null, 0L, false, "", "", null, "", "", "", "", "", "", null, null)
}
