package com.zensadex.beaconstac.scanner.filters;

/**
 * ArmaFilter is based on an ARMA filter to get a better
 * approximation from the live raw RSSI values.
 * The units return by this class correspond to the units of the
 * input signals, that are RSSI.
 */
public class ArmaFilter extends SignalFilter {
    private final String TAG = "ArmaFilter";

    /**
     * Static, so the speed set through setUpdateSpeed applies to every ArmaFilter instance at
     * once.
     */
    private static final double DEFAULT_ARMA_COEFFICIENT = 0.15;
    private static double sArmaCoefficient = DEFAULT_ARMA_COEFFICIENT;

    public ArmaFilter() {
        mode = FilterMode.ARMA;
    }

    /**
     * Adjust the updates speed to perform the filtering.
     * It is expressed as a number between 0.1 and 0.5 (inclusive), higher for a faster filtering.
     *
     * @param armaCoefficient the smoothing coefficient to use to reflect the change
     */
    public static void setUpdateSpeed(double armaCoefficient) {
        if (armaCoefficient < 0.1 || armaCoefficient > 0.5) {
            throw new IllegalArgumentException("The ARMA filter update speed must be between 0.1 and 0.5");
        }
        sArmaCoefficient = armaCoefficient;
    }

    @Override
    public int calculateRSSI() {
        return rssi;
    }

    @Override
    public void onOutOfRange() {
        rssi = BAD_SIG;
    }

    @Override
    public void onRange(int sig) {
        // The first sample after a reset seeds the estimate, so the smoothing below does not start
        // from BAD_SIG.
        if (this.rssi == BAD_SIG) {
            this.rssi = sig;
        }

        // Moves the estimate a fraction of the way toward the new sample. With coefficient 0.15,
        // rssi -80 and sig -60, the result is -80 - 0.15 * (-20) = -77. The cast truncates toward
        // zero.
        this.rssi = (int) (this.rssi - sArmaCoefficient * (this.rssi - sig));
    }
}
