/*
 * Loads a course library in stages and reports each stage through callbacks. A library id comes
 * from the user's feed entry or, failing that, from the organisation config, and
 * loadSectionCategories streams that library's categories as sections. loadCategoryCourses, called
 * once per category id, watches that category's node and passes it to loadSectionCourses, which
 * sorts the courses by seq and hands them to addSectionItems. addSectionItems fetches course
 * details one at a time. The object's two listener fields are shared across calls, so reloading
 * replaces listeners instead of adding more.
 */
package app.courselibrary

import android.content.Context
import android.util.Log

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.LMSCourseFBHelper
import com.renrirel.knownuggetssdk.lms.views.CourseLanguageSelection.LanguageSelectionView
import com.renrirel.knownuggetssdk.lms.views.courseLibrary.callbacks.CourseLibrarySectionItemsCallback
import com.renrirel.knownuggetssdk.lms.views.courseLibrary.callbacks.CourseLibrarySectionsCallback
import com.renrirel.knownuggetssdk.lms.views.courseLibrary.modelclass.CourseLibrarySection
import com.renrirel.knownuggetssdk.lms.views.courseLibrary.modelclass.CourseLibrarySectionItem
import com.renrirel.knownuggetssdk.utils.DataUtils

/**
 * Loads the course library from the organisation's Realtime Database tree and reports results only
 * through callbacks. The listeners on the library's categories and on their courses are removed
 * when the categories load again; the others are never removed here, so they keep firing on later
 * changes.
 */
object CourseLibraryLoader {

    // The listener on the current library's categories, and the one on each category's courses,
    // kept so that loading the categories again can remove them.
    private var categoriesListener: Pair<Query, ChildEventListener>? = null
    private val categoryCoursesListeners = HashMap<String, Pair<Query, ValueEventListener>>()

    fun loadSections(
            context: Context,
            courseLibrarySectionsCallback: CourseLibrarySectionsCallback,
    ) {

        val organisationID: String = DataUtils.getOrganization(context)

        val libraryRef: Query = Helper.clientOrgRef(context)
                .child(organisationID).child("config").child("defaultElroZo")

        // keepSynced asks the Firebase client to keep this path cached and up to date even while
        // no listener is attached.
        libraryRef.keepSynced(true)

        // Every later change to the config value runs loadSectionCategories again, which clears
        // the shown sections and reloads them.
        libraryRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                try {
                    // A missing value reports an error. A value that is not a String throws at the
                    // cast, and the catch below turns that into an error as well.
                    if (snapshot.value != null) {
                        loadSectionCategories(context, courseLibrarySectionsCallback, snapshot.value as String)
                    } else {
                        courseLibrarySectionsCallback.onDbError()
                    }
                } catch (e: Exception) {
                    courseLibrarySectionsCallback.onDbError()
                }
            }

