/*
 * Reads and writes the current user's LMS certificate records in Firebase Realtime Database under
 * the organization's certificates/lms/<uid> node, and uploads certificate images. Uploads follow
 * one path: a bitmap becomes JPEG bytes, goes to the multipart API or to Firebase Storage, and the
 * resulting URL is passed to updateCertificateData. That method saves the record and flags the
 * course in the completed feed. getCertificateData keeps a live listener stored in the two shared
 * fields until removeActiveListener detaches it, while getCertificateList reads once. Results
 * reach callers through the two listener interfaces, with null for missing or cancelled data.
 */
package com.renrirel.knownuggetssdk.lms.views.certificates

import android.content.Context
import android.graphics.Bitmap
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ServerValue
import com.google.firebase.database.ValueEventListener
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.UploadTask
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.activities.MediaUploadConfig
import com.renrirel.knownuggetssdk.utils.DataUtils
import com.renrirel.knownuggetssdk.utils.MediaFileUplaodApi
import java.io.ByteArrayOutputStream

object CertificateHelper {

    /**
     * Node watched by getCertificateData, kept so removeActiveListener can detach from the same
     * reference.
     */
    var certificateDataRef: DatabaseReference? = null

    /**
     * Each getCertificateData call replaces this and certificateDataRef, so removeActiveListener
     * detaches only the listener from the most recent call.
     */
    var certificateValueEventListener: ValueEventListener? = null

