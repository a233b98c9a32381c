/*
 * Reads and writes a task's progress in the Firebase Realtime Database, and uploads the task's
 * images, audio, PDFs and videos either to Firebase Storage or, when MediaUploadConfig selects it,
 * through MediaFileUplaodApi multipart upload. Most writes go under Helper.clientOrgRef plus the
 * user's organization, then tasks/progress/<issueId>, where each timeline entry is a pushed child
 * carrying name, type, payload, a server timestamp and userID. Media uploads run as a chain: store
 * the bytes, fetch the download URL, push an update, then report to the listener fields inherited
 * from IssueFbHelper. The query setters store a reference in inherited fields before attaching
 * listeners. batchUpdateOnCompletion gathers a completion's status, remark, notification and feed
 * changes into one multi-path write.
 */
package com.renrirel.knownuggetssdk.views.tasknew

import android.content.Context
import android.net.Uri
import android.util.Log
import bolts.TaskCompletionSource
import com.google.android.gms.tasks.Task
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.Query
import com.google.firebase.database.ServerValue
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageMetadata
import com.google.firebase.storage.UploadTask
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.activities.MediaUploadConfig
import com.renrirel.knownuggetssdk.modelClasses.IssueFbHelper
import com.renrirel.knownuggetssdk.modelClasses.Nugget
import com.renrirel.knownuggetssdk.modelClasses.User
import com.renrirel.knownuggetssdk.modelClasses.UserIssue
import com.renrirel.knownuggetssdk.utils.DataUtils
import com.renrirel.knownuggetssdk.utils.FileHelper
import com.renrirel.knownuggetssdk.utils.MediaFileUplaodApi
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.util.Date

/**
 * Task-specific implementation of the IssueFbHelper hooks. It keeps no fields of its own and reads
 * or writes only the inherited query, listener and callback fields.
 */
class TaskFBHelper : IssueFbHelper() {
    /**
     * Turns a reference into its path from the database root by walking parent links and skipping
     * keys that are null or empty, such as the root's. For example, a reference at root → a → b
     * collects b, then a, and returns "/a/b". A null reference or the root itself returns "/".
     * batchUpdateOnCompletion needs this because it writes through the root reference with
     * absolute keys.
     */
    private fun buildAbsolutePath(ref: DatabaseReference?): String {
        val path = mutableListOf<CharSequence>()
        var current = ref
        while (current != null) {
            val key = current.key
            if (!key.isNullOrEmpty()) {
                // Each key goes in at index 0, so the walk from leaf to root still yields the keys
                // in root-to-leaf order.
                path.add(0, key)
            }
            current = current.parent
        }
        return if (path.isEmpty()) "/" else path.joinToString(prefix = "/", separator = "/")
    }

