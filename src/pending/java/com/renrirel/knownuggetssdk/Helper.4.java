package com.renrirel.knownuggetssdk;

import android.content.Context;
import android.util.Log;

import bolts.CancellationToken;
import bolts.Task;
import bolts.TaskCompletionSource;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.FeedListItem;
import com.renrirel.knownuggetssdk.modelClasses.Group;
import com.renrirel.knownuggetssdk.modelClasses.Hit;
import com.renrirel.knownuggetssdk.modelClasses.ImageItem;
import com.renrirel.knownuggetssdk.modelClasses.LeaderboardItem;
import com.renrirel.knownuggetssdk.modelClasses.LeaderboardResponse;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.NuggetAlias;
import com.renrirel.knownuggetssdk.modelClasses.Organization;
import com.renrirel.knownuggetssdk.modelClasses.PlaylistResponse;
import com.renrirel.knownuggetssdk.modelClasses.Preferences;
import com.renrirel.knownuggetssdk.modelClasses.Project;
import com.renrirel.knownuggetssdk.modelClasses.RelatedNuggetsResponse;
import com.renrirel.knownuggetssdk.modelClasses.TaskImage;
import com.renrirel.knownuggetssdk.modelClasses.TaskRemark;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.chat.RecentChat;
import com.renrirel.knownuggetssdk.modelClasses.chat.RecentChatData;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.Logger;

import j$.util.concurrent.ConcurrentHashMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static lookups that turn one-shot Firebase reads, or request/response exchanges through the
 * database, into Bolts Tasks.
 */
public class Helper {

