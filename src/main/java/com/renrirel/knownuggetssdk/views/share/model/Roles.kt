package com.renrirel.knownuggetssdk.views.share.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Default values give the no-argument constructor that Firebase getValue needs to build a Roles.
 */
@Parcelize
data class Roles(
    var id: String = "",
    var isActive: Boolean = false,
    var isDefault: Boolean = false,
    var isSelected: Boolean = false,
    var name: String = ""
) : Parcelable
