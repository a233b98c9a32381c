/*
 * Shows beacons found nearby and keeps that list in step with Bluetooth and location state.
 * startScanning registers two broadcast receivers once, checks that Bluetooth and location are on,
 * and then starts ranging through BeaconApiHelper with this presenter as its listener. Ranged
 * lists arrive in scannedBeaconList, which batches them over five seconds. It passes a changed
 * list to the view and to BeaconUserListFbHelper. The nearby model supplies alarm and scan
 * timings, which are passed on in milliseconds. destroy clears the view, so any callback that
 * arrives later skips its UI work; removeListeners must be given the context that registered the
 * receivers.
 */
package com.renrirel.knownuggetssdk.views.beaconUserList.presenter;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Handler;
import android.util.Log;

import com.renrirel.knownuggetssdk.modelClasses.NearBy;
import com.renrirel.knownuggetssdk.utils.FileWriteUtils;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.views.beaconUserList.interfaces.BeaconNearbyModelContract;
import com.renrirel.knownuggetssdk.views.beaconUserList.interfaces.BeaconUserListPresenterContract;
import com.renrirel.knownuggetssdk.views.beaconUserList.interfaces.BeaconUserListViewContract;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconApiHelper;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconLive;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconNearbyModel;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconUserListFbHelper;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.KBeacon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;

public class BeaconUserListPresenter implements BeaconApiHelper.BeaconApiListener,BeaconUserListPresenterContract,Serializable {

    /**
     * Null after destroy; every UI call checks it through getView first.
     */
    private BeaconUserListViewContract view;
    private BeaconApiHelper beaconApiHelper;
    private final String nearbyTag="Nearby";
    private BeaconNearbyModelContract nearbyModel;
    /**
     * The list last shown or posted. It starts null, so the first evaluated scan always differs
     * from it, even when that scan is empty.
     */
    private ArrayList lastBeaconList =null;


    private BluetoothAdapter bluetoothAdapter =BluetoothAdapter.getDefaultAdapter();
    private Handler twoSecHandler =new Handler();
    private Handler oneMinHandler =new Handler();
    private Handler delayHandler =new Handler();
    /**
     * The most recent ranged list. The delayed runnable reads it, not the list that was current
     * when the runnable was posted.
     */
    private ArrayList beaconList = new ArrayList();
    /**
     * True while a five-second evaluation is queued on delayHandler; it keeps more runnables from
     * being posted in that window.
     */
    private boolean scanPending=false;
    /**
     * Guards registration so that the receivers, which call startScanning again, do not register
     * themselves a second time.
     */
    private boolean receiversRegistered=false;

    public BeaconUserListPresenter(BeaconUserListViewContract view) {
        this.view = view;
        this.beaconApiHelper = BeaconApiHelper.Companion.getInstance();
        nearbyModel=new BeaconNearbyModel();
        nearbyModel.attachPresenter(this);

    }

    @Override
    public void destroy() {
        // A runnable already posted still runs after this, but it skips the view and posting steps
        // because getView returns null.
        this.view = null;

        if (beaconApiHelper != null) {
            beaconApiHelper.detachBeaconApiListener();
        }
        if(getNearbyModel()!=null){
            getNearbyModel().detachPresenter();
        }

    }


    @Override
    public void failedToScan() {
        if(getView()!=null){
            getView().hideProgress();
        }
    }




    @Override
    public void getNearbyTimers() {
        if(getNearbyModel()!=null && getView()!=null){
            getNearbyModel().getNearbyTimer(getView().getViewContext());
        }
    }

    @Override
    public void onNearbyTimerFailed() {
        if(getView()!=null){
            // both values in Milli
            getView().startAlarmWithConfigTimer(60000,55000);
        }
    }

    @Override
    public void onNearbyTimerSuccess(NearBy nearBy) {
        if(getView()!=null){
            // both values in Milli
            getView().startAlarmWithConfigTimer(nearBy.getAlarmTimerSec()*1000,nearBy.getScanningTimerSec()*1000);
        }
    }


    @Override
    public void removeListeners(Context context) {
        context.unregisterReceiver(bluetoothStateReceiver);
        context.unregisterReceiver(locationReceiver);
        receiversRegistered=false;
    }

    @Override
    public void requestPermission() {
        if(getView()!=null){
            getView().requestPermission();
        }
    }

