/*
 * A custom LinearLayout that starts beacon scanning itself when it is built. It inflates its
 * layout, binds views, sets up the recycler, creates a presenter that starts scanning at once, and
 * then asks the presenter for timer settings. As the presenter's view it switches the spinner,
 * error text and list, shows Bluetooth and location alerts, requests permissions, and schedules a
 * repeating check through an exact AlarmManager alarm to BeaconAlarmReceiver. Teardown stops
 * scanning, unregisters the receivers, destroys the presenter and cancels the alarm. Both
 * onDestroy and onDetachedFromWindow do this, and only the first of the two reaches the presenter.
 */
package com.renrirel.knownuggetssdk.views.beaconUserList.view;

import state.BaseNuggetActivity;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.broadcastReceivers.ScreenStateReceiver;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.LogUtils;
import com.renrirel.knownuggetssdk.utils.NotificationUtils;
import com.renrirel.knownuggetssdk.views.beaconUserList.BeaconAlarmReceiver;
import com.renrirel.knownuggetssdk.views.beaconUserList.interfaces.BeaconUserListPresenterContract;
import com.renrirel.knownuggetssdk.views.beaconUserList.interfaces.BeaconUserListViewContract;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconLive;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconUserListFbHelper;
import com.renrirel.knownuggetssdk.views.beaconUserList.presenter.BeaconUserListPresenter;

import java.util.ArrayList;
import java.util.HashSet;

public class BeaconUserListView extends LinearLayout implements BeaconUserListViewContract {

    private RecyclerView beaconRecyclerView;
    private ProgressBar progressBar;


    private BeaconUserListPresenterContract presenter;
    private TextView errorMessageView;
    private String[] locationPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private BeaconUserAdapter adapter;
    private ScreenStateReceiver screenStateReceiver =new ScreenStateReceiver();

    public BeaconUserListView(Context context) {
        super(context);
        initView(context, null);
    }

    public BeaconUserListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public BeaconUserListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(AppResources.layout.view_beacon_user_list, this, true);

