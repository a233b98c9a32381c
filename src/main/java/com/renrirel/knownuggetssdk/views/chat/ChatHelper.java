/*
 * Reads and writes one-to-one chat data in a Firebase Realtime Database tree under the client
 * organization reference, and uploads chat media either to Firebase Storage or through the
 * multipart MediaFileUplaodApi, depending on MediaUploadConfig. Each conversation node is named by
 * DataUtils.sortTwoString of the current uid and the other uid, the same expression in every
 * method, so reads, sends, deletes and the mediaCenter entries all meet at one node. The read
 * methods return bolts Tasks that are completed from database listeners. Each send method pushes
 * the message under chat/messages and then overwrites both users' recentContacts entries, with
 * "seen" for the sender and "unseen" for the recipient; the image, pdf and video sends also record
 * the file under chat/mediaCenter with the same push key. The upload methods first obtain a
 * download URL and only then call the matching send method and sendChatNotificationToUser.
 */
package com.renrirel.knownuggetssdk.views.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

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
import com.renrirel.knownuggetssdk.utils.BitmapHelper;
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
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jetbrains.annotations.NotNull;

/**
 * Every member is static, so callers use the class without an instance, and the three static
 * fields are shared by all callers in the process.
 */
public class ChatHelper extends BaseChatFbHelper {

    /**
     * query, listener and timer hold the values of the latest call of getLatestMessages. Each call
     * debounces with its own timer and removes its own listener, whatever later calls store here.
     */
    private static Query query;

    /**
     * The registration returned by addValueEventListener in the latest getLatestMessages call;
     * getListener exposes it, and a later call replaces it.
     */
    private static ValueEventListener listener;

    /**
     * Written from inside onDataChange through setTimer on every snapshot of any getLatestMessages
     * call, so it holds the newest debounce timer overall, not the timer of one particular call.
     */
    private static Timer timer;

