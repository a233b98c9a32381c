/*
 * Plays a playlist or course as a sequence of items. Each item opens in its own detail screen,
 * chosen by its type, and Next and Previous buttons step through the items. The list either
 * arrives ready-made in the launching intent (course mode) or is fetched by the container nugget's
 * key through Helper.getPlaylist, guarded by a 10-second timeout dialog and a cancellation token.
 * showNugget is the one place that records position and count, sets the footer labels and starts
 * the child activity for result. navigateTo and the button listeners feed it, and onActivityResult
 * closes the whole screen when a child returns RESULT_OK. A public static instance field exposes
 * the live activity, and an inner receiver, registered between onResume and onPause, re-announces
 * connectivity changes as broadcasts.
 */
package com.renrirel.knownuggetssdk.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.MediaNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.PDFNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.QuizNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.ScormActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.SurveyNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.TaskNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.VerticalNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.VideoNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.YoutubePlayerV2Activity;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.PlaylistResponse;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.views.task.TaskDetailView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Hosts no item content itself: every item is shown by launching another activity, and this screen
 * only tracks which index of playlistResponse is current.
 */
public class PlaylistActivity extends BaseToolbarActivity implements TaskDetailView.TaskDetailViewListener {
    /**
     * Set in onCreate and onRestoreInstanceState and cleared in onDestroy only while it still
     * points at this object, so a newer instance is never cleared by an older one being destroyed.
     */
    public static PlaylistActivity instance;
    /**
     * Source of both the item list and the parallel author list, both indexed by position. In
     * course mode it comes from the intent; otherwise it is filled by the fetch continuation.
     */
    PlaylistResponse playlistResponse;
    boolean isFromCourse;

    /**
     * The container nugget, not the item on screen: it is forwarded to every child as pl_nugget,
     * and its name as playlist_name.
     */
    private Nugget nugget;
    private User author;
    private ProgressBar progressBar;
    private FrameLayout container;
    private TextView currentPage;
    private LinearLayout footer;
    private TextView nextButton, previousButton;
    private TextView playlistTitle;
    /**
     * Written only by showNugget. position is a zero-based index into playlistResponse's nuggets,
     * and count is the total number of items.
     */
    private int count, position;
    private Bundle extras;
    private List list = new ArrayList<>();
    /**
     * Created on the thread that runs onCreate, so the timeout runnable posts back to that thread;
     * removeCallbacksAndMessages(null) drops it once the fetch answers.
     */
    private Handler handler = new Handler();
    /**
     * Read from the intent and forwarded to every child; the value "completed" turns
     * writeAnalytics off in onCreate.
     */
    String courseType = "";
    // True while the last nugget of the playlist is shown.
    boolean isLastPosition = false;
    private ConnectivityReceiver receiver;
    private IntentFilter connectivityFilter;
    /**
     * Holds the sticky intent returned by registerReceiver in onResume, so the receiver can ignore
     * the replay it gets right after registering.
     */
    private Intent registrationIntent;
    /**
     * Created only on the fetch path; in course mode it stays null, so cancelPendingRequest has to
     * check for that.
     */
    private CancellationTokenSource cancellationSource;
    /**
     * Set by every navigateTo call and exposed through the two getters below; showNugget itself
     * does not read them.
     */
    private boolean isNavigatingForward;
    private boolean isNavigatingBack;

    /**
     * Forwarded to each child screen; cleared in onCreate for a course whose type is "completed".
     */
    boolean writeAnalytics = true;

    private boolean sequence = false;

    private Intent intent;

    private boolean isConsumed = false;

