/*
 * Checks root status with the RootBeer library and, on a rooted device, shows an alert dialog
 * built from app string resources.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;
import android.util.Log;

import com.renrirel.knownuggetssdk.AppResources;
import com.scottyab.rootbeer.RootBeer;

public class RootDetectUtils {
    public static void checkAndShowRootDeviceAlert(Context context) {
        RootBeer rootBeer = new RootBeer(context);
        if (rootBeer.isRooted()) {
            Log.d("ROOT_CHECK", "ROOTED");
            // The title, message and button labels come from AppResources strings; the flags are
            // passed through to AlertDialogHelper unchanged.
            AlertDialogHelper.showDiscardDialog(context , AppResources.string.ok,AppResources.string.cancel, AppResources.string.cannont_proceed,
                    AppResources.string.root_device_message , false, false, true, null);

        } else {
            // Only a debug log here; the caller continues normally.
            Log.d("ROOT_CHECK", "NOT ROOTED");
            //Allow user to proceed
        }
    }
}
