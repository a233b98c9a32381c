/*
 * Opens a nugget by its type string. Most types start a dedicated activity with the nugget's
 * details in an Intent bundle, then send the host activity back and remove the inflated layout.
 * Task lists, surveys and quizzes are shown in place by child views of that layout instead.
 * initialize does this dispatch and reports through its return value whether the type was handled.
 * A static NuggetDetailResponseListener, shared by all instances, is handed to the survey view,
 * and onActivityResult, onBackPress and destroy forward to or hide the child views.
 */
package com.renrirel.knownuggetssdk.views.nugget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.activities.PlaylistActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.IssueActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.MediaNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.PDFNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.ScormActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.TextImageNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.TextNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.VerticalNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.VideoNuggetActivity;
import com.renrirel.knownuggetssdk.activities.nuggetDetail.YoutubeNuggetIFrameActivity;
import com.renrirel.knownuggetssdk.activities.taskdetailnew.TaskDetailNewActivity;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.nuggetDetail.NuggetDetailResponse;
import com.renrirel.knownuggetssdk.utils.NuggetPayloadHolder;
import com.renrirel.knownuggetssdk.views.quiz.QuizView;
import com.renrirel.knownuggetssdk.views.survey.SurveyNewView;
import com.renrirel.knownuggetssdk.views.task.TaskDetailView;
import com.renrirel.knownuggetssdk.views.task.TaskView;

public class NuggetView extends LinearLayout {

    private QuizView quizView;
    private TaskDetailView taskDetailView;
    private SurveyNewView surveyView;
    private String label = "";
    public Activity activity;
    /**
     * Static, so the last listener set applies to every NuggetView, including ones created
     * afterwards. It is read only when a general survey is initialized.
     */
    private static NuggetDetailResponseListener detailResponseListener;


    public interface NuggetDetailResponseListener {
        void onSurveyResponse(NuggetDetailResponse resDetail);
    }


    /**
     * Both constructors set vertical orientation only; the content is inflated later by
     * initialize.
     */
    public NuggetView(Context context) {
        super(context, null);
        setOrientation(VERTICAL);
    }

