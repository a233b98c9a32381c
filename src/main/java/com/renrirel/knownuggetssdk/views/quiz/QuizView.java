/*
 * Shows a quiz inside a layout, steps through its questions one at a time, scores the answers and
 * records attempts and completion, or shows a stored result in a WebView. A host calls
 * setInPlayList when the quiz sits in a playlist or course, then initialize, which loads the web
 * result, shows an instruction or result screen, or goes straight to initQuizViews and playQuiz.
 * Each option view feeds respond, which stores the answer, stops the per-question timer and
 * schedules nextQuestionRunnable; playQuiz past the last question calls score, then
 * recordQuizCompletion and showQuizResult. questionIndex, responses, selectedAnswers and
 * answerLocked are shared by all these steps, while the web result path chains QuizDBHelper tasks,
 * a JavaScript bridge and Fresco image loads.
 */
package com.renrirel.knownuggetssdk.views.quiz;

import callbacks.HotSpotCallback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import bolts.Continuation;
import bolts.Task;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.cache.common.WriterCallback;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.DiskCachesStore;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.common.util.JsonUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.CarouselActivity;
import com.renrirel.knownuggetssdk.activities.PdfRenderActivity;
import com.renrirel.knownuggetssdk.activities.PlaylistActivity;
import com.renrirel.knownuggetssdk.customViews.HotSpotView;
import com.renrirel.knownuggetssdk.fbHelpers.quiz.QuizDBHelper;
import com.renrirel.knownuggetssdk.modelClasses.HotSpot;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.PdfItem;
import com.renrirel.knownuggetssdk.modelClasses.QuestionItem;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.quiz.QuizResponse;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.BitmapHelper;
import com.renrirel.knownuggetssdk.utils.CustomFonts;
import com.renrirel.knownuggetssdk.utils.GamificationPopupUtils;
import com.renrirel.knownuggetssdk.utils.GsonWrapper;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.NuggetAttributesUtils;
import com.renrirel.knownuggetssdk.utils.bookmark.BookmarkUtil;
import com.renrirel.knownuggetssdk.views.carouselView.ImageCarousel;
import com.renrirel.knownuggetssdk.views.carouselView.ImageListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as its own click listener for the bookmark, like, acknowledge, back, next and thumbnail
 * views wired in setBookmark, setLike and bindViews, and as the attributes listener registered in
 * loadAttributes that receives like counts.
 */
public class QuizView extends LinearLayout implements View.OnClickListener, NuggetAttributesUtils.NuggetAttributeListener {

    /**
     * Target activity passed to initialize; used to lock orientation, show toasts and dialogs,
     * start the PDF activity and go back.
     */
    private Activity activity;

    private Nugget nugget;
    /**
     * Options of the current question, replaced by playQuiz; plain texts for mcq and checkbox
     * questions, image URLs for mcq-image questions.
     */
    private List options;
    /**
     * One slot per question, filled with 0 in initialize so set(questionIndex) never runs past the
     * end; a slot then holds a String for a single choice, an ArrayList for checkboxes, or null
     * when the timer ran out.
     */
    private ArrayList responses;
    /**
     * Zero-based index of the shown question; nextQuestionRunnable and submitMultiAnswer raise it,
     * goToPreviousQuestion lowers it and resetQuiz sets it back to 0. When it equals the question
     * count, playQuiz scores the quiz.
     */
    private int questionIndex = 0;

    private boolean inPlayList;
    private boolean inUserFeed;
    private boolean inCourse;
    private int playlistPosition;
    private int playlistSize;
    private User user;
    /**
     * Local bookmark state flipped by toggleBookmark and set from the lookup in setBookmark.
     */
    private Boolean bookmarked = false;
    /**
     * Maps questionIndex to the chosen 1-based option string, such as "3" or "1,3" for checkboxes,
     * so a question revisited through Back shows its earlier choice; cleared in initQuizViews.
     */
    private HashMap selectedAnswers = new HashMap();
    private TextView selectedOptionView;
    private SimpleDraweeView selectedImageView;
    private CloseableReference imageReference;
    private Handler handler = new Handler();
    /**
     * "D" marks that the current question has no image of its own; setQuestionImage writes it and
     * openCarousel only opens for other values.
     */
    private String imageUrl = "D";
    private ImageCarousel imageCarousel;
    /**
     * Pause before the next question is shown, so the highlighted answer stays visible for a
     * moment.
     */
    private int answerDelayMs = 1000;
    private boolean liked;
    private boolean showSubmitGamification;
    private boolean skipGamification;
    private boolean showConsumedGamification;
    private boolean isRecordingEnabled = true;
    private long lastLikeClickTime = 0;
    /**
     * Lets markQuizStarted run only once per attempt; resetQuiz sets it back to true for a retry.
     */
    private boolean isFirstResponse = true;
    private NuggetAttributesUtils attributesUtils;
    private QuizInstructionView instructionView;
    private QuizResultView resultView;
    /**
     * Holds only the fallback that loads the bundled summary page, so cancelSummaryCallbacks can
     * clear it with removeCallbacksAndMessages(null).
     */
    private Handler summaryHandler = new Handler();
    /**
     * Holds only the server timeout posted by setInitialTimeOut, cleared as a whole by
     * cancelTimeoutCallbacks.
     */
    private Handler timeoutHandler = new Handler();
    private WebView resultWebView;
    private CardView progressCard;
    /**
     * Last JSON string the result page passed to loadImage.
     */
    private String responseJson = "";
    private long lastUpdateTime = 0;
    private long lastSubmitTime = 0;
    private long passMark = 0;
    private long attempted = 0;
    private long lastTimestamp = 0;
    private long pausedTime = 0;
    /**
     * Latest answer per questionIndex; a re-answered question overwrites its entry and resetQuiz
     * clears it.
     */
    private HashMap responseMap = new HashMap();

    private Nugget parentNugget;
    /**
     * Number of scored questions answered correctly in the last score() run; read by
     * recordQuizCompletion and showQuizResult.
     */
    int score;
    private boolean isTimer = false;
    /**
     * Allowed attempts from the nugget: 0 is treated as unlimited in recordQuizCompletion, and -1
     * makes initialize skip the instruction and result screens.
     */
    private long attempts = 0;
    /**
     * attempts minus attempted, computed only for a quiz that is neither consumed nor completed,
     * otherwise left at 0; handed to the result page in loadResultPage.
     */
    private long remainingAttempts = 0;
    private String lastResponseId = "";
    private String lastQuestionId = "";
    /**
     * One-element array so the anonymous click listeners can change it; each option builder
     * creates a new one per question. While it holds true, option clicks, Back and Next are
     * ignored.
     */
    private boolean[] answerLocked;
    /**
     * Every answer event in order as {question, response} maps, re-answers and timeouts included;
     * the whole list is sent by submitResponses when the last question is answered.
     */
    private ArrayList responseHistory = new ArrayList();
    private HotSpotView quizHelperView;
    /**
     * 1-based option keys, as strings, of the boxes checked on the current checkbox question.
     */
    private ArrayList multiAnswers;
    private OnRecordConsumptionListener recordConsumptionListener;

    /**
     * Called by the instruction view when the user starts the quiz.
     */
    public interface OnStarQuizListener {
        void onStartQuizClicked();
    }

    /**
     * Implemented by the hosting context, attached through setOnRecordConsumptionEventListener and
     * notified from recordQuizCompletion.
     */
    public interface OnRecordConsumptionListener {
        void onRecordConsumptionRaised();

        void onAttempted(long attempted);
    }

    /**
     * Constructors only call the superclass; the view stays empty until initialize inflates a
     * layout.
     */
    public QuizView(Context context) {
        super(context);
    }

    public QuizView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QuizView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Changes only the icon and the local flag, while removeBookmark also calls BookmarkUtil.
     */
    public void addBookmark() {
        bookmarkView.setImageResource(R.drawable.bookmark_active);
        bookmarked = true;
    }

    /**
     * Compares the lists regardless of order by sorting copies, so the caller's lists keep their
     * order. Example: ["3","1"] against ["1","3"] gives true; different sizes give false;
     * duplicates count, so ["1","1"] against ["1","2"] gives false. Two null lists are equal, one
     * null list is not.
     */
    public boolean equalLists(ArrayList<String> answers, ArrayList<String> attempt) {
        if (answers == null && attempt == null) {
            return true;
        }
        if ((answers == null || attempt == null) || (answers.size() != attempt.size())) {
            return false;
        }

        //Sort them
        ArrayList<String> list1 = new ArrayList<>(answers);
        ArrayList<String> list2 = new ArrayList<>(attempt);

        Collections.sort(list1);
        Collections.sort(list2);
        return list1.equals(list2);
    }

    /**
     * Fades to half opacity over 300 ms, then plays once in reverse, so the view blinks once and
     * ends fully opaque.
     */
    public Animation getBlinkAnimation() {
        final Animation blinkAnimation = new AlphaAnimation(1.0f, 0.5f);
        blinkAnimation.setDuration(300);
        blinkAnimation.setInterpolator(new LinearInterpolator());
        blinkAnimation.setRepeatCount(1);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        return blinkAnimation;
    }

