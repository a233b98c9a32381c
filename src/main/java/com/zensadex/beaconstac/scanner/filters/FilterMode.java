package com.zensadex.beaconstac.scanner.filters;

/** How a beacon's successive RSSI readings are smoothed. */
public enum FilterMode {
    RUNNING_AVERAGE,
    ARMA,
    GAUSSIAN
}
