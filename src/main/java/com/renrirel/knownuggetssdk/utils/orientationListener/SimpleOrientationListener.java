package com.renrirel.knownuggetssdk.utils.orientationListener;

import android.content.Context;
import android.content.res.Configuration;
import android.view.OrientationEventListener;

/**
 * Reduces the sensor's orientation angle to portrait or landscape and reports only changes, as
 * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
 */
public abstract class SimpleOrientationListener extends OrientationEventListener {

    private int lastOrientation = Configuration.ORIENTATION_UNDEFINED;

    public SimpleOrientationListener(Context context) {
        super(context);
    }

    @Override
    public void onOrientationChanged(int angle) {
        if (angle == ORIENTATION_UNKNOWN) {
            return;
        }
        // Within 45 degrees of upright or upside down counts as portrait.
        int orientation = (angle < 45 || angle >= 315 || (angle >= 135 && angle < 225))
                ? Configuration.ORIENTATION_PORTRAIT
                : Configuration.ORIENTATION_LANDSCAPE;
        if (orientation != lastOrientation) {
            lastOrientation = orientation;
            onSimpleOrientationChanged(orientation);
        }
    }

    public abstract void onSimpleOrientationChanged(int orientation);
}