    public NuggetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }


    /**
     * Stores the nugget in NuggetPayloadHolder, removes the serialized "nugget" extra and sets
     * "nuggetFromHolder" to true in its place. A null nugget leaves the bundle unchanged. Only the
     * incident and shared_task branches use this.
     */
    static private void putNuggetInHolder(Bundle bundle, Nugget nugget) {
        if (nugget == null)
            return;

        NuggetPayloadHolder.put(nugget);
        bundle.remove("nugget");
        bundle.putBoolean("nuggetFromHolder", true);
    }

    public static void setNuggetDetailResponseListener(NuggetDetailResponseListener r) {
        detailResponseListener = r;
    }

    /**
     * Returns false for a null nugget or an unrecognised type, and true otherwise. Each call
     * inflates view_nugget into this layout and attaches it, so calling it twice leaves two copies
     * attached. A nugget with a null type throws NullPointerException at the string switch.
     */
    public boolean initialize(Nugget nugget, User author, boolean isFav, boolean isLiked, boolean isSubmissionAllowed, boolean isRejected, boolean isFromFeed, String label, boolean shouldShowMicroNot, boolean isConsumed, boolean isFromCompletedTask, boolean isFromOB, Activity activity) {


        if (nugget == null) {
            return false;
        }

        String type, subType;
        type = nugget.getType();
        subType = nugget.getClassificationType();


        // Stored before the switch because every handled branch uses it, either to start child
        // views or to call onBackPressed, so it must be non-null for any known type.
        this.activity = activity;

        View nuggetRootView = LayoutInflater.from(getContext()).inflate(AppResources.layout.view_nugget, this, true);
        quizView = nuggetRootView.findViewById(AppResources.id.quizContainer);
        taskDetailView = nuggetRootView.findViewById(AppResources.id.taskDetailView);
        surveyView = nuggetRootView.findViewById(AppResources.id.surveyView);


        // The same extras go to every launched activity, with the label param stored as
        // "pageType". Some branches add a "type" code, such as "VID" for video-only or "AI" for
        // image-audio, while pdf-only, shared_task, playlist, youtube and scorm add none.
        Bundle extras = new Bundle();
        extras.putSerializable("nugget", nugget);
        extras.putSerializable("author", author);
        extras.putBoolean("isFav", isFav);
        extras.putBoolean("isLiked", isLiked);
        extras.putBoolean("isFromFeed", isFromFeed);
        extras.putString("classificationType", nugget.getClassificationType());
        extras.putString("pageType", label);
        extras.putBoolean("shouldShowMicroNot", shouldShowMicroNot);
        extras.putBoolean("isConsumed", isConsumed);
        extras.putBoolean("isFromCompletedTask", isFromCompletedTask);


        switch (type) {
            // Pattern shared by most cases: start the detail activity, then call the host's
            // onBackPressed and remove the inflated layout from this view.
            case "video-only":
                extras.putString("type", "VID");
                nuggetRootView.getContext().startActivity(new Intent(getContext(), VideoNuggetActivity.class).putExtras(extras));
                activity.onBackPressed();
                removeView(nuggetRootView);
                return true;
            case "tasklist_shared":
            case "tasklist":
                // Task lists stay in place: the task detail view is made visible and given the
                // nugget, no activity is started, and the host is not sent back.
                taskDetailView.setVisibility(VISIBLE);
                taskDetailView.setTaskDetail(nugget, isSubmissionAllowed, isRejected, false, false, true, false, "", label, activity);
                return true;
            case "text-only":
                extras.putString("type", "TXT");
                nuggetRootView.getContext().startActivity(new Intent(getContext(), TextNuggetActivity.class).putExtras(extras));
                activity.onBackPressed();
                removeView(nuggetRootView);
                return true;
            case "incident-video-only":
            case "incident-image-text":
            case "incident-text-only":
            case "incident-audio-only":
                // All four incident types share IssueActivity and pass the nugget through the
                // holder instead of as a serialized extra.
                extras.putString("type", "issue");
                putNuggetInHolder(extras, nugget);
                getContext().startActivity(new Intent(getContext(), IssueActivity.class).putExtras(extras));
                activity.onBackPressed();
                removeView(nuggetRootView);
                return true;
            case "pdf-only":
                nuggetRootView.getContext().startActivity(new Intent(getContext(), PDFNuggetActivity.class).putExtras(extras));
                activity.onBackPressed();
                removeView(nuggetRootView);
                return true;
            case "shared_task":
                putNuggetInHolder(extras, nugget);
                getContext().startActivity(new Intent(getContext(), TaskDetailNewActivity.class).putExtras(extras));
                activity.onBackPressed();
                removeView(nuggetRootView);
                return true;
            case "playlist":
                nuggetRootView.getContext().startActivity(new Intent(getContext(), PlaylistActivity.class).putExtras(extras));
                activity.onBackPressed();
                removeView(nuggetRootView);
                return true;
            case "banner-image":
                extras.putString("type", "banner-image");
                nuggetRootView.getContext().startActivity(new Intent(getContext(), VerticalNuggetActivity.class).putExtras(extras));
                activity.onBackPressed();
                removeView(nuggetRootView);
                return true;
            // Routed by classification type, ignoring case. "general" opens the survey view with
            // the shared response listener, while "training" and "quiz" open the quiz view. Any
            // other non-null value shows nothing but still returns true, and a null classification
            // sends the host back.
            case "survey":
            case "quiz":
                if (subType != null) {
                    if (subType.equalsIgnoreCase("general")) {
                        surveyView.setVisibility(VISIBLE);
                        surveyView.setFromOB(isFromOB);
                        surveyView.initialize(nugget, activity, isConsumed, shouldShowMicroNot, detailResponseListener);
                    } else if (subType.equalsIgnoreCase("training")) {
                        quizView.setVisibility(VISIBLE);
                        quizView.initialize(nugget, author, activity, isFromFeed, shouldShowMicroNot, isConsumed);
                    } else if (subType.equalsIgnoreCase("quiz")) {
                        quizView.setVisibility(VISIBLE);
                        quizView.initialize(nugget, author, activity, isFromFeed, shouldShowMicroNot, isConsumed);
                    }
                } else {
                    activity.onBackPressed();
                }
                return true;
            case "image-audio":
                extras.putString("type", "AI");
                nuggetRootView.getContext().startActivity(new Intent(getContext(), MediaNuggetActivity.class).putExtras(extras));
                activity.onBackPressed();
                removeView(nuggetRootView);
                return true;
            case "audio-only":
                extras.putString("type", "AUD");
                nuggetRootView.getContext().startActivity(new Intent(getContext(), MediaNuggetActivity.class).putExtras(extras));
                activity.onBackPressed();
                removeView(nuggetRootView);
                return true;
            case "youtube":
                getContext().startActivity(new Intent(getContext(), YoutubeNuggetIFrameActivity.class).putExtras(extras));
                activity.onBackPressed();
                removeView(nuggetRootView);
                return true;
            case "image-text":
                extras.putString("type", "IMGTXT");
                nuggetRootView.getContext().startActivity(new Intent(getContext(), TextImageNuggetActivity.class).putExtras(extras));
                activity.onBackPressed();
                removeView(nuggetRootView);
                return true;
            case "scorm":
                getContext().startActivity(new Intent(getContext(), ScormActivity.class).putExtras(extras));
                activity.onBackPressed();
                removeView(nuggetRootView);
                return true;
            default:
                return false;
        }

    }


    /**
     * Forwards only to the survey view, and only when result data is present; a null Intent is
     * dropped.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (surveyView != null && data != null) {
            surveyView.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only the survey view reacts to back presses.
     */
    public void onBackPress() {
        if (surveyView != null)
            surveyView.onBackPressed();
    }

    public TaskView getTaskView() {
        return null;
    }

    public TaskDetailView getTaskDetailView() {
        return taskDetailView;
    }

    /**
     * Hides the quiz, task detail and survey views without removing them or the inflated layout;
     * the fields set by initialize stay assigned.
     */
    public void destroy() {
        if (quizView != null) {
            quizView.setVisibility(GONE);
        }
        if (taskDetailView != null) {
            taskDetailView.setVisibility(GONE);
        }

        if (surveyView != null)
            surveyView.setVisibility(GONE);

    }
}
