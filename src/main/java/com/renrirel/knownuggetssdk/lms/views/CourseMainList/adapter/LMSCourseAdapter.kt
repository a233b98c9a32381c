/*
 * Shows a list of course maps in a RecyclerView, binds each row through LMSCourseVH and filters
 * the rows by their localized title. setLMSCourseList replaces both the displayed list and the
 * unfiltered source, while setLMSSearchResultCourseList replaces only the displayed one. The
 * filter always searches the source list and publishes its result into the displayed list. Click
 * and bottom-reach listeners are read at bind time, so they only reach rows bound after they are
 * set.
 */
package com.renrirel.knownuggetssdk.lms.views.CourseMainList.adapter

import metrics.ItemCountLogger

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.recyclerview.widget.RecyclerView

import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.LMSCourseListView
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getHashMap
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getString

import java.util.Locale

class LMSCourseAdapter() : RecyclerView.Adapter<LMSCourseVH>(), Filterable {

    /**
     * Rows currently shown. The setters and the filter results replace it, and null yields zero
     * items.
     */
    private var mLmsCourseList: ArrayList<HashMap<String, Any>>? = null
    private var isCompletedCourseView = false
    /**
     * Unfiltered source searched by the filter. Only setLMSCourseList updates it, so clearing a
     * search returns to the last full list, not to search results.
     */
    private var mOriginalLmsCourseList: ArrayList<HashMap<String, Any>>? = null
    private var mBottomReachListView: LMSCourseListView.LMSBottomReachListener? = null
    private var mLMSCourseClickListener: LMSCourseListView.LMSCourseClickListener? = null

    fun setBottomReachListener(bottomReLMSCourseListView: LMSCourseListView.LMSBottomReachListener) {
        mBottomReachListView = bottomReLMSCourseListView
    }

    fun setLMSClickListener(lmsCourseClickListener: LMSCourseListView.LMSCourseClickListener) {
        mLMSCourseClickListener = lmsCourseClickListener
    }

    override fun getItemCount(): Int {
        // The size is passed to ItemCountLogger on every count query, with a null list reported as
        // 0.
        ItemCountLogger.logItemCount(mLmsCourseList?.size ?: 0)
        return mLmsCourseList?.size ?: 0
    }

    fun setLMSCourseList(lmsCourseList: ArrayList<HashMap<String, Any>>?, isCompletedCourseView: Boolean) {
        mLmsCourseList = lmsCourseList
        // Both fields hold the same list reference until a filter publishes a new list.
        mOriginalLmsCourseList = lmsCourseList
        this.isCompletedCourseView = isCompletedCourseView
        notifyDataSetChanged()
    }

    fun setLMSSearchResultCourseList(lmsCourseList: ArrayList<HashMap<String, Any>>?, isCompletedCourseView: Boolean) {
        mLmsCourseList = lmsCourseList
        this.isCompletedCourseView = isCompletedCourseView
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: LMSCourseVH, position: Int) {
        mLmsCourseList?.let {
            // With 10 items, binding position 9 calls onBottomReached(10), the item count. This
            // fires again whenever the last row is rebound.
            if (position == it.size - 1) {
                mBottomReachListView?.onBottomReached(position + 1)
            }
        }
        // Only the course click listener is passed here, so isFromBlockedNugget and
        // nuggetClickListener keep their defaults.
        holder.setLMSCourse(mLmsCourseList?.get(position), isCompletedCourseView, clickListener = mLMSCourseClickListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LMSCourseVH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.lms_course_main_item, parent, false)
        return LMSCourseVH(view)
    }


    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {

                val results = FilterResults()

                // Without a source list, the results keep null values and count 0, so publishing
                // them leaves zero rows.
                mOriginalLmsCourseList?.let {

                    // A null or empty query returns the source list itself, with no copy made.
                    if (constraint == null || constraint.isEmpty()) {
                        val nuggetsList = mOriginalLmsCourseList
                        results.values = nuggetsList
                        results.count = nuggetsList?.size ?: 0

                    } else {
                        val filteredList = ArrayList<HashMap<String, Any>>()

                        mOriginalLmsCourseList?.forEach {

                            val languagesMap: HashMap<String, Any>? = it.getHashMap("languages")
                            // The language code is "lang" when it is non-empty. Otherwise it is
                            // "defaultLanguage", read with "eng" as the fallback argument, else
                            // "".
                            val lang = when {
                                it.getString("lang")?.isNotEmpty() == true -> it.getString("lang")
                                it.getString("defaultLanguage", "eng")?.isNotEmpty() == true -> it.getString("defaultLanguage", "eng") ?: ""
                                else -> ""
                            }
                            // If there is no entry for that code, the title is null and the course
                            // is left out, with no retry in another language.
                            val languageObject = languagesMap?.getHashMap(lang)
                            val tittle = languageObject?.getString("title")

                            // Case-insensitive substring match in the device locale, e.g. "kot"
                            // matches "Intro to Kotlin" but not a course whose title is missing.
                            if ((tittle?.lowercase(Locale.getDefault()))?.contains(constraint.toString().lowercase(Locale.getDefault())) == true) {
                                filteredList.add(it)
                            }
                        }

                        results.apply {
                            values = filteredList
                            count = filteredList.size
                        }
                    }
                }
                return results
            }

            /**
             * Whatever the count, the results list becomes the displayed list and every row is
             * redrawn. A null results object changes nothing.
             */
            override fun publishResults(p0: CharSequence?, filterResults: FilterResults?) {
                if (filterResults != null) {
                    if (filterResults.count == 0) {
                        mLmsCourseList = filterResults.values as ArrayList<HashMap<String, Any>>?
                        notifyDataSetChanged()

                    } else {
                        mLmsCourseList = filterResults.values as ArrayList<HashMap<String, Any>>?
                        notifyDataSetChanged()

                    }
                }
            }
        }
    }
}
