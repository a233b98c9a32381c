/*
 * Full-screen image carousel for image URLs passed in the launching intent. GIF entries are shown
 * in a separate GIF view and other images through Fresco, with optional rotation and download. The
 * intent's "urls" list, or FormView.FormDataHolder's list when that is empty, and its "type" list
 * are stored in fields that the anonymous ImageListener reads by page position. Saving needs
 * storage permission: inline base64 data is decoded straight to a file, and other URLs go to
 * DownloadManagerWrapper.
 */
package com.renrirel.knownuggetssdk.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.customViews.fresco.FrescoHotSpotImageView;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;
import com.renrirel.knownuggetssdk.utils.DownloadManagerWrapper;
import com.renrirel.knownuggetssdk.utils.GifImageView;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.views.carouselView.ImageCarousel;
import com.renrirel.knownuggetssdk.views.carouselView.ImageListener;
import com.renrirel.knownuggetssdk.views.forms.FormView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class CarouselActivity extends BaseToolbarActivity {
    /**
     * Parallel lists indexed by carousel position; imageTypes may be shorter than imageUrls or
     * empty.
     */
    ArrayList imageUrls = new ArrayList();
    ArrayList imageTypes = new ArrayList();

    /**
     * Static bridge that lets the anonymous listener call the private saveImage.
     */
    static void saveImageFrom(CarouselActivity carouselActivity, Context context, String image) {
        carouselActivity.saveImage(context, image);
    }

    private void saveImage(Context context, String image) {
        // Without permission it only shows the explanation dialog and returns, so the user has to
        // tap download again after granting it.
        if (!PermissionDialogHelper.checkStoragePermission(context)) {
            new PermissionDialogHelper.PermissionDialogBuilder(context).setStoragePermission(true).build().showPermissionAlertDialog(context, context.getString(AppResources.string.download_storage_permission_message));
            return;
        }
        // Inline base64 images are written to disk directly, others go through the download manager
        if (image != null && image.contains("base64")) {
            FileOutputStream fileOutputStream;
            // A timestamped name such as /Download/Know/image<millis>.jpg keeps repeated saves
            // apart. The Know folder is created first if it is missing.
            String filePath = "/" + Environment.DIRECTORY_DOWNLOADS + "/Know/image" + System.currentTimeMillis() + ".jpg";
            try {
                // Resolved against external storage, so the file lands under the public
                // Downloads/Know folder.
                File file = new File(Environment.getExternalStorageDirectory() + filePath);
                if (file.exists()) {
                    file.delete();
                }
                // Creates the Know folder and any missing parents before the stream opens.
                file.getParentFile().mkdirs();
                fileOutputStream = new FileOutputStream(file);
                // Keeps only the part after the first comma; for "data:image/png;base64,AAAA" that
                // is "AAAA". With no comma, indexOf gives -1, so the whole string is decoded.
                String base64Data = image.substring(image.indexOf(",") + 1);
                // Flag 0 is Base64.DEFAULT.
                fileOutputStream.write(Base64.decode(base64Data, 0));
                fileOutputStream.close();
                Toast.makeText(context, AppResources.string.image_saved, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                // Failures are only logged; the user sees no toast.
                e.printStackTrace();
            }
            return;
        }
        // A null image does nothing at all.
        if (image != null) {
            DownloadManagerWrapper.downloadImage(context, image);
            Toast.makeText(context, AppResources.string.downloading, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        preventScreenShot(getWindow());
        setContentView(AppResources.layout.activity_carousel);
        // All carousel setup depends on the "urls" extra existing, even when it is empty.
        if (getIntent() != null && getIntent().getStringArrayListExtra("urls") != null) {
            // The form data holder's list is the fallback, used when the intent's list is empty.
            imageUrls = FormView.FormDataHolder.getImageUrls();
            if (getIntent().getStringArrayListExtra("urls") != null && getIntent().getStringArrayListExtra("urls").size() > 0) {
                imageUrls = getIntent().getStringArrayListExtra("urls");
            }
            if (getIntent().getStringArrayListExtra("type") != null && getIntent().getStringArrayListExtra("type").size() > 0) {
                imageTypes = getIntent().getStringArrayListExtra("type");
            }
            // isGif is passed negated to the image loaders as their final flag.
            final boolean isGif = getIntent().getBooleanExtra("isGif", false);
            ImageCarousel imageCarousel = (ImageCarousel) findViewById(AppResources.id.imageCarousel);
            // A true "hideRotateTool" extra hides the rotation and download controls.
            if (getIntent().getBooleanExtra("hideRotateTool", false)) {
                imageCarousel.hideRotationDonwloadController();
            }
            imageCarousel.setImageListener(new ImageListener() {
                @Override
                public void rotateImage(int position, float rotation, ImageView imageView) {
                    try {
                        ImageLoaderUtils.setProgressiveRotatedImage((FrescoHotSpotImageView) imageView, (String) CarouselActivity.this.imageUrls.get(position), rotation, !isGif);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void setImageForPosition(int position, ImageView imageView, FrameLayout frameLayout) {
                    // Missing types, a type list shorter than position, and any type other than
                    // "image/gif" all use the Fresco path and hide child 1, the GIF view.
                    if (CarouselActivity.this.imageTypes == null || CarouselActivity.this.imageTypes.size() <= position || !((String) CarouselActivity.this.imageTypes.get(position)).equals("image/gif")) {
                        frameLayout.getChildAt(1).setVisibility(View.GONE);
                        ImageLoaderUtils.setProgressiveImage((FrescoHotSpotImageView) imageView, (String) CarouselActivity.this.imageUrls.get(position), !isGif);
                        return;
                    }
                    // GIF entries show child 1 and load the URL into it instead.
                    frameLayout.getChildAt(1).setVisibility(View.VISIBLE);
                    ((GifImageView) frameLayout.getChildAt(1)).setGifImageUri((String) CarouselActivity.this.imageUrls.get(position), CarouselActivity.this);
                }

                @Override
                public void downloadImage(int position, ImageView imageView) {
                    if (NetworkUtils.isNetworkConnected(imageView.getContext())) {
                        // Because && binds tighter than ||, a null entry at this position triggers
                        // the malformed-URL toast, whatever the list's size.
                        if (CarouselActivity.this.imageUrls != null && CarouselActivity.this.imageUrls.get(position) == null || CarouselActivity.this.imageUrls.isEmpty()) {
                            Toast.makeText(imageView.getContext(), AppResources.string.image_url_malformed, Toast.LENGTH_SHORT).show();
                        } else {
                            CarouselActivity.saveImageFrom(CarouselActivity.this, imageView.getContext(), (String) CarouselActivity.this.imageUrls.get(position));
                        }
                    } else {
                        Toast.makeText(imageView.getContext(), AppResources.string.no_internet_connection, Toast.LENGTH_SHORT).show();
                    }
                }
            }, true);
            // The extra defaults to true, so download stays hidden unless the intent turns it off.
            imageCarousel.hideDownLoad(getIntent().getBooleanExtra("disableDownload", true));
            if (this.imageUrls != null) {
                // "POS" picks the starting page and defaults to the first.
                imageCarousel.setPageCount(this.imageUrls.size(), getIntent().getIntExtra("POS", 0));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Returns unless request 1235 came back empty or not granted (0 means granted). For
        // example, results {0} return here, while {-1} or an empty array fall through to the
        // prompt.
        if (requestCode != 1235 || grantResults.length > 0 && grantResults[0] == 0) {
            return;
        }
        PermissionDialogHelper.alertUserForPermission(this, 1235);
    }
}
