/*
 * Fills one course row from a course map: title and thumbnail from a per-language entry, a course
 * or lesson count, a progress bar and percentage, and a completion tick. setLMSCourse stores the
 * map and flags, then picks a language code saved in shared preferences for this course or,
 * failing that, the map's default language. It hands that code to setLMSMeta, which reads the
 * stored map and flags, so it relies on setLMSCourse having run first. When the requested language
 * is missing, setLMSMeta retries once with the default code. Tapping the row forwards the bound
 * map to whichever of the two listeners were given.
 */
package com.renrirel.knownuggetssdk.lms.views.CourseMainList.adapter

import feed.FeedAdapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.lms.views.CourseMainList.LMSCourseListView
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils
import com.renrirel.knownuggetssdk.utils.SharePrefUtils
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getString

class LMSCourseVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Map from the latest bind. setLMSMeta reads finishedCount, totalCount, subType and
     * courseStatus from it.
     */
    private var mLmsDataMap: HashMap<String, Any>? = null
    private val sdvCourseThumbnail: SimpleDraweeView =
        itemView.findViewById(R.id.lms_course_main_sdv)
    private val tvCourseTitle = itemView.findViewById<TextView>(R.id.tvModuleTitle)
    private val tvCourseCount = itemView.findViewById<TextView>(R.id.tvCourseCount)
    private val llProgress = itemView.findViewById<LinearLayout>(R.id.llProgress)
    private val pbLMSprogressBar = itemView.findViewById<ProgressBar>(R.id.lmsMainProgressBar)
    private val tvCourseProgress = itemView.findViewById<TextView>(R.id.tvModuleProgress)
    private val tvCourseType = itemView.findViewById<TextView>(R.id.tvCourseType)
    private val clLMSMain = itemView.findViewById<ConstraintLayout>(R.id.clLMSMain)
    private val ivTickIcon = itemView.findViewById<ImageView>(R.id.ivTickIcon)
    private val divider = itemView.findViewById<View>(R.id.viewDivider)

    private var isCompletedCourseView = false
    private var isFromBlockedNugget = false

    fun setLMSCourse(
        lmsDataMap: HashMap<String, Any>?,
        isCompletedCourseView: Boolean,
        isFromBlockedNugget: Boolean = false,
        clickListener: LMSCourseListView.LMSCourseClickListener? = null,
        nuggetClickListener: FeedAdapter.FeedItemListener? = null
    ) {
        // A null map changes nothing, so a recycled row keeps its previous contents and click
        // handler.
        if (lmsDataMap != null) {
            mLmsDataMap = lmsDataMap
            this.isCompletedCourseView = isCompletedCourseView
            this.isFromBlockedNugget = isFromBlockedNugget
            // A missing or non-String key becomes "", giving a preference key such as "abc||".
            val key = if (lmsDataMap.containsKey("key") && lmsDataMap["key"] is String)
                (lmsDataMap["key"] as String)
            else ""
            val shareId = lmsDataMap.getString("shareId")
            val defaultLangCode = lmsDataMap.getString("defaultLanguage", "eng")

            val lmsModuleType =
                if (lmsDataMap.containsKey("isSequence") && lmsDataMap["isSequence"] is Boolean)
                    lmsDataMap["isSequence"] as Boolean
                else false

            // The label starts hidden on each bind. Nothing here makes it visible, so the text set
            // below and in setLMSMeta stays hidden.
            tvCourseType.visibility = View.GONE
            if (lmsDataMap.containsKey("subType") && lmsDataMap["subType"] is String) {
                when (lmsDataMap["subType"] as String) {
                    "level-4" -> tvCourseType.text = "Learning Journey"
                    "level-3" -> tvCourseType.text = "Course"
                }
            }

            // Saved per-course language under "<shareId>||<key>" in "KN_PREF", e.g. shareId "abc"
            // and key "k1" give "abc||k1"; "" means none is saved. A null shareId appears in the
            // template as "null".
            val selectedLangCode = SharePrefUtils.getString(
                itemView.context,
                "KN_PREF",
                "$shareId||$key",
                ""
            )
            if (lmsDataMap.containsKey("languages") && lmsDataMap["languages"] is HashMap<*, *>) {
                val languagesMap: HashMap<String, Any> =
                    lmsDataMap["languages"] as HashMap<String, Any>
                // The saved code is still passed separately, so setLMSMeta can tell a chosen
                // language from the default when deciding to fall back.
                if (selectedLangCode.isEmpty()) {
                    setLMSMeta(defaultLangCode, languagesMap, selectedLangCode, defaultLangCode)
                } else {
                    setLMSMeta(selectedLangCode, languagesMap, selectedLangCode, defaultLangCode)
                }
            }

            // The handler is replaced on every bind and captures this bind's map. Each non-null
            // listener is called, course listener first.
            clLMSMain.setOnClickListener {
                clickListener?.onLMSCourseClicked(lmsDataMap)
                nuggetClickListener?.onLmsCourseClicked(lmsDataMap)
            }
        }
    }

    fun setLMSMeta(
        langCode: String,
        languagesMap: HashMap<String, Any>?,
        selectedLangCode: String,
        defaultLangCode: String
    ) {
        // The entry for the code must itself be a map; anything else goes to the fallback branch.
        if (languagesMap != null && languagesMap.containsKey(langCode) && languagesMap[langCode] is HashMap<*, *>) {
            val languageObject = languagesMap[langCode] as HashMap<String, Any>
            // A missing title or thumbnail leaves whatever text or image the recycled row last
            // showed.
            languageObject["title"]?.let { titleObj ->
                val title: String = titleObj as String
                tvCourseTitle?.text = title
            }

            languageObject["miniThumbnail"]?.let { minThumbnailObj ->
                val containerThumbnail: String = minThumbnailObj as String
                ImageLoaderUtils.setProgressiveImage(sdvCourseThumbnail, containerThumbnail, true)
            }
             // Counts may arrive as Long or Double. A Double is truncated to Long, and any other
             // type becomes null.
             val finishedCount =  if ( mLmsDataMap?.get("finishedCount") is Long){
                 (mLmsDataMap?.get("finishedCount") as? Long)
            } else {
                 (mLmsDataMap?.get("finishedCount") as? Double)?.toLong()
            }
            val totalCount =  if (mLmsDataMap?.get("totalCount") is Long){
                (mLmsDataMap?.get("totalCount") as? Long)
            } else{
                (mLmsDataMap?.get("totalCount") as? Double)?.toLong()
            }

            // Example: finished 3, total 8 gives 37.5, shown as 37. A missing count gives 0. With
            // total 0, finished 0 gives 0 (NaN to Int) and any larger finished count gives
            // Int.MAX_VALUE.
            val lmsProgress = totalCount?.let { total ->
                finishedCount?.let { finished ->
                    ((finished.toDouble() / total) * 100).toInt()
                } ?: 0
            } ?: 0
            // Example: total 5 on "level-4" shows "5 Courses". Other subTypes or a missing total
            // leave the count label as it was.
            totalCount?.let { count ->
                this.mLmsDataMap?.takeIf { it.containsKey("subType") }?.let { data ->
                    when (data["subType"]) {
                        "level-4" -> {
                            tvCourseCount.text = "$count Courses"
                            tvCourseType.text = "Learning Journey"
                        }

                        "level-3" -> {
                            tvCourseCount.text = "$count Lessons"
                            tvCourseType.text = "Course"
                        }
                    }
                }
            }

            pbLMSprogressBar?.progress = lmsProgress
            tvCourseProgress?.text = "$lmsProgress%"

            // Blocked-nugget rows hide progress and divider without touching the tick. Otherwise
            // 100% or the completed list shows the tick, using the failed icon only when
            // courseStatus is "failed".
            if (isFromBlockedNugget) {
                llProgress?.visibility = View.GONE
                divider?.visibility = View.GONE
            } else if (lmsProgress == 100 || isCompletedCourseView) {
                llProgress?.visibility = View.GONE
                ivTickIcon?.visibility = View.VISIBLE
                ivTickIcon.setBackgroundResource(
                    if (mLmsDataMap?.containsKey("courseStatus") == true && mLmsDataMap?.get("courseStatus") == "failed")
                        R.drawable.course_failed
                    else
                        R.drawable.lms_ic_tick_with_circle
                )
            } else {
                llProgress?.visibility = View.VISIBLE
                ivTickIcon?.visibility = View.GONE
            }
        } else {
            // Fall back to the default language once when the requested one is missing
            if (defaultLangCode != selectedLangCode && langCode != defaultLangCode) {
                // Example: saved "fra" missing and default "eng" gives one call with "eng". If
                // "eng" is also missing, that call sets nothing, because its code equals the
                // default.
                setLMSMeta(defaultLangCode, languagesMap, selectedLangCode, defaultLangCode)
            }
        }
    }
}
