/*
 * Listens to the signed-in user's course feed in the Firebase Realtime Database and reports each
 * course to an attached presenter. addListenerForMyCourses picks the userFeed or completedFeed
 * path from tabType. A child listener on the newest entries then decodes each MyCourses entry and
 * passes it to fetchCourse. fetchCourse reads the matching node under nuggets/course once and
 * calls the presenter's added, modified or removed callback with a Course that carries the entry.
 * With a count of 10, the newest entry is also read once to record its createdAt, or to report
 * that there are no courses.
 */
package com.renrirel.knownuggetssdk.views.course.mycourses.model;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.ValidationUtils;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.Course;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.MyCourses;
import com.renrirel.knownuggetssdk.views.course.mycourses.presenter.MyCoursesPresenterContract;

import java.util.ArrayList;
import java.util.HashMap;

public class MyCoursesModel implements MyCoursesModelContract {

    /**
     * Receives every result. It is null after detachPresenter, and each callback checks it before
     * use, so database events that arrive after detaching are dropped.
     */
    private MyCoursesPresenterContract presenter;
    /**
     * Feed entries already sent to fetchCourse as added.
     */
    private ArrayList courses = new ArrayList<>();
    /**
     * Feed path chosen by the last addListenerForMyCourses call; removeMyCoursesListener removes
     * listeners through it.
     */
    private DatabaseReference courseRef;
    /**
     * Course node of the most recent fetchCourse call only; each call overwrites it and
     * courseNodeListener.
     */
    private DatabaseReference courseNodeRef;
    /**
     * Tags passed through fetchCourse to pick the presenter callback; they are compared ignoring
     * case.
     */
    private String changedType = "changed";
    private String addedType = "added";
    private String removedType = "removed";
    /**
     * Set to 0 when the newest-entry read finds the feed empty; starts at -1.
     */
    private int count = -1;
    /**
     * createdAt of the newest valid entry found by the count-10 read; stays 0 otherwise.
     */
    private long latestCreatedAt = 0;
    private ValueEventListener lastCourseListener;
    private ChildEventListener childListener;
    private ValueEventListener courseNodeListener;

