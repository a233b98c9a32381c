package com.renrirel.knownuggetssdk.views.forms;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.core.content.FileProvider;

import bolts.Continuation;
import bolts.Task;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.form.FormPdfShareActivity;
import com.renrirel.knownuggetssdk.activities.taskdetailnew.TaskDetailNewActivity;
import com.renrirel.knownuggetssdk.bus.events.FormShareEvent;
import com.renrirel.knownuggetssdk.fbHelpers.forms.FormViewHelper;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.forms.FormUserResponse;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.GsonWrapper;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Hosts a form page and bridges it to native pickers, uploads and screens. Results reach it
 * through the ResultReceiver subclasses and the JavaScript interface below.
 */
public class FormView extends RelativeLayout implements View.OnClickListener {

    FormShareEvent shareEvent;
    FormShareEvent disableShareEvent;

    /**
     * Receives the outcome of an image or other-file upload. The bundle carries "failed",
     * "responseId", "contentType", "mimeType", "fileName", "md5" and, on success, "url". The
     * result goes back to the page entry that responseId names.
     */
    public class ContentUploadReceiver extends ResultReceiver {

        public ContentUploadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            // Once the user has cancelled, a late upload result is dropped so it cannot write into
            // the form.
            if (FormView.isOtherFileUploadCancelled(FormView.this)) {
                return;
            }

