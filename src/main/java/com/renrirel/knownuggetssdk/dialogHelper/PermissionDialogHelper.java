/*
 * Checks, requests and explains Android runtime permissions for location, camera, storage, audio
 * and Bluetooth. A PermissionDialogBuilder collects flags, and build() copies them into a helper.
 * The helper's showPermissionAlertDialog shows a non-cancelable dialog listing the chosen
 * permissions, and its allow button asks the system for them with a request code derived from
 * those flags. The static alertUserForPermission takes such a code and shows a dialog that reveals
 * the matching rows and can open the app's system settings page. A shared-preference flag, set on
 * cancel or by the one-time code, suppresses later one-time requests.
 */
package com.renrirel.knownuggetssdk.dialogHelper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;

import java.util.ArrayList;

public class PermissionDialogHelper {

  /**
   * These are the requested-permission flags, copied once from the builder. With oneTimeRequest
   * set, a cancel is remembered in preferences and later dialogs from such helpers are skipped.
   */
  private boolean mLocationPermission, mCameraPermission, mAudioPermission,
      mStoragePermission, mBlueToothPermission, oneTimeRequest;

  /**
   * Private, so instances come only from PermissionDialogBuilder.build(). The flags are
   * primitives, so builder setter calls made after build() do not change this helper.
   */
  private PermissionDialogHelper(PermissionDialogBuilder builder) {
    mAudioPermission = builder.audioPermission;
    mCameraPermission = builder.cameraPermission;
    mStoragePermission = builder.storagePermission;
    mLocationPermission = builder.locationPermission;
    mBlueToothPermission = builder.blueToothPermission;
    oneTimeRequest = builder.oneTimeRequest;
  }