   /**
    * Attaches a persistent listener to the record keyed by id, so the callback fires with the
    * current value and again on every change until removeActiveListener runs.
    */
   fun getCertificateData(
        context: Context,
        id: String,
        certificateHelperListener: CertificateHelperListener
    ) {
        val organization = DataUtils.getOrganization(context)

        // Without a user nothing is attached and the callback is never invoked.
        Helper.getUser(context) ?: return

        certificateDataRef = Helper.clientOrgRef(context)
            .child(organization)
            .child("certificates")
            .child("lms")
            .child(Helper.getUserUid(context))
            .child(id)

        // Keeps this node cached locally and synced even while no listener is attached.
        certificateDataRef?.keepSynced(true)

        certificateValueEventListener = object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                // Cancellation is reported the same way as a missing record, as null.
                certificateHelperListener.onCertificateDataFetched(null)
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.value != null) {
                    val certificateData = dataSnapshot.getValue(CertificateData::class.java)
                    certificateHelperListener.onCertificateDataFetched(certificateData)
                } else {
                    certificateHelperListener.onCertificateDataFetched(null)
                }
            }
        }
        certificateValueEventListener?.let { certificateDataRef?.addValueEventListener(it) }
    }
     /**
      * Reads the user's certificates once, ordered by dt, keeping only those with dt at or above
      * 10000.0 and at most the 50 with the largest dt.
      */
     fun getCertificateList(context: Context, certificateListHelperListener: CertificateListHelperListener) {
         val organization = DataUtils.getOrganization(context)

         val referenceCertificateList = Helper.clientOrgRef(context)
             .child(organization)
             .child("certificates")
             .child("lms")
             .child(Helper.getUserUid(context))
             .orderByChild("dt")
             .startAt(10000.0)
             .limitToLast(50)

         referenceCertificateList.keepSynced(true)

         referenceCertificateList.addListenerForSingleValueEvent(object : ValueEventListener {
             override fun onCancelled(databaseError: DatabaseError) {
                 certificateListHelperListener.onCertificateListDataFetched(null)
             }

             override fun onDataChange(dataSnapshot: DataSnapshot) {
                 if (dataSnapshot.value != null) {
                     val items = dataSnapshot.children
                     val certificateDataList = ArrayList<CertificateData>()
                     items.forEach {
                         val data = it.getValue(CertificateData::class.java)
                         // The node key is not among the stored fields, so it is copied into id to
                         // let callers address the record again.
                         data?.let { item -> item.id = it.key }
                         data?.let { item -> certificateDataList.add(item) }
                     }
                     // Children arrive in ascending dt order; reversing puts the largest dt first,
                     // e.g. 100, 200, 300 becomes 300, 200, 100.
                     certificateDataList.reverse()
                     certificateListHelperListener.onCertificateListDataFetched(certificateDataList)
                 } else {
                     certificateListHelperListener.onCertificateListDataFetched(null)
                 }
             }

         })
     }

    /**
     * Does nothing if getCertificateData never ran.
     */
    fun removeActiveListener() {
        certificateValueEventListener?.let {
            certificateDataRef?.removeEventListener(it)
        }
    }

    /**
     * Replaces the whole stored record, then marks the course as certified. With isUploadedUrl
     * true, the uploaded url replaces the template and st becomes the server's write time;
     * otherwise url is cleared.
     */
    fun updateCertificateData(
        context: Context,
        certificateData: CertificateData,
        url: String,
        isUploadedUrl: Boolean
    ) {
        val organization = DataUtils.getOrganization(context)
        Helper.getUser(context) ?: return
        if (isUploadedUrl) {
            certificateData.url = url
            certificateData.templateURL = null
            certificateData.st = ServerValue.TIMESTAMP
        } else {
            certificateData.url = null
        }
        certificateData.userId = Helper.getUserUid(context)

        // The key joins cID and sID, e.g. c1 and s2 give c1||s2; a null part appears as the text
        // null.
        val certificateDataRef = Helper.clientOrgRef(context)
            .child(organization)
            .child("certificates")
            .child("lms")
            .child(Helper.getUserUid(context))
            .child("${certificateData.cID}||${certificateData.sID}")
        // Neither write is awaited or checked, so the feed flag below is sent regardless of this
        // write's outcome.
        certificateDataRef.setValue(certificateData)
        val isCertificateCreatedUpdate: MutableMap<String, Any> = mutableMapOf()
        isCertificateCreatedUpdate["isCertificate"] = true

        // updateChildren merges only isCertificate into the course entry, leaving its other fields
        // untouched; it is skipped when there is no course id.
        if (certificateData.cID != null) {
            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
                .getReference()
                .child("clientOrganizations")
                .child(organization)
                .child("completedFeed")
                .child(Helper.getUserUid(context))
                .child("courses")
                .child(certificateData.cID!!)
                .updateChildren(isCertificateCreatedUpdate)
        }

    }

    /**
     * Encodes at JPEG quality 100 in memory, so the whole image is held as a byte array before
     * upload.
     */
    fun uploadCertificateImage(
        context: Context,
        certificateData: CertificateData,
        bitmap: Bitmap
    ) {
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val data = baos.toByteArray()
        uploadImage(context, certificateData, data)
    }

    /**
     * On success both branches end in updateCertificateData with isUploadedUrl true; on failure
     * neither calls it, so the record stays as it was.
     */
    fun uploadImage(
        context: Context,
        certificateData: CertificateData,
        image: ByteArray
    ) {
        val options = KnowNuggetsSDK.getInstance().getAppInstance(context).options
        Helper.getUser(context) ?: return
        val organization = DataUtils.getOrganization(context)
        // Upload through the multipart API when enabled, otherwise straight to Firebase Storage
        if (MediaUploadConfig.INSTANCE.selectVideoUploadUrl()) {
            MediaFileUplaodApi.uploadFileInMultiPart(
                context,
                0,
                image,
                options.storageBucket!!,
                object : MediaFileUplaodApi.MultipartUploadSuccess {
                    override fun onDataSuccess(uploadResponse: HashMap<String, Any>?) {
                        // Only a String url in the response triggers the update; any other
                        // response is ignored.
                        if (uploadResponse!!.containsKey("url") && uploadResponse["url"] is String) {
                            val imageUrl = uploadResponse["url"] as? String
                            imageUrl?.let { updateCertificateData(context, certificateData, it,true) }
                        }
                    }

                },
                ".jpeg",
                "image",
                "image/jpeg"
            )
        } else {
            // The path is org/uid/cID/sID/<millis>.jpeg, so each upload gets a new file name
            // instead of overwriting a previous image.
            val imageFileName = "${System.currentTimeMillis()}.jpeg"
            val mStorageRef = FirebaseStorage.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReferenceFromUrl("gs://${options.storageBucket}")
                .child(organization).child(Helper.getUserUid(context)).child(certificateData.cID.toString()).child(certificateData.sID.toString())
                .child(imageFileName)
            val uploadTask: UploadTask = mStorageRef.putBytes(image)
            // The download URL is requested only after the upload succeeds, hence the nested
            // listener.
            uploadTask.addOnSuccessListener { taskSnapshot ->
                mStorageRef.downloadUrl.addOnSuccessListener { uri ->
                    updateCertificateData(context, certificateData, uri.toString(),true)
                }
            }
        }
    }

    /**
     * Receives the record, or null when it is missing or the read is cancelled; called again on
     * each change while attached.
     */
    interface CertificateHelperListener {
        fun onCertificateDataFetched(certificateData: CertificateData?)
    }

    /**
     * Receives the list newest first, or null when nothing matches or the read is cancelled.
     */
    interface CertificateListHelperListener {
        fun onCertificateListDataFetched(certificateDataList: List<CertificateData>?)
    }
}
