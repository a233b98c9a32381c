/*
 * Fills leaderboard entries with user records and runs a live leaderboard request for the
 * signed-in user. The static methods read users/<id> once per entry and join the lookups into one
 * task. getLeaderBoards pushes a request record under RPC/leaderBoard/request at the database
 * root, then listens on gamification/userLeaderboard/<uid> and relays each update to the given
 * callback. The response reference, its listener and the callback are shared instance fields that
 * removeLeaderBoardListeners clears or detaches.
 */
package com.renrirel.knownuggetssdk.fbHelpers.leaderBoard;

import android.content.Context;

import androidx.annotation.NonNull;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.leaderBoard.LeaderBoardResponse;
import com.renrirel.knownuggetssdk.modelClasses.leaderBoard.LeaderBoardResult;
import com.renrirel.knownuggetssdk.utils.DataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeaderBoardHelper {


    /**
     * Set by getLeaderBoards and cleared by removeLeaderBoardListeners; once null, updates are
     * dropped by the null checks.
     */
    private LeaderBoardLiveListener leaderBoardLiveListener;


    /**
     * Kept together with leaderBoardRespRef so the same listener can be detached from the same
     * reference later.
     */
    private ValueEventListener leaderBoardRespListener;
    private DatabaseReference leaderBoardRespRef;


    /**
     * Looks up the user for every entry and joins the lookups in input order, changing the entries
     * in place. Under Bolts whenAll, one entry whose user node is missing cancels the whole joined
     * task, unless another lookup failed, in which case it fails.
     */
    public static Task<List<LeaderBoardResult>> getLeaderBoardUsers(Context context, List<LeaderBoardResult> leaderBoardResults) {
        List<Task<LeaderBoardResult>> allTasks = new ArrayList<>();
        for (LeaderBoardResult result : leaderBoardResults) {
            allTasks.add(getUser(context, result, result.getId()));
        }
        return Task.whenAllResult(allTasks);
    }


    /**
     * Reads users/<id> once and attaches the mapped User, with its key, to the passed result; a
     * null mapping still completes with result unchanged, while a mapping DatabaseException or
     * NullPointerException fails the task.
     */
    public static Task<LeaderBoardResult> getUser(Context context, LeaderBoardResult result, String id) {
        String organization = DataUtils.getOrganization(context);
        Query userQuery = Helper.clientOrgRef(context).child(organization).child("users").child(id);
        userQuery.keepSynced(true);
        final TaskCompletionSource<LeaderBoardResult> userTcs = new TaskCompletionSource<>();
        userQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    try {
                        User user = snapshot.getValue(User.class);
                        if (user != null) {
                            user.setKey(snapshot.getKey());
                            result.setUser(user);
                        }
                        userTcs.setResult(result);
                    } catch (DatabaseException e) {
                        userTcs.setError(e);
                    } catch (NullPointerException e) {
                        userTcs.setError(e);
                    }
                } else {
                    // A missing user node cancels the task instead of failing it.
                    userTcs.setCancelled();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // setError throws IllegalStateException when the task is already complete; that
                // case is ignored.
                try {
                    userTcs.setError(error.toException());
                } catch (IllegalStateException e) {

                }
            }
        });
        return userTcs.getTask();
    }

    /**
     * Builds the response listener and attaches it to leaderBoardRespRef, which must be set first.
     * It stays attached and fires on every change: a null value calls nothing, a successful
     * response with results calls onLeaderBoardSuccess, and any other value, a mapping exception
     * or a cancel calls onEmptyLeaderboard.
     */
    private void setLeaderBoardRespListener() {
        leaderBoardRespListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {

                    List<LeaderBoardResult> leaderBoardResults = new ArrayList<>();
                    try {
                        LeaderBoardResponse leaderBoardResponse = snapshot.getValue(LeaderBoardResponse.class);
                        if(leaderBoardResponse !=null && leaderBoardResponse.isSuccess()  && leaderBoardResponse.getResults()!=null && !leaderBoardResponse.getResults().isEmpty()){
                            if (leaderBoardLiveListener != null) {
                                leaderBoardLiveListener.onLeaderBoardSuccess(leaderBoardResponse.getResults());
                            }
                        }else{
                            if (leaderBoardLiveListener != null) {
                                leaderBoardLiveListener.onEmptyLeaderboard();
                            }
                        }
                    } catch (Exception e) {
                        if (leaderBoardLiveListener != null) {
                            leaderBoardLiveListener.onEmptyLeaderboard();
                        }
                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                if (leaderBoardLiveListener != null) {
                    leaderBoardLiveListener.onEmptyLeaderboard();
                }
            }
        };
        leaderBoardRespRef.addValueEventListener(leaderBoardRespListener);
    }

    /**
     * Does nothing when there is no user or uid, so no callback ever fires. Otherwise it writes
     * the request under a push key without waiting for the write, then moves the response listener
     * onto the user's leaderboard node.
     */
    public void getLeaderBoards(Context context, String month, String year, LeaderBoardLiveListener leaderBoardLiveListener) {
        if (Helper.getUser() != null && Helper.getUserUid() != null) {
            this.leaderBoardLiveListener = leaderBoardLiveListener;
            Map<String, Object> reputationMap = new HashMap<>();
            reputationMap.put("userId", Helper.getUserUid());
            reputationMap.put("organization", DataUtils.getOrganization(context));
            reputationMap.put("month", month);
            reputationMap.put("year", year);
            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                    .child("RPC").child("leaderBoard").child("request").push().setValue(reputationMap);
            if (leaderBoardRespRef != null && leaderBoardRespListener != null) {
                leaderBoardRespRef.removeEventListener(leaderBoardRespListener);
            }
            leaderBoardRespRef = Helper.clientOrgRef(context).child(DataUtils.getOrganization(context)).child("gamification").child("userLeaderboard").child(Helper.getUserUid());
            // Each call detaches the previous listener, attaches a new one and replaces the stored
            // fields, so only one listener is attached at a time.
            setLeaderBoardRespListener();
        }
    }

    public interface LeaderBoardLiveListener {
        void onLeaderBoardSuccess(List<LeaderBoardResult> leaderBoardResults);

        void onEmptyLeaderboard();

        void onFailure(Exception e);

    }


    /**
     * Clears the callback first so any update still in flight is ignored, then detaches; the
     * reference and listener fields keep their values.
     */
    public void removeLeaderBoardListeners() {
        leaderBoardLiveListener = null;
        if (leaderBoardRespRef != null && leaderBoardRespListener != null) {
            leaderBoardRespRef.removeEventListener(leaderBoardRespListener);
        }

    }
}
