/*
 * Binds one course of a course journey, given as a loosely typed map, into a RecyclerView row
 * drawn as a node on a timeline. setJourney is the entry point. It fills progress, lesson count,
 * title, thumbnail, connector strips and the click handler, then decides the lock state.
 * validateLockCourse supplies the lock rules: it compares the current time against an unlock
 * moment built from sharedAt (through startOfDay) and the journey's unlock fields, and it also
 * requires the previous item in journeyDataList to be completed. Holders are recycled, so every
 * bind sets the colors before lockCourse or unlockCourse adjust them, and that order must be kept.
 */
package com.renrirel.knownuggetssdk.lms.views.CourseJourney.adapter

import android.graphics.Color
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getString
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.lms.views.CourseJourney.LMSCourseJourneyListView
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils
import com.renrirel.knownuggetssdk.utils.SharePrefUtils
import com.renrirel.knownuggetssdk.utils.TimeUtils
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension

import java.util.Calendar

class LMSJourneyVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val mClJourney: ConstraintLayout = itemView.findViewById(AppResources.id.clJourney)
    private val mSdvThumbnail: SimpleDraweeView = itemView.findViewById(AppResources.id.sdvJourney)
    private val mTvCourseName: TextView = itemView.findViewById(AppResources.id.tvCourseName)
    private val tvCompleted: TextView = itemView.findViewById(AppResources.id.tvCompleted)
    private val mTvModules: TextView = itemView.findViewById(AppResources.id.tvModulesCount)
    private val mTvUnlockTime: TextView = itemView.findViewById(AppResources.id.tvUnlockDate)
    private val mLlProgress: LinearLayout = itemView.findViewById(AppResources.id.llProgress)
    private val mLmsMainProgressBar: ProgressBar = itemView.findViewById(AppResources.id.lmsMainProgressBar)
    private val mTvCourseProgress: TextView = itemView.findViewById(AppResources.id.tvCourseProgress)
    /**
     * mVJourneyStrip1 and mVJourneyStrip2 are the leading and trailing connectors of this node.
     * setJourney hides the first at adapter position 0 and hides the second at the last position
     * when totalLength is known. lockCourse greys both.
     */
    private val mVJourneyStrip1: View = itemView.findViewById(AppResources.id.vJourneyStrip1)
    private val mVJourneyStrip2: View = itemView.findViewById(AppResources.id.vJourneyStrip2)
    private val mVJourneyCircle: View = itemView.findViewById(AppResources.id.vJourneyCircle)
    private val mIvLock: ImageView = itemView.findViewById(AppResources.id.ivLock)
    private val ivTickIcon: ImageView = itemView.findViewById(AppResources.id.ivTickIcon)

    /**
     * Sets the row to half opacity, shows the lock icon and switches the circle and both strips to
     * the inactive look. It does not touch mTvUnlockTime, so each caller sets that label itself.
     */
    private fun lockCourse() {
        mClJourney.alpha = 0.5f
        mIvLock.visibility = View.VISIBLE
        mVJourneyCircle.background =
            itemView.context.resources.getDrawable(AppResources.drawable.lms_circle_inactive_journey)

        mVJourneyStrip1.setBackgroundColor(Color.parseColor("#9d9fad"))
        mVJourneyStrip2.setBackgroundColor(Color.parseColor("#9d9fad"))
    }

    /**
     * Applies the previous-course rule: the row opens only if the previous course is completed.
     * Otherwise the unlock label is hidden, because no date applies.
     */
    private fun lockUnlockCourse(previousCourseCompleted: Boolean) {
        if (previousCourseCompleted) {
            unlockCourse()
        } else {
            mTvUnlockTime.visibility = View.GONE
            lockCourse()
        }
    }


    /**
     * Only restores opacity and hides the lock icon and label. Circle and strip colors stay as
     * setJourney set them earlier in the same bind.
     */
    private fun unlockCourse() {
        mClJourney.alpha = 1f
        mIvLock.visibility = View.GONE
        mTvUnlockTime.visibility = View.GONE
    }


    private fun validateLockCourse(
        previousJourneyData: HashMap<String, Any>,
        sharedAt: Long,
        journeyData: HashMap<String, Any>
    ) {
        // Position 0 has no predecessor, so the first course counts as preceded by a completed
        // one, whatever previousJourneyData holds. A missing courseCompleted counts as not
        // completed.
        val previousCourseCompleted =
            if (absoluteAdapterPosition == 0) true else (previousJourneyData["courseCompleted"] as Boolean?)
                ?: false
        // A sharedAt of 0 means there is no share moment, so only the previous-course rule
        // applies.
        if (sharedAt != 0L) {
            // The number of days after the share day. Because of the as? Long cast, a value stored
            // as another numeric type reads as 0, which means unlocking on the share day itself.
            val multiplier = (journeyData["unlockValue"] as? Long) ?: 0L
            val unlockTime: String = (journeyData["unlockTime"] as? String) ?: ""
            // With no unlock time there is no time gate, and only the previous-course rule
            // decides.
            if (unlockTime.isEmpty()){
                lockUnlockCourse(previousCourseCompleted)
                return
            }
            val calUnlockOn = Calendar.getInstance()
            val currentTimeStamp = Calendar.getInstance().timeInMillis
            // Day offsets count from local midnight of the share day, not from the exact share
            // moment.
            val sharedAtTimeStamp = startOfDay(sharedAt)
            var hr = 0
            var min = 0
            // Only a two-part "hours:minutes" value sets the time. Any other number of parts
            // leaves 00:00, and non-numeric parts make toInt throw.
            if (unlockTime != "" && unlockTime.split(":").size == 2) {
                hr = unlockTime.split(":")[0].toInt()
                min = unlockTime.split(":")[1].toInt()
                Log.d("unLockHr", "hr$hr min$min")
            }
            // Example: a share at 15:40 on some day, with unlockValue 2 and unlockTime "09:30",
            // gives midnight of that day plus 2 × 86,400,000 ms, then the clock is set to 09:30.
            // The row unlocks at 09:30 two days later.
            calUnlockOn.timeInMillis = sharedAtTimeStamp + (24 * 60 * 60000 * multiplier)
            calUnlockOn.set(Calendar.HOUR_OF_DAY, hr)
            calUnlockOn.set(Calendar.MINUTE, min)

            //Current Date should be greater than start/published date + unlock period
            val formattedDate = TimeUtils.getFormattedDate(
                calUnlockOn.timeInMillis,
                "dd-MMM, HH:mm"
            )

            // Before the unlock moment, the label shows the unlocks_on string followed by the date
            // formatted as "dd-MMM, HH:mm". Once that moment has passed, the label is hidden.
            if (currentTimeStamp > calUnlockOn.timeInMillis) {
                mTvUnlockTime.visibility = View.GONE
            } else {
                mTvUnlockTime.visibility = View.VISIBLE
                mTvUnlockTime.text = "${itemView.context.getString(AppResources.string.unlocks_on)} $formattedDate"
            }
            // Until the unlock moment the row stays locked even if the previous course is done.
            // After it, the previous-course rule decides.
            if (currentTimeStamp > calUnlockOn.timeInMillis) {
                lockUnlockCourse(previousCourseCompleted)
            } else {
                lockCourse()
            }

        } else {
            lockUnlockCourse(previousCourseCompleted)
        }
    }

    /**
     * absoluteAdapterPosition drives the strip visibility and the lock decision, so this expects
     * the holder to be bound to an adapter position. A null journeyData leaves every view as it
     * was.
     */
    fun setJourney(
        journeyData: HashMap<String, Any>?,
        isCompletedCourseView: Boolean,
        journeyDataList: ArrayList<HashMap<String, Any>>?,
        sharedAt: Long,
        mJourneyClickListener: LMSCourseJourneyListView.LMSJourneyClickListener?,
        totalLength: Int?,
        sharedId: String?,
        lmsDetailId: String?
    ) {


        if (journeyData != null) {

            var mKey = ""
            if (journeyData.containsKey("key") && journeyData["key"] is String) {
                mKey = journeyData["key"] as String
            }
            val defaultLanguage =
                journeyData.getString("defaultLanguage", "eng") ?: "eng"
            // Unlocking works for sequential courses only
            var mSequential = true
            if (journeyData.containsKey("isSequence") && journeyData["isSequence"] is Boolean) {
                mSequential = journeyData["isSequence"] as Boolean
            }
            // Both counts are read only as Long, and any other type counts as 0.
            val total = (journeyData["totalCount"] as? Long) ?: 0L
            val consumed = (journeyData["consumedCount"] as? Long) ?: 0L

            // Progress is a truncated integer percentage: 3 of 8 consumed gives 37.5, shown as
            // 37%. With a total of 0, progress stays 0 instead of dividing by zero. The
            // completed-courses view forces 100, which shows the tick and hides the bar.
            var progress = 0
            if (total != 0L) {
                progress = (consumed.toDouble() / total * 100).toInt()
            }
            if (isCompletedCourseView) {
                progress = 100
            }

            // Handle Progress Visibility
            if (progress == 100) {
                ivTickIcon.visibility = View.VISIBLE
                tvCompleted.visibility = View.VISIBLE
                mLlProgress.visibility = View.GONE
            } else {
                ivTickIcon.visibility = View.GONE
                tvCompleted.visibility = View.GONE
                mLlProgress.visibility = View.VISIBLE
            }

            // Sync with data
            mLmsMainProgressBar.max = 100
            mLmsMainProgressBar.progress = progress
            mTvCourseProgress.text = "$progress%"
            // End syncing

            mTvModules.text = "$total Lessons"

            if (absoluteAdapterPosition == 0) {
                mVJourneyStrip1.visibility = View.INVISIBLE
            } else {
                mVJourneyStrip1.visibility = View.VISIBLE
            }
            // When totalLength is null the last row cannot be detected, so the trailing strip
            // stays visible.
            if (totalLength != null){
                if (totalLength - 1 == absoluteAdapterPosition) {
                    mVJourneyStrip2.visibility = View.INVISIBLE
                } else {
                    mVJourneyStrip2.visibility = View.VISIBLE
                }
            }else{
                mVJourneyStrip2.visibility = View.VISIBLE
            }
            val defaultLangCode = defaultLanguage
            // The chosen language is stored per share and per course under the key
            // "sharedId||lmsDetailId". An empty value means none was chosen, and the journey's
            // default language is used instead.
            val selectedLangCode = SharePrefUtils.getString(
                itemView.context, "KN_PREF", "$sharedId||$lmsDetailId", ""
            )
            if (journeyData.containsKey("languages") && journeyData["languages"] is HashMap<*, *>) {
                // LMS Title & Thumbnail
                val languagesMap = journeyData["languages"] as HashMap<String, Any>
                if (selectedLangCode!!.isEmpty()) {
                    setLMSMeta(
                        defaultLangCode,
                        languagesMap,
                        selectedLangCode,
                        defaultLangCode
                    )
                } else {
                    setLMSMeta(
                        selectedLangCode,
                        languagesMap,
                        selectedLangCode,
                        defaultLangCode
                    )
                }
            }

            // position is captured at bind time and used for the lock decision below. The click
            // handler reads absoluteAdapterPosition again when tapped, so it reports the row's
            // position at that moment.
            val position = absoluteAdapterPosition
            mClJourney.setOnClickListener {
                mJourneyClickListener?.onJourneyClicked(
                    journeyData, absoluteAdapterPosition
                )
            }

            // These colors are the baseline, and lockCourse may later grey them. A course that is
            // unfinished or missing the flag, outside the completed view, gets a primary-colored
            // leading strip and a grey trailing strip. A finished course, or any course in the
            // completed view, colors both strips.
            val courseCompleted = journeyData["courseCompleted"] as Boolean?
            if (courseCompleted != null) {
                if (courseCompleted == false && !isCompletedCourseView) {
                    mVJourneyCircle.background = itemView.context.resources.getDrawable(
                        AppResources.drawable.lms_circle_active_journey
                    )
                    mVJourneyStrip1.setBackgroundColor(
                        itemView.context.resources.getColor(
                            AppResources.color.knowColorPrimary
                        )
                    )
                    mVJourneyStrip2.setBackgroundColor(Color.parseColor("#9d9fad"))
                } else {
                    mVJourneyCircle.background = itemView.context.resources.getDrawable(
                        AppResources.drawable.lms_circle_active_journey
                    )
                    mVJourneyStrip1.setBackgroundColor(
                        itemView.context.resources.getColor(
                            AppResources.color.knowColorPrimary
                        )
                    )
                    mVJourneyStrip2.setBackgroundColor(
                        itemView.context.resources.getColor(
                            AppResources.color.knowColorPrimary
                        )
                    )
                }
            } else {
                mVJourneyCircle.background = itemView.context.resources.getDrawable(
                    AppResources.drawable.lms_circle_active_journey
                )
                mVJourneyStrip1.setBackgroundColor(
                    itemView.context.resources.getColor(
                        AppResources.color.knowColorPrimary
                    )
                )
                mVJourneyStrip2.setBackgroundColor(Color.parseColor("#9d9fad"))
            }
            if (!isCompletedCourseView) {
                // In a sequential course, later rows check the item before them, and the bounds
                // check skips positions beyond journeyDataList. The first row goes through the
                // time gate whether or not the course is sequential, passing itself as
                // predecessor. Non-sequential rows after the first, and every row in the completed
                // view, are unlocked.
                if (position > 0 && mSequential && journeyDataList != null) {

                    if (position < journeyDataList.size) {
                        val previousJourneyData = journeyDataList[position - 1]

                        //Show unlock time
                        validateLockCourse(
                            previousJourneyData,
                            sharedAt,
                            journeyData
                        )
                    }


                } else if (position == 0) {
                    validateLockCourse(
                        journeyData, sharedAt, journeyData
                    )
                } else if (!mSequential) {
                    unlockCourse()
                }
            } else {
                unlockCourse()
            }
        }
    }

    /**
     * Shows the title and mini thumbnail from languagesMap[langCode]; if either field is missing,
     * that view is left untouched. If the entry is absent or not a map, it retries once with
     * defaultLangCode. The recursion stops because the second call has langCode equal to
     * defaultLangCode. If the default entry is missing too, nothing changes.
     */
    fun setLMSMeta(
        langCode: String,
        languagesMap: HashMap<String, Any>?,
        selectedLangCode: String,
        defaultLangCode: String
    ) {
        if (languagesMap != null && languagesMap.containsKey(langCode) && languagesMap[langCode] is HashMap<*, *>) {
            val langCodedMap = languagesMap[langCode] as HashMap<String, Any>
            (langCodedMap["title"] as? String)?.let {
                mTvCourseName.text = it
            }
            (langCodedMap["miniThumbnail"] as? String)?.let {
                ImageLoaderUtils.setProgressiveImage(
                    mSdvThumbnail,
                    it,
                    true
                )
            }
        } else if (defaultLangCode != langCode) {
            setLMSMeta(
                defaultLangCode,
                languagesMap,
                selectedLangCode,
                defaultLangCode
            )
        }
    }

    /**
     * Get Start of TimeStamp
     * */

    fun startOfDay(timeStamp: Long): Long {
        // Returns local midnight, in the device's default time zone, of the day containing
        // timeStamp, and logs the input and output. For example, 15:40 on a day maps to
        // 00:00:00.000 of that same day.
        Log.d("startOfDay", "$timeStamp")
        return Calendar.getInstance().apply {
            timeInMillis = timeStamp
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis.also {
            Log.d("startOfDay", "$it")
        }
    }
}
