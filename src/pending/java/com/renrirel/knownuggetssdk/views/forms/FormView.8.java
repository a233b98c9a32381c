package com.renrirel.knownuggetssdk.views.forms;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;

import bolts.Continuation;
import bolts.Task;

import com.google.android.gms.common.util.JsonUtils;
import com.google.firebase.storage.StorageReference;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.CarouselActivity;
import com.renrirel.knownuggetssdk.activities.VideoPlayerActivity;
import com.renrirel.knownuggetssdk.activities.chat.GroupMemberListActivity;
import com.renrirel.knownuggetssdk.activities.userSearch.UserSearchActivity;
import com.renrirel.knownuggetssdk.bus.events.FormShareEvent;
import com.renrirel.knownuggetssdk.fbHelpers.forms.FormViewHelper;
import com.renrirel.knownuggetssdk.mediaUploadService.OtherFileUploadService;
import com.renrirel.knownuggetssdk.mediaUploadService.PDFuploadService;
import com.renrirel.knownuggetssdk.mediaUploadService.VideoUploadService;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.forms.FormUserResponse;
import com.renrirel.knownuggetssdk.utils.GsonWrapper;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.Md5Utils;
import com.renrirel.knownuggetssdk.views.signature.SignatureView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * Form screen built around a WebView. It hands form answers to the page as base64 JavaScript
 * calls, starts media upload services, and receives their results.
 */
public class FormView extends RelativeLayout implements View.OnClickListener {

    /**
     * Gets results from PDFuploadService. The intent passes this receiver under "receiverTag". The
     * resultCode is ignored, and a null bundle is dropped without any action.
     */
    public class PdfUploadReceiver extends ResultReceiver {