        // bindViews creates the presenter through startPresenter, so it must run before
        // getNearbyTimers or presenter would still be null.
        bindViews();
        presenter.getNearbyTimers();


    }

    private void startPresenter() {
        presenter = new BeaconUserListPresenter(this);
        presenter.startScanning(getContext());
    }

    private void bindViews() {
        beaconRecyclerView = (RecyclerView) findViewById(AppResources.id.beaconUserRecyclerView);
        progressBar = findViewById(AppResources.id.beaconUserProgress);
        errorMessageView = findViewById(AppResources.id.errorMessageTextView);
        setupRecycler();
        startPresenter();
    }

    private void setupRecycler() {
        beaconRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        beaconRecyclerView.setLayoutManager(mLayoutManager);
        beaconRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        adapter =new BeaconUserAdapter();
        beaconRecyclerView.setAdapter(adapter);
    }

    @Override
    public Context getViewContext() {
        return getContext();
    }

    @Override
    public void hideProgress() {
        // Shows the error text as well as hiding the spinner; populateList calls hideErrorMessage
        // right after this to hide the text again.
        errorMessageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void onDestroy() {
        // The presenter is set to null afterwards, so if onDetachedFromWindow already tore it
        // down, this block and the empty-list post are skipped.
        if (presenter != null) {
            presenter.stopScanning(getContext());
            presenter.removeListeners(getContext());
            presenter.destroy();
            presenter = null;
            // Posts an empty list after teardown so that the helper receives a last request with
            // no beacons.
            BeaconUserListFbHelper.postBeaconUserRequest(new ArrayList<>(), getContext(), false);
        }
        try {
            BaseNuggetActivity.getInstance(getContext()).logEvent("NearbyActivityDestroyed", getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs whether or not the presenter was still present, so the alarm is cancelled on every
        // call.
        stopAlarm(getContext());
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (presenter != null) {
            presenter.stopScanning(getContext());
            presenter.removeListeners(getContext());
            presenter.destroy();
            presenter = null;

        }
        stopAlarm(getContext());
    }

    @Override
    public void populateList(HashSet<BeaconLive> result) {

        hideProgress();
        hideErrorMessage();
        beaconRecyclerView.setVisibility(View.VISIBLE);


        LogUtils.LOGD("ScannedBeacons",""+result);

        if(adapter!=null) {
            adapter.setBeaconLiveHashSet(result);
            adapter.notifyDataSetChanged();
        }else{
            // Covers an adapter that was never created; setAdapter shows the new data without a
            // separate notify.
            adapter =new BeaconUserAdapter();
            adapter.setBeaconLiveHashSet(result);
            beaconRecyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void requestPermission() {
        // Requires the view to be hosted with an Activity context; any other context throws
        // ClassCastException here.
        Activity activity = (Activity) getContext();
        requestPermissions(locationPermissions, activity);

    }

    @Override
    public void showNoBeaconsFoundMessage() {
        LogUtils.LOGD("BeaconUserListView","showNoBeaconsFoundMessage()");
        progressBar.setVisibility(View.GONE);
        beaconRecyclerView.setVisibility(View.GONE);
        errorMessageView.setVisibility(View.VISIBLE);
        errorMessageView.setText(AppResources.string.beacon_no_user);
    }

    @Override
    public void showNoBluetoothAlert() {
        showBluetoothAlert(getContext());
    }

    @Override
    public void showNoBluetoothAndLocationAlert() {
        showBluetoothAndLocationDialog(getContext());
    }

    @Override
    public void showNoLocationAlert() {
        showLocationAlert(getContext());
    }

    @Override
    public void showProgress() {
        errorMessageView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void startAlarmWithConfigTimer(long alarmTime,long scanningTimer) {//will be in Milli
        startAlarm(getContext(),alarmTime,scanningTimer);
    }

    private void requestPermissions(String[] strings, Activity activity) {
        // On Android 12 and later, the Bluetooth scan and connect permissions are requested together
        // with the location permissions in a single request. Requests use request code 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !hasPermissions(getContext(), Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)) {
            ArrayList<String> all = new ArrayList<>();
            all.add(Manifest.permission.BLUETOOTH_SCAN);
            all.add(Manifest.permission.BLUETOOTH_CONNECT);
            for (String s : strings) {
                all.add(s);
            }
            ActivityCompat.requestPermissions(activity, all.toArray(new String[0]), 1);
        } else if (!hasPermissions(getContext(), strings)) {
            ActivityCompat.requestPermissions(activity,
                    strings, 1);
        }
    }

    /**
     * A null context or null array counts as granted, and so does an empty array. On API 31 and
     * later each permission checked also requires BLUETOOTH_SCAN and BLUETOOTH_CONNECT.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (Build.VERSION.SDK_INT >= 31) {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED)
                        return false;
                }
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }

        }
        return true;
    }

    public static void startAlarm(Context context,long alertTimer,long scanningTimer) {

        // Both timers travel as extras so that the receiver can read the next alarm interval and
        // the scan length.
        Intent intent = new Intent(context, BeaconAlarmReceiver.class);
        intent.putExtra("alarmTimer",alertTimer);
        intent.putExtra("scanningTimer",scanningTimer);

        // Request code 1234 and the BeaconAlarmReceiver target identify this alarm; stopAlarm
        // rebuilds the same pair to cancel it.
        PendingIntent pi = PendingIntent.getBroadcast(context, 1234, intent, PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager)
                context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // One-shot wake-up at now plus alertTimer, so 60000 fires one minute from now even in
            // Doze; nothing repeats unless the alarm is set again.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + alertTimer,
                    pi);
        } else {
            NotificationUtils.getInstance().showBeaconNotification(context,"Know","Alarm service not available");
        }
    }


    public static void stopAlarm(Context context) {
        // PendingIntent matching ignores extras, so this intent without extras still matches the
        // one built by startAlarm and cancels its alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1234, new Intent(context,BeaconAlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        } else {
            NotificationUtils.getInstance().showBeaconNotification(context,"Know","Alarm service not available");
        }


    }

    private void showBluetoothAndLocationDialog(Context context) {
        AlertDialogHelper.showDoubleActionAlert(context, AppResources.drawable.bluetooth_disabled, AppResources.drawable.location_off,
                AppResources.string.bluetooth_location_turned_off, AppResources.string.bluetooth_location_turned_off_msg);
    }


    private void showLocationAlert(Context context) {
        AlertDialogHelper.showSingleActionAlert(context, AppResources.drawable.location_off,
                AppResources.string.location_turned_off, AppResources.string.location_turned_off_msg);
    }

    private void showBluetoothAlert(Context context) {
        AlertDialogHelper.showSingleActionAlert(context, AppResources.drawable.bluetooth_disabled, AppResources.string.bluetooth_turned_off,
                AppResources.string.bluetooth_turn_on_msg);
    }


    private void hideErrorMessage() {
        errorMessageView.setVisibility(View.GONE);
    }
}