  /**
   * Shows the go-to-settings dialog for a PermissionConstants code. The one-time location code
   * shows nothing and only records the preference. An unrecognized code still shows the dialog
   * with the warning message but reveals no permission row.
   */
  public static void alertUserForPermission(final Context context, int permissionCode) {

    if (permissionCode == PermissionConstants.LOCATION_PERMISSION_ONE_TIME_CODE) {
      setOnetimeLocationPref(context);
      return;
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    LayoutInflater li = LayoutInflater.from(context);
    View view = li.inflate(AppResources.layout.permission_helper_layout, null);
    final TextView cancel, message;
    LinearLayout locationPermissionLayout, cameraPermissionLayout, storagePermissionLayout,
        audioPermissionLayout, bluetoothPermissionLayout;
    Button allowLocation;
    cancel = (TextView) view.findViewById(AppResources.id.txt_do_not_allow);
    message = (TextView) view.findViewById(AppResources.id.permissionMessage);
    locationPermissionLayout = (LinearLayout) view.findViewById(AppResources.id.locationPermissionLayout);
    cameraPermissionLayout = (LinearLayout) view.findViewById(AppResources.id.cameraPermissionLayout);
    storagePermissionLayout = (LinearLayout) view.findViewById(AppResources.id.storagePermissionLayout);
    audioPermissionLayout = (LinearLayout) view.findViewById(AppResources.id.audioPermissionLayout);
    bluetoothPermissionLayout = (LinearLayout) view.findViewById(AppResources.id.bluetoothPermissionLayout);
    allowLocation = (Button) view.findViewById(AppResources.id.allowAccessButton);
    allowLocation.setText(context.getString(AppResources.string.settings));
    cancel.setText(context.getString(AppResources.string.cancel));
    message.setText(AppResources.string.permission_warning_message);

    if (permissionCode == PermissionConstants.LOCATION_PERMISSION_CODE) {
      locationPermissionLayout.setVisibility(View.VISIBLE);
    } else if (permissionCode == PermissionConstants.CAMERA_PERMISSION_CODE) {
      cameraPermissionLayout.setVisibility(View.VISIBLE);
    } else if (permissionCode == PermissionConstants.STORAGE_PERMISSION_CODE) {
      storagePermissionLayout.setVisibility(View.VISIBLE);
    } else if (permissionCode == PermissionConstants.AUDIO_PERMISSION_CODE) {
      audioPermissionLayout.setVisibility(View.VISIBLE);
    } else if (permissionCode == PermissionConstants.BLUETOOTH_PERMISSION_CODE) {
      bluetoothPermissionLayout.setVisibility(View.VISIBLE);
    } else if (permissionCode == PermissionConstants.CAMERA_STORAGE_CODE) {
      // Combined codes reveal only the rows whose permission is still missing. For example,
      // CAMERA_STORAGE_CODE with camera already granted turns only the storage row visible.
      if (!checkCameraPermission(context)) {
        cameraPermissionLayout.setVisibility(View.VISIBLE);
      }
      if (!checkStoragePermission(context)) {
        storagePermissionLayout.setVisibility(View.VISIBLE);
      }
    } else if (permissionCode == PermissionConstants.AUDIO_STORAGE_CODE) {
      if (!checkAudioPermission(context)) {
        audioPermissionLayout.setVisibility(View.VISIBLE);
      }
      if (!checkStoragePermission(context)) {
        storagePermissionLayout.setVisibility(View.VISIBLE);
      }
    } else if (permissionCode == PermissionConstants.LOCATION_CAERMA_CODE) {
      if (!checkLocationPermission(context)) {
        locationPermissionLayout.setVisibility(View.VISIBLE);
      }
      if (!checkCameraPermission(context)) {
        cameraPermissionLayout.setVisibility(View.VISIBLE);
      }
    }
    builder.setView(view);
    final AlertDialog dialog = builder.create();
    // If the dialog has no window, no listeners are attached and nothing is shown.
    if (dialog != null && dialog.getWindow() != null) {
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      // Requested before show(), since a window feature must be set before the dialog installs its
      // content.
      dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      allowLocation.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (context != null) {
            // Opens the system app-details screen for this package through a package: URI, where
            // the user can grant what was denied.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            context.startActivity(intent);
          }
          dialog.dismiss();
        }
      });
      cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
        }
      });

      // Unlike showPermissionAlertDialog, this dialog keeps AlertDialog's default cancelability,
      // so back or outside taps also close it.
      dialog.show();
    }
  }

  /**
   * Each ask method casts context to Activity, so callers must pass an Activity or the cast throws
   * ClassCastException. The grant result is delivered to that Activity under the given request
   * code.
   */
  private static void askAudioPermission(Context context) {
    ActivityCompat.requestPermissions((Activity) context,
        new String[]{Manifest.permission.RECORD_AUDIO}, PermissionConstants.AUDIO_PERMISSION_CODE);
  }

  private static void askCameraPermission(Context context) {
    ActivityCompat.requestPermissions((Activity) context,
        new String[]{Manifest.permission.CAMERA}, PermissionConstants.CAMERA_PERMISSION_CODE);
  }

  /**
   * Fine and coarse are requested together, matching checkLocationPermission, which needs both.
   */
  private static void askLocationPermission(Context context) {
    ActivityCompat.requestPermissions((Activity) context,
        new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION}, PermissionConstants.LOCATION_PERMISSION_CODE);
  }

  /**
   * This is the form the allow button uses, with the array and code built from the helper's flags.
   */
  private static void askPermission(Context context, String[] permissions, int requestCode) {
    ActivityCompat.requestPermissions((Activity) context,
        permissions, requestCode);
  }

  private static void askStoragePermission(Context context) {
    ActivityCompat.requestPermissions((Activity) context,
        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
        PermissionConstants.STORAGE_PERMISSION_CODE);
  }

  public static boolean checkAudioPermission(Context context) {
    return ContextCompat.checkSelfPermission(context,
        Manifest.permission.RECORD_AUDIO)
        == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * On API 31+ both scan and connect must be granted. Either one alone reports false.
   */
  public static boolean checkBluetoothPermission(Context context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
      return true; // scan and connect runtime permissions exist only on API 31+
    }
    return ContextCompat.checkSelfPermission(context,
        Manifest.permission.BLUETOOTH_SCAN)
        == PackageManager.PERMISSION_GRANTED &&
        ContextCompat.checkSelfPermission(context,
            Manifest.permission.BLUETOOTH_CONNECT)
            == PackageManager.PERMISSION_GRANTED;
  }

  public static boolean checkCameraPermission(Context context) {

    boolean result = ContextCompat.checkSelfPermission(context,
        Manifest.permission.CAMERA)
        == PackageManager.PERMISSION_GRANTED;

    return result;

  }

  /**
   * Both fine and coarse must be granted, so a user who allowed only approximate location gets
   * false.
   */
  public static boolean checkLocationPermission(Context context) {

    return ContextCompat.checkSelfPermission(context,
        Manifest.permission.ACCESS_FINE_LOCATION)
        == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context,
        Manifest.permission.ACCESS_COARSE_LOCATION)
        == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Below API 33, both write and read external storage must be granted for true.
   */
  public static boolean checkStoragePermission(Context context) {

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      return true; // storage permission is treated as granted on API 33+
    } else {
      boolean result = ContextCompat.checkSelfPermission(context,
          Manifest.permission.WRITE_EXTERNAL_STORAGE)
          == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context,
          Manifest.permission.READ_EXTERNAL_STORAGE)
          == PackageManager.PERMISSION_GRANTED;

      return result;
    }

  }

  /**
   * Writes true under LOCATION_REQUEST_DISABLE in the KNOW_SDK preferences. Nothing in this class
   * sets it back to false.
   */
  public static void setOnetimeLocationPref(Context context) {
    SharePrefUtils.set(context,
        "KNOW_SDK",
        "LOCATION_REQUEST_DISABLE", true);
  }

  /**
   * Defaults to false, so one-time dialogs are shown until a decline has been recorded.
   */
  public static boolean getOnetimeLocationPref(Context context) {
    return SharePrefUtils.getBoolean(context,
        "KNOW_SDK",
        "LOCATION_REQUEST_DISABLE", false);
  }

  /**
   * Maps the flags to one request code by the first matching branch, so combinations collapse.
   * Camera+storage gives 1238 even with location set, audio+camera gives 1236, and location+camera
   * gives 1237. Location with oneTimeRequest gives 12341 only when no camera, audio or storage
   * flag is set, and no flags gives 0.
   */
  private int getPermissionCode() {
    int permissionCode;

    if (mCameraPermission && mStoragePermission) {
      permissionCode = PermissionConstants.CAMERA_STORAGE_CODE;
    } else if (mAudioPermission && mStoragePermission) {
      permissionCode = PermissionConstants.AUDIO_STORAGE_CODE;
    } else if (mAudioPermission) {
      permissionCode = PermissionConstants.AUDIO_PERMISSION_CODE;
    } else if (mCameraPermission) {
      permissionCode = PermissionConstants.CAMERA_PERMISSION_CODE;
    } else if (mStoragePermission) {
      permissionCode = PermissionConstants.STORAGE_PERMISSION_CODE;
    } else if (mLocationPermission && oneTimeRequest) {
      permissionCode = PermissionConstants.LOCATION_PERMISSION_ONE_TIME_CODE;
    } else if (mLocationPermission) {
      permissionCode = PermissionConstants.LOCATION_PERMISSION_CODE;
    } else if (mBlueToothPermission) {
      permissionCode = PermissionConstants.BLUETOOTH_PERMISSION_CODE;
    } else {
      permissionCode = 0;
    }

    return permissionCode;
  }

  /**
   * Shows the pre-permission dialog with the caller's text and a row for each set flag. With
   * oneTimeRequest it returns at once if the preference is already set, whichever permissions are
   * flagged.
   */
  public void showPermissionAlertDialog(final Context context, String msg) {

    if (oneTimeRequest && getOnetimeLocationPref(context)) {
      return;
    }

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    LayoutInflater li = LayoutInflater.from(context);
    View view = li.inflate(AppResources.layout.permission_helper_layout, null);
    final TextView cancel, message;
    LinearLayout locationPermissionLayout, cameraPermissionLayout, storagePermissionLayout,
        audioPermissionLayout, bluetoothPermissionLayout;
    Button allowLocation;
    message = (TextView) view.findViewById(AppResources.id.permissionMessage);
    cancel = (TextView) view.findViewById(AppResources.id.txt_do_not_allow);
    locationPermissionLayout = (LinearLayout) view.findViewById(AppResources.id.locationPermissionLayout);
    cameraPermissionLayout = (LinearLayout) view.findViewById(AppResources.id.cameraPermissionLayout);
    storagePermissionLayout = (LinearLayout) view.findViewById(AppResources.id.storagePermissionLayout);
    audioPermissionLayout = (LinearLayout) view.findViewById(AppResources.id.audioPermissionLayout);
    bluetoothPermissionLayout = (LinearLayout) view.findViewById(AppResources.id.bluetoothPermissionLayout);
    allowLocation = (Button) view.findViewById(AppResources.id.allowAccessButton);

    message.setText(msg);
    if (mLocationPermission) {
      locationPermissionLayout.setVisibility(View.VISIBLE);
    }
    if (mStoragePermission) {
      storagePermissionLayout.setVisibility(View.VISIBLE);
    }
    if (mAudioPermission) {
      audioPermissionLayout.setVisibility(View.VISIBLE);
    }
    if (mCameraPermission) {
      cameraPermissionLayout.setVisibility(View.VISIBLE);
    }
    if (mBlueToothPermission) {
      bluetoothPermissionLayout.setVisibility(View.VISIBLE);
    }

    builder.setView(view);
    final AlertDialog dialog = builder.create();
    if (dialog != null && dialog.getWindow() != null) {
      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
      dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
      // Not cancelable, so only the allow or cancel button closes it, and the cancel path is the
      // one that records a one-time decline.
      dialog.setCancelable(false);
      allowLocation.setOnClickListener(new View.OnClickListener() {
        @RequiresApi(api = Build.VERSION_CODES.S)
        @Override
        public void onClick(View v) {
          dialog.dismiss();

          // Builds the array in a fixed order: location, camera, storage, audio, then Bluetooth.
          // For example, location+camera yields coarse, fine, CAMERA with request code 1237. No
          // flags yields an empty array with code 0.
          ArrayList<String> permissions = new ArrayList<>();

          if (mLocationPermission) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
          }

          if (mCameraPermission) {
            permissions.add(Manifest.permission.CAMERA);
          }

          if (mStoragePermission) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
          }

          if (mAudioPermission) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
          }

          if (mBlueToothPermission) {
            permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
            permissions.add(Manifest.permission.BLUETOOTH_SCAN);
          }

          askPermission(context, permissions.toArray(new String[0]), getPermissionCode());
        }
      });

      cancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
          // Declining a one-time request sets the preference, so later calls from helpers with
          // oneTimeRequest return early.
          if (oneTimeRequest) {
            setOnetimeLocationPref(context);
          }
        }
      });

      dialog.show();
    }

  }

  /**
   * Fluent builder in which every flag starts false and each setter returns this for chaining.
   */
  public static class PermissionDialogBuilder {

    private boolean locationPermission = false, audioPermission = false,
        storagePermission = false, cameraPermission = false, blueToothPermission = false,
        oneTimeRequest = false;

    private Context context;
    private String message;

    public PermissionDialogBuilder(Context context) {
      this.context = context;
    }

    /**
     * Each call creates a new helper holding a snapshot of the current flags.
     */
    public PermissionDialogHelper build() {
      return new PermissionDialogHelper(this);
    }

    public PermissionDialogBuilder setAudioPermission(boolean audioPermission) {
      this.audioPermission = audioPermission;
      return this;
    }

    public PermissionDialogBuilder setBlueToothPermission(boolean blueToothPermission) {
      this.blueToothPermission = blueToothPermission;
      return this;
    }

    public PermissionDialogBuilder setCameraPermission(boolean cameraPermission) {
      this.cameraPermission = cameraPermission;
      return this;
    }

    public PermissionDialogBuilder setLocationPermission(boolean locationPermission) {
      this.locationPermission = locationPermission;
      return this;
    }

    /**
     * Makes a cancel persist and later dialogs from such helpers be skipped. In getPermissionCode
     * it changes the code only when location is the highest-priority flag set.
     */
    public PermissionDialogBuilder setOneTimeRequest(boolean oneTimeRequest) {
      this.oneTimeRequest = oneTimeRequest;
      return this;
    }

    public PermissionDialogBuilder setStoragePermission(boolean storagePermission) {
      this.storagePermission = storagePermission;
      return this;
    }

  }

  /**
   * Request codes shared by the ask methods, getPermissionCode and alertUserForPermission. The
   * values are distinct, so a code passed back selects exactly one branch.
   */
  public interface PermissionConstants {
    int AUDIO_PERMISSION_CODE = 1236;
    int CAMERA_PERMISSION_CODE = 1237;
    int LOCATION_PERMISSION_CODE = 1234;
    int STORAGE_PERMISSION_CODE = 1235;
    int BLUETOOTH_PERMISSION_CODE = 1250;
    int LOCATION_PERMISSION_ONE_TIME_CODE = 12341;
    int CAMERA_STORAGE_CODE = 1238;
    int AUDIO_STORAGE_CODE = 1239;
    int LOCATION_CAERMA_CODE = 1240;
  }

}
