package com.renrirel.knownuggetssdk.views.attendance.view;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Continuation;
import bolts.Task;
import bolts.TaskCompletionSource;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.bus.events.CheckOutImageEvent;
import com.renrirel.knownuggetssdk.bus.events.QRScannedEvent;
import com.renrirel.knownuggetssdk.fbHelpers.attendance.NormalAttendanceHelper;
import com.renrirel.knownuggetssdk.fbHelpers.facialrecognition.FacialRecognitionHelper;
import com.renrirel.knownuggetssdk.modelClasses.AttendanceEvent;
import com.renrirel.knownuggetssdk.modelClasses.ServiceCode;
import com.renrirel.knownuggetssdk.modelClasses.ServiceOrders;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.GsonWrapper;
import com.renrirel.knownuggetssdk.utils.Md5UtilsKt;
import com.renrirel.knownuggetssdk.utils.NotificationUtils;
import com.renrirel.knownuggetssdk.utils.PrefBase;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.utils.location.LocationHelper;
import com.renrirel.knownuggetssdk.views.attendance.AttendanceCameraCallback;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;

import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AttendanceView extends LinearLayout implements View.OnClickListener, BeaconApiHelper.BeaconApiListener, AttendanceViewContract,
        AttendanceCameraCallback {

    private interface MSNAVCONSTANTS {
    }

    public interface AttendanceViewListener {
        void onViewHistoryClicked(User user, boolean showCheckIn, boolean showCheckOut, String orgCode);

        void onLivenessCheckClicked(Context context,
                                    boolean checkIn,
                                    boolean useCameraFacing,
                                    int useTimes,
                                    AttendanceCameraCallback attendanceCallBacks);

        void onCheckInClicked(@NonNull Context context, @NonNull AttendanceCameraCallback attendanceCallBacks);

        void onCheckOutClicked(@NonNull Context context, @NonNull AttendanceCameraCallback attendanceCallBacks);

        String getApiKey();
    }

    public interface AttendanceViewPermCallbacks {
        void requestLocCamPerm();
        void requestCamPerm();
        void requestLocPerm();
        void openPermSettings();
    }

    public interface AttendanceMultiCallbacks {
        void multiCheckedIn(String msg);
        void multiCheckedOut(String checkOutTime);
        void onError();
    }

    public interface FacialRecognitionImageUploadCallback {
        void onImageUploaded(String url);
        void onImageUploadFailed();
    }

    private LinearLayout llViewHistory;
    private boolean facialRecognitionEnabled;
    private ImageView ivProfile;
    private LinearLayout llCheckIn;
    private LinearLayout llCheckOut;
    private boolean skipAttemptLimit;
    private Handler progressHandler;
    private Runnable elapsedTimeRunnable;
    private TextView tvStatus;
    private Button btnCheckIn;
    private TextView tvLastEvent;
    private Button btnCheckOut;
    private Button btnViewHistory;
    private TextView tvCheckInTime;
    private TextView tvCheckOutTime;
    private LinearLayout llButtons;
    private ProgressDialog progressDialog;
    private LinearLayout llProjects;
    private ProgressDialog loadingDialog;
    private LinearLayout llKiosk;
    private User selectedUser;
    private User currentUser;
    private RelativeLayout rlRoot;
    private LinearLayout llBeacons;
    private String projectName;
    private String emptyString = "";

    private Object emptyObject = "";

    private ArrayList beaconList = new ArrayList();
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    private boolean autoCheckOut = true;
    private boolean isLocationRequested = false;


    private static class CheckInTimeOutHandler extends Handler {

        private WeakReference viewRef;

        CheckInTimeOutHandler(AttendanceView view) {
            viewRef = new WeakReference(view);
        }

        @Override
        public void handleMessage(Message msg) {

            AttendanceView view = (AttendanceView) viewRef.get();

            if(view != null && isAutoCheckIn(view)) {
                resetTimer(view);
                Button btn = getPrimaryButton(view);
                btn.setEnabled(true);
                LocationHelper.getInstance().removeLocationUpdate();
            }
        }
    }

    private static class CheckOutTimeOutHandler extends Handler {

        private WeakReference viewRef;

        CheckOutTimeOutHandler(AttendanceView view) {
            viewRef = new WeakReference(view);
        }

        @Override
        public void handleMessage(Message msg) {

            AttendanceView view = (AttendanceView) viewRef.get();

            if(view != null && isAutoCheckOut(view)) {
                refreshCheckOutState(view);
                Button btn = getSecondaryButton(view);
                btn.setEnabled(true);
                LocationHelper.getInstance().removeLocationUpdate();
            }
        }
    }

    private static class ProjectsTimeOutHandler extends Handler {

        private WeakReference viewRef;

        ProjectsTimeOutHandler(AttendanceView view) {
            viewRef = new WeakReference(view);
        }

        @Override
        public void handleMessage(Message msg) {

            AttendanceView view = (AttendanceView) viewRef.get();

            if(view != null ) {
                resetBeaconScan(view);
                showErrorMessage(view, view.getContext().getString(AppResources.string.couldnot_reach_server_msg));
                CancellationTokenSource tokenSource =  getCancellationSource(view);
                if(tokenSource!=null){
                    tokenSource.cancel();
                }
            }
        }
    }


    private void showCheckedOutNotification(Context context,String projectName){

        if (KnowNuggetsSDK.getInstance().getLauncherClass() == null){
            Log.e("AttendanceView", "No launcher activity class provided");
            return;
        }

        String title = getContext().getString(AppResources.string.loc_switched_off);

        String content = getContext().getString(AppResources.string.checked_out_from_prj_label) + " "+projectName;

        NotificationUtils.getInstance().showNotification(context,
                KnowNuggetsSDK.getInstance().getLauncherClass(),
                title,
                content);

    }


    public static class MsNavFbHelper {

        public static Task<ArrayList<ServiceCode>> getServiceCodes(Context context, String msId, boolean useKiosk,@Nullable CancellationToken ct) {

            TaskCompletionSource<ArrayList<ServiceCode>> tcs = new TaskCompletionSource<>();
            String org = DataUtils.getOrganization(context);
            ArrayList<ServiceCode> serviceCodes = new ArrayList<>();
            DatabaseReference fireRef = Helper.clientOrgRef(context).child(org)
                    .child("config").child(useKiosk?"serviceOrderKiosk":"serviceOrders").child("serviceCodes").child(msId);

            fireRef.keepSynced(true);

            fireRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    fireRef.removeEventListener(this);
                    if (ct != null && ct.isCancellationRequested()) {
                        tcs.setCancelled();
                    } else {
                        if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                            for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                try {
                                    ServiceCode sc = ds.getValue(ServiceCode.class);
                                    serviceCodes.add(sc);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        tcs.setResult(serviceCodes);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    tcs.setCancelled();
                }
            });

            return tcs.getTask();
        }

        public static Task<ArrayList<ServiceOrders>> getServiceOrders(Context context, boolean useKiosk,@Nullable CancellationToken ct) {

            TaskCompletionSource<ArrayList<ServiceOrders>> tcs = new TaskCompletionSource<>();
            ArrayList<ServiceOrders> sOrders = new ArrayList<>();
            String org = DataUtils.getOrganization(context);

            Query fireQuery = Helper.clientOrgRef(context).child(org)
                    .child("config").child(useKiosk?"serviceOrderKiosk":"serviceOrders").child("activeOrders");
            fireQuery.orderByChild("createdAt");
            fireQuery.keepSynced(true);

            fireQuery.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    fireQuery.removeEventListener(this);
                    if (ct != null && ct.isCancellationRequested()) {
                        tcs.setCancelled();
                    } else {
                        if (dataSnapshot != null && dataSnapshot.getValue() != null) {
                            for (DataSnapshot ds : dataSnapshot.getChildren()) {
                                try {
                                    ServiceOrders sOrder = ds.getValue(ServiceOrders.class);
                                    if (sOrder != null) {
                                        sOrder.setKey(ds.getKey());
                                        sOrders.add(sOrder);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        tcs.setResult(sOrders);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    tcs.setCancelled();
                }
            });

            return tcs.getTask();
        }

    }

    private boolean isKiosk = false;
    private boolean isKioskMode = false;

    private boolean checkInPending2 = false;
    private boolean checkOutPending = false;
    private Handler timeoutHandler = new Handler();
    private boolean isTimerRunning = false;
    private long lastClickTime = 0L;
    private HashMap extraMap = new HashMap();
    private int checkInAttempts = 0;
    private int checkOutAttempts = 0;
    private String attendanceInQrConfig = "none";
    private String attendanceOutQrConfig = "none";
    private String selectedProjectId = "";
    private boolean qrScanRequested = false;
    private boolean isFacialFailed = false;

    private class FacialUploadCallback implements FacialRecognitionImageUploadCallback {
        private String userIdSnapshot;
        private byte[] imageSnapshot;
        private boolean isCheckInSnapshot;

        public FacialUploadCallback(String userId, byte[] image, boolean isCheckIn) {
            this.userIdSnapshot = userId;
            this.imageSnapshot = image;
            this.isCheckInSnapshot = isCheckIn;
        }

        @Override
        public void onImageUploaded(String userGivenUrl) {
            Log.d("upload", "onImageUploaded: " + userGivenUrl);

            hideLoading(AttendanceView.this);

            FacialRecognitionHelper.Companion.removeFacialRecognitionListener();
            FacialRecognitionHelper.Companion.setFacialRecognitionListener(null, true);

            FacialRecognitionHelper.Companion.setFacialRecognitionListener( response -> {
                Log.d("facialRecognition", response.toString());
                handleFacialResponse(response, imageSnapshot, isCheckInSnapshot);
            }, false);

            FacialRecognitionHelper.Companion.checkFacialRecognition(userGivenUrl, userIdSnapshot, getContext());
        }

        @Override
        public void onImageUploadFailed() {
            Log.d("upload", "onImageUploadFailed");
            resetCheckOutState(AttendanceView.this);
            FacialRecognitionHelper.Companion.removeFacialRecognitionListener();
            showErrorMessage(AttendanceView.this, getContext().getString(AppResources.string.something_went_wrong));
        }
    }


    private void showProgressDialog(int messageResId) {
        try {
            if (!getActivity().isFinishing()) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(getContext());
                }
                progressDialog.setMessage(getContext().getString(messageResId));
                progressDialog.setCancelable(true);
                progressDialog.show();
            }
        } catch (Exception e) {

        }
    }

    private void showProgressWithTimeout(String message, long timeoutMillis) {
        progressHandler = new Handler();
        elapsedTimeRunnable = new Runnable() {
            @Override
            public void run() {
                NormalAttendanceHelper.removeUploadImageForFacialRecognition();
                FacialRecognitionHelper.Companion.removeFacialRecognitionListener();
                resetCheckOutState(AttendanceView.this);
                showErrorMessage(AttendanceView.this, message);
            }
        };
        // Start the timer
        progressHandler.postDelayed(elapsedTimeRunnable, timeoutMillis);

        findViewById(AppResources.id.llProgress).setVisibility(VISIBLE);
        TextView tvProgress = findViewById(AppResources.id.tvProgress);
        if(tvProgress!=null){
            tvProgress.setText(AppResources.string.please_wait);
        }
        findViewById(AppResources.id.llProgress).setAlpha(0.9f);
    }

    private void uploadFacialImage(byte[] image, boolean isCheckIn) {
        showProgressWithTimeout( getContext().getString(AppResources.string.check_internet_connection), 20000);
        String userId = null;
        if(isKioskMode || isKiosk){
            userId = (selectedUser != null)?selectedUser.getKey():null;
        }else{
            userId = (currentUser != null)?currentUser.getKey():null;
        }

        FacialUploadCallback callback = new FacialUploadCallback(userId, image, isCheckIn);
        NormalAttendanceHelper.uploadImageForFacialRecognition(getContext(), image, currentUser,callback);
    }


    private void handleFacialResponse(HashMap<String, Object> response, byte[] image, boolean isCheckIn) {
        if (response != null) {
            boolean status;
            String message = null;
            String userId = null;

            if (response.containsKey("status") && response.get("status") instanceof Boolean) {
                status = (boolean) response.get("status");
            } else {
                status = false;
            }
            if (response.containsKey("message") && response.get("message") instanceof String) {
                message = (String) response.get("message");
            }

            if (response.containsKey("userId") && response.get("userId") instanceof String) {
                userId = (String) response.get("userId");
                if(userId.isEmpty() && selectedUser!=null){
                    userId = selectedUser.getKey();
                }
            }else{
                userId = (selectedUser!=null)? selectedUser.getKey():"";
            }

            long code = (response.containsKey("code") && response.get("code") instanceof Long)
                    ? (long) response.get("code") : 0L;

            if(isKioskMode && userId!=null && !userId.isEmpty()){
                Helper.getUser(getContext(),userId).continueWith(new Continuation<User, Object>() {
                    @Override
                    public Object then(Task<User> task) throws Exception {
                        if(task.getResult()!=null){
                            selectedUser = task.getResult();
                        }
                        if (status) {
                            isFacialFailed = false;
                            proceedKioskAttendance(getContext(), isCheckIn);
                        } else {
                            showFacialRetryDialog(image, isCheckIn, code, false);
                        }
                        return null;
                    }
                });
            }else{
                if(isKioskMode){
                    isFacialFailed = false;
                    proceedKioskAttendance(getContext(),isCheckIn);
                }else {
                    if (status) {
                        if (isCheckIn) {
                            callCheckIn(image);
                        } else {
                            callCheckOut(image);
                        }
                    } else {
                        showFacialRetryDialog(image, isCheckIn, code, false);
                    }

                }
            }

        }
    }

    private void showFacialRetryDialog(byte[] image, boolean isCheckIn, long code, boolean isLocationIssue) {
        int titleResId = AppResources.string.facial_one_on_one_fail_title;
        int msgResId = code== 404?AppResources.string.check_with_manager:AppResources.string.take_clear_picture;
        int okBtnResId;
        boolean showThirdBtn;

        if (isCheckIn) {
            okBtnResId = AppResources.string.checkin_anyway;
            if (skipAttemptLimit) {
                showThirdBtn = true;
            } else {
                // Show checkInAnyway only if not attempted yet
                if (checkInAttempts == 0) {
                    showThirdBtn = true;
                    checkInAttempts++;
                } else {
                    showThirdBtn = false;
                }
            }
        } else {
            okBtnResId = AppResources.string.checkout_anyway;
            if (skipAttemptLimit) {
                showThirdBtn = true;
            } else {
                // Show checkOutAnyway only if not attempted yet
                if (checkOutAttempts == 0) {
                    showThirdBtn = true;
                    checkOutAttempts++;
                } else {
                    showThirdBtn = false;
                }
            }
        }

        AlertDialogHelper.showTitleMessageDialogForm(getContext(), AppResources.string.try_again, false, okBtnResId, showThirdBtn, AppResources.string.cancel, false,
                titleResId, msgResId, true, false, new AlertDialogHelper.OKCancelThirdBtnListener() {
                    @Override
                    public void onFirstBtnClicked() {
                        setAutoCheckOutFlag(AttendanceView.this,false);
                        if (isCheckIn) {
                            hideLoading(AttendanceView.this);
                        } else {
                            hideCheckInViews(AttendanceView.this);
                        }
                    }

                    @Override
                    public void onSecondBtnClicked() {
                        HashMap extraMap = getExtraMap(AttendanceView.this);
                        if (extraMap != null) {
                            extraMap.put("facialOverride", true);
                        }

                        if (isCheckIn) {
                            callCheckIn(image);
                            setPendingCheckInCount(AttendanceView.this, 0);
                        } else {
                            callCheckOut(image);
                            setPendingCheckOutCount(AttendanceView.this, 0);
                        }
                    }

                    @Override
                    public void onThirdBtnClicked() {
                        setAutoCheckOutFlag(AttendanceView.this,false);
                        setSelectedUser(AttendanceView.this, null);
                        setPendingCheckOutCount(AttendanceView.this, 0);
                        setPendingCheckInCount(AttendanceView.this, 0);
                    }
                }, isLocationIssue || isKiosk);
    }

    private void dispatchAttendanceAction(boolean isCheckOut, boolean isAlreadyCheckedIn, byte[] image) {
        if (isCheckOut) {
            if (isAlreadyCheckedIn) {
                showKioskResultDialog(getContext(), true, true, image);
            } else {
                callCheckOut(image);
            }
        } else {
            if (isAlreadyCheckedIn) {
                callCheckIn(image);
            } else {
                showKioskResultDialog(getContext(), false, false, image);
            }
        }
    }


    @Override
    public void showCheckOutButton() {

    }

    @Override
    public void showCheckInButton() {

    }

    @Override
    public void checkedInMulti() {

    }

    @Override
    public void checkedOutMulti() {

    }

    @Override
    public void failedToScan() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckOutImageEvents(CheckOutImageEvent event) {
    }

    @Override
    public void requestPermission() {

    }


    public class MyCountDownTimer extends CountDownTimer
    {
        long totalMillis;
        TextView countDownTextView;

        public MyCountDownTimer(long totalMillis, long countDownInterval , TextView countDownTextView) {
            super(totalMillis, countDownInterval);

            this.totalMillis = totalMillis;
            this.countDownTextView = countDownTextView;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            int progressPercentage = (int) ((millisUntilFinished/1000));

            if (progressPercentage >= 0) {
                countDownTextView.setText(getContext().getString(AppResources.string.dialog_dismiss_in) + " " + progressPercentage + " sec ");
            }
        }

        @Override
        public void onFinish() {
        }
    }

    private void handleScannedQr(QRScannedEvent event) throws NoSuchAlgorithmException {
        String resolvedQrString = event.getScannedQrString();
        if (resolvedQrString != null && !resolvedQrString.isEmpty()) {
            Log.d("resolvedQrString",resolvedQrString);

            String base64Decoded = "";
            try {
                base64Decoded = new String(PrefBase.fromBase64(resolvedQrString));
            } catch(Exception e) {

            }

            Log.d("resolvedQrString", base64Decoded);

            String[]     hashParts = base64Decoded.split("\\.");
            if (hashParts.length == 3) {
                String locId = hashParts[0];
                String timeString = hashParts[1];
                String hashString = hashParts[2];
                String secret = SharePrefUtils.getString(getContext(), "KN_PREFS", "kn_qr_secret_key", "");

                String hashKey = locId + "-" + timeString + "-" + secret;

                String resultHash = Md5UtilsKt.Companion.md5(hashKey);

                Date currentTime = new Date();
                long dataTime = 0;
                try {
                    dataTime = Long.parseLong(timeString);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (isWithinQrWindow(dataTime) && resultHash.equals(hashString)) {

                    HashMap qrAttendanceObj = new HashMap();

                    qrAttendanceObj.put("locationId", locId);
                    qrAttendanceObj.put("hashString", hashString);
                    qrAttendanceObj.put("timestamp", timeString);

                    extraMap.put("qrAttendanceObj", qrAttendanceObj);

                    if(event.isCheckIn()){
                        if(attendanceInQrConfig != null &&
                                (attendanceInQrConfig.equals("strict")
                                        || attendanceInQrConfig.equals("general"))){
                            performCheckIn();
                        }
                    }else{
                        if(attendanceOutQrConfig != null &&
                                (attendanceOutQrConfig.equals("strict")
                                        || attendanceOutQrConfig.equals("general"))){
                            checkOutNow();
                        }
                    }
                } else {
                    if(!isWithinQrWindow(dataTime)){
                        showQrResultDialog(getContext().getString(AppResources.string.qr_code_expired), getContext().getString(AppResources.string.qr_code_expired_message),"QE",event);
                    } else if(!resultHash.equals(hashString)){
                        showQrResultDialog(getContext().getString(AppResources.string.invalid_qr), getContext().getString(AppResources.string.invalid_qr_message),"HM",event);
                    } else{
                        showQrResultDialog(getContext().getString(AppResources.string.invalid_qr), getContext().getString(AppResources.string.invalid_qr_message),"WQ",event);
                    }
                }

                Log.d("hashKey", "ResultHash" + resultHash);
                Log.d("hashKey", "Received" + hashString);
            } else {
                showQrResultDialog(getContext().getString(AppResources.string.invalid_qr), getContext().getString(AppResources.string.invalid_qr_message),"WQ",event);
            }


        } else {
            showQrResultDialog(getContext().getString(AppResources.string.invalid_qr), getContext().getString(AppResources.string.invalid_qr_message),"EIQ",event);
        }
    }

    private void showQrResultDialog(String titleMessage ,String messageBody, String errorCode, QRScannedEvent event) {
        AlertDialogHelper.showTitleMessageDialog(getContext(),
                titleMessage,
                messageBody + "\n" + "Code:" + errorCode,
                true,
                getContext().getString(AppResources.string.ok), getContext().getString(AppResources.string.retry), false,
                new AlertDialogHelper.OkCancelListener() {
                    @Override
                    public void onOkClicked() {
                    }

                    @Override
                    public void onCancelClicked() {
                        if(event.isCheckIn()){
                            setAutoCheckIn(AttendanceView.this,true);
                        }else{
                            setAutoCheckIn(AttendanceView.this,false);
                        }
                    }

                });
    }

    private boolean isWithinQrWindow(long dataTime) {

        Date currentTime = new Date();

        double currentTimeInMilli = currentTime.getTime();
        long time = 60 * 1000;

        if (currentTimeInMilli > Math.floor(dataTime - time) && currentTimeInMilli < Math.ceil(dataTime + time)) {
            return true;
        }
        return false;
    }

    private void handleQrIntent(Intent qrIntent) {
        try {
            Log.d("attendancedata", "" + qrIntent.getStringExtra("qrDecodedValue"));
            String jsonString = qrIntent.getStringExtra("qrDecodedValue");
            HashMap qrAttendanceObj = GsonWrapper.newInstance().fromJson(jsonString, HashMap.class);

            emptyString = (String) qrAttendanceObj.get("know_location_name");

            if (emptyString == null) {
                AlertDialogHelper.showTitleMessageDialog(getContext(),
                        "Invalid QR Code",
                        "This QR cannot be used to check-in. Please contact your organization administrator.",
                        false,
                        getContext().getString(AppResources.string.ok),
                        getContext().getString(AppResources.string.cancel),
                        false,
                        null);
            } else if (emptyString.isEmpty()) {
                AlertDialogHelper.showTitleMessageDialog(getContext(),
                        "Invalid QR Code",
                        "This QR cannot be used to check-in. Please contact your organization administrator.",
                        false,
                        getContext().getString(AppResources.string.ok),
                        getContext().getString(AppResources.string.cancel),
                        false,
                        null);
            } else {
                emptyObject = qrAttendanceObj;
                validateCheckIn();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AlertDialogHelper.showTitleMessageDialog(getContext(),
                    "Invalid QR Code",
                    "This QR cannot be used to check-in. Please contact your organization administrator.",
                    false,
                    getContext().getString(AppResources.string.ok),
                    getContext().getString(AppResources.string.cancel),
                    false,
                    null);
        }
    }

    private Task<Boolean> loadLastAttendanceEvent(User passedUser) {
        TaskCompletionSource<Boolean> tcs = new TaskCompletionSource<>();

        Query query = Helper.clientOrgRef(getContext())
                .child(passedUser.getOrganization())
                .child("attendanceEvents")
                .child(passedUser.getKey())
                .orderByChild("createdAt")
                .limitToLast(1);
        query.keepSynced(true);

        query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.getValue() != null) {
                    query.removeEventListener(this);

                    for (DataSnapshot snapShot : dataSnapshot.getChildren()) {
                        AttendanceEvent ae = snapShot.getValue(AttendanceEvent.class);

                        if (ae != null) {
                            if (ae.getEvent().equals("checkIn")) {
                                setCurrentProjectId(AttendanceView.this, snapShot.getKey());
                                setLastCheckOutKey(AttendanceView.this, ae.getProject());
                                tcs.setResult(true);
                            } else {
                                tcs.setResult(false);
                            }
                        } else {
                            tcs.setResult(false);
                        }
                    }
                } else {
                    tcs.setResult(false);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        return tcs.getTask();
    }

}
