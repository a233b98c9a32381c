/*
 * Reads and writes group chat data in a Firebase Realtime Database tree found under the client
 * organization reference, then the organization id, then "chat". Group messages are stored as maps
 * under groupMessages/<group>/<push key>. Image, video and PDF messages also get an entry under
 * mediaCenter/<group>/<tab> with the same key. The upload methods send bytes either through
 * MediaFileUplaodApi multipart requests or to Firebase Storage, chosen by
 * MediaUploadConfig.INSTANCE.selectVideoUploadUrl(). After a successful upload they write the
 * message and push a notification request. Reads return Bolts tasks, and the latest-messages read
 * also stores its query and listener in static fields.
 */
package com.renrirel.knownuggetssdk.views.chat;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.activities.MediaUploadConfig;
import com.renrirel.knownuggetssdk.modelClasses.ChatMessage;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.MediaFileUplaodApi;
import com.renrirel.knownuggetssdk.utils.FileHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;

/**
 * Every member is static, so the class is used without instances. The three static fields below
 * are the only state shared between calls.
 */
public class GroupChatHelper extends BaseChatFbHelper {
    /**
     * These statics hold only the most recent latest-messages query and its listener. Each call
     * to getLatestGroupMessages debounces with its own timer and removes its own listener, whatever
     * later calls store here.
     */
    private static Timer refreshTimer;
    /**
     * Overwritten by every getLatestGroupMessages call, so it holds the query built by the most
     * recent call.
     */
    private static Query groupQuery;
    /**
     * Overwritten together with groupQuery. The listener removes itself from its own captured
     * query, not from whatever this field holds later.
     */
    private static ValueEventListener groupListener;

    /**
     * Returns the timer created by the most recent snapshot in any latest-messages listener.
     * Cancelling it discards that listener's pending delivery, if it has not yet run.
     */
    static Timer getRefreshTimer() {
        return refreshTimer;
    }

    static Query getGroupQuery() {
        return groupQuery;
    }

    static ValueEventListener getGroupListener() {
        return groupListener;
    }

    /**
     * Called from onDataChange on the database callback thread each time a snapshot arrives,
     * replacing the previous timer reference.
     */
    static void setRefreshTimer(Timer timer) {
        GroupChatHelper.refreshTimer = timer;
    }

    /**
     * Delegates to pushGroupImage, which writes both the group message and the "media"
     * media-center entry.
     */
    static void sendGroupImage(Context context, String groupkey, String url, ChatMessage replyFor) {
        pushGroupImage(context, groupkey, url,replyFor);
    }

    /**
     * The message length is passed last here, but earlier in pushGroupVideo's own parameter list.
     * A value of 0 leaves the "length" field out.
     */
    static void sendGroupVideo(Context context, String groupkey, String videoUrl, String imgUrl, long size, ChatMessage replyFor, long length) {
        pushGroupVideo(context, groupkey, videoUrl, imgUrl, size, replyFor,length);
    }

    /**
     * Unlike the image and video senders, the audio path writes no media-center entry.
     */
    static void sendGroupAudio(Context context, String key, String audioUrl, long duration, long size, ChatMessage replyFor) {
        sendChatAudio(context, key, audioUrl, duration, size, replyFor);
    }