    /**
     * Does nothing when no fetch was started. Otherwise cancelling makes the fetch continuation
     * see a cancelled task.
     */
    private void cancelPendingRequest() {
        if (cancellationSource != null) {
            cancellationSource.cancel();
        }
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Runs 10000 ms after posting unless the fetch continuation removes it first. It then cancels
     * the request, hides the progress bar and shows a dialog that cannot be dismissed without
     * pressing OK, which closes the screen. Showing the dialog is wrapped so that a failure to
     * attach it to the window is only printed.
     */
    private void scheduleTimeoutDialog() {
        handler.postDelayed(new Runnable() {
            public void run() {
                // Cancel the request
                cancelPendingRequest();

                // Stop progress bar
                hideProgressBar();
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }

                try {
                    new AlertDialog.Builder(PlaylistActivity.this)
                            .setTitle(AppResources.string.could_not_fetch_data)
                            .setMessage(AppResources.string.please_connect_try_again)
                            .setPositiveButton(AppResources.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .setCancelable(false)
                            .show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 10000);
    }

    /**
     * While the activity is still alive the user sees the error and OK closes the screen; if it is
     * already finishing, no dialog is attempted and finish is called straight away.
     */
    private void showErrorDialog() {
        if (!isFinishing()) {
            new AlertDialog.Builder(this)
                    .setTitle(AppResources.string.error)
                    .setMessage(AppResources.string.error_try_again)
                    .setCancelable(false)
                    .setPositiveButton(AppResources.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    })
                    .create()
                    .show();
        } else {
            finish();
        }
    }

    /**
     * Shown when the fetch path finds no connection; its only button closes the screen, because
     * nothing further is loaded.
     */
    private void showNoInternetDialog() {
        try {
            new android.app.AlertDialog.Builder(PlaylistActivity.this)
                    .setTitle(AppResources.string.no_internet_connection)
                    .setMessage(AppResources.string.please_connect_try_again)
                    .setNeutralButton(AppResources.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the first item at index 0, with the stored container nugget as parent. The caller has
     * already checked that count is above zero; this also needs at least one entry in the author
     * list.
     */
    public void showPlaylistResponse(PlaylistResponse playlistResponse) {
        showNugget(nugget, playlistResponse.getNuggets().get(0), playlistResponse.getAuthors().get(0), 0, playlistResponse.getCount());
    }

    public boolean isNavigatingForward() {
        return isNavigatingForward;
    }

    public boolean isNavigatingBack() {
        return isNavigatingBack;
    }

    /**
     * Stamps the current item with the current time in epoch milliseconds. The checks cover a
     * missing response, list or element, and position is taken to index the list.
     */
    public void markFeedAgreed() {
        if (playlistResponse != null && playlistResponse.getNuggets() != null && playlistResponse.getNuggets().get(position) != null) {
            playlistResponse.getNuggets().get(position).setFeedAgreedAt(new Date().getTime());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 100 to 108 are the ones showNugget passes to startActivityForResult: 100
        // YouTube, 101 video, 102 media, 103 vertical, 104 quiz, 105 survey, 106 task list, 107
        // SCORM and 108 PDF. Any of them returning RESULT_OK closes the whole playlist. Other
        // result codes, such as a cancelled child, leave this screen open on the same position.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    finish();
                    break;
                case 101:
                    finish();
                    break;
                case 102:
                    finish();
                    break;
                case 103:
                    finish();
                    break;
                case 104:
                    finish();
                    break;
                case 105:
                    finish();
                    break;
                case 106:
                    finish();
                    break;
                case 107:
                    finish();
                    break;
                case 108:
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Cancels any fetch still running before leaving, so its continuation takes the cancelled
        // branch instead of opening an item.
        cancelPendingRequest();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyWhiteStatusBar();
        preventScreenShot(getWindow());

        setContentView(AppResources.layout.activity_playlist);

        // Only created here. Registering waits for onResume, and onPause unregisters it, so the
        // two calls always come in pairs.
        receiver = new ConnectivityReceiver();
        connectivityFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        // Assigned before the click listeners are attached, because they navigate through instance
        // rather than through this.
        instance = this;

        nextButton = findViewById(AppResources.id.ivNext);
        previousButton = findViewById(AppResources.id.ivPrevious);
        progressBar = findViewById(AppResources.id.progressBar);
        container = findViewById(AppResources.id.flContainer);
        footer = findViewById(AppResources.id.footer);
        playlistTitle = findViewById(AppResources.id.tvPlaylistTitle);
        currentPage = findViewById(AppResources.id.tvCurrentPage);

        // Kept hidden here; showNugget decides per item which buttons to show.
        footer.setVisibility(View.GONE);
        extras = getIntent().getExtras();

        // The launching intent must carry extras. On the fetch path this nugget's key selects the
        // playlist; in course mode it is replaced below.
        nugget = (Nugget) extras.getSerializable("nugget");
        author = (User) extras.getSerializable("author");
        intent = getIntent();
        isFromCourse = intent.getBooleanExtra("isFromCourse", false);
        courseType = intent.getStringExtra("courseType");
        sequence = intent.getBooleanExtra("sequence", false);
        isConsumed = extras.getBoolean("isConsumed", false);
        // Course mode: the items are already in the intent, so no network call, timeout or
        // progress bar is used.
        if (isFromCourse) {
            if (courseType.equalsIgnoreCase("completed")) {
                writeAnalytics = false;
            }
            ArrayList<User> authors = new ArrayList<>();


            // A missing position extra defaults to 1, the second item, not 0.
            PlaylistResponse playlistResponse = (PlaylistResponse) intent.getSerializableExtra("coursesResponse");
            int position = intent.getIntExtra("position", 1);

            this.playlistResponse = playlistResponse;
            // The response now refers to this same list object, so the users added in the loop
            // become its author list. For example, three items with author names give three users
            // whose first names are those names. An item whose author name cannot be read adds no
            // entry.
            playlistResponse.setAuthors(authors);   //empty the previous authors and add the new ones

            int i; //go to the course, check who are its authors and add just that to authors
            for (i = 0; i < playlistResponse.getCount(); i++) {
                try {
                    User author = new User();
                    author.setFirstName(playlistResponse.getNuggets().get(i).getAuthorName());
                    authors.add(author);
                } catch (Exception e) {
                    continue;
                }
            }
            // Builds a container nugget for the course from the course id and SCORM flag, with
            // classification "course". No name is set, so playlist_name is whatever Nugget returns
            // by default.
            nugget = new Nugget();
            nugget.setKey(playlistResponse.courseId);
            nugget.setClassificationType("course");
            nugget.setIsScorm(playlistResponse.isScorm());

            // The author field is taken from the rebuilt list, but the first item is shown with
            // author1, built directly from that item's author name.
            author = playlistResponse.getAuthors().get(position);
            User author1 = new User();
            try {
                author1.setFirstName(playlistResponse.getNuggets().get(position).getAuthorName());
            } catch (Exception e) {
            }
            showNugget(nugget, playlistResponse.getNuggets().get(position), author1, position, playlistResponse.getCount());

        } else {
            // Fetch path: the progress bar stays up until the continuation or the timeout hides
            // it.
            showProgressBar();
            // The early return also skips attaching the footer listeners; the dialog's OK closes
            // the screen anyway.
            if (!NetworkUtils.isConnected(getApplicationContext())) {
                // No Internet connection, show appropriate dialog
                showNoInternetDialog();
                hideProgressBar();
                return;
            }

            // Posted before the request starts, so a fetch that never answers still ends in the
            // timeout dialog.
            scheduleTimeoutDialog();

            cancellationSource = new CancellationTokenSource();

            // The continuation runs once the task finishes, whether it was cancelled, failed or
            // succeeded, and each branch handles one of those outcomes.
            Helper.getPlaylist(this, nugget.getKey(), cancellationSource.getToken()).continueWith(new Continuation() {
                @Override
                public Object then(Task task) {

                    // The answer arrived, so the pending timeout is dropped and its dialog never
                    // appears.
                    PlaylistActivity.this.hideProgressBar();
                    if (handler != null) {
                        handler.removeCallbacksAndMessages(null);
                    }

                    // Reached when the timeout or the back button cancelled the token.
                    if (task.isCancelled()) {
                        Toast.makeText(getApplicationContext(), AppResources.string.could_not_connect_server, Toast.LENGTH_SHORT).show();

                    } else if (task.isFaulted()) {
                        Toast.makeText(getApplicationContext(), task.getError().getLocalizedMessage(), Toast.LENGTH_SHORT).show();

                    } else {
                        playlistResponse = (PlaylistResponse) task.getResult();
                        // A usable answer needs status 200 and at least one item; anything else,
                        // including an empty playlist, ends in the error dialog.
                        if (playlistResponse.getStatus() == 200 && playlistResponse.getCount() > 0) {
                            showPlaylistResponse(playlistResponse);
                        } else {
                            showErrorDialog();
                        }
                    }

                    return null;
                }
            });
        }

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the first item this button reads "Back", and it closes the playlist instead
                // of navigating.
                if (position == 0) {
                    finish();
                    return;
                }
                // For example, with position 2 this shows item 1 and marks the move as backwards.
                if (position > 0 && position <= count) {
                    instance.navigateTo(position - 1, false, true);
                    instance.onPageChanged();
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the last item the button reads "Done". For example, with position 2 and count
                // 3, navigateTo(3) fails its bounds check and finishes the activity.
                if (position <= count) {
                    instance.navigateTo(position + 1, true, false);
                    instance.onPageChanged();
                }
            }
        });
    }

    /**
     * Called after each button navigation; it has no body here.
     */
    public void onPageChanged() {
    }

    @Override
    protected void onDestroy() {
        // Drops a pending timeout and cancels an unfinished fetch, so neither fires against a
        // destroyed activity.
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        cancelPendingRequest();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow closes the screen; the event is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume; the receiver is non-null from onCreate onwards.
        super.onPause();
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reassigned because a recreated activity is a new object, and the static field may have
        // been cleared by the old one's onDestroy.
        instance = this;
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // CONNECTIVITY_ACTION is a sticky broadcast, so registerReceiver returns the last one and
        // also delivers it at once. Storing the return value lets the receiver skip that first
        // delivery.
        registrationIntent = registerReceiver(receiver, connectivityFilter);
    }

    /**
     * Flags only the current item as completed inside the course, using the same checks as
     * markFeedAgreed.
     */
    public void markNuggetCompleted() {
        if (playlistResponse != null && playlistResponse.getNuggets() != null && playlistResponse.getNuggets().get(position) != null) {
            playlistResponse.getNuggets().get(position).setNuggetInCourseCompleted(true);
        }
    }

    /**
     * Both flags are stored before the bounds check. An index at or past count finishes the screen
     * instead of showing anything; callers never pass a negative index, because Previous calls
     * this only when position is above 0.
     */
    public void navigateTo(int p, boolean isNavigatingForward, boolean isNavigatingBack) {
        this.isNavigatingForward = isNavigatingForward;
        this.isNavigatingBack = isNavigatingBack;
        if (playlistResponse != null && playlistResponse.getCount() > 0 && playlistResponse.getCount() > p) {
            showNugget(nugget, playlistResponse.getNuggets().get(p), playlistResponse.getAuthors().get(p), p, playlistResponse.getCount());
        } else {
            finish();
        }
    }

    /**
     * playlistNugget is the container and nugget is the item to open. Labels for count 3: index 0
     * shows Next and Back, index 1 Next and Previous, index 2 Done and Previous. A single-item
     * list and a first item that is video-only or youtube hide the footer.
     */
    public void showNugget(Nugget playlistNugget, Nugget nugget, User author, int p, int c) {

        position = p;
        count = c;

        // isLastPosition is recomputed on every call, so it follows the most recent item shown.
        if (position == c - 1) {
            isLastPosition = true;
        } else {
            isLastPosition = false;
        }
        if (c == 1) {
            footer.setVisibility(View.GONE);
        } else if (p == 0 && c > 1) {
            if (nugget.getType().equalsIgnoreCase("video-only") || (nugget.getType().equalsIgnoreCase("youtube"))) {
                footer.setVisibility(View.GONE);

            } else {
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText(AppResources.string.next);
                previousButton.setVisibility(View.VISIBLE);
                previousButton.setText(AppResources.string.back);
            }
        } else {
            if (p == c - 1) {
                previousButton.setVisibility(View.VISIBLE);
                previousButton.setText(AppResources.string.previous);
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText(AppResources.string.done);
            } else {
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText(AppResources.string.next);
                previousButton.setVisibility(View.VISIBLE);
                previousButton.setText(AppResources.string.previous);
            }
        }

        // Every child receives the item, its author, Pos and Count. The cases below add the
        // playlist context, and each one's request code decides how onActivityResult reacts.
        Bundle extra = new Bundle();

        extra.putSerializable("nugget", nugget);
        extra.putSerializable("author", author);
        extra.putInt("Pos", p);
        extra.putInt("Count", c);

        int RESULT_CODE = 0;

        // Matching is case-sensitive, unlike the equalsIgnoreCase checks above. A type not listed
        // launches nothing and leaves this screen as it is.
        switch (nugget.getType()) {
            // Video items open VideoNuggetActivity under type "VID" with request code 101.
            case "video-only":
                extra.putBoolean("is_from_playlist", true);
                extra.putBoolean("is_from_course", isFromCourse);
                extra.putString("type", "VID");
                extra.putString("playlist_name", this.nugget.getName());
                extra.putSerializable("pl_nugget", playlistNugget);
                extra.putBoolean("writeAnalytics", writeAnalytics);
                extra.putString("courseType", courseType);
                extra.putBoolean("sequence", sequence);
                extra.putString("classificationType", nugget.getClassificationType());
                extra.putBoolean("isConsumed", isConsumed);
                RESULT_CODE = 101;
                Intent videoNuggetIntent = new Intent(this, VideoNuggetActivity.class);
                videoNuggetIntent.putExtras(extra);

                startActivityForResult(videoNuggetIntent, RESULT_CODE);
                break;

            // Image-text, text-only, image-audio and audio-only all open MediaNuggetActivity with
            // code 102 and differ only in the "type" extra.
            case "image-text":
                extra.putBoolean("is_from_playlist", true);
                extra.putBoolean("is_from_course", isFromCourse);
                extra.putString("type", "IMGTXT");
                extra.putString("playlist_name", this.nugget.getName());
                extra.putSerializable("pl_nugget", playlistNugget);
                extra.putBoolean("writeAnalytics", writeAnalytics);
                extra.putString("courseType", courseType);
                extra.putBoolean("sequence", sequence);
                extra.putString("classificationType", nugget.getClassificationType());
                extra.putBoolean("isConsumed", isConsumed);
                RESULT_CODE = 102;
                Intent imageTextIntent = new Intent(this, MediaNuggetActivity.class);
                imageTextIntent.putExtras(extra);
                startActivityForResult(imageTextIntent, RESULT_CODE);
                break;

            // PDF items get their own code, 108, and open PDFNuggetActivity.
            case "pdf-only":
                extra.putBoolean("is_from_playlist", true);
                extra.putBoolean("is_from_course", isFromCourse);
                extra.putString("type", "PDF");
                extra.putString("playlist_name", this.nugget.getName());
                extra.putSerializable("pl_nugget", playlistNugget);
                extra.putBoolean("writeAnalytics", writeAnalytics);
                extra.putString("courseType", courseType);
                extra.putBoolean("sequence", sequence);
                extra.putString("classificationType", nugget.getClassificationType());
                extra.putBoolean("isConsumed", isConsumed);
                RESULT_CODE = 108;
                Intent pdfIntent = new Intent(this, PDFNuggetActivity.class);
                pdfIntent.putExtras(extra);
                startActivityForResult(pdfIntent, RESULT_CODE);
                break;

            // Banner images open the vertical screen with code 103, and the type string is passed
            // through unchanged.
            case "banner-image":
                extra.putBoolean("is_from_playlist", true);
                extra.putBoolean("is_from_course", isFromCourse);
                extra.putString("type", "banner-image");
                extra.putString("playlist_name", this.nugget.getName());
                extra.putSerializable("pl_nugget", playlistNugget);
                extra.putBoolean("writeAnalytics", writeAnalytics);
                extra.putString("courseType", courseType);
                extra.putBoolean("sequence", sequence);
                extra.putBoolean("isConsumed", isConsumed);
                extra.putString("classificationType", nugget.getClassificationType());
                RESULT_CODE = 103;

                Intent bannerImageIntent = new Intent(this, VerticalNuggetActivity.class);
                bannerImageIntent.putExtras(extra);
                startActivityForResult(bannerImageIntent, RESULT_CODE);

                break;

            // Same screen and code as image-text; "TXT" tells the media screen which layout to
            // use.
            case "text-only":
                extra.putBoolean("is_from_playlist", true);
                extra.putBoolean("is_from_course", isFromCourse);
                extra.putString("type", "TXT");
                extra.putString("playlist_name", this.nugget.getName());
                extra.putSerializable("pl_nugget", playlistNugget);
                extra.putBoolean("writeAnalytics", writeAnalytics);
                extra.putString("courseType", courseType);
                extra.putBoolean("sequence", sequence);
                extra.putString("classificationType", nugget.getClassificationType());
                extra.putBoolean("isConsumed", isConsumed);
                RESULT_CODE = 102;
                Intent mediaIntent = new Intent(this, MediaNuggetActivity.class);
                mediaIntent.putExtras(extra);
                startActivityForResult(mediaIntent, RESULT_CODE);
                break;

            // "AI" marks the image-with-audio variant for the media screen.
            case "image-audio":
                extra.putString("type", "AI");
                extra.putBoolean("is_from_playlist", true);
                extra.putBoolean("is_from_course", isFromCourse);
                extra.putString("playlist_name", this.nugget.getName());
                extra.putSerializable("pl_nugget", playlistNugget);
                extra.putBoolean("writeAnalytics", writeAnalytics);
                extra.putString("courseType", courseType);
                extra.putBoolean("sequence", sequence);
                extra.putString("classificationType", nugget.getClassificationType());
                extra.putBoolean("isConsumed", isConsumed);
                RESULT_CODE = 102;
                Intent imageAudioIntent = new Intent(this, MediaNuggetActivity.class);
                imageAudioIntent.putExtras(extra);

                startActivityForResult(imageAudioIntent, RESULT_CODE);

                break;

            // "AUD" marks the audio-only variant; the code is again 102.
            case "audio-only":
                extra.putString("type", "AUD");
                extra.putBoolean("is_from_playlist", true);
                extra.putBoolean("is_from_course", isFromCourse);
                extra.putString("playlist_name", this.nugget.getName());
                extra.putSerializable("pl_nugget", playlistNugget);
                extra.putBoolean("writeAnalytics", writeAnalytics);
                extra.putString("courseType", courseType);
                extra.putBoolean("sequence", sequence);
                extra.putString("classificationType", nugget.getClassificationType());
                extra.putBoolean("isConsumed", isConsumed);
                RESULT_CODE = 102;
                Intent audioIntent = new Intent(this, MediaNuggetActivity.class);
                audioIntent.putExtras(extra);
                startActivityForResult(audioIntent, RESULT_CODE);
                break;

            // A quiz is routed by its classification. "general" opens the survey screen (105);
            // "training" and "quiz" open the quiz screen (104); any other non-null value launches
            // nothing, and a missing classification closes the playlist.
            case "quiz":
                container.removeAllViews();

                if (nugget.getClassificationType() != null) {
                    if (nugget.getClassificationType().equalsIgnoreCase("general")) {
                        extra.putBoolean("is_from_playlist", true);
                        extra.putBoolean("is_from_course", isFromCourse);
                        extra.putString("type", "IMGTXT");
                        extra.putString("playlist_name", this.nugget.getName());
                        extra.putSerializable("pl_nugget", playlistNugget);
                        extra.putBoolean("writeAnalytics", writeAnalytics);
                        extra.putString("courseType", courseType);
                        extra.putBoolean("sequence", sequence);
                        extra.putString("classificationType", nugget.getClassificationType());
                        extra.putBoolean("isConsumed", isConsumed);
                        RESULT_CODE = 105;
                        Intent surveyIntent = new Intent(this, SurveyNuggetActivity.class);
                        surveyIntent.putExtras(extra);
                        startActivityForResult(surveyIntent, RESULT_CODE);

                    } else if (nugget.getClassificationType().equalsIgnoreCase("training")) {
                        extra.putBoolean("is_from_playlist", true);
                        extra.putBoolean("is_from_course", isFromCourse);
                        extra.putString("type", "IMGTXT");
                        extra.putString("playlist_name", this.nugget.getName());
                        extra.putSerializable("pl_nugget", playlistNugget);
                        extra.putBoolean("writeAnalytics", writeAnalytics);
                        extra.putString("courseType", courseType);
                        extra.putBoolean("sequence", sequence);
                        extra.putBoolean("isConsumed", isConsumed);
                        extra.putString("classificationType", nugget.getClassificationType());
                        RESULT_CODE = 104;
                        Intent quizActivityIntnet = new Intent(this, QuizNuggetActivity.class);
                        quizActivityIntnet.putExtras(extra);

                        startActivityForResult(quizActivityIntnet, RESULT_CODE);

                    } else if (nugget.getClassificationType().equalsIgnoreCase("quiz")) {
                        extra.putBoolean("is_from_playlist", true);
                        extra.putBoolean("is_from_course", isFromCourse);
                        extra.putString("type", "IMGTXT");
                        extra.putString("playlist_name", this.nugget.getName());
                        extra.putSerializable("pl_nugget", playlistNugget);
                        extra.putBoolean("writeAnalytics", writeAnalytics);
                        extra.putString("courseType", courseType);
                        extra.putBoolean("sequence", sequence);
                        extra.putBoolean("isConsumed", isConsumed);
                        extra.putString("classificationType", nugget.getClassificationType());
                        RESULT_CODE = 104;
                        Intent intent = new Intent(this, QuizNuggetActivity.class);
                        intent.putExtras(extra);

                        startActivityForResult(intent, RESULT_CODE);
                    }
                } else {
                    finish();
                }

                break;
            // A playlist nested inside a playlist is rejected with a toast, and the screen closes.
            case "playlist":
                Toast.makeText(this, AppResources.string.invalid_data,
                        Toast.LENGTH_SHORT).show();
                finish();
                break;


            // The YouTube case also sets its playlist flags directly on the intent after copying
            // the bundle in, so is_from_playlist and the other flags travel as intent extras. No
            // "type" extra is sent.
            case "youtube":
                extra.putSerializable("pl_nugget", playlistNugget);
                extra.putString("classificationType", nugget.getClassificationType());
                extra.putBoolean("isConsumed", isConsumed);

                RESULT_CODE = 100;
                Intent youtubeIntent = new Intent(this, YoutubePlayerV2Activity.class);
                youtubeIntent.putExtras(extra);

                youtubeIntent.putExtra("is_from_playlist", true);
                youtubeIntent.putExtra("is_from_course", isFromCourse);
                youtubeIntent.putExtra("writeAnalytics", writeAnalytics);
                youtubeIntent.putExtra("courseType", courseType);
                youtubeIntent.putExtra("sequence", sequence);
                youtubeIntent.putExtra("playlist_name", this.nugget.getName());
                youtubeIntent.putExtra("classificationType", nugget.getClassificationType());
                youtubeIntent.putExtra("isConsumed", isConsumed);

                startActivityForResult(youtubeIntent, RESULT_CODE);

                break;

            // SCORM items reuse the "banner-image" type string but open ScormActivity with code
            // 107.
            case "scorm":
                extra.putBoolean("is_from_playlist", true);
                extra.putBoolean("is_from_course", isFromCourse);
                extra.putString("type", "banner-image");
                extra.putString("playlist_name", this.nugget.getName());
                extra.putSerializable("pl_nugget", playlistNugget);
                extra.putBoolean("writeAnalytics", writeAnalytics);
                extra.putString("courseType", courseType);
                extra.putBoolean("sequence", sequence);
                extra.putBoolean("isConsumed", isConsumed);
                extra.putString("classificationType", nugget.getClassificationType());
                RESULT_CODE = 107;
                Intent scormIntent = new Intent(this, ScormActivity.class);
                scormIntent.putExtras(extra);

                startActivityForResult(scormIntent, RESULT_CODE);

                break;

            // Shared and plain task lists share one screen and code 106; unlike the other cases,
            // no classificationType is forwarded.
            case "tasklist_shared":
            case "tasklist":

                extra.putBoolean("is_from_playlist", true);
                extra.putBoolean("is_from_course", isFromCourse);
                extra.putString("type", "IMGTXT");
                extra.putString("playlist_name", this.nugget.getName());
                extra.putSerializable("pl_nugget", playlistNugget);
                extra.putBoolean("writeAnalytics", writeAnalytics);
                extra.putString("courseType", courseType);
                extra.putBoolean("sequence", sequence);
                extra.putBoolean("isConsumed", isConsumed);

                RESULT_CODE = 106;
                Intent taskListIntent = new Intent(this, TaskNuggetActivity.class);
                taskListIntent.putExtras(extra);

                startActivityForResult(taskListIntent, RESULT_CODE);

                break;
        }
    }

    /**
     * Changes only the value forwarded to children opened from now on; writeAnalytics is not
     * recomputed.
     */
    public void setCourseType(String courseType) {
        this.courseType = courseType;
    }

    /**
     * Closes the quiz step screen (QuizNuggetActivity, started with request code 104), whose
     * QuizView calls this when the user goes back from it.
     */
    public void closeNugget() {
        finishActivity(104);
    }

    /**
     * Required by TaskDetailViewListener; calls have no effect in this activity.
     */
    @Override
    public void onAddLaborClicked(User author, Nugget pl_nugget, String tasknugget_key, String task_key, int position) {

    }

    /**
     * Also required by the listener interface and left without effect here.
     */
    @Override
    public void onAddRemarkClicked(User author, Nugget pl_nugget, String tasknugget_key, String task_key, int position) {

    }

    /**
     * Records the attempt time only when the current item is a quiz; the type must be non-null for
     * the comparison.
     */
    public void markAttempted(long attemptedAt) {
        if (playlistResponse != null && playlistResponse.getNuggets() != null && playlistResponse.getNuggets().get(position) != null
                && playlistResponse.getNuggets().get(position).getType().equalsIgnoreCase("quiz")) {
            playlistResponse.getNuggets().get(position).setAttempted(attemptedAt);
        }
    }

    /**
     * An inner, non-static class, so it reads and clears the activity's registrationIntent field.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        /**
         * Guards against any other action reaching onReceive; only connectivity changes are
         * handled.
         */
        private boolean isConnectivityChange(Intent intent) {
            return ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction());
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (isConnectivityChange(intent)) {
                // The first delivery after each registration is the replayed sticky broadcast, and
                // clearing the field lets every later change through.
                if (registrationIntent != null) {
                    registrationIntent = null;
                    return;
                }

                ConnectivityManager cm =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A missing system service counts as no network.
                NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
                // Connecting counts as available. Both outcomes are re-sent under the actions
                // INTERNET_AVAILABLE and INTERNET_UNAVAILABLE, and only a loss also shows a toast.
                if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                    context.sendBroadcast(new Intent("INTERNET_AVAILABLE"));
                } else {
                    context.sendBroadcast(new Intent("INTERNET_UNAVAILABLE"));
                    Toast.makeText(context, AppResources.string.internet_connection_lost, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
