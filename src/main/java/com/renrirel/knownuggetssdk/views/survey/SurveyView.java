/*
 * Shows a survey or poll nugget as swipeable question pages inside a FrameLayout, with like,
 * bookmark, PDF and acknowledge controls around the pages. The caller sets playlist context
 * through setInPlayList and a listener through setOnRecordConsumptionEventListener before calling
 * initialize. initialize inflates the layout, binds the views, wires each control and then builds
 * the pages, either from a map of sections that can branch or from one flat question list.
 * SurveyPageAdapter reports answers back through its listener callbacks, which pick the next
 * target section. On the last page, saveAnswers checks that every question is answered, collects
 * the responses and stores each one. showCompletionDialog then either loads the next section or
 * sends all responses, records consumption and leaves.
 */
package com.renrirel.knownuggetssdk.views.survey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import bolts.Continuation;
import bolts.Task;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.AppBarLayout;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.HashMapUtils;
import com.renrirel.knownuggetssdk.activities.PdfRenderActivity;
import com.renrirel.knownuggetssdk.activities.PlaylistActivity;
import com.renrirel.knownuggetssdk.fbHelpers.quiz.QuizDBHelper;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.PdfItem;
import com.renrirel.knownuggetssdk.modelClasses.QuestionItem;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.GamificationPopupUtils;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.NuggetAttributesUtils;
import com.renrirel.knownuggetssdk.utils.bookmark.BookmarkUtil;
import com.renrirel.knownuggetssdk.views.blockingNuggets.BlockingNuggetFbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SurveyView extends FrameLayout implements NuggetAttributesUtils.NuggetAttributeListener, View.OnClickListener, SurveyPageAdapter.SurveyItemSelectionListener {

    /**
     * Maps each section id to that section's HashMap, built by SurveyHelper.getSectionsMap. It is
     * set only in branched mode, and both setPageAdapter(String) and resolveNextTarget look up
     * target ids in it.
     */
    HashMap sectionsMap;
    private boolean standalone;

    private Activity activity;

    private NuggetAttributesUtils attributesUtils;

    private boolean bookmarkHidden;

    private boolean nuggetGamified;

    /**
     * Collects responses across every section shown in this view, because nothing clears it when a
     * new section loads. Each entry is a map with question index, response and sectionID, and
     * submitQuizResponse sends the whole list at once.
     */
    ArrayList responses = new ArrayList<>();
    private TextView authorText;
    private Nugget nugget;
    private User user;
    private Button acknowledgeButton;
    private View rootView;
    private String sectionId;

    private ViewPager pager;
    private SurveyPageAdapter pageAdapter;
    private RelativeLayout bookmarkLayout;
    private RelativeLayout pdfAttachmentLayout;
    private ImageView bookmarkIcon;
    private RelativeLayout notesLayout;
    private RelativeLayout likeLayout;
    private ImageView likeIcon;
    private RelativeLayout commentsLayout;
    private ImageView commentIcon;
    private TextView likeCount;
    private TextView timeStampText;
    private TextView bookmarkCount;
    private TextView commentCount;
    private Boolean bookmarked = false;
    private int fontWeight = Config.FONT_LIGHT;
    private SimpleDraweeView thumbnail;
    private boolean inPlaylist;
    private int playlistPosition;
    private int playlistSize;
    /**
     * Set only through setOnRecordConsumptionEventListener. It is called after a consumption event
     * is recorded, if it is non-null.
     */
    private OnRecordConsumptionListener consumptionListener;
    /**
     * Defaults to true and is overwritten by setInPlayList. It is read only on the path where
     * bookmarkHidden is true.
     */
    private boolean recordConsumption = true;
    private ImageView pdfIcon;
    private boolean liked;
    private Nugget playlistNugget;
    /**
     * Elapsed-realtime timestamp of the last like tap that was accepted, used by toggleLike to
     * drop taps that come too fast.
     */
    private long lastClickTime = 0;
    /**
     * Either the id of the section to load after this section is submitted, or the literal
     * "submit" to finish. resolveNextTarget sets it first, and the MCQ or rating answer callbacks
     * can then replace it.
     */
    private String currentTarget;
    /**
     * Fallback target used when the chosen answer has no mapped section. It is also restored when
     * an answer callback arrives with a null map before any answer has been picked.
     */
    private String defaultTarget;
    private SurveyHelper surveyHelper;
    private String sectionName;
    private String nextSection;
    private boolean isPoll = false;
    /**
     * The section map currently shown. resolveNextTarget reads its nextSectionID.
     */
    private HashMap currentSection;
    private boolean alreadyConsumed = false;
    private ImageView backIcon;
    private ArrayList questionList;
    /**
     * Becomes true once an answer with a non-null map arrives in the current section. After that,
     * later null-map callbacks leave currentTarget alone. setPageAdapter(String) clears it for
     * each new section.
     */
    private boolean answerSelected = false;
    /**
     * Starts true and is cleared on the first call, so start analytics are sent at most once per
     * view instance.
     */
    private boolean analyticsPending = true;

    public SurveyView(Context context) {
        super(context);
    }

    public SurveyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SurveyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Turns a numeric string into a band. 9 and above gives "high", 7 or 8 gives "medium", and
     * anything lower gives "low". For example "8" gives "medium" and "10" gives "high". Text that
     * is not an integer throws NumberFormatException.
     */
    public String getRatingLevel(String input) {

        if (Integer.parseInt(input) >= 9) {
            return "high";

        } else if (Integer.parseInt(input) >= 7) {
            return "medium";
        } else{
            return "low";
        }

    }

    /**
     * Creates the helper lazily on first request and returns the same instance after that.
     */
    public SurveyHelper getSurveyHelper() {

        if (surveyHelper == null) {
            surveyHelper = new SurveyHelper();
        }
        return surveyHelper;
    }

    /**
     * The order of steps matters here. The layout must be inflated before bindViews, and bindViews
     * must run before any set* method, since those touch the bound views. setInPlayList must
     * already have run, because the connectivity check, setBookmark and setTimeAgo read its
     * fields. Pages come from sections when an init section id exists, otherwise from the flat
     * question list. When neither exists, the host is sent back.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    public void initialize(Nugget n, User u, Activity a, boolean standalone, boolean isPoll, boolean alreadyConsumed) {

        // Runs before the nugget fields are assigned, so it only reacts to playlist state set
        // earlier. The rest of initialize still carries on after the dialog is shown.
        if (inPlaylist && !NetworkUtils.isConnected(getContext())) {
            showNoInternetDialog();
        }

        this.nugget = n;
        this.user = u;
        this.activity = a;
        this.standalone = standalone;
        this.isPoll = isPoll;
        this.alreadyConsumed = alreadyConsumed;

        hideActionBar();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setBackgroundColor(Color.parseColor("#FFFFFF"));
        // Attaches the inflated layout to this view, and the returned root is what bindViews
        // searches.
        rootView = LayoutInflater.from(getContext()).inflate(com.renrirel.knownuggetssdk.R.layout.view_survey, this, true);

        bindViews();
        setLike();
        initAttributes();
        setAuthorName();
        setThumbnail();
        setNotes();
        setComments();
        setBookmark();
        setupPdfAttachment();
        setupAcknowledge();
        // Nuggets already consumed do not send start analytics again.
        if (!alreadyConsumed) {
            recordStartAnalytics();
        }

        String initSection = nugget.getInitSection();
        // Branched mode needs both the sections data and a non-empty initial section id.
        if (nugget.getSections() != null && initSection != null && !initSection.isEmpty()) {

            sectionsMap = SurveyHelper.getSectionsMap(nugget.getSections());
            setPageAdapter(initSection);
        } else if (nugget.getPayload() != null && nugget.getPayload().getQuestions() != null) {

            setPageAdapter(nugget.getPayload().getQuestions());
        } else {

            goBack();
        }
    }

    /**
     * Only the like layout is routed here, since bindViews and the set* methods give the other
     * controls their own listeners.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == com.renrirel.knownuggetssdk.R.id.rlLikeLayout) {
            toggleLike();
        }
    }

    /**
     * Shows the active comment icon for any positive count and writes the count rounded to a whole
     * number, so 3.0 shows "3". Any exception, such as a null count failing to unbox, is swallowed
     * and the views keep their old state.
     */
    @Override
    public void onCommentCountChanged(Double count) {

        try {

            if (count > 0) {
                commentIcon.setImageResource(com.renrirel.knownuggetssdk.R.drawable.comment_active);
            } else {
                commentIcon.setImageResource(com.renrirel.knownuggetssdk.R.drawable.comment_inactive);
            }

            String countString = String.valueOf(Math.round(count));
            commentCount.setText(countString);
        } catch (Exception ignored) {
        }
    }

    /**
     * Detaching drops the attribute listener so that count callbacks stop reaching views that are
     * no longer shown.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeAttributesListener();
    }

    /**
     * The like icon is active only when the count is non-zero and liked is true. A count of 0
     * forces the inactive icon even if liked is still set. The count is rounded the same way as in
     * onCommentCountChanged.
     */
    @Override
    public void onLikeCountChanged(Double count) {

        try {

            if (count == 0) {
                likeIcon.setImageResource(com.renrirel.knownuggetssdk.R.drawable.like_inactive);
            } else if (liked) {
                likeIcon.setImageResource(com.renrirel.knownuggetssdk.R.drawable.like_active);
            } else {
                likeIcon.setImageResource(com.renrirel.knownuggetssdk.R.drawable.like_inactive);
            }

            String countString = String.valueOf(Math.round(count));
            likeCount.setText(countString);
        } catch (Exception ignored) {
        }
    }

    /**
     * Answer maps store each answer's target section under the key "-" plus the question id, so
     * question "q1" is looked up as "-q1". A missing or empty target falls back to defaultTarget.
     * A null map resets to the default only if no answer has been picked yet in this section.
     */
    @Override
    public void onMcqSelected(HashMap<String, Object> answers, String qID) {
        if (answers != null) {
            currentTarget = HashMapUtils.getStringFromMap(answers, "-" + qID);
            answerSelected = true;
            if (currentTarget == null || currentTarget.isEmpty()) {
                currentTarget = defaultTarget;
            }
        } else if (!answerSelected) {
            currentTarget = defaultTarget;
        }
    }

    @Override
    public void onMcqMultiSelected(@Nullable HashMap<String, Object> data,
                                   @Nullable String questionID,
                                   boolean isMcqChecked) {
    }

    /**
     * Steps through pages by index whatever isValid says, and checks completeness only in
     * saveAnswers. With 3 questions, positions 0 and 1 move forward, and position 2 submits.
     */
    @Override
    public void onProceedClicked(@NotNull QuestionItem data, boolean isValid) {
        if (pager.getCurrentItem() < pageAdapter.getQuestions().size() - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else {
            submitSurvey();
        }
    }

    /**
     * Always returns false to the adapter, whatever position is asked about.
     */
    @Override
    public boolean onPreviousButtonCheck(int questionPos) {
        return false;
    }

    @Override
    public void onPreviousClicked(@NotNull QuestionItem data) {
    }

    /**
     * Uses the same target lookup as onMcqSelected: key "-" plus the question id, with the same
     * fallbacks to defaultTarget.
     */
    @Override
    public void onRatingSelected(HashMap<String, Object> answers, String questionID, boolean isValid) {
        if (answers != null) {
            currentTarget = HashMapUtils.getStringFromMap(answers, "-" + questionID);
            answerSelected = true;
            if (currentTarget == null || currentTarget.isEmpty()) {
                currentTarget = defaultTarget;
            }
        } else if (!answerSelected) {
            currentTarget = defaultTarget;
        }
    }

    @Override
    public void onSurveyQuestionLoaded(@NotNull QuestionItem data) {
    }

    /**
     * Gives the adapter no stored answer for any position.
     */
    @Nullable
    @Override
    public Object onAnswered(int position) {
        return null;
    }

    /**
     * Public entry to the same deadline check and save path that the last page's proceed uses.
     */
    public void onSubmitClicked() {
        submitSurvey();
    }

    /**
     * The icon and the bookmarked flag change right away, without waiting for BookmarkUtil to
     * finish. The nugget's feedAgreedAt is passed along with the bookmark.
     */
    public void addBookmark() {
        BookmarkUtil.addBookMark(getContext(), nugget, nugget.getFeedAgreedAt(), false);
        bookmarkIcon.setImageResource(com.renrirel.knownuggetssdk.R.drawable.bookmark_active);
        bookmarked = true;
    }

    /**
     * Removal goes through BookmarkUtil, as adding does in addBookmark.
     */
    public void removeBookmark() {

        // As in addBookmark, the icon and flag change right away, without waiting for the removal
        // result.
        BookmarkUtil.removeBookMark(getContext(), nugget);
        bookmarkIcon.setImageResource(com.renrirel.knownuggetssdk.R.drawable.bookmark_inactive);
        bookmarked = false;

    }

    /**
     * Hidden entirely when setInPlayList marked the bookmark hidden. Otherwise the layout stays
     * disabled until the stored bookmark state comes back. This stops a tap from toggling against
     * the default false value before the real state is known.
     */
    public void setBookmark() {
        if (bookmarkHidden) {
            bookmarkLayout.setVisibility(View.GONE);
        } else {

            bookmarkLayout.setEnabled(false);

            bookmarkLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!bookmarked) {
                        addBookmark();
                    } else {
                        removeBookmark();
                    }
                }
            });

            // The continuation enables the layout and then sets the icon and flag from the task's
            // Boolean result.
            BookmarkUtil.isNuggetBookmarked(getContext(), nugget).continueWith(new Continuation<Boolean, Object>() {
                @Override
                public Object then(Task<Boolean> task) {
                    bookmarkLayout.setEnabled(true);
                    if (task.getResult()) {
                        bookmarkIcon.setImageResource(com.renrirel.knownuggetssdk.R.drawable.bookmark_active);
                        bookmarked = true;
                    } else {
                        bookmarkIcon.setImageResource(com.renrirel.knownuggetssdk.R.drawable.bookmark_inactive);
                        bookmarked = false;
                    }
                    return null;
                }
            });
        }
    }

    /**
     * The comments control is always hidden, whatever onCommentCountChanged later writes into its
     * views.
     */
    public void setComments() {

        commentsLayout.setVisibility(View.GONE);

    }

    /**
     * Stores playlist context and must be called before initialize to take effect. The nugget
     * passed here is the playlist nugget, kept apart from the survey nugget. Its key is used when
     * recording consumption, acknowledgement and responses.
     */
    public void setInPlayList(Nugget nugget, boolean in_playlist, int position, int playlist_size, boolean bookmarkHidden, boolean record_consumption, boolean nuggetGamified) {
        inPlaylist = in_playlist;
        this.bookmarkHidden = bookmarkHidden;
        playlistPosition = position;
        playlistSize = playlist_size;
        playlistNugget = nugget;
        recordConsumption = record_consumption;
        this.nuggetGamified = nuggetGamified;
    }

    public void setLike() {
        likeLayout.setOnClickListener(this);
        refreshLikeState();
    }

    public void setNotes() {

        // An empty notes string hides the notes control.
        if (nugget.getNotes().equals("")) {
            notesLayout.setVisibility(View.GONE);
        } else {

            notesLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * The given context must implement OnRecordConsumptionListener, or the cast throws
     * ClassCastException.
     */
    public void setOnRecordConsumptionEventListener(Context activity) {
        this.consumptionListener = (OnRecordConsumptionListener) activity;
    }

    /**
     * Uses the author's avatar when the nugget has no thumbnail URL. Any exception, such as a null
     * thumbnail or user, is printed and no image is set.
     */
    public void setThumbnail() {
        try {
            String thumbnailUrl = nugget.getThumbnail();

            if (thumbnailUrl.equals("")) {
                thumbnailUrl = user.getAvatar();
            }

            ImageLoaderUtils.setProgressiveImage(thumbnail, thumbnailUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false at the first question that has no answer. A text answer counts only when it is
     * non-blank after trimming. An mcq needs an option index, mcq-multi needs at least one chosen
     * option, and rating or nps needs a rating. A question of any other type leaves val null and
     * so also makes the result false. For example, [text "  ", mcq "1"] stops at index 0 with
     * false.
     */
    private boolean allAnswered(List questionItems) {
        boolean result = true;
        for (int i = 0; i < questionItems.size(); i++) {
            String val = null;
            if (((QuestionItem) (questionItems.get(i))).getType().equalsIgnoreCase("text")) {
                if (((QuestionItem) (questionItems.get(i))).getUserAnswer() != null)
                    val = ((QuestionItem) (questionItems.get(i))).getUserAnswer().trim();
            } else if (((QuestionItem) (questionItems.get(i))).getType().equalsIgnoreCase("mcq")) {
                val = ((QuestionItem) (questionItems.get(i))).getUserOptionIndex();
            } else if (((QuestionItem) (questionItems.get(i))).getType().equalsIgnoreCase("mcq-multi")) {
                if (((QuestionItem) (questionItems.get(i))).getUserOptions().size() > 0) {
                    val = "present";
                }
            } else if (((QuestionItem) (questionItems.get(i))).getType().equalsIgnoreCase("rating")
                    || ((QuestionItem) (questionItems.get(i))).getType().equalsIgnoreCase("nps")
            ) {
                val = ((QuestionItem) (questionItems.get(i))).getUserRating();
            }
            if (val == null || val.isEmpty()) {
                result = false;
                break;
            }
        }


        return result;
    }

    /**
     * Looks up every control in the inflated root. The back arrow goes through goBack, which
     * leaves the survey without saving.
     */
    private void bindViews() {

        notesLayout = rootView.findViewById(com.renrirel.knownuggetssdk.R.id.rlNotesLayout);
        commentsLayout = rootView.findViewById(com.renrirel.knownuggetssdk.R.id.rlCommentsLayout);
        bookmarkLayout = rootView.findViewById(com.renrirel.knownuggetssdk.R.id.rlBookmarkLayout);
        bookmarkIcon = rootView.findViewById(com.renrirel.knownuggetssdk.R.id.ivBookmark);
        likeLayout = rootView.findViewById(com.renrirel.knownuggetssdk.R.id.rlLikeLayout);
        likeIcon = rootView.findViewById(com.renrirel.knownuggetssdk.R.id.ivLike);
        likeCount = rootView.findViewById(com.renrirel.knownuggetssdk.R.id.tvLikeCount);
        authorText = rootView.findViewById(com.renrirel.knownuggetssdk.R.id.authorText);
        timeStampText = rootView.findViewById(com.renrirel.knownuggetssdk.R.id.timeStamp);
        bookmarkCount = rootView.findViewById(com.renrirel.knownuggetssdk.R.id.tvBookmarkCount);
        thumbnail = rootView.findViewById(com.renrirel.knownuggetssdk.R.id.ivThumbnail);
        acknowledgeButton = rootView.findViewById(com.renrirel.knownuggetssdk.R.id.bAcknowledge);
        pdfIcon = rootView.findViewById(com.renrirel.knownuggetssdk.R.id.ivPdfAttachment);
        pdfAttachmentLayout = rootView.findViewById(com.renrirel.knownuggetssdk.R.id.rlPdfAttachmentLayout);
        commentIcon = rootView.findViewById(com.renrirel.knownuggetssdk.R.id.ivComment);
        backIcon = rootView.findViewById(com.renrirel.knownuggetssdk.R.id.iv_back_icon);
        commentCount = rootView.findViewById(com.renrirel.knownuggetssdk.R.id.tvCommentCount);
        pager = rootView.findViewById(com.renrirel.knownuggetssdk.R.id.survey_pager);

        backIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    /**
     * Leaves the survey after a submit. For a first-time consumption of a gamified playlist item,
     * and for a first-time poll submit outside a playlist, it first shows a gamification toast. It
     * then moves a playlist to its next item and finishes the host activity, or otherwise goes
     * back.
     */
    private void exitAfterConsumption() {

        if(inPlaylist) {
            if(nuggetGamified && !alreadyConsumed) {
                GamificationPopupUtils.showGamificationAlert(getContext(), playlistNugget,"toast", getContext().getString(com.renrirel.knownuggetssdk.R.string.gam_nugget_consumed), "consumed", new GamificationPopupUtils.GamificationPopupListener() {
                    @Override
                    public void onOkClicked() {

                    }
                });
            }
            if(inPlaylist){
                // Goes to the following index through the static PlaylistActivity instance. For
                // example, item 2 moves to item 3.
                PlaylistActivity.instance.navigateTo(playlistPosition + 1, true, false);
                ((Activity)getContext()).finish();
            } else {
                goBack();
            }
        } else if(isPoll && !alreadyConsumed) {
            GamificationPopupUtils.showGamificationAlert(getContext(), nugget,"toast", getContext().getString(com.renrirel.knownuggetssdk.R.string.gam_poll_submit), "submitted", new GamificationPopupUtils.GamificationPopupListener() {
                @Override
                public void onOkClicked() {

                }
            });
            if(inPlaylist){
                PlaylistActivity.instance.navigateTo(playlistPosition + 1, true, false);
                ((Activity)getContext()).finish();
            } else {
                goBack();
            }
        }  else {
            if(inPlaylist) {
                PlaylistActivity.instance.navigateTo(playlistPosition + 1, true, false);
                ((Activity)getContext()).finish();
            } else {
                goBack();
            }
        }

    }

    /**
     * In branched mode, a currentTarget that names a section loads that section in place, so the
     * completion steps run only once "submit" or a null target is reached. Those steps send all
     * collected responses, clear the nugget from blocking nuggets and record consumption for the
     * current mode. They then show a dialog whose button or cancel both lead to
     * exitAfterConsumption.
     */
    private void showCompletionDialog() {
        if (currentTarget != null && !currentTarget.equalsIgnoreCase("submit")) {
            setPageAdapter(currentTarget);
        } else {
            submitQuizResponse();
            if (nugget != null && nugget.getKey() != null && !nugget.getKey().isEmpty()) {
                BlockingNuggetFbHelper.Companion.removeConsumedBlockingNuggets(getContext(), nugget.getKey());
            }

            // Consumption is decided by the first mode that applies. Hidden bookmarks mean a
            // session-based record with the playlist nugget's key, if recordConsumption is set. In
            // a playlist, only the last item records, for example position 4 of a size-5 playlist.
            // A standalone view records without a session. Any other case records nothing.
            if (bookmarkHidden) {
                if (recordConsumption) {
                    Helper.recordConsumptionEvent(getContext(), nugget, playlistNugget.getKey());
                    if (consumptionListener != null) {
                        consumptionListener.onRecordConsumptionRaised();
                    }
                }
            } else if (inPlaylist) {
                if (playlistPosition == playlistSize - 1) {
                    if (playlistNugget != null) {
                        Helper.recordConsumptionEventWithoutSession(getContext(), playlistNugget);
                        if (consumptionListener != null) {
                            consumptionListener.onRecordConsumptionRaised();
                        }
                    }
                }
            } else {
                if (standalone) {
                    Helper.recordConsumptionEventWithoutSession(getContext(), nugget);
                    if (consumptionListener != null) {
                        consumptionListener.onRecordConsumptionRaised();
                    }
                }
            }

            // When offline, the dialog tells the user that the submitted data will sync once the
            // device is back online. Otherwise a plain success dialog is shown.
            if (!NetworkUtils.isConnected(getContext())) {

                // setCancelable(false) stops back or outside-touch dismissal. The cancel listener
                // still sends any cancel path to the same exit.
                new AlertDialog.Builder(getContext())
                        .setTitle(com.renrirel.knownuggetssdk.R.string.survey_submitted_success)
                        .setMessage(com.renrirel.knownuggetssdk.R.string.data_sync_when_device_comes_online)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                exitAfterConsumption();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                exitAfterConsumption();
                            }
                        })
                        .show();
            } else {

                new AlertDialog.Builder(getContext())
                        .setTitle(com.renrirel.knownuggetssdk.R.string.success)
                        .setMessage(com.renrirel.knownuggetssdk.R.string.survey_completed)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                exitAfterConsumption();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                exitAfterConsumption();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Assumes the activity is an AppCompatActivity and hides its action bar only if one exists.
     */
    private void hideActionBar() {
        if (((AppCompatActivity) activity).getSupportActionBar() != null)
            ((AppCompatActivity) activity).getSupportActionBar().hide();
    }

    /**
     * Hands leaving to the host's back handling. Any exception is printed rather than passed on.
     */
    private void goBack() {
        try {
            activity.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Taps less than 500 ms after the last accepted tap are ignored, and a rejected tap does not
     * move the timestamp. For example, taps at 1000, 1300 and 1600 ms give accept, ignore (300 ms)
     * and accept (600 ms). The count shown is updated right away from the current label, and
     * onLikeCountChanged may correct it later.
     */
    private void toggleLike() {

        // Anti Spam Logic
        if (SystemClock.elapsedRealtime() - lastClickTime < 500) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        if (liked) {

            liked = false;
            NuggetAttributesUtils.unLikeNugget(getContext(), nugget);
            likeIcon.setImageResource(com.renrirel.knownuggetssdk.R.drawable.like_inactive);
            // Clamping to at least 1 keeps the shown count from going negative. A label of "0" is
            // treated as 1 and shows "0" again.
            int currentCount = Math.max(1, Integer.parseInt(likeCount.getText().toString()));

            likeCount.setText(Integer.toString(currentCount - 1));
        } else {

            liked = true;
            NuggetAttributesUtils.likeNugget(getContext(), nugget);
            likeIcon.setImageResource(com.renrirel.knownuggetssdk.R.drawable.like_active);
            int currentCount = Integer.parseInt(likeCount.getText().toString());
            likeCount.setText(Integer.toString(currentCount + 1));
        }
    }

    /**
     * A validTill of 0 means there is no deadline. Otherwise it is compared with
     * System.currentTimeMillis, and a passed deadline only shows a toast with nothing saved.
     */
    private void submitSurvey() {
        if (nugget != null && nugget.getValidTill() != 0) {
            if (nugget.getValidTill() < System.currentTimeMillis()) {
                Toast.makeText(getContext(), "You cannot submit now as the poll reached deadline", Toast.LENGTH_SHORT).show();
            } else {
                saveAnswers(pageAdapter.getQuestions());
            }
        } else {
            saveAnswers(pageAdapter.getQuestions());
        }
    }

    /**
     * Clears the reference after removing the listener, so a second call does nothing.
     */
    private void removeAttributesListener() {
        if (attributesUtils != null) {
            attributesUtils.removeListener();
            attributesUtils = null;
        }
    }

    /**
     * Called on every section load so that each new section starts with the app bar fully
     * expanded.
     */
    private void expandAppBar() {
        AppBarLayout appBarLayout = findViewById(com.renrirel.knownuggetssdk.R.id.appBarLayout);
        if (appBarLayout != null)
            appBarLayout.setExpanded(true, true);
    }

    /**
     * The author label is filled only when both name parts exist. The timestamp is set in every
     * case.
     */
    private void setAuthorName() {

        if (user != null && user.getFirstName() != null && user.getLastName() != null)
            authorText.setText(String.format("%s %s", user.getFirstName(), user.getLastName()));
        setTimeAgo();
    }

    /**
     * nextSection acts as a mode. Null or "submit" means finish. A value equal to the localized
     * "next" string means follow the section's nextSectionID. Any other value is taken as a
     * section id. A target that is missing from sectionsMap falls back to "submit". For example,
     * nextSection "sec2" with sec2 present sets both targets to "sec2".
     */
    private void resolveNextTarget() {
        if (nextSection == null) {
            defaultTarget = "submit";
            currentTarget = "submit";
        } else if (nextSection.equalsIgnoreCase("submit")) {
            defaultTarget = "submit";
            currentTarget = "submit";
        } else if (nextSection.equalsIgnoreCase(getContext().getResources().getString(com.renrirel.knownuggetssdk.R.string.next))) {
            defaultTarget = HashMapUtils.getStringFromMap(currentSection, "nextSectionID");
            if (defaultTarget == null || defaultTarget.isEmpty()) {
                defaultTarget = "submit";
                currentTarget = "submit";
            } else {
                // When the id is found, currentTarget keeps the nextSectionID value that
                // setPageAdapter already gave it, which matches defaultTarget.
                if (sectionsMap.get(defaultTarget) == null) {
                    defaultTarget = "submit";
                    currentTarget = "submit";
                }
            }
        } else {
            if (sectionsMap.get(nextSection) == null) {
                defaultTarget = "submit";
                currentTarget = "submit";
            } else {
                currentTarget = defaultTarget = nextSection;
            }
        }
    }

    /**
     * Sets liked and the icon from the stored like state when the async check completes. Until
     * then, liked keeps its default false.
     */
    private void refreshLikeState() {

        NuggetAttributesUtils.isNuggetLiked(getContext(), nugget).continueWith(new Continuation<Boolean, Object>() {
            @Override
            public Object then(Task<Boolean> task) {

                if (task.getResult()) {
                    liked = true;
                    likeIcon.setImageResource(com.renrirel.knownuggetssdk.R.drawable.like_active);
                } else {
                    liked = false;
                    likeIcon.setImageResource(com.renrirel.knownuggetssdk.R.drawable.like_inactive);
                }
                return null;
            }
        });
    }

    /**
     * Only runs when the nugget has a non-empty key. Attribute updates for the "general" scope
     * then arrive through onLikeCountChanged and onCommentCountChanged.
     */
    private void initAttributes() {
        if (nugget.getKey() != null && !nugget.getKey().isEmpty()) {
            attributesUtils = new NuggetAttributesUtils();
            attributesUtils.setListener(this);
            attributesUtils.setAttributesListener(getContext(), "general", nugget.getKey());
        }
    }

    /**
     * One attachment opens straight in PdfRenderActivity. More than one opens a chooser. None, or
     * a null list, greys the icon and hides the control. Connectivity is checked at tap time, not
     * here.
     */
    private void setupPdfAttachment() {

        if (nugget.getPdfAttachment() != null && nugget.getPdfAttachment().size() == 1) {
            pdfIcon.setImageResource(com.renrirel.knownuggetssdk.R.drawable.ic_pdf_active);
            pdfIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (NetworkUtils.isConnected(getContext())) {
                        Intent intent = new Intent(activity, PdfRenderActivity.class);
                        intent.putExtra("url", nugget.getPdfAttachment().get(0).getUrl());
                        activity.startActivity(intent);
                    } else {
                        Toast.makeText(activity, com.renrirel.knownuggetssdk.R.string.no_internet_connection_available, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (nugget.getPdfAttachment() != null && nugget.getPdfAttachment().size() > 0) {
            pdfIcon.setImageResource(com.renrirel.knownuggetssdk.R.drawable.ic_pdf_active);
            pdfIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (NetworkUtils.isConnected(getContext())) {
                        showPdfChooser(nugget.getPdfAttachment());
                    } else {
                        Toast.makeText(activity, com.renrirel.knownuggetssdk.R.string.no_internet_connection_available, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            pdfIcon.setImageResource(com.renrirel.knownuggetssdk.R.drawable.ic_pdf_inactive);
            pdfAttachmentLayout.setVisibility(GONE);
        }
    }

    /**
     * The button appears only when the nugget requires agreement. If it was already agreed
     * (feedAgreedAt above 0), it is shown dimmed and disabled. Otherwise a tap records the
     * acknowledgement against the playlist nugget in a playlist, or against this nugget. A dialog
     * follows whose OK finishes the activity, and in a playlist also the playlist activity.
     */
    private void setupAcknowledge() {
        if (nugget != null) {
            if (nugget.isShouldAgree()) {
                if (nugget.getFeedAgreedAt() > 0) {
                    acknowledgeButton.setVisibility(View.VISIBLE);
                    acknowledgeButton.setAlpha(0.3f);
                    acknowledgeButton.setEnabled(false);
                    acknowledgeButton.setClickable(false);
                } else {
                    acknowledgeButton.setVisibility(View.VISIBLE);
                    acknowledgeButton.setVisibility(View.VISIBLE);
                    acknowledgeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (inPlaylist) {
                                if (playlistNugget != null) {
                                    Helper.recordAcknowledge(getContext(), playlistNugget);
                                    try {
                                        // The dialog is skipped while the activity is finishing,
                                        // and any exception from showing it is swallowed. The
                                        // acknowledgement has already been recorded by then.
                                        if (activity != null && !activity.isFinishing()) {
                                            AlertDialogHelper.showTitleMessageDialog(getContext(),
                                                    com.renrirel.knownuggetssdk.R.string.acknowledged,
                                                    com.renrirel.knownuggetssdk.R.string.acknowledged_msg, false,
                                                    false, new AlertDialogHelper.OkCancelListener() {
                                                        @Override
                                                        public void onOkClicked() {
                                                            if (activity != null) {
                                                                activity.finish();
                                                            }
                                                            if (PlaylistActivity.instance != null) {
                                                                PlaylistActivity.instance.finish();
                                                            }
                                                        }

                                                        @Override
                                                        public void onCancelClicked() {

                                                        }
                                                    });
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            } else {
                                if (nugget != null) {
                                    Helper.recordAcknowledge(getContext(), nugget);
                                    try {
                                        if (activity != null && !activity.isFinishing()) {
                                            AlertDialogHelper.showTitleMessageDialog(getContext(),
                                                    com.renrirel.knownuggetssdk.R.string.acknowledged,
                                                    com.renrirel.knownuggetssdk.R.string.acknowledged_msg, false,
                                                    false, new AlertDialogHelper.OkCancelListener() {
                                                        @Override
                                                        public void onOkClicked() {
                                                            activity.finish();
                                                        }

                                                        @Override
                                                        public void onCancelClicked() {

                                                        }
                                                    });
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }
                    });
                }
            } else {
                acknowledgeButton.setVisibility(View.GONE);
            }
        } else {
            acknowledgeButton.setVisibility(View.GONE);
        }
    }

    /**
     * In a playlist, only the playlist nugget's feed time is used, and only when it is above 0, so
     * the label can stay empty. Outside a playlist, the nugget's feed time is used when set, and
     * its creation time otherwise.
     */
    private void setTimeAgo() {
        timeStampText.setTextColor(getResources().getColor(com.renrirel.knownuggetssdk.R.color.colorOtherText));
        if (inPlaylist) {
            if (playlistNugget != null) {
                if (playlistNugget.getFeedCreatedAt() > 0) {
                    timeStampText.setText(TimeAgo.getTimeAgo(getContext(), playlistNugget.getFeedCreatedAt()));
                }
            }
        } else {
            if (nugget.getFeedCreatedAt() > 0) {
                timeStampText.setText(TimeAgo.getTimeAgo(getContext(), nugget.getFeedCreatedAt()));
            } else {
                timeStampText.setText(TimeAgo.getTimeAgo(getContext(), nugget.getCreatedAt()));
            }
        }
    }

    /**
     * Flat mode leaves sectionsMap unset and does not run resolveNextTarget. currentTarget
     * therefore starts null, and a null target takes the submit path in showCompletionDialog.
     */
    private void setPageAdapter(List<QuestionItem> questions) {
        pageAdapter = new SurveyPageAdapter(((AppCompatActivity) getContext()).getSupportFragmentManager(), questions, this);
        pager.setAdapter(pageAdapter);
    }

    /**
     * Prepares one section. It expands the app bar, clears answerSelected and tries to hide the
     * keyboard. It then reads the section's fields, resolves where to go next and swaps in a new
     * adapter built from the section's questions.
     */
    private void setPageAdapter(String defaultInitSection) {
        expandAppBar();

        answerSelected = false;

        try {
            Config.dismissKeyboard((Activity) getContext());
        } catch (Exception ignored) {
        }

        currentSection = (HashMap) sectionsMap.get(defaultInitSection);
        sectionId = HashMapUtils.getStringFromMap(currentSection, "sectionId");
        // Preset from nextSectionID so that resolveNextTarget's "next" branch can keep it
        // unchanged when the id is valid.
        currentTarget = HashMapUtils.getStringFromMap(currentSection, "nextSectionID");
        sectionName = HashMapUtils.getStringFromMap(currentSection, "sectionName");
        nextSection = HashMapUtils.getStringFromMap(currentSection, "nextSection");

        resolveNextTarget();
        if (currentSection != null) {
            questionList = (ArrayList) currentSection.get("questions");
        }
        pageAdapter = new SurveyPageAdapter(((AppCompatActivity) getContext()).getSupportFragmentManager(), questionList, this);
        pager.setAdapter(pageAdapter);

    }

    /**
     * Each question with an answer checks the whole list again with allAnswered. One unanswered
     * question therefore shows a single toast at the first answered index and stops the loop. If
     * every question is answered, each one adds a response with its index and section id and is
     * stored through QuizDBHelper. The completion step runs only at the last index. For example, 3
     * answered questions give 3 responses and then the dialog at i = 2.
     */
    private void saveAnswers(List questionItems) {

        for (int i = 0; i < questionItems.size(); i++) {

            String val = null;
            String type = null;
            if (((QuestionItem) (questionItems.get(i))).getType().equalsIgnoreCase("text")) {
                val = ((QuestionItem) (questionItems.get(i))).getUserAnswer();
                type = "single";
            } else if (((QuestionItem) (questionItems.get(i))).getType().equalsIgnoreCase("mcq")) {
                val = ((QuestionItem) (questionItems.get(i))).getUserOptionIndex();
                type = "single";
            } else if (((QuestionItem) (questionItems.get(i))).getType().equalsIgnoreCase("mcq-multi")) {
                // For multi-select, the answer is the list of chosen options rather than a single
                // string, so val stays null and the options are passed below.
                val = null;
                type = "multiple";
            } else if (((QuestionItem) (questionItems.get(i))).getType().equalsIgnoreCase("rating")
                    || ((QuestionItem) (questionItems.get(i))).getType().equalsIgnoreCase("nps")
            ) {
                val = ((QuestionItem) (questionItems.get(i))).getUserRating();
                type = "single";
            }
            if (type != null && type.equals("single") && val != null && !val.isEmpty()) {
                if (allAnswered(questionItems)) {
                    addResponse(i, val, sectionId);
                    if (nugget != null && questionItems.get(i) != null && nugget.getKey()!=null) {
                        // Stored under the question index together with the playlist key, which is
                        // null outside a playlist, and the nugget key.
                        QuizDBHelper.setQuizAnswersInQuizResponse(getContext(), i, val, (playlistNugget != null ? playlistNugget.getKey() : null), nugget.getKey());
                    }
                    // Only the last index triggers completion, so it runs once per full pass over
                    // the list.
                    if (i == questionItems.size() - 1) {
                        showCompletionDialog();
                    }
                } else {
                    showToast(getContext().getString(com.renrirel.knownuggetssdk.R.string.all_fields_are_mandatory));
                    break;
                }
            } else if (type != null && type.equals("multiple") && ((QuestionItem) (questionItems.get(i))).getUserOptions() != null && !((QuestionItem) (questionItems.get(i))).getUserOptions().isEmpty()) {

                if (allAnswered(questionItems)) {
                    addResponse(i, ((QuestionItem) (questionItems.get(i))).getUserOptions(), sectionId);
                    if (nugget != null && questionItems.get(i) != null && nugget.getKey()!=null) {
                        QuizDBHelper.setQuizAnswersInQuizResponse(getContext(), i, ((QuestionItem) questionItems.get(i)).getUserOptions(), (playlistNugget != null ? playlistNugget.getKey() : null), nugget.getKey());
                    }
                    if (i == questionItems.size() - 1) {
                        showCompletionDialog();
                    }
                } else {
                    showToast(getContext().getString(com.renrirel.knownuggetssdk.R.string.all_fields_are_mandatory));
                    break;
                }
            } else {
                if (allAnswered(questionItems)) {
                    if (i == questionItems.size() - 1) {
                        showCompletionDialog();
                    }
                } else {
                    showToast(getContext().getString(com.renrirel.knownuggetssdk.R.string.all_fields_are_mandatory));
                    break;
                }
            }
        }
    }

    private void showToast(String str) {
        Toast.makeText(getContext(), str, Toast.LENGTH_SHORT).show();
    }

    /**
     * The question value is the index within its own section, so sectionID is what tells responses
     * from different sections apart.
     */
    private void addResponse(int questionPos, Object answer, String sectionId) {
        int question = questionPos;
        if (responses != null) {
            HashMap<String, Object> response = new HashMap<>();
            response.put("question", question);
            response.put("response", answer);
            response.put("sectionID", sectionId);
            responses.add(response);
        }
    }

    /**
     * Builds one label per attachment, at the same index as in the list. Unnamed files are
     * numbered by a count of entries that have URLs, and entries without a URL keep a null label.
     * For example, "Guide" and two unnamed files with URLs give "Guide", "2.pdf" and "3.pdf". A
     * tapped row opens the attachment at that same index.
     */
    private void showPdfChooser(List list) {

        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);

        builder.setTitle(com.renrirel.knownuggetssdk.R.string.choose_a_file);

        int count = 0;
        String[] allPDF = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            if (((PdfItem) list.get(i)).getUrl() != null) {
                if (((PdfItem) list.get(i)).getName() != null) {
                    allPDF[i] = ((PdfItem) list.get(i)).getName();
                } else {
                    allPDF[i] = (count + 1) + ".pdf";
                }
                count++;
            }
        }

        builder.setItems(allPDF, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {

                Intent intent = new Intent(activity, PdfRenderActivity.class);
                intent.putExtra("url", nugget.getPdfAttachment().get(item).getUrl());
                activity.startActivity(intent);

            }
        });

        final android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Non-cancelable, so the user must press OK. OK moves the playlist to its next item, or goes
     * back outside a playlist.
     */
    private void showNoInternetDialog() {

        new AlertDialog.Builder(getContext())
                .setTitle(com.renrirel.knownuggetssdk.R.string.no_internet_connection)
                .setMessage(com.renrirel.knownuggetssdk.R.string.please_connect_try_again)
                .setNeutralButton(com.renrirel.knownuggetssdk.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (inPlaylist) {
                            PlaylistActivity.instance.navigateTo(playlistPosition + 1, true, false);
                        } else {
                            goBack();
                        }
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Sends every response collected so far under the "general" scope, keyed to the playlist
     * nugget when there is one.
     */
    private void submitQuizResponse() {
        if (nugget != null) {
            Helper.respondToQuiz(getContext(), nugget, responses, "general", (playlistNugget == null ? null : playlistNugget.getKey()));
        }
    }

    /**
     * Sent at most once per instance, and skipped for nuggets inside a course that is already
     * completed.
     */
    private void recordStartAnalytics() {
        if (analyticsPending) {
            analyticsPending = false;
            if (nugget != null && !(nugget.isNuggetInCourseCompleted())) {
                Helper.recordStartAnalytics(getContext(), nugget);
            }
        }
    }

    /**
     * Implemented by the host passed to setOnRecordConsumptionEventListener. It is told each time
     * this view records a consumption event.
     */
    public interface OnRecordConsumptionListener {
        void onRecordConsumptionRaised();
    }
}
