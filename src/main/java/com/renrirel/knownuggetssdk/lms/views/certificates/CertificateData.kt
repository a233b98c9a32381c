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
     * The no-argument form sets completedAt to 0L, not null, so a bound default item shows a date
     * instead of a blank.
     */
    constructor() : this(null, "", 0L, 0L, false, "", "", null, "", "", "", "", "", "", null, null)
}
