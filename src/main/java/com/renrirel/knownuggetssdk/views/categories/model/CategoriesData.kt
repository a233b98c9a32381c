/*
 * Firestore-mapped category. Every field has a default, so a no-argument constructor exists, and
 * isActive is mapped explicitly to the "isActive" field name.
 */
package com.renrirel.knownuggetssdk.views.categories.model

import com.google.firebase.firestore.PropertyName

data class CategoriesData(
    var expAt: Long? = 0,
    var id: String? = null,
    var name: String = "",
    var icon: String? = null,
    @get:PropertyName("isActive")
    @set:PropertyName("isActive")
    var isActive: Boolean = true,
    var isSelected: Boolean = false,
    var createdAt: Long? = 0
)
