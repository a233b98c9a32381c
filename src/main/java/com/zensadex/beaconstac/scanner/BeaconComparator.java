package com.zensadex.beaconstac.scanner;

import java.util.Comparator;

/** Orders beacons strongest signal first, so the closest beacon comes first. */
public class BeaconComparator implements Comparator<Beacon> {
    @Override
    public int compare(Beacon a, Beacon b) {
        return Integer.compare(b.getRssi(), a.getRssi());
    }
}