        public PdfUploadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            if (resultData != null) {
                boolean isFailed = resultData.getBoolean("failed");
                String pdfResponseId = resultData.getString("pdfResponseId");
                Log.d("formview.txt","Id "+ pdfResponseId);
                // On failure the form is resubmitted for the same response id with the failed flag
                // set, so no url is sent.
                if (isFailed) {
                    FormView.submitPdfForm(FormView.this, pdfResponseId, true);
                } else {

                    String pdfUrl = resultData.getString("pdfUrl");
                    Log.d("formview.txt", "videoUrl " + pdfUrl);
                    FormView.callSubmitPdfResponse(FormView.this, pdfUrl, pdfResponseId, false);
                }

            }
        }
    }

    /**
     * Gets results from VideoUploadService. A result is dropped if the upload was cancelled, if
     * the form WebView is gone, or if the bundle is null.
     */
    public class VideoUploadReceiver extends ResultReceiver {

        public VideoUploadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            if (FormView.isVideoUploadCancelled(FormView.this))
                return;

            if (FormView.getFormWebView(FormView.this) == null)
                return;
            if (resultData != null) {
                boolean isFailed = resultData.getBoolean("failed");
                String videoResponseId = resultData.getString("videoResponseId");
                resultData.getString("md5");
                Log.d("formview.txt","videoId "+ videoResponseId);
                if (isFailed) {
                    FormView.forwardSubmitVideoResponse(FormView.this, null, videoResponseId, true);
                } else {

                    String videoUrl = resultData.getString("videoUrl");
                    Log.d("formview.txt", "videoUrl " + videoUrl);
                    FormView.forwardSubmitVideoResponse(FormView.this, videoUrl, videoResponseId, false);
                }

            }
        }
    }


    private WebView wvForm;

    private HashMap<String, Object> recentFormResponse;

    FormShareEvent shareEvent;



    private boolean mIsPageLoaded;

    private ArrayList<Uri> mImageUriList;
    private String mBgImageResponseId;


    /**
     * Shows a dialog that can't be cancelled. Only the close icon or a successful save dismisses
     * it, so a back press can't discard a half-drawn signature.
     */
    private void showSignatureDialog(final String responseId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(R.layout.signature_dialog, null);
        final SignatureView signatureView = view.findViewById(R.id.signatureView);
        final ImageView ivClose = view.findViewById(R.id.ivClose);
        final TextView tvClear = view.findViewById(R.id.tvClear);
        final TextView tvSave = view.findViewById(R.id.tvSave);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();
        if (alertDialog != null && alertDialog.getWindow() != null) {

            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // The window feature must be requested before the dialog's content is installed, and
            // that happens on first show(). So this must stay ahead of alertDialog.show().
            alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            alertDialog.setCancelable(false);
            ivClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });
            tvClear.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (signatureView != null)
                        signatureView.clearCanvas();
                }
            });
            tvSave.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (signatureView != null) {
                        // An empty canvas keeps the dialog open with a prompt instead of
                        // submitting a blank signature.
                        if (signatureView.isBitmapEmpty()) {
                            showToast(getContext().getString(R.string.enter_signature));
                        } else {
                            alertDialog.dismiss();
                            FormView.callSaveSignatureAsBase64String(FormView.this, signatureView);
                            // The signature is sent only when conversion gave a non-empty string.
                            // Otherwise the dialog closes and nothing is sent.
                            if (FormView.getSignatureStr(FormView.this) != null && !FormView.getSignatureStr(FormView.this).isEmpty()) {
                                FormView.forwardSubmitSignatureResponse(FormView.this, responseId, FormView.getSignatureStr(FormView.this));
                            }
                        }
                    }
                }
            });
            alertDialog.show();
        }
    }

    /**
     * The codes match the WebViewClient ERROR_* constants: -4 is authentication, -8 is timeout,
     * -15 is too many requests, and so on. Any code not listed here is only logged, with no
     * dialog.
     */
    private void showWebViewError(int errorCode, String description) {

        Log.d("pageError", errorCode + " " + description);

        String errodMsg = getContext().getString(R.string.error);
        String descMsg = getContext().getString(R.string.error_retrieving_data);
        if (errorCode == -4) {
            showErrorDialog("Auth Error", "User authentication failed on server");
        } else if (errorCode == -8) {
            showErrorDialog("Connection Timeout", "The server is taking too much time to communicate. Try again later.");
        } else if (errorCode == -15) {
            showErrorDialog("Too Many Requests", "Too many requests during this load");
        } else if (errorCode == -1) {
            showErrorDialog("Unknown Error", "Generic error");
        } else if (errorCode == -12) {
            showErrorDialog("Malformed URL", "Check entered URL..");
        } else if (errorCode == -6) {
            showErrorDialog("Connection", "Failed to connect to the server");
        } else if (errorCode == -11) {
            showErrorDialog("SSL Handshake Failed", "Failed to perform SSL handshake");
        } else if (errorCode == -5) {
            showErrorDialog("Proxy Auth Error", "User authentication failed on proxy");
        } else if (errorCode == -9) {
            showErrorDialog("Redirect Loop Error", "Too many redirects");
        } else if (errorCode == -3) {
            showErrorDialog("Auth Scheme Error", "Unsupported authentication scheme (not basic or digest)");
        } else if (errorCode == -10) {
            showErrorDialog("URI Scheme Error", "Unsupported URI scheme");
        } else if (errorCode == -13) {
            showErrorDialog("File", "Generic file error");
        } else if (errorCode == -14) {
            showErrorDialog("File", "File not found");
        } else if (errorCode == -7) {
            showErrorDialog("IO Error", "The server failed to communicate. Try again later.");
        }
    }

    /**
     * The image list goes to CarouselActivity through FormDataHolder, not the intent. The "urls"
     * extra is always an empty list.
     */
    private void startImageActivity(ArrayList<String> images, long clickedImagePosition) {

        Intent intent = new Intent(getContext(), CarouselActivity.class);
        intent.putStringArrayListExtra("urls", new ArrayList<String>());
        FormDataHolder.setImageUrls(images);
        // Cast from long to int. A position above Integer.MAX_VALUE would wrap.
        intent.putExtra("POS", (int) clickedImagePosition);
        getContext().startActivity(intent);
    }

    /**
     * The picked result comes back to the host activity's onActivityResult with request code 26.
     * getAppCompactActivity() must return a live activity.
     */
    private void startMangerActivity(ArrayList<User> managerSet) {
        Intent intent = new Intent(getContext(), GroupMemberListActivity.class);
        intent.putExtra("page_title", "Send Form");
        intent.putExtra("workFlowShare", true);
        intent.putExtra("isFromLeaveRequest", true);
        FormDataHolder.setFormSharingMobilelUsersData(managerSet);
        getAppCompactActivity().startActivityForResult(intent, 26);
    }

    /**
     * Limits the search to the given users and groups only when those lists are non-empty. With
     * both empty or null, the search has no limit.
     */
    private void startRecentUserActivity(ArrayList<User> recentUsers, ArrayList<String> recentGroups) {

        Intent intent = new Intent(getContext(), UserSearchActivity.class);
        if (recentUsers != null && recentUsers.size() > 0) {
            FormDataHolder.setUsers(recentUsers);
            intent.putExtra("restrictUser", true);
        }
        if (recentGroups != null && recentGroups.size() > 0) {
            FormDataHolder.setGroups(recentGroups);
            intent.putExtra("restrictGroup", true);
        }
        intent.putExtra("singleSelect", true);
        intent.putExtra("showOnlyUsers", true);
        intent.putExtra("viewName", "form_send_next");
        // This uses request code 121, the same as startUserSearchActivity. The result handler
        // can't tell the two apart by code alone.
        getAppCompactActivity().startActivityForResult(intent, 121);
    }

    /**
     * Runs one second later on the main looper. When the runnable fires it reads the current
     * content response id, not the contentResponseId argument.
     */
    private void startServiceToUploadContent(final String actualContentPath, final boolean isFromCamera, final String contentType, final String contentKind, final String mimeType, final String fileName, final String contentResponseId) {

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (FormView.getOtherFileUploadCancelled(FormView.this))
                    return;

                // Records the response with a null url before the service starts. The page then
                // has an entry for this id while the file uploads.
                FormView.callSubmitMediaContentResponse(FormView.this, null, FormView.getContentResponseId(FormView.this), false,contentType,contentKind,mimeType,fileName);
                Intent pdfIntennt = new Intent(getContext(), OtherFileUploadService.class);

                pdfIntennt.putExtra("receiverTag", new ContentUploadReceiver(new Handler(Looper.getMainLooper())));
                pdfIntennt.putExtra("contentType", contentType);
                pdfIntennt.putExtra("actualContentPath", actualContentPath);
                pdfIntennt.putExtra("contentResponseId", FormView.getContentResponseId(FormView.this));
                pdfIntennt.putExtra("isFromCamera", isFromCamera);
                pdfIntennt.putExtra("gsStoragePath", FormView.getGsContentStoragePath(FormView.this));
                pdfIntennt.putExtra("mimeType", mimeType);
                pdfIntennt.putExtra("fileName", fileName);
                // The md5 is taken from the storage path string, not from the file contents.
                pdfIntennt.putExtra("md5", Md5Utils.md5(FormView.getGsContentStoragePath(FormView.this)));
                // From API 26 on, a background app can't call startService. The foreground form is
                // used, and the service must then call startForeground within a few seconds. When
                // the device check returns true, the plain start is used on every API level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !FormView.isXiaomiDevice(FormView.this))
                    getContext().startForegroundService(pdfIntennt);
                else
                    // call background service
                    getContext().startService(pdfIntennt);

            }
        }, 1000);
    }

    /**
     * All arguments are stored in fields first so they survive the early return below.
     */
    private void startServiceToUploadImage(final String actualImagePath, final boolean isFromCamera, final boolean isFromFormSubmit,final String contentType,final String mimeType, final String md5String) {
        mImageUploadActualPath = actualImagePath;
        mImageUploadFromCamera = isFromCamera;
        mImageUploadResponseSubmitted = isFromFormSubmit;
        mImageUploadContentType = contentType;
        mImageUploadExtension = mimeType;
        mImageUploadMd5String = md5String;

        // The first call while mIsPageLoaded is false only stores the arguments and flips the
        // flag. Only a later call actually submits.
        if (!mIsPageLoaded) {
            mIsPageLoaded = true;
            Log.d("formview.txt","startServiceToUploadImage return");
            Log.d("formview.txt",mImageUploadActualPath+"");
            // Page not marked as loaded yet: keep the arguments and mark it as loaded
            return;
        }

        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                submitImageContentResponseMD5(
                        actualImagePath,
                        "",
                        FormView.getContentResponseId(FormView.this),
                        isFromFormSubmit,
                        contentType,
                        mimeType,
                        md5String);
            }
        });
    }

    /**
     * new Handler() binds to the looper of the calling thread, so this must be called from a
     * thread that has one, such as the main thread. The receiver below is bound the same way.
     */
    private void startServiceToUploadPdf(final String actualPdfPath, final Uri pdfUri) {

        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Submits the PDF response with the failed flag false before the upload service
                // starts. The service later reports the url or a failure through
                // PdfUploadReceiver.
                FormView.submitPdfForm(FormView.this, FormView.getPdfResponseId(FormView.this), false);
                Intent pdfIntennt = new Intent(getContext(), PDFuploadService.class);

                pdfIntennt.putExtra("receiverTag", new PdfUploadReceiver(new android.os.Handler()));
                pdfIntennt.putExtra("pdfUri", pdfUri);
                pdfIntennt.putExtra("actualPdfPath", actualPdfPath);
                pdfIntennt.putExtra("pdfResponseId", FormView.getPdfResponseId(FormView.this));
                pdfIntennt.putExtra("pdfStorageRefPath", FormView.getPdfStoragePath(FormView.this));
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !FormView.isXiaomiDevice(FormView.this))
                    getContext().startForegroundService(pdfIntennt);
                else
                    // call background service
                    getContext().startService(pdfIntennt);

            }
        }, 1000);


    }

    /**
     * The upload is skipped if it was cancelled during the one-second delay. It is checked again
     * in VideoUploadReceiver.
     */
    private void startServiceToUploadVideo(final String actualVideoPath, final boolean isVideoFromCamera, final String videoStoragePath) {

        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (FormView.isVideoUploadCancelled(FormView.this))
                    return;
                // Sends a response with a null url first. The real url follows in
                // VideoUploadReceiver.
                FormView.forwardSubmitVideoResponse(FormView.this, null, FormView.getVideoResponseId(FormView.this), false);

                Intent videoIntent = new Intent(getContext(), VideoUploadService.class);

                videoIntent.putExtra("receiverTag", new VideoUploadReceiver(new android.os.Handler()));
                videoIntent.putExtra("actualVideoPath", actualVideoPath);
                videoIntent.putExtra("videoResponseId", FormView.getVideoResponseId(FormView.this));
                videoIntent.putExtra("isVideoFromCamera", isVideoFromCamera);
                videoIntent.putExtra("videoStorageRefPath", FormView.getVideoStoragePath(FormView.this));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !FormView.isXiaomiDevice(FormView.this))
                    getContext().startForegroundService(videoIntent);
                else
                    // call background service
                    getContext().startService(videoIntent);

            }
        }, 1000);

    }

    private void startUserSearchActivity(ArrayList<User> managerSet, ArrayList<String> managerGroupIds) {
        Intent intent = new Intent(getContext(), UserSearchActivity.class);
        intent.putExtra("singleSelect", true);
        if (managerSet != null && managerSet.size() > 0) {
            FormDataHolder.setUsers(managerSet);
            intent.putExtra("restrictUser", true);
        }
        if (managerGroupIds != null && managerGroupIds.size() > 0) {
            FormDataHolder.setGroups(managerGroupIds);
            intent.putExtra("restrictGroup", true);
        }
        getAppCompactActivity().startActivityForResult(intent, 121);
    }

    private void startVideoActivity(String videoUrl) {
        Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("media_url", videoUrl);
        intent.putExtras(bundle);
        getContext().startActivity(intent);
    }

    /**
     * An id containing "/" is treated as a storage path and resolved to a key. Any failure there
     * is only printed. Other ids are stored directly, and a null response is skipped.
     */
    private void storeSentResponeToRestore(String response) {
        FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(response, FormUserResponse.class);
        if (formUserResponse != null && formUserResponse.getId() != null && !formUserResponse.getId().isEmpty()) {
            if (formUserResponse.getId().contains("/")) {
                // its has a gs kind of storage path
                try {
                    resolveImageVideoKey(formUserResponse.getId(), formUserResponse.getResponse());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // no need to use google storage path
                if (formUserResponse.getResponse() != null)
                    recentFormResponse.put(formUserResponse.getId(), formUserResponse.getResponse());
            }
        }
    }

    private String mImageUploadActualPath, mImageUploadExtension, mImageUploadContentType, mImageUploadMd5String;
    private boolean mImageUploadFromCamera, mImageUploadResponseSubmitted;

    /**
     * The uris are copied before the loaded check, so a deferred first call keeps them in
     * mImageUriList.
     */
    private void submitArrayOfResponse(final ArrayList<Uri> imageUris, final String responseId, final String contentType, final String mimeType) {
        mImageUriList = new ArrayList<>(imageUris);
        mBgImageResponseId = responseId;
        Log.d("formview.txt",mBgImageResponseId+" "+mImageUriList.size()+"");
        if (!mIsPageLoaded) {
            mIsPageLoaded = true;
            Log.d("formview.txt","submitArrayOfResponse return");
            Log.d("formview.txt",mBgImageResponseId+" "+mImageUriList.size()+"");
            // Page not marked as loaded yet: keep the arguments and mark it as loaded
            return;
        }

        // Clearing the copy doesn't affect the upload, because the background task uses the
        // imageUris parameter.
        mImageUriList.clear();
        Task.callInBackground(new Callable<ArrayList<String>>() {
            @Override
            public ArrayList<String> call() throws Exception {
                return FormViewHelper.getBase64FromImageUri(getContext(), imageUris);
            }
        }).continueWith(new Continuation<ArrayList<String>, Object>() {
            @Override
            public Object then(Task<ArrayList<String>> task) throws Exception {
                // The progress indicator is hidden on the UI thread whatever the outcome. A
                // cancelled, faulted or null result only shows a toast.
                FormView.forwardHideTransparentProgress(FormView.this);
                if (!task.isCancelled() && !task.isFaulted()) {
                    if (task.getResult() != null) {
                        FormView.callSubmitImageResponseMd5AfterBase64(FormView.this, imageUris, task.getResult(), responseId, contentType, mimeType);
                    } else
                        showToast(R.string.couldnot_upload_image);
                } else
                    showToast(R.string.couldnot_upload_image);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Same deferral and flow as submitArrayOfResponse, but the base64 comes from the given bitmaps
     * instead of reading the uris.
     */
    private void submitArrayOfResponseBitMaps(final ArrayList<Uri> imageUris,final ArrayList<Bitmap> bitmaps, final String responseId, final String contentType, final String mimeType) {
        mImageUriList = new ArrayList<>(imageUris);
        mBgImageResponseId = responseId;
        Log.d("formview.txt",mBgImageResponseId+" "+mImageUriList.size()+"");
        if (!mIsPageLoaded) {
            mIsPageLoaded = true;
            Log.d("formview.txt","submitArrayOfResponse return");
            Log.d("formview.txt",mBgImageResponseId+" "+mImageUriList.size()+"");
            // Page not marked as loaded yet: keep the arguments and mark it as loaded
            return;
        }

        mImageUriList.clear();
        Task.callInBackground(new Callable<ArrayList<String>>() {
            @Override
            public ArrayList<String> call() throws Exception {
                return FormViewHelper.getBase64FromBitMap(getContext(), bitmaps);
            }
        }).continueWith(new Continuation<ArrayList<String>, Object>() {
            @Override
            public Object then(Task<ArrayList<String>> task) throws Exception {
                FormView.forwardHideTransparentProgress(FormView.this);
                if (!task.isCancelled() && !task.isFaulted()) {
                    if (task.getResult() != null) {
                        FormView.callSubmitImageResponseMd5AfterBase64(FormView.this, imageUris,bitmaps, task.getResult(), responseId, contentType, mimeType);
                    } else
                        showToast(R.string.couldnot_upload_image);
                } else
                    showToast(R.string.couldnot_upload_image);
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private String mGsContentPath;
    private StorageReference mGsContentStorageRef;
    private String mGSContentStoragePath;
    private HashMap<String, String> mContentResponseStrMap;

    /**
     * Does nothing unless a stored response string exists for responseId. Each call also replaces
     * the stored content path fields with a new storage reference.
     */
    private void submitContentResponse(String contentUrl, final String responseId, final boolean isFromFormSubmit, String contentTypeDisplayText, String mimetype) {

        if (mContentResponseStrMap != null) {
            FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(mContentResponseStrMap.get(responseId), FormUserResponse.class);
            if (formUserResponse != null) {
                final ArrayList<String> storedresponseList = new ArrayList<>();
                final ArrayList<String> updatedArrayList = new ArrayList<>();
                mGsContentStorageRef = getGsPathForContentUpload(formUserResponse.getId(), contentTypeDisplayText, mimetype);
                mGSContentStoragePath = mGsContentStorageRef.getPath();
                mGsContentPath = mGsContentStorageRef.toString();

                // When the call comes from form submit, the response is sent as an empty list.
                if (!isFromFormSubmit) {
                    // With no url yet, the response holds the storage path string as its only
                    // entry.
                    if (contentUrl == null) {
                        updatedArrayList.add(mGsContentPath);
                    } else {
                        for (Object mediaContentData : storedresponseList) {
                            if (mediaContentData != null && mediaContentData instanceof LinkedTreeMap) {
                                LinkedTreeMap<String, Object> responseMap = (LinkedTreeMap) mediaContentData;
                                if (responseMap.containsKey("url")) {
                                    if (responseMap.get("url") instanceof String) {
                                        updatedArrayList.add((String) responseMap.get("url"));
                                    }
                                }
                            }
                        }
                    }
                }
                formUserResponse.setResponse(updatedArrayList);
                // HTML escaping is off so that characters like < > = & stay literal in the JSON
                // sent to the page. The copy stored in mContentResponseStrMap below uses
                // GsonWrapper's settings.
                final String response = new GsonBuilder().disableHtmlEscaping().create().toJson(formUserResponse);
                Log.d("FormView", "VideoResponse " + response);
                mContentResponseStrMap.put(responseId, GsonWrapper.newInstance().toJson(formUserResponse));

                // evaluateJavascript must run on the WebView's thread, hence post(). The JSON is
                // base64 encoded and then escaped so it fits inside the single-quoted JS string.
                wvForm.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.LOGD("checkEvaluate","3134");
                        FormView.getFormWebView(FormView.this).evaluateJavascript("javascript:setResponseBase64('" + JsonUtils.escapeString(FormView.callGetBase64FromString(FormView.this, response)) + "')", null);
                    }
                });
            }
        }
    }

    private void submitForm() {
        submitForm(false);
    }

    /**
     * Does nothing unless a stored response string exists for responseId. It builds one {url, md5}
     * entry, or an empty list when called from form submit.
     */
    private void submitImageContentResponseMD5(String imageUrl, final String responseBase64, final String responseId, final boolean isFromFormSubmit, String contentType, String mimetype, String md5String) {
        if (mContentResponseStrMap != null) {
            FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(mContentResponseStrMap.get(responseId), FormUserResponse.class);
            if (formUserResponse != null) {
                final ArrayList<Object> updatedArrayList = new ArrayList<>();

                mGsContentStorageRef = getGsPathForContentUpload(formUserResponse.getId(), contentType, mimetype);
                mGSContentStoragePath = mGsContentStorageRef.getPath();
                mGsContentPath = mGsContentStorageRef.toString();
                // An empty md5 is replaced with the md5 of the new storage path string, so every
                // entry carries one.
                if (md5String.isEmpty()) {
                    md5String = Md5Utils.md5(mGsContentPath);
                }

                if (!isFromFormSubmit) {
                    HashMap<String, Object> mediaContent = new HashMap<>();
                    // With no url the image travels inline as a JPEG data URI. For example, base64
                    // "AAA" becomes "data:image/jpeg;base64,AAA".
                    if (imageUrl == null) {
                        mediaContent.put("url", "data:image/jpeg;base64," + responseBase64);
                        mediaContent.put("md5",md5String);
                        updatedArrayList.add(mediaContent);
                    } else {
                        mediaContent.put("url", imageUrl);
                        mediaContent.put("md5", md5String);
                        updatedArrayList.add(mediaContent);

                    }
                }
                Log.d("md5String", (imageUrl == null ? "image 1: " : "2: ")+md5String);
                formUserResponse.setResponse(updatedArrayList);
                final String response = new GsonBuilder().disableHtmlEscaping().create().toJson(formUserResponse);
                Log.d("FormView", "VideoResponse " + response);
                mContentResponseStrMap.put(responseId, GsonWrapper.newInstance().toJson(formUserResponse));

                // The stored response is already updated at this point. Only the push to the page
                // is skipped when the WebView is gone.
                if (wvForm == null)
                    return;
                wvForm.post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.LOGD("checkEvaluate","3134");
                        FormView.getFormWebView(FormView.this).evaluateJavascript("javascript:setResponseBase64('" + JsonUtils.escapeString(FormView.callGetBase64FromString(FormView.this, response)) + "')", null);
                    }
                });
            }
        }
    }

    /**
     * Overload for the uri-only path. It passes null bitmaps.
     */
    private void submitImageResponseMd5AfterBase64(ArrayList<Uri> imageUris, ArrayList<String> responseBase64, String responseId, String contentType, String mimeType) {
        submitImageResponseMd5AfterBase64(imageUris, null, responseBase64, responseId, contentType, mimeType);
    }
}
