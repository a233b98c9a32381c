/*
 * Looks up a street address for a latitude and longitude through the Google Geocoding web service
 * on an AsyncTask worker thread. doInBackground arms a timeout, fetches the JSON and takes the
 * first result's formatted_address, returning the string "err" for any failure. onPostExecute
 * passes the address or an error to the callback and disarms the timeout. If the timeout fires
 * first, it reports the error and clears the callback so a late result is dropped.
 */
package app.geocoding;

import android.os.AsyncTask;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import callbacks.AddressCallback;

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

public class AddressResolveTask extends AsyncTask<Void, Void, String> {
    /**
     * Set to null by the timeout so that only one outcome reaches the caller.
     */
    private AddressCallback callback;
    private Double latitude;
    private Double longitude;
    private String apiKey;
    /**
     * The no-argument constructor binds the handler to the looper of the thread that builds the
     * task, so that thread must have one.
     */
    private Handler handler = new Handler();
    private static final int TIMEOUT_MS = 5000;

    public AddressResolveTask(@Nullable AddressCallback callback,
                              Double latitude, Double longitude, String apiKey) {
        this.callback = callback;
        this.latitude = latitude;
        this.longitude = longitude;
        this.apiKey = apiKey;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @WorkerThread
    @Override
    protected String doInBackground(Void... voids) {
        // Armed before the network call. The handler waits 5000 ms, while connect and read each
        // allow 5000 ms, so a slow request can outlast it and its result is then dropped.
        startTimeout();

        StringBuilder result = new StringBuilder();
        String urlString = "https://maps.googleapis.com/maps/api/geocode/json?latlng=" +
                latitude + "," + longitude + "&key=" + apiKey;

        // A cancelled AsyncTask delivers to onCancelled rather than onPostExecute, so this value
        // never reaches the callback, while the armed timeout still reports an error.
        if (isCancelled()) return "err";

        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            // Any non-200 status, I/O failure or malformed URL becomes "err". The finally block
            // disconnects on every path.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                result.append(readStream(in));
                return parseAddress(result.toString());
            } else {
                return "err";
            }
        } catch (Exception e) {
            return "err";
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // When the task is built on the main thread, this method and the timeout runnable run on
        // that same thread. Whichever runs first decides the outcome: this method removes the
        // timeout, or the timeout clears the callback.
        if (s.equals("err")) {
            if (callback != null) {
                callback.onError("Couldn't resolve address due to weak internet connection");
                cancelTimeout();
            }
        } else {
            if (callback != null) {
                callback.onAddressFetched(s);
                cancelTimeout();
            }
        }
    }


    /**
     * Expects a body like {"results":[{"formatted_address":"..."}]} and uses only the first
     * result. A missing results array, an empty array, a missing address or an empty address
     * yields "err".
     */
    private String parseAddress(String result) {
        try {
            JSONObject mainObj = new JSONObject(result);
            JSONArray resultsArray = mainObj.getJSONArray("results");
            if (resultsArray == null || resultsArray.length() == 0) return "err";
            if (resultsArray.getJSONObject(0).getString("formatted_address") != null) {
                if (resultsArray.getJSONObject(0).getString("formatted_address").isEmpty())
                    return "err";

            } else return "err";

            return resultsArray.getJSONObject(0).getString("formatted_address");
        } catch (JSONException exception) {
            return "err";
        }
    }

    // Reports an error and drops the callback if no result arrives in time
    private void startTimeout() {
        // Clears any earlier timeout so only one is pending. A null token removes every message on
        // this task's own handler.
        cancelTimeout();
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        cancelTimeout();
                        callback.onError("Couldn't resolve address due to weak internet connection");
                        callback = null;
                    }
                }
            }, TIMEOUT_MS);
        }
    }

    private void cancelTimeout() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Lines are joined without separators, which JSON parsing tolerates. After an IOException, the
     * text read so far is returned and handed to parseAddress.
     */
    private String readStream(InputStream is) {
        StringBuilder sb = new StringBuilder();
        String line;
        InputStreamReader isr = new InputStreamReader(is);

        BufferedReader reader = new BufferedReader(isr);
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
