package com.renrirel.knownuggetssdk.views.attendance.view;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import bolts.CancellationToken;
import bolts.CancellationTokenSource;
import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.crashlytics.CustomKeysAndValues;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggetssdk.CrashlyticsHelper;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.bus.events.EndShiftImageEvent;
import com.renrirel.knownuggetssdk.bus.events.QRScannedEvent;
import com.renrirel.knownuggetssdk.fbHelpers.attendance.NormalAttendanceHelper;
import com.renrirel.knownuggetssdk.modelClasses.ServiceCode;
import com.renrirel.knownuggetssdk.modelClasses.ServiceOrders;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.shiftSchedule.ShiftListItem;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.Md5UtilsKt;
import com.renrirel.knownuggetssdk.utils.PrefBase;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.utils.location.LocationHelper;
import com.renrirel.knownuggetssdk.views.attendance.ShiftCameraCallback;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;

import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ShiftAttendanceView extends LinearLayout implements View.OnClickListener,
        BeaconApiHelper.BeaconApiListener, AttendanceViewContract, ShiftCameraCallback {

    private interface MSNAVCONSTANTS {
    }

    private ShiftListItem mShiftListItem;

    private boolean isKioskEnabled = false,isHideClockInAnyway = false;

    private String attendanceQrConfigIN = "none", attendanceQrConfigOUT = "none";

    private int mNotRecogniseCountCheckIn = 0, mNotRecogniseCountCheckOut = 0;

    ArrayList pendingItems = new ArrayList<>();
    ArrayList pendingEvents = new ArrayList<>();
    private HashMap <String,Object> attendanceExtraMap = new HashMap<>();
    private String mQrLocationId="";
    private User normalAttendanceUser;
    private User selectedKioskUser;

    private void uploadFacialImage(byte[] bytes, boolean isCheckIn){
        startUploadTimeout(getContext().getString(R.string.check_internet_connection),20000L);
        String targetUserID;
        if(isKioskEnabled){
            targetUserID = selectedKioskUser != null ? selectedKioskUser.getKey() : null;
        }else {
            targetUserID = normalAttendanceUser != null ? normalAttendanceUser.getKey() : null;
        }
        NormalAttendanceHelper.uploadImageForFacialRecognition(getContext(), bytes, normalAttendanceUser, new NormalAttendanceCallbacks() {
            @Override
            public void onCheckInResponse(HashMap<String, Object> responseMap) {
                handleFacialRecognitionResult(responseMap, bytes, isCheckIn);
            }
        });

    }

    private void handleFacialRecognitionResult(HashMap<String, Object> responseMap, byte[] bytes, boolean isCheckIn) {
        if(responseMap!=null) {
            boolean isSuccess = responseMap.containsKey("status") && responseMap.get("status") instanceof Boolean ?
                    (boolean) responseMap.get("status") : false;
            String message = responseMap.containsKey("message") && responseMap.get("message") instanceof String ?
                    (String)  responseMap.get("message") : null;
            String resultUserID = responseMap.containsKey("userId") && responseMap.get("userId") instanceof String ?
                    (String)  responseMap.get("userId") : null;
            long errorCode = responseMap.containsKey("code") && responseMap.get("code") instanceof Long ?
                    (long)  responseMap.get("code") : 0;
            if(isSuccess){
                if (isCheckIn){
                    callCheckIn(bytes);
                }else {
                    callCheckOut(bytes);
                }
            }else {
                showFacialFailDialog(bytes,isCheckIn, errorCode);

            }

        }
    }

    private void showFacialFailDialog(byte[] bytes, boolean isCheckIn, long code) {
        int titleRes = isCheckIn? R.string.facial_one_on_one_fail_title : R.string.facial_one_on_one_fail_title;
        int msg = code == 404 ?
                R.string.check_with_manager :
                R.string.take_clear_picture;

        int buttonTransTxt = isCheckIn? R.string.checkin_anyway : R.string.checkout_anyway;
        // the "anyway" button is offered only from the second failed attempt on
        boolean hideAnywayButton = true;
        if (!isHideClockInAnyway) {
            if (isCheckIn) {
                if(mNotRecogniseCountCheckIn == 0){
                    mNotRecogniseCountCheckIn++;
                }else {
                    hideAnywayButton = false;
                }
            }
            else {
                if(mNotRecogniseCountCheckOut == 0){
                    mNotRecogniseCountCheckOut++;
                }else {
                    hideAnywayButton = false;
                }
            }
        }

        AlertDialogHelper.showTitleMessageDialogForm(getContext(), R.string.try_again, false,
                buttonTransTxt,
                !hideAnywayButton,
                R.string.cancel,
                false,
                titleRes,
                msg,
                true,
                false, false,
                new AlertDialogHelper.OKCancelThirdBtnListenerLocationLeader() {
                    @Override
                    public void onFirstBtnClicked() {
                        // Try again Button Clicked
                        ShiftAttendanceView view = ShiftAttendanceView.this;
                        ShiftAttendanceView.setCheckedInOut(view, false);
                        if (isCheckIn) {
                            view.onCheckInBtnClicked(ShiftAttendanceView.getShiftListItem(view), ShiftAttendanceView.getBeaconsList(view),
                                    ShiftAttendanceView.getBeaconNearMe(view), ShiftAttendanceView.getUserId3(view), ShiftAttendanceView.getLastAttendanceEvent(view));
                        }
                        else {
                            view.onCheckOutBtnClicked(ShiftAttendanceView.getShiftListItem(view), ShiftAttendanceView.getBeaconsList(view),
                                    ShiftAttendanceView.getBeaconNearMe(view), ShiftAttendanceView.getUserId3(view), ShiftAttendanceView.getLastAttendanceEvent(view));
                        }
                    }

                    @Override
                    public void onSecondBtnClicked() {
                        // Check In Anyway Button Clicked
                        HashMap<String, Object> extraMap = ShiftAttendanceView.getAttendanceExtraMap(ShiftAttendanceView.this);
                        if(extraMap !=null) {
                            extraMap.put("facialOverride", true);
                        }
                        if (isCheckIn) {
                            ShiftAttendanceView.this.callCheckIn(bytes);
                            ShiftAttendanceView.setNotRecogniseCountCheckIn(ShiftAttendanceView.this, 0);
                        }
                        else {
                            ShiftAttendanceView.this.callCheckOut(bytes);
                            ShiftAttendanceView.setNotRecogniseCountCheckOut(ShiftAttendanceView.this, 0);
                        }
                    }

                    @Override
                    public void onThirdBtnClicked() {
                        // Cancel Button Clicked
                        ShiftAttendanceView view = ShiftAttendanceView.this;
                        ShiftAttendanceView.setCheckedInOut(view, false);
                        ShiftAttendanceView.setNotRecogniseCountCheckIn(view, 0);
                        ShiftAttendanceView.setNotRecogniseCountCheckOut(view, 0);
                    }

                    @Override
                    public void onLocationBtnClicked() {

                    }
                });

    }

    private void showProgressDialog(int msg){
        try {
            if (!getActivity().isFinishing()) {
                if (checkInProgressDialog == null) {
                    checkInProgressDialog = new ProgressDialog(getContext());
                }
                checkInProgressDialog.setMessage(getContext().getString(msg));
                checkInProgressDialog.setCancelable(false);
                checkInProgressDialog.show();
            }
        }catch (Exception ignore){}
    }


    private ProgressDialog checkInProgressDialog;

    private boolean isWithinMinute(long qrTimeStamp,long currentTimeStamp){
        Date qrTime = new Date(qrTimeStamp);
        long qrMinuteFloor = TimeUtils.floor(new Date(qrTime.getTime() - 60000), 60000.0).getTime();
        long qrMinuteCeil = TimeUtils.ceil(new Date(qrTime.getTime() + 60000), 60000.0).getTime();
        return currentTimeStamp>qrMinuteFloor && currentTimeStamp<qrMinuteCeil ;
    }

    private void handleQrScanned(QRScannedEvent event) throws NoSuchAlgorithmException {
        String stringFromSdk = event.getScannedQrString();
        if(stringFromSdk == null || stringFromSdk.isEmpty()){
            showQrErrorDialog(getContext().getString(R.string.invalid_qr),getContext().getString(R.string.invalid_qr_message),"EIQ", event);
            return;
        }
        Log.d("resolvedQrString",stringFromSdk);
        String resolvedQrString = "";
        try {
            resolvedQrString = new String(PrefBase.fromBase64(stringFromSdk));
        }
        catch (Exception ignore){}
        Log.d("resolvedQrString 1",resolvedQrString);
        String [] stringList = resolvedQrString.split("\\.");
        if(stringList.length==3) {
            String locationId = stringList[0];
            String timeStamp = stringList[1];
            String receivedHashString = stringList[2];
            String secretKey = SharePrefUtils.getString(getContext(),
                    "KN_PREFS",
                    "kn_qr_secret_key","");
            String resultHash = Md5UtilsKt.Companion.md5(locationId + "-" + timeStamp + "-" + secretKey);
            Log.d("resolvedQrString 2",resultHash);
            Log.d("resolvedQrString 3",receivedHashString);
            long timeStampLong = 0;
            try {
                timeStampLong = Long.parseLong(timeStamp);
            }
            catch (Exception e){
                e.printStackTrace();
            }
            long currentTimeStamp = new Date().getTime();
            if (isWithinMinute(timeStampLong,currentTimeStamp) && resultHash.equals(receivedHashString)) {
                HashMap<String,String> qrAttendancObj = new HashMap<>();
                qrAttendancObj.put("locationId",locationId);
                qrAttendancObj.put("hashString",receivedHashString);
                qrAttendancObj.put("timestamp",timeStamp);
                attendanceExtraMap.put("qrAttendanceObj",qrAttendancObj);
                mQrLocationId = locationId;
                if(mShiftListItem!=null){
                    Log.d("shiftLocation",mShiftListItem.getLocationId()+"");
                }
                //call checkIn or checkOut based on boolean
                if(event.isCheckIn()){
                    //checkIn
                    if(attendanceQrConfigIN!=null && attendanceQrConfigIN.equals("strict")){
                        //do strict checking
                        if(mShiftListItem!=null && mShiftListItem.getLocationId()!=null && locationId.equals(mShiftListItem.getLocationId())){
                            handleCheckClick(true);
                        }else {
                            showQrErrorDialog(getContext().getString(R.string.incorrect_location),getContext().getString(R.string.qr_not_match_location),"ILM", event);
                        }
                    }else {
                        handleCheckClick(true);
                    }
                }else {


                    //checkOut
                    if(attendanceQrConfigOUT!=null && attendanceQrConfigOUT.equals("strict")){
                        //do strict checking
                        if(mShiftListItem!=null && mShiftListItem.getLocationId()!=null && locationId.equals(mShiftListItem.getLocationId())){
                            handleCheckClick(false);
                        }else {
                            showQrErrorDialog(getContext().getString(R.string.incorrect_location),getContext().getString(R.string.qr_not_match_location),"OLM", event);

                        }
                    }else {
                        handleCheckClick(false);
                    }
                }


            } else if(!isWithinMinute(timeStampLong,currentTimeStamp)){
                showQrErrorDialog(getContext().getString(R.string.qr_code_expired),getContext().getString(R.string.qr_code_expired_message),"QE", event);
                //log the time difference
                CustomKeysAndValues keysAndValues = new CustomKeysAndValues.Builder()
                        .putString("userId", Helper.getUserUid(getContext()))
                        .putString("deviceTime", new Date(currentTimeStamp).toGMTString())
                        .putString("QRexpiryTime", new Date(timeStampLong).toGMTString())
                        .build();
                Throwable throwable = new Throwable("QR Code Expired");
                CrashlyticsHelper.Companion.throwNonFatalError(keysAndValues, throwable);
            } else if( !resultHash.equals(receivedHashString)){
                showQrErrorDialog(getContext().getString(R.string.invalid_qr),getContext().getString(R.string.invalid_qr_message),"HM", event);
            }else{
                showQrErrorDialog(getContext().getString(R.string.invalid_qr),getContext().getString(R.string.invalid_qr_message),"WQ", event);
            }
            Log.d("hashKey","ResultHash"+resultHash);
            Log.d("hashKey","Received"+receivedHashString);
        }else {
            showQrErrorDialog(getContext().getString(R.string.invalid_qr),getContext().getString(R.string.invalid_qr_message),"WQ", event);
        }
    }
    private void showQrErrorDialog(String title,String message,String code, QRScannedEvent event){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AlertDialogHelper.showTitleMessageDialog(getContext(),title,message+"\nCode:"+code,true,getContext().getString(R.string.ok),getContext().getString(R.string.retry),false,new AlertDialogHelper.OkCancelListener() {
                    @Override
                    public void onOkClicked() {

                    }

                    @Override
                    public void onCancelClicked() {
                        if(event.isCheckIn()) {
                            ShiftAttendanceView.setBusy(ShiftAttendanceView.this, true);
                        }else {
                            ShiftAttendanceView.setBusy(ShiftAttendanceView.this, false);
                        }
                    }
                });
            }
        });


    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEndShiftImageEvent(EndShiftImageEvent event) {

    }

    @Override
    public void failedToScan() {

    }

    @Override
    public void requestPermission() {

    }

    @Override
    public void checkedInMulti() {

    }

    @Override
    public void checkedOutMulti() {

    }

    @Override
    public void showCheckInButton() {

    }

    @Override
    public void showCheckOutButton() {

    }


    public interface ShiftAttendanceCallbacks {
        void setCheckIn();

        void setCheckOut();
    }

    public interface AttendanceViewPermCallbacks {
        void requestLocCamPerm();

        void requestLocPerm();

        void requestCamPerm();

        void openPermSettings();
    }

    public interface ShiftSuccessMessageListener {
        void onCloseClicked();
    }
    private static class ProjectsTimeOutHandler extends Handler {
        private WeakReference viewRef;

        ProjectsTimeOutHandler(ShiftAttendanceView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            ShiftAttendanceView view = (ShiftAttendanceView) viewRef.get();
            if (view != null) {
                ShiftAttendanceView.dismissTimeoutDialog(view);
                ShiftAttendanceView.showErrorMessage(view, view.getContext().getString(R.string.couldnot_reach_server_msg));
                CancellationTokenSource cancellationTokenSource = ShiftAttendanceView.getProjectCts(view);
                if (cancellationTokenSource != null) {
                    cancellationTokenSource.cancel();
                }
            }
        }
    }
    private static class CheckInTimeOutHandler extends Handler {
        private WeakReference viewRef;

        CheckInTimeOutHandler(ShiftAttendanceView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            ShiftAttendanceView view = (ShiftAttendanceView) viewRef.get();
            if (view != null) {
                // perform the check in flag check to prevent illogical UI states
                if (ShiftAttendanceView.isCheckInFlag(view)) {
                    ShiftAttendanceView.clearCheckInState(view);
                    ShiftAttendanceView.getCheckInButton(view).setEnabled(true);
                    LocationHelper.getInstance().removeLocationUpdate();
                }
            }
        }
    }

    private static class CheckOutTimeOutHandler extends Handler {
        private WeakReference viewRef;

        CheckOutTimeOutHandler(ShiftAttendanceView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            ShiftAttendanceView view = (ShiftAttendanceView) viewRef.get();
            if (view != null) {
                // perform the check out flag check to prevent illogical UI states
                if (ShiftAttendanceView.isCheckOutFlag(view)) {
                    ShiftAttendanceView.restoreDefaultViews(view);
                    ShiftAttendanceView.getCheckOutButton(view).setEnabled(true);
                    LocationHelper.getInstance().removeLocationUpdate();
                    byte[] pendingImage = ShiftAttendanceView.getPendingCheckOutImage(view);
                    ShiftAttendanceView.setPendingCheckOutImage(view, null);
                    if (pendingImage != null) {
                        ShiftAttendanceView.applyContextImage(view, view.getContext(), pendingImage);
                    } else {
                        ShiftAttendanceView.showErrorMessage(view, view.getContext().getString(R.string.couldnot_reach_server_msg));
                    }
                }
            }
        }
    }

    public interface AttendanceViewListener {
        void onViewHistoryClicked(User user, boolean isLeaveHistory, boolean isTimesheetHistory, String type);

        void onCheckInClicked(Context context, boolean isFaceRecognitionEnabled, ShiftCameraCallback shiftCameraCallback);
        void onCheckOutClicked(Context context, boolean isFaceRecognitionEnabled, ShiftCameraCallback shiftCameraCallback);
        void onLivenessCheckClicked(Context context, boolean isFaceRecognitionEnabled, boolean isKioskEnabledNotNeeded, ShiftCameraCallback shiftCameraCallback);
        String getApiKey();
    }

    public static class MsNavFbHelper {

        public static Task<ArrayList<ServiceCode>> getServiceCodes(Context context, String version, CancellationToken ct) {

            TaskCompletionSource<ArrayList<ServiceCode>> taskCompletionSource = new TaskCompletionSource<>();
            String clientKey = DataUtils.getOrganization(context);
            ArrayList<ServiceCode> serviceCodes = new ArrayList<>();
            DatabaseReference reference = Helper.clientOrgRef(context)
                    .child(clientKey).child("config")
                    .child("serviceOrders")
                    .child("serviceCodes").child(version);

            reference.keepSynced(true);
            ValueEventListener valueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    reference.removeEventListener(this);
                    if (ct != null && ct.isCancellationRequested()) {
                        taskCompletionSource.setCancelled();
                        return;
                    }

                    if (snapshot.getValue() != null) {
                        for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                            try {
                                serviceCodes.add(dataSnapshot.getValue(ServiceCode.class));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        taskCompletionSource.setResult(serviceCodes);
                    } else {
                        taskCompletionSource.setResult(serviceCodes);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    taskCompletionSource.setCancelled();
                }
            };
            reference.addValueEventListener(valueEventListener);
            return taskCompletionSource.getTask();
        }

        public static Task<ArrayList<ServiceOrders>> getServiceOrders(Context context, CancellationToken ct) {

            TaskCompletionSource<ArrayList<ServiceOrders>> taskCompletionSource = new TaskCompletionSource<>();
            ArrayList<ServiceOrders> projects = new ArrayList<>();
            String clientKey = DataUtils.getOrganization(context);
            DatabaseReference reference = Helper.clientOrgRef(context)
                    .child(clientKey).child("config")
                    .child("serviceOrders")
                    .child("activeOrders");
            Query query = reference.orderByChild("createdAt");
            query.keepSynced(true);
            ValueEventListener valueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    query.removeEventListener(this);
                    if (ct != null && ct.isCancellationRequested()) {
                        taskCompletionSource.setCancelled();
                        return;
                    }

                    if (snapshot.getValue() != null) {
                        for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                            try {
                                ServiceOrders project = dataSnapshot.getValue(ServiceOrders.class);
                                if (project != null) {
                                    project.setKey(dataSnapshot.getKey());
                                    projects.add(project);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        taskCompletionSource.setResult(projects);
                    } else {
                        taskCompletionSource.setResult(projects);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    taskCompletionSource.setCancelled();
                }
            };
            query.addValueEventListener(valueEventListener);
            return taskCompletionSource.getTask();
        }
    }
}