    /**
     * Reads inPlayList and inCourse, so setInPlayList has to run first for a quiz in a playlist or
     * course. Copies attempt limits and the timer flag from the nugget, locks the activity to
     * portrait, then picks one of the web result, the stored result, the instruction screen or the
     * questions.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public void initialize(Nugget nugget, User author, Activity targetActivity, boolean userFeed, boolean submitGam, boolean skipGam) {
        this.nugget = nugget;
        this.user = author;
        this.activity = targetActivity;
        this.inUserFeed = userFeed;
        this.showSubmitGamification = submitGam;
        this.skipGamification = skipGam;
        //get and set the max attempt for the quiz
        this.attempted = nugget.getAttempted();
        this.attempts = nugget.getAttempts();
        this.passMark = nugget.getPassMark();
        this.isTimer = nugget.isIsTimer();

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setBackgroundColor(Color.parseColor("#FFFFFF"));

        // For a consumed or completed quiz remainingAttempts stays 0. Example: attempts 3 and
        // attempted 1 give 2.
        if (!nugget.isConsumedInFeed() && !nugget.isNuggetInCourseCompleted()) {
            remainingAttempts = attempts - attempted;
        }

        // A completed, non-SCORM quiz in a course inflates only the web result layout; the quiz
        // layout, the responses and the view fields bound in bindViews are never set up on this
        // path.
        if (inPlayList && inCourse && nugget.isNuggetInCourseCompleted() && !nugget.isIsScorm()) {
            showWebResult();
            return;
        }

        // Example: four questions give [0, 0, 0, 0]. A slot still holding 0 matches none of the
        // type checks in score or in the save loop of respond, so it is neither scored nor
        // written.
        responses = new ArrayList(this.nugget.getPayload().getQuestions().size());
        for (int i = 0; i < this.nugget.getPayload().getQuestions().size(); i++) {
            responses.add(0);
        }

        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.view_quiz_v1, this, true);
        bindViews(viewGroup);


        // A value of -1 goes straight to the questions; otherwise a consumed or completed
        // non-SCORM quiz shows its stored result, and a SCORM quiz also goes straight to the
        // questions.
        if (nugget.getAttempts() != -1) {
            if (nugget.isConsumedInFeed() || nugget.isNuggetInCourseCompleted()) {
                if (!nugget.isIsScorm()) {
                    showQuizResult();
                    return;
                }
            }

            if (!nugget.isIsScorm()) {
                // The question views are built only after the start button in the instruction view
                // is tapped.
                instructionView.setVisibility(VISIBLE);
                instructionView.populateView(nugget, new OnStarQuizListener() {
                    @Override
                    public void onStartQuizClicked() {
                        instructionView.setVisibility(GONE);
                        initQuizViews();
                    }
                });
                return;
            }

            initQuizViews();

        } else {
            initQuizViews();
        }


    }

    /**
     * Inside a playlist the host activity is driven through the static PlaylistActivity.instance:
     * while playlistPosition is within playlistSize it navigates there before closing the nugget,
     * otherwise it only closes it. Outside a playlist the activity handles Back.
     */
    public void onBackPressed() {
        if (inPlayList) {
            if (playlistPosition <= playlistSize) {
                PlaylistActivity.instance.navigateTo(playlistPosition, false, true);
                PlaylistActivity.instance.closeNugget();
                return;
            }
            PlaylistActivity.instance.closeNugget();
            return;
        }
        activity.onBackPressed();
    }

    public void removeBookmark() {
        BookmarkUtil.removeBookMark(getContext(), nugget);
        bookmarkView.setImageResource(R.drawable.bookmark_inactive);
        bookmarked = false;
    }

    /**
     * Renders the result WebView for the Quiz
     */
    public void renderQuizResultWebView() {
        // The 10 s timeout is armed before the lookup; the task callback clears it, so the timeout
        // toast shows only when no reply arrived in time.
        showProgress();


        setInitialTimeOut(10000);


        // Outside a playlist or course the parent key is null, so the response is looked up by the
        // nugget key alone.
        QuizDBHelper.getQuizResponse(getContext(), parentNugget == null ? null : parentNugget.getKey(), nugget.getKey()).continueWith(new Continuation<HashMap<String, Object>, Object>() {
            @Override
            public Object then(Task<HashMap<String, Object>> task) throws Exception {
                // Clears the pending timeout before anything else, then ends with an error toast
                // when the lookup failed or was cancelled.
                cancelTimeoutCallbacks();
                if (task.isCancelled() || task.isFaulted()) {
                    hideProgress();
                    showToast(getContext().getString(R.string.error_retrieving_data));
                    return null;
                }
                HashMap result = task.getResult();
                // Both objects go to the page as JSON strings, which loadResultPage later
                // base64-encodes.
                String r = GsonWrapper.newInstance().toJson(result);
                String n = GsonWrapper.newInstance().toJson(nugget);
                Log.d("quizresult", "n: " + r + " r: " + n);
                showResultForm(n, r);

                return null;
            }
        });


    }