    /**
     * Does nothing unless a presenter is attached. tabType "myCourses" selects
     * userFeed/<uid>/course and "completed" selects completedFeed/<uid>/course, both matched
     * ignoring case. count limits the feed to that many entries with the highest createdAt, so
     * count 10 listens to the newest ten.
     */
    @Override
    public void addListenerForMyCourses(final Context context, int count, String tabType) {
        if (getPresenter() != null) {
            final String organizationKey = DataUtils.getOrganization(context);
            if (tabType
                    .equalsIgnoreCase("myCourses")) {
                courseRef = Helper.clientOrgRef(context).child(organizationKey).child("userFeed").child(Helper.getUserUid(context)).child("course");
            } else if (tabType
                    .equalsIgnoreCase("completed")) {
                courseRef = Helper.clientOrgRef(context).child(organizationKey).child("completedFeed").child(Helper.getUserUid(context)).child("course");
            }

            // limitToLast after orderByChild keeps the tail of the ascending createdAt order,
            // which holds the newest entries; keepSynced keeps this query's data synced in the
            // local cache.
            final Query query = courseRef.orderByChild("createdAt").limitToLast(count);
            query.keepSynced(true);
            childListener = new ChildEventListener() {
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    if (getPresenter() != null) {
                        getPresenter().onMyCoursesFailed();
                    }
                }

                // Rejects an entry that fails ValidationUtils.isValidCourse with a failure
                // callback; otherwise stores its key and fetches the full course as added.
                @Override
                public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                    // Null values are ignored. Any decode or validation exception is reported
                    // to the presenter as a failure.
                    if (snapshot.getValue() != null) {
                        try {
                            MyCourses courseObj = snapshot.getValue(MyCourses.class);
                            if (ValidationUtils.isValidCourse(courseObj)) {
                                // The database key is not part of the decoded value, so it is
                                // copied in here; fetchCourse needs it to build the course path.
                                courseObj.setKey(snapshot.getKey());
                                if (!courses.contains(courseObj)) {
                                    courses.add(courseObj);
                                    fetchCourse(context, courseObj, addedType);
                                } //ELSE NOTHING IF FOUND -> ITS BEEN ADDED
                            } else if (getPresenter() != null) {
                                getPresenter().onMyCoursesFailed();
                            }
                        } catch (Exception e) {
                            if (getPresenter() != null) {
                                getPresenter().onMyCoursesFailed();
                            }
                        }
                    }
                }

                // Change and removal events skip validation and the courses list. A decode
                // exception here is ignored with no callback, and a non-null entry is fetched with
                // the changed tag.
                @Override
                public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                    if (snapshot.getValue() != null) {
                        try {
                            MyCourses mycourse = snapshot.getValue(MyCourses.class);
                            if (mycourse != null) {
                                mycourse.setKey(snapshot.getKey());
                                fetchCourse(context, mycourse, changedType);
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                // Removal still reads the course node, so the presenter gets a full Course for the
                // entry being removed.
                @Override
                public void onChildRemoved(@NonNull DataSnapshot snapshot) {
                    Log.d("MYCOURSES", "removedCallled" + snapshot.getValue());
                    if (snapshot.getValue() != null) {
                        try {
                            MyCourses myCourse = snapshot.getValue(MyCourses.class);
                            if (myCourse != null) {
                                myCourse.setKey(snapshot.getKey());
                                fetchCourse(context, myCourse, removedType);
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                @Override
                public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                }


            };

            // Only a count of exactly 10 starts the extra read of the single newest entry.
            if (count == 10) {
                Query lastCourseCreatedAtQuery = courseRef.limitToLast(1).orderByChild("createdAt");
                lastCourseListener = new ValueEventListener() {
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        if (getPresenter() != null) {
                            getPresenter().onMyCoursesFailed();
                        }
                    }

                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        // Removing the listener first turns this value listener into a one-time
                        // read.
                        lastCourseCreatedAtQuery.removeEventListener(lastCourseListener);
                        if (snapshot.getValue() == null) {
                            // The qualified name targets the field, since the parameter count
                            // shadows it inside this listener.
                            MyCoursesModel.this.count = 0;
                            if (getPresenter() != null) {
                                getPresenter().onNoCourses();
                            }
                        } else {
                            try {
                                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                                    if (dataSnapshot != null) {
                                        try {
                                            // Only children whose value decodes to a map are
                                            // treated as entries. The last valid one visited sets
                                            // latestCreatedAt, and limitToLast(1) allows at most
                                            // one.
                                            if (dataSnapshot.getValue() != null && dataSnapshot.getValue().getClass() == HashMap.class) {
                                                MyCourses courseObj = dataSnapshot.getValue(MyCourses.class);
                                                if (ValidationUtils.isValidCourse(courseObj)) {
                                                    courseObj.setKey(dataSnapshot.getKey());
                                                    MyCoursesModel.this.latestCreatedAt = courseObj.getCreatedAt();
                                                }
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                };
                lastCourseCreatedAtQuery.addValueEventListener(lastCourseListener);
            }

            // The feed listener is added after the optional newest-entry read has been registered.
            query.addChildEventListener(childListener);
        }
    }

    @Override
    public void attachPresenter(MyCoursesPresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void detachPresenter() {
        this.presenter = null;
    }


    @Override
    public void removeMyCoursesListener() {
        // Each feed listener is removed when it and courseRef are set. lastCourseListener exists
        // only after a call with count 10.
        if (courseRef != null && childListener != null) {
            courseRef.removeEventListener(childListener);
        }
        if (courseRef != null && lastCourseListener != null) {
            courseRef.removeEventListener(lastCourseListener);
        }


        // Only the listener of the latest fetchCourse call is held here; earlier ones were
        // replaced in the field.
        if (courseNodeRef != null && courseNodeListener != null)
            courseNodeRef.removeEventListener(courseNodeListener);
    }

    /**
     * Reads the organization's nuggets/course/<key> node once and sends it to the presenter, with
     * the callback picked by type; an entry with a null or empty key gets no callback. For key
     * "c1" and type "added", the node at nuggets/course/c1 becomes a Course with key "c1" and the
     * entry attached, passed to onMyCoursesAdded.
     */
    private void fetchCourse(Context context, final MyCourses myCourses, final String type) {
        if (myCourses.getKey() != null && !myCourses.getKey().isEmpty()) {
            String organizationKey = DataUtils.getOrganization(context);
            courseNodeRef = Helper.clientOrgRef(context).child(organizationKey).child("nuggets").child("course").child(myCourses.getKey());
            courseNodeRef.keepSynced(true);
            courseNodeListener = new ValueEventListener() {
                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    if (getPresenter() != null) {
                        getPresenter().onMyCoursesFailed();
                    }
                }

                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    courseNodeRef.removeEventListener(this);
                    if (dataSnapshot.getValue() != null) {
                        try {
                            Course course = dataSnapshot.getValue(Course.class);
                            // Links the feed entry, which holds progress and completion, to the
                            // course data.
                            course.setKey(dataSnapshot.getKey());
                            course.setMyCourses(myCourses);
                            if (getPresenter() != null) {
                                if (type.equalsIgnoreCase(addedType)) {
                                    getPresenter().onMyCoursesAdded(course);
                                } else if (type.equalsIgnoreCase(changedType)) {
                                    getPresenter().onMyCourseModified(course);
                                } else if (type.equalsIgnoreCase(removedType)) {
                                    getPresenter().onMyCourseRemoved(course);
                                }
                            }
                        } catch (Exception e) {
                            // Decode errors are only printed; the presenter receives no callback.
                            e.printStackTrace();
                        }
                    } else {
                        // A missing course node is reported as a failure whatever the type.
                        if (getPresenter() != null)
                            getPresenter().onMyCoursesFailed();
                    }
                }
            };
            courseNodeRef.addListenerForSingleValueEvent(courseNodeListener);
        }

    }


    /**
     * Callbacks read the presenter through here, so they see its current value, which may be null.
     */
    private MyCoursesPresenterContract getPresenter() {
        return presenter;
    }
}