    /**
     * Converts each content URI into a Bitmap through the content resolver, then into bytes with
     * BitmapHelper.toByteArray(bitmap, 50), all on the calling thread. A null or empty list gives
     * an empty list.
     */
    public static ArrayList<byte[]> getArrayOfBytes(Context context, List<Uri> uriList) {
        ArrayList<byte[]> byteList = new ArrayList<>();
        if (uriList == null || uriList.isEmpty()) {
            return byteList;
        }

        // A URI that throws IOException is logged and skipped, so the result can be shorter than
        // the input and positions stop matching uriList: with three URIs where the second fails,
        // the list holds the bytes of the first and the third.
        for (Uri uri : uriList) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
                byte[] imageBytes = BitmapHelper.toByteArray(bitmap, 50);
                byteList.add(imageBytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return byteList;
    }


    /**
     * Does the same conversion as getArrayOfBytes, wrapped in a bolts Task. All the decoding runs
     * on the calling thread before the method returns, so the task is already completed and any
     * continuation attached to it receives the finished list at once.
     */
    public static Task<ArrayList<byte[]>> getArrayOfBytesTask(Context context, List<Uri> uriList) {
        TaskCompletionSource<ArrayList<byte[]>> taskSource = new TaskCompletionSource<>();
        ArrayList<byte[]> byteList = new ArrayList<>();
        // An empty or null input completes the task at once with an empty list.
        if (uriList == null || uriList.isEmpty()) {
            taskSource.setResult(byteList);
            return taskSource.getTask();
        }

        for (Uri uri : uriList) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
                byte[] imageBytes = BitmapHelper.toByteArray(bitmap, 50);
                byteList.add(imageBytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        taskSource.setResult(byteList);

        return taskSource.getTask();
    }


    /**
     * Completes with the last count messages of the conversation, in key order, taken from the
     * final snapshot of a burst of updates. After that it stops listening. The context must be an
     * Activity, because delivery is cast to Activity to reach runOnUiThread. A cancelled query
     * fails the task with the database exception.
     */
    public static Task<ArrayList<ChatMessage>> getLatestMessages(Context context, String otherUserId, int count) {
        TaskCompletionSource<ArrayList<ChatMessage>> taskSource = new TaskCompletionSource<>();
        ArrayList<ChatMessage> chatMessages = new ArrayList<>();
        String organization = DataUtils.getOrganization(context);

        // orderByKey together with limitToLast(count) takes the newest count children, because
        // push keys sort in creation order; with count 20 on a conversation of 50 messages, the
        // last 20 are returned, oldest first.
        final Query callQuery = Helper.clientOrgRef(context).child(organization)
                .child("chat")
                .child("messages")
                .child(DataUtils.sortTwoString(Helper.getUserUid(context), otherUserId))
                .orderByKey()
                .limitToLast(count);
        // Stored in the static field only so that getQuery can return it. The listener below works
        // on the local callQuery, so a later call that overwrites the field does not affect this
        // one.
        query = callQuery;

        // keepSynced(true) makes the client keep this query's data cached and synchronized even
        // while no listener is attached.
        callQuery.keepSynced(true);

        // The same listener instance is returned and stored in the static field, while the
        // callbacks below remove themselves through callQuery.
        listener = callQuery.addValueEventListener(new ValueEventListener() {
            // Per-listener field, so debouncing only folds together snapshots of this one call;
            // snapshots of a different call have their own timer.
            private Timer callTimer;

            @Override
            public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                // Captured because inside the TimerTask and Runnable below, this refers to those
                // objects, not to the listener that has to be removed.
                final ValueEventListener self = this;

                // Debounce bursts of updates: only the last snapshot within 700 ms is delivered
                if (callTimer != null) {
                    callTimer.cancel();
                }
                // A cancelled Timer cannot schedule again, so each snapshot gets a fresh Timer
                // that replaces this call's previous one.
                final Timer timer = new Timer();
                callTimer = timer;
                // Publishes the timer to the shared static field so that getTimer returns the most
                // recently scheduled one.
                ChatHelper.setTimer(timer);
                // Example of the 700 ms window: snapshots at 0, 300 and 500 ms cancel the first
                // two timers, and only the timer set at 500 ms fires, at about 1200 ms, delivering
                // the 500 ms snapshot.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // A java.util.Timer keeps its background thread until it is cancelled, so
                        // cancelling it from inside its only task lets that thread end after this
                        // run.
                        timer.cancel();
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Removing the listener before reading the snapshot means no later
                                // change can fire again, so the task reflects exactly one
                                // snapshot.
                                callQuery.removeEventListener(self);

                                // An empty conversation has a null value; then no children are
                                // read and the task completes with an empty list.
                                if (dataSnapshot.getValue() != null) {

                                    for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                        // Children are visited in key order. A child that cannot
                                        // be mapped to ChatMessage gives null and is skipped.
                                        ChatMessage chatMessage = snapshot.getValue(ChatMessage.class);

                                        if (chatMessage != null) {
                                            // The message body does not hold its own key, so the
                                            // snapshot key is copied in; getOldMessages and
                                            // getReplyMessages compare against keys set this way.
                                            chatMessage.setKey(snapshot.getKey());
                                            chatMessages.add(chatMessage);
                                        }
                                    }
                                }

                                // bolts TaskCompletionSource.setResult throws if the task is
                                // already completed, so the result is only set when the task has
                                // not finished yet.
                                if (!taskSource.getTask().isCompleted()) {
                                    taskSource.setResult(chatMessages);
                                }

                            }

                        });
                    }
                }, 700);

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                // The same guard keeps a cancellation from failing a task that has already been
                // delivered.
                if (!taskSource.getTask().isCompleted()) {
                    taskSource.setError(error.toException());
                }
            }
        });


        return taskSource.getTask();
    }

    /**
     * These package-private accessors let classes in this package read the state of the latest
     * getLatestMessages call.
     */
    static Timer getTimer() {
        return timer;
    }

    /**
     * Called from onDataChange each time a new debounce timer is created.
     */
    static void setTimer(Timer timer) {
        ChatHelper.timer = timer;
    }

    static Query getQuery() {
        return query;
    }

    static ValueEventListener getListener() {
        return listener;
    }


    /**
     * Pages backward from an already loaded message. endAt(key) includes key itself, so
     * limitToLast(count + 1) asks for one extra child, and the boundary message is then dropped.
     * Example: count 20 and key K return up to 21 children ending at K, so up to 20 older messages
     * remain. The listener is a single-value one and detaches after the first result.
     */
    public static Task<ArrayList<ChatMessage>> getOldMessages(Context context, String otherUserId, String key, int count, final ArrayList<ChatMessage> localArray) {
        TaskCompletionSource<ArrayList<ChatMessage>> taskSource = new TaskCompletionSource<>();
        ArrayList<ChatMessage> chatMessages = new ArrayList<>();
        String organization = DataUtils.getOrganization(context);

        Helper.clientOrgRef(context).child(organization)
                .child("chat")
                .child("messages")
                .child(DataUtils.sortTwoString(Helper.getUserUid(context), otherUserId))
                .orderByKey()
                .endAt(key)
                .limitToLast(count + 1)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        if (dataSnapshot.getValue() != null) {
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                ChatMessage chatMessage = snapshot.getValue(ChatMessage.class);
                                if (chatMessage != null) {
                                    chatMessage.setKey(snapshot.getKey());

                                    // A message is dropped if it is the boundary key or if
                                    // localArray.contains already finds it, which depends on how
                                    // ChatMessage defines equality.
                                    if (!key.equals(chatMessage.getKey()) && !localArray.contains(chatMessage)) {
                                        chatMessages.add(chatMessage);
                                    }
                                }
                            }
                        }
                        // The task always completes here, with an empty list when nothing is older
                        // than key.
                        taskSource.setResult(chatMessages);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        // A cancelled read, such as one refused by database rules, fails the task
                        // with the database exception.
                        taskSource.setError(databaseError.toException());
                    }
                });

        return taskSource.getTask();
    }


    /**
     * Loads every message from keyOfReply through latestKey, with both ends included and no limit,
     * so a wide gap between the keys loads all the messages in between. latestKey is dropped and
     * keyOfReply is kept. Example: for keys A < B < C with keyOfReply A and latestKey C, the
     * result is A and B, less any already in localArray.
     */
    public static Task<ArrayList<ChatMessage>> getReplyMessages(Context context, String otherUserId, String latestKey, String keyOfReply, final ArrayList<ChatMessage> localArray) {
        TaskCompletionSource<ArrayList<ChatMessage>> taskSource = new TaskCompletionSource<>();
        ArrayList<ChatMessage> chatMessages = new ArrayList<>();
        String organization = DataUtils.getOrganization(context);

        Helper.clientOrgRef(context).child(organization)
                .child("chat")
                .child("messages")
                .child(DataUtils.sortTwoString(Helper.getUserUid(context), otherUserId))
                .orderByKey()
                .endAt(latestKey)
                .startAt(keyOfReply)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        if (dataSnapshot.getValue() != null) {
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                ChatMessage chatMessage = snapshot.getValue(ChatMessage.class);
                                if (chatMessage != null) {
                                    chatMessage.setKey(snapshot.getKey());

                                    // Only latestKey is excluded, so the message being replied to
                                    // stays in the result unless localArray already holds it.
                                    if (!latestKey.equals(chatMessage.getKey()) && !localArray.contains(chatMessage)) {
                                        chatMessages.add(chatMessage);
                                    }
                                }
                            }
                        }
                        taskSource.setResult(chatMessages);
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        taskSource.setError(databaseError.toException());
                    }
                });

        return taskSource.getTask();
    }

    /**
     * Clears the preview text on both sides of the contact pair: the current user's entry for
     * userId and userId's entry for the current user. updateChildren writes only the message
     * field, so createdAt and status keep their values.
     */
    public static void markLastMessageAsDeleted(Context context, String userId) {
        String myUserId = Helper.getUserUid(context);
        String organization = DataUtils.getOrganization(context);

        Helper.clientOrgRef(context).child(organization).child("chat")
                .child("recentContacts").child(myUserId).child(userId).updateChildren(new HashMap<String, Object>() {
            {
                put("message", "");
            }
        });


        Helper.clientOrgRef(context).child(organization).child("chat")
                .child("recentContacts").child(userId).child(myUserId).updateChildren(new HashMap<String, Object>() {
            {
                put("message", "");
            }
        });
    }

    /**
     * Removes mediaCenter/<pair>/<type>/<postKey>. The type must be the folder name the
     * setMediaCenter methods write to ("media", "docs" or "video"), and postKey must be the
     * message push key they were given. A null or empty argument returns without writing anything.
     */
    public static void markMediaCenterAsDelete(Context context, String userUid, String postKey, String type) {
        if (context == null || userUid == null || userUid.isEmpty() || postKey == null || postKey.isEmpty() || type == null || type.isEmpty()) {
            return;
        }

        String organization = DataUtils.getOrganization(context);

        Helper.clientOrgRef(context).child(organization)
                .child("chat")
                .child("mediaCenter")
                .child(DataUtils.sortTwoString(Helper.getUserUid(context), userUid))
                .child(type)
                .child(postKey)
                .removeValue();
    }

    /**
     * Marks the message as deleted instead of removing the node, so readers still receive it and
     * can see the flag. propagate is added only when groupFlag is 0: groupFlag 0 writes {deleted:
     * true, propagate: true}, and any other value writes only deleted. updateChildren keeps the
     * rest of the message unchanged.
     */
    public static void markMessageAsDelete(Context context, String userUid, String postKey, int groupFlag) {
        if (context == null || userUid == null || userUid.isEmpty() || postKey == null || postKey.isEmpty()) {
            return;
        }

        HashMap<String, Object> updateDate = new HashMap<>();
        String organization = DataUtils.getOrganization(context);

        updateDate.put("deleted", true);
        if (groupFlag == 0) {
            updateDate.put("propagate", true);
        }

        Helper.clientOrgRef(context).child(organization)
                .child("chat")
                .child("messages")
                .child(DataUtils.sortTwoString(Helper.getUserUid(context), userUid))
                .child(postKey)
                .updateChildren(updateDate);
    }

    /**
     * Writes an audio message, then overwrites both recentContacts entries with a fixed marker
     * string as preview text. There is no completion listener on any write, so a failed write goes
     * unnoticed by the caller.
     */
    public static void sendChatAudio(Context context, String userId, String url, long length, long size, ChatMessage replyFor) {
        HashMap<String, Object> updateDate = new HashMap<>();
        String organization = DataUtils.getOrganization(context);
        String myUserId = Helper.getUserUid(context);

        updateDate.put("from", myUserId);
        updateDate.put("to", userId);
        updateDate.put("audioURL", url);
        updateDate.put("length", length);
        updateDate.put("size", size);
        updateDate.put("type", "audio");

        // ServerValue.TIMESTAMP is a placeholder that the database server replaces with its own
        // time, so message order does not depend on the device clock.
        updateDate.put("timestamp", ServerValue.TIMESTAMP);

        if (replyFor != null) {

            // The reply map stores a small copy of the quoted message, so the reply can be shown
            // without loading the original.
            HashMap replyData = buildReplyMap(replyFor);

            updateDate.put("replyFor", replyData);
        }
        DatabaseReference reference = Helper.clientOrgRef(context).child(organization)
                .child("chat")
                .child("messages")
                .child(DataUtils.sortTwoString(Helper.getUserUid(context), userId));

        // push().getKey() generates a unique key on the client that sorts after earlier push keys,
        // which is what orderByKey in the read methods depends on.
        reference.child(reference.push().getKey()).setValue(updateDate);

        DatabaseReference myMessageRef = Helper.clientOrgRef(context).child(organization)
                .child("chat")
                .child("recentContacts")
                .child(myUserId) //mine
                .child(userId); //send to

        HashMap<String, Object> myData = new HashMap<>();
        myData.put("createdAt", ServerValue.TIMESTAMP);
        myData.put("message", "\uD83C\uDF99");
        myData.put("status", "seen");
        // setValue replaces the whole entry, so any field not set here, such as an earlier message
        // text, is dropped.
        myMessageRef.setValue(myData);


        // The mirror entry is stored under the recipient's uid, so the recipient's contact list
        // shows this sender with status unseen.
        DatabaseReference mySendMessageOtherUser = Helper.clientOrgRef(context).child(organization)
                .child("chat")
                .child("recentContacts")
                .child(userId) //send to
                .child(myUserId);//mine

        HashMap<String, Object> otherUserData = new HashMap<>();
        otherUserData.put("createdAt", ServerValue.TIMESTAMP);
        otherUserData.put("message", "\uD83C\uDF99");
        otherUserData.put("status", "unseen");
        mySendMessageOtherUser.setValue(otherUserData);
    }

    /**
     * Posts a gif message, with previewURL and gifURL stored side by side, and updates both
     * recentContacts entries in the same way as sendChatAudio. No mediaCenter entry is written
     * from this method.
     */
    public static void sendChatGifImage(Context context, String userId, String previewURL, String gifURL, ChatMessage replyFor) {
        HashMap<String, Object> updateDate = new HashMap<>();
        String organization = DataUtils.getOrganization(context);
        String myUserId = Helper.getUserUid(context);

        updateDate.put("from", myUserId);
        updateDate.put("to", userId);
        updateDate.put("previewURL", previewURL);
        updateDate.put("gifURL", gifURL);
        updateDate.put("type", "gif");

        updateDate.put("timestamp", ServerValue.TIMESTAMP);

        if (replyFor != null) {

            HashMap replyData = buildReplyMap(replyFor);

            updateDate.put("replyFor", replyData);
        }

        DatabaseReference reference = Helper.clientOrgRef(context).child(organization)
                .child("chat")
                .child("messages")
                .child(DataUtils.sortTwoString(Helper.getUserUid(context), userId));
        reference.child(reference.push().getKey()).setValue(updateDate);

        DatabaseReference myMessageRef = Helper.clientOrgRef(context).child(organization)
                .child("chat")
                .child("recentContacts")
                .child(myUserId) //mine
                .child(userId); //send to

        HashMap<String, Object> myData = new HashMap<>();
        myData.put("createdAt", ServerValue.TIMESTAMP);
        myData.put("message", "\uD83D\uDC7E");
        myData.put("status", "seen");
        myMessageRef.setValue(myData);


        DatabaseReference mySendMessageOtherUser = Helper.clientOrgRef(context).child(organization)
                .child("chat")
                .child("recentContacts")
                .child(userId) //send to
                .child(myUserId);//mine

        HashMap<String, Object> otherUserData = new HashMap<>();
        otherUserData.put("createdAt", ServerValue.TIMESTAMP);
        otherUserData.put("message", "\uD83D\uDC7E");
        otherUserData.put("status", "unseen");
        mySendMessageOtherUser.setValue(otherUserData);
    }

    /**
     * Posts an image message with no type field in the body, then updates both recentContacts
     * entries and records the image under the media folder of mediaCenter.
     */
    public static void sendChatImage(Context context, String userId, String url, ChatMessage replyFor) {
        HashMap<String, Object> updateDate = new HashMap<>();
        String organization = DataUtils.getOrganization(context);
        String myUserId = Helper.getUserUid(context);

        updateDate.put("from", myUserId);
        updateDate.put("to", userId);
        updateDate.put("imageURL", url);

        updateDate.put("timestamp", ServerValue.TIMESTAMP);

        if (replyFor != null) {

            HashMap replyData = buildReplyMap(replyFor);

            updateDate.put("replyFor", replyData);
        }

        DatabaseReference reference = Helper.clientOrgRef(context).child(organization)
                .child("chat")
                .child("messages")
                .child(DataUtils.sortTwoString(Helper.getUserUid(context), userId));

        // The key is kept so that the mediaCenter entry shares the message's push key, which is
        // the postKey that markMediaCenterAsDelete later expects.
        String key = reference.push().getKey();
        reference.child(key).setValue(updateDate);

        DatabaseReference myMessageRef = Helper.clientOrgRef(context).child(organization)
                .child("chat")
                .child("recentContacts")
                .child(myUserId) //mine
                .child(userId); //send to

        HashMap<String, Object> myData = new HashMap<>();
        myData.put("createdAt", ServerValue.TIMESTAMP);
        myData.put("message", "\uD83D\uDCF7");
        myData.put("status", "seen");
        myMessageRef.setValue(myData);


        DatabaseReference mySendMessageOtherUser = Helper.clientOrgRef(context).child(organization)
                .child("chat")
                .child("recentContacts")
                .child(userId) //send to
                .child(myUserId);//mine

        HashMap<String, Object> otherUserData = new HashMap<>();
        otherUserData.put("createdAt", ServerValue.TIMESTAMP);
        otherUserData.put("message", "\uD83D\uDCF7");
        otherUserData.put("status", "unseen");
        mySendMessageOtherUser.setValue(otherUserData);

        // isGif is false, so the entry is stored with imageURL and type "image".
        setMediaCenterMedia(context, url, userId, key, false);
    }

    /**
     * Queues a notification request at the top-level chatNotificationRequests node of the SDK's
     * Firebase app instance, outside the organization subtree, so the organization is written as a
     * field of the request. Each call pushes a new request, and nothing here waits for or reads a
     * response.
     */
    public static void sendChatNotificationToUser(Context context, String userId, String text) {
        HashMap<String, Object> updateDate = new HashMap<>();

        updateDate.put("from", Helper.getUserUid(context));
        updateDate.put("to", userId);
        updateDate.put("type", "direct");
        updateDate.put("message", text);
        updateDate.put("organization", DataUtils.getOrganization(context));
        updateDate.put("time", ServerValue.TIMESTAMP);

        FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("chatNotificationRequests")
                .push().setValue(updateDate);
    }

    /**
     * Posts a pdf message with its URL, title and size, updates both recentContacts entries, and
     * records the file under the docs folder of mediaCenter with the same push key.
     */
    public static void sendChatPdf(Context context, String userId, String url, String pdfTitle, long size, ChatMessage replyFor) {
        HashMap<String, Object> updateDate = new HashMap<>();
        String organization = DataUtils.getOrganization(context);
        String myUserId = Helper.getUserUid(context);

        updateDate.put("from", myUserId);
        updateDate.put("to", userId);

        updateDate.put("pdfURL", url);
        updateDate.put("pdfTitle", pdfTitle);
        updateDate.put("size", size);

        updateDate.put("timestamp", ServerValue.TIMESTAMP);

        if (replyFor != null) {

            HashMap replyData = buildReplyMap(replyFor);

            updateDate.put("replyFor", replyData);
        }

        DatabaseReference reference = Helper.clientOrgRef(context).child(organization)
                .child("chat")
                .child("messages")
                .child(DataUtils.sortTwoString(Helper.getUserUid(context), userId));
        String key = reference.push().getKey();
        reference.child(key).setValue(updateDate);

        DatabaseReference myMessageRef = Helper.clientOrgRef(context).child(organization)
                .child("chat")
                .child("recentContacts")
                .child(myUserId) //mine
                .child(userId); //send to

        HashMap<String, Object> myData = new HashMap<>();
        myData.put("createdAt", ServerValue.TIMESTAMP);
        myData.put("message", "\uD83D\uDCC4");
        myData.put("status", "seen");
        myMessageRef.setValue(myData);


        DatabaseReference mySendMessageOtherUser = Helper.clientOrgRef(context).child(organization)
                .child("chat")
                .child("recentContacts")
                .child(userId) //send to
                .child(myUserId);//mine

        HashMap<String, Object> otherUserData = new HashMap<>();
        otherUserData.put("createdAt", ServerValue.TIMESTAMP);
        otherUserData.put("message", "\uD83D\uDCC4");
        otherUserData.put("status", "unseen");
        mySendMessageOtherUser.setValue(otherUserData);

        setMediaCenterPdf(context, url, userId, pdfTitle, size, key);
    }

    /**
     * Posts a video message with the video URL and the thumbnail URL in imgURL. length is written
     * only when it is not zero, so a caller without a duration passes 0 and the field is left out.
     * The message key is reused for the video folder of mediaCenter.
     */
    public static void sendChatVideo(Context context, String userId, String videoURL, String imggURL, long size, ChatMessage replyFor, long length) {
        HashMap<String, Object> updateDate = new HashMap<>();
        String organization = DataUtils.getOrganization(context);
        String myUserId = Helper.getUserUid(context);

        updateDate.put("from", myUserId);
        updateDate.put("to", userId);
        updateDate.put("videoURL", videoURL);
        updateDate.put("size", size);
        updateDate.put("type", "video");
        updateDate.put("imgURL", imggURL);
        updateDate.put("timestamp", ServerValue.TIMESTAMP);

        if (replyFor != null) {

            HashMap replyData = buildReplyMap(replyFor);

            updateDate.put("replyFor", replyData);
        }

        if (length != 0) {
            updateDate.put("length", length);
        }
        DatabaseReference reference = Helper.clientOrgRef(context).child(organization)
                .child("chat")
                .child("messages")
                .child(DataUtils.sortTwoString(Helper.getUserUid(context), userId));
        String key = reference.push().getKey();
        reference.child(key).setValue(updateDate);

        DatabaseReference myMessageRef = Helper.clientOrgRef(context).child(organization)
                .child("chat")
                .child("recentContacts")
                .child(myUserId) //mine
                .child(userId); //send to

        HashMap<String, Object> myData = new HashMap<>();
        myData.put("createdAt", ServerValue.TIMESTAMP);
        myData.put("message", "\uD83D\uDCF9");
        myData.put("status", "seen");
        myMessageRef.setValue(myData);


        DatabaseReference mySendMessageOtherUser = Helper.clientOrgRef(context).child(organization)
                .child("chat")
                .child("recentContacts")
                .child(userId) //send to
                .child(myUserId);//mine

        HashMap<String, Object> otherUserData = new HashMap<>();
        otherUserData.put("createdAt", ServerValue.TIMESTAMP);
        otherUserData.put("message", "\uD83D\uDCF9");
        otherUserData.put("status", "unseen");
        mySendMessageOtherUser.setValue(otherUserData);

        setMediaCenterVideo(context, videoURL, imggURL, userId, size, key);
    }

    /**
     * Sends a text message, a forwarded copy of another message, or both. Three maps are built:
     * updateMessage for the message itself, updateHindi for the sender's recentContacts entry and
     * updateEnglishOtherUser for the recipient's entry. Text is added to all three only when it is
     * not empty; with empty text and no forwarded media, both recentContacts entries are written
     * with no message field.
     */
    public static void sendMessage(
            Context context, String userId, String text, ChatMessage replyFor,
            ChatMessage forwardFromSourceChatMessage) {
        HashMap<String, Object> updateMessage = new HashMap<>();
        HashMap<String, Object> updateHindi = new HashMap<>();
        updateHindi.put("createdAt", ServerValue.TIMESTAMP);

        if (text != null && !text.isEmpty()) {
            updateHindi.put("message", text);
        }
        HashMap<String, Object> updateEnglishOtherUser = new HashMap<>();
        updateEnglishOtherUser.put("createdAt", ServerValue.TIMESTAMP);
        if (text != null && !text.isEmpty()) {
            updateEnglishOtherUser.put("message", text);
        }

        String myUserId = Helper.getUserUid(context);
        String organization = DataUtils.getOrganization(context);

        updateMessage.put("from", myUserId);
        updateMessage.put("to", userId);
        if (text != null && !text.isEmpty()) {
            updateMessage.put("message", text);
        }
        updateMessage.put("timestamp", ServerValue.TIMESTAMP);

        if (replyFor != null) {
            HashMap replyMap = buildReplyMap(replyFor);
            updateMessage.put("replyFor", replyMap);
        }

        // Each non-empty media URL of the source is copied, and the preview text of both
        // recentContacts maps is overwritten by every matching branch, so the last match wins.
        // Example: a source with imgURL and videoURL gets the imgURL marker, because the videoURL
        // branch sets no marker.
        if (forwardFromSourceChatMessage != null) {
            if (forwardFromSourceChatMessage.getImageURL() != null && !forwardFromSourceChatMessage.getImageURL().isEmpty()) {
                updateMessage.put("imageURL", forwardFromSourceChatMessage.getImageURL());

                // These marker strings replace the text preview, so a forward that has both text
                // and an image shows the marker rather than the text.
                updateEnglishOtherUser.put("message", "\uD83D\uDCF7");
                updateHindi.put("message", "\uD83D\uDCF7");

            }

            if (forwardFromSourceChatMessage.getImgURL() != null && !forwardFromSourceChatMessage.getImgURL().isEmpty()) {
                updateMessage.put("imgURL", forwardFromSourceChatMessage.getImgURL());

                updateEnglishOtherUser.put("message", "\uD83D\uDCF9");
                updateHindi.put("message", "\uD83D\uDCF9");

            }

            if (forwardFromSourceChatMessage.getVideoURL() != null && !forwardFromSourceChatMessage.getVideoURL().isEmpty()) {
                updateMessage.put("videoURL", forwardFromSourceChatMessage.getVideoURL());
            }

            // previewURL is copied only together with gifURL, and it may be null. The gif branch
            // writes the same marker string as the imageURL branch.
            if (forwardFromSourceChatMessage.getGifURL() != null && !forwardFromSourceChatMessage.getGifURL().isEmpty()) {
                updateMessage.put("gifURL", forwardFromSourceChatMessage.getGifURL());
                updateMessage.put("previewURL", forwardFromSourceChatMessage.getPreviewURL());

                updateEnglishOtherUser.put("message", "\uD83D\uDCF7");
                updateHindi.put("message", "\uD83D\uDCF7");


            }

            if (forwardFromSourceChatMessage.getAudioURL() != null && !forwardFromSourceChatMessage.getAudioURL().isEmpty()) {
                updateMessage.put("audioURL", forwardFromSourceChatMessage.getAudioURL());

                updateEnglishOtherUser.put("message", "\uD83C\uDF99");
                updateHindi.put("message", "\uD83C\uDF99");

            }

            if (forwardFromSourceChatMessage.getPdfURL() != null && !forwardFromSourceChatMessage.getPdfURL().isEmpty()) {
                updateMessage.put("pdfURL", forwardFromSourceChatMessage.getPdfURL());

                updateEnglishOtherUser.put("message", "\uD83D\uDCC4");
                updateHindi.put("message", "\uD83D\uDCC4");

            }

            if (forwardFromSourceChatMessage.getPdfTitle() != null && !forwardFromSourceChatMessage.getPdfTitle().isEmpty()) {
                updateMessage.put("pdfTitle", forwardFromSourceChatMessage.getPdfTitle());
            }

            // forwarded and forwardKey are copied from the source as they are, even when the
            // source itself was not a forward.
            updateMessage.put("forwarded", forwardFromSourceChatMessage.isForwarded());
            updateMessage.put("forwardKey", forwardFromSourceChatMessage.getForwardKey());
        }

        // The push key is not kept, so messages sent through here get no mediaCenter entry.
        Helper.clientOrgRef(context).child(organization)
                .child("chat")
                .child("messages")
                .child(DataUtils.sortTwoString(Helper.getUserUid(context), userId))
                .push().setValue(updateMessage);

        DatabaseReference myMessageRef = Helper.clientOrgRef(context).child(organization)
                .child("chat")
                .child("recentContacts")
                .child(myUserId) //mine
                .child(userId); //send to

        // The status is added last, after all marker overrides, and setValue then replaces the
        // sender's entry as a whole.
        updateHindi.put("status", "seen");
        myMessageRef.setValue(updateHindi);

        DatabaseReference mySendMessageOtherUser = Helper.clientOrgRef(context).child(organization)
                .child("chat")
                .child("recentContacts")
                .child(userId) //send to
                .child(myUserId);//mine

        updateEnglishOtherUser.put("status", "unseen");
        mySendMessageOtherUser.setValue(updateEnglishOtherUser);

    }

    /**
     * Stores an image or gif reference under the media folder of mediaCenter, keyed by the message
     * push key. isGif chooses between gifURL with type "gif" and imageURL with type "image"; both
     * kinds share the one folder.
     */
    public static void setMediaCenterMedia(Context context, String url, String userId, String key, boolean isGif) {
        HashMap<String, Object> updateDate = new HashMap<>();
        String organization = DataUtils.getOrganization(context);
        updateDate.put("from", Helper.getUserUid(context));
        updateDate.put("to", userId);

        if (isGif) {
            updateDate.put("gifURL", url);
            updateDate.put("type", "gif");
        } else {
            updateDate.put("imageURL", url);
            updateDate.put("type", "image");
        }

        updateDate.put("timestamp", ServerValue.TIMESTAMP);
        Helper.clientOrgRef(context).child(organization)
                .child("chat")
                .child("mediaCenter")
                .child(DataUtils.sortTwoString(Helper.getUserUid(context), userId))
                .child("media")
                .child(key)
                .setValue(updateDate);
    }

    /**
     * Stores a pdf reference under the docs folder of mediaCenter, keyed by the message push key
     * so that deleting the message can also delete this entry.
     */
    public static void setMediaCenterPdf(Context context, String url, String userId, String pdfTitle, long size, String key) {
        HashMap<String, Object> updateDate = new HashMap<>();
        String organization = DataUtils.getOrganization(context);

        updateDate.put("from", Helper.getUserUid(context));
        updateDate.put("to", userId);
        updateDate.put("pdfURL", url);
        updateDate.put("type", "pdf");
        updateDate.put("size", size);
        updateDate.put("pdfTitle", pdfTitle);
        updateDate.put("timestamp", ServerValue.TIMESTAMP);

        Helper.clientOrgRef(context).child(organization)
                .child("chat")
                .child("mediaCenter")
                .child(DataUtils.sortTwoString(Helper.getUserUid(context), userId))
                .child("docs")
                .child(key)
                .setValue(updateDate);
    }

    /**
     * Stores a video reference, with its thumbnail URL in imgURL, under the video folder of
     * mediaCenter, keyed by the message push key.
     */
    public static void setMediaCenterVideo(Context context, String videoURL, String imggURL, String userId, long size, String key) {

        HashMap<String, Object> updateDate = new HashMap<>();
        String organization = DataUtils.getOrganization(context);

        updateDate.put("from", Helper.getUserUid(context));
        updateDate.put("to", userId);
        updateDate.put("videoURL", videoURL);
        updateDate.put("imgURL", imggURL);
        updateDate.put("type", "video");
        updateDate.put("size", size);
        updateDate.put("timestamp", ServerValue.TIMESTAMP);

        Helper.clientOrgRef(context).child(organization)
                .child("chat")
                .child("mediaCenter")
                .child(DataUtils.sortTwoString(Helper.getUserUid(context), userId))
                .child("video")
                .child(key)
                .setValue(updateDate);
    }

    /**
     * Uploads recorded audio and then posts it. When MediaUploadConfig selects the multipart path,
     * the method returns null and the message is sent from the upload callback. Otherwise it
     * returns the Firebase UploadTask, and the message is sent only after the upload succeeds and
     * the download URL is fetched.
     */
    public static UploadTask uploadAudioOffline(final Context context, final byte[] audioBytes, final long length, final String userId, final ChatMessage replyFor) {
        final FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();

        User me = DataUtils.getUser(context);

        if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {
            // Arguments are positional: ".m4a" goes to the type parameter and "audio" to
            // fileSuffix, so the object name ends in "_audio_0<millis>.m4a".
            uploadFileInMultiPart(context, 0, audioBytes, options.getStorageBucket(), new MediaFileUplaodApi.MultipartUploadSuccess() {

                @Override
                public void onDataSuccess(HashMap<String, Object> fileData) {
                    String url = "";
                    // The URL falls back to "" when the callback map has no string under "url", so
                    // the message is still posted, with an empty audioURL.
                    if (fileData.containsKey("url") && fileData.get("url") instanceof String) {
                        url = (String) fileData.get("url");
                    }

                    // size is the byte length of the recording, computed on the device.
                    sendChatAudio(context, userId, url, length, audioBytes.length, replyFor);
                    sendChatNotificationToUser(context, userId, "\uD83C\uDF99 Audio");
                }
            }
                    , ".m4a", "audio", "audio/x-m4a");
            return null;
        }

        // Storage path: the object is stored under <organization>/<uid>/chat_audio_<millis>.m4a in
        // the app's default bucket. me comes from DataUtils.getUser and must not be null on this
        // path.
        StorageReference storageReference = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReferenceFromUrl("gs://" + options.getStorageBucket())
                .child(me.getOrganization())
                .child(Helper.getUserUid(context))
                .child("chat_audio_" + (new Date().getTime()) + ".m4a");

        // putBytes starts the upload at once. The UploadTask is returned so that callers can watch
        // progress or cancel it.
        final UploadTask uploadTask = storageReference.putBytes(audioBytes);

        // onSuccessTask asks for the download URL only once the upload has succeeded. A failed
        // upload or URL lookup skips the success listener, so no message or notification is sent.
        uploadTask.onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
            @NonNull
            @Override
            public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot taskSnapshot) {
                return storageReference.getDownloadUrl();
            }
        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {

                String url = uri.toString();

                HashMap<String, Object> fileData = new HashMap<>();

                fileData.put("bucket", options.getStorageBucket());
                fileData.put("contentType", "audio/x-m4a");
                fileData.put("length", length);
                fileData.put("size", audioBytes.length);
                fileData.put("url", url);
                fileData.put("type", "audio");

                sendChatAudio(context, userId, url, length, audioBytes.length, replyFor);
                sendChatNotificationToUser(context, userId, "\uD83C\uDF99 Audio");
            }
        });

        return uploadTask;
    }

    /**
     * Uploads the images one call per entry, all started at once, and posts each image as its own
     * chat message with its own notification as soon as that upload succeeds. The returned task
     * completes with null. Messages appear in the order the uploads finish, not in list order.
     */
    public static Task<Void> uploadChatImages(final Context context, final String userId, final ArrayList<byte[]> data, final ChatMessage replyFor) {

        final TaskCompletionSource<Void> result = new TaskCompletionSource<>();

        // With exactly one image, the task completes after that image's message has been written.
        if (data.size() == 1) {

            // continueWith runs even for a failed upload; a null result sends nothing and leaves
            // the returned task incomplete.
            uploadImageBytes(context, data.get(0), 0).continueWith(new Continuation<HashMap<String, Object>, Object>() {
                @Override
                public Object then(Task<HashMap<String, Object>> task) {
                    if (task.getResult() != null) {
                        sendChatImage(context, userId, (String) task.getResult().get("url"), replyFor);
                        sendChatNotificationToUser(context, userId, "\uD83D\uDCF7 image");
                        result.setResult(null);
                    }
                    return null;
                }
            });
        } else {
            // Counts finished uploads so the returned task can complete once all of them are done.
            // Example: with three images, the third success to arrive, whichever index it has,
            // sees size 3 == 3 and completes the task.
            final ArrayList<HashMap<String, Object>> completedTasks = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                uploadImageBytes(context, data.get(i), i).continueWith(new Continuation<HashMap<String, Object>, Object>() {
                            @Override
                            public Object then(Task<HashMap<String, Object>> task) {
                                if (task.getResult() != null) {
                                    completedTasks.add(task.getResult());

                                    if (completedTasks.size() == data.size()) {
                                        // The task completes before the last image's message is
                                        // written, since the send calls come after this check.
                                        result.setResult(null);
                                    }

                                    sendChatImage(context, userId, (String) task.getResult().get("url"), replyFor);
                                    sendChatNotificationToUser(context, userId, "\uD83D\uDCF7 image");

                                }
                                return null;
                            }
                        }
                );
            }
        }

        return result.getTask();
    }

    /**
     * Uploads bytes through MediaFileUplaodApi.multipartRequest and reports a map with bucket,
     * contentType, size, url and type. The object name joins organization, uid, fileSuffix, index,
     * millis and type with no separator between some parts: organization "org1", uid "u1",
     * fileSuffix "image", index 2, millis T and type ".jpg" give "org1u1_image_2T.jpg".
     */
    public static void uploadFileInMultiPart(Context context, int index, byte[] fileBytes,
                                             final String bucket, MediaFileUplaodApi.MultipartUploadSuccess multipartUploadSuccess, String type,
                                             String fileSuffix, final String contentType) {
        // me comes from DataUtils.getUser and must not be null, since its organization starts the
        // object name.
        User me = DataUtils.getUser(context);
        String objectName = me.getOrganization() + Helper.getUserUid(context) + "_" + fileSuffix + "_" + index + (new Date().getTime()) + type;
        new MediaFileUplaodApi().multipartRequest(context, objectName, null, fileBytes, contentType,
                new MediaFileUplaodApi.FileUploadListener() {
                    @Override
                    public void onFileUploadSuccess(@NotNull String mediaUrl) {

                        HashMap<String, Object> fileData = new HashMap<>();
                        fileData.put("bucket", bucket);
                        fileData.put("contentType", contentType);
                        fileData.put("size", fileBytes.length);
                        fileData.put("url", mediaUrl);
                        // The map's type field takes fileSuffix, the kind word such as "image",
                        // and not the extension passed as type.
                        fileData.put("type", fileSuffix);

                        // The callback runs only on success, so every success continuation built
                        // on this method fires only after the upload has finished.
                        multipartUploadSuccess.onDataSuccess(fileData);
                    }

                    @Override
                    public void onFileUploadFailed() {

                    }
                });

    }

    /**
     * Uploads a pdf picked by URI and then posts it. The returned task completes with the upload's
     * file map only on success. pdfSize, supplied by the caller, is the size posted in the message
     * on both paths.
     */
    public static Task<HashMap<String, Object>> uploadPdfFile(final Context context, final String userId, final Uri uri,
                                                              final String pdfTitle, final long pdfSize, final ChatMessage replyFor) {
        final FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();
        final TaskCompletionSource<HashMap<String, Object>> result = new TaskCompletionSource<>();

        // Uses the cached Helper.user and falls back to shared preferences; the Storage path needs
        // a non-null user for its organization folder.
        User me = Helper.user;
        if (me == null) me = Helper.getUserFromSharedPrefs(context);


        // On the multipart path the whole stream is read into memory before upload. An open or
        // read failure is logged, and nothing is uploaded.
        if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {
            byte[] fileBytes = new byte[0];
            try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
                fileBytes = FileHelper.getByteArrayFromInputStream(inputStream);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return result.getTask();
            } catch (IOException e) {
                e.printStackTrace();
                return result.getTask();
            }

            // The same argument order as the other multipart calls: ".pdf" is the extension and
            // "pdf" the kind word in the object name.
            uploadFileInMultiPart(context, 0, fileBytes, options.getStorageBucket(), new MediaFileUplaodApi.MultipartUploadSuccess() {
                        @Override
                        public void onDataSuccess(HashMap<String, Object> fileData) {
                            String url = "";
                            if (fileData.containsKey("url") && fileData.get("url") instanceof String) {
                                url = (String) fileData.get("url");
                            }

                            sendChatPdf(context, userId, url, pdfTitle, pdfSize, replyFor);
                            sendChatNotificationToUser(context, userId, "\uD83D\uDCC4 PDF");
                            // The task completes only after the message and the notification
                            // request have been issued.
                            result.setResult(fileData);
                        }
                    }
                    , ".pdf", "pdf", "application/pdf");
            return result.getTask();

        }

        // The storage metadata size comes from java.io.File.length on the URI path, and that
        // method returns 0 when no file exists at that path.
        final File actullyFIle = new File(uri.getPath());

        StorageMetadata storageMetadata = new StorageMetadata.Builder()
                .setCustomMetadata("bucket", options.getStorageBucket())
                .setCustomMetadata("contentType", "application/pdf")
                .setCustomMetadata("size", actullyFIle.length() + "")
                .build();

        // The object name has a double underscore: "chat_pdf_" + "_" + millis gives
        // "chat_pdf__<millis>.pdf".
        final StorageReference storageReference = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().
                getAppInstance(context))
                .getReferenceFromUrl("gs://" + options.getStorageBucket())
                .child(me.getOrganization())
                .child(Helper.getUserUid(context))
                .child("chat_pdf_" + "_" + (new Date().getTime()) + ".pdf");

        // putFile streams from the URI, so the file is not read into memory on this path, unlike
        // the multipart path.
        storageReference.putFile(uri, storageMetadata).onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
            @NonNull
            @Override
            public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot taskSnapshot) {
                return storageReference.getDownloadUrl();
            }
        }).addOnSuccessListener(new OnSuccessListener<Uri>() {


            @Override
            public void onSuccess(Uri downloadUri) {
                new File(uri.getPath());
                String url = downloadUri.toString();

                HashMap<String, Object> fileData = new HashMap<>();
                fileData.put("bucket", options.getStorageBucket());
                fileData.put("contentType", "application/pdf");
                fileData.put("size", pdfSize);
                fileData.put("url", url);
                fileData.put("type", "pdf");
                sendChatPdf(context, userId, url, pdfTitle, pdfSize, replyFor);
                sendChatNotificationToUser(context, userId, "\uD83D\uDCC4 PDF");
                // The file map repeats the caller's pdfSize, not the size from the metadata.
                result.setResult(fileData);
            }
        });

        return result.getTask();
    }

    /**
     * Uploads a video with its thumbnail and then posts the message with both URLs. On the
     * multipart path the method returns null. Otherwise it returns the video UploadTask, and the
     * message is posted only after both the thumbnail URL and the video URL have been fetched.
     */
    public static UploadTask uploadVideo(final Context context, final byte[] videoBytes, final byte[] thumbnailBytes,
                                         final String userId, final long videoLength, final ChatMessage replyFor) {
        final FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();

        User me = DataUtils.getUser(context);

        if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {
            // Upload the thumbnail first, then the video, then post the message
            uploadFileInMultiPart(context, 0, thumbnailBytes, options.getStorageBucket(), new MediaFileUplaodApi.MultipartUploadSuccess() {
                @Override
                public void onDataSuccess(HashMap<String, Object> images) {
                    // The thumbnail URL falls back to "" when it is missing, and the video upload
                    // goes ahead anyway.
                    final String mediaURL = (images.containsKey("url") && images.get("url") instanceof String ? ((String) images.get("url")) : "");
                    // Nested inside the thumbnail callback, so the video upload starts only after
                    // the thumbnail has uploaded.
                    uploadFileInMultiPart(context, 0, videoBytes, options.getStorageBucket(),
                            new MediaFileUplaodApi.MultipartUploadSuccess() {
                                @Override
                                public void onDataSuccess(HashMap<String, Object> fileData) {
                                    String url = "";
                                    if (fileData.containsKey("url") && fileData.get("url") instanceof String) {
                                        url = (String) fileData.get("url");
                                    }
                                    if (videoLength != 0) {
                                        fileData.put("length", videoLength);
                                    }
                                    // The size sent is the byte length of the video; the length
                                    // field is left out of the message when videoLength is 0.
                                    sendChatVideo(context, userId, url, mediaURL, videoBytes.length,
                                            replyFor, videoLength);
                                    sendChatNotificationToUser(context, userId, "\uD83D\uDCF9 Video");
                                }
                            }, ".mp4", "video", "video/mp4");
                }
            }

                    , ".jpg", "image", "image/jpeg");
            return null;
        }

        // The video and the thumbnail each read the clock separately for their names, so their
        // millis suffixes can differ.
        final StorageReference storageReference = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReferenceFromUrl("gs://" + options.getStorageBucket())
                .child(me.getOrganization())
                .child(Helper.getUserUid(context))
                .child("chat_video_" + (new Date().getTime()) + ".mp4");

        StorageMetadata.Builder metadataBuilder = new StorageMetadata.Builder();
        metadataBuilder.setContentType("video/mp4");
        metadataBuilder.setCustomMetadata("bucket", options.getStorageBucket());
        metadataBuilder.setCustomMetadata("size", "" + videoBytes.length);

        // The video upload starts here at once, in parallel with the thumbnail upload below.
        final UploadTask uploadTask = storageReference.putBytes(videoBytes, metadataBuilder.build());

        final StorageReference sref = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReferenceFromUrl("gs://" + options.getStorageBucket())
                .child(me.getOrganization())
                .child(Helper.getUserUid(context))
                .child("chat_video_thumbnail_" + (new Date().getTime()) + ".jpg");

        StorageMetadata.Builder metadataThumbnailBuilder = new StorageMetadata.Builder();
        metadataThumbnailBuilder.setContentType("image/jpeg");
        metadataThumbnailBuilder.setCustomMetadata("bucket", options.getStorageBucket());
        metadataThumbnailBuilder.setCustomMetadata("size", "" + thumbnailBytes.length);

        // The thumbnail URL is fetched first; the chain then waits on the video task. A success
        // continuation added to a task that has already finished still runs, so the order in which
        // the two uploads finish does not matter.
        sref.putBytes(thumbnailBytes, metadataThumbnailBuilder.build()).onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
            @NonNull
            @Override
            public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot taskSnapshot) {
                return sref.getDownloadUrl();
            }
        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                final String thumbnailUrl = uri.toString();
                // If either the thumbnail or the video fails, the message and the notification are
                // never sent, although the other file may already be stored.
                uploadTask.onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
                    @NonNull
                    @Override
                    public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot taskSnapshot) {
                        return storageReference.getDownloadUrl();
                    }
                }).addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        String url = uri.toString();

                        HashMap<String, Object> fileData = new HashMap<>();

                        fileData.put("bucket", options.getStorageBucket());
                        fileData.put("contentType", "video/mp4");
                        fileData.put("size", videoBytes.length);
                        fileData.put("url", url);
                        fileData.put("type", "video");

                        if (videoLength != 0) {
                            fileData.put("length", videoLength);
                        }
                        sendChatVideo(context, userId, url, thumbnailUrl, videoBytes.length, replyFor, videoLength);

                        sendChatNotificationToUser(context, userId, "\uD83D\uDCF9 Video");
                    }
                });
            }
        });
        return uploadTask;
    }

    /**
     * Sets status to "seen" in recentContacts/<current uid>/<me.getKey()> with updateChildren, so
     * createdAt and message are kept. It uses the no-argument Helper.getUserUid overload, unlike
     * the other methods here, which pass the context.
     */
    public static void writeToUserStatus(Context context, ChatMessage lastMessage, User me) {

        String organization = DataUtils.getOrganization(context);
        DatabaseReference mySendMessageOtherUser = Helper.clientOrgRef(context)
                .child(organization)
                .child("chat")
                .child("recentContacts")
                .child(Helper.getUserUid())
                .child(me.getKey());

        HashMap<String, Object> otherUserData = new HashMap<>();
        otherUserData.put("status", "seen");
        mySendMessageOtherUser.updateChildren(otherUserData);
    }

    /**
     * Uploads one image and completes the raw Task with a file map that has bucket, contentType,
     * size, url and type "image"; uploadChatImages reads its "url" entry. imageCount goes into the
     * object name, so images uploaded in the same millisecond get different names.
     */
    private static Task uploadImageBytes(final Context context, byte[] imageBytes, final int imageCount) {

        final FirebaseOptions options = KnowNuggetsSDK.getInstance().getAppInstance(context).getOptions();

        final TaskCompletionSource<HashMap<String, Object>> result = new TaskCompletionSource<>();

        User me = Helper.user;
        if (me == null) me = Helper.getUserFromSharedPrefs(context);


        // The multipart path passes on the map built by uploadFileInMultiPart, whose type is also
        // "image".
        if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {

            uploadFileInMultiPart(context, imageCount, imageBytes, options.getStorageBucket(), new MediaFileUplaodApi.MultipartUploadSuccess() {
                @Override
                public void onDataSuccess(HashMap<String, Object> fileData) {
                    result.setResult(fileData);
                }
            }, ".jpg", "image", "image/jpeg");

            return result.getTask();
        }

        StorageMetadata storageMetadata = new StorageMetadata.Builder()
                .setCustomMetadata("bucket", options.getStorageBucket())
                .setCustomMetadata("contentType", "image/jpeg")
                .setCustomMetadata("size", imageBytes.length + "")
                .build();

        // The object name is <organization>/<uid>/chat_image_<index>_<millis>.jpg; for index 1 the
        // last part is chat_image_1_<millis>.jpg.
        final StorageReference storageReference = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().
                getAppInstance(context))
                .getReferenceFromUrl("gs://" + options.getStorageBucket())
                .child(me.getOrganization())
                .child(Helper.getUserUid(context))
                .child("chat_image_" + imageCount + "_" + (new Date().getTime()) + ".jpg");

        // The task is completed only from the success listener. On a failed upload or URL lookup
        // it is left incomplete, and the continuation in uploadChatImages does not run.
        storageReference.putBytes(imageBytes, storageMetadata).onSuccessTask(new SuccessContinuation<UploadTask.TaskSnapshot, Uri>() {
            @NonNull
            @Override
            public com.google.android.gms.tasks.Task<Uri> then(@Nullable UploadTask.TaskSnapshot taskSnapshot) {
                return storageReference.getDownloadUrl();
            }
        }).addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {

                String url = uri.toString();

                HashMap<String, Object> fileData = new HashMap<>();

                fileData.put("bucket", options.getStorageBucket());
                fileData.put("contentType", "image/jpeg");
                fileData.put("size", imageBytes.length);
                fileData.put("url", url);
                fileData.put("type", "image");

                result.setResult(fileData);
            }
        });

        return result.getTask();
    }

    /**
     * Builds the quoted-message map from the first kind that matches, in this order: text, image,
     * gif, audio, video, pdf. A message with both text and an image is therefore quoted as type
     * "text" with no imageURL. When nothing matches, the map is returned empty, and callers still
     * store it as replyFor.
     */
    private static HashMap buildReplyMap(ChatMessage replyFor) {
        HashMap replyData = new HashMap<>();

        if (replyFor != null) {
            if (replyFor.getMessage() != null && !replyFor.getMessage().isEmpty()) {
                replyData.put("author", replyFor.getFrom());
                replyData.put("message", replyFor.getMessage());
                replyData.put("msgKey", replyFor.getKey());
                replyData.put("type", "text");
            } else if (replyFor.getImageURL() != null && !replyFor.getImageURL().isEmpty()) {
                replyData.put("author", replyFor.getFrom());
                replyData.put("imageURL", replyFor.getImageURL());
                replyData.put("msgKey", replyFor.getKey());
                replyData.put("type", "image");
            } else if (replyFor.getGifURL() != null && !replyFor.getGifURL().isEmpty()) {
                replyData.put("author", replyFor.getFrom());
                replyData.put("gifURL", replyFor.getGifURL());
                replyData.put("msgKey", replyFor.getKey());
                replyData.put("type", "gif");
            } else if (replyFor.getAudioURL() != null && !replyFor.getAudioURL().isEmpty()) {
                replyData.put("author", replyFor.getFrom());
                replyData.put("audioURL", replyFor.getAudioURL());
                replyData.put("msgKey", replyFor.getKey());
                replyData.put("length", replyFor.getLength());
                replyData.put("type", "audio");
            } else if (replyFor.getVideoURL() != null && !replyFor.getVideoURL().isEmpty() && replyFor.getImgURL() != null && !replyFor.getImgURL().isEmpty()) {
                replyData.put("author", replyFor.getFrom());
                replyData.put("imgURL", replyFor.getImgURL());
                replyData.put("videoURL", replyFor.getVideoURL());
                replyData.put("msgKey", replyFor.getKey());
                replyData.put("length", replyFor.getLength());
                replyData.put("type", "video");
            } else if (replyFor.getPdfURL() != null && !replyFor.getPdfURL().isEmpty()) {
                replyData.put("author", replyFor.getFrom());
                replyData.put("pdfURL", replyFor.getPdfURL());
                replyData.put("pdfTitle", replyFor.getPdfTitle());
                // size and pdfTitle are copied only for pdf replies, and length only for audio and
                // video replies.
                replyData.put("size", replyFor.getSize());
                replyData.put("msgKey", replyFor.getKey());
                replyData.put("type", "pdf");

            }
        }

        return replyData;
    }

}
