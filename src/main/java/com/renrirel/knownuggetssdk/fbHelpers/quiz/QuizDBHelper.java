/*
 * Writes and reads a user's quiz progress in the Firebase Realtime Database under the organization
 * node from getRootDBReference. Two trees are used. distinctResponses/<group or
 * "other">/<trainingId>/<uid> holds per-question answers under "res" and the score under "s".
 * userFeed/<uid> holds per-course progress under course/<enrolmentId>/progress/<trainingId> and
 * per-training attempt data under training/<trainingId>. The setters issue setValue or removeValue
 * without waiting for the outcome, and methods that touch several nodes do so as separate writes.
 * The two readers return Bolts Tasks completed from one-shot listeners.
 */
package com.renrirel.knownuggetssdk.fbHelpers.quiz;

import android.content.Context;

import androidx.annotation.NonNull;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.utils.DataUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class QuizDBHelper {

    /**
     * Stores the score string under "s" in the user's response node; with groupId null or empty
     * the node is distinctResponses/other/<trainingId>/<uid>.
     */
    public static void setQuizResultInResponse(Context context, String quizResultScore, String groupId, String trainingId) {
        DatabaseReference outgoingDBReference = getRootDBReference(context);

        DatabaseReference refResponse = outgoingDBReference.child("distinctResponses")
                .child((groupId != null && !groupId.isEmpty()) ? groupId : "other")
                .child(trainingId)
                .child(Helper.getUserUid(context));
        refResponse.getRef().child("s").setValue(quizResultScore);

    }

    /**
     * Each call replaces the whole entry for that question number with "c", a timestamp filled in
     * by the server on write, and "r", the answer. A null or empty answer leaves out "r", so the
     * entry then records only the time.
     */
    public static void setQuizAnswersInQuizResponse(Context context, int questionNumber, String answer, String groupId, String trainingId) {

        HashMap<String, Object> mapAnswerPerQuestion = new HashMap<>();
        mapAnswerPerQuestion.put("c", ServerValue.TIMESTAMP);
        if (answer != null && !answer.isEmpty()) {
            mapAnswerPerQuestion.put("r", answer);
        }
        DatabaseReference outgoingDBReference = getRootDBReference(context);
        outgoingDBReference.child("distinctResponses")
                .child((groupId != null && !groupId.isEmpty()) ? groupId : "other")
                .child(trainingId)
                .child(Helper.getUserUid(context))
                .child("res").child(String.valueOf(questionNumber)).setValue(mapAnswerPerQuestion);
    }

    /**
     * List overload for multi-answer questions; it matches the string overload except that "r" is
     * put whatever the list holds.
     */
    public static void setQuizAnswersInQuizResponse(Context context, int questionNumber, ArrayList<String> answer, String groupId, String trainingId) {

        HashMap<String, Object> mapAnswerPerQuestion = new HashMap<>();
        mapAnswerPerQuestion.put("c", ServerValue.TIMESTAMP);
        mapAnswerPerQuestion.put("r", answer);
        DatabaseReference outgoingDBReference = getRootDBReference(context);
        outgoingDBReference.child("distinctResponses")
                .child((groupId != null && !groupId.isEmpty()) ? groupId : "other")
                .child(trainingId)
                .child(Helper.getUserUid(context))
                .child("res").child(String.valueOf(questionNumber)).setValue(mapAnswerPerQuestion);
    }

    /**
     * Deletes the user's whole response node for this training, answers and score together.
     */
    public static void removeQuizResponse(Context context, String groupId, String trainingId) {
        DatabaseReference outgoingDBReference = getRootDBReference(context);

        outgoingDBReference.child("distinctResponses")
                .child((groupId != null && !groupId.isEmpty()) ? groupId : "other")
                .child(trainingId)
                .child(Helper.getUserUid(context)).removeValue();
    }

    /**
     * Removes only the course score; the "result" and "answers" nodes written by the course
     * setters stay in place.
     */
    public static void removeQuizResponseInCourse(Context context, String enrolmentId, String trainingId) {
        DatabaseReference outgoingDBReference = getRootDBReference(context);

        outgoingDBReference.child("userFeed")
                .child(Helper.getUserUid(context))
                .child("course")
                .child(enrolmentId).child("progress")
                .child(trainingId)
                .child("score").removeValue();
    }

    /**
     * Resolves the organization-scoped root that every path in this class starts from. The
     * organization is read from DataUtils on each call, so it reflects whatever is stored when the
     * call runs.
     */
    private static DatabaseReference getRootDBReference(Context context) {
        String organization = DataUtils.getOrganization(context);

        DatabaseReference databaseForApp = Helper.clientOrgRef(context);
        DatabaseReference rootDBReference = databaseForApp.child(organization);
        return rootDBReference;
    }

    /**
     * Stores the bare answer string under answers/<questionNumber>, with no timestamp, unlike the
     * distinctResponses entries.
     */
    public static void setQuizAnswersInCourse(Context context, int questionNumber, String answer, String enrolmentId, String trainingId) {
        DatabaseReference outgoingDBReference = getRootDBReference(context);

        outgoingDBReference.child("userFeed").child(Helper.getUserUid(context))
                .child("course").child(enrolmentId)
                .child("progress")
                .child(trainingId).child("answers")
                .child(String.valueOf(questionNumber)).setValue(answer);
    }

    /**
     * Records the course score and a "passed" or "failed" result taken from the flag. It then
     * mirrors the score into distinctResponses with the enrolment id as group id, so enrolment e1
     * and training t2 also write distinctResponses/e1/t2/<uid>/s.
     */
    public static void setQuizResultInCourse(Context context, String quizResultScore, String enrolmentId, String trainingId, boolean passed) {
        DatabaseReference outgoingDBReference = getRootDBReference(context);

        outgoingDBReference.child("userFeed")
                .child(Helper.getUserUid(context))
                .child("course")
                .child(enrolmentId).child("progress")
                .child(trainingId)
                .child("score").setValue(quizResultScore);
        outgoingDBReference.child("userFeed")
                .child(Helper.getUserUid(context))
                .child("course")
                .child(enrolmentId).child("progress")
                .child(trainingId)
                .child("result")
                .setValue(passed ? "passed" : "failed");
        QuizDBHelper.setQuizResultInResponse(context, quizResultScore, enrolmentId, trainingId);


    }


    /**
     * Overwrites the stored attempt count with the given value; the caller supplies the count, and
     * nothing is read or incremented here.
     */
    public static void setQuizAttemptedInCourse(Context context, String enrolmentId, String trainingId, long attempted) {
        DatabaseReference refAttempted = getRootDBReference(context);
        refAttempted.child("userFeed").child(Helper.getUserUid(context))
                .child("course").child(enrolmentId)
                .child("progress")
                .child(trainingId)
                .child("attempted")
                .setValue(attempted);
    }

    /**
     * Sets the training's attempt count and stamps refreshedAt with the server's write time, as
     * two separate writes.
     */
    public static void setQuizAttemptInUserFeed(Context context, String trainingId, long attempted) {
        DatabaseReference refAttempted = getRootDBReference(context);

        refAttempted.child("userFeed").child(Helper.getUserUid(context))
                .child("training").child(trainingId)
                .child("attempted")
                .setValue(attempted);
        refAttempted.child("userFeed").child(Helper.getUserUid(context))
                .child("training").child(trainingId)
                .child("refreshedAt")
                .setValue(ServerValue.TIMESTAMP);
    }


    /**
     * Resolves to the user's response node as a map, for example with keys "res" and "s". It fails
     * with a bare Exception when the node is absent, so a fault here also covers the case of no
     * stored response.
     */
    public static Task<HashMap<String, Object>> getQuizResponse(Context context, String groupId, String trainingId) {
        TaskCompletionSource<HashMap<String, Object>> taskCompletionSource = new TaskCompletionSource<>();
        DatabaseReference outgoingDBReference = getRootDBReference(context);

        DatabaseReference refResponse = outgoingDBReference.child("distinctResponses")
                .child((groupId != null && !groupId.isEmpty()) ? groupId : "other")
                .child(trainingId)
                .child(Helper.getUserUid(context));
        refResponse.keepSynced(true);

        refResponse.addValueEventListener(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // The listener detaches itself on its first callback, so this acts as a
                        // single read even though it is registered as a continuous listener.
                        refResponse.removeEventListener(this);
                        if (snapshot.getValue() != null) {
                            if (!taskCompletionSource.getTask().isCompleted()) {
                                // Firebase returns an object node as a map of child keys to
                                // values, which is the shape this cast expects.
                                taskCompletionSource.setResult((HashMap<String, Object>) snapshot.getValue());
                            }
                        } else {
                            if (!taskCompletionSource.getTask().isCompleted()) {
                                taskCompletionSource.setError(new Exception());
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        if (!taskCompletionSource.getTask().isCompleted()) {
                            taskCompletionSource.setError(error.toException());
                        }
                    }
                }
        );
        return taskCompletionSource.getTask();
    }

    /**
     * Reads the string stored at config/webview_quiz_url_v2 at the database root, outside any
     * organization node, and resolves to null when the node is not set.
     */
    public static Task<String> getQuizResultForm(Context context) {
        TaskCompletionSource<String> taskCompletionSource = new TaskCompletionSource<>();

        DatabaseReference configDbreference = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                .child("config").child("webview_quiz_url_v2");

        configDbreference.keepSynced(true);
        configDbreference.addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.getValue() != null) {
                            String urlResultForm = snapshot.getValue(String.class);

                            taskCompletionSource.setResult(urlResultForm);
                        } else {
                            taskCompletionSource.setResult(null);
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        taskCompletionSource.setError(error.toException());
                    }
                }
        );
        return taskCompletionSource.getTask();
    }
}
