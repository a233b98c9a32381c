/*
 * Reads and writes a signed-in user's course data in the Firebase Realtime Database under the
 * organization's client reference, and hands results to an attached presenter. A presenter is set
 * by attachPresenter, and every callback checks for it again, so results arriving after
 * detachPresenter are dropped. Course progress is watched continuously through one stored query
 * and listener pair. Nugget content is fetched once, either in bulk from a hit list or one at a
 * time from the nuggets tree, and per-user progress overrides are then applied to it.
 */
package com.renrirel.knownuggetssdk.views.course.coursedetail.model;

import android.content.Context;

import androidx.annotation.NonNull;

import bolts.Continuation;
import bolts.Task;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.modelClasses.Hit;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.views.course.coursedetail.model.data.CourseDetailNugget;
import com.renrirel.knownuggetssdk.views.course.coursedetail.presenter.CourseDetailPresenter;
import com.renrirel.knownuggetssdk.views.course.coursedetail.presenter.CourseDetailPresenterContract;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.Progress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CourseDetailModel implements CourseDetailModelContract {

    CourseDetailPresenterContract presenter;
    /**
     * Together with progressListener this is the one live progress subscription; both are kept so
     * the listener can be removed from the same query it was added to.
     */
    private Query progressQuery;
    private ValueEventListener progressListener;
    @Override
    public void attachPresenter(CourseDetailPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void detachPresenter() {
        this.presenter = null;
        // Removes the progress subscription so updates stop reaching a detached model; clearing
        // both fields afterwards turns a second call into a no-op.
        if (progressQuery != null && progressListener != null) {
            progressQuery.removeEventListener(progressListener);
        }
        progressQuery = null;
        progressListener = null;
    }

    private CourseDetailPresenterContract getPresenter(){
        return presenter;
    }

    /*
    * Add shouldAgree key to progress object in course
    * */
    @Override
    public void addShouldAgreeStatus(Context context, String courseKey, String nuggetKey) {
        String org = DataUtils.getOrganization(context);

        // The flag is written under the course's progress entry for this nugget, the same node the
        // progress listener reads, so an active listener for that course will see the new flag.
        DatabaseReference ref = Helper.clientOrgRef(context).child(org).child("userFeed").child(Helper.getUserUid(context)).child("course").child(courseKey).child("progress").child(nuggetKey);
        ref.child("shouldAgree").setValue(true);
    }

    /*
    * Add and listener to get nugget progress from userfeed
    * */
    @Override
    public void addCourseProgressListener(Context context, String courseKey) {
        String org = DataUtils.getOrganization(context);
        Query query = Helper.clientOrgRef(context).child(org).child("userFeed").child(Helper.getUserUid(context)).child("course").child(courseKey).child("progress");
        // keepSynced keeps this path cached locally, so progress stays available offline and
        // arrives quickly on later subscriptions.
        query.keepSynced(true);
        // Any earlier subscription is removed first, so calling this again for another course
        // leaves exactly one listener and progress from two courses never reaches the presenter.
        if (progressQuery != null && progressListener != null) {
            progressQuery.removeEventListener(progressListener);
        }
        progressQuery = query;
        progressListener = query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // A missing progress node gives a null value and nothing is sent, so the presenter
                // keeps the progress it had; otherwise each child becomes one Progress keyed by
                // the child key, which is the nugget key used in addShouldAgreeStatus.
                if(snapshot.getValue()!=null){
                    if(getPresenter()!=null){
                        ArrayList<Progress> progressArrayList = new ArrayList<>();
                        for(DataSnapshot snapshot1: snapshot.getChildren()){
                            Progress progress = snapshot1.getValue(Progress.class);
                            progress.setKey(snapshot1.getKey());
                            progressArrayList.add(progress);
                        }
                        getPresenter().onProgressChanged(progressArrayList);

                    }
                }
            }
            // Cancellation is ignored, so the presenter gets neither further progress nor a
            // failure signal.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /*
    * Get nuggets using hit list
    * */
    @Override
    public void getNuggets(final ArrayList<CourseDetailNugget> courseDetailNuggets, Context context) {
        // A null list produces no callback at all. Each entry becomes a Hit carrying only its key
        // as the id and its classification type, which is what Helper.getNuggets is given to look
        // the nuggets up.
        if(courseDetailNuggets!=null){
            //Create a list of hits
            ArrayList<Hit> hitList = new ArrayList<>();

            //Initialize the hit objects in the hit list
            for(CourseDetailNugget courseDetailNugget: courseDetailNuggets){
                Hit hit = new Hit();
                hit.set_id(courseDetailNugget.getKey());
                hit.setClassificationType(courseDetailNugget.getClassificationType());
                hitList.add(hit);
            }


            //Get the nuggets using the hit list
            Helper.getNuggets(context, hitList).continueWith(new Continuation<List<Nugget>, Object>() {
                @Override
                public Object then(Task<List<Nugget>> task) throws Exception {

                    //If the nuggets are fetched
                    if(task.getResult()!=null){

                        //If the presenter is not null, send the result to the presenter
                        if(getPresenter()!=null){
                            // The same courseDetailNuggets list is passed back alongside the
                            // fetched nuggets so the presenter receives both; a null result is
                            // reported through onNuggetFailed instead.
                            getPresenter().onNuggetFetchSuccess(task.getResult(), courseDetailNuggets);
                        }

                    }
                    //If the nuggets are not fetched
                    else{
                        //If the presenter is not null, notify the presenter of failed nugget fetch
                        if(getPresenter()!=null){
                            getPresenter().onNuggetFailed();
                        }
                    }


                    return null;
                }
            });
        }
    }


    /*
    * Get nugget from firebase database
    * */
    @Override
    public void getNugget(final CourseDetailNugget courseDetailNugget, final Context context) {

        String org = DataUtils.getOrganization(context);
        // Reads the single nugget at nuggets/classificationType/key once; a missing node, an
        // exception while mapping or a cancelled read each end in onNuggetFailed.
        Query query = Helper.clientOrgRef(context).child(org).child("nuggets").child(courseDetailNugget.getClassificationType()).child(courseDetailNugget.getKey());
        query.keepSynced(true);
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if(snapshot.getValue()!=null){
                    try {
                        Nugget nugget = snapshot.getValue(Nugget.class);
                        if (nugget != null) {
                            nugget.setKey(snapshot.getKey());

                            // The snapshot is read a second time as a raw map because the payload
                            // is passed on as an untyped map rather than through the typed Nugget
                            // mapping.
                            HashMap hashMap = (HashMap) snapshot.getValue();
                            applyPayload(hashMap, nugget);
                            // Overrides are applied before the nugget is attached, so the
                            // presenter sees the per-user values.
                            applyProgress(nugget, courseDetailNugget);

                            if (getPresenter() != null) {
                                // The nugget is stored on the CourseDetailNugget only while a
                                // presenter is attached, and that same object is handed to the
                                // presenter.
                                courseDetailNugget.setNugget(nugget);
                                getPresenter().onNuggetSuccess(courseDetailNugget);
                            }
                        }
                    } catch (Exception e) {
                        // Any mapping error is reported to the presenter as a failure.
                        e.printStackTrace();
                        if (getPresenter() != null) {
                            getPresenter().onNuggetFailed();
                        }
                    }
                }else{
                    if (getPresenter() != null) {
                        getPresenter().onNuggetFailed();
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                if (getPresenter() != null) {
                    getPresenter().onNuggetFailed();
                }
            }
        });
    }



    /**
     * Copies the raw payload map onto the nugget's payload only when the snapshot has a payload
     * key whose value is a map; a payload of any other shape leaves the nugget's payload
     * untouched.
     */
    private void applyPayload(HashMap hashMap, Nugget nugget) {
        if (hashMap != null && nugget != null && hashMap.containsKey("payload")) {
            Object payloadObj = hashMap.get("payload");
            if (payloadObj instanceof HashMap) {
                HashMap payload = (HashMap) payloadObj;
                nugget.getPayload().setPayloadMap(payload);
            }
        }
    }

    private void applyProgress(Nugget nugget, CourseDetailNugget trainingDetailNugget) {
        // The try catches the NullPointerException raised when the entry has no progress yet, so
        // such a nugget keeps its own attempted value and the method continues to the null check
        // below.
        try {
            nugget.setAttempted(trainingDetailNugget.getProgress().getAttempted());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(trainingDetailNugget.getProgress() != null){
            HashMap<String, Object> overrides = trainingDetailNugget.getProgress().getOverrides();
            if (overrides != null) {

                // Each override is applied only when stored with the expected type: Long for
                // numbers, as whole numbers read from the database arrive as Long, Boolean for
                // flags and String for the instruction. For example, overrides {attempts: 3,
                // passMark: "50"} set attempts to 3 but skip the string passMark, so the nugget
                // keeps its own pass mark.
                if (overrides.containsKey("attempts")) {
                    Object attempts = overrides.get("attempts");
                    if (attempts instanceof Long) {
                        nugget.setAttempts((Long) attempts);
                    }
                }

                if (overrides.containsKey("isTimer")) {
                    Object attempts = overrides.get("isTimer");
                    if (attempts instanceof Boolean) {
                        nugget.setIsTimer((Boolean) attempts);
                    }
                }
                if (overrides.containsKey("passMark")) {
                    Object passMark = overrides.get("passMark");
                    if (passMark instanceof Long) {
                        nugget.setPassMark((Long) passMark);
                    }

                }
                if (overrides.containsKey("showAnswer")) {
                    Object passMark = overrides.get("showAnswer");
                    if (passMark instanceof Boolean) {
                        nugget.setShowAnswer((Boolean) passMark);
                    }

                }
                if (overrides.containsKey("deadline")) {
                    Object deadline = overrides.get("deadline");
                    if (deadline instanceof Long) {
                        nugget.setDeadline((Long) deadline);
                    }

                }
                if (overrides.containsKey("instruction")) {
                    Object instructinos = overrides.get("instruction");
                    if (instructinos instanceof String) {
                        nugget.setInstruction((String) instructinos);
                    }

                }
            }
        }
    }


}
