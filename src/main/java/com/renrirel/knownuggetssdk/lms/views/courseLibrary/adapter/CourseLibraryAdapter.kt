/*
 * Shows course sections as vertical rows, each holding a horizontal list of course cards, and
 * filters them by course title. setCourseSectionList stores one list as both the full source and
 * the shown list. getFilter builds a narrowed copy from the full source, and publishResults swaps
 * that copy in as the shown list, which getItemCount and onBindViewHolder read. Each bound row
 * creates its own SectionItemAdapter and hands it the listener set through setCourseClickListener,
 * so that listener must be set before rows are bound for cards to respond to taps.
 */
package com.renrirel.knownuggetssdk.lms.views.courseLibrary.adapter

import android.util.Log
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getString
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getHashMap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.databinding.CourseSectionBindingBase
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.LMSCourseListView
import com.renrirel.knownuggetssdk.lms.views.courseLibrary.modelclass.CourseLibrarySection
import com.renrirel.knownuggetssdk.lms.views.courseLibrary.modelclass.CourseLibrarySectionItem
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension
import java.util.Locale

class CourseLibraryAdapter(
) : RecyclerView.Adapter<CourseLibraryAdapter.CourseLibraryVH>(),
    Filterable {
    /**
     * Held here and passed down to every row's item adapter on bind; while it is null, card taps
     * do nothing.
     */
    private var mCourseClickListener: LMSCourseListView.LMSCourseClickListener? = null
    /**
     * List the RecyclerView shows; each filter result replaces it.
     */
    private var mFilteredSectionsList: ArrayList<CourseLibrarySection> =
        ArrayList<CourseLibrarySection>()
    /**
     * Unfiltered source that every filter pass starts from, so narrowing and then widening the
     * query never loses items.
     */
    private var mActualSectionsList: ArrayList<CourseLibrarySection> =
        ArrayList<CourseLibrarySection>()

    fun setCourseClickListener(clickListener: LMSCourseListView.LMSCourseClickListener) {

        mCourseClickListener = clickListener
    }

    /**
     * Both fields take the same list instance. Filtering never changes it, because matching items
     * go into new lists on cloned sections.
     */
    fun setCourseSectionList(courseSectionList: ArrayList<CourseLibrarySection>) {
        mFilteredSectionsList = courseSectionList
        mActualSectionsList = courseSectionList
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * Android runs this on a worker thread. An empty query returns the full list.
             * Otherwise each section keeps only the items whose default-language title contains
             * the query, ignoring case, and sections with no match are left out. Example: the
             * query "java" on items "Java Basics", "Kotlin" and "Advanced Java" gives one section
             * holding the first and last items.
             */
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val filterResults = FilterResults()
                if (constraint.isEmpty()) {
                    filterResults.values = mActualSectionsList
                    filterResults.count = mActualSectionsList.size
                } else {
                    val filterList: ArrayList<CourseLibrarySection> =
                        ArrayList<CourseLibrarySection>()
                    for (section in mActualSectionsList) {
                        // Working on a copy keeps the source section's item list unchanged when
                        // sectionItems is replaced below.
                        val clonedSection: CourseLibrarySection = cloneObject(section)
                        if (clonedSection.sectionItems != null) {
                            val clonedSectionItems: ArrayList<CourseLibrarySectionItem> = ArrayList()
                            // The list being walked is fixed when the loop starts, so assigning
                            // clonedSectionItems to the section inside the loop does not change
                            // which items are iterated.
                            for (sectionItem in clonedSection.sectionItems ?: arrayListOf()) {
                                // Title of the course in its default language
                                val titleMap = sectionItem.courseMap.getHashMap("languages")?.let {
                                    // Looks up languages[defaultLanguage] in the course map. A
                                    // missing map or missing language yields null, so that item
                                    // cannot match.
                                    it.getHashMap(KtExtension.getString(sectionItem.courseMap, "defaultLanguage"))
                                }
                                val mapTitle =  if (titleMap!=null) titleMap.getString("title") else null
                                if (mapTitle != null && mapTitle.lowercase(Locale.getDefault())
                                       .contains(constraint.toString().lowercase(Locale.getDefault()))
                                ) {
                                    clonedSectionItems.add(sectionItem)
                                    // The section is added once, on its first match. Later matches
                                    // go into the same clonedSectionItems object, so they still
                                    // appear in the added section.
                                    if (!filterList.contains(clonedSection)) {
                                        clonedSection.sectionItems = clonedSectionItems
                                        filterList.add(clonedSection)
                                    }
                                }
                            }
                        }
                    }
                    filterResults.values = filterList
                    filterResults.count = filterList.size
                }
                return filterResults
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // Takes the result list, or an empty list when values is not an ArrayList, and
                // redraws all rows.
                if (results.count == 0) {
                    mFilteredSectionsList = if (results.values is ArrayList<*>){
                        results.values as ArrayList<CourseLibrarySection>
                    }else ArrayList()
                    notifyDataSetChanged()
                } else {
                    mFilteredSectionsList = if (results.values is ArrayList<*>){
                        results.values as ArrayList<CourseLibrarySection>
                    }else ArrayList()
                    notifyDataSetChanged()
                }
                Log.d("filteredSize", "" + mFilteredSectionsList.size)
            }
        }
    }
    /**
     * Shallow copy: sectionItems stays the same list object as in the source until it is
     * reassigned.
     */
    fun cloneObject(courseLibrarySection: CourseLibrarySection): CourseLibrarySection {
        val clone = CourseLibrarySection()
        clone.sectionItems = courseLibrarySection.sectionItems
        clone.seq = courseLibrarySection.seq
        clone.id = courseLibrarySection.id
        clone.key = courseLibrarySection.key
        clone.name = courseLibrarySection.name
        return clone
    }

    override fun getItemCount(): Int {
        return mFilteredSectionsList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourseLibraryVH {

        val sectionBinding: CourseSectionBindingBase = CourseSectionBindingBase.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return CourseLibraryVH(sectionBinding)
    }

    override fun onBindViewHolder(holder: CourseLibraryVH, position: Int) {
        // The whole list is passed so the holder can tell whether this section is the last one.
        holder.setCourseLibrarySection(
            mFilteredSectionsList,
            mFilteredSectionsList[position],
            mCourseClickListener
        )
    }

    class CourseLibraryVH(private var sectionBinding: CourseSectionBindingBase) :
        RecyclerView.ViewHolder(sectionBinding.root) {
        fun setCourseLibrarySection(
            sectionList: ArrayList<CourseLibrarySection>,
            section: CourseLibrarySection,
            clickListener: LMSCourseListView.LMSCourseClickListener?
        ) {
            // A new item adapter and layout manager are made on each bind, so a recycled row never
            // shows another section's cards.
            this.sectionBinding.title.text = section.name

            val sectionItemAdapter = SectionItemAdapter()
            sectionItemAdapter.setCourseClickListener(clickListener)
            // A section with null sectionItems is shown with an empty item row.
            sectionItemAdapter.setSectionItemList(section.sectionItems ?: arrayListOf())

            this.sectionBinding.recycler.adapter = sectionItemAdapter

            this.sectionBinding.recycler.layoutManager = LinearLayoutManager(this.sectionBinding.root.context , LinearLayoutManager.HORIZONTAL, false)

            this.sectionBinding.recycler.setHasFixedSize(true)

            // No divider after the last section
            if (sectionList.get(sectionList.size - 1) == section) {
                this.sectionBinding.divider.visibility = View.GONE
            } else {
                this.sectionBinding.divider.visibility = View.VISIBLE
            }

        }
    }

}
