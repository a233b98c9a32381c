/*
 * Attaches Firebase Realtime Database child listeners to an organisation's course library nodes
 * and forwards each decoded section or section item to a caller's callback. Listeners are
 * remembered per section ID, plus one for the sections list, so a repeated call detaches the older
 * listener first. Added and removed children are decoded, stamped with their snapshot key and
 * passed on; moved and changed children are ignored. A listener is detached only by a later call
 * for the same node.
 */
package com.renrirel.knownuggetssdk.lms.fbUtils

import android.content.Context
import android.util.Log
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.Query
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.lms.views.courseLibrary.callbacks.CourseLibrarySectionItemsCallback
import com.renrirel.knownuggetssdk.lms.views.courseLibrary.callbacks.CourseLibrarySectionsCallback
import com.renrirel.knownuggetssdk.lms.views.courseLibrary.modelclass.CourseLibrarySection
import com.renrirel.knownuggetssdk.lms.views.courseLibrary.modelclass.CourseLibrarySectionItem
import com.renrirel.knownuggetssdk.utils.DataUtils

/**
 * Being an object, its listener state is shared by every caller in the process.
 */
object CourseLibraryFBHelper {

    // The listener attached for each section, and the one for the sections, kept so that a later
    // call can remove it.
    private val sectionItemsListeners = HashMap<String, Pair<Query, ChildEventListener>>()
    private var sectionsListener: Pair<Query, ChildEventListener>? = null

    /**
     * Streams the items of one section, read from elroZo/sectionItems/<sectionId> under the
     * user's organisation. A call replaces the listener that an earlier call attached for the
     * same section.
     */
    fun getSectionItems(
        context: Context,
        sectionId: String,
        courseLibrarySectionItemsCallback: CourseLibrarySectionItemsCallback,
        sectionName: String,
        ) {

        // The organisation ID is the first child under the client reference, so every path here is
        // scoped to one organisation.
        val org = DataUtils.getOrganization(context)
        val query = Helper.clientOrgRef(context).ref
            .child(org)
            .child("elroZo")
            .child("sectionItems")
            .child(sectionId)

        // keepSynced(true) keeps this node cached locally and refreshed even while no listener is
        // attached.
        query.keepSynced(true)

        // Detaches the listener from an earlier call for the same section; without it, each call
        // would add another listener and deliver every item again. For a new section remove
        // returns null and nothing is detached.
        sectionItemsListeners.remove(sectionId)?.let {
            it.first.removeEventListener(it.second)
        }

        // addChildEventListener returns the listener it was given, so the stored pair holds what a
        // later removal needs. On attach, onChildAdded fires once for each existing child, then
        // for new ones.
        sectionItemsListeners[sectionId] = Pair(query, query.addChildEventListener(object : ChildEventListener {
            // Cancellation reports a generic error; the DatabaseError itself is not passed on.
            override fun onCancelled(error: DatabaseError) {
                courseLibrarySectionItemsCallback?.onDbError()
            }

            // Because changes are ignored, an edited item is not sent again unless it is removed
            // and re-added.
            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {

            }

            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {

                Log.d("sectionItems","" + snapshot.value)

                // getValue yields null when the child holds no value, and such children are
                // skipped below.
                val courseLibrarySectionItem =
                    (snapshot.getValue(CourseLibrarySectionItem::class.java))

                courseLibrarySectionItem?.let {
                    // The node key is not among the stored fields, so it is copied from the
                    // snapshot.
                    it.key = snapshot.key as String
                }

                courseLibrarySectionItem?.let {
                    // sectionName is passed through unchanged so the callback can tell which
                    // section the item belongs to.
                    courseLibrarySectionItemsCallback?.onSectionItemAdded(it, sectionName)
                }
            }

            // Removal decodes and keys the removed value the same way, so the callback can match
            // it against what it was given on add.
            override fun onChildRemoved(snapshot: DataSnapshot) {

                Log.d("sectionItemsR","" + snapshot.value)

                val courseLibrarySectionItem =
                    (snapshot.getValue(CourseLibrarySectionItem::class.java))

                courseLibrarySectionItem?.let {
                    it.key = snapshot.key as String
                }

                courseLibrarySectionItem?.let {
                    courseLibrarySectionItemsCallback?.onSectionItemRemoved(it)
                }

            }

        }))
    }

    /**
     * Same listening pattern as getSectionItems, applied to elroZo/sections: a call replaces the
     * listener an earlier call attached.
     */
    fun getSections(
        context: Context,
        courseLibrarySectionsCallback: CourseLibrarySectionsCallback,

        ) {

        // Sections sit beside sectionItems under the same organisation's elroZo node.
        val org = DataUtils.getOrganization(context)
        val query = Helper.clientOrgRef(context).ref
            .child(org)
            .child("elroZo")
            .child("sections")

        query.keepSynced(true)

        // A single slot holds this listener; any earlier one is detached here and its pair is
        // overwritten below.
        sectionsListener?.let {
            it.first.removeEventListener(it.second)
        }

        sectionsListener = Pair(query, query.addChildEventListener(object : ChildEventListener {
            override fun onCancelled(error: DatabaseError) {
                courseLibrarySectionsCallback?.onDbError()
            }

            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {

            }

            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {

                val courseLibrarySection =
                    (snapshot.getValue(CourseLibrarySection::class.java))

                // Keyed as in getSectionItems, but through toString instead of a cast.
                courseLibrarySection?.let {
                    it.key = snapshot.key.toString()
                }

                courseLibrarySection?.let {
                    courseLibrarySectionsCallback?.onSectionsAdded(it)
                }
            }

            // Removed sections are decoded and keyed just like added ones before being reported.
            override fun onChildRemoved(snapshot: DataSnapshot) {

                val courseLibrarySection =
                    (snapshot.getValue(CourseLibrarySection::class.java))

                courseLibrarySection?.let {
                    it.key = snapshot.key.toString()
                }

                courseLibrarySection?.let {
                    courseLibrarySectionsCallback?.onSectionRemoved(it)
                }

            }

        }))
    }
}
