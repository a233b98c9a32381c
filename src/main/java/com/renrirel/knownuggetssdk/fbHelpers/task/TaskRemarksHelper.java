/*
 * Turns remarks added under a Firebase Realtime Database location into EventBus events for the
 * task screen. A caller passes the location and the remarks it already shows to
 * addChildEventListener, which attaches one shared listener held by the singleton;
 * removeChildEventListener detaches it. For each added remark not already in that list, the
 * listener posts remark events and, when the remark lists image URLs, image events as well.
 */
package com.renrirel.knownuggetssdk.fbHelpers.task;

import androidx.annotation.NonNull;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.renrirel.knownuggetssdk.bus.events.SharedTaskNewRemarkEvent;
import com.renrirel.knownuggetssdk.bus.events.SharedTaskNewRemarkImageEvent;
import com.renrirel.knownuggetssdk.bus.events.TaskImageAddEvent;
import com.renrirel.knownuggetssdk.bus.events.TaskRemarkAddEvent;
import com.renrirel.knownuggetssdk.modelClasses.HistoryRemark;
import com.renrirel.knownuggetssdk.modelClasses.TaskImage;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TaskRemarksHelper {
    /**
     * Created when the class loads; every caller shares this one instance and therefore one
     * listener and one stored location and list.
     */
    private static final TaskRemarksHelper ourInstance = new TaskRemarksHelper();

    public static TaskRemarksHelper getInstance() {
        return ourInstance;
    }

    private DatabaseReference sharedTaskRemarkRef;

    /**
     * Holds the caller's list itself rather than a copy, so changes the caller makes later also
     * change which remarks are skipped.
     */
    private List<HistoryRemark> historyRemarksWhenPageLoaded ;
    private ChildEventListener sharedTaskRemarkListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {
            if (dataSnapshot.getValue() == null) {
                return;
            }

            HistoryRemark remark = dataSnapshot.getValue(HistoryRemark.class);

            if (remark == null) {
                return;
            }
            // The database key is set before the duplicate check so that both the comparison and
            // the posted events carry it.
            remark.setKey(dataSnapshot.getKey());
            // Firebase reports every existing child as added when a listener is attached, so
            // remarks present at page load arrive here too and are dropped by this check, which
            // relies on HistoryRemark's equality.
            if (historyRemarksWhenPageLoaded.contains(remark)) {
                return;
            }
            if (remark.getImages() != null && !remark.getImages().isEmpty()) {
                // Each URL becomes a TaskImage stamped with the remark's creation time and author.
                ArrayList<TaskImage> images = new ArrayList<>();
                for (int i = 0; i < remark.getImages().size(); i++) {
                    TaskImage image = new TaskImage();
                    image.setUrl(remark.getImages().get(i));
                    image.setCreatedAt(remark.getCreatedAt());
                    image.setUserId(remark.getUserID());
                    images.add(image);
                }

                // With three image URLs this branch posts four events in this order: the
                // remark-add signal, the remark, the remark with its three images, and an
                // image-add event with count 3.
                EventBus.getDefault().post(new TaskRemarkAddEvent());
                EventBus.getDefault().post(new SharedTaskNewRemarkEvent(remark));

                EventBus.getDefault().post(new SharedTaskNewRemarkImageEvent(remark, images));

                TaskImageAddEvent event = new TaskImageAddEvent();
                event.setCount(images.size());
                EventBus.getDefault().post(event);

            } else {
                // Without images only the first two of those events are posted.
                EventBus.getDefault().post(new TaskRemarkAddEvent());
                EventBus.getDefault().post(new SharedTaskNewRemarkEvent(remark));
            }
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {

        }
    };

    private TaskRemarksHelper() {
    }

    /**
     * Registers the same listener object that removeChildEventListener later detaches, so the two
     * calls pair up on the stored reference.
     */
    public void addChildEventListener(DatabaseReference sharedTaskRemarkRef, List<HistoryRemark> historyRemarks) {
        historyRemarksWhenPageLoaded = historyRemarks;
        this.sharedTaskRemarkRef = sharedTaskRemarkRef;
        sharedTaskRemarkRef.addChildEventListener(sharedTaskRemarkListener);
    }

    public void removeChildEventListener() {
        // Does nothing if no listener was ever attached.
        if (sharedTaskRemarkRef != null)
            sharedTaskRemarkRef.removeEventListener(sharedTaskRemarkListener);
    }
}
