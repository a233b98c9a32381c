/*
 * Uploads a byte array as a multipart file and reports the resulting URL. uploadFileInMultiPart
 * builds a file name and calls multipartRequest, which stores the file, name, mime type and
 * listener on the instance. It then fetches a Firebase ID token. On success, uploadFileRetrofit
 * posts the file through Retrofit, and the asynchronous callback passes the response URL or a
 * failure to the listener. The fields have to be assigned before the token fetch, because the
 * later steps read them.
 */
package com.renrirel.knownuggetssdk.utils

import android.content.Context
import android.util.Log
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GetTokenResult
import com.renrirel.knownuggetssdk.Helper
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.activities.MediaUploadConfig
import com.renrirel.knownuggetssdk.utils.mediaupload.MediaUploadResponse
import com.renrirel.knownuggetssdk.utils.mediaupload.MediaUploadRetrofitInstance
import com.renrirel.knownuggetssdk.utils.mediaupload.MediaUploadService
import java.util.Date
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MediaFileUplaodApi {
    /**
     * Assigned only in multipartRequest; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var filestream: ByteArray
    /**
     * Serves both as the multipart filename and as a separate argument to postMediaFile.
     */
    var urlTo: String = ""
    var fileMimeType: String = ""
    lateinit var fileUploadListener: FileUploadListener

    interface FileUploadListener {
        fun onFileUploadSuccess(result: String)
        fun onFileUploadFailed()
    }

    /**
     * The method returns before the token arrives, so the upload starts inside the success
     * listener.
     */
    private fun getBearerToken(context: Context) {
        val auth = FirebaseAuth.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context))
        // Passing false to getIdToken lets Firebase reuse a cached token. With no signed-in user,
        // a failed token fetch or a null token, no request is sent and the failure listener runs.
        auth.currentUser?.let { firebaseUser ->
            firebaseUser.getIdToken(false)
                ?.addOnSuccessListener(OnSuccessListener<GetTokenResult> { result ->
                    val idToken = result.token
                    if (idToken != null) {
                        uploadFileRetrofit("Bearer $idToken")
                    } else {
                        fileUploadListener.onFileUploadFailed()
                    }
                })
                ?.addOnFailureListener { fileUploadListener.onFileUploadFailed() }
        } ?: fileUploadListener.onFileUploadFailed()
    }

    private fun uploadFileRetrofit(authToken: String) {
        // The part is named "file". toMediaTypeOrNull gives null for an unparsable mime type,
        // which leaves the body without a content type.
        val file = MultipartBody.Part.createFormData(
            "file",
            urlTo,
            RequestBody.create(fileMimeType.toMediaTypeOrNull(), filestream)
        )

        val retrofit = MediaUploadRetrofitInstance.createRetrofitInstance()
        val retrofitAPI = retrofit.create<MediaUploadService>(MediaUploadService::class.java)
        // The upload URL is read from MediaUploadConfig each time a request is built.
        val call = retrofitAPI.postMediaFile(
            MediaUploadConfig.INSTANCE.getMediaUploadUrl(),
            authToken,
            urlTo,
            fileMimeType,
            file
        )
        // enqueue returns at once, and the result reaches fileUploadListener only through these
        // callbacks.
        call.enqueue(object : Callback<MediaUploadResponse?> {

            override fun onFailure(call: Call<MediaUploadResponse?>, t: Throwable?) {
                t?.printStackTrace()
                Log.e("Image Upload ******", "response: " + t?.message)
                fileUploadListener.onFileUploadFailed()
            }

            override fun onResponse(
                call: Call<MediaUploadResponse?>,
                response: Response<MediaUploadResponse?>?
            ) {
                val data = response?.body()?.url
                // This logs at error level even when a URL was returned.
                Log.e("Image Upload ******", "response: $data")
                // The success listener runs only when the response body carries a non-null url;
                // otherwise the failure listener runs.
                response?.body()?.url.let {
                    it?.let { it1 -> fileUploadListener.onFileUploadSuccess(it1) }
                        ?: fileUploadListener.onFileUploadFailed()
                }
            }
        })
    }

    fun multipartRequest(
        context: Context,
        urlTo: String?,
        parmas: Map<String, String>?,
        filepath: ByteArray,
        fileMimeType: String,
        fileUploadListener: FileUploadListener
    ) {
        // A null name ends the call silently, and no listener method runs.
        if (urlTo == null) {
            return
        }
        this.urlTo = urlTo
        filestream = filepath
        this.fileMimeType = fileMimeType
        this.fileUploadListener = fileUploadListener

        getBearerToken(context = context)
    }

    interface MultipartUploadSuccess {
        fun onDataSuccess(result: HashMap<String, Any>?)
    }

    companion object {
        fun uploadFileInMultiPart(
            context: Context?,
            pos: Int,
            fileStream: ByteArray,
            storageBucket: String,
            multipartUploadSuccess: MultipartUploadSuccess,
            extension: String,
            type: String,
            fileMimeType: String?
        ) {
            val mediaFileUplaodApi = MediaFileUplaodApi()
            // Organization, uid, type, pos, millis and extension are joined without a separator
            // between pos and millis. For example, "org", "u1", "img", 2, ".jpg" give
            // "orgu1_img_2<millis>.jpg". A null context throws at the !!.
            val fileName =
                "${DataUtils.getUser(context!!).organization}${Helper.getUserUid(context)}_${type}_${pos}${Date().time}${extension}"
            mediaFileUplaodApi.multipartRequest(
                context,
                fileName,
                null,
                fileStream,
                fileMimeType!!,

                object : MediaFileUplaodApi.FileUploadListener {
                    override fun onFileUploadSuccess(result: String) {
                        // Bucket, type and content type come from the caller's arguments, not from
                        // the server. Size is the byte count of fileStream.
                        val imageData = HashMap<String, Any>()
                        imageData["bucket"] = storageBucket
                        imageData["contentType"] = fileMimeType
                        imageData["size"] = fileStream.size
                        imageData["url"] = result
                        imageData["type"] = type
                        multipartUploadSuccess.onDataSuccess(imageData)
                    }

                    // Failures are not forwarded, so multipartUploadSuccess is called only when a
                    // URL comes back.
                    override fun onFileUploadFailed() {
                    }
                })

        }
    }
}
