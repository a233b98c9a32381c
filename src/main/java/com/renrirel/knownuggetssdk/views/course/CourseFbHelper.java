/*
 * Moves a course from the user's pending feed to their completed feed in the Firebase Realtime
 * Database. getCourses reads the pending entry once. When the entry exists and has a
 * classification type, it marks it completed and hands it to setCoursesInCompleted. That method
 * writes the completed copy, deletes the pending entry, records a consumption event and clears the
 * matching blocking nugget. Nothing waits on the writes, so callers get no signal of success or
 * failure.
 */
package com.renrirel.knownuggetssdk.views.course;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.views.blockingNuggets.BlockingNuggetFbHelper;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.MyCourses;

public class CourseFbHelper {

    public static void getCourses(final Context context, final String courseId) {

        Log.d("courseComplete", "getCourse " + courseId);

        String organization = DataUtils.getOrganization(context);

        // The path is <organization>/userFeed/<user uid>/course/<courseId>, under the client
        // organization reference.
        final Query feedRef = Helper.clientOrgRef(context).child(organization)
                .child("userFeed")
                .child(Helper.getUserUid(context))
                .child("course").child(courseId);

        // Keeps this path's local cache synced with the server, and that stays in effect after
        // this single read.
        feedRef.keepSynced(true);

        feedRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.getValue() != null) {

                    final MyCourses course = dataSnapshot.getValue(MyCourses.class);

                    // An entry without a classification type is left in place and not moved.
                    if (course.getClassificationType() != null && !course.getClassificationType().isEmpty()) {
                        course.setIsCompleted(true);
                        // Clears the key before the object is written as the completed copy.
                        course.setKey(null);

                        setCoursesInCompleted(context, courseId, course);
                    }
                }
            }

            // Read errors are ignored, so a failed read moves nothing.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }

        });
    }


    /**
     * Can also be called directly with a course object; both database writes are issued without
     * waiting for their result.
     */
    public static void setCoursesInCompleted(final Context context, String courseId, MyCourses course) {

        Log.d("courseComplete", "" + courseId);

        String organization = DataUtils.getOrganization(context);
        final DatabaseReference clientOrgRef = Helper.clientOrgRef(context);


        //Completed Courses
        clientOrgRef.child(organization)
                .child("completedFeed")
                .child(Helper.getUserUid(context))
                .child("course")
                .child(courseId)
                .setValue(course);


        //removing from the list of userFeeds
        clientOrgRef.child(organization)
                .child("userFeed")
                .child(Helper.getUserUid(context))
                .child("course")
                .child(courseId)
                .removeValue();

        // record consumption of the course and remove it from the blocking nuggets
        Nugget nugget = new Nugget();
        nugget.setClassificationType("course");
        nugget.setKey(courseId);
        nugget.setType("course");

        Helper.recordConsumptionEvent(context, nugget);
        BlockingNuggetFbHelper.Companion.removeConsumedBlockingNuggets(context, nugget.getKey());
    }

}