    /**
     * Does nothing unless newIssueUpdateQuery is already set, so setNewIssueUpdateListener assigns
     * the query before calling this. Each call builds a new listener, stores it in
     * newIssueUpdateChildListener and attaches it, so the field always holds the newest one. The
     * three child callbacks decode a snapshot the same way and differ only in which
     * mIssueInterfaceListener method they call.
     */
    override fun createIssueUpdatesChildListener() {
        if (newIssueUpdateQuery != null) {
            newIssueUpdateChildListener = object : ChildEventListener {
                // In Firebase, onChildAdded fires once for each child that already matches the
                // query and then again for each child added later. The first attach therefore
                // replays the existing updates in key order.
                override fun onChildAdded(dataSnapshot: DataSnapshot, s: String?) {
                    if (mIssueInterfaceListener != null) {
                        if (dataSnapshot != null && dataSnapshot.value != null) {
                            try {
                                // Decodes the snapshot into UserIssue. A separate raw map is also
                                // read so that a String "userId" entry can be passed to setuId.
                                // Entries whose "userId" is missing or not a String keep whatever
                                // the decoded object already holds.
                                var issueUpdate = dataSnapshot.getValue(UserIssue::class.java)
                                // A child whose value is a map comes back as a HashMap. A child
                                // stored as a plain leaf value fails this cast, and the catch
                                // below only prints the trace, so that child is never delivered to
                                // the listener.
                                val valuesMap = dataSnapshot.value as HashMap<*, *>
                                issueUpdate?.run {
                                    if (valuesMap.containsKey("userId")) {
                                        if (valuesMap["userId"] is String) {
                                            setuId(valuesMap["userId"] as String)
                                        }
                                    }
                                }
                                if (issueUpdate != null) {
                                    // The push key is not part of the stored value, so it is
                                    // copied from the snapshot. The listener can then match later
                                    // change or removal events to the same entry.
                                    issueUpdate.key = dataSnapshot.key
                                    mIssueInterfaceListener.onNewIssueUpdateAdded(issueUpdate)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }

                // Decodes the child the same way as onChildAdded and passes it to onIssueChanged.
                // The key copied from the snapshot lets the receiver find the entry it already
                // holds.
                override fun onChildChanged(dataSnapshot: DataSnapshot, s: String?) {
                    if (mIssueInterfaceListener != null) {
                        if (dataSnapshot != null && dataSnapshot.value != null) {
                            try {
                                var issueUpdate = dataSnapshot.getValue(UserIssue::class.java)
                                val valuesMap = dataSnapshot.value as HashMap<*, *>
                                issueUpdate?.run {
                                    if (valuesMap.containsKey("userId")) {
                                        if (valuesMap["userId"] is String) {
                                            setuId(valuesMap["userId"] as String)
                                        }
                                    }
                                }
                                if (issueUpdate != null) {
                                    issueUpdate.key = dataSnapshot.key
                                    mIssueInterfaceListener.onIssueChanged(issueUpdate)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }

                // Decodes the removed child's last value the same way and passes it to
                // onIssueRemoved. removeFormUpdate deleting an update under this query is one
                // source of this event.
                override fun onChildRemoved(dataSnapshot: DataSnapshot) {
                    if (mIssueInterfaceListener != null) {
                        if (dataSnapshot != null && dataSnapshot.value != null) {
                            try {
                                var issueUpdate = dataSnapshot.getValue(UserIssue::class.java)
                                val valuesMap = dataSnapshot.value as HashMap<*, *>
                                issueUpdate?.run {
                                    if (valuesMap.containsKey("userId")) {
                                        if (valuesMap["userId"] is String) {
                                            setuId(valuesMap["userId"] as String)
                                        }
                                    }
                                }
                                if (issueUpdate != null) {
                                    issueUpdate.key = dataSnapshot.key
                                    mIssueInterfaceListener.onIssueRemoved(issueUpdate)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }

                // Moves and cancellations are ignored. If the query is cancelled, for example when
                // read permission is denied, the listener gets no signal.
                override fun onChildMoved(dataSnapshot: DataSnapshot, s: String?) {}
                override fun onCancelled(databaseError: DatabaseError) {}
            }
            // The listener stays attached and keeps receiving events until something removes it
            // from newIssueUpdateQuery.
            newIssueUpdateQuery!!.addChildEventListener(newIssueUpdateChildListener)
        }
    }

    /**
     * Pushes one "remark" entry into the task's update timeline. A null issueId or remark throws
     * at the !! before anything is written. The write's result is not observed, so a failed write
     * reports nothing.
     */
    override fun addRemark(context: Context?, issueId: String?, remark: String?) {
        val user = DataUtils.getUser(context)
        val updateTaskRef = Helper.clientOrgRef(context)
            .child(user.organization)
            .child("tasks")
            .child("progress")
            .child(issueId!!)
            .child("updates")

        val remarkUpdate = HashMap<String, Any?>()

        // The display name is added only when firstName is non-empty, so entries from users
        // without a first name carry no "name" field.
        if (!user.firstName.isNullOrEmpty()) {
            remarkUpdate["name"] = IssueFbHelper.getDisplayName(user)
        }
        remarkUpdate.put("type", "remark")
        val payload = HashMap<String, Any>()
        val payloadContent = HashMap<String, Any>()
        payloadContent.put("type", "text")
        payloadContent.put("value", remark!!)
        // The single content item sits in a map under key "0". Firebase stores a list with one
        // element in the same shape, so readers see the same structure as the list-based payloads
        // written by updateIssueMediaDetail.
        payload.put("0", payloadContent)
        remarkUpdate.put("payload", payload)
        // ServerValue.TIMESTAMP is a placeholder that the server replaces with its own clock in
        // milliseconds, so entries from devices with different clocks still order consistently.
        remarkUpdate.put("timestamp", ServerValue.TIMESTAMP)
        remarkUpdate.put("userID", user.key)
        // push() creates a key that sorts by creation time. That is why ordering by key in
        // getLatestUpdates and getOldUpdates gives chronological order.
        updateTaskRef.push().setValue(remarkUpdate)
    }

    /**
     * Fetches the newest count updates once and returns a bolts Task that LatestUpdatesListener
     * settles through firstCompletionSource. For example, count 20 against 50 stored updates
     * selects the 20 with the highest push keys, which are the 20 most recent. A null issueId
     * throws before any query is made.
     */
    override fun getLatestUpdates(context: Context?, count: Int, issueId: String?): bolts.Task<ArrayList<UserIssue>> {
        val user = DataUtils.getUser(context)
        val updateTaskRef = Helper.clientOrgRef(context)
            .child(user.organization)
            .child("tasks")
            .child("progress")
            .child(issueId!!)
            .child("updates")
        val query = updateTaskRef.orderByKey().limitToLast(count)
        // keepSynced keeps this query's data mirrored in the local cache, so later reads can be
        // served while offline.
        query.keepSynced(true)

        val firstCompletionSource = TaskCompletionSource<ArrayList<UserIssue>>()
        val firstTask = firstCompletionSource.task
        val issueUpdateList = ArrayList<UserIssue>()
        // A single-value listener fires once and is then detached, so this call does not keep
        // following changes.
        query.addListenerForSingleValueEvent(LatestUpdatesListener(issueUpdateList, firstCompletionSource))
        return firstTask
    }

    /**
     * Loads the page of updates that ends at lastKey, going back in time, for paging through older
     * entries. endAt is inclusive, so the query asks for count + 1 children. For example, count 20
     * returns lastKey's own entry plus the 20 before it. OldUpdatesListener receives lastKey along
     * with the list and the completion source that settles the returned Task.
     */
    override fun getOldUpdates(
        context: Context?, count: Int, lastKey: String?,
        issueId: String?,
    ): bolts.Task<ArrayList<UserIssue>> {
        val user = DataUtils.getUser(context)
        val updateTaskRef = Helper.clientOrgRef(context)
            .child(user.organization)
            .child("tasks")
            .child("progress")
            .child(issueId!!)
            .child("updates")
        val query: Query
        query = updateTaskRef.orderByKey().endAt(lastKey).limitToLast(count + 1)
        query.keepSynced(true)
        val completionSource = TaskCompletionSource<ArrayList<UserIssue>>()
        val secondTask = completionSource.task
        val issueUpdateList = ArrayList<UserIssue>()
        query.addListenerForSingleValueEvent(OldUpdatesListener(lastKey, issueUpdateList, completionSource))
        return secondTask
    }

    /**
     * Builds and returns the tasks/taskUsers/<issueId> reference without reading or listening to
     * it. A null issueId throws.
     */
    override fun getRoleSharingRef(context: Context?, issueId: String?): DatabaseReference? {
        val user = DataUtils.getUser(context)
        return Helper.clientOrgRef(context)
            .child(user.organization)
            .child("tasks")
            .child("taskUsers")
            .child(issueId!!)
    }

    /**
     * Points newIssueUpdateQuery at the task's updates and attaches the child listener. A null or
     * empty key listens to every update. Otherwise startAt(key) begins at that key inclusively, so
     * the entry with that key is delivered again through onChildAdded, followed by every newer
     * one.
     */
    override fun setNewIssueUpdateListener(context: Context?, issueId: String?, key: String?) {
        val user = DataUtils.getUser(context)
        val updateTaskRef = Helper.clientOrgRef(context)
            .child(user.organization)
            .child("tasks")
            .child("progress")
            .child(issueId!!)
            .child("updates")
        newIssueUpdateQuery = updateTaskRef
        if (key != null && key.length > 0) {
            newIssueUpdateQuery = updateTaskRef.orderByKey().startAt(key)
        }
        // The !! cannot fail here because the field was assigned just above.
        newIssueUpdateQuery!!.keepSynced(true)
        createIssueUpdatesChildListener()
    }

    /**
     * Stores the issue_status reference in mIssueStatusQuery, then calls setIssueStatusListener.
     * That call follows the assignment so it works with this task's reference.
     */
    override fun setIssueStatusReference(issueId: String?, context: Context?) {
        val user = DataUtils.getUser(context)
        val updateStatusRef = Helper.clientOrgRef(context)
            .child(user.organization)
            .child("tasks")
            .child("progress")
            .child(issueId!!)
            .child("issue_status")
        mIssueStatusQuery = updateStatusRef
        mIssueStatusQuery!!.keepSynced(true)
        setIssueStatusListener()
    }

    /**
     * Same order as setIssueStatusReference, but the reference is this user's own entry under
     * user_status, keyed by user.key.
     */
    override fun setUserStatusReference(issueId: String?, context: Context?) {
        val user = DataUtils.getUser(context)
        val updateStatusRef = Helper.clientOrgRef(context)
            .child(user.organization)
            .child("tasks")
            .child("progress")
            .child(issueId!!)
            .child("user_status")
            .child(user.key)
        mUserStatusQuery = updateStatusRef
        mUserStatusQuery!!.keepSynced(true)
        setUserStatusListener()
    }

    /**
     * Overwrites the task's issue_remark with the given text. Passing null removes the node,
     * because a Firebase setValue(null) deletes it.
     */
    override fun updateIssueRemark(context: Context?, issueId: String?, remark: String?) {
        val user = DataUtils.getUser(context)
        val updateRemarkRef = Helper.clientOrgRef(context)
            .child(user.organization)
            .child("tasks")
            .child("progress")
            .child(issueId!!)
            .child("issue_remark")
        updateRemarkRef.setValue(remark)
    }

    /**
     * Uploads one image and records it as an "image" update. On the multipart path, the method
     * returns null and ImageUploadListener handles the result. Otherwise it stores the bytes at
     * <bucket>/<organization>/<uid>/<issueId>_image_<millis>.jpg, fetches the download URL, pushes
     * the update, and returns the UploadTask so the caller can watch it or pause it.
     */
    override fun uploadImage(
        context: Context?,
        issueId: String?,
        imageFile: ByteArray?,
        pos: Int
    ): UploadTask? {
        val options = KnowNuggetsSDK.getInstance().getAppInstance(context).options
        val user = DataUtils.getUser(context)
        // When this flag is set, the bytes go through MediaFileUplaodApi instead of Firebase
        // Storage, and ImageUploadListener handles the result. A null imageFile then uploads
        // nothing.
        if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {
            imageFile?.let {
                MediaFileUplaodApi.uploadFileInMultiPart(
                    context,
                    pos,
                    it,
                    "" + options.storageBucket,
                    ImageUploadListener(
                        context,
                        user,
                        issueId,
                        this
                    ),
                    ".jpg",
                    "image",
                    "image/jpeg"
                )
            }
        } else {
            // The file name includes the current time in milliseconds, so repeated uploads for the
            // same issue get separate objects unless two land in the same millisecond.
            val mUploadRef = FirebaseStorage.getInstance(
                KnowNuggetsSDK.getInstance().getAppInstance(context)
            ).getReferenceFromUrl("gs://" + options.storageBucket).child(user.organization)
                .child(Helper.getUserUid(context))
                .child(issueId + "_image_" + Date().time + ".jpg")
            val task = mUploadRef.putBytes(imageFile!!)
            // Progress is a percentage. For example, 512 of 2048 bytes reports 25.0, and a zero
            // totalByteCount makes the double division give NaN rather than throwing. An upload
            // failure reaches both failure listeners, because onSuccessTask passes the failure on
            // to the URL task. A failure fetching the URL reaches only the last one. A cancelled
            // upload cancels the URL task, so only onMediaUploadCancelled fires.
            val downloadUrl: Task<Uri> = task
                .addOnProgressListener { taskSnapshot: UploadTask.TaskSnapshot ->
                    mImageListener?.onMediaUploadProgress(100.0 * taskSnapshot.bytesTransferred / taskSnapshot.totalByteCount)
                }
                .addOnPausedListener { mImageListener?.onMediaUploadCancelled() }
                .addOnFailureListener { mImageListener?.onMediaUploadError() }
                .addOnCanceledListener { mImageListener?.onMediaUploadCancelled() }
                .onSuccessTask { mUploadRef.downloadUrl }
                .addOnFailureListener { mImageListener?.onMediaUploadError() }
            // The update is written only if the upload task is not paused when the URL arrives.
            // Otherwise nothing is recorded and no success is reported.
            downloadUrl.addOnSuccessListener { uri: Uri ->
                if (!task.isPaused) {
                    val downloadURL = uri.toString()
                    val image = HashMap<String, Any?>()
                    image["bucket"] = options.storageBucket
                    image["contentType"] = "image/jpeg"
                    // size is the byte count of the array that was uploaded, not a value read back
                    // from Storage.
                    image["size"] = imageFile.size
                    image["url"] = downloadURL
                    image["type"] = "image"
                    // The update path is rebuilt inside the callback. A null issueId has already
                    // thrown earlier, while the storage name was being built with the string
                    // "null".
                    val updateTaskRef = Helper.clientOrgRef(context)
                        .child(user.organization)
                        .child("tasks")
                        .child("progress")
                        .child(issueId!!)
                        .child("updates")
                    val imageUpdate = HashMap<String, Any>()
                    val payload = HashMap<String, Any>()
                    payload["0"] = image
                    if (!user.firstName.isNullOrEmpty()) {
                        imageUpdate["name"] = IssueFbHelper.getDisplayName(user)
                    }
                    imageUpdate["type"] = "image"
                    imageUpdate["payload"] = payload
                    imageUpdate["timestamp"] = ServerValue.TIMESTAMP
                    imageUpdate["userID"] = user.key
                    // onMediaUploaded runs once the write succeeds; a failed write reports an error.
                    updateTaskRef.push().setValue(imageUpdate) { error, _ ->
                        if (error != null) mImageListener?.onMediaUploadError()
                        else mImageListener?.onMediaUploaded(image)
                    }
                }
            }
            return task
        }
        return null
    }

    /**
     * Uploads one image without writing any update. It returns a bolts Task carrying the image's
     * metadata map (bucket, contentType, size, url, type), which the multi-image uploadImage
     * overload builds on. On the multipart path, OfflineImageUploadListener settles the task, and
     * a null imageFile leaves it unsettled.
     */
    override fun uploadImageOffline(
        context: Context?,
        issueId: String?,
        imageFile: ByteArray?,
        pos: Int
    ): bolts.Task<HashMap<String, Any?>> {
        val options = KnowNuggetsSDK.getInstance().getAppInstance(context).options
        val user = DataUtils.getUser(context)
        // Set only from the storage success or failure listener on this path. On the multipart path,
        // OfflineImageUploadListener receives it.
        val completionSource = TaskCompletionSource<HashMap<String, Any?>>()
        if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {
            imageFile?.let {
                MediaFileUplaodApi.uploadFileInMultiPart(
                    context,
                    pos,
                    it,
                    "" + options.storageBucket,
                    OfflineImageUploadListener(completionSource),
                    ".jpg",
                    "image",
                    "image/jpeg"
                )
            }
        } else {
            // pos is part of the name. For example, issue abc with pos 2 becomes
            // abc_image_2_<millis>.jpg, so images uploaded in the same loop stay distinct even
            // within one millisecond.
            val mUploadRef = FirebaseStorage.getInstance(
                KnowNuggetsSDK.getInstance().getAppInstance(context)
            ).getReferenceFromUrl("gs://" + options.storageBucket).child(user.organization)
                .child(Helper.getUserUid(context))
                .child(issueId + "_image_" + pos + "_" + Date().time + ".jpg")
            val task = mUploadRef.putBytes(imageFile!!)

            // No progress listener is attached. A failure completes the returned task with the error.
            val downloadUrl: Task<Uri> = task
                .onSuccessTask { mUploadRef.downloadUrl }

            // A failure in either the upload or the URL fetch faults the returned Task. A bolts
            // continuation then sees a null result, and the multi-image caller skips that image.
            downloadUrl.addOnFailureListener { e -> completionSource.setError(e) }
            downloadUrl.addOnSuccessListener { uri: Uri ->
                val downloadURL = uri.toString()
                // The map goes back to the caller unwritten. Whoever continues the Task decides
                // where it is recorded.
                val result = java.util.HashMap<String, Any?>()
                result["bucket"] = options.storageBucket as String
                result["contentType"] = "image/jpeg"
                result["size"] = imageFile.size
                result["url"] = downloadURL
                result["type"] = "image"
                completionSource.setResult(result)
            }
        }
        return completionSource.task
    }

    /**
     * Always uploads through Firebase Storage and writes nothing to the database. The metadata map
     * is handed to mImageListener only. It uses the same progress, pause, cancel and
     * double-failure reporting as uploadImage, and the name includes pos so that several images
     * from one selection do not collide.
     */
    override fun uploadMultipleImage(
        context: Context?,
        issueId: String?,
        imageFile: ByteArray?,
        pos: Int
    ): UploadTask {
        val options = KnowNuggetsSDK.getInstance().getAppInstance(context).options
        val user = DataUtils.getUser(context)
        val mUploadRef = FirebaseStorage.getInstance(
            KnowNuggetsSDK.getInstance().getAppInstance(context)
        ).getReferenceFromUrl("gs://" + options.storageBucket).child(user.organization)
            .child(Helper.getUserUid(context))
            .child(issueId + "_image_" + pos + "_" + Date().time + ".jpg")
        val task = mUploadRef.putBytes(imageFile!!)
        val downloadUrl: Task<Uri> = task
            .addOnProgressListener { taskSnapshot: UploadTask.TaskSnapshot ->
                mImageListener?.onMediaUploadProgress(100.0 * taskSnapshot.bytesTransferred / taskSnapshot.totalByteCount)
            }
            .addOnPausedListener { mImageListener?.onMediaUploadCancelled() }
            .addOnFailureListener { mImageListener?.onMediaUploadError() }
            .addOnCanceledListener { mImageListener?.onMediaUploadCancelled() }
            .onSuccessTask { mUploadRef.downloadUrl }
            .addOnFailureListener { mImageListener?.onMediaUploadError() }
        downloadUrl.addOnSuccessListener { uri: Uri ->
            if (!task.isPaused && mImageListener != null) {
                val downloadURL = uri.toString()
                val image = java.util.HashMap<String, Any?>()
                image["bucket"] = options.storageBucket
                image["contentType"] = "image/jpeg"
                image["size"] = imageFile.size
                image["url"] = downloadURL
                image["type"] = "image"
                mImageListener?.onMediaUploaded(image)
            }
        }
        return task
    }

    /**
     * Uploads an m4a recording through Firebase Storage and records it as an "audio" update.
     * length is stored unchanged under "length" next to the byte size. Progress and error
     * reporting go to mAudioListener in the same way as for images, and the success callback
     * writes without checking whether the task is paused.
     */
    override fun uploadAudio(
        context: Context?,
        issueId: String?,
        audioFile: ByteArray?,
        length: Long
    ): UploadTask {
        val options = KnowNuggetsSDK.getInstance().getAppInstance(context).options
        val user = DataUtils.getUser(context)
        val mUploadRef = FirebaseStorage.getInstance(
            KnowNuggetsSDK.getInstance().getAppInstance(context)
        ).getReferenceFromUrl("gs://" + options.storageBucket).child(user.organization)
            .child(Helper.getUserUid(context))
            .child(issueId + "_audio_" + Date().time + ".m4a")
        val task = mUploadRef.putBytes(audioFile!!)
        val downloadUrl: Task<Uri> = task
            .addOnProgressListener { taskSnapshot: UploadTask.TaskSnapshot ->
                mAudioListener?.onMediaUploadProgress(100.0 * taskSnapshot.bytesTransferred / taskSnapshot.totalByteCount)
            }
            .addOnPausedListener { mAudioListener?.onMediaUploadCancelled() }
            .addOnFailureListener { mAudioListener?.onMediaUploadError() }
            .addOnCanceledListener { mAudioListener?.onMediaUploadCancelled() }
            .onSuccessTask { mUploadRef.downloadUrl }
            .addOnFailureListener { mAudioListener?.onMediaUploadError() }
        downloadUrl.addOnSuccessListener { uri: Uri ->
            val downloadURL = uri.toString()
            val audio = HashMap<String, Any?>()
            audio["bucket"] = options.storageBucket
            audio["contentType"] = "audio/x-m4a"
            audio["length"] = length
            audio["size"] = audioFile.size
            audio["url"] = downloadURL
            audio["type"] = "audio"
            val updateTaskRef = Helper.clientOrgRef(context)
                .child(user.organization)
                .child("tasks")
                .child("progress")
                .child(issueId!!)
                .child("updates")
            val imageUpdate = HashMap<String, Any>()
            val payload = HashMap<String, Any>()
            payload["0"] = audio
            if (!user.firstName.isNullOrEmpty()) {
                imageUpdate["name"] = IssueFbHelper.getDisplayName(user)
            }
            imageUpdate["type"] = "audio"
            imageUpdate["payload"] = payload
            imageUpdate["timestamp"] = ServerValue.TIMESTAMP
            imageUpdate["userID"] = user.key
            // onMediaUploaded runs once the write succeeds; a failed write reports an error.
            updateTaskRef.push().setValue(imageUpdate) { error, _ ->
                if (error != null) {
                    mAudioListener?.onMediaUploadError()
                } else {
                    mAudioListener?.onMediaUploaded(audio)
                }
            }
        }
        return task
    }

    /**
     * Uploads a PDF chosen by URI and records it as a "pdf" update. A null pdfUri throws at the
     * start. The multipart path loads the whole file into memory and hands PdfUploadListener the
     * file name. The Storage path streams the file with putFile and uses the caller's size for
     * both the custom metadata and the recorded entry.
     */
    override fun uploadPDF(
        context: Context?,
        issueId: String?,
        pdfUri: Uri?,
        fileName: String?,
        size: Long
    ) {
        val options = KnowNuggetsSDK.getInstance().getAppInstance(context).options
        val user = DataUtils.getUser(context)
        val filePath = pdfUri!!.path
        val file = File(filePath)
        if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {
            // On the multipart path the whole stream is read into memory before uploading. If
            // opening or reading fails, the exception is logged and the error is reported.
            var fileDataByteArr = byteArrayOf()
            try {
                val inputStream: InputStream =
                    context!!.contentResolver.openInputStream(pdfUri)!!
                // use closes the stream even if reading throws. A null from openInputStream fails
                // the !! with a NullPointerException, which neither catch handles.
                fileDataByteArr = inputStream.use { FileHelper.getByteArrayFromInputStream(it) }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                mPDFListener?.onMediaUploadError()
                return
            } catch (e: IOException) {
                e.printStackTrace()
                mPDFListener?.onMediaUploadError()
                return
            }

            MediaFileUplaodApi.uploadFileInMultiPart(
                context, 0,
                fileDataByteArr,
                "" + options.storageBucket,
                PdfUploadListener(fileName, context, user, issueId, this), ".pdf", "pdf",
                "application/pdf"
            )

        } else {
            // Custom metadata values must be strings, which is why the size is concatenated into a
            // String here while the database entry stores it as a number.
            val storageMetadata: StorageMetadata = StorageMetadata.Builder()
                .setCustomMetadata("bucket", options.storageBucket)
                .setCustomMetadata("contentType", "application/pdf")
                .setCustomMetadata("size", "" + size)
                .build()
            val mUploadRef = FirebaseStorage.getInstance(
                KnowNuggetsSDK.getInstance().getAppInstance(context)
            ).getReferenceFromUrl("gs://" + options.storageBucket).child(user.organization)
                .child(Helper.getUserUid(context))
                .child(issueId + "_pdf_" + Date().time + ".pdf")
            val task = mUploadRef.putFile(pdfUri, storageMetadata)
            val downloadUrl: Task<Uri> = task
                .addOnProgressListener { taskSnapshot: UploadTask.TaskSnapshot ->
                    mPDFListener?.onMediaUploadProgress(100.0 * taskSnapshot.bytesTransferred / taskSnapshot.totalByteCount)
                }
                .addOnPausedListener { mPDFListener?.onMediaUploadCancelled() }
                .addOnFailureListener { mPDFListener?.onMediaUploadError() }
                .addOnCanceledListener { mPDFListener?.onMediaUploadCancelled() }
                .onSuccessTask { mUploadRef.downloadUrl }
                .addOnFailureListener { mPDFListener?.onMediaUploadError() }
            downloadUrl.addOnSuccessListener { uri: Uri ->
                if (!task.isPaused) {
                    val downloadURL = uri.toString()
                    val pdf = HashMap<String, Any?>()
                    pdf["bucket"] = options.storageBucket
                    pdf["contentType"] = "application/pdf"
                    pdf["size"] = size
                    pdf["url"] = downloadURL
                    pdf["type"] = "pdf"
                    pdf["pdfTitle"] = fileName
                    val updateTaskRef = Helper.clientOrgRef(context)
                        .child(user.organization)
                        .child("tasks")
                        .child("progress")
                        .child(issueId!!)
                        .child("updates")
                    val pdfUpdate = HashMap<String, Any>()
                    val payload = HashMap<String, Any>()
                    payload["0"] = pdf
                    if (!user.firstName.isNullOrEmpty()) {
                        pdfUpdate["name"] = IssueFbHelper.getDisplayName(user)
                    }
                    pdfUpdate["type"] = "pdf"
                    pdfUpdate["payload"] = payload
                    pdfUpdate["timestamp"] = ServerValue.TIMESTAMP
                    pdfUpdate["userID"] = user.key
                    // The "updated" notification request goes out before the update is pushed and
                    // does not wait for the write, so it is raised even if that write later fails.
                    raiseIssueNotificationRequest(context, issueId, "updated")
                    updateTaskRef.push().setValue(pdfUpdate) { error, _ ->
                        if (error != null) mPDFListener?.onMediaUploadError()
                        else mPDFListener?.onMediaUploaded(pdf)
                    }
                }
            }
        }
    }

    /**
     * Uploads video bytes through Firebase Storage and records a "video" update, reporting to
     * mVideoListener. The content type is set explicitly so Storage serves the object as video/mp4
     * rather than relying on the file name. A null videoFile throws before upload.
     */
    override fun uploadVideo(context: Context?, issueId: String?, videoFile: ByteArray?): UploadTask {
        val options = KnowNuggetsSDK.getInstance().getAppInstance(context).options
        val user = DataUtils.getUser(context)
        val mUploadRef = FirebaseStorage.getInstance(
            KnowNuggetsSDK.getInstance().getAppInstance(context)
        ).getReferenceFromUrl("gs://" + options.storageBucket).child(user.organization)
            .child(Helper.getUserUid(context))
            .child(issueId + "_video_" + Date().time + ".mp4")
        val metadata = StorageMetadata.Builder()
        metadata.setContentType("video/mp4")
        val task = mUploadRef.putBytes(videoFile!!, metadata.build())
        val downloadUrl: Task<Uri> = task
            .addOnProgressListener { taskSnapshot: UploadTask.TaskSnapshot ->
                mVideoListener?.onMediaUploadProgress(100.0 * taskSnapshot.bytesTransferred / taskSnapshot.totalByteCount)
            }
            .addOnPausedListener { mVideoListener?.onMediaUploadCancelled() }
            .addOnFailureListener { mVideoListener?.onMediaUploadError() }
            .addOnCanceledListener { mVideoListener?.onMediaUploadCancelled() }
            .onSuccessTask { mUploadRef.downloadUrl }
            .addOnFailureListener { mVideoListener?.onMediaUploadError() }
        downloadUrl.addOnSuccessListener { uri: Uri ->
            val downloadURL = uri.toString()
            val video = HashMap<String, Any?>()
            video["bucket"] = options.storageBucket
            video["contentType"] = "video/mp4"
            video["size"] = videoFile.size
            video["url"] = downloadURL
            video["type"] = "video"
            val updateTaskRef = Helper.clientOrgRef(context)
                .child(user.organization)
                .child("tasks")
                .child("progress")
                .child(issueId!!)
                .child("updates")
            val videoUpdate = HashMap<String, Any>()
            val payload = HashMap<String, Any>()
            payload["0"] = video
            if (!user.firstName.isNullOrEmpty()) {
                videoUpdate["name"] = IssueFbHelper.getDisplayName(user)
            }
            videoUpdate["type"] = "video"
            videoUpdate["payload"] = payload
            videoUpdate["timestamp"] = ServerValue.TIMESTAMP
            videoUpdate["userID"] = user.key
            updateTaskRef.push().setValue(videoUpdate) { error, _ ->
                if (error != null) mVideoListener?.onMediaUploadError()
                else mVideoListener?.onMediaUploaded(video)
            }
        }
        return task
    }

    /**
     * Pushes one media map, from any upload path, as an update whose type is copied from
     * media["type"], and wraps the map in a single-element list payload. Only when that type is
     * "image", ignoring case, do the close or reopen flags also copy the map into the task
     * nugget's resolved or reopened images. Close wins if both flags are true. For other types the
     * flags have no effect. A null media throws.
     */
    override fun updateIssueMediaDetail(
        context: Context?,
        issueId: String?,
        media: HashMap<String, Any?>?,
        isIssueClose: Boolean,
        isIssueReopened: Boolean
    ) {
        val user = DataUtils.getUser(context)
        // If DataUtils.getUser returns null, nothing is written and the flags are ignored.
        user?.let {
            val imageUpdate = HashMap<String, Any?>()
            if (!it.firstName.isNullOrEmpty()) {
                imageUpdate["name"] = IssueFbHelper.getDisplayName(it)
            }
            imageUpdate["timestamp"] = ServerValue.TIMESTAMP
            imageUpdate["type"] = media!!["type"]
            imageUpdate["userID"] = it.key

            // A list payload is stored by Firebase as a map with integer keys, so this one-element
            // list ends up with the same "0" shape as the map-based payloads written elsewhere.
            val payload: ArrayList<Any> = ArrayList()
            payload.add(0, media)
            imageUpdate["payload"] = payload

            val updateTaskRef = Helper.clientOrgRef(context)
                .child(it.organization)
                .child("tasks")
                .child("progress")
                .child(issueId!!)
                .child("updates")
            updateTaskRef.push().setValue(imageUpdate)
            val mediaType = media["type"]
            // The is String check also covers null. A non-String type skips the nugget step,
            // though the update was already pushed above.
            if (mediaType != null && mediaType is String) {
                if (mediaType.isNotEmpty() && mediaType.equals(
                        "image",
                        true
                    )
                ) {
                    if (isIssueClose) {
                        val resolvedMedia: ArrayList<Any> = ArrayList()
                        resolvedMedia.add(media)
                        @Suppress("UNCHECKED_CAST")
                        updateResolvedPayloadInIssueNugget(context, issueId, resolvedMedia as ArrayList<HashMap<String, Any>>)
                        return
                    } else if (isIssueReopened) {
                        val resolvedMedia: ArrayList<Any> = ArrayList()
                        resolvedMedia.add(media)
                        @Suppress("UNCHECKED_CAST")
                        updateReopenedPayloadInIssueNugget(context, issueId, resolvedMedia as ArrayList<HashMap<String, Any>>)
                        return
                    }
                }
            }
        }
    }

    /**
     * Records several uploaded images as one "image" update whose payload list keeps the order of
     * imageDataList. For example, three maps become payload entries 0, 1 and 2. The same list is
     * then copied into the nugget's resolved or reopened images, and close wins over reopen. A
     * null list or issueId throws before anything is written.
     */
    override fun updateIssueImageDetail(
        context: Context?,
        issueId: String?,
        imageDataList: ArrayList<HashMap<String, Any?>?>?,
        isIssueClose: Boolean,
        isIssueReopened: Boolean
    ) {
        val user = DataUtils.getUser(context)
        val imageUpdate = HashMap<String, Any>()
        if (!user.firstName.isNullOrEmpty()) {
            imageUpdate["name"] = IssueFbHelper.getDisplayName(user)
        }
        imageUpdate["timestamp"] = ServerValue.TIMESTAMP
        imageUpdate["type"] = "image"
        imageUpdate["userID"] = user.key
        val payload: ArrayList<Any?> = ArrayList()
        for (i in 0 until imageDataList!!.size) {
            payload.add(i, imageDataList[i])
        }
        imageUpdate["payload"] = payload
        val updateTaskRef = Helper.clientOrgRef(context)
            .child(user.organization)
            .child("tasks")
            .child("progress")
            .child(issueId!!)
            .child("updates")
        updateTaskRef.push().setValue(imageUpdate)
        if (isIssueClose) {
            @Suppress("UNCHECKED_CAST")
            updateResolvedPayloadInIssueNugget(context, issueId, payload as ArrayList<HashMap<String, Any>>)
        } else if (isIssueReopened) {
            @Suppress("UNCHECKED_CAST")
            updateReopenedPayloadInIssueNugget(context, issueId, payload as ArrayList<HashMap<String, Any>>)
        }
    }

    /**
     * Uploads an audio file for a task and then records it through updateIssueMediaDetail with the
     * close flag false, raises an "updated" notification, and, unless skipGamification is set,
     * shows the gamification popup for a Nugget typed "incident-audio-only". On the Storage path
     * no failure listener is attached, so a failed upload produces no callback at all.
     */
    override fun uploadAudioOffline(
        context: Context?,
        nuggetId: String?,
        audioFile: ByteArray?,
        length: Long,
        skipGamification: Boolean
    ) {
        val options = KnowNuggetsSDK.getInstance().getAppInstance(context).options
        val user = DataUtils.getUser(context)
        if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {
            audioFile?.let {
                MediaFileUplaodApi.uploadFileInMultiPart(
                    context,
                    0,
                    it,
                    "" + options.storageBucket,
                    object : MediaFileUplaodApi.MultipartUploadSuccess {
                        override fun onDataSuccess(mediaData: HashMap<String, Any>?) {
                            // A null mediaData from the multipart API skips recording,
                            // notification and popup alike.
                            mediaData?.let {
                                updateIssueMediaDetail(context, nuggetId, it, false)
                                raiseIssueNotificationRequest(context, nuggetId, "updated")
                                if (!skipGamification) {
                                    // The popup receives a Nugget built locally with only key,
                                    // classificationType and type, not one loaded from the
                                    // database.
                                    val nugget = Nugget()
                                    nugget.key = nuggetId
                                    nugget.classificationType = "tasklist"
                                    nugget.type = "incident-audio-only"
                                    showGamificationPopup(context, nugget)
                                }
                            }
                        }
                    },
                    ".m4a",
                    "audio",
                    "audio/x-m4a"
                )
            }
        } else {
            val mUploadRef = FirebaseStorage.getInstance(
                KnowNuggetsSDK.getInstance().getAppInstance(context)
            ).getReferenceFromUrl("gs://" + options.storageBucket).child(user.organization)
                .child(Helper.getUserUid(context))
                .child(nuggetId + "_audio_" + Date().time + ".m4a")
            val task = mUploadRef.putBytes(audioFile!!)

            val downloadUrl: Task<Uri> = task
                .onSuccessTask { mUploadRef.downloadUrl }
            downloadUrl.addOnSuccessListener { uri: Uri ->
                val downloadURL = uri.toString()
                val audio = HashMap<String, Any?>()
                audio["bucket"] = options.storageBucket
                audio["contentType"] = "audio/x-m4a"
                audio["length"] = length
                audio["size"] = audioFile.size
                audio["url"] = downloadURL
                audio["type"] = "audio"
                updateIssueMediaDetail(context, nuggetId, audio, false)
                raiseIssueNotificationRequest(context, nuggetId, "updated")
                if (!skipGamification) {
                    val nugget = Nugget()
                    nugget.key = nuggetId
                    nugget.classificationType = "tasklist"
                    nugget.type = "incident-audio-only"
                    showGamificationPopup(context, nugget)
                }
            }
        }
    }

    /**
     * Same flow as uploadAudioOffline for video. The nugget type is "incident-video-only", and on
     * the Storage path an explicit video/mp4 content type is set. A failed Storage upload or URL
     * fetch likewise produces no callback.
     */
    override fun uploadVideoOffline(context: Context?, nuggetId: String?, videoFile: ByteArray?, skipGamification: Boolean) {
        val options = KnowNuggetsSDK.getInstance().getAppInstance(context).options
        val user = DataUtils.getUser(context)
        if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {
            videoFile?.let {
                MediaFileUplaodApi.uploadFileInMultiPart(
                    context,
                    0,
                    it,
                    "" + options.storageBucket,
                    object : MediaFileUplaodApi.MultipartUploadSuccess {
                        override fun onDataSuccess(mediaData: HashMap<String, Any>?) {
                            mediaData?.let {
                                updateIssueMediaDetail(context, nuggetId, it, false)
                                raiseIssueNotificationRequest(context, nuggetId, "updated")
                                if (!skipGamification) {
                                    val nugget = Nugget()
                                    nugget.key = nuggetId
                                    nugget.classificationType = "tasklist"
                                    nugget.type = "incident-video-only"
                                    showGamificationPopup(context, nugget)
                                }
                            }
                        }
                    }, ".mp4", "video", "video/mp4"
                )
            }
        } else {
            val mUploadRef = FirebaseStorage.getInstance(
                KnowNuggetsSDK.getInstance().getAppInstance(context)
            ).getReferenceFromUrl("gs://" + options.storageBucket).child(user.organization)
                .child(Helper.getUserUid(context))
                .child(nuggetId + "_video_" + Date().time + ".mp4")
            val metadata = StorageMetadata.Builder()
            metadata.setContentType("video/mp4")
            val task = mUploadRef.putBytes(videoFile!!, metadata.build())

            val downloadUrl: Task<Uri> = task
                .onSuccessTask { mUploadRef.downloadUrl }

            downloadUrl.addOnSuccessListener { uri: Uri ->
                val downloadURL = uri.toString()
                val video = HashMap<String, Any?>()
                video["bucket"] = options.storageBucket
                video["contentType"] = "video/mp4"
                video["size"] = videoFile.size
                video["url"] = downloadURL
                video["type"] = "video"
                updateIssueMediaDetail(context, nuggetId, video, false)
                raiseIssueNotificationRequest(context, nuggetId, "updated")
                if (!skipGamification) {
                    val nugget = Nugget()
                    nugget.key = nuggetId
                    nugget.classificationType = "tasklist"
                    nugget.type = "incident-video-only"
                    showGamificationPopup(context, nugget)
                }
            }
        }
    }

    /**
     * Uploads a batch of images and records them once they are all stored. A null list throws. A
     * single image is recorded through updateIssueMediaDetail. Several images are uploaded
     * concurrently, and one combined update is written through updateIssueImageDetail only after
     * every upload has succeeded. In both cases the "updated" notification follows the record, and
     * the popup is skipped when the task is being closed.
     */
    override fun uploadImage(
        context: Context?,
        issueId: String?,
        imageFiles: ArrayList<ByteArray>?,
        isIssueClose: Boolean,
        isIssueReopen: Boolean
    ) {
        if (imageFiles!!.size == 1) {
            uploadImageOffline(context, issueId, imageFiles[0], 0)
                .continueWith {
                    // A faulted upload leaves result null, so a failed single image records and
                    // notifies nothing.
                    val properties = it.result
                    if (properties != null) {
                        updateIssueMediaDetail(
                            context,
                            issueId,
                            properties,
                            isIssueClose,
                            isIssueReopen
                        )
                        raiseIssueNotificationRequest(context, issueId, "updated")
                        if (!isIssueClose) {
                            showGamificationPopupForImageUpdate(
                                context,
                                issueId
                            )
                        }
                    }
                }
        } else {
            // Results are added as each upload finishes, so the order follows completion, not pos.
            // For example, if image 2 finishes first and then 0 and 1, the payload order is 2, 0,
            // 1.
            val propertiesList: ArrayList<HashMap<String, Any?>?> = ArrayList()
            for (i in imageFiles.indices) {
                uploadImageOffline(context, issueId, imageFiles[i], i)
                    .continueWith {
                        val properties = it.result
                        if (properties != null) {
                            propertiesList.add(properties)
                            // The batch is written only when the count reaches the number of
                            // files. If any one upload fails, its result is never added, the count
                            // falls short, and none of the batch is recorded.
                            if (propertiesList.size == imageFiles.size) {
                                updateIssueImageDetail(
                                    context,
                                    issueId,
                                    propertiesList,
                                    isIssueClose,
                                    isIssueReopen
                                )
                                raiseIssueNotificationRequest(context, issueId, "updated")
                                if (!isIssueClose) {
                                    showGamificationPopupForImageUpdate(
                                        context,
                                        issueId
                                    )
                                }
                            }
                        }
                    }
            }
        }
    }

    /**
     * Sets the task-wide status, then logs it to the timeline and to this user's status entry. The
     * raw status goes to issue_status, but "notstarted" in any case is logged as "reopened". For
     * example, "NotStarted" leaves issue_status as "NotStarted" while both log writes say
     * "reopened", which also lets a remark through.
     */
    override fun updateIssueStatus(
        context: Context?,
        issueId: String?,
        status: String?,
        remark: String?
    ) {
        val user = DataUtils.getUser(context)
        val statusRef = Helper.clientOrgRef(context)
            .child(user.organization)
            .child("tasks")
            .child("progress")
            .child(issueId!!)
            .child("issue_status")
        statusRef.setValue(status)
        val statusValue =
            if ("notstarted".equals(status, ignoreCase = true)) "reopened" else status
        updateStatus(context, issueId, statusValue, remark)
        updateUserStatus(context, issueId, statusValue, remark)
    }

    /**
     * Pushes a "status" timeline entry. The remark is kept only when the status is exactly
     * "completed" or "reopened", and that check is case-sensitive. For example, "completed" with
     * remark "done" gives payload {type: text, value: completed, remark: done}, while "inprogress"
     * drops the remark. A null status throws.
     */
    override fun updateStatus(context: Context?, issueId: String?, status: String?, remark: String?) {
        val user = DataUtils.getUser(context)
        val updateTaskRef = Helper.clientOrgRef(context)
            .child(user.organization)
            .child("tasks")
            .child("progress")
            .child(issueId!!)
            .child("updates")
        val statusUpdate = HashMap<String, Any>()
        if (!user.firstName.isNullOrEmpty()) {
            statusUpdate["name"] = IssueFbHelper.getDisplayName(user)
        }
        statusUpdate["type"] = "status"
        val payloadContent = HashMap<String, Any>()
        payloadContent["type"] = "text"
        payloadContent["value"] = status!!
        if (remark != null) {
            if ("completed" == status || "reopened" == status) {
                payloadContent["remark"] = remark
            }
        }
        val payload = HashMap<String, Any>()
        payload["0"] = payloadContent
        statusUpdate["payload"] = payload
        statusUpdate["timestamp"] = ServerValue.TIMESTAMP
        statusUpdate["userID"] = user.key
        updateTaskRef.push().setValue(statusUpdate)
    }

    /**
     * Writes this user's status entry with setValue, which replaces the whole node. A remark from
     * an earlier "completed" entry disappears when a later status carries none. The same
     * exact-match rule decides whether the remark is kept.
     */
    override fun updateUserStatus(
        context: Context?,
        issueId: String?,
        status: String?,
        remark: String?
    ) {
        val user = DataUtils.getUser(context)
        val updateTaskRef = Helper.clientOrgRef(context)
            .child(user.organization)
            .child("tasks")
            .child("progress")
            .child(issueId!!)
            .child("user_status")
            .child(user.key)
        val statusUpdate = HashMap<String, Any>()
        if (!user.firstName.isNullOrEmpty()) {
            statusUpdate["name"] = IssueFbHelper.getDisplayName(user)
        }
        if (remark != null) {
            if ("completed" == status || "reopened" == status) {
                statusUpdate["remark"] = remark
            }
        }
        statusUpdate["status"] = status!!
        statusUpdate["timestamp"] = ServerValue.TIMESTAMP
        updateTaskRef.setValue(statusUpdate)
    }

    /**
     * updateChildren with the key "reopenedPayload/images" replaces only that nested child and
     * leaves the nugget's other fields alone. This nugget lives under nuggets/tasks, not
     * tasks/progress.
     */
    override fun updateReopenedPayloadInIssueNugget(
        context: Context?,
        issueId: String?,
        resolvedMedia: ArrayList<HashMap<String, Any>>?
    ) {
        val organization = DataUtils.getOrganization(context)
        val issueNuggetRef = Helper.clientOrgRef(context)
            .child(organization)
            .child("nuggets")
            .child("tasks")
            .child(issueId!!)
        val reopenedData = HashMap<String, Any?>()
        reopenedData["reopenedPayload/images"] = resolvedMedia!!
        issueNuggetRef.updateChildren(reopenedData)
    }

    /**
     * Same as the reopened variant, but writes resolvedPayload/images. Each call replaces the
     * whole image list rather than appending to it.
     */
    override fun updateResolvedPayloadInIssueNugget(
        context: Context?,
        issueId: String?,
        resolvedMedia: ArrayList<HashMap<String, Any>>?
    ) {
        val organization = DataUtils.getOrganization(context)
        val issueNuggetRef = Helper.clientOrgRef(context)
            .child(organization)
            .child("nuggets")
            .child("tasks")
            .child(issueId!!)
        val resolvedData = HashMap<String, Any?>()
        resolvedData["resolvedPayload/images"] = resolvedMedia!!
        issueNuggetRef.updateChildren(resolvedData)
    }

    /**
     * Pushes a "shared_task" notification request under the root statusChangeRequests node of the
     * app's database, outside the client organization path. The completion listener logs the same
     * message whether the write succeeded or failed. A null status or issueId throws before the
     * push.
     */
    override fun raiseIssueNotificationRequest(context: Context?, issueId: String?, status: String?) {
        val user = DataUtils.getUser(context)
        val organization = DataUtils.getOrganization(context)
        val notificationData = HashMap<String, Any?>()
        notificationData["type"] = "shared_task"
        notificationData["status"] = status!!
        notificationData["userId"] = user.key
        notificationData["nuggetId"] = issueId!!
        notificationData["userName"] = user.getFirstName(false) + " " + user.getLastName(false)
        notificationData["organization"] = organization
        val dbRef = FirebaseDatabase.getInstance(
            KnowNuggetsSDK.getInstance().getAppInstance(context)
        ).reference
        dbRef.child("statusChangeRequests").push().setValue(notificationData)
            .addOnCompleteListener { Log.d("Notification request", "raised request") }
    }

    /**
     * Marks a task nugget as completed and records who resolved it and when, using updateChildren
     * so other nugget fields remain. Department and designation are skipped only when they equal
     * "", so a null value passes the check and its write deletes that field. A null comment leaves
     * any existing comment in place.
     */
    override fun recordResolved(context: Context?, nugget: Nugget?, comment: String?) {
        val user = DataUtils.getUser(context)
        val nuggetRef = Helper.clientOrgRef(context)
            .child(user.organization)
            .child("nuggets")
            .child("tasks")
            .child(nugget!!.key)
        val data = java.util.HashMap<String, Any?>()
        data["resolvedBy"] = user.key
        data["resolvedAt"] = ServerValue.TIMESTAMP
        data["resolvedByUserName"] = IssueFbHelper.getDisplayName(user)
        if (user.department != "") {
            data["resolvedByUserDepartment"] = user.department
        }
        if (user.designation != "") {
            data["resolvedByUserDesignation"] = user.designation
        }
        if (comment != null) {
            data["comment"] = comment
        }
        data["progress"] = "completed"
        nuggetRef.updateChildren(data)
    }

    /**
     * Records who reopened the nugget, when, and why. It does not change "progress", so that field
     * keeps whatever value resolving left there.
     */
    override fun recordReopened(context: Context?, nugget: Nugget, comment: String) {
        val user = DataUtils.getUser(context)
        val nuggetRef = Helper.clientOrgRef(context)
            .child(user.organization)
            .child("nuggets")
            .child("tasks")
            .child(nugget.key)
        val data = java.util.HashMap<String, Any?>()
        data["reopenedBy"] = user.key
        data["reopenedAt"] = ServerValue.TIMESTAMP
        data["reopenedByUserName"] = IssueFbHelper.getDisplayName(user)
        if (user.department != "") {
            data["reopenedByUserDepartment"] = user.department
        }
        if (user.designation != "") {
            data["reopenedByUserDesignation"] = user.designation
        }
        data["reopenedComment"] = comment
        nuggetRef.updateChildren(data)
    }

    /**
     * Gathers every change for a status completion into one map of absolute paths and writes it
     * with a single updateChildren on the root, which Firebase applies as one atomic multi-path
     * update. Each section is independent: remark only, status only, resolved nugget only, or any
     * mix. When all three are null, nothing is written. The names written here use "first last"
     * directly instead of getDisplayName.
     */
    override fun batchUpdateOnCompletion(
        context: Context,
        issueId: String,
        remark: String?,
        status: String?,
        resolvedNugget: Nugget?,
        resolvedComment: String?
    ) {
        val user = DataUtils.getUser(context)
        val dbRef = FirebaseDatabase.getInstance(
            KnowNuggetsSDK.getInstance().getAppInstance(context)
        ).reference
        val clientOrganizationRef = Helper.clientOrgRef(context).child(user.organization)
        // Paths must be absolute because the write goes through the root reference. For example,
        // if clientOrganizationRef is at /a/b, the remark key becomes
        // /a/b/tasks/progress/<issueId>/issue_remark.
        val basePathUI = buildAbsolutePath(clientOrganizationRef)
        val updates = HashMap<String, Any?>()
        // A single timestamp placeholder is shared by every entry in the batch, and the server
        // fills in the same time for all of them.
        val timestampServerValue = ServerValue.TIMESTAMP

        if (remark != null) {
            updates["$basePathUI/tasks/progress/$issueId/issue_remark"] = remark
        }

        if (status != null) {
            updates["$basePathUI/tasks/progress/$issueId/issue_status"] = status

        }

        if (status != null) {
            val statusRequestRef = dbRef
                .child("statusChangeRequests")
                .push()
            // push() only creates a key locally without writing. The request data is attached to
            // that key inside the batch, so it is stored together with the status change.
            val nuggetPushId = statusRequestRef.key
            if (nuggetPushId != null) {
                val statusRequestData = HashMap<String, Any?>()
                statusRequestData["type"] = "shared_task"
                statusRequestData["status"] = status
                statusRequestData["userId"] = user.key
                statusRequestData["nuggetId"] = issueId
                statusRequestData["userName"] = user.getFirstName(false) + " " + user.getLastName(false)
                statusRequestData["organization"] = user.organization
                updates["/statusChangeRequests/$nuggetPushId"] = statusRequestData
            } else {
                Log.w("batchUpdateIssue", "Could not generate push key for statusChangeRequests.")
            }
        }

        if (status != null) {
            val userStatusPath = "$basePathUI/tasks/progress/$issueId/user_status/${user.key}"
            val userStatusData = HashMap<String, Any?>()

            if (!user.firstName.isNullOrEmpty()) {
                userStatusData["name"] = "${user.firstName} ${user.lastName}"
            }
            if (status == "completed" || status == "reopened") {
                // A null remark here adds a null entry, and Firebase treats it as absent, so the
                // user status node is written without a remark.
                userStatusData["remark"] = remark
            }
            userStatusData["status"] = status
            userStatusData["timestamp"] = timestampServerValue
            updates[userStatusPath] = userStatusData
        }

        if (status != null) {
            val updateRef = Helper.clientOrgRef(context)
                .child(user.organization)
                .child("tasks")
                .child("progress")
                .child(issueId)
                .child("updates")

            // The push key is used only to build an absolute path for the new timeline entry. The
            // entry itself is written by the batch, not through updatePushRef.
            val updatePushRef = updateRef.push()
            val updatePushKey = updatePushRef.key

            if (updatePushKey != null) {
                val updatePathUI = "$basePathUI/tasks/progress/$issueId/updates/$updatePushKey"
                val updateData = HashMap<String, Any?>()

                if (!user.firstName.isNullOrEmpty()) {
                    updateData["name"] = "${user.firstName} ${user.lastName}"
                }
                updateData["type"] = "status"

                val payloadContent = HashMap<String, Any?>()
                payloadContent["type"] = "text"
                payloadContent["value"] = status
                if (status == "completed" || status == "reopened") {
                    payloadContent["remark"] = remark
                }

                val payloadMap = HashMap<String, Any?>()
                payloadMap["0"] = payloadContent
                updateData["payload"] = payloadMap
                updateData["timestamp"] = timestampServerValue
                updateData["userID"] = user.key

                updates[updatePathUI] = updateData
            } else {
                Log.w("batchUpdateIssue", "Could not generate push key for tasks/.../updates")
            }

        }

        // Completing a nugget updates the nugget itself and the feeds that list it. It adds the
        // nugget to the user's completedTasks, then either to the location-role completed feed,
        // dropping it from the location-role feed, or to finishedNewTasks when there is no role
        // id, and finally removes it from the user's feed.
        if (resolvedNugget != null) {
            val nuggetKey = resolvedNugget.key ?: resolvedNugget.key
            val nuggetPathUI = "$basePathUI/nuggets/tasks/$nuggetKey"
            val userName = "${user.firstName} ${user.lastName}"
            updates["$nuggetPathUI/resolvedBy"] = user.key
            updates["$nuggetPathUI/resolvedAt"] = timestampServerValue as Any?
            updates["$nuggetPathUI/resolvedByUserName"] = userName
            if (!user.department.isNullOrEmpty()) {
                updates["$nuggetPathUI/resolvedByUserDepartment"] = user.department
            }
            if (!user.designation.isNullOrEmpty()) {
                updates["$nuggetPathUI/resolvedByUserDesignation"] = user.designation
            }
            // The comment defaults to "", so this batch always overwrites a previous comment,
            // unlike recordResolved, which skips a null one.
            updates["$nuggetPathUI/comment"] = resolvedComment ?: ""
            updates["$nuggetPathUI/progress"] = "completed"

            val completeNuggetObject = resolvedNugget
            val userUId = Helper.getUserUid(context)
            updates["$basePathUI/completedTasks/$userUId/$nuggetKey"] =
                mapOf(
                    "author" to completeNuggetObject.author,
                    "classificationType" to (completeNuggetObject.classificationType
                        ?: "tasks"),
                    "createdAt" to timestampServerValue,
                    "refreshedAt" to timestampServerValue,
                    "consumedAt" to timestampServerValue
                )

            if (!completeNuggetObject.knLocationRoleId.isNullOrEmpty()) {
                updates["$basePathUI/locationRoleCompletedFeed/${completeNuggetObject.knLocationRoleId}/tasks/$nuggetKey"] =
                    mapOf(
                        "author" to completeNuggetObject.author,
                        "classificationType" to "tasks",
                        "createdAt" to timestampServerValue,
                        "consumedAt" to timestampServerValue
                    )
                // A null value in a multi-path update deletes that path, which is how the nugget
                // leaves the open location-role feed within the same atomic write.
                updates["$basePathUI/locationRoleFeed/${completeNuggetObject.knLocationRoleId}/tasks/$nuggetKey"] =
                    null
            } else {
                updates["$basePathUI/finishedNewTasks/${Helper.getUserUid(context)}/$nuggetKey"] =
                    mapOf(
                        "author" to completeNuggetObject.author,
                        "classificationType" to "tasks",
                        "createdAt" to timestampServerValue,
                        "consumedAt" to timestampServerValue
                    )
            }
            // The classificationType segment falls back to an empty string when it is null.
            updates["$basePathUI/userFeed/$userUId/${completeNuggetObject.classificationType ?: ""}/$nuggetKey"] = null
        }

        if (updates.isEmpty()) {
            Log.d("batchUpdateIssue", "No updates to perform.")
            return
        }
        // The outcome is only logged. Callers get no completion signal, so a failed batch changes
        // nothing and is visible only in the log.
        dbRef.updateChildren(updates).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                Log.d("batchUpdateIssue", "Batch update successful")
            } else {
                Log.e("batchUpdateIssue", "Batch update failed", task.exception)
            }
        }
    }

    companion object {
        /**
         * Returns a bolts Task that TaskMembersListener settles with the members read from
         * tasks/shareLogs/<issueId>. The listener is attached with addValueEventListener, which
         * keeps firing on every change until it is removed. TaskMembersListener also receives
         * shareLogRef. A null issueId throws.
         */
        fun getTaskMembers(context: Context?, issueId: String?): bolts.Task<ArrayList<User>>? {
            val completionSource = TaskCompletionSource<ArrayList<User>>()
            val members = ArrayList<User>()
            val organization = DataUtils.getOrganization(context)
            val shareLogRef = Helper.clientOrgRef(context)
                .child(organization)
                .child("tasks")
                .child("shareLogs")
                .child(issueId!!)
            shareLogRef.keepSynced(true)
            shareLogRef.addValueEventListener(TaskMembersListener(members, completionSource, shareLogRef))
            return completionSource.task
        }

        /**
         * Records which edited form response belongs to the task by writing initiatorId,
         * responseId and formId under nuggets/tasks/<issueId>/<formUpdateType>. setValue replaces
         * anything already stored there. A null issueId or formUpdateType throws.
         */
        fun updateEditedFormInfo(
            context: Context?,
            issueId: String?,
            formKey: String,
            editedFormResponseId: String,
            formUpdateType: String?
        ) {
            val user = DataUtils.getUser(context)
            val nuggetRef = Helper.clientOrgRef(context)
                .child(user.organization)
                .child("nuggets")
                .child("tasks")
                .child(issueId!!)
                .child(formUpdateType!!)
            val data = java.util.HashMap<String, Any?>()
            data["initiatorId"] = Helper.getUserUid(context)
            data["responseId"] = editedFormResponseId
            data["formId"] = formKey
            nuggetRef.setValue(data)
        }

        /**
         * Writes a form response as a timeline entry of the given type. A null or empty
         * responseKey pushes a new entry. Otherwise the entry at that key is overwritten in place,
         * and listeners on the updates node see the change through onChildChanged rather than
         * onChildAdded. A null payload, type or issueId throws.
         */
        fun setFormUpdate(
            context: Context?,
            issueId: String?,
            payload: HashMap<String, Any>?,
            responseKey: String?,
            type: String?
        ) {
            val organization = DataUtils.getOrganization(context)
            val user = DataUtils.getUser(context)
            val payloadList: ArrayList<Any> = ArrayList()
            payloadList.add(0, payload!!)
            val updateMap = java.util.HashMap<String, Any?>()
            updateMap["payload"] = payloadList
            if (!user.firstName.isNullOrEmpty()) {
                updateMap["name"] = IssueFbHelper.getDisplayName(user)
            }
            updateMap["timestamp"] = ServerValue.TIMESTAMP
            updateMap["type"] = type!!
            updateMap["userID"] = user.key
            val updateTaskRef = Helper.clientOrgRef(context)
                .child(organization)
                .child("tasks")
                .child("progress")
                .child(issueId!!)
                .child("updates")
            if (responseKey == null || responseKey.isEmpty()) {
                updateTaskRef.push().setValue(updateMap)
            } else {
                updateTaskRef.child(responseKey).setValue(updateMap)
            }
        }

        /**
         * Same write as setFormUpdate. Here payload and type are non-null parameters, so only
         * issueId is checked with !!.
         */
        fun setClosureFormUpdate(
            context: Context?,
            issueId: String?,
            payload: HashMap<String, Any>,
            responseKey: String?,
            type: String
        ) {
            val organization = DataUtils.getOrganization(context)
            val user = DataUtils.getUser(context)
            val payloadList: ArrayList<Any> = ArrayList()
            payloadList.add(0, payload)
            val updateMap = java.util.HashMap<String, Any?>()
            updateMap["payload"] = payloadList
            if (!user.firstName.isNullOrEmpty()) {
                updateMap["name"] = IssueFbHelper.getDisplayName(user)
            }
            updateMap["timestamp"] = ServerValue.TIMESTAMP
            updateMap["type"] = type
            updateMap["userID"] = user.key
            val updateTaskRef = Helper.clientOrgRef(context)
                .child(organization)
                .child("tasks")
                .child("progress")
                .child(issueId!!)
                .child("updates")
            if (responseKey == null || responseKey.isEmpty()) {
                updateTaskRef.push().setValue(updateMap)
            } else {
                updateTaskRef.child(responseKey).setValue(updateMap)
            }
        }

        /**
         * Deletes one timeline entry by key. Clients whose update query covers that entry receive
         * it through onChildRemoved. A null issueId or updateId throws before anything is removed.
         */
        fun removeFormUpdate(context: Context?, issueId: String?, updateId: String?) {
            val organization = DataUtils.getOrganization(context)
            DataUtils.getUser(context)
            val updateTaskRef = Helper.clientOrgRef(context)
                .child(organization)
                .child("tasks")
                .child("progress")
                .child(issueId!!)
                .child("updates")
            updateTaskRef.child(updateId!!).removeValue()
        }
    }
}
