/*
 * Shows one survey item inside the sequence run by the shared static PlaylistActivity.instance,
 * framed by a footer with previous and next buttons. onCreate reads the item, its author, the
 * playlist item, the position, the count and the display flags from the intent extras. It sets the
 * footer labels from the position, then builds a SurveyView and adds it to the frame container.
 * The buttons ask the playlist screen to open the neighbouring index and then finish this screen.
 * Recorded consumption unlocks next when items must be taken in order. Here, the sequence and
 * button paths use PlaylistActivity.instance directly, with no check that it exists.
 */
package com.renrirel.knownuggetssdk.activities.nuggetDetail;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.BaseToolbarActivity;
import com.renrirel.knownuggetssdk.activities.PlaylistActivity;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.views.survey.SurveyView;

/**
 * Implements the survey view's listener so the view can report recorded consumption back to this
 * screen.
 */
public class SurveyNuggetActivity extends BaseToolbarActivity implements SurveyView.OnRecordConsumptionListener  {

    private FrameLayout container;
    private Nugget nugget;
    private Nugget playlistNugget;

    private User author;
    private TextView nextButton, previousButton;
    /**
     * Zero-based index in the sequence, read from the "Pos" extra, with count from "Count"; both
     * are 0 when their extras are missing.
     */
    private int position;
    private int count;
    private boolean fromCourse;
    private boolean fromPlaylist;
    private Bundle extras;
    private boolean isLast;
    private LinearLayout footer;
    private String courseType = "";
    /**
     * Cleared only when the course type is "completed", in any letter case; the value is passed to
     * the SurveyView with the playlist context.
     */
    private boolean notCompleted = true;
    /**
     * When true, next stays disabled until the survey is consumed, which enforces item order.
     */
    private boolean sequence = false;
    private boolean showMicroNote = false;
    private boolean isConsumed = false;


    /**
     * In a sequence, this tells the playlist the item is completed and enables next. Outside a
     * sequence the event changes nothing here. Only the enabled state is touched; alpha is left as
     * it was.
     */
    @Override
    public void onRecordConsumptionRaised() {
        if (sequence) {
            PlaylistActivity.instance.markNuggetCompleted();
            nextButton.setEnabled(true);
        }
    }

    /**
     * Back closes this screen and the playlist screen behind it, so the user leaves the whole
     * sequence in one step.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (PlaylistActivity.instance != null) {
            PlaylistActivity.instance.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Chosen before the content is set so that the entry slide follows the playlist's
        // navigation direction.
        applyTransition();
        applyWhiteStatusBar();
        setContentView(AppResources.layout.activity_survey_nugget);
        initViews();
        extras = getIntent().getExtras();
        if (extras != null) {

            nugget = (Nugget) extras.getSerializable("nugget");
            author = (User) extras.getSerializable("author");
            playlistNugget = (Nugget) extras.getSerializable("pl_nugget");
            fromPlaylist = extras.getBoolean("is_from_playlist", false);
            fromCourse = extras.getBoolean("is_from_course", false);
            courseType = extras.getString("courseType","");
            count = extras.getInt("Count");
            sequence = extras.getBoolean("sequence",false);
            position = extras.getInt("Pos");
            showMicroNote = extras.getBoolean("shouldShowMicroNot", false);
            isConsumed = extras.getBoolean("isConsumed", false);
            // Any other course type, including the empty default, leaves notCompleted true.
            if (courseType.equalsIgnoreCase("completed") ) {
                notCompleted = false;
            }

            // True only at the final index; for example, with count 3 only position 2 is last.
            if (position == count-1) {
                isLast = true;
            } else
                isLast = false;

            // The cases are checked in order. A single item shows only next, labelled done in a
            // course and finish otherwise. The first of several shows back and next, unless its
            // type is video-only or youtube, in which case the footer is hidden. The last shows
            // previous and done or finish, and a middle item shows previous and next. Because
            // count 1 is tested first, position 0 with count 1 never reaches the second branch.
            if ((count == 1)) {
                footer.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
                if (fromCourse) {
                    nextButton.setText(AppResources.string.done);
                } else {
                    nextButton.setText(AppResources.string.finish);
                }

            } else if (position == 0 && count > 1) {
                if (!nugget.getType().equalsIgnoreCase("video-only") && !nugget.getType().equalsIgnoreCase("youtube")) {
                    footer.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    nextButton.setText(AppResources.string.next);
                    previousButton.setVisibility(View.VISIBLE);
                    previousButton.setText(AppResources.string.back);
                } else {
                    footer.setVisibility(View.GONE);
                }
            } else if (position == count - 1) {
                footer.setVisibility(View.VISIBLE);
                previousButton.setVisibility(View.VISIBLE);
                previousButton.setText(AppResources.string.previous);
                nextButton.setVisibility(View.VISIBLE);
                if (fromCourse) {
                    nextButton.setText(AppResources.string.done);
                } else {
                    nextButton.setText(AppResources.string.finish);
                }

            } else {
                footer.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText(AppResources.string.next);
                previousButton.setVisibility(View.VISIBLE);
                previousButton.setText(AppResources.string.previous);
            }

            // In a sequence, next is enabled only for an item already finished. Unlike the dimming
            // used elsewhere, only the enabled state changes, so the look of the button stays as
            // the layout defines it.
            if (sequence) {
                if (nugget.isNuggetInCourseCompleted()) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }


            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons are locked at once so that repeated taps cannot queue several
                    // navigations before the screen closes.
                    previousButton.setEnabled(false);
                    nextButton.setEnabled(false);
                    // Opens the next index, so position 0 leads to index 1, and finishes even when
                    // the check fails.
                    int pos = position;
                    if (pos<=count) {
                        PlaylistActivity.instance.navigateTo(pos + 1, true, false);
                    }
                    finish();
                }
            });
            previousButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    previousButton.setEnabled(false);
                    nextButton.setEnabled(false);
                    int pos = position;
                    // At the first index there is nothing before this item, so the screen reports
                    // RESULT_OK to its caller and closes.
                    if (pos==0) {
                        setResult(Activity.RESULT_OK);
                        finish();
                        return;
                    }
                    // finish is inside this check, so when the position is above count the screen
                    // stays open with both buttons locked.
                    if (pos<=count) {
                        PlaylistActivity.instance.navigateTo(pos - 1, false, true);
                        finish();
                    }
                }
            });

            // Here the view is initialised with the item and listener before it gets its playlist
            // context, and it is then added to the container.
            SurveyView sv = new SurveyView(this);
            sv.initialize(nugget, author, this, false, showMicroNote, isConsumed);
            sv.setOnRecordConsumptionEventListener(this);
            sv.setInPlayList(playlistNugget, true, position, count, fromCourse, notCompleted, isLast);
            container.addView(sv);
        }
    }

    /**
     * Slides in from the right when the playlist is moving forward and from the left when it is
     * moving back; otherwise the default animation applies. Exceptions are caught and ignored.
     */
    private void applyTransition() {
        try {
            if (PlaylistActivity.instance != null) {
                if (PlaylistActivity.instance.isNavigatingForward()) {
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                } else if (PlaylistActivity.instance.isNavigatingBack()) {
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the survey layout's container and footer ids; it must run after setContentView, or the
     * lookups return nothing.
     */
    private void initViews() {
        container = (FrameLayout) findViewById(AppResources.id.surveyFrameLayout);
        nextButton = (TextView) findViewById(AppResources.id.ivNext);
        previousButton = (TextView) findViewById(AppResources.id.ivPrevious);
        footer = (LinearLayout) findViewById(AppResources.id.surveyFooter);
    }

}