            if (resultData != null) {
                boolean failed = resultData.getBoolean("failed");
                String responseId = resultData.getString("responseId");
                String contentType = resultData.getString("contentType");
                // mimeType, fileName and md5 fall back to an empty string when the key is absent,
                // so an empty value means the sender supplied none.
                String mimeType = resultData.getString("mimeType", "");
                String fileName = resultData.getString("fileName", "");
                String md5 = resultData.getString("md5", "");
                Log.d("md5string","receiver: " + md5);

                Log.d("formview.txt", "responseId " + responseId);
                Log.d("formview.txt", "contentType " + contentType);

                // If the web view is already gone there is nothing to deliver the result into, so
                // the result is ignored.
                if (FormView.getFormWebView(FormView.this) == null) return;

                // On failure the URL is passed as null and the failed flag is set, so the page can
                // mark that entry as failed.
                if (failed) {
                    if (mimeType != null && !mimeType.isEmpty() && contentType.equalsIgnoreCase("imageType")) {
                        FormView.callSubmitMediaContentResponse(FormView.this, null, responseId, true, contentType, FormView.callGetContentExtension(FormView.this, contentType), mimeType, fileName);
                    } else {
                        FormView.callSubmitImageContentResponseMd5(FormView.this, null, null, responseId, true, contentType, FormView.callGetContentExtension(FormView.this, contentType), md5);
                    }
                } else {
                    String downloadUrl = resultData.getString("url");
                    Log.d("formview.txt", "contentUrl " + downloadUrl);

                    if (mimeType != null && !mimeType.isEmpty() && !contentType.equalsIgnoreCase("imageType")) {
                        FormView.callSubmitMediaContentResponse(FormView.this, downloadUrl, responseId, false, contentType, FormView.callGetContentExtension(FormView.this, contentType), mimeType, fileName);
                    } else {
                        FormView.callSubmitImageContentResponseMd5(FormView.this, downloadUrl, null, responseId, false, contentType, FormView.callGetContentExtension(FormView.this, contentType), md5);
                    }
                }
            }
        }
    }

    /**
     * Receives the outcome of a video upload, keyed by "videoResponseId", with the URL in
     * "videoUrl" on success.
     */
    public class VideoUploadReceiver extends ResultReceiver {

        public VideoUploadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            if (FormView.isVideoUploadCancelled(FormView.this)) {
                return;
            }

            // The web view check comes before reading the bundle. A torn-down form ignores the
            // result whatever it contains.
            if (FormView.getFormWebView(FormView.this) == null) return;

            if (resultData != null) {
                boolean failed = resultData.getBoolean("failed");
                String videoResponseId = resultData.getString("videoResponseId");
                resultData.getString("md5");
                Log.d("formview.txt", "videoId " + videoResponseId);

                if (failed) {
                    FormView.callSubmitVideoResponse(FormView.this, null, videoResponseId, true);
                } else {
                    String downloadUrl = resultData.getString("videoUrl");
                    Log.d("formview.txt", "videoUrl " + downloadUrl);
                    FormView.callSubmitVideoResponse(FormView.this, downloadUrl, videoResponseId, false);
                }
            }
        }
    }

    /**
     * Receives the outcome of a PDF upload keyed by "pdfResponseId". Unlike the other receivers,
     * it does not check for cancellation or for the web view.
     */
    public class PdfUploadReceiver extends ResultReceiver {

        public PdfUploadReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);
            if (resultData != null) {
                boolean failed = resultData.getBoolean("failed");
                String pdfResponseId = resultData.getString("pdfResponseId");
                Log.d("formview.txt", "Id " + pdfResponseId);

                if (failed) {
                    FormView.submitPdfForm(FormView.this, pdfResponseId, true);
                } else {
                    String pdfDownloadUrl = resultData.getString("pdfUrl");
                    Log.d("formview.txt", "videoUrl " + pdfDownloadUrl);
                    FormView.callSubmitPdfResponse(FormView.this, pdfDownloadUrl, pdfResponseId, false);
                }
            }
        }
    }

    class LoadListener {
        FormView formView;

        @JavascriptInterface
        public void processHTML(final String html) {
            String result = html;
            Log.e("result", result);
        }

        private void showShareSheet(File file) {
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(formView.getContext(), formView.getContext().getPackageName() + ".provider", file)
                    : Uri.fromFile(file);

            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("application/pdf");

            share.putExtra(Intent.EXTRA_STREAM, uri);
            formView.getContext().startActivity(Intent.createChooser(share, "Share"));
        }

    }

    public class FormJavaScriptInterface {
        private Context context;

        public FormJavaScriptInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void getFormResponses(String content) {
            Toast.makeText(this.context, content, Toast.LENGTH_SHORT).show();
        }

        /**
         * The payload is stored for restoring before it is submitted, so a restore sees the latest
         * answer. The start time is recorded only for a new response and only once per view. The
         * flag is set before recording, so messages that follow do not record again.
         */
        @JavascriptInterface
        public void postMessage(String content) {
            LogUtils.LOGD("formview.txt", "post message");
            FormView.callStoreSentResponeToRestore(FormView.this, content);
            FormView.submitFormResponse(FormView.this, content);
            if (!FormView.isStartRecorded(FormView.this) && FormView.getNew(FormView.this)) {
                FormView.setStartRecorded(FormView.this, true);
                FormViewHelper.recordStartedAt(context, FormView.getFormKey(FormView.this), FormView.getFormResponseKey(FormView.this), FormView.getUserId(FormView.this));
                FormViewHelper.raiseStartAtAnalytics(context, FormView.getFormKey(FormView.this), FormView.getFormResponseKey(FormView.this));
            }

        }

        /**
         * Same flow as postMessage, but the payload is forwarded with forwardSubmitResponses
         * instead of submitFormResponse.
         */
        @JavascriptInterface
        public void SendMessages(String content) {
            LogUtils.LOGD("formview.txt", "send message");
            FormView.callStoreSentResponeToRestore(FormView.this, content);
            FormView.forwardSubmitResponses(FormView.this, content);
            if (!FormView.isStartRecorded(FormView.this) && FormView.getNew(FormView.this)) {
                FormView.setStartRecorded(FormView.this, true);
                FormViewHelper.recordStartedAt(context, FormView.getFormKey(FormView.this), FormView.getFormResponseKey(FormView.this), FormView.getUserId(FormView.this));
                FormViewHelper.raiseStartAtAnalytics(context, FormView.getFormKey(FormView.this), FormView.getFormResponseKey(FormView.this));
            }

        }

        /**
         * Editing a previous response never records a start time. Only the restore data and the
         * submission are updated.
         */
        @JavascriptInterface
        public void getLastResponseEdit(String content) {
            LogUtils.LOGD("formview.txt", "last response message");
            FormView.callStoreSentResponeToRestore(FormView.this, content);
            FormView.submitFormResponse(FormView.this, content);
        }

        @JavascriptInterface
        public void openTask(final String taskId) {
            Log.d("openTask", "" + taskId);
            // A null or empty task id is ignored, and no lookup or dialog happens.
            if (taskId != null && !taskId.isEmpty()) {
                Helper.getNugget(getContext(), taskId, "tasks").continueWith(new Continuation<Nugget, Object>() {
                    @Override
                    public Object then(Task<Nugget> task) throws Exception {
                        if (task.isFaulted() && task.isCancelled()) {

                            AlertDialogHelper.showTitleMessageDialog(getContext(), "This content is not available", "The task you have selected is no longer available", false, true,
                                    new AlertDialogHelper.OkCancelListener() {
                                        @Override
                                        public void onOkClicked() {

                                        }

                                        @Override
                                        public void onCancelClicked() {

                                        }
                                    });
                        } else {
                            Nugget value = task.getResult();
                            // A lookup that returns no nugget shows the same "not available"
                            // dialog. Its listeners do nothing because the dialog is only
                            // informational.
                            if (value != null) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("nugget", value);
                                context.startActivity(new Intent(context, TaskDetailNewActivity.class).putExtras(bundle));
                            } else {
                                AlertDialogHelper.showTitleMessageDialog(getContext(), "This content is not available", "The task you have selected is no longer available", false, true,
                                        new AlertDialogHelper.OkCancelListener() {
                                            @Override
                                            public void onOkClicked() {

                                            }

                                            @Override
                                            public void onCancelClicked() {

                                            }
                                        });
                            }
                        }
                        return null;
                    }
                });
            }
        }

        @JavascriptInterface
        public void uploadImage(String content) {
            FormView.callStoreSentResponeToRestore(FormView.this, content);
            FormView.setImgResponseStr(FormView.this, content);
            FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(FormView.getImgResponseStr(FormView.this), FormUserResponse.class);
            // The raw JSON is mapped by response id only when an upload will follow. The upload
            // receiver later uses that id to find the entry again.
            if (FormView.getShouldUpload(FormView.this)) {
                FormView.getContentResponseStrMap(FormView.this).put(formUserResponse.getId(), content);
                FormView.setContentResponseId(FormView.this, formUserResponse.getId());
            }

            if (formUserResponse != null) {
                FormView.setImageLimit(FormView.this, formUserResponse.getLimit());
                Log.d("imageLimit", "upload " + FormView.getImageLimit(FormView.this));
            }

            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A restricted picker calls callOnImage with 1 directly instead of
                    // triggerImageClicked.
                    if (formUserResponse.isRestrictImagePicker()) {
                        FormView.callOnImage(FormView.this, 1);
                    } else {
                        FormView.triggerImageClicked(FormView.this);
                    }
                }
            });
        }

        @JavascriptInterface
        public void uploadVideo(String content) {
            // Without a network connection the call only shows a toast. Nothing is stored, so no
            // stale entry waits for an upload that never starts.
            if (!NetworkUtils.isConnected(getContext())) {
                showToast(R.string.check_internet_connection);
                return;
            }

            // Both cancel flags are cleared before a new upload. Otherwise the receivers would
            // discard this upload's result because of an earlier cancel.
            if (FormView.isVideoUploadCancelled(FormView.this)) {
                FormView.setVideoUploadCancelled(FormView.this, false);
            }

            if (FormView.isOtherFileUploadCancelled(FormView.this)) {
                FormView.setOtherFileUploadCancelled(FormView.this, false);
            }

            FormView.callStoreSentResponeToRestore(FormView.this, content);
            final FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(content, FormUserResponse.class);

            // The entry is keyed by response id so the video result, which carries
            // videoResponseId, can be matched back to this JSON.
            FormView.getVideoResponseStrMap(FormView.this).put(formUserResponse.getId(), content);
            FormView.setVideoResponseId(FormView.this, formUserResponse.getId());

            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (formUserResponse.isRestrictImagePicker()) {
                        FormView.callOnVideo(FormView.this, 1);
                    } else {
                        FormView.triggerUploadVideoClicked(FormView.this);
                    }
                }
            });

        }

        @JavascriptInterface
        public void otherFileUpload(String content) {
            if (!NetworkUtils.isConnected(getContext())) {
                showToast(R.string.check_internet_connection);
                return;
            }

            // The cancel flags are reset for the same reason as in uploadVideo, so the new file's
            // result is not dropped.
            if (FormView.isOtherFileUploadCancelled(FormView.this)) {
                FormView.setOtherFileUploadCancelled(FormView.this, false);
            }

            if (FormView.isVideoUploadCancelled(FormView.this)) {
                FormView.setVideoUploadCancelled(FormView.this, false);
            }

            Log.d("wvCallback otherFil", "" + content);
            FormView.callStoreSentResponeToRestore(FormView.this, content);

            final FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(content, FormUserResponse.class);
            FormView.getContentResponseStrMap(FormView.this).put(formUserResponse.getId(), content);
            FormView.setContentResponseId(FormView.this, formUserResponse.getId());

            // Let the user pick a single file of any type; the result arrives with request code 28
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            intent.setType("*/*");
            FormView.callGetAppCompactActivity(FormView.this).startActivityForResult(intent, 28);
        }

        @JavascriptInterface
        public void pickContact(String userData) {
            Log.d("wvCallback pickcontact", "" + userData);
            FormView.setManagerPickResponse(FormView.this, userData);

            final FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(FormView.getManagerPickResponse(FormView.this), FormUserResponse.class);
            // The users and groups in the payload become the starting data for the user picker
            // screen.
            FormView.callStartRecentUserActivity(FormView.this, FormView.parseUsersList(FormView.this, formUserResponse.getUsers()), FormView.callGetGroupIds(FormView.this, formUserResponse.getGroups()));
        }

        @JavascriptInterface
        public void isValid(boolean data) {
            // A false result does nothing, and the preview opens only after the page confirms the
            // form is valid.
            if (data) {
                FormView.callPreviewIfValid(FormView.this);
            }
        }

        @JavascriptInterface
        public void htmlPreview(String htmlString) {
            Log.d("htmlpreview", "" + htmlString);
            Intent intent = new Intent(getContext(), FormPdfShareActivity.class);
            // The HTML is handed over through FormDataHolder rather than as an Intent extra, so
            // its size is not limited by the Binder transaction buffer. The preview screen can
            // read it once.
            FormDataHolder.setFormPreviewData(htmlString);
            getContext().startActivity(intent);
            ((Activity) getContext()).finish();
        }

        @JavascriptInterface
        public void rejectForm(final String data) {
            Log.d("wvCallback reject", "" + data);
            FormView.getFormWebView(FormView.this).post(new Runnable() {
                @Override
                public void run() {
                    // Submits with the flag set to true. Lookups are only cleaned up when the
                    // rejected response carries a share request and workflow is on.
                    FormView.triggerSubmitClickedWithFlag(FormView.this, true);
                    FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(data, FormUserResponse.class);
                    if (formUserResponse != null && formUserResponse.getShareRequest() != null && FormView.getWorkflowEnabled(FormView.this)) {
                        getFormViewHelper().removeFormFromLookups(getContext(), FormView.getFormKey(FormView.this), FormView.getUserId(FormView.this), FormView.getFormResponseKey(FormView.this));
                        getFormViewHelper().updateLastFilledAt(getContext(), FormView.getFormKey(FormView.this), FormView.getFormResponseKey(FormView.this));
                    }
                }
            });
        }

        @JavascriptInterface
        public void submitButton(final String data) {
            Log.d("submitButton", "" + data);
            FormView.getFormWebView(FormView.this).post(new Runnable() {
                @Override
                public void run() {
                    // With workflow on, the form leaves the user's lookups and the fill time is
                    // tied to this response key. Without workflow, the fill time is updated with
                    // an empty response key. In both cases an edited submission is marked
                    // "edited".
                    FormView.triggerSubmitClicked(FormView.this);
                    if (FormView.getWorkflowEnabled(FormView.this)) {
                        getFormViewHelper().removeFormFromLookups(getContext(), FormView.getFormKey(FormView.this), FormView.getUserId(FormView.this), FormView.getFormResponseKey(FormView.this));
                        getFormViewHelper().updateLastFilledAt(getContext(), FormView.getFormKey(FormView.this), FormView.getFormResponseKey(FormView.this));
                        if (FormView.getEditingSubmittedForm(FormView.this)) {
                            getFormViewHelper().setEditFormStatus(getContext(), FormView.getFormKey(FormView.this), FormView.getUserId(FormView.this), FormView.getFormResponseKey(FormView.this), FormView.getSubmittedEditFormId(FormView.this), "edited");
                        }
                    } else {
                        getFormViewHelper().updateLastFilledAt(getContext(), FormView.getFormKey(FormView.this), "");
                        if (FormView.getEditingSubmittedForm(FormView.this)) {
                            getFormViewHelper().setEditFormStatus(getContext(), FormView.getFormKey(FormView.this), FormView.getUserId(FormView.this), FormView.getFormResponseKey(FormView.this), FormView.getSubmittedEditFormId(FormView.this), "edited");
                        }
                    }

                }
            });
        }

        @JavascriptInterface
        public void pageLoaded() {
            LogUtils.LOGD("formview.txt", "pageLoaded");
        }

        @JavascriptInterface
        public void captureImage(final String data) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FormView.callShowSignatureDialog(FormView.this, data);
                    FormView.callStoreSentResponeToRestore(FormView.this, data);
                }
            });
        }

        @JavascriptInterface
        public void sendToNext(final String data) {
            Log.d("wvCallback sendToNext", "" + data);

            FormView.getFormWebView(FormView.this).post(new Runnable() {
                @Override
                public void run() {
                    // Nothing happens unless the payload parses and has a section id. The lookup
                    // cleanup and the gamification toast are skipped whenever location capture is
                    // on.
                    final FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(data, FormUserResponse.class);
                    if (formUserResponse != null) {
                        if (formUserResponse.getSectionId() != null) {
                            FormView.triggerSentToNextClicked(FormView.this, formUserResponse);
                            if (!FormView.getCaptureLocation(FormView.this)) {
                                if (formUserResponse.getShareRequest() != null && FormView.getWorkflowEnabled(FormView.this)) {
                                    getFormViewHelper().removeFormFromLookups(getContext(), FormView.getFormKey(FormView.this), FormView.getUserId(FormView.this), FormView.getFormResponseKey(FormView.this));
                                    getFormViewHelper().updateLastFilledAt(getContext(), FormView.getFormKey(FormView.this), FormView.getFormResponseKey(FormView.this));
                                    FormView.callShowGamificationToast(FormView.this);
                                }
                            }
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void QRScanner(final String data) {
            // Both the restore copy and the QR response string are kept before the scanner opens,
            // so the scan result can be placed into the right entry.
            FormView.callStoreSentResponeToRestore(FormView.this, data);
            final FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(data, FormUserResponse.class);
            FormView.setQrResponseStr(FormView.this, data);
            FormView.triggerQRselected(FormView.this);
        }

        /**
         * Only http and https links are opened. Any other scheme, including a missing one, returns
         * early, so a URL supplied by the page cannot start a viewer for local files or other
         * intent targets. A null scheme fails both equalsIgnoreCase checks.
         */
        @JavascriptInterface
        public void otherFilePreview(String otherFileUrl) {
            Log.d("wvC otherFilePreview", otherFileUrl);
            FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(otherFileUrl, FormUserResponse.class);
            Uri uri = Uri.parse(formUserResponse.getUrl());
            String scheme = uri.getScheme();
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                return;
            }
            Intent objIntent = new Intent(Intent.ACTION_VIEW, uri);
            FormView.callGetAppCompactActivity(FormView.this).startActivity(objIntent);
        }

        @JavascriptInterface
        public void makePDF(String nothing) {
            FormView.triggerPdfAttachmentClicked(FormView.this);
        }

        @JavascriptInterface
        public void imagePreview(String imageUrl) {
            Log.d("imagePreview", "" + imageUrl);
            FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(imageUrl, FormUserResponse.class);
            ArrayList<String> imageUrlList = formUserResponse.getImages();
            ArrayList<String> strings = new ArrayList<>();
            for (String str : imageUrlList) {
                Log.d("imageUrl", "" + str);
                strings.add(str);
            }

            // An empty image list opens nothing. startIndex picks the image shown first.
            if (strings.size() > 0) {
                FormView.callStartImageActivity(FormView.this, strings, formUserResponse.getStartIndex());
            }
        }

        @JavascriptInterface
        public void previewVideo(String videoUri) {
            FormView.callStoreSentResponeToRestore(FormView.this, videoUri);
            final FormUserResponse formUserResponse = GsonWrapper.newInstance().fromJson(videoUri, FormUserResponse.class);
            // A ready URL plays at once. Otherwise the gsPath is URL-decoded and resolved to a
            // download URL, and a loading toast shows meanwhile.
            if (formUserResponse.getUrl() != null && !formUserResponse.getUrl().isEmpty()) {
                FormView.callStartVideoActivity(FormView.this, formUserResponse.getUrl());
            } else {
                try {
                    showToast(String.format(Locale.getDefault(), "%s %s", getContext().getString(R.string.loading), getContext().getString(R.string.please_wait)));
                    FormView.fetchDownloadUrl(FormView.this, URLDecoder.decode(formUserResponse.getGsPath(), "UTF-8"))
                            .continueWith(task -> {
                                // An empty resolved URL counts as a failure, the same as a faulted
                                // task.
                                if (!task.isFaulted() && task.isCompleted() && !((String) task.getResult()).isEmpty()) {
                                    FormView.callStartVideoActivity(FormView.this, (String) task.getResult());
                                } else {
                                    showToast("Failed to load video");
                                }
                                return null;
                            });
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Callbacks from the form to its host screen. onSubmitted carries a time and an id.
     */
    public interface FormViewListener {
        void onShareClicked();

        void onSubmitted(long time, String id);

        void openFormsListPage();
    }

    // Holds data handed between screens; each getter returns the value once and clears it
    public enum FormDataHolder {
        /**
         * A single enum constant gives one holder for the whole process. Its contents do not
         * survive the process being killed.
         */
        INSTANCE;

        private String mFormPreviewData;
        private ArrayList<User> mMobileUsers;
        /**
         * The lists start out empty, but any getter leaves null behind. For example, the first
         * getUsers() call returns the empty list and a second call returns null until setUsers
         * runs again.
         */
        private ArrayList<User> mUsers = new ArrayList<>();
        private ArrayList<String> mGroups = new ArrayList<>();
        private ArrayList<String> mUrls = new ArrayList<>();

        public static String getFormPreviewData() {
            FormDataHolder holder = INSTANCE;
            String mFormPreviewData = holder.mFormPreviewData;
            holder.mFormPreviewData = null;
            return mFormPreviewData;
        }

        public static ArrayList<User> getFormSharingMobileUsers() {
            FormDataHolder holder = INSTANCE;
            ArrayList<User> mMobileUsers = holder.mMobileUsers;
            holder.mMobileUsers = null;
            return mMobileUsers;
        }

        public static ArrayList<String> getGroups() {
            FormDataHolder holder = INSTANCE;
            ArrayList<String> mGroups = holder.mGroups;
            holder.mGroups = null;
            return mGroups;
        }

        public static ArrayList<String> getImageUrls() {
            FormDataHolder holder = INSTANCE;
            ArrayList<String> mUrls = holder.mUrls;
            holder.mUrls = null;
            return mUrls;
        }

        public static ArrayList<User> getUsers() {
            FormDataHolder holder = INSTANCE;
            ArrayList<User> mUsers = holder.mUsers;
            holder.mUsers = null;
            return mUsers;
        }

        /**
         * Only the preview HTML is checked. Users, groups and image URLs are not considered.
         */
        public static boolean hasData() {
            return INSTANCE.mFormPreviewData != null;
        }

        /**
         * Setters store the caller's reference, so changes the caller makes to a list afterwards
         * are visible to whoever reads it.
         */
        public static void setFormPreviewData(String mFormPreviewData) {
            INSTANCE.mFormPreviewData = mFormPreviewData;
        }

        public static void setFormSharingMobilelUsersData(ArrayList<User> mMobileUsers) {
            INSTANCE.mMobileUsers = mMobileUsers;
        }

        public static void setGroups(ArrayList<String> mGroups) {
            INSTANCE.mGroups = mGroups;
        }

        public static void setImageUrls(ArrayList<String> mUrls) {
            INSTANCE.mUrls = mUrls;
        }

        public static void setUsers(ArrayList<User> mUsers) {
            INSTANCE.mUsers = mUsers;
        }
    }

}
