/*
 * Holds one page of items, plus an optional Firestore snapshot and an end flag.
 */
package com.renrirel.knownuggetssdk.assetmanagement.data

import com.google.firebase.firestore.DocumentSnapshot

data class PageResult(
    val items: List<Any>,
    val lastVisible: DocumentSnapshot? = null,
    val isEndReached: Boolean = false
)
