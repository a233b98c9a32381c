/*
 * A role record read from Firebase Realtime Database that can be passed as a Parcelable. The
 * defaults give Firebase a no-argument constructor, and PropertyName keeps the stored keys
 * "isActive" and "isDefault".
 */
package com.renrirel.knownuggetssdk.views.share.model

import android.os.Parcelable
import com.google.firebase.database.PropertyName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Roles(
    var id: String = "",
    @get:PropertyName("isActive")
    @set:PropertyName("isActive")
    var isActive: Boolean = false,
    @get:PropertyName("isDefault")
    @set:PropertyName("isDefault")
    var isDefault: Boolean = false,
    var isSelected: Boolean = false,
    var name: String = ""
) : Parcelable
