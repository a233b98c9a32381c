/*
 * Shows the signed-in user's profile, read once from the organisation's users node in Firebase
 * Realtime Database, along with the app version, and opens the leaderboard for a tapped badge.
 * When the static ALLOWPROFILEEDIT flag is set, the user can edit details in EditProfileFragment
 * or replace the avatar. This class implements that fragment's listener, and its callback reloads
 * the profile. The avatar path runs selector (permissions, then camera or gallery),
 * onActivityResult, a rotation fix for camera shots, the square cropper, and handleCrop.
 * handleCrop compresses the crop off the UI thread and passes the bytes to
 * ProfileHelper.updateAvatar. picUri and imageFile carry the camera target across that round trip.
 */
package com.renrirel.knownuggets.service.activities.profile;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import bolts.Continuation;
import bolts.Task;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;
import com.renrirel.knownuggets.service.activities.leaderboard.LeaderBoardActivity;
import com.renrirel.knownuggets.service.fragments.profile.EditProfileFragment;
import com.renrirel.knownuggets.service.utils.GoogleAnalytics;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.cropImage.Crop;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.fbHelpers.profile.ProfileHelper;
import com.renrirel.knownuggetssdk.modelClasses.Badge;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.BitmapHelper;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.views.badge.BadgesView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.concurrent.Callable;

public class ProViewActivity extends BaseActivity implements BadgesView.OnBadgeViewInteractionListener, EditProfileFragment.OnFragmentInteractionListener {

    private TextView profileName;
    private TextView infoDetail;
    private TextView profileDesignation;
    private TextView appVersion;
    private FloatingActionButton editProfile;
    private SimpleDraweeView profileAvatar;
    private ImageView imageEdit;
    /**
     * Read only in onCreate and initViews, so it must be set before this activity is created;
     * being static, one setting applies to every instance.
     */
    public static boolean ALLOWPROFILEEDIT = false;

    private User user;
    /**
     * File URI of the camera output, used as the crop source once the photo is taken; it is set
     * together with imageFile in selector. Both are kept in instance state so they survive the
     * activity being recreated while the camera app is in front.
     */
    private Uri picUri;
    private File imageFile;
    private ProgressDialog load;