    /**
     * Builds a query for the last count messages of the group by key and listens for value
     * changes. Snapshots are debounced, and the first delivered one completes the task with its
     * messages. The listener is removed at that point, so this is a one-shot read that tolerates
     * bursts. The context must be an Activity, because the result is built on its UI thread. A
     * group with no messages yields an empty list.
     */
    public static Task<ArrayList<ChatMessage>> getLatestGroupMessages(final Context context, int count, String groupKey) {
        final TaskCompletionSource<ArrayList<ChatMessage>> source = new TaskCompletionSource<>();
        final ArrayList<ChatMessage> messages = new ArrayList<>();
        String organizationId = DataUtils.getOrganization(context);
        groupQuery = Helper.clientOrgRef(context)
                .child(organizationId)
                .child("chat")
                .child("groupMessages")
                .child(groupKey).orderByKey().limitToLast(count);
        // Keeps the local cache for this location synchronized, so later reads of the same group
        // can be answered from the cache.
        groupQuery.keepSynced(true);
        // Local copy for the inner classes. A later call reassigns groupQuery, but this listener
        // still removes itself from the query it was added to.
        final Query query = groupQuery;
        groupListener = new ValueEventListener() {
            // Per-listener timer, separate from the static refreshTimer. It lets a new snapshot
            // cancel this listener's own pending delivery.
            private Timer callTimer;

            @Override
            public void onDataChange(@NonNull final DataSnapshot snapshot) {
                Log.d("chatSnapsho", "TT " + snapshot.getValue());
                // Captured because inside the TimerTask and Runnable, `this` would refer to those
                // objects and not to the listener.
                final ValueEventListener self = this;
                // Cancelling the earlier timer drops its scheduled task. For example, snapshots
                // arriving at 0 ms and 300 ms leave a single delivery at 1000 ms that carries the
                // second snapshot.
                if (callTimer != null) {
                    callTimer.cancel();
                }
                // A fresh Timer is needed for each snapshot, because a cancelled Timer cannot
                // schedule again.
                final Timer timer = new Timer();
                callTimer = timer;
                setRefreshTimer(timer);
                // Debounce snapshot bursts; only the last one within 700 ms is delivered
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Stops this timer's background thread after its single run, since the
                        // Timer is never reused.
                        timer.cancel();
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("chatSnapshot", "" + snapshot.getValue());
                                // The listener is removed before parsing, so no further snapshots
                                // reach it once a result is chosen.
                                query.removeEventListener(self);
                                if (snapshot.getValue() != null) {
                                    // Children come in ascending key order because of orderByKey,
                                    // so the list runs oldest to newest within the last count
                                    // messages.
                                    for (DataSnapshot snap : snapshot.getChildren()) {
                                        ChatMessage message = snap.getValue(ChatMessage.class);
                                        if (message != null) {
                                            // The key is not part of the stored value, so it is
                                            // copied from the snapshot onto the model.
                                            message.setKey(snap.getKey());
                                            messages.add(message);
                                        }
                                    }
                                }
                                // A Bolts TaskCompletionSource throws if a result is set twice.
                                // The check keeps a late error or delivery from failing.
                                if (!source.getTask().isCompleted()) {
                                    source.setResult(messages);
                                }
                            }
                        });
                    }
                }, 700L);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // Same guard: an error that arrives after a delivered result is ignored.
                if (!source.getTask().isCompleted()) {
                    source.setError(error.toException());
                }
            }
        };
        if (groupQuery != null) {
            // Adding a value listener makes Firebase fire onDataChange with the current data,
            // which starts the first debounce.
            groupQuery.addValueEventListener(groupListener);
        }

        // The task completes only after the debounced delivery runs, or when the listener is
        // cancelled.
        return source.getTask();
    }

    /**
     * Loads one page of messages older than startIndex. Because endAt is inclusive,
     * limitToLast(count + 1) fetches the anchor message as well, and the loop drops it. For
     * example, count 20 with anchor key K fetches up to 21 children ending at K and returns up to
     * 20. Items already in availableItems are skipped by contains(), so this depends on
     * ChatMessage's equality.
     */
    public static Task<ArrayList<ChatMessage>> getOldGroupMessages(Context context, String startIndex, int count,
                                                                   String groupKey,
                                                                   ArrayList<ChatMessage> availableItems) {
        final TaskCompletionSource<ArrayList<ChatMessage>> source = new TaskCompletionSource<>();
        final ArrayList<ChatMessage> messages = new ArrayList<>();
        String organizationId = DataUtils.getOrganization(context);
        Query messagesQuery = Helper.clientOrgRef(context)
                .child(organizationId)
                .child("chat")
                .child("groupMessages")
                .child(groupKey).orderByKey().endAt(startIndex).limitToLast(count + 1);
        messagesQuery.keepSynced(true);
        // A single-value listener fires once and detaches itself, so no removal is needed here.
        messagesQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    for (DataSnapshot snap : snapshot.getChildren()) {
                        ChatMessage message = snap.getValue(ChatMessage.class);
                        // The key has to be set before the comparisons below, since both the
                        // anchor check and contains() may depend on it.
                        message.setKey(snap.getKey());
                        if (!startIndex.equals(message.getKey()) && !availableItems.contains(message)) {
                            messages.add(message);
                        }
                    }
                }
                // Completes with an empty list when the range has no children, or when every child
                // is filtered out.
                source.setResult(messages);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                source.setError(error.toException());
            }
        });
        return source.getTask();
    }

    /**
     * Loads every message whose key lies between startIndex and replyKey, both inclusive, with no
     * count limit. Only replyKey itself is dropped, so the startIndex message is returned unless
     * availableItems already contains it. For example, with keys A to E, startIndex B and replyKey
     * E, the method returns B, C and D, minus any already held.
     */
    public static Task<ArrayList<ChatMessage>> getOldReplyGroupMessages(Context context, String replyKey, String startIndex, String groupKey,
                                                                        ArrayList<ChatMessage> availableItems) {
        final TaskCompletionSource<ArrayList<ChatMessage>> source = new TaskCompletionSource<>();
        final ArrayList<ChatMessage> messages = new ArrayList<>();
        String organizationId = DataUtils.getOrganization(context);
        Query messagesQuery = Helper.clientOrgRef(context)
                .child(organizationId)
                .child("chat")
                .child("groupMessages")
                .child(groupKey).orderByKey().endAt(replyKey).startAt(startIndex);
        messagesQuery.keepSynced(true);
        messagesQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                if (snapshot.getValue() != null) {
                    for (DataSnapshot snap : snapshot.getChildren()) {
                        ChatMessage message = snap.getValue(ChatMessage.class);
                        message.setKey(snap.getKey());
                        // Unlike getOldGroupMessages, the excluded key here is the upper bound
                        // replyKey, not startIndex.
                        if (!replyKey.equals(message.getKey()) && !availableItems.contains(message)) {
                            messages.add(message);
                        }
                    }
                }
                source.setResult(messages);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                source.setError(error.toException());
            }
        });
        return source.getTask();
    }

    /**
     * Removes the entry at mediaCenter/<group>/<activeTab>/<messageKey>. The tab names written in
     * this class are "media", "docs" and "video". If any argument is null or empty, the method
     * returns silently without writing.
     */
    public static void markMediaCenterAsDelete(Context context, String groupKey, String messageKey, String activeTab) {
        if (context == null || groupKey == null || groupKey.isEmpty() || messageKey == null || messageKey.isEmpty()
                || activeTab == null || activeTab.isEmpty()) {
            return;
        }
        String organizationId = DataUtils.getOrganization(context);
        Helper.clientOrgRef(context).child(organizationId)
                .child("chat")
                .child("mediaCenter")
                .child(groupKey)
                .child(activeTab)
                .child(messageKey)
                .removeValue();
    }

    /**
     * Soft-deletes a message. updateChildren merges the flags into the existing message, so its
     * other fields stay in place. If the context or either key is null or empty, nothing is
     * written.
     */
    public static void markMessageAsDelete(Context context, String groupKey, String messageKey, int pos) {
        if (context == null || groupKey == null || groupKey.isEmpty() || messageKey == null || messageKey.isEmpty()) {
            return;
        }
        HashMap<String, Object> messageMap = new HashMap<>();
        String organizationId = DataUtils.getOrganization(context);
        messageMap.put("deleted", true);
        // The "propagate" flag is added only when pos is 0. For any other pos, only "deleted" is
        // set.
        if (pos == 0) {
            messageMap.put("propagate", true);
        }
        Helper.clientOrgRef(context).child(organizationId)
                .child("chat")
                .child("groupMessages")
                .child(groupKey)
                .child(messageKey)
                .updateChildren(messageMap);
    }

    /**
     * Sets status "seen" on the current user's recentContacts entry for contactKey. Because
     * updateChildren is used, the entry's other fields are kept.
     */
    public static void markMessageAsSeen(Context context, String contactKey) {
        if (context == null || contactKey == null || contactKey.isEmpty()) {
            return;
        }
        String organizationId = DataUtils.getOrganization(context);
        DatabaseReference recentContactRef = Helper.clientOrgRef(context).child(organizationId)
                .child("chat")
                .child("recentContacts")
                .child(Helper.getUserUid(context))
                .child(contactKey);
        HashMap<String, Object> updateRecentContacts = new HashMap<>();
        updateRecentContacts.put("status", "seen");
        recentContactRef.updateChildren(updateRecentContacts);
    }

    /**
     * Builds an audio message and stores it under a new push key. ServerValue.TIMESTAMP is a
     * placeholder that the database replaces with server time on write.
     */
    private static void sendChatAudio(final Context context, final String key, final String audioUrl, final long duration, long size, ChatMessage replyFor) {
        HashMap<String, Object> map = new HashMap<>();
        String organizationId = DataUtils.getOrganization(context);
        map.put("from", Helper.getUserUid(context));
        map.put("audioURL", audioUrl);
        map.put("length", duration);
        map.put("size", size);
        map.put("type", "audio");
        map.put("timestamp", ServerValue.TIMESTAMP);
        if (replyFor != null) {
            map.put("replyFor", buildReplyFor(replyFor));
        }
        DatabaseReference groupReference = Helper.clientOrgRef(context).child(organizationId).child("chat").child("groupMessages").child(key);
        // push() creates a unique, time-ordered key on the client without any network round trip.
        // Writing through child(key) stores the message at that same location.
        DatabaseReference pushKey = groupReference.push();
        groupReference.child(pushKey.getKey()).setValue(map);
    }

    /**
     * Convenience overload that sends the request with no mentions.
     */
    public static void sendChatNotificationToGroup(final Context context, String key, String message) {
        sendChatNotificationToGroup(context, key, message, null);
    }

    /**
     * Writes a GIF message. Its timestamp comes from the device clock, unlike the server timestamp
     * used for audio and text. No media-center entry is written for it.
     */
    public static void sendGroupChatGifImage(final Context context, String key, final String previewURL, final String gifURL, ChatMessage replyFor) {
        Date dNow = new Date();
        HashMap<String, Object> map = new HashMap<>();
        map.put("from", Helper.getUserUid(context));
        map.put("gifURL", gifURL);
        map.put("previewURL", previewURL);
        map.put("type", "gif");
        map.put("timestamp", dNow.getTime());
        if (replyFor != null) {
            map.put("replyFor", buildReplyFor(replyFor));
        }
        String organizationId = DataUtils.getOrganization(context);
        DatabaseReference groupReference = Helper.clientOrgRef(context).child(organizationId).child("chat").child("groupMessages").child(key);
        DatabaseReference pushKey = groupReference.push();
        groupReference.child(pushKey.getKey()).setValue(map);
    }

    /**
     * Writes a text message, which may also be a forwarded one. Empty text, and a null or empty
     * mentions list, are left out. When forwardedMessage is set, only its non-empty media URLs are
     * copied, so the new message carries the same media without a new upload. No "type" field is
     * written here.
     */
    public static void sendGroupMessage(Context context, final String messageGroupKey, final String chatText,
                                        ArrayList<HashMap<String, Object>> mentions,
                                        final ChatMessage replyFor,
                                        final ChatMessage forwardedMessage) {
        Date dNow = new Date();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("from", Helper.getUserUid(context));
        if (chatText != null && !chatText.isEmpty()) {
            hashMap.put("message", chatText);
        }
        if (mentions != null && !mentions.isEmpty()) {
            hashMap.put("mentions", mentions);
        }
        hashMap.put("timestamp", ServerValue.TIMESTAMP);
        if (replyFor != null) {
            hashMap.put("replyFor", buildReplyFor(replyFor));
        }
        if (forwardedMessage != null) {
            if (forwardedMessage.getImageURL() != null && !forwardedMessage.getImageURL().isEmpty()) {
                hashMap.put("imageURL", forwardedMessage.getImageURL());
            }
            if (forwardedMessage.getImgURL() != null && !forwardedMessage.getImgURL().isEmpty()) {
                hashMap.put("imgURL", forwardedMessage.getImgURL());
            }
            if (forwardedMessage.getVideoURL() != null && !forwardedMessage.getVideoURL().isEmpty()) {
                hashMap.put("videoURL", forwardedMessage.getVideoURL());
            }
            if (forwardedMessage.getGifURL() != null && !forwardedMessage.getGifURL().isEmpty()) {
                hashMap.put("gifURL", forwardedMessage.getGifURL());
                // previewURL is copied whenever gifURL is present, even when previewURL itself is
                // null.
                hashMap.put("previewURL", forwardedMessage.getPreviewURL());
            }
            if (forwardedMessage.getAudioURL() != null && !forwardedMessage.getAudioURL().isEmpty()) {
                hashMap.put("audioURL", forwardedMessage.getAudioURL());
            }
            if (forwardedMessage.getPdfURL() != null && !forwardedMessage.getPdfURL().isEmpty()) {
                hashMap.put("pdfURL", forwardedMessage.getPdfURL());
            }
            if (forwardedMessage.getPdfTitle() != null && !forwardedMessage.getPdfTitle().isEmpty()) {
                hashMap.put("pdfTitle", forwardedMessage.getPdfTitle());
            }
            // The stored flag is the source message's own isForwarded() value, and forwardKey is
            // copied as it is.
            hashMap.put("forwarded", forwardedMessage.isForwarded());
            hashMap.put("forwardKey", forwardedMessage.getForwardKey());
        }
        String organizationId = DataUtils.getOrganization(context);
        // Each call creates a new push key, so repeated calls create separate messages.
        Helper.clientOrgRef(context).child(organizationId).child("chat").child("groupMessages").child(messageGroupKey).push()
                .setValue(hashMap);
    }

    /**
     * Writes a PDF message and then a "docs" media-center entry under the same push key. Sharing
     * that key lets markMediaCenterAsDelete and markMessageAsDelete target both entries with one
     * message key. The message map has no "type" field, while the media-center entry uses "pdf".
     */
    public static void sendGroupPdf(Context context, String groupKey, String pdfURL, String pdfTitle, long size, ChatMessage replyFor) {
        Date dNow = new Date();
        HashMap<String, Object> map = new HashMap<>();
        map.put("from", Helper.getUserUid(context));
        map.put("pdfURL", pdfURL);
        map.put("pdfTitle", pdfTitle);
        map.put("size", size);
        map.put("timestamp", dNow.getTime());
        if (replyFor != null) {
            map.put("replyFor", buildReplyFor(replyFor));
        }
        String organizationId = DataUtils.getOrganization(context);
        DatabaseReference groupReference = Helper.clientOrgRef(context).child(organizationId).child("chat").child("groupMessages").child(groupKey);
        DatabaseReference pushKey = groupReference.push();
        String fileKey = pushKey.getKey();
        groupReference.child(fileKey).setValue(map);
        // Runs after the message write is issued. It does not wait for that write to complete.
        setMediaCenterPdf(context, pdfURL, groupKey, pdfTitle, size, fileKey);
    }

    /**
     * Writes a media-center entry under the "media" tab. isGif chooses between the gifURL with
     * type "gif" and the imageURL with type "image". In this class it is only called with false.
     */
    public static void setMediaCenterMedia(Context context, String url, String groupkey, String key, boolean isGif) {
        HashMap<String, Object> map = new HashMap<>();
        String organizationId = DataUtils.getOrganization(context);
        map.put("from", Helper.getUserUid(context));
        if (isGif) {
            map.put("gifURL", url);
            map.put("type", "gif");
        } else {
            map.put("imageURL", url);
            map.put("type", "image");
        }
        map.put("timestamp", ServerValue.TIMESTAMP);
        Helper.clientOrgRef(context).child(organizationId)
                .child("chat")
                .child("mediaCenter")
                .child(groupkey)
                .child("media")
                .child(key).setValue(map);
    }

    /**
     * Writes a media-center entry under the "docs" tab with type "pdf". key is expected to equal
     * the group message key.
     */
    public static void setMediaCenterPdf(Context context, String pdfURL, String groupkey, String title, long size, String key) {
        HashMap<String, Object> map = new HashMap<>();
        String organizationId = DataUtils.getOrganization(context);
        map.put("from", Helper.getUserUid(context));
        map.put("pdfURL", pdfURL);
        map.put("type", "pdf");
        map.put("size", size);
        map.put("pdfTitle", title);
        map.put("timestamp", ServerValue.TIMESTAMP);
        Helper.clientOrgRef(context).child(organizationId)
                .child("chat")
                .child("mediaCenter")
                .child(groupkey)
                .child("docs")
                .child(key).setValue(map);
    }

    /**
     * Writes a media-center entry under the "video" tab. The thumbnail is stored as imgURL, which
     * matches the field name in the video message.
     */
    public static void setMediaCenterVideo(Context context, String videoURL, String thumbnailUrl, String groupkey, long size, String key) {
        HashMap<String, Object> map = new HashMap<>();
        String organizationId = DataUtils.getOrganization(context);
        map.put("from", Helper.getUserUid(context));
        map.put("videoURL", videoURL);
        map.put("imgURL", thumbnailUrl);
        map.put("type", "video");
        map.put("size", size);
        map.put("timestamp", ServerValue.TIMESTAMP);
        Helper.clientOrgRef(context).child(organizationId)
                .child("chat")
                .child("mediaCenter")
                .child(groupkey)
                .child("video")
                .child(key).setValue(map);
    }

    /**
     * Uploads recorded audio and then posts it to the group. On the multipart path it returns
     * null, and the send happens in the callback. On the Storage path it uploads to
     * <organization>/<uid>/chat_audio_<millis>.m4a and returns the UploadTask, so callers can
     * observe it. On either path the message and notification are written only after a successful
     * upload.
     */
    public static UploadTask uploadAudioOffline(final Context context, byte[] bytes, final long duration, final String key, final ChatMessage replyFor) {
        final FirebaseOptions firebaseOptions = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        User user = DataUtils.getUser(context);
        if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {
            uploadFileInMultiPart(context, 0, bytes, firebaseOptions.getStorageBucket(), new MediaFileUplaodApi.MultipartUploadSuccess() {
                @Override
                public void onDataSuccess(HashMap<String, Object> hashMap) {
                    String returnUrl = "";
                    // The instanceof test guards the cast. A missing or non-string url leaves
                    // returnUrl as "", and that empty URL is still sent.
                    if (hashMap.containsKey("url") && hashMap.get("url") instanceof String) {
                        returnUrl = (String) hashMap.get("url");
                    }
                    // The size sent is the byte count of the uploaded array.
                    sendGroupAudio(context, key, returnUrl, duration, bytes.length, replyFor);
                    sendChatNotificationToGroup(context, key, "\uD83C\uDF99");
                }
            }, ".m4a", "audio", "audio/x-m4a");
            return null;
        } else {
            StorageReference storageRef = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                    .getReferenceFromUrl("gs://" + firebaseOptions.getStorageBucket())
                    .child(user.getOrganization())
                    .child(Helper.getUserUid(context))
                    .child("chat_audio_" + new Date().getTime() + ".m4a");
            UploadTask uploadTask = storageRef.putBytes(bytes);
            // The download URL is requested only after the upload succeeds. If either step fails,
            // the success listener never runs and no message is written.
            uploadTask.onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                @NonNull
                @Override
                public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot snapshot) {
                    return storageRef.getDownloadUrl();
                }
            }).addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri downloadUrl) {
                    String downloadURL = downloadUrl.toString();
                    HashMap<String, Object> fileDetails = new HashMap<>();
                    fileDetails.put("bucket", firebaseOptions.getStorageBucket());
                    fileDetails.put("contentType", "audio/x-m4a");
                    fileDetails.put("length", duration);
                    fileDetails.put("size", bytes.length);
                    fileDetails.put("url", downloadURL);
                    fileDetails.put("type", "audio");
                    sendGroupAudio(context, key, downloadURL, duration, bytes.length, replyFor);
                    sendChatNotificationToGroup(context, key, "\uD83C\uDF99");
                }
            });
            return uploadTask;
        }
    }

    /**
     * Uploads bytes through MediaFileUplaodApi under a generated name made of organization, uid,
     * "_", type, "_", pos, the current millis and the extension, all joined with no further
     * separators. For example, org "o", uid "u", type "image", pos 2 and ".jpg" give
     * "ou_image_2<millis>.jpg". On success, the listener receives a map with bucket, contentType,
     * size, url and type.
     */
    public static void uploadFileInMultiPart(final Context context, final int pos, byte[] fileInByte, final String bucket, final MediaFileUplaodApi.MultipartUploadSuccess listener,
                                             final String extension, final String type, final String contentType) {
        new MediaFileUplaodApi().multipartRequest(context,
                DataUtils.getUser(context).getOrganization() + Helper.getUserUid(context) + "_" + type + "_" + pos + new Date().getTime() + extension,
                null,
                fileInByte, contentType, new MediaFileUplaodApi.FileUploadListener() {
                    @Override
                    public void onFileUploadSuccess(@NotNull String downloadURL) {
                        HashMap<String, Object> hashMapData = new HashMap<>();
                        hashMapData.put("bucket", bucket);
                        hashMapData.put("contentType", contentType);
                        // Size is the length of the byte array that was uploaded, not a size
                        // supplied by the caller.
                        hashMapData.put("size", fileInByte.length);
                        hashMapData.put("url", downloadURL);
                        hashMapData.put("type", type);
                        listener.onDataSuccess(hashMapData);
                    }

                    @Override
                    public void onFileUploadFailed() {

                    }
                });
    }

    /**
     * Uploads each image and posts each one as its own group message, with its own notification.
     * Messages follow upload completion order, which can differ from list order. An empty list
     * goes to the loop below and does nothing.
     */
    public static void uploadGroupChatImages(final Context context, String groupkey, ArrayList<byte[]> imageBytesList, final ChatMessage replyFor) {
        if (imageBytesList.size() == 1) {
            // Index 0 becomes part of the object name, as does i in the loop below.
            uploadChatImage(context, imageBytesList.get(0), 0).continueWith(new Continuation<HashMap<String, Object>, Object>() {
                @Override
                public Object then(Task<HashMap<String, Object>> task) {
                    // continueWith also runs on a failed task. A Bolts task that failed or was
                    // cancelled returns a null result, so nothing is sent.
                    if (task.getResult() != null) {
                        sendGroupImage(context, groupkey, (String) task.getResult().get("url"), replyFor);
                        sendChatNotificationToGroup(context, groupkey, "\uD83D\uDCF7");
                    }
                    return null;
                }
            });
        } else {
            final ArrayList<HashMap<String, Object>> imagesList = new ArrayList<>();
            for (int i = 0; i < imageBytesList.size(); i++) {
                uploadChatImage(context, imageBytesList.get(i), i).continueWith(new Continuation<HashMap<String, Object>, Object>() {
                    @Override
                    public Object then(Task<HashMap<String, Object>> task) {
                        if (task.getResult() != null) {
                            imagesList.add(task.getResult());
                            sendGroupImage(context, groupkey, (String) task.getResult().get("url"), replyFor);
                            sendChatNotificationToGroup(context, groupkey, "\uD83D\uDCF7");
                        }
                        return null;
                    }
                });
            }
        }
    }

    /**
     * Uploads a PDF from a content URI and then posts it to the group. The user comes from the
     * in-memory Helper.user when set, otherwise from shared preferences. On the multipart path the
     * whole file is read into memory and the method returns null, so only the callback reports the
     * result. On the Storage path the returned task completes with the file details after the
     * message is sent.
     */
    public static Task<HashMap<String, Object>> uploadPdfFile(final Context context, final Uri pdfUri, final String groupkey, final String pdfTitle, final long pdfSize, final ChatMessage replyFor) {
        final FirebaseOptions firebaseOptions = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        final User user = Helper.user != null ? Helper.user : Helper.getUserFromSharedPrefs(context);
        final TaskCompletionSource<HashMap<String, Object>> source = new TaskCompletionSource<>();
        if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {
            // Placeholder only. It is replaced by the stream contents, or the method returns
            // before it is used.
            byte[] bytes = new byte[0];
            // If opening or reading the URI throws, nothing is uploaded and null is returned.
            try (InputStream inputStream = context.getContentResolver().openInputStream(pdfUri)) {
                bytes = FileHelper.getByteArrayFromInputStream(inputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            uploadFileInMultiPart(context, 0, bytes, firebaseOptions.getStorageBucket(), new MediaFileUplaodApi.MultipartUploadSuccess() {
                @Override
                public void onDataSuccess(HashMap<String, Object> hashMap) {
                    String returnUrl = "";
                    if (hashMap.containsKey("url") && hashMap.get("url") instanceof String) {
                        returnUrl = (String) hashMap.get("url");
                    }
                    // The result is set before the message is written, and it carries the
                    // multipart map rather than the Storage-style details.
                    source.setResult(hashMap);
                    // Uses the caller's pdfSize, not the byte count read from the URI.
                    sendGroupPdf(context, groupkey, returnUrl, pdfTitle, pdfSize, replyFor);
                    sendChatNotificationToGroup(context, groupkey, "\uD83D\uDCC4");
                }
            }, ".pdf", "pdf", "application/pdf");
            return null;
        } else {
            // Custom metadata values must be strings, so the size is turned into its decimal text.
            // For example, 2048 becomes "2048".
            StorageMetadata metadata = new StorageMetadata.Builder()
                    .setCustomMetadata("bucket", firebaseOptions.getStorageBucket())
                    .setCustomMetadata("contentType", "application/pdf")
                    .setCustomMetadata("size", "" + pdfSize)
                    .build();
            final StorageReference storageRef = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                    .getReferenceFromUrl("gs://" + firebaseOptions.getStorageBucket())
                    .child(user.getOrganization())
                    .child(Helper.getUserUid(context))
                    .child("chat_pdf_" + "_" + new Date().getTime() + ".pdf");
            // putFile reads straight from the URI, so this path does not load the file into memory
            // first.
            UploadTask uploadTask = storageRef.putFile(pdfUri, metadata);
            uploadTask.onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                @NonNull
                @Override
                public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot snapshot) {
                    return storageRef.getDownloadUrl();
                }
            }).addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri downloadUrl) {
                    File itemPdf = new File(pdfUri.getPath());
                    String downloadURL = downloadUrl.toString();
                    HashMap<String, Object> fileDetails = new HashMap<>();
                    fileDetails.put("bucket", firebaseOptions.getStorageBucket());
                    fileDetails.put("contentType", "application/pdf");
                    fileDetails.put("size", pdfSize);
                    fileDetails.put("url", downloadURL);
                    // The type here is "document", while the media-center entry written by
                    // sendGroupPdf uses "pdf".
                    fileDetails.put("type", "document");
                    sendGroupPdf(context, groupkey, downloadURL, pdfTitle, pdfSize, replyFor);
                    sendChatNotificationToGroup(context, groupkey, "\uD83D\uDCC4");
                    // The result is set after sendGroupPdf and the notification request have been
                    // issued.
                    source.setResult(fileDetails);
                }
            });
        }
        return source.getTask();
    }

    /**
     * Uploads a video and its JPEG thumbnail, then posts a video message holding both URLs. The
     * multipart path uploads the thumbnail first and starts the video upload only after that
     * succeeds, then returns null. The Storage path starts both uploads at once and returns the
     * video's UploadTask. The message is still written only after the thumbnail URL and then the
     * video URL are both known.
     */
    public static UploadTask uploadVideo(final Context context, byte[] bytes, byte[] thumbBytes, final String key, final long duration, final ChatMessage replyFor) {
        final FirebaseOptions firebaseOptions = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();

        User user = DataUtils.getUser(context);
        if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {
            // Thumbnail first, then the video itself
            uploadFileInMultiPart(context, 0, thumbBytes, firebaseOptions.getStorageBucket(), new MediaFileUplaodApi.MultipartUploadSuccess() {
                @Override
                public void onDataSuccess(HashMap<String, Object> hashMap) {
                    String returnUrl = "";
                    if (hashMap.containsKey("url") && hashMap.get("url") instanceof String) {
                        returnUrl = (String) hashMap.get("url");
                    }
                    // A final copy of the thumbnail URL, so the nested callback can capture it.
                    String finalReturnUrl = returnUrl;
                    uploadFileInMultiPart(context, 0, bytes, firebaseOptions.getStorageBucket(), new MediaFileUplaodApi.MultipartUploadSuccess() {
                        @Override
                        public void onDataSuccess(HashMap<String, Object> hashMap) {
                            String videoReturnUrl = "";
                            if (hashMap.containsKey("url") && hashMap.get("url") instanceof String) {
                                videoReturnUrl = (String) hashMap.get("url");
                            }
                            if (duration != 0) {
                                hashMap.put("length", duration);
                            }
                            // The size is the video's byte count, and a zero duration leaves
                            // "length" out of the stored message.
                            sendGroupVideo(context, key, videoReturnUrl, finalReturnUrl, bytes.length, replyFor,duration);
                            sendChatNotificationToGroup(context, key, "\uD83D\uDCF9");
                        }
                    }, ".mp4", "video", "video/mp4");
                }
            }, ".jpg", "image", "image/jpeg");

            return null;
        } else {
            final StorageReference storageRef = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                    .getReferenceFromUrl("gs://" + firebaseOptions.getStorageBucket())
                    .child(user.getOrganization())
                    .child(Helper.getUserUid(context))
                    .child("chat_video" + "_" + new Date().getTime() + ".mp4");
            StorageMetadata.Builder metadata_builder = new StorageMetadata.Builder();
            metadata_builder.setContentType("video/mp4");
            metadata_builder.setCustomMetadata("bucket", firebaseOptions.getStorageBucket());
            metadata_builder.setCustomMetadata("size", bytes.length + "");
            // The video upload starts here, before the thumbnail is ready. Its completion is only
            // read later, inside the thumbnail's success listener.
            UploadTask uploadTask = storageRef.putBytes(bytes, metadata_builder.build());

            final StorageReference storageRef_thumb = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                    .getReferenceFromUrl("gs://" + firebaseOptions.getStorageBucket())
                    .child(user.getOrganization())
                    .child(Helper.getUserUid(context))
                    .child("chat_video_" + "thumbnail" + "_" + new Date().getTime() + ".jpg");
            StorageMetadata.Builder metadata_builder_thumb = new StorageMetadata.Builder();
            metadata_builder_thumb.setContentType("image/jpeg");
            metadata_builder_thumb.setCustomMetadata("bucket", firebaseOptions.getStorageBucket());
            metadata_builder_thumb.setCustomMetadata("size", thumbBytes.length + "");
            // The thumbnail upload runs alongside the video upload.
            UploadTask uploadThumbTask = storageRef_thumb.putBytes(thumbBytes, metadata_builder_thumb.build());

            uploadThumbTask.onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                @NonNull
                @Override
                public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot snapshot) {
                    return storageRef_thumb.getDownloadUrl();
                }
            }).addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri downloadUrl) {
                    final String fileURL_thumb = downloadUrl.toString();
                    // If the video upload has already finished, the continuation runs right away.
                    // Otherwise it waits for that upload to finish.
                    uploadTask.onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                        @NonNull
                        @Override
                        public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot snapshot) {
                            return storageRef.getDownloadUrl();
                        }
                    }).addOnSuccessListener(new OnSuccessListener<Uri>() {
                        @Override
                        public void onSuccess(Uri downloadUrl) {
                            final String fileURL = downloadUrl.toString();
                            HashMap<String, Object> fileDetails = new HashMap<>();
                            fileDetails.put("bucket", firebaseOptions.getStorageBucket());
                            fileDetails.put("contentType", "video/mp4");
                            fileDetails.put("size", bytes.length);
                            fileDetails.put("url", fileURL);
                            fileDetails.put("type", "video");
                            if (duration != 0) {
                                fileDetails.put("length", duration);
                            }
                            // Runs only when both uploads and both download-URL lookups have
                            // succeeded.
                            sendGroupVideo(context, key, fileURL, fileURL_thumb, bytes.length, replyFor,duration);
                            sendChatNotificationToGroup(context, key, "\uD83D\uDCF9");
                        }
                    });
                }
            });
            return uploadTask;
        }
    }

    /**
     * The result is the file-details map, and callers read its "url" key. imageNo appears in the
     * object names.
     */
    private static Task uploadChatImage(final Context context, byte[] bytes, final int imageNo) {
        final FirebaseOptions firebaseOptions = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        final TaskCompletionSource source = new TaskCompletionSource();
        // Reads the user from memory first, falling back to shared preferences. Only the Storage
        // path uses it, for the organization folder.
        User user = Helper.user != null ? Helper.user : Helper.getUserFromSharedPrefs(context);
        if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {
            // imageNo is passed as pos, so it appears in the multipart file name.
            uploadFileInMultiPart(context, imageNo, bytes, firebaseOptions.getStorageBucket(), new MediaFileUplaodApi.MultipartUploadSuccess() {
                @Override
                public void onDataSuccess(HashMap<String, Object> hashMap) {
                    // The multipart map is passed through as the result, and its "url" key is what
                    // callers read.
                    source.setResult(hashMap);
                }
            }, ".jpg", "image", "image/jpeg");
        } else {
            StorageMetadata metadata = new StorageMetadata.Builder()
                    .setCustomMetadata("bucket", firebaseOptions.getStorageBucket())
                    .setCustomMetadata("contentType", "image/jpeg")
                    .setCustomMetadata("size", "" + bytes.length)
                    .build();
            final StorageReference storageRef = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                    .getReferenceFromUrl("gs://" + firebaseOptions.getStorageBucket())
                    .child(user.getOrganization())
                    .child(Helper.getUserUid(context))
                    .child("chat_image_" + imageNo + "_" + new Date().getTime() + ".jpg");
            UploadTask uploadTask = storageRef.putBytes(bytes, metadata);
            // The download URL is fetched only after the upload succeeds, and the task gets its
            // result only after that.
            uploadTask.onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                @NonNull
                @Override
                public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot snapshot) {
                    return storageRef.getDownloadUrl();
                }
            }).addOnSuccessListener(new OnSuccessListener<Uri>() {
                @Override
                public void onSuccess(Uri downloadUrl) {
                    String downloadURL = downloadUrl.toString();
                    HashMap<String, Object> fileDetails = new HashMap<>();
                    fileDetails.put("bucket", firebaseOptions.getStorageBucket());
                    fileDetails.put("contentType", "image/jpeg");
                    fileDetails.put("size", bytes.length);
                    fileDetails.put("url", downloadURL);
                    fileDetails.put("type", "image");
                    source.setResult(fileDetails);
                }
            });

        }

        return source.getTask();
    }

    /**
     * Queues a notification request by pushing a map to "chatNotificationRequests" at the root of
     * the SDK app's database, outside the organization tree. The organization id is stored as a
     * field instead. "to" holds the group key, and "time" is set by the server. Mentions are
     * included only when the list is non-empty.
     */
    public static void sendChatNotificationToGroup(final Context context, String key, String message, ArrayList<HashMap<String, Object>> mentions) {
        HashMap<String, Object> chatNotificationMap = new HashMap<>();
        chatNotificationMap.put("from", Helper.getUserUid(context));
        chatNotificationMap.put("to", key);
        chatNotificationMap.put("type", "group");
        chatNotificationMap.put("message", message);
        chatNotificationMap.put("organization", DataUtils.getOrganization(context));
        chatNotificationMap.put("time", ServerValue.TIMESTAMP);
        if (mentions != null && mentions.size() > 0) {
            chatNotificationMap.put("mentions", mentions);
        }
        // Uses the database of the SDK's own Firebase app instance, not the default app.
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context));
        DatabaseReference databaseReference = firebaseDatabase.getReference();
        databaseReference.child("chatNotificationRequests").push().setValue(chatNotificationMap);
    }

    /**
     * Writes an image message with a device-clock timestamp and no "type" field. It then writes
     * the "media" media-center entry under the same push key, so one message key identifies both
     * entries.
     */
    private static void pushGroupImage(Context context, String groupKey, String url, ChatMessage replyFor) {
        String organizationId;
        Date dNow = new Date();
        HashMap<String, Object> map = new HashMap<>();
        map.put("from", Helper.getUserUid(context));
        map.put("imageURL", url);
        map.put("timestamp", dNow.getTime());
        if (replyFor != null) {
            map.put("replyFor", buildReplyFor(replyFor));
        }
        organizationId = DataUtils.getOrganization(context);
        DatabaseReference groupRef = Helper.clientOrgRef(context).child(organizationId).child("chat").child("groupMessages").child(groupKey);
        DatabaseReference childRef = groupRef.push();
        String fileKey = childRef.getKey();
        // The message write and the media-center write are separate calls, so one can succeed
        // without the other.
        groupRef.child(fileKey).setValue(map);
        setMediaCenterMedia(context, url, groupKey, fileKey, false);
    }

    /**
     * Writes a video message with a server timestamp and the thumbnail as imgURL. It then writes
     * the "video" media-center entry under the same key. A length of 0 is left out of the message.
     */
    private static void pushGroupVideo(Context context, String groupKey, String videoUrl, String imgUrl, long size, ChatMessage replyFor,long length) {
        String organizationId;
        HashMap<String, Object> map = new HashMap<>();
        organizationId = DataUtils.getOrganization(context);
        map.put("from", Helper.getUserUid(context));
        map.put("videoURL", videoUrl);
        map.put("size", size);
        map.put("type", "video");
        map.put("imgURL", imgUrl);
        map.put("timestamp", ServerValue.TIMESTAMP);
        if (replyFor != null) {
            map.put("replyFor", buildReplyFor(replyFor));
        }
        if (length != 0) {
            map.put("length",length);
        }
        DatabaseReference groupRef = Helper.clientOrgRef(context).child(organizationId).child("chat").child("groupMessages").child(groupKey);
        DatabaseReference childRef = groupRef.push();
        String fileKey = childRef.getKey();
        groupRef.child(fileKey).setValue(map);
        setMediaCenterVideo(context, videoUrl, imgUrl, groupKey, size, fileKey);
    }

    /**
     * Builds the "replyFor" summary of the message being answered. Only the first matching kind is
     * used, in this order: text, image, GIF, audio, video, then PDF. For example, a message with
     * both text and an imageURL is summarized as type "text", and the image is not included. A
     * null message, or one that matches no kind, gives an empty map.
     */
    private static HashMap buildReplyFor(ChatMessage currentMessage) {
        HashMap<String, Object> replyFor = new HashMap<>();
        if (currentMessage != null) {
            if (currentMessage.getMessage() != null && !currentMessage.getMessage().isEmpty()) {
                String msg = currentMessage.getMessage();
                replyFor.put("author", currentMessage.getFrom());
                replyFor.put("message", msg);
                replyFor.put("msgKey", currentMessage.getKey());
                replyFor.put("type", "text");
            } else if (currentMessage.getImageURL() != null && !currentMessage.getImageURL().isEmpty()) {
                replyFor.put("author", currentMessage.getFrom());
                replyFor.put("imageURL", currentMessage.getImageURL());
                replyFor.put("msgKey", currentMessage.getKey());
                replyFor.put("type", "image");
            } else if (currentMessage.getGifURL() != null && !currentMessage.getGifURL().isEmpty()) {
                replyFor.put("author", currentMessage.getFrom());
                replyFor.put("gifURL", currentMessage.getGifURL());
                replyFor.put("msgKey", currentMessage.getKey());
                replyFor.put("type", "gif");
            } else if (currentMessage.getAudioURL() != null && !currentMessage.getAudioURL().isEmpty()) {
                replyFor.put("author", currentMessage.getFrom());
                replyFor.put("audioURL", currentMessage.getAudioURL());
                replyFor.put("msgKey", currentMessage.getKey());
                // Audio summaries carry the length, so a reply can show the duration without
                // loading the original message.
                replyFor.put("length", currentMessage.getLength());
                replyFor.put("type", "audio");
            } else if (currentMessage.getVideoURL() != null && !currentMessage.getVideoURL().isEmpty() && currentMessage.getImgURL() != null && !currentMessage.getImgURL().isEmpty()) {
                replyFor.put("author", currentMessage.getFrom());
                replyFor.put("imgURL", currentMessage.getImgURL());
                replyFor.put("videoURL", currentMessage.getVideoURL());
                replyFor.put("msgKey", currentMessage.getKey());
                replyFor.put("length", currentMessage.getLength());
                replyFor.put("type", "video");
            } else if (currentMessage.getPdfURL() != null && !currentMessage.getPdfURL().isEmpty()) {
                replyFor.put("author", currentMessage.getFrom());
                replyFor.put("pdfURL", currentMessage.getPdfURL());
                replyFor.put("pdfTitle", currentMessage.getPdfTitle());
                // PDF summaries carry the title and size along with the URL.
                replyFor.put("size", currentMessage.getSize());
                replyFor.put("msgKey", currentMessage.getKey());
                replyFor.put("type", "pdf");
            }
        }

        return replyFor;
    }
}
