/*
 * Shows the signed-in user's profile, lets them edit their name and designation, and lets them
 * replace their avatar from the gallery or the camera. onCreate binds the views and click
 * listeners, then makes one single-value read of the user's record under the organization's users
 * node; that read fills the header, the badge row and the version text. selector starts a pick or
 * capture activity with request codes 1 and 0, and onActivityResult decodes the returned image,
 * shows it at once and uploads it as JPEG bytes through ProfileHelper.updateAvatar. The firstName,
 * lastName and designation fields are filled by the read and copied into the edit fields when edit
 * mode opens. imagePath is set by getFile just before the camera starts and is read back when the
 * camera result arrives.
 */
package com.renrirel.knownuggets.service.activities.profile;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import bolts.Continuation;
import bolts.Task;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggets.service.R;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;
import com.renrirel.knownuggets.service.utils.GoogleAnalytics;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.fbHelpers.profile.ProfileHelper;
import com.renrirel.knownuggetssdk.modelClasses.Badge;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.DataUtils;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ProfileActivity extends BaseActivity {

    LinearLayout badgesLayout;
    ProgressDialog progressDialog;
    SimpleDraweeView avatarView;
    /**
     * Raw values from the profile read, kept to prefill the edit fields. They stay null until the
     * read succeeds; setText(null) on an EditText shows an empty field.
     */
    String firstName, lastName, designation;
    EditText firstNameField, lastNameField, descriptionField;
    TextView saveButton, nameView, designationView,
            userInfoView;
    RelativeLayout savedView, updateView;
    FloatingActionButton editButton, updateButton;
    boolean isEditMode = false;

    /**
     * Absolute path of the camera's target file. getFile sets it and the request-code-0 branch of
     * onActivityResult decodes from it.
     */
    String imagePath;
    private int FONT_REGULAR = Config.FONT_REGULAR;

    /**
     * Decodes the file with a power-of-two sample size that keeps both sides at or above 70 px.
     * For a 1000x800 image the loop halves to 500x400, 250x200 and 125x100, stops because 62 < 70,
     * and decodes with scale 8 to about 125x100. Returns null when the file cannot be opened.
     */
    private Bitmap decodeFile(File f) {
        try {

            final int REQUIRED_SIZE = 70;
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // This first pass reads only the dimensions into outWidth/outHeight and allocates no
            // pixels.
            o.inJustDecodeBounds = true;
            FileInputStream stream1 = new FileInputStream(f);
            BitmapFactory.decodeStream(stream1, null, o);
            // Find the correct scale value. It should be the power of 2.

            int width_tmp = o.outWidth, height_tmp = o.outHeight;
            int scale = 1;
            // Halving continues only while both halves stay at least 70, that is while the smaller
            // side is 140 or more. A side that starts at 70 or above therefore ends between 70 and
            // 139, and an image already smaller keeps scale 1.
            while (true) {
                if (width_tmp / 2 < REQUIRED_SIZE
                        || height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
                width_tmp /= 2;
                height_tmp /= 2;
                scale *= 2;
            }

            // Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            // A fresh stream is needed because the bounds pass has already read the first one.
            FileInputStream stream2 = new FileInputStream(f);
            Bitmap bitmap = BitmapFactory.decodeStream(stream2, null, o2);
            return bitmap;
        } catch (FileNotFoundException e) {
        }
        return null;
    }

    /**
     * Compresses at JPEG quality 10 of 100, which trades image quality for a small upload. Both
     * avatar branches pass the result to updateAvatar with the type "JPEG".
     */
    public byte[] getBytesFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 10, stream);
        return stream.toByteArray();
    }

    /**
     * Builds a timestamped file name such as image<millis>.jpg in a fixed directory and stores the
     * full path in imagePath as a side effect. It only returns the File object; the camera app
     * creates the file when it writes the photo.
     */
    public File getFile() {
        File cameraFile = null;
        File mediaStorageDir = new File("/sdcard/ProfileImage");
        // mkdir creates only this one directory level, and its result is not checked.
        if (!mediaStorageDir.exists()) mediaStorageDir.mkdir();
        String imageFileName = "image" + System.currentTimeMillis() + ".jpg";
        this.imagePath = "/sdcard/ProfileImage/" + imageFileName;
        cameraFile = new File(mediaStorageDir, imageFileName);
        return cameraFile;
    }

    public String getPath() {
        return imagePath;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // Camera result. The photo was written to imagePath through EXTRA_OUTPUT, so the
            // result intent is not read here.
            case 0:
                if (resultCode == RESULT_OK) {

                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    // Bounds-only decode, so this bitmap is null and only the outWidth/outHeight
                    // values are filled.
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath, bounds);
                    int originalSize = Math.max(bounds.outWidth, bounds.outHeight);

                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = false;
                    // Samples about one pixel in five per side, and the decoder may round this
                    // down to 4. A 4000x3000 photo then comes out near 1000x750 before
                    // compression.
                    opts.inSampleSize = 5;
                    bitmap = BitmapFactory.decodeFile(imagePath, opts);

                    avatarView.setImageBitmap(bitmap);

                    // Each upload makes a new dialog and stores it in the shared field, so the
                    // callback cancels whichever dialog the field holds when the task finishes.
                    progressDialog = new ProgressDialog(ProfileActivity.this);
                    progressDialog.setMessage(getString(AppResources.string.uploading));
                    progressDialog.show();

                    //upload the profile image
                    ProfileHelper.updateAvatar(
                            ProfileActivity.this,
                            getBytesFromBitmap(bitmap), "JPEG")
                            .continueWith(new Continuation<String, Object>() {

                                @Override
                                public Object then(Task<String> task) throws Exception {

                                    // Every outcome closes the dialog. The preview set on
                                    // avatarView above stays in place whether or not the upload
                                    // succeeds.
                                    if (task.isCancelled()) {
                                        progressDialog.cancel();
                                    } else if (task.isFaulted()) {
                                        progressDialog.cancel();
                                    } else {
                                        progressDialog.cancel();
                                        String value = task.getResult();
                                    }
                                    return null;
                                }
                            });

                }
                break;
            // Gallery result. The content URI comes from the picker, and the image is decoded at
            // full size with no sampling before it is compressed for upload.
            case 1:
                if (resultCode == RESULT_OK) {

                    Uri imgUri = data.getData();
                    InputStream inputStream;
                    try {
                        inputStream = getContentResolver().openInputStream(imgUri);
                        Bitmap image = BitmapFactory.decodeStream(inputStream);
                        // Closing has its own try, so a failed close does not stop the preview or
                        // the upload.
                        try {
                            inputStream.close();
                        } catch (IOException ignored) {
                        }

                        avatarView.setImageBitmap(image);

                        progressDialog = new ProgressDialog(ProfileActivity.this);
                        progressDialog.setMessage(getString(AppResources.string.uploading));
                        progressDialog.show();

                        //upload the profile image
                        ProfileHelper.updateAvatar(
                                ProfileActivity.this,
                                getBytesFromBitmap(image), "JPEG")
                                .continueWith(new Continuation<String, Object>() {

                                    @Override
                                    public Object then(Task<String> task) throws Exception {

                                        if (task.isCancelled()) {
                                            progressDialog.cancel();

                                        } else if (task.isFaulted()) {
                                            progressDialog.cancel();

                                        } else {
                                            try {
                                                progressDialog.cancel();
                                                String value = task.getResult();
                                            } catch (IllegalStateException e) {
                                            }

                                        }
                                        return null;
                                    }
                                });

                    } catch (FileNotFoundException e) {
                        // openInputStream failed, so only the message is shown and nothing is
                        // uploaded.
                        Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preventScreenShot(getWindow());
        setContentView(R.layout.activity_profile);
        setToolbarTitle(getString(R.string.profile));
        // Analytics errors are caught and printed, so they cannot stop the screen from building.
        try {
            GoogleAnalytics.setScreenView(this, "ProfileActivity");
        } catch (Exception e) {
            e.printStackTrace();
        }

        badgesLayout = (LinearLayout) findViewById(R.id.myBadgesView);
        avatarView = (SimpleDraweeView) findViewById(R.id.profileAvatar);
        nameView = (TextView) findViewById(R.id.profileName);
        userInfoView = (TextView) findViewById(R.id.userInfo);
        designationView = (TextView) findViewById(R.id.profileDesignation);
        final TextView versionView = (TextView) findViewById(R.id.profileVersion);
        editButton = (FloatingActionButton) findViewById(R.id.editor);
        updateButton = (FloatingActionButton) findViewById(R.id.update);

        savedView = (RelativeLayout) findViewById(R.id.SavedView);
        updateView = (RelativeLayout) findViewById(R.id.UpdateView);

        firstNameField = (EditText) findViewById(R.id.edit_firstName);
        lastNameField = (EditText) findViewById(R.id.edit_LastName);
        descriptionField = (EditText) findViewById(R.id.edit_description);
        saveButton = (TextView) findViewById(R.id.saveBtn);


        saveButton.setTypeface(Typefaces.get(this, FONT_REGULAR));

        // Tapping the avatar opens the gallery/camera chooser.
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selector();
            }
        });


        // This button only leaves the screen. Profile edits are stored only through updateButton.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog = new ProgressDialog(ProfileActivity.this);
                progressDialog.setMessage(getString(R.string.updating));
                progressDialog.show();

                // Sends the three edit fields plus two empty strings. On success it switches back
                // to the saved view and refreshes the header from the edit fields instead of
                // reading the database again.
                ProfileHelper.updateProfile(
                        getApplicationContext(),
                        firstNameField.getText().toString(),
                        lastNameField.getText().toString(),
                        descriptionField.getText().toString(),
                        "",
                        "")
                        .continueWith(new Continuation<DatabaseReference, Object>() {
                            @Override
                            public Object then(Task<DatabaseReference> task) throws Exception {
                                // When the update fails or is cancelled the dialog closes, and the
                                // edit view stays open with the typed text intact.
                                if (task.isFaulted()) {
                                    progressDialog.dismiss();
                                } else if (task.isCancelled()) {
                                    progressDialog.dismiss();
                                } else {
                                    progressDialog.dismiss();
                                    savedView.setVisibility(View.VISIBLE);
                                    updateView.setVisibility(View.GONE);
                                    nameView.setText(firstNameField.getText() + " " + lastNameField.getText());
                                    designationView.setText(descriptionField.getText());
                                }

                                return null;
                            }
                        });
            }
        });


        // Enters edit mode. It prefills the fields from the values the profile read stored and
        // swaps the saved panel for the edit panel.
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstNameField.setText(firstName);
                lastNameField.setText(lastName);
                descriptionField.setText(designation);
                savedView.setVisibility(View.GONE);
                updateView.setVisibility(View.VISIBLE);

            }
        });

        // Stays up until the user read answers, and every branch of the listener dismisses it.
        final ProgressDialog loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getResources().getString(AppResources.string.loading_text));
        loadingDialog.show();

        Toast.makeText(this, "B4: getting USER", Toast.LENGTH_SHORT);
        final String org = DataUtils.getOrganization(this);
        // Reads the node clientOrgRef / <organization> / users / <uid> once. Later changes to that
        // node do not update this screen.
        Helper.clientOrgRef(getApplicationContext())
                .child(org)
                .child("users").child(Helper.getUserUid(this)).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot user) {

                // A missing record is handled like a failed read: the dialog closes and the
                // activity backs out.
                if (user != null && user.exists()) {

                    loadingDialog.dismiss();
                    User userObject = user.getValue(User.class);

                    try {
                        ImageLoaderUtils.setProgressiveImage(avatarView, userObject.getAvatar());
                    } catch (IllegalStateException e) {
                    }

                    // The edit fields get the getFirstName(false)/getLastName(false) values, while
                    // the header below uses the no-argument getters.
                    firstName = userObject.getFirstName(false);
                    lastName = userObject.getLastName(false);
                    designation = userObject.getDesignation();

                    nameView.setText(userObject.getFirstName() + " " + userObject.getLastName());
                    // An empty phone string makes the email the visible contact line instead.
                    if (userObject.getPhone().equals("")) {
                        userInfoView.setText(userObject.getEmail());

                    } else {
                        userInfoView.setText(userObject.getPhone());
                    }

                    designationView.setText(userObject.getDesignation());

                    badgesLayout.setVisibility(View.VISIBLE);
                    // getBadges is checked on every pass, so a null list adds no badges, although
                    // badgesLayout has already been made visible.
                    for (int i = 0; userObject.getBadges() != null && i < userObject.getBadges().size(); i++) {

                        // The views are created now but attached only when the badge lookup
                        // finishes, so the row follows the order in which lookups complete, not
                        // the list order.
                        final SimpleDraweeView badgeImage = new SimpleDraweeView(ProfileActivity.this);
                        final TextView badgeName = new TextView(ProfileActivity.this);
                        final LinearLayout badgeLayout = new LinearLayout(ProfileActivity.this);

                        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                        badgeLayout.setOrientation(LinearLayout.VERTICAL);
                        badgeLayout.setGravity(Gravity.CENTER);
                        linearLayoutParams.setMargins(5, 0, 5, 0);
                        badgeLayout.setLayoutParams(linearLayoutParams);

                        // Converts 40 dp to pixels; at a display density of 2.0 this is 80 px
                        // square.
                        int dimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
                        badgeImage.setLayoutParams(new ViewGroup.LayoutParams(dimension, dimension));

                        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(dimension, dimension);
                        badgeName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        // Replaces the plain LayoutParams set above with LinearLayout params of
                        // the same size, which suit the vertical badgeLayout parent.
                        badgeImage.setLayoutParams(parms);

                        Helper.getBadge(getApplicationContext(), userObject.getBadges().get(i).getId()).continueWith(new Continuation<Badge, Object>() {
                            @Override
                            public Object then(Task<Badge> task) throws Exception {
                                // Runs once per badge when Helper.getBadge completes; the badge's
                                // image, name and container are added to the row only at this
                                // point.
                                Badge value = task.getResult();

                                ImageLoaderUtils.setProgressiveImage(badgeImage, value.getAvatar());

                                badgeName.setText(value.getName());

                                badgeLayout.addView(badgeImage);
                                badgeLayout.addView(badgeName);
                                badgesLayout.addView(badgeLayout);
                                return null;
                            }
                        });

                    }


                    try {
                        // Shows the text as "v" + versionCode + " b" + versionName; for example
                        // code 12 and name 1.4 give "v12 b1.4".
                        PackageInfo versionInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        String appName = versionInfo.versionName;
                        int versionCode = versionInfo.versionCode;
                        versionView.setText("v" + Integer.toString(versionCode) + " b" + appName);

                    } catch (PackageManager.NameNotFoundException e) {
                        Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }


                } else {
                    // No user record exists for this uid in the organization, so the screen
                    // closes.
                    loadingDialog.dismiss();

                    onBackPressed();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                loadingDialog.dismiss();
                onBackPressed();
            }
        });
    }

    /**
     * Builds a list dialog from the photo_picker array. Item 0 opens the gallery with request code
     * 1 and item 1 opens the camera with request code 0; onActivityResult's cases depend on these
     * code pairings.
     */
    public void selector() {
        AlertDialog.Builder chooseIntent = new AlertDialog.Builder(ProfileActivity.this);
        chooseIntent.setTitle(R.string.choose_image_from);
        String[] userOption = getResources().getStringArray(AppResources.array.photo_picker);

        chooseIntent.setItems(userOption, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        Intent i = new Intent(
                                Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        // Code 1 matches the gallery branch, which reads the content URI from the
                        // returned intent.
                        startActivityForResult(i, 1);
                        break;
                    case 1:
                        // getFile runs while this intent is built, so imagePath points at the new
                        // file before the camera starts.
                        Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes the full-size photo to the new file, not into the
                        // result intent. It gets the file as a FileProvider uri (authority: package
                        // name plus ".provider").
                        cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", getFile()));
                        // Code 0 matches the branch that decodes from imagePath.
                        startActivityForResult(cameraIntent, 0);
                        break;
                }
            }
        });
        chooseIntent.show();

    }


}
