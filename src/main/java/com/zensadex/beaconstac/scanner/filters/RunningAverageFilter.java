package com.zensadex.beaconstac.scanner.filters;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;

/**
 * This basic filter considers the mean of the last RSSI values to take the meaningful reference
 * for the distance prediction.
 * <p>
 * It ignores the 10% of outliers and adds data while the bluetooth device is in the range of the
 * device.
 */
public class RunningAverageFilter extends SignalFilter {
    private final String TAG = "RunningAverageFilter";

    private ArrayList<Measurement> mMeasurements = new ArrayList<>();

    public RunningAverageFilter() {
        mode = FilterMode.RUNNING_AVERAGE;
    }

    /**
     * This method deletes signal measurements older than twenty seconds
     * and sorts the rest by rssi.
     */
    private synchronized void refreshMeasurements() {
        ArrayList<Measurement> rm2 = new ArrayList<>();
        for (Measurement m : this.mMeasurements) {
            // elapsedRealtime is monotonic, so only samples younger than 20 seconds are kept, even
            // across clock changes.
            if (((SystemClock.elapsedRealtime() - m.timestamp) < 20000L)) {
                rm2.add(m);
            }
        }
        this.mMeasurements = rm2;
        // Sorting by rssi lets calculateRSSI trim outliers from both ends by index.
        Collections.sort(this.mMeasurements);
    }

    /**
     * This method deletes signal measurements older than twenty seconds
     * and sets the rssi of the rest to -100.
     */
    private synchronized void resetMeasurements() {
        ArrayList<Measurement> rm2 = new ArrayList<>();
        for (Measurement m : this.mMeasurements) {
            if (((SystemClock.elapsedRealtime() - m.timestamp) < 20000L)) {
                // Recent samples are kept but forced to BAD_SIG, which pulls the average down
                // until they age out after 20 seconds.
                m.rssi = BAD_SIG;
                rm2.add(m);
            }
        }
        this.mMeasurements = rm2;
        Collections.sort(this.mMeasurements);
    }

    @Override
    public int calculateRSSI() {
        int start = 0;
        int end = mMeasurements.size() - 1;

        int nbMeasurements = mMeasurements.size();
        if (nbMeasurements > 2) {
            // With 20 measurements, cutOff is 2, start is 3 and end is 16, so 14 values are
            // averaged. With 3 to 9 measurements, one value is dropped from each end.
            int cutOff = (nbMeasurements / 10);
            start = cutOff + 1;
            end = (nbMeasurements - cutOff - 1) - 1;
        }

        double count = 0.0d;
        for (int i = start; i <= end; i++) {
            count += (double) mMeasurements.get(i).rssi;
        }
        // With no measurements the loop is skipped and the division is 0.0/0.0, which casts to 0.
        rssi = (int) (count / ((double) ((end - start) + 1)));
        return rssi;
    }

    @Override
    public void onOutOfRange() {
        resetMeasurements();
    }

    @Override
    public void onRange(int sig) {
        Measurement m = new Measurement();
        m.rssi = sig;
        m.timestamp = SystemClock.elapsedRealtime();
        mMeasurements.add(m);
        refreshMeasurements();
    }

    private class Measurement implements Comparable<Measurement> {
        Integer rssi;
        long timestamp;

        @Override
        public int compareTo(Measurement another) {
            // Compares by rssi only. Collections.sort is stable, so equal values keep their
            // insertion order.
            return rssi.compareTo(another.rssi);
        }
    }
}
