/*
 * Shows the course journey list in an edge-to-edge window, padding the root content by the system
 * bar insets so nothing sits under the bars. The list view is looked up once in onCreate and
 * refreshed after every returning child screen. A RESULT_OK for request 102 is passed up to the
 * caller, and one for 103 closes this screen only while lmsShowHeader is set. Back presses clear
 * the onboarding live flag first.
 */
package com.renrirel.knownuggetssdk.lms.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.lms.views.CourseJourney.LMSCourseJourneyListView
import com.renrirel.knownuggetssdk.onboarding.OnBoardingTransitionActivity
import com.renrirel.knownuggetssdk.utils.NetworkUtils

class LMSJourneyListActivity : AppCompatActivity() {

    lateinit var lms_course_journey_list_view: LMSCourseJourneyListView

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        setContentView(AppResources.layout.lmsjourney_list_activity)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { v, insets ->
            applyWindowInsets(v, insets)
        }

        lms_course_journey_list_view = findViewById(AppResources.id.lms_course_journey_list_view)
        if (!NetworkUtils.isConnected(this)) {
            Toast.makeText(this, AppResources.string.no_internet_connection, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns the insets unconsumed so child views still receive them; for example, a 24px status
     * bar and a 48px navigation bar give top padding 24 and bottom padding 48.
     */
    private fun applyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
        return insets
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The isInitialized guard avoids the exception a lateinit read throws if a result arrives
        // before onCreate has assigned the view.
        if (this::lms_course_journey_list_view.isInitialized) lms_course_journey_list_view.refreshRecyclerView()

        if (resultCode == RESULT_OK) {
            if (requestCode == 102) {
                setResult(RESULT_OK)
                finish()
            }

            if (requestCode == 103 && KnowNuggetsSDK.lmsShowHeader) {
                finish()
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        OnBoardingTransitionActivity.onBoardingOnLive = false
        super.onBackPressed()
    }
}