    @Override
    public void scannedBeaconList(ArrayList<KBeacon> scannedBeacons) {
        // The size is logged for every callback, including the ones that fall inside an open
        // five-second window.
        logToFile("Ranged Beacons Size:"+scannedBeacons.size());

        if(getView()!=null){
            this.beaconList = scannedBeacons;

            // Debounce: if lists arrive at 0 s, 1 s and 3 s, only the first posts a runnable, and
            // at 5 s it evaluates the 3 s list.
            if(!scanPending) {
                scanPending = true;
                // the latest ranged list is evaluated once the delay has passed
                delayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        logToFile("Scanned Beacon Main Handler Triggered");
                        scanPending = false;

                        Log.d("RunnableBeacon", "" + this);

                        // The view is updated and the list posted only when the content differs
                        // from the last evaluated list, so repeated identical scans cause no
                        // refresh.
                        if(!sameBeaconLists(lastBeaconList, beaconList)) {

                            // An empty list still goes to the helper with the same flag, so the
                            // server side can be told that nothing is in range.
                            if(beaconList.size()==0) {
                                lastBeaconList = beaconList;
                                if (getView() != null) {
                                    getView().showNoBeaconsFoundMessage();
                                    BeaconUserListFbHelper.postBeaconUserRequest(beaconList, getView().getViewContext(), false);
                                }
                            }else {
                                if (getView() != null) {
                                    getView().populateList(toBeaconLiveSet(beaconList));
                                    lastBeaconList = beaconList;
                                    BeaconUserListFbHelper.postBeaconUserRequest(beaconList, getView().getViewContext(), false);

                                }
                            }
                        }
                    }
                }, 5000);
            }
        }
    }

    @Override
    public void campedONBeacon(KBeacon beacon) {

    }

    @Override
    public void campedOffBeacon(KBeacon beacon) {

    }

    @Override
    public void startScanning(Context context) {
        if(!receiversRegistered) {
            context.registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            context.registerReceiver(locationReceiver,
                    new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
            receiversRegistered=true;
        }

        // Both-off is tested first so that the user gets one combined alert instead of two
        // separate ones.
        if(!bluetoothAdapter.isEnabled() && !isLocationEnabled(context)){
            if(getView()!=null){
                getView().showNoBluetoothAndLocationAlert();
            }
        }else if(!bluetoothAdapter.isEnabled()){
            if(getView()!=null){
                getView().showNoBluetoothAlert();
            }
        }else if(!isLocationEnabled(context)){
            if(getView()!=null){
                getView().showNoLocationAlert();
            }
        }else{
            if(getView() !=null){
                getView().showProgress();
            }
            // Attached before init, so results from the helper have a listener when they arrive;
            // if init throws, the spinner is hidden again.
            beaconApiHelper.attachBeaconApiListener(this);
            try {
                beaconApiHelper.initBeaconStac(context,false,false,true,10);
            }catch (Exception e){
                if(getView() !=null){
                    getView().hideProgress();
                }
                e.printStackTrace();
            }
        }

    }

    @Override
    public void stopScanning(Context context) {
        if(beaconApiHelper !=null){
            beaconApiHelper.stopBeaconScanning(context);
        }
    }

    private BeaconNearbyModelContract getNearbyModel() {
        return nearbyModel;
    }

    private BeaconUserListViewContract getView() {
        return view;
    }

    private void stopOneMinHandler(){
        if(oneMinHandler!=null){
            logToFile("One Min Handler removed");
            oneMinHandler.removeCallbacksAndMessages(null);
        }
    }

    private void stopTwoSecHandler(){
        if(twoSecHandler!=null){
            logToFile("Two sec Handler removed");
            twoSecHandler.removeCallbacksAndMessages(null);
        }
    }

    private void logToFile(String s){
        String fileName="KnowNearby.txt";
        FileWriteUtils.writeToFile("\n"+TimeUtils.msToString(new Date())+" : "+nearbyTag+" : "+s,fileName);
    }

    /**
     * Maps each KBeacon to a BeaconLive with name, RSSI, battery and place. Being a HashSet, it
     * drops entries that BeaconLive's equals and hashCode treat as equal and does not keep the
     * scan order.
     */
    private HashSet toBeaconLiveSet(ArrayList<KBeacon> beaconList){
        HashSet<BeaconLive> beacons =new HashSet<>();
        for(KBeacon kBeacon : beaconList){
            BeaconLive beaconLive =new BeaconLive();
            beaconLive.setBeacon_name(kBeacon.getName());
            beaconLive.setRssi(kBeacon.getRSSI());
            beaconLive.setBattery_percent(kBeacon.getBattery());
            beaconLive.setBeacon_department(kBeacon.getPlaceName());
            beacons.add(beaconLive);

        }
       return beacons;
    }

    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Without the extra the state is -1. Only STATE_ON does anything; turning
                // Bluetooth off or other changes are ignored.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothAdapter.STATE_ON:
                        if(!isLocationEnabled(context)){
                            if(getView()!=null){
                                getView().showNoLocationAlert();
                            }
                        }else{

                            if(getView()!=null){
                                // Restarts through the view's context; the registration guard
                                // keeps the receivers from being registered twice.
                                startScanning(getView().getViewContext());

                            }
                        }
                        break;
                }
            }
        }
    };


    private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().matches(LocationManager.PROVIDERS_CHANGED_ACTION)) {
                if(!isLocationEnabled(context)) {
                    if(getView()!=null){
                        getView().showNoLocationAlert();
                    }
                }else{

                    if(getView()!=null){
                        // startScanning checks Bluetooth again, so turning location on while
                        // Bluetooth is off shows the Bluetooth alert instead.
                        startScanning(getView().getViewContext());
                    }

                }
            }
        }
    };

    /**
     * Location counts as enabled when either the GPS or the network provider is on, and as
     * disabled when there is no LocationManager.
     */
    private boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        if (lm == null) {
            return false;
        }
        gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return gps_enabled || network_enabled;
    }


    /**
     * Null and null are equal; a null and a non-null list differ; lists of different sizes differ.
     * Otherwise the lists are compared element by element in order with equals, so [A, B] and [B,
     * A] count as different.
     */
    private boolean sameBeaconLists(ArrayList aList, ArrayList bList){
        if(aList==null && bList==null){
            return true;
        }

        if(aList==null && bList!=null){
           return false;
        }

        if ( (aList != null && bList == null) || aList.size()!= bList.size() ){
            return false;
        }
        aList=new ArrayList(aList);
        bList=new ArrayList(bList);
        return aList.equals(bList);
    }

}
