package com.zensadex.beaconstac.scanner;

/** Trade-off between detection range and battery use of the scan. */
public enum PowerMode {
    LOW,
    BALANCED,
    HIGH
}
