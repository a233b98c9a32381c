/*
 * Fills each horizontal course card from its course map and forwards taps to the click listener.
 * onBindViewHolder passes the item's courseMap through setItem to setLMSCourse. setLMSCourse picks
 * a language and calls setLMSMeta, which fills the title, thumbnail and count from that language's
 * entry in the map's "languages" table. The language is the one stored in shared preferences for
 * this course, or else the course's defaultLanguage, and setLMSMeta retries with the default when
 * the chosen entry is absent.
 */
package com.renrirel.knownuggetssdk.lms.views.courseLibrary.adapter

import android.view.LayoutInflater
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getString
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import databinding.CourseSectionItemBinding
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.LMSCourseListView
import com.renrirel.knownuggetssdk.lms.views.courseLibrary.modelclass.CourseLibrarySectionItem
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils
import com.renrirel.knownuggetssdk.utils.SharePrefUtils
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension
import java.util.HashMap

class SectionItemAdapter : RecyclerView.Adapter<SectionItemAdapter.SectionItemVH>() {

    /**
     * Set by the owning section row; the list is used as given, not copied.
     */
    private var mSectionItemList: ArrayList<CourseLibrarySectionItem> =
        ArrayList<CourseLibrarySectionItem>()
    private var mCourseClickListener: LMSCourseListView.LMSCourseClickListener? = null

    override fun getItemCount(): Int {
        return mSectionItemList.size
    }

    fun setCourseClickListener(clickListener: LMSCourseListView.LMSCourseClickListener?) {
        this.mCourseClickListener = clickListener
    }

    /**
     * The section row calls this before attaching the adapter, so no change notification is sent.
     */
    fun setSectionItemList(sectionItemList : ArrayList<CourseLibrarySectionItem>) {
        this.mSectionItemList = sectionItemList
    }

    override fun onBindViewHolder(holder: SectionItemVH, position: Int) {
        holder.setItem(
            mSectionItemList[position],
            mCourseClickListener
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionItemVH {
        val sectionItemBinding: CourseSectionItemBinding = CourseSectionItemBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return SectionItemVH(sectionItemBinding)
    }


    class SectionItemVH(private var sectionItemBinding: CourseSectionItemBinding) :
        RecyclerView.ViewHolder(sectionItemBinding.root) {
        fun setItem(
            sectionItem: CourseLibrarySectionItem,
            clickListener: LMSCourseListView.LMSCourseClickListener?
        ) {
            setLMSCourse(sectionItem.courseMap ,clickListener)
        }

        fun setLMSCourse(
            lmsDataMap: HashMap<String, Any>?,
            clickListener: LMSCourseListView.LMSCourseClickListener? = null
        ) {

            // A null map leaves the card unbound and without a click listener.
            if (lmsDataMap != null ) {
                // A missing or non-String key becomes an empty string, which still forms part of
                // the preference key.
                val key: String = if ( lmsDataMap.containsKey("key") && lmsDataMap["key"] is String
                ) lmsDataMap["key"] as String else ""

                val defaultLang =
                    lmsDataMap.getString("defaultLanguage", "eng")
                // Language the user last picked for this course, stored under "shareId||key"
                val language = SharePrefUtils.getString(
                    itemView.context, "KN_PREF",
                    "${lmsDataMap.getString("shareId")}||${key}", ""
                )
                // Without a languages map no text or image is set; only the click listener below
                // is attached.
                if ( lmsDataMap.containsKey("languages") && lmsDataMap["languages"] is HashMap<*, *>
                ) {
                    val languageMap: HashMap<String, Any> =
                        lmsDataMap["languages"] as HashMap<String, Any>
                    // A stored choice takes priority; an empty stored value means none is saved,
                    // so the default language is tried instead.
                    if (language.isNotEmpty()) setLMSMeta(
                        language,
                        languageMap,
                        language,
                        defaultLang,
                        lmsDataMap
                    ) else setLMSMeta(
                        defaultLang,
                        languageMap,
                        language,
                        defaultLang,
                        lmsDataMap
                    )
                }
                // The listener receives the whole course map, not just its key.
                sectionItemBinding.container.setOnClickListener { clickListener?.onLMSCourseClicked(lmsDataMap) }
            }
        }

        /**
         * Fills the title, thumbnail and counts from the langCode entry of languagesMap. If that
         * entry is missing and the language tried differs from the default, it retries with the
         * default language.
         */
        fun setLMSMeta(
            langCode: String,
            languagesMap: HashMap<String, Any>?,
            selectedLangCode: String,
            defaultLangCode: String,
            mLmsDataMap: HashMap<String, Any>
        ) {
            // Only a HashMap entry counts; an entry of any other type is treated as missing and
            // triggers the fallback. The retry passes the default as langCode, so on that call the
            // else branch fails and recursion stops after one step. If the default entry is also
            // missing, nothing is filled.
            if (languagesMap != null && languagesMap.containsKey(langCode) && languagesMap[langCode] is HashMap<*, *>
            ) {
                 val map: HashMap<String, Any> = languagesMap[langCode] as HashMap<String, Any>
                map["title"]?.let {
                    sectionItemBinding.titleText.text = it as String
                }

                map["miniThumbnail"]?.let {
                    ImageLoaderUtils.setProgressiveImage(
                        sectionItemBinding.thumbnail, it as String, true
                    )
                }
                // totalCount must be a Long. Any other number type gives null and leaves the count
                // label unchanged.
                val count: Long? = if (mLmsDataMap.get("totalCount") is Long) mLmsDataMap.get("totalCount") as Long    else null
                // typeLabel is hidden for every card here, even though its text is set below.
                sectionItemBinding.typeLabel.visibility = View.GONE

                // Example: totalCount 12 with subType "level-3" shows "12 Lessons" and type
                // "Course", while "level-4" shows "12 Courses" and "Learning Journey". Any other
                // subType changes neither label.
                if (count != null && mLmsDataMap.containsKey("subType") && mLmsDataMap["subType"] is String
                ) {
                    val myString: String = mLmsDataMap["subType"] as String
                    if (myString == "level-4") {
                        sectionItemBinding.countLabel.text = "${count} Courses"
                        sectionItemBinding.typeLabel.text = "Learning Journey"

                    } else if (myString == "level-3") {
                        sectionItemBinding.countLabel.text = "${count} Lessons"
                        sectionItemBinding.typeLabel.text = "Course"
                    }

                }
            } else if (defaultLangCode != langCode) {
                // Requested language missing: fall back to the default language
                setLMSMeta(
                    defaultLangCode,
                    languagesMap,
                    selectedLangCode,
                    defaultLangCode,
                    mLmsDataMap
                )
            }
        }

    }

}
