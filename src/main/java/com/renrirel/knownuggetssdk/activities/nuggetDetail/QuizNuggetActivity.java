/*
 * Shows one quiz item inside a sequence of items run by the shared static
 * PlaylistActivity.instance, with a footer holding previous and next buttons. onCreate reads the
 * item, its author, the enclosing playlist item, the position and the count from the intent
 * extras. It then chooses the footer labels from where the position falls, builds a QuizView and
 * adds it to the frame container. The buttons and the QuizView callbacks pass navigation, attempts
 * and completion on to the playlist screen when one exists, and then finish this screen so the
 * playlist can open the neighbouring item.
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
import com.renrirel.knownuggetssdk.views.quiz.QuizView;

/**
 * Implements the quiz view's listener so the view can report attempts and recorded consumption
 * back to this screen.
 */
public class QuizNuggetActivity extends BaseToolbarActivity implements QuizView.OnRecordConsumptionListener {

	private FrameLayout container;
	private Nugget nugget;
	private Nugget playlistNugget;

	private User author;
	private TextView nextButton, previousButton;
	/**
	 * Zero-based index of this item in the sequence, read from the "Pos" extra; like count, it is
	 * 0 when the extra is missing.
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
	 * Stays true unless the course type is "completed" or the playlist item reports its course
	 * finished; it is handed to the QuizView.
	 */
	private boolean notCompleted = true;
	/**
	 * When true, the next button starts locked until this item is finished, so items must be taken
	 * in order.
	 */
	private boolean sequence = false;
	private boolean showMicroNote = false;
	private boolean isConsumed = false;

	/**
	 * Passes the attempted item id to the playlist screen, if one is live, so it can record the
	 * attempt.
	 */
	@Override
	public void onAttempted(long nuggetId) {
		if (PlaylistActivity.instance != null)	{
			PlaylistActivity.instance.markAttempted(nuggetId);
		}
	}

	/**
	 * Raised once the quiz view records consumption; in a sequence it unlocks next by enabling it
	 * and restoring full alpha, which undoes the 0.4 dimming applied in onCreate.
	 */
	@Override
	public void onRecordConsumptionRaised() {
		if (sequence) {
			nextButton.setEnabled(true);
			nextButton.setAlpha(1);
		}
		if (PlaylistActivity.instance != null) {
			PlaylistActivity.instance.markNuggetCompleted();
		}
	}

	/**
	 * Back closes this screen and also the playlist screen behind it, so the user leaves the whole
	 * sequence instead of landing on the list.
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
		// Runs before setContentView so that the slide animation matches the direction the
		// playlist is moving in.
		applyTransition();
		applyWhiteStatusBar();
		setContentView(AppResources.layout.activity_quiz_nugget);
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
			// A course type of "completed", in any letter case, or a finished course on the
			// playlist item marks the sequence as already done.
			if (courseType.equalsIgnoreCase("completed") || playlistNugget.isNuggetInCourseCompleted()) {
				notCompleted = false;
			}

			// Only the final index counts as last; for example, with count 5 only position 4 sets
			// isLast.
			if (position == count-1) {
				isLast = true;
			} else
				isLast = false;

			// The cases are checked in order. A single item shows only next, labelled done in a
			// course and finish otherwise. The first of several items shows back and next, unless
			// its type is video-only or youtube, which hides the footer. The last item shows
			// previous and done or finish. Any middle item shows previous and next. Because count
			// 1 is tested first, position 0 with count 1 never reaches the second branch.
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

			// In a sequence, next is usable only if this item is already finished; otherwise it is
			// disabled and dimmed to 0.4 until onRecordConsumptionRaised.
			if (sequence) {
				if (nugget.isNuggetInCourseCompleted()) {
					nextButton.setEnabled(true);
					nextButton.setAlpha(1.0f);
				} else {
					nextButton.setEnabled(false);
					nextButton.setAlpha(0.4f);
				}
			}

			nextButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both buttons are disabled straight away so that a second tap cannot start
					// another navigation before finish takes effect.
					previousButton.setEnabled(false);
					nextButton.setEnabled(false);
					nextButton.setAlpha(0.4f);
					// Asks the playlist to open the following index, so position 2 opens index 3,
					// and then closes this screen.
					int pos = position;
					if (pos <= count) {
						if (PlaylistActivity.instance != null) {
							PlaylistActivity.instance.navigateTo(pos + 1, true, false);
						}
					}
					finish();
				}
			});

			previousButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					previousButton.setEnabled(false);
					nextButton.setEnabled(false);
					nextButton.setAlpha(0.4f);
					int pos = position;
					// At index 0 there is no earlier item, so the screen returns RESULT_OK to its
					// caller and closes without involving the playlist.
					if (pos == 0) {
						setResult(Activity.RESULT_OK);
						finish();
						return;
					}
					// finish runs only inside this check; when the position is above count, the
					// screen stays open with both buttons disabled.
					if (pos <= count) {
						if (PlaylistActivity.instance != null) {
							PlaylistActivity.instance.navigateTo(pos - 1, false, true);
						}
						finish();
					}
				}
			});

			// The view receives its playlist context first, then the item data, then this activity
			// as its consumption listener, and only after that is it attached to the container.
			QuizView qv = new QuizView(this);
            qv.setInPlayList(playlistNugget, true, position, count, fromCourse, notCompleted, isLast);
			qv.initialize(nugget, author, this, false, showMicroNote, isConsumed);
			qv.setOnRecordConsumptionEventListener(this);
			container.addView(qv);
		}
	}

	/**
	 * Picks the slide animation from the playlist's direction: forward slides in from the right
	 * and back slides in from the left, while any other state keeps the default. Exceptions here
	 * are caught and ignored, so they cannot stop the screen from opening.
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
	 * Finds the container, the two footer buttons and the footer; it must run after
	 * setContentView, or the lookups find nothing.
	 */
	private void initViews() {
		container = (FrameLayout) findViewById(AppResources.id.quizFrameLayout);
		nextButton = (TextView) findViewById(AppResources.id.ivNext);
		previousButton = (TextView) findViewById(AppResources.id.ivPrevious);
		footer = (LinearLayout) findViewById(AppResources.id.quizFooter);
	}

}
