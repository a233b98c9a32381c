/*
 * Loads the current user's nearby-timer settings from Firebase and reports them to an attached
 * presenter. getNearbyTimer reads the organisation's users/<uid> node once and maps it to User. It
 * calls onNearbyTimerSuccess with the NearBy, or onNearbyTimerFailed when NearBy is missing,
 * mapping throws, or the read is cancelled. The caller attaches and detaches the presenter, and
 * every callback checks it again, so a detach during the read silences the result.
 */
package com.renrirel.knownuggetssdk.views.beaconUserList.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.modelClasses.NearBy;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.views.beaconUserList.interfaces.BeaconNearbyModelContract;
import com.renrirel.knownuggetssdk.views.beaconUserList.interfaces.BeaconUserListPresenterContract;

public class BeaconNearbyModel implements BeaconNearbyModelContract {

    /**
     * Null until attachPresenter is called and again after detachPresenter. Nothing is fetched or
     * reported while it is null.
     */
    BeaconUserListPresenterContract presenter;

    //attach presenter
    @Override
    public void attachPresenter(BeaconUserListPresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void detachPresenter() {
        presenter = null;
    }

    @Override
    public void getNearbyTimer(Context context) {
        // With no presenter attached, no read is started at all, so attachPresenter must be called
        // before this method.
        if (getPresenter() != null) {
            String clientOrgId = DataUtils.getOrganization(context);
            DatabaseReference dr = Helper.clientOrgRef(context).child(clientOrgId).child("users").child(Helper.getUserUid(context));
            // keepSynced keeps this node cached locally, so the one-shot read can be answered from
            // the local copy.
            dr.keepSynced(true);
            dr.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Removing the listener on its first delivery turns the persistent
                    // addValueEventListener into a single read. Later changes to the user record
                    // are not reported.
                    dr.removeEventListener(this);
                    // A missing user record is reported as a timer failure.
                    if (dataSnapshot.getValue() != null) {
                        try {
                            User user = dataSnapshot.getValue(User.class);
                            NearBy nearBy = user.getNearBy();
                            if (getPresenter() != null) {
                                if (nearBy != null) {
                                    getPresenter().onNearbyTimerSuccess(user.getNearBy());
                                } else {
                                    getPresenter().onNearbyTimerFailed();
                                }
                            }
                        } catch (Exception e) {
                            if (getPresenter() != null) {
                                getPresenter().onNearbyTimerFailed();
                            }
                            e.printStackTrace();
                        }
                    } else if (getPresenter() != null) {
                        getPresenter().onNearbyTimerFailed();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    if (getPresenter() != null) {
                        getPresenter().onNearbyTimerFailed();
                    }
                }
            });
        }
    }

    private BeaconUserListPresenterContract getPresenter() {
        return presenter;
    }
}
