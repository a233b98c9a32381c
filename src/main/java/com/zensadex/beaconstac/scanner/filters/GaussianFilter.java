/*
 * Smooths raw RSSI readings by keeping the latest ten in a bounded FIFO queue and, on demand,
 * averaging the middle of their sorted values. onRange feeds the queue. calculateRSSI computes the
 * filtered value and stores it in the shared rssi field. onOutOfRange empties the queue and resets
 * rssi to BAD_SIG. A fixed bias, set in the constructor, is added to each computed mean.
 */
package com.zensadex.beaconstac.scanner.filters;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GaussianFilter extends SignalFilter {
    private final String TAG = "GaussianFilter";
    private RssiQueue<Integer> rssiQueue;
    int bias = 0;

    public GaussianFilter() {
        super();
        mode = FilterMode.GAUSSIAN;
        // The affinity lookup resolves the value 4 back to the medium entry, so the bias starts at
        // -4.
        setBias(-(MSBeaconAffinity.fromValue(MSBeaconAffinity
                .MSBeaconAffinityMedium.value).value));
    }

    private int getMeanRSSI() {
        List<Integer> signalList = rssiQueue.getSortedSignals();
        double median = 0;
        int sum = 0, count = 0;
        int size = signalList.size();

        // Only a full queue of ten readings is used; anything shorter yields BAD_SIG, so the first
        // nine readings after a reset produce no estimate.
        if (size < 10) {
            return BAD_SIG;
        }

        //sample
        List<Integer> sample = new ArrayList<>();
        // The list is sorted ascending, so indices 3 to 6 keep the four middle readings and drop
        // the three weakest and three strongest.
        for (int i = 3; i < 7; i++) {
            sample.add(signalList.get(i));
        }
        //calculate median
        size = sample.size();
        if (size == 1) {
            median = sample.get(0);
        } else if (size % 2 == 0) {
            median = ((double) sample.get(size / 2) + (double) sample
                    .get((size / 2) - 1)) / 2;
        } else {
            median = sample.get(size / 2);
        }
        //calculate mean
        for (int i = 0; i < size; i++) {
            int tempRssi = sample.get(i);

            // Keeps only negative readings lying within 3 of the median. Example: samples -74,
            // -72, -71, -70 give median -71.5, and all four pass. Their sum of -287 divided by 4
            // truncates to -71, and the -4 bias makes -75.
            if (tempRssi < 0 && Math.abs((double) tempRssi - median) < 3) {
                sum += tempRssi;
                count++;
            }
        }

        // If every sample was rejected, the previously stored rssi stands in for the mean.
        int mean = count > 0 ? sum / count : rssi;
        return mean + getBias();
    }

    public int getBias() {
        return bias;
    }

    private enum MSBeaconAffinity {
        MSBeaconAffinityNone(0),
        MSBeaconAffinityLow(3),
        MSBeaconAffinityMedium(4),
        MSBeaconAffinityHigh(5);

        public int value;

        MSBeaconAffinity(int i) {
            value = i;
        }

        protected static MSBeaconAffinity fromValue(int affinityValue) {
            for (MSBeaconAffinity af : values()) {
                if (af.value == affinityValue) {
                    return af;
                }
            }
            // Unknown values fall back to the medium affinity rather than failing.
            return MSBeaconAffinityMedium;
        }
    }

    @Override
    public int calculateRSSI() {
        this.rssi = getMeanRSSI();
        return rssi;
    }

    @Override
    public void onOutOfRange() {
        if (rssiQueue != null) {
            rssiQueue.clear();
        }
        rssi = BAD_SIG;
    }

    @Override
    public void onRange(int sig) {
        if (rssiQueue == null) {
            // The queue is created lazily on the first reading.
            rssiQueue = new RssiQueue<>();
        }
        rssiQueue.put(sig);
    }

    public void setBias(int bias) {
        this.bias = bias;
    }

    /**
     * Bounded FIFO of at most MAX_SIZE entries; elements are cast to Integer when read, so it only
     * works with Integer contents.
     */
    public class RssiQueue<E> {

        private LinkedList<E> list = new LinkedList<>();
        public static final int MAX_SIZE = 10;

        public RssiQueue() {
        }

        public RssiQueue(RssiQueue<E> queue) {
            for (int i = 0; i < queue.list.size(); i++) {
                put(queue.list.get(i));
            }
        }

        public Integer[] asArray(boolean sortAsc) {
            Integer[] arr = new Integer[MAX_SIZE];
            for (int i = 0; i < MAX_SIZE; i++) {
                if (list.size() <= i) {
                    // Missing slots are padded with 1, so a short queue still yields MAX_SIZE
                    // entries, and after sorting the padding lands after the negative readings.
                    arr[i] = 1;
                } else {
                    arr[i] = (Integer) list.get(i);
                }
            }
            if (sortAsc) {
                Arrays.sort(arr);
            }

            return arr;
        }

        public void clear() {
            list.clear();
        }

        public int getMean() {
            if (isEmpty()) {
                return 0;
            }

            int sum = 0;
            int size = size();
            for (int i = 0; i < size; i++) {
                sum += (((Integer) list.get(i)).intValue());
            }
            // Integer division truncates toward zero, e.g. -71 and -72 give -71.
            return sum / size;
        }

        public List<Integer> getSortedSignals() {
            List<Integer> rssi_values = new ArrayList<>();
            for (E signal : list) {
                rssi_values.add((Integer) signal);
            }
            Collections.sort(rssi_values);

            return rssi_values;
        }

        public boolean isEmpty() {
            return list.isEmpty();
        }

        public E peek() {
            // Throws NoSuchElementException when the queue is empty, as LinkedList.getFirst does.
            return list.getFirst();
        }

        public void put(E value) {
            // When full, the oldest reading is evicted before appending, keeping the newest ten.
            if (size() >= MAX_SIZE) {
                list.removeFirst();
            }
            list.addLast(value);
        }

        public int size() {
            return list.size();
        }
    }
}
