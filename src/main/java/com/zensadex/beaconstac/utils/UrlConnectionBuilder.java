/*
 * Builds and sends Volley JSON requests to the backend, configured through chained setters, and
 * handles the results by request code. The rule and beacon syncs page through results by following
 * each response's "next" link. They clear their table on the first page, insert every page, and
 * count finished syncs in a static counter shared by all builders, so the listener hears onSuccess
 * once every expected sync is done. On a failed request a connectivity watcher is registered; when
 * the network returns it re-runs Beaconstac.initialize if the last sync failed and posts pending
 * webhooks. Call setPageCount and setRequestCode before setUrl, because setUrl reads both.
 */
package com.zensadex.beaconstac.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zensadex.beaconstac.Beaconstac;
import com.zensadex.beaconstac.DB.AnalyticsDB;
import com.zensadex.beaconstac.DB.BeaconsDB;
import com.zensadex.beaconstac.DB.RuleDB;
import com.zensadex.beaconstac.core.MSException;
import com.zensadex.beaconstac.interfaces.MSSyncListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UrlConnectionBuilder {

    /**
     * The default of -1 matches no case in onResponse, so a response to it is ignored.
     */
    private int requestCode = -1;
    private Context context;
    private String url;
    private MSSyncListener msSyncListener;
    /**
     * Read only inside setUrl, so a later change does not reach an already built URL.
     */
    private int pageCount = 20;
    private JSONObject jsonObject = null;
    /**
     * Starts as GET; setRequestType can only switch it to POST.
     */
    private int requestType = Request.Method.GET;
    private MSException msException;
    /**
     * Counts syncs that reached their last page since the last report, across all builders. It is
     * reset to 0 after a report and after most errors.
     */
    private static int success = 0;
    private static int SYNCED_ALL = 2;  // number of syncs (beacons, rules) that must finish before success is reported
    private long headerID;
    /**
     * Message carried by every MSException this builder reports; it stays empty for the
     * one-argument constructor.
     */
    private String EXCEPTION_MESSAGE = "";
    private int currentOrg = 0;
    private ArrayList<Long> organizations = null;
    /**
     * Kept in a field so removeListener can unregister the same instance.
     */
    private ConnectivityManager.OnNetworkActiveListener networkActiveListener;
    /**
     * These flags are static, so one connectivity watcher and one table reset per sync serve all
     * builders in the process.
     */
    private static boolean networkActiveSet = false;
    /**
     * ruleBDReset and beaconBDReset record whether the current rule or beacon sync has already
     * cleared its table.
     */
    private static boolean ruleBDReset = false;
    private static boolean beaconBDReset = false;
    /**
     * True while a connectivity watcher is registered, so repeated errors do not register another.
     */
    private static boolean networkListenerAdded = false;
    /**
     * Set once a watcher has acted; an error with a listener clears it so the next reconnection
     * acts again.
     */
    private static boolean networkActiveListenerReceived = false;
    /**
     * Set by an error with a listener and cleared by any rule or beacon response; retryFetch
     * re-initializes only while it is true.
     */
    private static boolean initializationFailed = false;



    /**
     * Watcher used below Android M: it reacts to connectivity-change broadcasts.
     */
    private final BroadcastReceiver connectionChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            NetworkInfo netWorkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            // Only a connected state triggers the retry; disconnect broadcasts are ignored.
            if(netWorkInfo.isConnected()){
                // Posted to the main thread, so the flag checks and the retry run there.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first connected event acts. The receiver then unregisters
                        // itself and clears networkListenerAdded, so a later error can register it
                        // again.
                        if(!networkActiveListenerReceived) {
                            retryFetch();
                            Util.postPendingWebhooks(context);
                            context.unregisterReceiver(connectionChangeReceiver);
                            networkListenerAdded = false;
                            networkActiveListenerReceived = true;
                        }
                    }
                });
            }
        }
    };

    /**
     * Without a listener, errors register the watcher but report nothing and leave
     * initializationFailed unchanged.
     */
    public UrlConnectionBuilder(Context context) {
        this.context = context;
    }


    /**
     * Passing null marks the first page, which resets the table-cleared flag for this sync.
     */
    public void request() {
        request(null);
    }

    /**
     * Synchronized on the class because the counter is static and shared by all builders.
     */
    private static synchronized void setSuccess() {
        success++;
        Log.d(UrlConnectionBuilder.class.toString(), String.valueOf(success));
    }

    public UrlConnectionBuilder(Context context, MSSyncListener msSyncListener, String EXCEPTION_MESSAGE) {
        this.context = context;
        this.msSyncListener = msSyncListener;
        this.EXCEPTION_MESSAGE = EXCEPTION_MESSAGE;
        // Static, so each listener builder resets the target for every builder: 2 with rule
        // processing enabled, otherwise 1.
        SYNCED_ALL = BeaconstacValues.ruleProcessingEnabled ? 2 : 1;
    }

    /**
     * PageCount is the number of elements that will be fetched per page
     *
     * @param pageCount (default is 20)
     * @return this builder
     */
    public UrlConnectionBuilder setPageCount(int pageCount) {
        this.pageCount = pageCount;
        return this;
    }

    /**
     * RequestCode is the code that specifies the APIs which will be called.
     * 44 - BEACON SYNC API
     * 55 - RULE SYNC API
     * 77 - SEND LOGS API
     */
    public UrlConnectionBuilder setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    /**
     * URL of the API to be called
     */
    public UrlConnectionBuilder setUrl(String url) {
        String completeURL;
        // Example: with pageCount 20 and a stored organization id of 7, "base" becomes
        // "base?page_size=20&organization=7".
        completeURL = url + "?page_size=" + pageCount;
        // Codes 66, 77 and 67 get no organization parameter; 67 is used for webhook posts.
        if (requestCode == 66 || requestCode == 77
                || requestCode == 67)
            this.url = completeURL;
        else {
            // A missing id reads as 0, which adds organization=ALL.
            long orgID = MSSharedPreference.getLong(context, "organization_id", 0l);
            completeURL += addOrgIdToURL(orgID);
            this.url = completeURL;
        }
        return this;
    }

    /**
     * * Json Body that is posted if requestMethod is POST
     */

    public UrlConnectionBuilder setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
        return this;
    }

    /**
     * RequestMethod depending on the API
     * GET or POST
     */
    public UrlConnectionBuilder setRequestType(String requestMethod) {
        // Only the exact string "POST" changes the method; anything else leaves the current one.
        if (requestMethod.equals("POST")) {
            this.requestType = Request.Method.POST;
        }
        return this;

    }


    /**
     * Was required to set up headerID while sending logs
     */
    public UrlConnectionBuilder setHeaderID(long headerID) {
        this.headerID = headerID;
        return this;
    }

    private void request(String url) {
        // Follow-up pages pass the next URL, so only the initial call reaches this branch.
        if (url == null) {
            url = this.url;
            // A new sync starts here, so its table is cleared again on its first page.
            if (requestCode == 55)
                ruleBDReset = false;
            else if (requestCode == 44)
                beaconBDReset = false;
        }

        // The body is jsonObject, which stays null unless setJsonObject was called.
        Request<JSONObject> signInRequest = new JsonObjectRequest(requestType, url, jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A body of exactly "ok" is delivered as null by parseNetworkResponse, so
                        // nothing below runs for it.
                        if (response != null) {
                            switch (requestCode) {
                                case 55:
                                    try {
                                        // Only the first rule page of each sync clears the table;
                                        // later pages add to it.
                                        if(!ruleBDReset) {
                                            RuleDB.getInstance(context).deleteTable();
                                            ruleBDReset = true;
                                        }
                                        RuleDB.getInstance(context).insertRules(context, response);
                                        // org.json returns the text "null" for a JSON null, which
                                        // marks the last page.
                                        if (!response.getString("next").matches("null")) {
                                            String nextURL = response.getString("next");
                                            nextURL = validateUrl(nextURL);
                                            // Recursing on the same builder reuses its request
                                            // code, listener, method and body for every page.
                                            request(nextURL);
                                        } else {
                                            setSuccess();
                                            // Example: rules finish first and success becomes 1,
                                            // which is below 2; when beacons finish it becomes 2,
                                            // the listener gets onSuccess, and the counter returns
                                            // to 0.
                                            if (success == SYNCED_ALL) {
                                                success = 0;
                                                if (msSyncListener != null)
                                                    msSyncListener.onSuccess();
                                                // Lets later network errors report success, because
                                                // synced data is already stored.
                                                MSSharedPreference.setFact(context, "DataPresent", true);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        msException = new MSException(EXCEPTION_MESSAGE, 13);
                                        if (msSyncListener != null)
                                            msSyncListener.onFailure(msException);
                                    }
                                    // Any rule response, even one that failed to parse, clears the
                                    // failure mark, so a reconnection will not re-initialize.
                                    initializationFailed = false;
                                    break;
                                case 77:
                                    // The upload was accepted, so the sent events and their header
                                    // are removed by headerID.
                                    AnalyticsDB.getInstance(context).deleteEventsAndHeader(headerID);
                                    break;
                                case 44:
                                    try {
                                        if(!beaconBDReset) {
                                            BeaconsDB.getInstance(context).deleteTable();
                                            beaconBDReset = true;
                                        }
                                        // hasNext is also passed to insertBeacons, so it knows
                                        // whether more pages will follow.
                                        boolean hasNext = (!response.getString("next").matches("null")) ? true : false;
                                        BeaconsDB.getInstance(context).insertBeacons(response, hasNext);
                                        if (hasNext) {
                                            String nextURL = response.getString("next");
                                            nextURL = validateUrl(nextURL);
                                            request(nextURL);
                                        } else {
                                            setSuccess();
                                            if (success == SYNCED_ALL) {
                                                success = 0;
                                                if (msSyncListener != null)
                                                    msSyncListener.onSuccess();
                                                MSSharedPreference.setFact(context, "DataPresent", true);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        msException = new MSException(EXCEPTION_MESSAGE, 13);
                                        if (msSyncListener != null)
                                            msSyncListener.onFailure(msException);

                                    }
                                    initializationFailed = false;
                                    break;

                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Android M and later use the default-network-active listener, older versions the
                // broadcast receiver; either way only one watcher is registered.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !networkListenerAdded) {
                    addNetworkActiveListener();
                } else if (!networkListenerAdded) {
                    addConnectionChangeReceiver();
                }
                if (msSyncListener != null) {
                    // A 403 on rules counts as a finished rule sync, so with a target of 2 a
                    // completed beacon sync still leads to onSuccess.
                    if (requestCode == 55 && error.networkResponse != null && error.networkResponse.statusCode == 403) {
                        setSuccess();
                        if (success == SYNCED_ALL) {
                            success = 0;
                            if (msSyncListener != null)
                                msSyncListener.onSuccess();
                        }
                    } else {
                        // Other errors report success if an earlier sync stored data, and failure
                        // code 12 otherwise; the counter is reset in both cases.
                        if (MSSharedPreference.getFact(context, "DataPresent", false)) {
                            msSyncListener.onSuccess();
                            success = 0;
                        } else {
                            msException = new MSException(EXCEPTION_MESSAGE, 12);
                            msSyncListener.onFailure(msException);
                            success = 0;
                        }
                    }
                    // Lets the next reconnection re-initialize and lets the watcher act again.
                    initializationFailed = true;
                    networkActiveListenerReceived = false;
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                // The token comes from shared preferences; without one the header is "Token "
                // followed by nothing.
                params.put("Authorization", "Token " + MSSharedPreference.getString(context, "developer_token", ""));
                params.put("User-Agent", "beaconstac_sdk");
                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(
                            response.data, "UTF-8");
                    // "ok" is not valid JSON, so it becomes a successful null result instead of a
                    // ParseError.
                    if (jsonString.equals("ok")) {
                        return Response.success(null,
                                HttpHeaderParser.parseCacheHeaders(response));
                    } else {
                        return super.parseNetworkResponse(response);
                    }
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
            }
        };
        // Each attempt waits 10000 ms, with Volley's default retry count and backoff.
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        signInRequest.setRetryPolicy(policy);
        VolleySingleton.getInstance().addToRequestQueue(context, signInRequest);
    }

    private void addConnectionChangeReceiver() {
        networkListenerAdded = true;
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(connectionChangeReceiver, intentFilter);
    }

    /**
     * Adding a listener to know if the Connection is available.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void addNetworkActiveListener() {
        // Set before registration so an error arriving meanwhile does not start a second watcher.
        networkListenerAdded = true;
        networkActiveListener = new ConnectivityManager.OnNetworkActiveListener() {
            @Override
            public void onNetworkActive() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(!networkActiveListenerReceived) {
                            retryFetch();
                            Util.postPendingWebhooks(context);
                            removeListener();
                            networkActiveListenerReceived = true;
                        }
                    }
                });
            }
        };

        // Keeps a second listener from being registered with the ConnectivityManager while one is
        // active.
        if (!networkActiveSet) {
            ConnectivityManager cme = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cme != null)
                cme.addDefaultNetworkActiveListener(networkActiveListener);
            networkActiveSet = true;
        }
    }

    /**
     * Removing the listener created to verify Network Availability
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void removeListener() {
        // Unregisters this builder's instance and clears both flags, so a later error can register
        // a new one.
        ConnectivityManager cme = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cme != null)
            cme.removeDefaultNetworkActiveListener(networkActiveListener);
        networkActiveSet = false;
        networkListenerAdded = false;
    }

    private void retryFetch() {
        // Re-initializes only after a failed sync, and only with a stored token and both location
        // permissions; an MSException is printed and dropped.
        if (initializationFailed) {
            String developerToken = MSSharedPreference.getString(context,"developer_token","");
            if (developerToken.length() != 0 && Util.checkLocationPermission(context)) {
                try {
                    Beaconstac.initialize(context, developerToken, msSyncListener);
                } catch (MSException exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    private String addOrgIdToURL(Long id) {
        // Zero means no organization is chosen, so every organization is requested.
        return id != 0l ? "&organization=" + id : "&organization=ALL";
    }

    private String validateUrl(String url) {
        if (url.contains("http://")) {
            url = url.replace("http://", "https://");
        }
        return url;
    }

}
