package com.zensadex.beaconstac.scanner.filters;

/**
 * In order to calculate the range of the bluetooth devices, the library makes use of
 * filters.
 * Filters are helpful to calculate a more precise RSSI value and reduce the error of the final
 * distance approximation.
 * The library has abstracted the problem and let you pick one of the provided filters (see
 * {@link com.zensadex.beaconstac.scanner.filters.RunningAverageFilter} and
 * {@link com.zensadex.beaconstac.scanner.filters.ArmaFilter} subclasses) or implement a new one
 * if you need it.
 */
public abstract class SignalFilter {

    /**
     * RSSI value used when no usable signal is available, e.g. when the device
     * becomes out of range.
     */
    public static final int BAD_SIG = -100;
    /**
     * The constant value describing the filter
     */
    FilterMode mode;
    /**
     * The calculated rssi value from the filter class raw inputs.
     */
    int rssi = BAD_SIG;

    /**
     * Calculates RSSI accordingly to the filter and returns it.
     *
     * @return calculated RSSI for that instant.
     */
    public abstract int calculateRSSI();

    /**
     * Informs the filter that the distance to the beacon has changed to <em>unknown</em>.
     * <p>
     * This information is helpful for some kind of filters to remove old measures and refresh
     * the signal average.
     */
    public abstract void onOutOfRange();

    /**
     * Informs the filter that the distance to the beacon has changed to <em>known/available</em>.
     * <p>
     * This information is helpful for some kind of filters to remove old measures and refresh
     * the signal average.
     */
    public abstract void onRange(int rssi);
}
