/*
 * Turns a latitude and longitude into a street address through the Google Geocoding web service,
 * off the main thread, and reports it to an AddressFetchListener. doInBackground starts a
 * five-second timeout, requests the URL, reads the body on HTTP 200 and takes the first result's
 * formatted_address; any failure yields the marker "err". onPostExecute calls onError for "err" or
 * onAddressFetched otherwise, then cancels the timeout. If the timeout fires first, it reports the
 * error and clears the listener, so the later result goes unreported.
 */
package com.renrirel.knownuggetssdk.asyncTasks;

import android.os.AsyncTask;
import android.os.Handler;

import com.renrirel.knownuggetssdk.listeners.AddressFetchListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressFetchTask extends AsyncTask<Void,Void,String> {

    private Double latitude;
    private Double longitude;
    private String apiKey;
    private AddressFetchListener listener;
    /**
     * Bound to the looper of the thread that constructs the task, so the timeout runnable runs
     * there even though it is posted from doInBackground.
     */
    private Handler timeOutHandler = new Handler();


    public AddressFetchTask(AddressFetchListener listener, Double latitude, Double longitude, String apiKey){
        this.listener = listener;
        this.latitude = latitude;
        this.longitude = longitude;
        this.apiKey = apiKey;
    }


    /**
     * org.json throws rather than returning null for a missing key, so malformed JSON, a missing
     * results array or a missing address all reach the catch and give "err", as do an empty array
     * or an empty address.
     */
    private String getAddressFromString(String string) {
        try {
            JSONArray results = new JSONObject(string).getJSONArray("results");
            if (results == null) return "err";
            if (results.length() == 0) return "err";
            if (results.getJSONObject(0).getString("formatted_address") == null) return "err";
            if (results.getJSONObject(0).getString("formatted_address").isEmpty()) return "err";
            return results.getJSONObject(0).getString("formatted_address");
        } catch (JSONException e) {
            return "err";
        }
    }

    /**
     * Lines are joined without their line breaks; an IOException mid-read returns what was read so
     * far.
     */
    private String inputStreamToString(InputStream inputStream) {
        StringBuilder sb = new StringBuilder();
        String line;

        InputStreamReader streamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(streamReader);

        try {
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    private void removeTimeOutHandler(){
        if (timeOutHandler != null) {
            timeOutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Clearing first keeps at most one timeout queued. After 5000 ms the error is reported once
     * and the listener is nulled, which makes onPostExecute skip reporting.
     */
    private void startTimeOutHandler(){
        removeTimeOutHandler();
        if (timeOutHandler != null) {
            timeOutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        removeTimeOutHandler();
                        listener.onError("Couldn't resolve address due to weak internet connection");
                        listener = null;
                    }
                }
            }, 5000);
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        startTimeOutHandler();
        String url = "https://maps.googleapis.com/maps/api/geocode/json?latlng="+latitude+","+longitude+"&key="+apiKey;
        HttpURLConnection connection = null;
        String response = "err";

        if (isCancelled()) return response;

        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoInput(true);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.connect();
            if (connection.getResponseCode() == 200) {
                InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                String responseString = inputStreamToString(inputStream);
                response = getAddressFromString(responseString);
            }
        } catch (Exception e) {
            // on failure the response stays "err"
        } finally {
            if (connection != null) connection.disconnect();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String address) {
        super.onPostExecute(address);
        if (address.equals("err")) {
            if (listener != null) {
                listener.onError("Couldn't resolve address due to weak internet connection");
                removeTimeOutHandler();
            }
        }else if (listener != null) {
            listener.onAddressFetched(address);
            removeTimeOutHandler();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
