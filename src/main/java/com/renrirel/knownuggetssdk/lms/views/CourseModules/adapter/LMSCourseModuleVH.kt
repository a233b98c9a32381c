/*
 * Fills one module row from its map. It sets the lock state from the previous module, then the
 * title and thumbnail, the lesson number, and a completed or in-progress state based on how many
 * of the module's cards carry consumedAt. Each bind sets every view it handles again, because the
 * holder is reused for other positions.
 */
package com.renrirel.knownuggetssdk.lms.views.CourseModules.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.lms.views.CourseModules.LMSCourseModulesListView
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils
import com.renrirel.knownuggetssdk.utils.TimeUtils
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getInt

class LMSCourseModuleVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val clLMSModule: ConstraintLayout = itemView.findViewById<ConstraintLayout>(R.id.clLMSModules)
    private val sdvCourseModule: SimpleDraweeView = itemView.findViewById<SimpleDraweeView>(R.id.lms_course_module_sdv)

    private val tvModuleNo: TextView = itemView.findViewById<TextView>(R.id.tvModuleNo)
    private val tvModuleTitle: TextView = itemView.findViewById<TextView>(R.id.tvModuleTitle)
    private val tvCardsCount: TextView = itemView.findViewById<TextView>(R.id.tvCardsCount)

    // progress bar
    private val llProgress: LinearLayout = itemView.findViewById<LinearLayout>(R.id.llProgress)
    private val pbModuleProgressBar: ProgressBar =
        itemView.findViewById<ProgressBar>(R.id.lmsModuleProgressBar)
    private val tvModuleProgress: TextView =
        itemView.findViewById<TextView>(R.id.tvModuleProgress)
    private val tvComplete: TextView = itemView.findViewById<TextView>(R.id.tvCompleted)
    private val ivTickIcon: ImageView =
        itemView.findViewById<ImageView>(R.id.ivTickIcon)
    private val ivLock: ImageView =
        itemView.findViewById<ImageView>(R.id.ivLock)

    private val llTimeLeft: LinearLayout = itemView.findViewById<LinearLayout>(R.id.llTimeLeft)

    private val tvTimeLeft: TextView = itemView.findViewById<TextView>(R.id.tvTimeLeft)

    fun setLMSModule(
        mLmsCourseModuleList: ArrayList<HashMap<String, Any>>?,
        courseModuleMap: HashMap<String, Any>?,
        isCompletedCourseView: Boolean,
        isSequence: Boolean,
        disableETA: Boolean,
        clickListener: LMSCourseModulesListView.LMSModuleClickListener?
    ) {
        // This has to come before the isClickable assignments below, because setting an
        // OnClickListener makes the view clickable again, which would undo the lock.
        clLMSModule.setOnClickListener {
            clickListener?.onModuleClicked(courseModuleMap)
        }

        // This is RecyclerView.NO_POSITION (-1) while the holder is not attached to a position.
        // That case goes to the unlocked branch, and no lesson number is written.
        val absoluteAdapterPosition = absoluteAdapterPosition

        // With isSequence set, a row at position 2 checks the module at index 1. It is unlocked
        // only in the completed-course view or if that module has consumedAt.
        if (isSequence && absoluteAdapterPosition > 0) {
            mLmsCourseModuleList?.let {
                val previousIndex = (absoluteAdapterPosition - 1)

                // If the previous index is out of range, alpha, lock icon and clickability keep
                // the values from this holder's last bind.
                if (previousIndex < (it.size)) {
                    val previousMap = mLmsCourseModuleList[previousIndex]
                    if (isCompletedCourseView || previousMap.containsKey("consumedAt")) {
                        clLMSModule.alpha = 1f
                        ivLock.visibility = View.GONE
                        clLMSModule.isClickable = true
                    } else {
                        clLMSModule.alpha = 0.5f
                        ivLock.visibility = View.VISIBLE
                        clLMSModule.isClickable = false
                    }
                }
            }
        } else {
            clLMSModule.alpha = 1f
            ivLock.visibility = View.GONE
            clLMSModule.isClickable = true
        }

        courseModuleMap?.let {
            // The title must be a String, or the cast throws. A missing title leaves the text from
            // the last bind.
            it["title"]?.let { title ->
                tvModuleTitle.text = title as String
            }
        }

        courseModuleMap?.let {
            it["miniThumbnail"]?.let { imageURL ->
                ImageLoaderUtils.setProgressiveImage(sdvCourseModule, imageURL as String, true)
            }
        }


        // Skips NO_POSITION. Position 0 shows "Lesson 1".
        if (absoluteAdapterPosition + 1 > 0) {
            tvModuleNo.text = "Lesson ${absoluteAdapterPosition + 1}"
        }

        var totalCardsSize = 0
        courseModuleMap?.let {
            // The total counts every entry in cards, including entries that are not maps. The
            // completed count below counts only map entries with consumedAt.
            if (it["cards"] != null) {
                if (it["cards"] is HashMap<*, *>) {
                    totalCardsSize = (it["cards"] as HashMap<*, *>).size
                }
            }
        }

        var progress = 0
        var completedCardsCount = 0
        if (courseModuleMap != null && courseModuleMap.containsKey("cards")) {
            (courseModuleMap["cards"] as? HashMap<*, *>)?.let { hashMap ->
                hashMap.entries.forEach { entry ->
                    if (entry.value is HashMap<*, *>) {
                        if ((entry.value as HashMap<*, *>).containsKey("consumedAt")) {
                            completedCardsCount += 1
                        }
                    }
                }
            }
        }

        if (totalCardsSize != 0) {
            // For example, 3 of 8 cards consumed gives 37.5, which becomes 37. Truncation reaches
            // 100 only when every card is consumed, and a module with no cards stays at 0.
            progress = ((completedCardsCount / totalCardsSize.toDouble()) * 100).toInt()
        }
        // The completed-course view shows every row as completed, whatever its card progress.
        if (progress == 100 || isCompletedCourseView) {
            tvComplete.visibility = View.VISIBLE
            ivTickIcon.visibility = View.VISIBLE
            llProgress.visibility = View.GONE
            llTimeLeft.visibility = View.GONE

        } else {
            tvComplete.visibility = View.GONE
            ivTickIcon.visibility = View.GONE
            llProgress.visibility = View.VISIBLE
            llTimeLeft.visibility = View.VISIBLE
            // The ETA is shown only when it is allowed and remainingTime is non-zero. A missing
            // remainingTime is read as 0, which hides the ETA.
            if (!disableETA && courseModuleMap != null && courseModuleMap.getInt("remainingTime", 0) != 0) {
                val etaText =
                    TimeUtils.secToTime(courseModuleMap.getInt("remainingTime", 0))
                tvTimeLeft.text = etaText
            } else {
                llTimeLeft.visibility = View.GONE
            }
            pbModuleProgressBar.progress = progress
            tvModuleProgress.text = "$progress%"
        }


        tvCardsCount?.text = "$totalCardsSize Cards"

        tvCardsCount?.visibility = View.GONE

    }
}