    // ids of users whose nodes have already been marked keepSynced
    private static final Set syncedUserIds = ConcurrentHashMap.newKeySet();
    public static Task<ArrayList<AttendanceEvent>> getLastCheckInEvent(final Context context, User user) {
        // A null user means the signed-in user's own events are read.
        String userId = (user == null) ? getUserUid(context) : user.getKey();
        final TaskCompletionSource<ArrayList<AttendanceEvent>> source = new TaskCompletionSource<>();

        ArrayList<AttendanceEvent> eventList = new ArrayList<>();
        // The query is ordered by createdAt and limited to the last entry, so at most one child,
        // the newest event, comes back.
        Query dbr = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("attendanceEvents").child(userId).orderByChild("createdAt").limitToLast(1);
        dbr.keepSynced(true);
        dbr.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        AttendanceEvent event = snapshot.getValue(AttendanceEvent.class);
                        if (event != null) {
                            // The list holds the newest event only if it is a check-in. Any other
                            // newest event is added as a null entry, and no events give an empty
                            // list. Callers must tell these three cases apart.
                            if (event.getEvent().equals("checkIn")) {
                                eventList.add(event);
                            } else {
                                eventList.add(null);
                            }
                        }
                    }
                }
                source.setResult(eventList);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                source.trySetError(databaseError.toException());
            }
        });
        return source.getTask();
    }
    /**
     * skip and length are forwarded as paging values with the badge and organization. The request
     * also carries the current time as createdAt.
     */
    public static Task<List<LeaderboardItem>> getLeaderboard(final Context context, String badge, int skip, int length) {
        final TaskCompletionSource<List<LeaderboardItem>> source = new TaskCompletionSource<>();
        Map<String, Object> params = new HashMap<>();
        params.put("createdAt", System.currentTimeMillis());
        params.put("badge", badge);
        params.put("skip", skip);
        params.put("length", length);
        params.put("organization", DataUtils.getOrganization(context));
        // push() creates a unique key on the client, so the matching response path is known before
        // the request is written.
        DatabaseReference requestDbr = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("leaderboardRequest").child("request").push();
        String key = requestDbr.getKey();
        requestDbr.setValue(params);

        // the answer to the pushed request arrives under response/<key>
        DatabaseReference responseDbr = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("leaderboardRequest").child("response").child(key);
        // The value listener first fires with no data and stays attached. The result is set only
        // once a non-null response is parsed.
        responseDbr.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Null or unparsable responses are skipped while waiting for the real answer.
                if (dataSnapshot.getValue() != null) {
                    LeaderboardResponse response = dataSnapshot.getValue(LeaderboardResponse.class);
                    if(response != null) {
                        source.setResult(response.getResults());
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                source.trySetError(databaseError.toException());
            }
        });
        return source.getTask();
    }
    public static Task<List<Group>> getMyGroups(final Context context) {
        final TaskCompletionSource<List<Group>> source = new TaskCompletionSource<>();
        final List<Group> groups = new ArrayList<>();

        String organization = DataUtils.getOrganization(context);
        DatabaseReference dbr = clientOrgRef(context).child(organization).child("groups");
        dbr.keepSynced(true);
        dbr.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing groups node gives an empty list, not an error.
                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        Group group = snapshot.getValue(Group.class);
                        if (group != null) {
                            group.setKey(snapshot.getKey());
                            List<String> memberIds = new ArrayList<>();
                            // Member ids are the keys of the members child. Only groups that list
                            // the signed-in user's uid are returned.
                            DataSnapshot dataSnapshot1 = snapshot.child("members");
                            for(DataSnapshot snapshot1 : dataSnapshot1.getChildren()) {
                                memberIds.add(snapshot1.getKey());
                            }
                            group.setMemberIds(memberIds);
                            if (group.getMemberIds().contains(getUserUid(context))) {
                                groups.add(group);
                            }
                        }
                    }
                    source.setResult(groups);
                } else {
                    source.setResult(groups);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                source.trySetError(databaseError.toException());
            }
        });
        return source.getTask();
    }
    public static Task<Nugget> getNugget(final Context context, final String nuggetId, final String classificationType) {

        String organization = DataUtils.getOrganization(context);
        // Nuggets are stored under their classification type, so both the id and the type are
        // needed to locate one.
        DatabaseReference reference = clientOrgRef(context).child(organization).child("nuggets").child(classificationType).child(nuggetId);
        reference.keepSynced(true);

        final TaskCompletionSource<Nugget> source = new TaskCompletionSource<>();
        Log.d("Helper", "" + reference.toString());
        Logger.addRecordToLog("Helper" + reference.toString());
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A null snapshot cancels the task. Parse failures and null-pointer failures
                // become task errors.
                if (dataSnapshot != null) {
                    try {
                        Nugget nugget = dataSnapshot.getValue(Nugget.class);
                        // The raw snapshot value is passed as a map alongside the parsed Nugget.
                        setPayloadMap((HashMap<String, Object>) dataSnapshot.getValue(), nugget);
                        if (nugget != null) {
                            nugget.setKey(dataSnapshot.getKey());
                        }
                        source.setResult(nugget);
                    } catch (DatabaseException e) {
                        source.setError(e);
                    } catch (NullPointerException e) {
                        source.setError(e);
                    }
                } else {
                    source.setCancelled();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                try {
                    source.trySetError(databaseError.toException());
                } catch (IllegalStateException ignore) {

                }
            }
        });
        return source.getTask();
    }
    public static Task<NuggetAlias> getNuggetId(final Context context, String nuggetAlias) {

        String organization = DataUtils.getOrganization(context);
        final TaskCompletionSource<NuggetAlias> source = new TaskCompletionSource<>();

        final DatabaseReference reference = clientOrgRef(context).child(organization).child("nuggetAlias").child(nuggetAlias);
        reference.keepSynced(true);
        // An empty or null alias completes the task with null right away. The isCancelled checks
        // below only guard against a cancelled task, not one already completed.
        if (nuggetAlias == null || nuggetAlias.isEmpty()) {
            source.setResult(null);
        }
        reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The listener is removed on its first callback, so only the first value is
                // delivered.
                reference.removeEventListener(this);
                if (dataSnapshot.getValue() != null && dataSnapshot.getChildren() != null) {
                    NuggetAlias nuggetAlias1 = dataSnapshot.getValue(NuggetAlias.class);
                    if (!source.getTask().isCancelled()) {
                        source.setResult(nuggetAlias1);
                    }
                } else {
                    if (!source.getTask().isCancelled()) {
                        source.setResult(null);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A read error completes with null instead of an error, the same as a missing
                // alias.
                if (!source.getTask().isCancelled()) {
                    source.trySetResult(null);
                }
            }
        });
        return source.getTask();
    }
    public static Task<Nugget> getNuggetWithCancellationToken(final Context context, final String nuggetId, final String classificationType, final CancellationToken cancellationToken) {
        String organization = DataUtils.getOrganization(context);
        final DatabaseReference reference = clientOrgRef(context).child(organization).child("nuggets").child(classificationType).child(nuggetId);
        reference.keepSynced(true);
        LogUtils.LOGE("Helper", "DBRef - getNuggetWithCancellationToken() : " + reference.toString());

        final TaskCompletionSource<Nugget> source = new TaskCompletionSource<>();
        reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Removing the listener on its first callback turns this into a one-time read
                // while still using addValueEventListener.
                reference.removeEventListener(this);
                // A requested cancellation leaves the task incomplete. Otherwise a missing nugget
                // or a failed parse both complete with null rather than an error.
                if (cancellationToken == null || !cancellationToken.isCancellationRequested()) {

                    if (dataSnapshot.getValue() != null) {
                        try {
                            Nugget nugget = dataSnapshot.getValue(Nugget.class);
                            if (nugget != null) {
                                nugget.setKey(dataSnapshot.getKey());
                            }
                            source.setResult(nugget);
                        } catch (Exception ex) {
                            source.setResult(null);
                        }
                    } else {
                        source.setResult(null);
                    }

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                try {
                    source.trySetError(databaseError.toException());
                } catch (IllegalStateException ignore) {

                }
            }
        });
        return source.getTask();
    }
    public static Task<List<Nugget>> getNuggets(final Context context, ArrayList<Hit> nuggetIds) {

        // nuggetIds must not be null. An empty list gives an empty result.
        Log.d("Helper", "getNuggets: Count = " + String.valueOf(nuggetIds.size()));
        Logger.addRecordToLog("Helper" + String.valueOf(nuggetIds.size()));
        List<Task<Nugget>> nuggetTaskList = new ArrayList<>();
        for (Hit id : nuggetIds) {
            Log.d("Helper", "getNuggets: nuggetId = " + id.get_id());
            Logger.addRecordToLog("HelpergetNuggets: nuggetId = " + id.get_id());
            nuggetTaskList.add(getNugget(context, id.get_id(), id.getClassificationType()));
        }
        // whenAllResult returns the nuggets in the same order as the hits. If any single read
        // fails, the whole task fails.
        return Task.whenAllResult(nuggetTaskList);
    }
    public static Task<Organization> getOrganization(final Context context) {
        final TaskCompletionSource<Organization> source = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);
        clientOrgRef(context).child(organization).child("details").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing details node parses to null, so the task completes with a null
                // Organization.
                Organization org = dataSnapshot.getValue(Organization.class);
                source.setResult(org);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                source.trySetError(databaseError.toException());
            }
        });
        return source.getTask();
    }
    public static Task<PlaylistResponse> getPlaylist(final Context context, String playlistId, final CancellationToken cancellationToken) {
        final TaskCompletionSource<PlaylistResponse> source = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);
        Map<String, Object> params = new HashMap<>();
        params.put("playlistId", playlistId);
        params.put("organization", organization);
        DatabaseReference requestDbr = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("getPlaylist").child("request").push();
        String key = requestDbr.getKey();
        requestDbr.setValue(params);

        // The response arrives under response/<key>, mirroring the pushed request key.
        DatabaseReference responseDbr = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("getPlaylist").child("response").child(key);
        responseDbr.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Once cancellation is requested, updates are ignored and the returned task is
                // never completed.
                if (cancellationToken == null || !cancellationToken.isCancellationRequested()) {
                    // The isCompleted guard keeps later changes to the response node from setting
                    // a second result.
                    if (dataSnapshot != null && dataSnapshot.getValue() != null && !source.getTask().isCompleted()) {
                        source.setResult(dataSnapshot.getValue(PlaylistResponse.class));
                    }
                }
            }

            // Read errors are not reported, so the task stays pending if the response path cannot
            // be read.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        return source.getTask();
    }
    public static Task<Preferences> getPreferences(final Context context) {
        final TaskCompletionSource<Preferences> source = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);
        DatabaseReference dbr = clientOrgRef(context).child(organization).child("users").child(getUserUid(context)).child("preferences");
        dbr.keepSynced(true);
        dbr.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Absent preferences complete with null rather than an error.
                if (dataSnapshot.getValue() != null) {
                    Preferences preferences = dataSnapshot.getValue(Preferences.class);
                    source.setResult(preferences);
                } else {
                    source.setResult(null);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                source.trySetError(databaseError.toException());
            }
        });
        return source.getTask();
    }
    public static Task<ArrayList<TaskImage>> getProgressImagesOfSubTask(final Context context, String shareId, int index) {

        final TaskCompletionSource<ArrayList<TaskImage>> source = new TaskCompletionSource<>();
        final ArrayList<TaskImage> imageList = new ArrayList<>();
        String organization = DataUtils.getOrganization(context);
        // Images are read from taskProgress/<shareId>/<uid>/<index>/images. The index is stored as
        // a string key, so index 2 becomes the child "2".
        DatabaseReference dbr = clientOrgRef(context).child(organization).child("taskProgress").child(shareId).child(getUserUid(context)).child(Integer.toString(index)).child("images");
        dbr.keepSynced(true);
        dbr.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing images node gives an empty list.
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                        ImageItem imageItem = snapshot.getValue(ImageItem.class);
                        if (imageItem != null) {
                            // Only url and createdAt are copied from each ImageItem into the
                            // TaskImage.
                            TaskImage image = new TaskImage();
                            image.setUrl(imageItem.getUrl());
                            image.setCreatedAt(imageItem.getCreatedAt());
                            imageList.add(image);
                        }
                    }
                }
                source.setResult(imageList);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                source.trySetError(databaseError.toException());
            }
        });
        return source.getTask();
    }
    public static Task<List<String>> getProjectNames(final Context context, final CancellationToken cancellationToken) {
        final TaskCompletionSource<List<String>> source = new TaskCompletionSource<>();
        final List<String> projects = new ArrayList<>();
        String organization = DataUtils.getOrganization(context);
        final DatabaseReference reference = clientOrgRef(context).child(organization).child("projects");
        reference.keepSynced(true);
        reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                reference.removeEventListener(this);
                // The token is checked only after the read arrives. A cancelled request completes
                // the task as cancelled instead of with a result.
                if (cancellationToken != null && cancellationToken.isCancellationRequested()) {
                    source.setCancelled();
                    return;
                }
                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        Project project = child.getValue(Project.class);
                        // Projects flagged as deleted are left out.
                        if (project != null && !project.isIsDeleted()) {
                            projects.add(project.getName());
                        }
                    }
                }
                source.setResult(projects);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                source.trySetError(databaseError.toException());
            }
        });
        return source.getTask();
    }
    public static Task<List<Project>> getProjects(final Context context, final CancellationToken cancellationToken) {
        final TaskCompletionSource<List<Project>> source = new TaskCompletionSource<>();
        final List<Project> projects = new ArrayList<>();
        String organization = DataUtils.getOrganization(context);
        final DatabaseReference reference = clientOrgRef(context).child(organization).child("projects");
        reference.keepSynced(true);
        reference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                reference.removeEventListener(this);
                // Same cancellation rule as getProjectNames: it is checked after the read and ends
                // the task as cancelled.
                if (cancellationToken != null && cancellationToken.isCancellationRequested()) {
                    source.setCancelled();
                    return;
                }
                if (dataSnapshot.getValue() != null) {
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        // Each child is parsed on its own, so one malformed project is skipped
                        // without losing the rest.
                        try {
                            Project project = child.getValue(Project.class);
                            if (project != null && !project.isIsDeleted()) {
                                projects.add(project);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                source.setResult(projects);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                source.trySetError(databaseError.toException());
            }
        });
        return source.getTask();
    }
    public static Task<RecentChat> getRecentChatMessage(Context context, String recentId) {

        final TaskCompletionSource<RecentChat> source = new TaskCompletionSource<>();
        String userId = getUserUid(context);
        String organization = DataUtils.getOrganization(context);
        DatabaseReference dbr = clientOrgRef(context).child(organization).child("chat").child("recentContacts").child(userId).child(recentId);
        dbr.keepSynced(true);
        dbr.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing entry completes with null.
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    RecentChat recent = dataSnapshot.getValue(RecentChat.class);
                    source.setResult(recent);
                } else {
                    source.setResult(null);
                }
            }

            // Read errors are ignored here, so the task stays pending if the read is refused.
            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        return source.getTask();
    }
    public static Task<RecentChatData> getRecentChatUser(Context context, String recentId) {
        final TaskCompletionSource<RecentChatData> source = new TaskCompletionSource<>();
        String organization = DataUtils.getOrganization(context);
        DatabaseReference dbr = clientOrgRef(context).child(organization).child("users").child(recentId);
        // Set.add returns true only for an id not yet present, so keepSynced is called once per
        // user id for the life of the process.
        if (syncedUserIds.add(recentId)) {
            dbr.keepSynced(true);
        }
        dbr.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    try {
                        User user = dataSnapshot.getValue(User.class);
                        // && binds tighter than ||, so this reads as (user != null && phone not
                        // empty) || hasPhone. Any exception thrown here, a null user included, is
                        // caught below and yields an empty RecentChatData.
                        if (user != null && !user.getPhone().isEmpty() || user.isHasPhone()) {
                            user.setKey(dataSnapshot.getKey());
                            RecentChatData recentChatData = new RecentChatData();
                            recentChatData.setUser(user);
                            recentChatData.setType("user");
                            recentChatData.setRecentChatId(user.getKey());
                            source.setResult(recentChatData);
                        } else {
                            RecentChatData recentChatData = new RecentChatData();
                            source.setResult(recentChatData);
                        }
                    } catch (Exception e) {
                        RecentChatData recentChatData = new RecentChatData();
                        source.setResult(recentChatData);
                        e.printStackTrace();
                    }
                } else {
                    // Every outcome except a read error completes with a RecentChatData. When the
                    // user cannot be shown, it is an empty one.
                    RecentChatData recentChatData = new RecentChatData();
                    source.setResult(recentChatData);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // An error is reported only if a result has not already been set.
                if (!source.getTask().isCompleted()) {
                    source.trySetError(databaseError.toException());
                }
            }
        });
        return source.getTask();
    }
    public static Task<List<FeedListItem>> getRelatedNuggets(final Context context, String nuggetId) {
        final TaskCompletionSource<List<FeedListItem>> source = new TaskCompletionSource<>();
        Map<String, Object> params = new HashMap<>();
        params.put("nuggetId", nuggetId);
        params.put("userId", getUserUid(context));
        DatabaseReference requestDbr = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("relatedNuggets").child("request").push();
        String key = requestDbr.getKey();
        
        DatabaseReference responseDbr = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference().child("relatedNuggets").child("response").child(key);
        responseDbr.keepSynced(true);
        final List<FeedListItem> nuggetList = new ArrayList<>();
        // The listener is attached before the request is written, so the response path is already
        // watched when the request goes out.
        responseDbr.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    RelatedNuggetsResponse response = dataSnapshot.getValue(RelatedNuggetsResponse.class);
                    if (response != null) {
                        // With a count of zero or less, the nugget and author lists are not read
                        // and the result is an empty list.
                        if(response.getCount() > 0) {
                            List<Nugget> nuggets = response.getNuggets();
                            List<User> authors = response.getAuthors();
                            int i = 0;
                            for (Nugget nugget : nuggets) {
                                FeedListItem item = new FeedListItem();
                                item.setNugget(nugget);
                                // Authors are paired with nuggets by position, so authors needs at
                                // least as many entries as nuggets. For example, nugget 0 gets
                                // author 0 and nugget 1 gets author 1.
                                item.setAuthor(authors.get(i));
                                i++;
                                nuggetList.add(item);
                            }
                        }
                    }
                    source.setResult(nuggetList);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                source.trySetError(databaseError.toException());
            }
        });
        requestDbr.setValue(params);
        return source.getTask();
    }
    public static Task<TaskRemark> getRemark(Context context, Nugget nugget, int index) {
        final TaskCompletionSource<TaskRemark> source = new TaskCompletionSource<>();
        String taskId = nugget.getKey();
        String organization = DataUtils.getOrganization(context);
        // This reads taskProgress/<taskId>/<uid>/<index>, the parent of the images node read by
        // getProgressImagesOfSubTask.
        DatabaseReference dbr = clientOrgRef(context).child(organization).child("taskProgress").child(taskId).child(getUserUid(context)).child(Integer.toString(index));
        dbr.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The result is set only when data exists, so a missing remark leaves the task
                // pending.
                if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                    TaskRemark remark = dataSnapshot.getValue(TaskRemark.class);
                    source.setResult(remark);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                source.trySetError(databaseError.toException());
            }
        });
        return source.getTask();
    }

}