    /**
     * The original padding is captured once, outside the listener, so each inset dispatch adds the
     * system-bar insets to that base instead of stacking them: a top padding of 16 with a 24
     * status bar stays 40 on every pass. Bottom padding keeps its original value.
     * requestApplyInsets forces a dispatch so the padding is applied even if insets were already
     * delivered.
     */
    private void applyStatusBarInsetToHeader(View headerView) {
        if (headerView == null) {
            return;
        }

        final int left = headerView.getPaddingLeft();
        final int top = headerView.getPaddingTop();
        final int right = headerView.getPaddingRight();
        final int bottom = headerView.getPaddingBottom();

        ViewCompat.setOnApplyWindowInsetsListener(headerView, (view, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            view.setPadding(left + systemBars.left, top + systemBars.top, right + systemBars.right, bottom);
            return insets;
        });
        ViewCompat.requestApplyInsets(headerView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preventScreenShot(getWindow());
        setContentView(com.renrirel.knownuggets.service.AppResources.layout.activity_pro_view);
        setToolbarTitle(getString(com.renrirel.knownuggets.service.AppResources.string.profile));
        // An analytics failure is only logged, so it never stops the screen from loading.
        try {
            GoogleAnalytics.setScreenView(this, "ProViewActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // initViews must run first: loadProfile writes to the text views, and the listeners below
        // attach to editProfile and profileAvatar, all of which are assigned there.
        initViews();
        loadProfile();
        if (ALLOWPROFILEEDIT) {
            editProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // user stays null until the asynchronous read in loadProfile returns, so a tap
                    // before then does nothing.
                    if (user != null) {
                        EditProfileFragment.newInstance(user).show(getSupportFragmentManager(), "dialog");
                    }
                }
            });

            profileAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selector();
                }
            });
        }
    }

    private void initViews() {
        profileAvatar = findViewById(com.renrirel.knownuggets.service.AppResources.id.ProfileImage);
        profileName = findViewById(com.renrirel.knownuggets.service.AppResources.id.Name);
        infoDetail = findViewById(com.renrirel.knownuggets.service.AppResources.id.contact);
        profileDesignation = findViewById(com.renrirel.knownuggets.service.AppResources.id.Destination);
        appVersion = findViewById(com.renrirel.knownuggets.service.AppResources.id.appVersion);
        editProfile = findViewById(com.renrirel.knownuggets.service.AppResources.id.EditProfile);
        imageEdit = findViewById(com.renrirel.knownuggets.service.AppResources.id.image_edit);
        View headerView = findViewById(com.renrirel.knownuggets.service.AppResources.id.header);
        changeViewColor(headerView);
        applyStatusBarInsetToHeader(headerView);
        // When isColorDark does not report the theme colour as dark, the header texts switch to
        // color33 for contrast. A null or empty code keeps the layout colours, and a malformed one
        // makes Color.parseColor throw.
        if (mHexColorCode != null && !mHexColorCode.isEmpty() && !isColorDark(Color.parseColor(mHexColorCode))) {
            profileName.setTextColor(getResources().getColor(com.renrirel.knownuggets.service.AppResources.color.color33));
            infoDetail.setTextColor(getResources().getColor(com.renrirel.knownuggets.service.AppResources.color.color33));
            profileDesignation.setTextColor(getResources().getColor(com.renrirel.knownuggets.service.AppResources.color.color33));
            appVersion.setTextColor(getResources().getColor(com.renrirel.knownuggets.service.AppResources.color.color33));
        }
        if (ALLOWPROFILEEDIT) {
            editProfile.setVisibility(View.VISIBLE);
            imageEdit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the version label first, so versionCode 42 and versionName 1.3 give "v42 b1.3", then
     * reads the user once from clientOrgRef, child orgid, users, uid. The progress dialog is
     * dismissed on every path: data, null user, cancellation, or no organisation or signed-in
     * user, in which case the fields stay empty. Each call creates a new dialog and listener, and
     * onFragmentInteraction calls it again after an edit.
     */
    void loadProfile() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            int verCode = pInfo.versionCode;
            appVersion.setText("v" + Integer.toString(verCode) + " b" + version);


        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }
        final ProgressDialog progressDialogLP = new ProgressDialog(this);
        progressDialogLP.setMessage(getResources().getString(AppResources.string.loading_text));
        progressDialogLP.show();
        String orgid = DataUtils.getOrganization(this);
        if (orgid != null && !orgid.isEmpty() && Helper.getUser(this) != null) {

            Query dbQuery = Helper.clientOrgRef(getApplicationContext()).child(orgid).child("users").child(Helper.getUserUid(this));
            // keepSynced keeps the local copy of this user node up to date.
            dbQuery.keepSynced(true);
            dbQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // A null snapshot closes the screen.
                    if (dataSnapshot == null) {
                        try {
                            progressDialogLP.dismiss();
                            onBackPressed();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    try {
                        progressDialogLP.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Stored in the field the edit button reads; a snapshot that does not map to a
                    // User, such as an absent node, yields null and the screen closes.
                    user = dataSnapshot.getValue(User.class);
                    if (user == null) {
                        onBackPressed();
                        return;
                    }

                    try {
                        ImageLoaderUtils.setProgressiveProImage(profileAvatar, user.getAvatar());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    profileName.setText(user.getFirstName() + " " + user.getLastName());
                    // An empty phone string falls back to showing the email.
                    if (user.getPhone().equals("")) {
                        infoDetail.setText(user.getEmail());
                    } else {
                        infoDetail.setText(user.getPhone());
                    }
                    profileDesignation.setText(user.getDesignation());
                }

                // A denied or failed read closes the screen after dismissing the dialog.
                @Override
                public void onCancelled(DatabaseError databaseError) {
                    try {
                        progressDialogLP.dismiss();
                        onBackPressed();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            progressDialogLP.dismiss();
        }
    }

    @Override
    public void OnBadgesLoaded() {

    }

    /**
     * Packs the badge under the keys ID, Name, MyScore and MaxScore into a bundle passed as the
     * BADGE extra; both scores are narrowed to int by cast.
     */
    @Override
    public void OnBadgeSelected(Badge badge) {
        Bundle bundle = new Bundle();
        bundle.putString("ID", badge.getKey());
        bundle.putString("Name", badge.getName());
        bundle.putInt("MyScore", (int) badge.getMyScore());
        bundle.putInt("MaxScore", (int) badge.getMaxScore());

        Intent intent = new Intent(this, LeaderBoardActivity.class);
        intent.putExtra("BADGE", bundle);
        startActivity(intent);
    }

    @Override
    public void onFragmentInteraction() {
        // Re-reads the profile after an edit so the header shows the saved values, and resolves
        // the stored user (the main screen's drawer header) from it again.
        loadProfile();
        Helper.user = null;
        Helper.resolve(this, Helper.getUserUid(this));
    }

    /**
     * Shows at most one permission alert per result: the first denied entry triggers
     * alertUserForPermission for this request code and the loop stops. An empty grant array, as
     * when the request is interrupted, shows nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                PermissionDialogHelper.alertUserForPermission(this, requestCode);
                break;
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera target saved below, so onCameraRequest still finds the file after
        // the activity was recreated during capture.
        picUri = savedInstanceState.getParcelable("picUri");
        imageFile = (File) savedInstanceState.getSerializable("imageFile");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("picUri", picUri);
        outState.putSerializable("imageFile", imageFile);
    }

    public void selector() {

        // Checks run in order: both permissions missing gives one combined dialog, then camera
        // alone, then storage alone. Each case returns without showing the picker, so the user
        // taps the avatar again after granting.
        if (!PermissionDialogHelper.checkCameraPermission(this) && !PermissionDialogHelper.checkStoragePermission(this)) {
            new PermissionDialogHelper.PermissionDialogBuilder(this)
                    .setCameraPermission(true)
                    .setStoragePermission(true)
                    .build()
                    .showPermissionAlertDialog(this, getString(AppResources.string.camera_storage_permission_message));
            return;
        } else {

            if (!PermissionDialogHelper.checkCameraPermission(this)) {
                new PermissionDialogHelper.PermissionDialogBuilder(this)
                        .setCameraPermission(true)

                        .build()
                        .showPermissionAlertDialog(this, getString(AppResources.string.camera_permission_message));
                return;
            } else {
                if (!PermissionDialogHelper.checkStoragePermission(this)) {

                    new PermissionDialogHelper.PermissionDialogBuilder(this)
                            .setStoragePermission(true)
                            .build()
                            .showPermissionAlertDialog(this, getString(AppResources.string.nugget_creation_storage_perm_message));
                    return;
                }
            }
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The array's order must match the handler: index 0 launches the camera with request code
        // 0, index 1 the gallery with request code 1, and any other index does nothing.
        final String[] options = getResources().getStringArray(AppResources.array.photo_picker_choices);
        builder.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (which == 0) {
                    Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // Every capture writes to the same picture.jpg in the app's external Downloads
                    // directory, replacing the previous one.
                    String imagePath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/picture.jpg";
                    File f = new File(imagePath);
                    imageFile = f;

                    // The camera app receives a content URI from FileProvider under the package
                    // name plus ".provider", which must match the provider declared for the app.
                    // picUri keeps a file URI for the in-app cropper.
                    Uri p_URI = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", imageFile);

                    picUri = Uri.fromFile(imageFile);
                    intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                            p_URI);
                    // If no app handles the capture intent, the exception is only logged and the
                    // dialog just closes.
                    try {
                        startActivityForResult(intentCamera, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (which == 1) {
                    Intent faroutIntent = new Intent();
                    faroutIntent.setType("image/*");
                    faroutIntent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(faroutIntent, getString(AppResources.string.select_image)), 1);
                }

            }
        });
        builder.show();
    }

    private void beginCrop(Uri source) {
        // The crop always writes to the same "cropped" file in the cache directory; asSquare fixes
        // a 1:1 aspect ratio, and the result returns through onActivityResult.
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        Crop.of(source, destination).asSquare().start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // Camera results (code 0) go through the rotation fix before cropping; gallery results
        // (code 1) are cropped straight from the returned URI. A cancelled camera or gallery
        // result matches neither test in its case and is ignored. Any other request code goes to
        // handleCrop, which acts only on RESULT_OK or Crop.RESULT_ERROR.
        switch (requestCode) {
            case 0:
                if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
                    onCameraRequest();
                } else if (requestCode == Crop.REQUEST_CROP) {
                    handleCrop(resultCode, result);
                }
                break;
            case 1:
                if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
                    beginCrop(result.getData());

                } else if (requestCode == Crop.REQUEST_CROP) {
                    handleCrop(resultCode, result);
                }
                break;
            default:
                handleCrop(resultCode, result);
        }
    }

    private void onCameraRequest() {
        // Rotation correction of the captured file runs on a background thread behind a progress
        // dialog. The continuation runs on the UI thread so it can close the dialog, show a toast
        // and start the cropper.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(AppResources.string.processing_please_wait));
        progressDialog.show();
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return BitmapHelper.getRotationCorrectedBitmapPath(imageFile.getPath());
            }
        }).continueWith(new Continuation<String, Object>() {
            @Override
            public Object then(Task<String> task) {
                progressDialog.cancel();
                if (!task.isCancelled() && !task.isFaulted()) {
                    // The returned path only decides whether to continue; the crop itself starts
                    // from picUri. A null path, a fault, a cancellation or a lost picUri all end
                    // in the couldnot_upload_image toast.
                    if (task.getResult() != null) {
                        if (picUri != null) {
                            beginCrop(picUri);
                        } else {
                            showToast(AppResources.string.couldnot_upload_image);
                        }
                    } else {
                        showToast(AppResources.string.couldnot_upload_image);
                    }
                } else {
                    showToast(AppResources.string.couldnot_upload_image);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);

    }


    /**
     * JPEG quality 10 of 100 trades image quality for a small upload; handleCrop calls this on a
     * background thread.
     */
    public byte[] getBytesFromBitmap(Bitmap bitmap) {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 10, stream);
        return stream.toByteArray();

    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            try {
                // The cropped image is decoded and shown as the avatar at once, before the upload;
                // the preview stays even if compression or the upload fails.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Crop.getOutput(result));

                profileAvatar.setImageBitmap(bitmap);
                load = new ProgressDialog(this);
                load.setMessage(this.getString(AppResources.string.uploading));
                load.show();

                // Compression runs in the background. The continuation on the UI thread closes the
                // upload dialog and sends only a non-empty byte array to
                // ProfileHelper.updateAvatar, tagged "JPEG". Empty or failed output shows
                // couldnot_upload_image.
                Task.callInBackground(new Callable<byte[]>() {
                    @Override
                    public byte[] call() throws Exception {
                        return getBytesFromBitmap(bitmap);
                    }
                }).continueWith(new Continuation<byte[], Object>() {
                    @Override
                    public Object then(Task<byte[]> task) throws Exception {
                        load.cancel();
                        if (!task.isFaulted() && !task.isCancelled()) {
                            if (task.getResult() != null && task.getResult().length > 0) {
                                ProfileHelper.updateAvatar(ProViewActivity.this, task.getResult(), "JPEG");
                            } else {
                                showToast(AppResources.string.couldnot_upload_image);
                            }
                        } else {
                            showToast(AppResources.string.couldnot_upload_image);
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);

            } catch (Exception e) {
                // Any failure decoding the crop output or starting the upload shows the same
                // toast.
                e.printStackTrace();
                showToast(AppResources.string.couldnot_upload_image);
            }

        } else if (resultCode == Crop.RESULT_ERROR) {
            // crop error result
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Decodes a downscaled bitmap in two passes: bounds only, then with a power-of-two
     * inSampleSize. A missing file returns null.
     */
    private Bitmap decodeFile(File f) {
        try {
            //decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(f), null, o);

            //Find the correct scale value. It should the power of 2.
            final int REQUIRED_SIZE = 70;
            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            // Halves the size while both halved sides stay at least 70: 1000x800 gives 500x400
            // (scale 2), 250x200 (4) and 125x100 (8). The next halves, 62 and 50, fall short, so
            // the bitmap decodes at inSampleSize 8, about 125x100.
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE
                        || height_tmp / 2 < REQUIRED_SIZE)
                    break;
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            //decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            return BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
        } catch (FileNotFoundException e) {
        }
        return null;
    }
}