            override fun onCancelled(error: DatabaseError) {
                courseLibrarySectionsCallback.onDbError()
            }
        })
    }

    fun loadUserSections(
            context: Context,
            courseLibrarySectionsCallback: CourseLibrarySectionsCallback,
    ) {

        // Both checks must pass before any database access. Otherwise the error is reported at
        // once.
        if (Helper.isAuthenticated(context) && Helper.getUser(context) != null) {

            val organisationID: String = DataUtils.getOrganization(context)
            val uid = Helper.getUserUid(context)
            val libraryRef: Query = Helper.clientOrgRef(context).ref
                    .child(organisationID).child("userFeed").child(uid).child("elroZo")

            libraryRef.keepSynced(true)

            libraryRef.addValueEventListener(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    if (snapshot.value != null) {

                        // The feed node is read as a map whose keys are library ids. Only one key
                        // is used: the first in the map's iteration order.
                        val userLibrary = snapshot.value as HashMap<String?, Any?>
                        loadSectionCategories(context, courseLibrarySectionsCallback,
                                userLibrary.keys.first().toString())

                    } else {
                        // no user-specific library, fall back to the organisation's default
                        loadSections(context, courseLibrarySectionsCallback)
                    }
                }

                override fun onCancelled(error: DatabaseError) {
                    courseLibrarySectionsCallback.onDbError()
                }

            })
        } else {
            courseLibrarySectionsCallback.onDbError()
        }
    }

    fun loadSectionCategories(
            context: Context,
            courseLibrarySectionsCallback: CourseLibrarySectionsCallback,
            nuggetID: String,
    ) {

        val organisationID: String = DataUtils.getOrganization(context)

        // A child listener first replays every existing category through onChildAdded. Clearing
        // first keeps a repeated call from showing each section twice, and removing the earlier
        // call's listeners keeps the previous library's sections from being added again.
        courseLibrarySectionsCallback.onClearSection()
        categoriesListener?.let { it.first.removeEventListener(it.second) }
        // The category course listeners belong to the library being replaced, so they are dropped
        // along with its categories listener.
        categoryCoursesListeners.values.forEach { it.first.removeEventListener(it.second) }
        categoryCoursesListeners.clear()

        val libraryRef: Query = Helper.clientOrgRef(context)
                .child(organisationID).child("nuggets").child("elroZo").child(nuggetID)
                .child("payload").child("categories")

        libraryRef.keepSynced(true)

        // The query is kept together with the listener that addChildEventListener returns, because
        // removal later needs both.
        categoriesListener = Pair(libraryRef, libraryRef.addChildEventListener(object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                if (snapshot.value != null) {
                    // A snapshot that cannot be mapped to a CourseLibrarySection gives null and is
                    // skipped.
                    val category: CourseLibrarySection? =
                            snapshot.getValue(CourseLibrarySection::class.java)
                    category?.let {
                        courseLibrarySectionsCallback.onSectionsAdded(it)
                    }
                }
            }

            // Edits and moves are ignored. An edited category keeps its old contents on screen
            // until the categories load again.
            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {

            }

            // The removed section is rebuilt from the removed snapshot. The callback must
            // therefore find it by the data it carries, not by object identity.
            override fun onChildRemoved(snapshot: DataSnapshot) {
                if (snapshot.value != null) {
                    val category: CourseLibrarySection? =
                            snapshot.getValue(CourseLibrarySection::class.java)
                    category?.let {
                        courseLibrarySectionsCallback.onSectionRemoved(it)
                    }
                }
            }

            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {

            }

            override fun onCancelled(error: DatabaseError) {
                courseLibrarySectionsCallback.onDbError()
            }
        }))
    }

    fun loadCategoryCourses(
            context: Context,
            nuggetID: String,
            courseLibrarySectionsItemsCallback: CourseLibrarySectionItemsCallback,
    ) {
        val organisationID: String = DataUtils.getOrganization(context)

        val libraryRef: Query = Helper.clientOrgRef(context)
                .child(organisationID).child("nuggets").child("courseCategory")
                .child(nuggetID)

        libraryRef.keepSynced(true)

        // Calling this again for the same nuggetID drops the earlier listener first, so each
        // category has at most one listener.
        categoryCoursesListeners.remove(nuggetID)?.let { it.first.removeEventListener(it.second) }
        categoryCoursesListeners[nuggetID] = Pair(libraryRef, libraryRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // A missing category node does nothing. Its existing items are not cleared and no
                // error is reported.
                if (snapshot.value != null) {

                    val dataMap = snapshot.value as HashMap<String, Any>
                    // The items are cleared before every reload, so a re-fired listener replaces
                    // this category's items instead of appending to them.
                    courseLibrarySectionsItemsCallback.onClearItem(nuggetID)

                    if (dataMap.isNotEmpty()) {
                        loadSectionCourses(context, dataMap, courseLibrarySectionsItemsCallback)
                    } else {
                        // An empty node is reported as an error after its items have been cleared.
                        courseLibrarySectionsItemsCallback.onDbError()
                    }
                }
            }

            override fun onCancelled(error: DatabaseError) {
                courseLibrarySectionsItemsCallback.onDbError()
            }
        }))
    }

    fun loadSectionCourses(context: Context,
                           nuggetPayload: HashMap<String, Any>,
                           courseLibrarySectionItemsCallback: CourseLibrarySectionItemsCallback,
    ) {

        // The node must hold a "payload" map with the courses, and a "name" that becomes the
        // section name. If "name" is missing, toString gives "null".
        if (nuggetPayload["payload"] != null) {
            val categoryPayload = nuggetPayload["payload"] as HashMap<String, Any>
            // "courses" must be a list, or be missing when the category holds no course; such a
            // category adds no items. Each course needs a Long "seq" and an "id".
            val courses = categoryPayload["courses"] as ArrayList<HashMap<String, Any>>? ?: return

            // The list is sorted in place in ascending seq order. For example, courses A with seq
            // 2 and B with seq 1 become [B, A].
            if (courses.size > 1) {
                courses.sortWith { lhs, rhs -> (lhs["seq"] as Long).compareTo(rhs["seq"] as Long) }
            }

            addSectionItems(context, nuggetPayload["name"].toString(), courses, courseLibrarySectionItemsCallback)
        } else {
            courseLibrarySectionItemsCallback.onDbError()
        }
    }

    // Loads the details of the first course, then recurses on the remaining ones
    fun addSectionItems(context: Context,
                        sectionName: String,
                        courses: ArrayList<HashMap<String, Any>>,
                        courseLibrarySectionItemsCallback: CourseLibrarySectionItemsCallback,
    ) {

        val currentItem = CourseLibrarySectionItem()
        // Precondition: courses holds at least one entry. Only "id" is read here. The details come
        // from LMSCourseFBHelper.
        val currentCourse = courses[0]
        currentItem.id = currentCourse["id"].toString()

        // The next course is requested only after this one's details arrive, so items reach the
        // callback in seq order. With [B, A], B is added, the list shrinks to [A], the method
        // recurses, A is added, and the empty list ends the chain.
        LMSCourseFBHelper.getCourseDetails(context, currentItem.id,
                object : LanguageSelectionView.CourseDetailListener {
                    override fun onCourseDetailMap(courseDetail: HashMap<String, Any>) {
                        Log.d("sectionItemsAddedDet", "$courseDetail")
                        // The course id is stored under "key" in the detail map before the map is
                        // attached to the item.
                        courseDetail["key"] = currentItem.id
                        currentItem.courseMap = courseDetail
                        courseLibrarySectionItemsCallback.onSectionItemAdded(currentItem, sectionName)
                        // The head is removed from the caller's list itself. Its shrinking size is
                        // what ends the recursion.
                        courses.removeAt(0)
                        if (courses.size > 0) {
                            addSectionItems(context, sectionName, courses, courseLibrarySectionItemsCallback)
                        }
                    }

                    // An error ends the chain. Courses after the failed one are never requested.
                    override fun onCourseError() {
                        courseLibrarySectionItemsCallback.onDbError()
                    }
                })
    }
}