    /**
     * Shows an error toast if the result could not be loaded in time
     *
     * @param delayMs
     */
    private void setInitialTimeOut(int delayMs) {
        // The runnable clears its own handler, hides the progress card and tells the user the
        // server could not be reached.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancelTimeoutCallbacks();
                hideProgress();
                showToast(getContext().getString(R.string.couldnot_reach_server_msg));
            }
        }, delayMs);
    }

    /**
     * A question with its own image shows it and keeps its URL for openCarousel; otherwise the
     * nugget thumbnail is shown and the "D" marker stored.
     */
    private void setQuestionImage(QuestionItem question) {
        if (!question.getImageURL().equals("")) {
            imageUrl = question.getImageURL();
            setThumbnail(imageUrl);
            return;
        }
        setThumbnailFromNugget();
        imageUrl = "D";
    }


    /**
     * Called each time a question has been answered to store an answer
     *
     * @param answer
     * @param isReplay
     */
    public boolean respond(Object answer, boolean isReplay) {

        // A completed quiz keeps its stored responses; any other quiz clears them on its first
        // answer of an attempt through markQuizStarted.
        if(!nugget.isNuggetInCourseCompleted()){
            markQuizStarted();
        }

        try {
            // Proceeds only while questionIndex is inside the response slots, otherwise returns
            // false, which submitMultiAnswer uses to stop before advancing. An
            // ArrayIndexOutOfBoundsException is caught and still ends in true.
            if (responses == null || responses.size() > questionIndex) {
                //Save the response
                this.responses.set(questionIndex, answer);
                //the question is answered, so its countdown stops and sends no null response
                cancelTimer();

                List<QuestionItem> questions = nugget.getPayload().getQuestions();

                // In replay mode the only effect is that a wrong checkbox answer clears the lock,
                // so the boxes and Next work again.
                if (isReplay) {
                    //check whether the question was answered correctly
                    if (this.responses.get(questionIndex) instanceof String) {
                        String ans = (String) this.responses.get(questionIndex);

                        if (!questions.get(questionIndex).getAnswer().equals(ans)) {
                            //you got it wrong
                        }
                    } else if (this.responses.get(questionIndex) instanceof ArrayList) {
                        ArrayList multiAns = (ArrayList) this.responses.get(questionIndex);
                        ArrayList<String> arrayListAnswers = new ArrayList<>();
                        // The answer key is a comma-separated list of 1-based option numbers, e.g.
                        // "1,3" becomes ["1","3"] and is compared with the checked keys.
                        String[] strArray = questions.get(questionIndex).getAnswer().split(",");
                        for (String str : strArray) {
                            arrayListAnswers.add(str);
                        }

                        if (!equalLists(arrayListAnswers, multiAns)) {
                            //you got it wrong
                            answerLocked[0] = false;
                        }
                    }
                }

                //update the responseMap
                if (responseMap != null) {
                    // Keeps only the latest answer per question, unlike responseHistory.
                    responseMap.put(questionIndex,answer);
                }

                // Appended on every call, so re-answers and timeouts each add an entry.
                HashMap<String, Object> responseItem = new HashMap<>();
                responseItem.put("question", questionIndex);
                responseItem.put("response", answer);
                responseHistory.add(responseItem);

                // A String answer is the 1-based option number, e.g. "2" highlights child index 1;
                // highlightScoredOption skips questions that are not scored.
                if (answer != null) {
                    //score the response
                    if (answer instanceof String) {
                        int optionNum = Integer.valueOf((String) answer);
                        highlightScoredOption(optionNum);
                    }
                }

                // getTotalQuizQuestionsSize gives -1 when the question list is missing, so this
                // never matches then. On the last question every slot is written: Strings and
                // lists as they are, null as "", while a slot still holding 0 is skipped.
                if (getTotalQuizQuestionsSize() - 1 == questionIndex) {

                    for (int i = 0; i < responses.size(); i++) {
                        if (responses.get(i) instanceof String) {
                            QuizDBHelper.setQuizAnswersInQuizResponse(getContext(), i, (String) responses.get(i), parentNugget == null ? null : parentNugget.getKey(), nugget.getKey());
                        } else if (responses.get(i) instanceof ArrayList) {
                            QuizDBHelper.setQuizAnswersInQuizResponse(getContext(), i, (ArrayList) responses.get(i), parentNugget == null ? null : parentNugget.getKey(), nugget.getKey());
                        } else if (responses.get(i) == null) {
                            QuizDBHelper.setQuizAnswersInQuizResponse(getContext(), i, "", parentNugget == null ? null : parentNugget.getKey(), nugget.getKey());
                        }
                    }

                    // Sends the full event history, not only the final answers.
                    submitResponses(responseHistory);
                }


                // Single-choice answers and timeouts advance on their own after answerDelayMs;
                // removing the pending runnable first keeps two quick calls from skipping a
                // question. Checkbox answers advance in submitMultiAnswer.
                if (answer instanceof String || answer == null) {
                    //set timeout and for auto next
                    handler.removeCallbacks(nextQuestionRunnable);
                    handler.postDelayed(nextQuestionRunnable, answerDelayMs);
                }
            } else {
                return false;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        return true;
    }



    /**
     * Calculates the score, records the attempt and shows the result
     */
    public void score() {

        // The dialog is shown and dismissed within this call; a failure to show it, e.g. when the
        // window is gone, is caught and scoring goes on.
        ProgressDialog mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setMessage(getContext().getString(R.string.could_not_connect_server));
        try {
            mProgressDialog.show();
        }
        catch (Exception e){
            e.printStackTrace();
        }
        int totalScoredQuestions = 0;
        List<QuestionItem> questions = nugget.getPayload().getQuestions();
        score = 0;


        // Example: three questions, two scored; the scored single choice is right and the scored
        // checkbox is wrong, so totalScoredQuestions is 2 and score is 1. The unscored question
        // counts in neither.
        for (int i = 0; i < questions.size(); i++) {
            QuestionItem q = questions.get(i);
            if (responses.get(i) instanceof String) {
                String ans = (String) responses.get(i);
                if (!q.isScored()) {
                    continue;
                }

                totalScoredQuestions++;

                if (q.getAnswer().equals(ans)) {
                    //you got it right, update a var called score
                    score++;
                }


            } else if (responses.get(i) == null) {
                if (q.isScored()) {
                    totalScoredQuestions++;
                    continue;
                }
                continue;
            } else if (responses.get(i) instanceof ArrayList) {
                ArrayList options = (ArrayList) responses.get(i);
                ArrayList<String> arrayListAnswers = new ArrayList<>();
                String[] strArray = q.getAnswer().split(",");
                for (String str : strArray) {
                    arrayListAnswers.add(str);
                }

                if (!q.isScored()) {
                    continue;
                }

                totalScoredQuestions++;

                if (equalLists(arrayListAnswers, options)) {
                    //you got it right
                    score++;
                }
            }
        }

        // With no scored questions no attempt or completion is recorded; the user is thanked and
        // sent back.
        if (totalScoredQuestions > 0) {
            mProgressDialog.dismiss();
            recordQuizCompletion(questions);
            // A SCORM quiz shows no result screen; outside a playlist it thanks the user and goes
            // back, inside one nothing further happens here.
            if (!nugget.isIsScorm()) {
                showQuizResult();
            } else {
                if(!inPlayList) {
                    showToastRes(R.string.thank_you_for_answering);
                    onBackPressed();
                }
            }
        } else {
            mProgressDialog.dismiss();
            showToastRes(R.string.thank_you_for_answering);
            onBackPressed();
        }
    }

    /**
     * Sets the current bookmark status for the nugget
     */
    public void setBookmark() {

        // The bookmark row stays hidden in both branches; outside a course it is disabled until
        // the async lookup resolves, then enabled with the stored state.
        if (inCourse) {
            //if the nugget is in a playlist within course, don't allow bookmarking
            bookmarkLayout.setVisibility(GONE);
        } else {
            bookmarkLayout.setVisibility(GONE);
            bookmarkLayout.setEnabled(false);
            bookmarkLayout.setOnClickListener(this);
            BookmarkUtil.isNuggetBookmarked(getContext(), nugget).continueWith(new Continuation<Boolean, Object>() {
                @Override
                public Object then(Task<Boolean> task) throws Exception {
                    bookmarkLayout.setEnabled(true);
                    // getResult unboxes a Boolean; the icon and flag follow the stored bookmark.
                    if (task.getResult()) {
                        //then bookmark is already there
                        bookmarkView.setImageResource(R.drawable.bookmark_active);
                        bookmarked = true;
                    } else {
                        bookmarkView.setImageResource(R.drawable.bookmark_inactive);
                        bookmarked = false;
                    }
                    return null;
                }
            });
        }

    }

    /**
     * Shows the question image with its hot spots in the carousel
     *
     * @param question
     */
    public void setImageCarousel(final QuestionItem question) {
        // Used for single-hotspot questions: removes the option views, shows the carousel and
        // hides the thumbnail.
        if (question != null) {

            if (optionsLayout != null) {
                optionsLayout.removeAllViews();
            }

            if (optionsGrid != null) {
                optionsGrid.removeAllViews();
            }

            imageCarousel = (ImageCarousel) findViewById(R.id.quizImageCarousel);
            imageCarousel.setVisibility(VISIBLE);
            // The image frame turns square for the hotspot image; setThumbnail switches it back to
            // 8:5.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) findViewById(R.id.flImage).getLayoutParams();
            params.dimensionRatio = "H,1:1";
            findViewById(R.id.flImage).setLayoutParams(params);

            if (thumbnailView != null) {
                thumbnailView.setVisibility(GONE);
            }


            ImageListener imageListener = new ImageListener() {
                @Override
                public void setImageForPosition(final int position, ImageView imageView, final FrameLayout overlay) {
                    ImageLoaderUtils.setProgressiveImageVertical((SimpleDraweeView) imageView, question.getImageURL());
                    loadHotspotImage(question.getImageURL(), question.getHotspots(), imageView, overlay);
                }


                @Override
                public void downloadImage(int position, ImageView imageView) {
                }

                @Override
                public void rotateImage(int position, float angle, ImageView imageView) {
                }
            };
            // One page at index 0, with rotation and download tools hidden.
            imageCarousel.setImageListener(imageListener, false);
            imageCarousel.hideRotationDonwloadController();
            imageCarousel.isScorm(true);
            imageCarousel.setPageCount(1, 0);
        }
    }

    /**
     * Must be called before initialize, which reads inPlayList and inCourse; consumptionEnabled
     * gates recording in a course in recordQuizCompletion.
     */
    public void setInPlayList(Nugget parentNugget, boolean inPlayList, int playlistPosition, int playlistSize, boolean inCourse, boolean consumptionEnabled, boolean showConsumedGamification) {
        this.parentNugget = parentNugget;
        this.inPlayList = inPlayList;
        this.inCourse = inCourse;
        this.playlistPosition = playlistPosition;
        this.playlistSize = playlistSize;
        this.isRecordingEnabled = consumptionEnabled;
        this.showConsumedGamification = showConsumedGamification;
    }

    /**
     * Sets the current like status for the nugget
     */
    public void setLike() {
        // The like row stays hidden; the listener is attached and the stored like state is loaded.
        likeLayout.setVisibility(GONE);
        likeLayout.setOnClickListener(this);
        checkLikeStatus();
    }

    public void setOnRecordConsumptionEventListener(Context context) {
        // The context has to implement OnRecordConsumptionListener, otherwise the cast throws
        // ClassCastException.
        recordConsumptionListener = (OnRecordConsumptionListener) context;
    }

    /**
     * Shows the thumbnail instead of the carousel with an 8:5 frame; an IllegalArgumentException
     * from loading the URL is caught and logged.
     */
    public void setThumbnail(String url) {

        try {

            if (imageCarousel != null) {
                imageCarousel.setVisibility(GONE);
            }

            if (thumbnailView != null) {
                thumbnailView.setVisibility(VISIBLE);
            }

            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) findViewById(R.id.flImage).getLayoutParams();
            params.dimensionRatio = "H,8:5";
            findViewById(R.id.flImage).setLayoutParams(params);

            ImageLoaderUtils.setProgressiveImage(thumbnailView, url);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void updateAcknowledgeButton() {
        // Shown only for nuggets that must be agreed to; once agreed, feedAgreedAt above 0, it
        // stays visible but dimmed to 0.3 and inert.
        if (nugget != null)
            if (nugget.isShouldAgree()) {
                if (nugget.getFeedAgreedAt() > 0) {
                    acknowledgeButton.setVisibility(VISIBLE);
                    acknowledgeButton.setAlpha(0.3f);
                    acknowledgeButton.setEnabled(false);
                    acknowledgeButton.setClickable(false);
                } else {
                    acknowledgeButton.setVisibility(VISIBLE);
                }
            } else {
                acknowledgeButton.setVisibility(GONE);
            }
        else {
            acknowledgeButton.setVisibility(GONE);
        }
    }

    /**
     * Posted by respond after a single-choice answer or a timeout; raises the index and
     * re-renders, and past the last question playQuiz scores.
     */
    private Runnable nextQuestionRunnable = new Runnable() {
        @Override
        public void run() {
            questionIndex++;
            playQuiz();
        }
    };

    /**
     * Runs once per attempt: records start analytics unless gamification is skipped, and removes
     * any stored response, plus the course copy in a course, so the new attempt starts empty.
     */
    private void markQuizStarted() {
        if(isFirstResponse) {
            isFirstResponse = false;
            if (nugget != null) {
                if (!skipGamification) {
                    Helper.recordStartAnalytics(getContext(), nugget);
                }
                QuizDBHelper.removeQuizResponse(getContext(), parentNugget == null ? null : parentNugget.getKey(), nugget.getKey());
                if (inCourse) {
                    QuizDBHelper.removeQuizResponseInCourse(getContext(), parentNugget == null ? null : parentNugget.getKey(), nugget.getKey());
                }
            }
        }

    }


    /**
     * Shared by the first start and by a retry from the result screen; clears restored choices,
     * subscribes to attribute changes, fills header, thumbnail, like, bookmark and PDF views, then
     * shows the current question.
     */
    private void initQuizViews() {


        if (selectedAnswers != null) {
            selectedAnswers.clear();
        }

        loadAttributes();


        updateAcknowledgeButton();


        setUserInfo();

        setThumbnailFromNugget();

        setLike();

        setBookmark();

        setupPdfButton();

        playQuiz();
    }

    /**
     * Stops the question countdown so onTick can no longer send a timeout answer; safe to call
     * before any timer exists.
     */
    private void cancelTimer() {
        Log.d("TimerStoped", "1cancelled");
        if (countDownTimer != null) {
            Log.d("TimerStoped", "2cancelled");
            countDownTimer.cancel();
        }

    }

    /**
     * Must run right after the quiz layout is inflated, since almost every other method uses these
     * fields.
     */
    private void bindViews(ViewGroup viewGroup) {
        //Nugget content
        bookmarkLayout = viewGroup.findViewById(R.id.llBookmark);
        likeLayout = viewGroup.findViewById(R.id.llLike);
        optionsLayout = viewGroup.findViewById(R.id.llOptions);
        optionsGrid = viewGroup.findViewById(R.id.glOptions);
        authorNameView = viewGroup.findViewById(R.id.tvAuthorName);
        timestampView = viewGroup.findViewById(R.id.tvTimestamp);
        questionView = viewGroup.findViewById(R.id.tvQuestion);
        timerView = viewGroup.findViewById(R.id.tvTimer);
        bookmarkCountView = viewGroup.findViewById(R.id.tvBookmarkCount);
        likeCountView = viewGroup.findViewById(R.id.tvLikeCount);
        thumbnailView = viewGroup.findViewById(R.id.ivThumbnail);
        pdfAttachmentView = viewGroup.findViewById(R.id.ivPdfAttachment);
        bookmarkView = viewGroup.findViewById(R.id.ivBookmark);
        likeView = viewGroup.findViewById(R.id.ivLike);
        acknowledgeButton = viewGroup.findViewById(R.id.bAcknowledge);
        backButton = viewGroup.findViewById(R.id.bBack);
        nextButton = viewGroup.findViewById(R.id.bNext);

        instructionView = viewGroup.findViewById(R.id.quiz_instruction_view);
        resultView = viewGroup.findViewById(R.id.quiz_result_view);


        //hook clicks
        acknowledgeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        thumbnailView.setOnClickListener(this);
    }

    /**
     * Lists each attachment by name, or by a running number for unnamed ones. Example: an unnamed
     * file then one named "Guide" show "1.pdf" and "Guide".
     */
    private void showPdfChooser(List urls) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.choose_a_file);
        int num = 0;
        String[] listItems = new String[urls.size()];

        for (int i = 0; i < urls.size(); i++) {
            if (((PdfItem) urls.get(i)).getUrl() != null) {
                listItems[i] = ((PdfItem) urls.get(i)).getName() != null ? ((PdfItem) urls.get(i)).getName() : (num + 1) + ".pdf";
                num++;
            }
        }
        builder.setItems(listItems, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(activity, PdfRenderActivity.class);
                // The tapped position is used as an index into the same attachment list.
                intent.putExtra("url", ((PdfItem) nugget.getPdfAttachment().get(which)).getUrl());
                activity.startActivity(intent);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showMcqOptions() {
        if (options != null) {
            // A new lock for each question, so a lock left set by the last question does not carry
            // over.
            answerLocked = new boolean[]{false};
            TextView temp = null;
            LinearLayout.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (optionsLayout != null) optionsLayout.removeAllViews();
            if (optionsGrid != null) optionsGrid.removeAllViews();
            for (int i = 0; i < options.size(); i++) {

                TextView textView = new TextView(getContext());

                //setting layout attributes
                textView.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
                textView.setBackgroundColor(getResources().getColor(R.color.colorYellow));
                textView.setPadding(30, 30, 30, 30);
                textView.setTextColor(getResources().getColor(R.color.colorPrimaryText));

                layoutParams.setMargins(15, 0, 15, 10);
                textView.setGravity(Gravity.START);
                textView.setText((CharSequence) options.get(i));
                // IDs and answer strings are 1-based, matching the answer key and
                // highlightTextOption.
                int key = i + 1;
                textView.setId(key);
                textView.setLayoutParams(layoutParams);


                try {
                    // For a question without a stored choice, parseInt(null) throws
                    // NumberFormatException, which is caught and leaves the option plain.
                    if (selectedAnswers.size() > 0) {
                        int ansText = -1;
                        // Example: a stored "2" gives 1, so the second option is highlighted and
                        // Next shown.
                        ansText = Integer.parseInt((String) selectedAnswers.get(questionIndex)) - 1;

                        if (ansText == i) {
                            textView.setBackgroundColor(getResources().getColor(R.color.accentColor));
                            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                            nextButton.setVisibility(VISIBLE);
                            nextButton.setClickable(true);
                            temp = textView;
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (temp != null) {
                    selectedOptionView = temp;
                }


                final int index = key;
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Takes the lock first, so a second tap before the next question is
                        // ignored; the lock is only renewed when the next question is built.
                        if (answerLocked[0])
                            return;

                        answerLocked[0] = true;

                        // Restores the default colour of a choice restored from an earlier visit
                        // before the new one is highlighted.
                        if (selectedOptionView != null) {
                            selectedOptionView.setBackgroundColor(getResources().getColor(R.color.colorYellow));
                        }
                        disableOptions();

                        selectedAnswers.put(questionIndex, String.valueOf(index));
                        respond(String.valueOf(index), false);
                    }
                });
                optionsLayout.addView(textView);
            }
        }
    }

    /**
     * Makes text options, image options, Next and Back unclickable until the next question
     * rebuilds its views; enableOptions is the reverse.
     */
    private void disableOptions() {
        int i;
        for (i = 0; i < optionsLayout.getChildCount(); i++) {
            if (optionsLayout.getChildAt(i) instanceof TextView) {
                ((TextView) optionsLayout.getChildAt(i)).setClickable(false);
            }
        }

        for (i = 0; i < optionsGrid.getChildCount(); i++) {
            if (optionsGrid.getChildAt(i) instanceof SimpleDraweeView) {
                ((SimpleDraweeView) optionsGrid.getChildAt(i)).setClickable(false);
            }
        }

        if (nextButton != null) {
            nextButton.setClickable(false);
        }
        if (backButton != null) {
            backButton.setClickable(false);
        }
    }


    private void enableOptions() {
        int i;
        for (i = 0; i < optionsLayout.getChildCount(); i++) {
            if (optionsLayout.getChildAt(i) instanceof TextView) {
                ((TextView) optionsLayout.getChildAt(i)).setClickable(true);
            }
        }

        for (i = 0; i < optionsGrid.getChildCount(); i++) {
            if (optionsGrid.getChildAt(i) instanceof SimpleDraweeView) {
                ((SimpleDraweeView) optionsGrid.getChildAt(i)).setClickable(true);
            }
        }
        if (nextButton != null) {
            nextButton.setClickable(true);
        }
        if (backButton != null) {
            backButton.setClickable(true);
        }
    }

    private void hideProgress() {
        if (progressCard != null)
            progressCard.setVisibility(View.GONE);
    }

    /**
     * Inside a playlist the acknowledgement is recorded for the parent and OK closes both this
     * activity and the playlist; otherwise it is recorded for this nugget and only the activity
     * closes. Dialog errors are swallowed.
     */
    private void acknowledgeNugget() {
        if (inPlayList) {
            if (parentNugget != null) {
                Helper.recordAcknowledge(getContext(), parentNugget);
                try {
                    if (activity != null && !activity.isFinishing()) {
                        AlertDialogHelper.showTitleMessageDialog(getContext(), R.string.acknowledged, R.string.acknowledged_msg, false, false, new AlertDialogHelper.OkCancelListener() {
                            @Override
                            public void onOkClicked() {
                                if (activity != null) activity.finish();
                                if (PlaylistActivity.instance != null) {
                                    PlaylistActivity.instance.finish();
                                }
                            }

                            @Override
                            public void onCancelClicked() {

                            }
                        });
                    }
                } catch (Exception e) {

                }

            }
        } else {
            if (nugget != null) {
                Helper.recordAcknowledge(getContext(), nugget);
                try {
                    if (activity != null && !activity.isFinishing()) {
                        AlertDialogHelper.showTitleMessageDialog(getContext(), R.string.acknowledged, R.string.acknowledged_msg, false, false, new AlertDialogHelper.OkCancelListener() {
                            @Override
                            public void onOkClicked() {
                                activity.finish();
                            }

                            @Override
                            public void onCancelClicked() {

                            }
                        });
                    }
                } catch (Exception e) {

                }

            }
        }
    }

    /**
     * Stops at the first question and re-renders, which restores the earlier choice from
     * selectedAnswers.
     */
    private void goToPreviousQuestion() {
        if (questionIndex > 0) {
            questionIndex--;
        }
        playQuiz();
    }

    private void toggleBookmark() {
        if (!bookmarked) {
            addBookmark();
        } else {
            removeBookmark();
        }
    }

    private void toggleLike() {
        // Ignores taps within 500 ms of the last one, using elapsedRealtime so clock changes do
        // not matter.
        if (SystemClock.elapsedRealtime() - lastLikeClickTime < 500) {
            return;
        }
        lastLikeClickTime = SystemClock.elapsedRealtime();
        if (!liked) {
            liked = true;
            NuggetAttributesUtils.likeNugget(getContext(), nugget);
            likeView.setImageResource(R.drawable.like_active);
            // The count on screen is updated at once from its own text, without waiting for the
            // server.
            int likeCount = Integer.parseInt(likeCountView.getText().toString());

            likeCountView.setText(Integer.toString(++likeCount));
        } else {
            liked = false;
            NuggetAttributesUtils.unLikeNugget(getContext(), nugget);
            likeView.setImageResource(R.drawable.like_inactive);
            // The count is raised to at least 1 before the decrement, so it never shows below 0;
            // e.g. "0" stays "0".
            int likeCount = Math.max(1, Integer.parseInt(likeCountView.getText().toString()));

            likeCountView.setText(Integer.toString(--likeCount));
        }
    }

    /**
     * Next for checkbox questions: stores the checked keys and advances by hand, since respond
     * does not auto-advance list answers. Without a multiAnswers list it only advances.
     */
    private void submitMultiAnswer() {
        if (multiAnswers != null) {
            if (answerLocked[0]) return;
            answerLocked[0] = true;
            StringBuilder answers = new StringBuilder();
            // Example: ["1","3"] becomes "1,3", the form showCheckboxOptions splits when the
            // question is revisited.
            for (String trueAns :
                    (ArrayList<String>) multiAnswers) {
                if (answers.length() > 0) {
                    answers.append(",").append(trueAns);
                } else {
                    answers.append(trueAns);
                }
            }

            selectedAnswers.put(questionIndex, answers.toString());
            // A copy is stored so later changes to multiAnswers do not alter the recorded answer;
            // if respond refuses the index, the quiz does not advance.
            if (!respond(new ArrayList(multiAnswers), false)) {
                Log.d("multiAnswers", answers.toString());
                return;
            }
        }

        questionIndex++;
        playQuiz();
    }

    /**
     * Opens the full-screen carousel only for a question that has its own image.
     */
    private void openCarousel() {
        if (!imageUrl.equals("D")) {

            Intent intent = new Intent(this.getContext(), CarouselActivity.class);

            ArrayList<String> urls = new ArrayList<>();
            urls.add(imageUrl);

            intent.putStringArrayListExtra("urls", urls);
            intent.putExtra("POS", 0);
            intent.putExtra("hideRotateTool", true);

            this.getContext().startActivity(intent);
            return;
        }
    }

    /**
     * Back and Next are ignored while answerLocked holds true, so they cannot race the pending
     * auto-advance.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.llBookmark) {
            toggleBookmark();
        } else if (view.getId() == R.id.llLike) {
            toggleLike();
        } else if (view.getId() == R.id.bAcknowledge) {
            acknowledgeNugget();
        } else if (view.getId() == R.id.bBack) {
            if (!answerLocked[0])
                goToPreviousQuestion();
        } else if (view.getId() == R.id.ivThumbnail) {
            openCarousel();
        } else if (view.getId() == R.id.bNext) {
            if (!answerLocked[0])
                submitMultiAnswer();
        }
    }

    private void showToastRes(int resId) {
        Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Drops the pending summary fallback posted by showSummaryAfterDelay.
     */
    private void cancelSummaryCallbacks() {
        if (summaryHandler != null) {
            summaryHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Drops the pending server timeout posted by setInitialTimeOut.
     */
    private void cancelTimeoutCallbacks() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    private void showResultForm(String nugget, String responses) {
        loadResultForm(nugget, responses);
    }

    private void removeAttributesListener() {
        if (attributesUtils != null) {
            attributesUtils.removeListener();
            attributesUtils = null;
        }
    }

    /**
     * Sent as a "training" response with the parent key when there is one; a cancelled or failed
     * send shows a message and goes back, while success does nothing further here.
     */
    private void submitResponses(ArrayList responses) {
        Helper.respondToQuestion(getContext(), nugget.getKey(), responses, "training", null, parentNugget == null ? null : parentNugget.getKey()).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) {
                if (task.isCancelled()) {
                    showToastRes(R.string.could_not_connect_server);
                    onBackPressed();

                } else if (task.isFaulted()) {
                    showToast(task.getError().getLocalizedMessage());
                    onBackPressed();
                }
                return null;
            }
        });
    }


    /**
     * Stops pending auto-advance, releases the held image reference, detaches the attributes
     * listener and cancels the countdown so no tick answers for a detached view.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            if (nextQuestionRunnable != null) {
                handler.removeCallbacks(nextQuestionRunnable);
            }
            handler.removeCallbacksAndMessages(null);
        }

        if (imageReference != null) {
            CloseableReference.closeSafely(imageReference);
            imageReference = null;
        }

        //remove the listener
        removeAttributesListener();

        // immediately cancel the timer if the view was detached
        cancelTimer();


    }

    /**
     * Converts the 1-based option number to a child index, e.g. 3 gives child 2, and highlights it
     * if present.
     */
    private void highlightTextOption(int optionNum) {
        TextView tv = (TextView) optionsLayout.getChildAt(optionNum - 1);
        if (tv != null) {
            tv.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.accentColor));
            tv.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
        }
    }

    /**
     * Same mapping as highlightTextOption, applied to the image grid.
     */
    private void highlightImageOption(int optionNum) {
        SimpleDraweeView image = (SimpleDraweeView) optionsGrid.getChildAt(optionNum - 1);
        if (image != null) {
            image.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.accentColor));
        }
    }

    private void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    private void showResultPage(String nuggetJson, String responseJson, String url) {
        loadResultPage(nuggetJson, responseJson, url);
    }

    /**
     * The loading dialog is dismissed on every branch before the question, the scoring or the
     * error is shown.
     */
    public void playQuiz() {
        ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getContext().getString(R.string.loading_text));
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Back appears only from the second question on; Next is hidden until an option is chosen
        // or restored.
        if (questionIndex > 0) {
            backButton.setVisibility(VISIBLE);
            backButton.setClickable(true);
        }
        if (questionIndex == 0) {
            backButton.setVisibility(GONE);
        }

        nextButton.setVisibility(GONE);
        if (nugget.getPayload().getQuestions() != null) {
            List<QuestionItem> quizQuestions = nugget.getPayload().getQuestions();

            // Example: with three questions, index 2 shows the last one and index 3 goes to
            // score().
            if (questionIndex + 1 <= quizQuestions.size()) {
                QuestionItem question = quizQuestions.get(questionIndex);

                if (question != null && question.getType() != null) {
                    progressDialog.dismiss();
                    questionView.setText((questionIndex + 1) + ". " + question.getText());
                    options = question.getOptions();

                    setQuestionImage(question);

                    // Each question starts its own countdown from its own time in seconds.
                    if (nugget.isIsTimer()) {
                        startTimer(nugget.getPayload().getQuestions().get(questionIndex).getTimeInSec());
                    }

                    // Unknown types tell the user the data is invalid and go back.
                    switch (question.getType()) {
                        case "mcq":
                            showMcqOptions();
                            break;
                        case "mcq-image":
                            showImageOptions();
                            break;
                        case "checkbox":
                            showCheckboxOptions();
                            break;
                        case "single-hotspot":
                            setImageCarousel(question);
                            break;
                        default:
                            showToastRes(R.string.invalid_data);
                            onBackPressed();
                            break;
                    }

                    // Runs after the option setup, so a choice restored on the last question still
                    // leaves Next hidden; a checkbox click shows it again.
                    if (questionIndex + 1 == quizQuestions.size()) {
                        nextButton.setVisibility(GONE);
                    }
                } else {
                    //invalid json in response handling
                    progressDialog.dismiss();
                    showToastRes(R.string.invalid_data);
                    onBackPressed();

                }
            } else {
                progressDialog.dismiss();
                score();
            }
        } else {
            progressDialog.dismiss();
            showToastRes(R.string.invalid_data);
            onBackPressed();
        }
    }

    /**
     * If neither the form nor its error handling has cancelled this within 10 s, the bundled
     * summary page is shown instead.
     */
    private void showSummaryAfterDelay(String nuggetJson, String responseJson) {
        summaryHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //didnt load page or form, force show basic result page
                cancelSummaryCallbacks();
                hideProgress();
                showResultPage(nuggetJson, responseJson, "file:///android_asset/know_quiz_summary.html");
            }
        }, 10000);
    }

    private void sendImageToSummary(Bitmap bitmap, String responseJsonString) {
        // Needs the response JSON from the page; without it, or without an id in it, the user is
        // told the image could not be saved.
        if (responseJsonString.isEmpty()) {
            showToastRes(R.string.failed_to_save_image);
            return;
        }

        QuizResponse response = GsonWrapper.newInstance().fromJson(responseJsonString, QuizResponse.class);
        if (response == null || response.getId() == null || response.getId().isEmpty()) {
            showToastRes(R.string.failed_to_save_image);
            return;
        }

        // Compresses the bitmap at JPEG quality 35 and embeds it as a data URL in the response.
        String img = "data:image/jpeg;base64," + BitmapHelper.bitmapToBase64(bitmap, 35);
        response.setResponse(img);
        try {
            // loadImage and its Fresco callback are not on the UI thread, so the script runs
            // through post on the WebView.
            resultWebView.post(new Runnable() {
                @Override
                public void run() {
                    QuizResponse quizResponse = GsonWrapper.newInstance().fromJson(responseJsonString, QuizResponse.class);
                    quizResponse.setResponse(img);
                    // HTML escaping is off so characters such as = in the base64 data stay literal
                    // in the JSON.
                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                    String json = gson.toJson(quizResponse);
                    // Encoding the JSON string once more yields a quoted, escaped JavaScript
                    // string literal, so setImage receives the JSON as one string argument.
                    String jsArgument = new Gson().toJson(json);
                    resultWebView.evaluateJavascript("javascript:" + "setImage(" + jsArgument + ")", null);
                    Log.d("QuizSummaryResult", quizResponse.getId() + img);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only scored questions are highlighted, in the text list for mcq and in the image grid for
     * mcq-image.
     */
    private void highlightScoredOption(final Integer optionNum) {
        QuestionItem question = nugget.getPayload().getQuestions().get(questionIndex);
        if (question.isScored()) {
            if (question.getType().equals("mcq")) {
                highlightTextOption(optionNum);
            } else if (question.getType().equals("mcq-image")) {
                highlightImageOption(optionNum);
            }
        }
    }

    /**
     * attempted is raised before any early return, so it counts every scored finish. The branch is
     * chosen by context: course, then playlist, then user feed.
     */
    private void recordQuizCompletion(List<QuestionItem> quizQuestions) {
        attempted++;
        if (inCourse) {

            // Nothing is recorded when recording is off for the course or the quiz is already
            // completed.
            if (!isRecordingEnabled || nugget.isNuggetInCourseCompleted()) {
                return;
            }

            if (parentNugget != null && parentNugget.getKey() != null && !parentNugget.getKey().isEmpty() && nugget != null && nugget.getKey() != null && !nugget.getKey().isEmpty()) {
                // The denominator is the full question count, not only the scored ones; e.g. 2
                // right out of 5 questions gives "2/5", and passing means score at least passMark.
                QuizDBHelper.setQuizResultInCourse(getContext(), score + "/" + quizQuestions.size(), parentNugget.getKey(), nugget.getKey(), score >= nugget.getPassMark());
                if (attempts != 0) {
                    nugget.setAttempted(attempted);
                    if (recordConsumptionListener != null) {
                        recordConsumptionListener.onAttempted(attempted);
                    }
                    QuizDBHelper.setQuizAttemptedInCourse(getContext(), parentNugget.getKey(), nugget.getKey(), attempted);
                }
            }

            // Unlimited attempts: only a pass completes the quiz.
            if (attempts == 0) {//infinite try
                if (score >= (int) passMark) {
                    Helper.recordConsumptionEvent(getContext(), nugget, parentNugget.getKey());
                    nugget.setNuggetInCourseCompleted(true);
                    if (recordConsumptionListener != null) {
                        recordConsumptionListener.onRecordConsumptionRaised();
                    }
                }
            } else {//multiple attempt
                // Limited attempts: a pass or using the last attempt completes it. Example:
                // attempts 3, a third failed try still records consumption.
                if (score >= (int) passMark || attempted == attempts) {
                    Helper.recordConsumptionEvent(getContext(), nugget, parentNugget.getKey());
                    nugget.setNuggetInCourseCompleted(true);
                    if (recordConsumptionListener != null) {
                        recordConsumptionListener.onRecordConsumptionRaised();
                    }
                }
            }

        } else if (inPlayList) {
            // In a playlist outside a course only a pass counts, and consumption is recorded for
            // the parent.
            if (parentNugget != null) {
                if (nugget != null && nugget.getKey() != null && !nugget.getKey().isEmpty()) {
                    QuizDBHelper.setQuizResultInResponse(getContext(), score + "/" + quizQuestions.size(), parentNugget == null ? null : parentNugget.getKey(), nugget.getKey());
                }

                if (score >= (int) passMark) {
                    Helper.recordConsumptionEventWithoutSession(getContext(), parentNugget);
                    if (recordConsumptionListener != null) {
                        recordConsumptionListener.onRecordConsumptionRaised();
                    }
                    nugget.setNuggetInCourseCompleted(true);
                }
            }
        } else if (inUserFeed) {
            // The attempt count is stored only when attempts is limited; completion rules match
            // the course case.
            if (nugget != null && nugget.getKey() != null && !nugget.getKey().isEmpty()) {
                QuizDBHelper.setQuizResultInResponse(getContext(), score + "/" + quizQuestions.size(), parentNugget == null ? null : parentNugget.getKey(), nugget.getKey());
                if (attempts != 0)
                    QuizDBHelper.setQuizAttemptInUserFeed(getContext(), nugget.getKey(), attempted);
            }
            if (attempts == 0) {//infinite try
                if (score >= (int) passMark) {
                    Helper.recordConsumptionEventWithoutSession(getContext(), nugget);
                    if (recordConsumptionListener != null) {
                        recordConsumptionListener.onRecordConsumptionRaised();
                    }
                }
            } else {//multiple attempt
                if (score >= (int) passMark || attempted == attempts) {
                    Helper.recordConsumptionEventWithoutSession(getContext(), nugget);
                    if (recordConsumptionListener != null) {
                        recordConsumptionListener.onRecordConsumptionRaised();
                    }
                }
            }
        }
    }

    /**
     * Arms the 10 s summary fallback before the form lookup; the lookup callback cancels it.
     */
    private void loadResultForm(final String nugget, final String responses) {
        showSummaryAfterDelay(nugget, responses);

        QuizDBHelper.getQuizResultForm(getContext()).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) {
                cancelSummaryCallbacks();

                if (task.isCancelled() || task.isFaulted()) {
                    hideProgress();
                    showToast(getContext().getString(R.string.error_retrieving_data));
                    return null;
                }

                // Without a stored form URL the bundled form page is loaded.
                if (task.getResult() == null) {
                    showResultPage(nugget, responses, "file:///android_asset/know_form.html");
                } else {
                    showResultPage(nugget, responses, task.getResult());
                }

                return null;
            }
        });
    }

    private void loadResultPage(final String nuggetJson, final String responseJson, String resultPage) {
        // Exposes the interface to the page as KnowJSInterface, which the page needs for
        // loadImage, and requires JavaScript on.
        resultWebView.getSettings().setJavaScriptEnabled(true);
        resultWebView.addJavascriptInterface(new QuizResultJavaScriptInterface(getContext()), "KnowJSInterface");
        resultWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only main-frame failures replace the page with an error dialog; subresource
                // errors are ignored.
                if (request.isForMainFrame())
                    showWebError(error.getErrorCode(), String.valueOf(error.getDescription()));
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The older callback is used only below Android M, since newer devices report
                // through the request-based one.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    showWebError(errorCode, description);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideProgress();

                if (nuggetJson == null || nuggetJson.isEmpty()) {
                    showToast(getContext().getString(R.string.error_retrieving_data));
                } else {
                    // Both JSON strings are base64-encoded and escaped before being placed in
                    // single-quoted arguments, followed by the number of attempts left.
                    resultWebView.evaluateJavascript("javascript:" + "renderResultsOverview(" + "'"
                            + JsonUtils.escapeString(encodeBase64(nuggetJson))
                            + "', '" + JsonUtils.escapeString(encodeBase64(responseJson))
                            + "'," + remainingAttempts + ")", null);
                }


            }
        });
        resultWebView.loadUrl(resultPage);

    }

    /**
     * Encodes the string's bytes in the platform default charset.
     */
    private String encodeBase64(String toEncode) {
        return Base64.encodeToString(toEncode.getBytes(), Base64.DEFAULT);
    }

    /**
     * Maps WebViewClient error codes to a titled dialog whose OK closes the activity; codes not
     * listed show nothing.
     */
    private void showWebError(int errorCode, String description) {
        getContext().getString(R.string.error);
        getContext().getString(R.string.error_retrieving_data);
        if (errorCode == WebViewClient.ERROR_AUTHENTICATION) {
            showFinishDialog("Auth Error", "User authentication failed on server");
        } else if (errorCode == WebViewClient.ERROR_TIMEOUT) {
            showFinishDialog("Connection Timeout", "The server is taking too much time to communicate. Try again later.");
        } else if (errorCode == WebViewClient.ERROR_TOO_MANY_REQUESTS) {
            showFinishDialog("Too Many Requests", "Too many requests during this load");
        } else if (errorCode == WebViewClient.ERROR_UNKNOWN) {
            showFinishDialog("Unknown Error", "Generic error");
        } else if (errorCode == WebViewClient.ERROR_BAD_URL) {
            showFinishDialog("Malformed URL", "Check entered URL..");
        } else if (errorCode == WebViewClient.ERROR_CONNECT) {
            showFinishDialog("Connection", "Failed to connect to the server");
        } else if (errorCode == WebViewClient.ERROR_FAILED_SSL_HANDSHAKE) {
            showFinishDialog("SSL Handshake Failed", "Failed to perform SSL handshake");
        } else if (errorCode == WebViewClient.ERROR_PROXY_AUTHENTICATION) {
            showFinishDialog("Proxy Auth Error", "User authentication failed on proxy");
        } else if (errorCode == WebViewClient.ERROR_REDIRECT_LOOP) {
            showFinishDialog("Redirect Loop Error", "Too many redirects");
        } else if (errorCode == WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME) {
            showFinishDialog("Auth Scheme Error", "Unsupported authentication scheme (not basic or digest)");
        } else if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
            showFinishDialog("URI Scheme Error", "Unsupported URI scheme");
        } else if (errorCode == WebViewClient.ERROR_FILE) {
            showFinishDialog("File", "Generic file error");
        } else if (errorCode == WebViewClient.ERROR_FILE_NOT_FOUND) {
            showFinishDialog("File", "File not found");
        } else if (errorCode == WebViewClient.ERROR_IO) {
            showFinishDialog("IO Error", "The server failed to communicate. Try again later.");
        }
    }

    /**
     * Stores the bitmap as JPEG in Fresco's main disk cache under the given url
     */
    private void cacheBitmap(Bitmap bitmap, String url) {
        // Stores the JPEG under the image URL as key in Fresco's main disk cache, so later loads
        // of the same URL can be served from disk; an IOException is ignored.
        try {
            SimpleCacheKey cacheKey = new SimpleCacheKey(url);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 35, stream);
            final byte[] bytes = stream.toByteArray();
            ((DiskCachesStore) Fresco.getImagePipelineFactory().getDiskCachesStoreSupplier().get()).getMainFileCache()
                    .insert(cacheKey, new WriterCallback() {
                        @Override
                        public void write(OutputStream outputStream) throws IOException {
                            outputStream.write(bytes);
                        }
                    });
        } catch (IOException e) {
        }
    }

    /**
     * Bridge the result page calls through the name KnowJSInterface; its methods run on a WebView
     * background thread, not the UI thread.
     */
    class QuizResultJavaScriptInterface {
        final QuizView quizView = QuizView.this;
        private Context context;

        public QuizResultJavaScriptInterface(Context context) {
            this.context = context;
        }

        /**
         * Keeps the raw JSON in responseJson and prefetches the response's image when it has a
         * URL.
         */
        @JavascriptInterface
        public void loadImage(String json) {
            QuizResponse response = GsonWrapper.newInstance().fromJson(json, QuizResponse.class);
            responseJson = json;
            if (response != null) {
                String url = response.getUrl();
                if (url != null && !url.isEmpty()) {
                    prefetchImage(url, json);
                    Log.d("QuizSummary", "Url " + url + " ID: " + response.getId());
                }
            }
        }

        private void prefetchImage(String url, String json) {
            // Decodes the image without progressive rendering, so only the final bitmap reaches
            // the subscriber.
            final ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url)).setProgressiveRenderingEnabled(false);
            ImageRequest imageRequest = builder.build();
            DataSource<CloseableReference<CloseableImage>> dataSource =
                    Fresco.getImagePipeline().fetchDecodedImage(imageRequest, context);

            // The subscriber runs on the thread that delivers the result; the bitmap is cached and
            // sent to the page inside the callback, while it is still valid.
            dataSource.subscribe(
                    new BaseBitmapDataSubscriber() {
                        @Override
                        public void onNewResultImpl(Bitmap bitmap) {
                            // You can use the bitmap in only limited ways
                            if (bitmap == null) {
                                return;
                            }
                            cacheBitmap(bitmap, url);
                            sendImageToSummary(bitmap, json);
                        }

                        @Override
                        public void onFailureImpl(DataSource dataSource) {
                        }
                    },
                    CallerThreadExecutor.getInstance());
        }
    }


    /**
     * Image options setup
     */
    private void showImageOptions() {
        // Builds a grid of square image tiles for mcq-image questions, with the same lock and
        // restore rules as showMcqOptions.
        if (options != null) {
            answerLocked = new boolean[]{false};
            SimpleDraweeView temp = null;
            // Two tiles per row: e.g. a width of 1080 px gives 510 px tiles.
            int dimen = (getScreenWidth() / 2) - 30;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dimen, dimen);
            layoutParams.setMargins(5, 5, 5, 5);

            optionsGrid.setVisibility(VISIBLE);

            if (optionsLayout != null) {
                optionsLayout.removeAllViews();
            }
            if (optionsGrid != null) {
                optionsGrid.removeAllViews();
            }

            for (int i = 0; i < options.size(); i++) {
                SimpleDraweeView image = new SimpleDraweeView(this.getContext());

                ImageRequest imageRequest =
                        ImageRequestBuilder.newBuilderWithSource(Uri.parse((String) options.get(i)))
                                .setProgressiveRenderingEnabled(true).build();

                image.setBackground(this.getContext().getResources().getDrawable(R.drawable.grad_yellow));
                image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
                image.getHierarchy().setPlaceholderImage(R.drawable.placeholderpattern);
                image.setPadding(10, 10, 10, 10);
                image.setImageRequest(imageRequest);
                int key = i + 1;
                image.setId(key);
                image.setLayoutParams(layoutParams);

                try {
                    if (selectedAnswers.size() > 0) {
                        int ansText = -1;
                        // Example: a stored "1" gives 0, so the first tile gets the accent
                        // background and Next shows.
                        ansText = Integer.parseInt((String) selectedAnswers.get(questionIndex)) - 1;
                        if (ansText == i) {
                            image.setBackgroundColor(getResources().getColor(R.color.accentColor));
                            nextButton.setVisibility(VISIBLE);
                            nextButton.setClickable(true);
                            temp = image;
                        }
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (temp != null) {
                    selectedImageView = temp;
                }


                final int idx = key;
                image.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (answerLocked[0])
                            return;

                        answerLocked[0] = true;

                        // Restores the default background of a tile highlighted from an earlier
                        // visit.
                        if (selectedImageView != null) {
                            selectedImageView.setBackground(getContext().getResources().getDrawable(R.drawable.grad_yellow));
                        }
                        disableOptions();

                        selectedAnswers.put(questionIndex, String.valueOf(idx));
                        respond(String.valueOf(idx), false);
                    }
                });

                optionsGrid.addView(image);
            }
        }
    }

    /**
     * Checkbox questions are not answered on tap; boxes only toggle keys in multiAnswers, and Next
     * sends them through submitMultiAnswer.
     */
    private void showCheckboxOptions() {
        if (options != null) {
            answerLocked = new boolean[]{false};
            // Makes Next and Back clickable again after the last question disabled them.
            enableOptions();
            TextView temp = null;
            LinearLayout.MarginLayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (optionsLayout != null) {
                optionsLayout.removeAllViews();
            }
            if (optionsGrid != null) {
                optionsGrid.removeAllViews();
            }
            // A new list per question, so checks from the last question do not carry over.
            if (multiAnswers != null) {
                multiAnswers.clear();
                multiAnswers = null;
            }
            multiAnswers = new ArrayList();
            for (int i = 0; i < options.size(); i++) {

                CheckBox checkBox = new CheckBox(getContext());

                //setting layout attributes
                checkBox.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
                checkBox.setPadding(30, 30, 30, 30);
                checkBox.setTextColor(getResources().getColor(R.color.colorPrimaryText));

                layoutParams.setMargins(15, 0, 15, 10);
                checkBox.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                checkBox.setText((CharSequence) options.get(i));
                final int key = i + 1;
                checkBox.setId(key);
                checkBox.setLayoutParams(layoutParams);


                try {
                    if (selectedAnswers.size() > 0) {
                        String ansText = null;
                        // A stored "1,3" refills multiAnswers with "1" and "3" and checks boxes 1
                        // and 3; the contains check keeps keys single across the loop.
                        ansText = (String) selectedAnswers.get(questionIndex);

                        if (ansText != null) {
                            String[] strArray = ansText.split(",");
                            for (String str : strArray) {
                                if (multiAnswers != null && !multiAnswers.contains(str)) {
                                    multiAnswers.add(str);
                                }
                                if ((Integer.parseInt(str) - 1) == i) {
                                    checkBox.setChecked(true);
                                    nextButton.setVisibility(VISIBLE);
                                    nextButton.setClickable(true);
                                    temp = checkBox;
                                }
                            }

                        }

                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (temp != null) {
                    selectedOptionView = temp;
                }


                checkBox.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Any tap shows Next; unchecking the last box hides it again.
                        if (nextButton != null) {
                            nextButton.setVisibility(VISIBLE);
                            nextButton.setEnabled(true);
                        }

                        if (!multiAnswers.contains(String.valueOf(key))) {
                            multiAnswers.add(String.valueOf(key));
                        } else {
                            multiAnswers.remove(String.valueOf(key));
                            if (multiAnswers.size() == 0) {
                                nextButton.setVisibility(GONE);
                            }
                        }
                    }
                });
                optionsLayout.addView(checkBox);
            }
        }
    }

    /**
     * The view's context has to be an Activity; OK finishes it, and any error while showing the
     * dialog is ignored.
     */
    private void showFinishDialog(String message, String description) {
        try {
            if (!((Activity) getContext()).isFinishing()) {
                AlertDialogHelper.showTitleMessageDialog(getContext(), message, description,
                        false, false, new AlertDialogHelper.OkCancelListener() {
                            @Override
                            public void onOkClicked() {
                                ((Activity) getContext()).finish();
                            }

                            @Override
                            public void onCancelClicked() {

                            }
                        });
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Start the count down timer when the question page is visible
     *
     * @param timeLeftInSec
     */
    private void startTimer(long timeLeftInSec) {
        // Back is hidden while a question is timed; any earlier countdown is cancelled first.
        timerView.setVisibility(View.VISIBLE);

        backButton.setVisibility(View.GONE);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        // One second is added to the span. Example: 30 s gives 31000 ms with 1 s ticks, so a tick
        // reading 0 can occur and send the timeout answer, since onFinish does nothing.
        countDownTimer = new MyCountDownTimer(((timeLeftInSec + 1) * 1000), 1000);
        countDownTimer.start();
    }

    /**
     * View references filled by bindViews after the quiz layout is inflated; they stay null on the
     * web result path.
     */
    private TextView authorNameView;
    private TextView timestampView;
    private TextView questionView;
    private TextView timerView;
    private TextView bookmarkCountView;
    private TextView likeCountView;
    private SimpleDraweeView thumbnailView;
    private ImageView pdfAttachmentView;
    private ImageView bookmarkView;
    private ImageView likeView;
    private Button acknowledgeButton;
    private Button backButton;
    private Button nextButton;
    private LinearLayout bookmarkLayout;
    private LinearLayout optionsLayout;
    private LinearLayout likeLayout;
    private GridLayout optionsGrid;
    /**
     * Countdown for the current question; replaced by startTimer and stopped by cancelTimer.
     */
    private MyCountDownTimer countDownTimer;

    /**
     * The author name is shown only when an author was passed to initialize.
     */
    private void setUserInfo() {
        if (user != null) {
            authorNameView.setText(String.format("%s %s", user.getFirstName(), user.getLastName()));
        }
        setTimestamp();
    }


    private void checkLikeStatus() {
        NuggetAttributesUtils.isNuggetLiked(getContext(), nugget).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) {
                // getResult unboxes a Boolean; the icon follows the stored like.
                if (task.getResult()) {
                    liked = true;
                    likeView.setImageResource(R.drawable.like_active);
                } else {
                    liked = false;
                    likeView.setImageResource(R.drawable.like_inactive);
                }
                return null;
            }
        });
    }

    /**
     * Nuggets without a key get no attribute updates; otherwise like counts arrive through
     * onLikeCountChanged until onDetachedFromWindow removes the listener.
     */
    private void loadAttributes() {
        if (nugget.getKey() == null || nugget.getKey().isEmpty())
            return;

        attributesUtils = new NuggetAttributesUtils();
        attributesUtils.setListener(this);
        attributesUtils.setAttributesListener(getContext(), "training", nugget.getKey());
    }

    /**
     * One attachment opens directly, several open a chooser, none hide the icon; both paths need a
     * network connection.
     */
    private void setupPdfButton() {

        if (nugget.getPdfAttachment() != null && nugget.getPdfAttachment().size() == 1) {
            pdfAttachmentView.setImageResource(R.drawable.ic_pdf_active);
            pdfAttachmentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NetworkUtils.isConnected(getContext())) {
                        Intent intent = new Intent(activity, PdfRenderActivity.class);
                        intent.putExtra("url", ((PdfItem) nugget.getPdfAttachment().get(0)).getUrl());
                        activity.startActivity(intent);
                    } else {
                        showToastRes(R.string.no_internet_connection_available);
                    }
                }
            });
        } else if (nugget.getPdfAttachment() != null && nugget.getPdfAttachment().size() > 0) {
            pdfAttachmentView.setImageResource(R.drawable.ic_pdf_active);
            pdfAttachmentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (NetworkUtils.isConnected(getContext())) {
                        showPdfChooser(nugget.getPdfAttachment());
                    } else {
                        showToastRes(R.string.no_internet_connection_available);

                    }
                }
            });
        } else {
            pdfAttachmentView.setVisibility(GONE);
        }
    }

    /**
     * Falls back from the nugget thumbnail to the author's avatar, then to a fixed default image
     * URL.
     */
    private void setThumbnailFromNugget() {
        if (nugget != null) {
            String thumbUrl = nugget.getThumbnail();

            if (thumbUrl != null) {
                if (thumbUrl.equals("")) {
                    if (user != null) {
                        String avatar = user.getAvatar();
                        if (avatar != null && !avatar.isEmpty()) {
                            setThumbnail(avatar);
                        } else {
                            setThumbnail("https://storage.example/o/asset%2FQuiz.png?alt=media&token=YOUR_TOKEN");
                        }
                    } else {
                        setThumbnail("https://storage.example/o/asset%2FQuiz.png?alt=media&token=YOUR_TOKEN");
                    }
                } else {
                    setThumbnail(thumbUrl);
                }
            } else {
                setThumbnail("https://storage.example/o/asset%2FQuiz.png?alt=media&token=YOUR_TOKEN");
            }
        } else {
            setThumbnail("https://storage.example/o/asset%2FQuiz.png?alt=media&token=YOUR_TOKEN");
        }
    }

    /**
     * In a playlist the parent's feed time is used and nothing is shown without it; otherwise feed
     * time, or creation time when that is missing.
     */
    private void setTimestamp() {
        timestampView.setTextColor(getResources().getColor(R.color.colorOtherText));

        if (inPlayList) {
            if (parentNugget != null && parentNugget.getFeedCreatedAt() > 0) {
                timestampView.setText(TimeAgo.getTimeAgo(getContext(), parentNugget.getFeedCreatedAt()));
            }
        } else {
            if (nugget.getFeedCreatedAt() > 0) {
                timestampView.setText(TimeAgo.getTimeAgo(getContext(), nugget.getFeedCreatedAt()));
            } else {
                timestampView.setText(TimeAgo.getTimeAgo(getContext(), nugget.getCreatedAt()));
            }
        }
    }


    /**
     * In a playlist a consumed popup for the parent may be shown; outside one a submit popup for
     * the nugget. Then a playlist moves to the next position and finishes this activity, otherwise
     * Back is used.
     */
    private void finishQuiz() {
        if (inPlayList) {
            if (showConsumedGamification && !skipGamification) {
                GamificationPopupUtils.showGamificationAlert(getContext(), parentNugget, "toast", getContext().getString(R.string.gam_nugget_consumed), "consumed", new GamificationPopupUtils.GamificationPopupListener() {
                    @Override
                    public void onOkClicked() {
                    }
                });
                if (inPlayList) {
                    PlaylistActivity.instance.navigateTo(playlistPosition + 1, true, false);
                    ((Activity) getContext()).finish();
                } else {
                    onBackPressed();
                }
            } else {
                if (inPlayList) {
                    PlaylistActivity.instance.navigateTo(playlistPosition + 1, true, false);
                    ((Activity) getContext()).finish();
                } else {
                    onBackPressed();
                }
            }
        } else {
            if (showSubmitGamification && !skipGamification) {
                GamificationPopupUtils.showGamificationAlert(getContext(), nugget, "toast", getContext().getString(R.string.gam_quiz_submit), "submitted", new GamificationPopupUtils.GamificationPopupListener() {
                    @Override
                    public void onOkClicked() {
                    }
                });
                if (inPlayList) {
                    PlaylistActivity.instance.navigateTo(playlistPosition + 1, true, false);
                    ((Activity) getContext()).finish();
                } else {
                    onBackPressed();
                }
            } else {
                if (inPlayList) {
                    PlaylistActivity.instance.navigateTo(playlistPosition + 1, true, false);
                    ((Activity) getContext()).finish();
                } else {
                    onBackPressed();
                }
            }
        }
    }

    private void showProgress() {
        if (progressCard != null)
            progressCard.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates the result layout and binds only the WebView and progress card before loading the
     * result.
     */
    private void showWebResult() {

        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.view_quiz_web_result, this, true);
        resultWebView = viewGroup.findViewById(R.id.webview_quiz_result);
        progressCard = viewGroup.findViewById(R.id.cvProgress);
        renderQuizResultWebView();
    }


    /**
     * The context has to be an Activity to reach its display.
     */
    private int getScreenWidth() {
        Display display = ((Activity) getContext()).getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Returns -1 when any level is missing, so the last-question check in respond fails then.
     */
    private int getTotalQuizQuestionsSize() {
        if (nugget == null || nugget.getPayload() == null || nugget.getPayload().getQuestions() == null) {
            return -1;
        }

        return nugget.getPayload().getQuestions().size();
    }

    /**
     * Remaining attempts passed on are attempts minus attempted; OK moves on after a pass or goes
     * back after a fail, and Retry resets state and rebuilds the questions.
     */
    private void showQuizResult() {
        if (resultView != null) {
            resultView.setVisibility(VISIBLE);
            resultView.renderQuizResultWebView(parentNugget, nugget, nugget.isShowAnswer(), nugget.getAttempts() - attempted, score >= nugget.getPassMark(), new QuizResultView.OnQuizResultListener() {
                @Override
                public void onOkClicked() {
                    if (score >= nugget.getPassMark()) {
                        finishQuiz();
                    } else {
                        activity.onBackPressed();
                    }
                }

                @Override
                public void onRetryClicked() {
                    resetQuiz();
                    initQuizViews();
                    resultView.setVisibility(GONE);
                }
            });
        }
    }

    /**
     * Leaves responses and selectedAnswers alone; initQuizViews clears selectedAnswers, and each
     * slot of responses is overwritten as the question is answered again.
     */
    private void resetQuiz() {
        questionIndex = 0;
        isFirstResponse = true;
        if (responseMap != null) {
            responseMap.clear();
        }
        responseHistory.clear();
        score = 0;
    }

    /**
     * Per-question countdown that colours and blinks the timer text and sends a null answer once
     * it reads 0.
     */
    public class MyCountDownTimer extends CountDownTimer {
        long durationMs = 0;
        final Animation blinkAnimation = new AlphaAnimation(1.0f, 0.0f);

        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
            durationMs = startTime;
        }

        private void startBlink(TextView tv) {
            blinkAnimation.setDuration(500); // duration - half a second
            blinkAnimation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
            blinkAnimation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
            blinkAnimation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the text will fade back in
            tv.startAnimation(blinkAnimation);
        }

        private void stopBlink(TextView tv) {
            tv.clearAnimation();
        }


        @Override
        public void onTick(long millisUntilFinished) {

            // Example: 12 s left shows black text, 8 s red, 4 s red and blinking.
            int seconds = (int) (millisUntilFinished / 1000);

            if (seconds <= 5) {
                timerView.setTextColor(getResources().getColor(R.color.red));
                startBlink(timerView);
            } else if (seconds <= 10) {
                timerView.setTextColor(getResources().getColor(R.color.red));
                stopBlink(timerView);
            } else {
                timerView.setTextColor(getResources().getColor(R.color.colorBlack));
                stopBlink(timerView);
            }

            timerView.setText(seconds + " sec remaining");
            // The null answer is recorded as a timeout; respond cancels this timer and schedules
            // the next question.
            if (seconds == 0) {
                //send null response
                respond(null, false);
            }
        }

        @Override
        public void onFinish() {
        }
    }

    /**
     * Parses the hotspots, fits the image inside the view, and sets a controller built with the
     * hotspot listener on the drawee.
     */
    private void loadHotspotImage(final String url, final ArrayList hotspots, final ImageView imageView, final FrameLayout overlay) {

        final ArrayList parsedHotspots = parseHotspots(hotspots);

        final SimpleDraweeView draweeView = (SimpleDraweeView) imageView;
        final GenericDraweeHierarchy hierarchy = draweeView.getHierarchy();
        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);

        Uri uri = Uri.parse(url);

        final ImageRequest[] request = new ImageRequest[1];
        request[0] = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();

        // QuizViewHotSpotImageListener fits the hotspot overlay to the shown image once it is set, and reports taps
        // inside or outside the hotspots through the player controller.
        BaseControllerListener controllerListener = new QuizViewHotSpotImageListener(this, imageView, parsedHotspots, overlay);

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(uri)
                .setControllerListener(controllerListener)
                .setImageRequest(request[0])
                .build();
        draweeView.setController(controller);
    }

    /**
     * Each entry becomes a list of HotSpot points; points need Long x and y, others are skipped,
     * and a non-list entry becomes an empty list so indexes stay aligned. Example: [[{x:10,y:20}],
     * "bad"] gives [[(10,20)], []].
     */
    private ArrayList parseHotspots(ArrayList arr) {
        ArrayList parsedArray = new ArrayList();
        if (arr == null)
            return parsedArray;
        for (int i = 0; i < arr.size(); i++) {
            ArrayList positions = new ArrayList();
            if (arr.get(i) instanceof ArrayList) {
                ArrayList positionArray = (ArrayList) arr.get(i);
                for (int j = 0; j < positionArray.size(); j++) {
                    if (positionArray.get(j) instanceof HashMap && ((HashMap) positionArray.get(j)).containsKey("x") && ((HashMap) positionArray.get(j)).containsKey("y")) {
                        HotSpot hotspot = new HotSpot((Long) ((HashMap) positionArray.get(j)).get("x"), (Long) ((HashMap) positionArray.get(j)).get("y"));
                        Log.d("hotspot x", "" + hotspot.x);
                        Log.d("hotspot y", "" + hotspot.y);
                        positions.add(hotspot);
                    }

                }
            }
            parsedArray.add(positions);
        }
        return parsedArray;
    }


    /**
     * Callback for hotspot taps, read and written through the static accessors below.
     */
    private HotSpotCallback onHotSpotClickListener;

    // Accessors used by QuizViewConsumedPopupListener, QuizViewSubmittedPopupListener, QuizViewHotSpotOverlayRunnable and QuizViewResultBitmapSubscriber.
    static boolean isInPlayList(QuizView view) {
        return view.inPlayList;
    }

    static int getPlaylistPosition(QuizView view) {
        return view.playlistPosition;
    }

    static HotSpotView getQuizHelperView(QuizView view) {
        return view.quizHelperView;
    }

    static void setQuizHelperView(QuizView view, HotSpotView hotSpotView) {
        view.quizHelperView = hotSpotView;
    }

    static HotSpotCallback getOnHotSpotClickListener(QuizView view) {
        return view.onHotSpotClickListener;
    }

    static void setOnHotSpotClickListener(QuizView view, HotSpotCallback callback) {
        view.onHotSpotClickListener = callback;
    }

    static void sendImageToSummaryFor(QuizView view, Bitmap bitmap, String responseJsonString) {
        view.sendImageToSummary(bitmap, responseJsonString);
    }

    static void cacheBitmapFor(QuizView view, Bitmap bitmap, String url) {
        view.cacheBitmap(bitmap, url);
    }

    /**
     * A zero count always shows the inactive icon; otherwise the icon follows liked. The count is
     * rounded, so 3.0 shows "3".
     */
    @Override
    public void onLikeCountChanged(Double count) {

        if (count == 0) {
            likeView.setImageResource(R.drawable.like_inactive);
        } else {
            if (liked) {
                likeView.setImageResource(R.drawable.like_active);
            } else {
                likeView.setImageResource(R.drawable.like_inactive);
            }
        }
        try {
            Long round;
            round = Math.round(count);
            String string = String.valueOf(round);
            likeCountView.setText(string);
        } catch (Exception ignored) {
        }

    }

    /**
     * Comment counts are not shown by this view.
     */
    @Override
    public void onCommentCountChanged(Double count) {

    }
}
