/*
 * Loads remote, local and resource images into Fresco drawee views, setting each view's
 * placeholder, failure and retry drawables, scale type and rounding before attaching a freshly
 * built controller. initializeImageLoader has to run first, because every other method goes
 * through Fresco's static pipeline and controller builder. Most loaders resolve the caller's URL
 * with MediaBaseUrlWrapper.returnMediaURl. On failure they ask returnMediaURlOnError for a
 * fallback and call themselves again with it, and an AtomicBoolean created per call keeps each
 * controller to one such reload. Some variants report success through ImageRenderListener or
 * ImageBitmapListener. A few resize the view after layout so its height follows the image's aspect
 * ratio, and the class holds no fields, so the only state shared between calls is Fresco's own
 * caches and the views passed in.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.common.util.UriUtil;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.customViews.fresco.FrescoHotSpotImageView;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds only static methods. Each call works on the view and URL it is given, plus Fresco's
 * process-wide singletons.
 */
public class ImageLoaderUtils {

    /**
     * Builds a pipeline config and initializes Fresco once per process. The other methods call
     * Fresco.getImagePipeline or Fresco.newDraweeControllerBuilder, so this must run before any of
     * them, typically from application startup.
     */
    public static void initializeImageLoader(Context context) {
        try {
            // Caps the main disk cache at 50,000,000 bytes, about 50 MB. Once that size is
            // reached, Fresco evicts older entries to make room.
            final DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(context)
                    .setMaxCacheSize(50000000L)
                    .build();

            // Downsampling lets the ResizeOptions used by the sized loaders shrink bitmaps during
            // decode, instead of decoding at full size and scaling afterwards.
            ImagePipelineConfig config = ImagePipelineConfig.newBuilder(context)
                    .setDownsampleEnabled(true)
                    .setMainDiskCacheConfig(diskCacheConfig)
                    .build();

            // The guard makes repeated calls harmless. A second call with a different context or
            // config is ignored, so the first configuration stays in force for the life of the
            // process.
            if (!Fresco.hasBeenInitialized())
                Fresco.initialize(context, config);

        } catch (Exception e) {
            // The exception is printed and not rethrown, so the caller cannot tell whether
            // initialization succeeded.
            e.printStackTrace();
        }
    }

    /**
     * Fetches the resolved URL into the disk cache only. It does not decode into memory, so a
     * later load of the same URL skips the network but still decodes. The data source that
     * prefetchToDiskCache returns is not kept, so the caller can neither wait for nor cancel the
     * prefetch.
     */
    public static void preLoadImage(String imageURL, Context context) {
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(MediaBaseUrlWrapper.INSTANCE.returnMediaURl(imageURL)))
                .setProgressiveRenderingEnabled(true)
                .build();
        // The context is passed as Fresco's caller context for this request.
        Fresco.getImagePipeline().prefetchToDiskCache(imageRequest, context);
    }

    /**
     * The cast selects the Uri overload of setImageURI. With a bare null, the call would be
     * ambiguous between the Uri and String overloads. The view gets a controller for no image,
     * which lets go of the image it held.
     */
    public static void releaseImage(SimpleDraweeView simpleDraweeView) {
        simpleDraweeView.setImageURI((Uri) null);
    }

    /**
     * Receives the fallback URL chosen by getControllerListener, together with the Throwable from
     * the failed load. It runs only when that URL is non-empty.
     */
    private interface FailureCallback {
        void onFailure(Throwable error, String imageURL);
    }

    // On failure, asks for the fallback media URL and hands it to the callback when there is one.
    private static ControllerListener<ImageInfo> getControllerListener(String imageURL, FailureCallback failureCallback) {
        // Only onFailure does anything. The other overrides are empty, so success, submit and
        // release pass without effect.
        return new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim) {
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                // The fallback is derived from imageURL, the URL the caller built its request
                // from, not from the controller id. Callers that pass a resolved URL therefore get
                // a fallback for the resolved form.
                String newURL = MediaBaseUrlWrapper.INSTANCE.returnMediaURlOnError(imageURL);
                // An empty fallback ends the chain. The view then stays in its failure state,
                // showing the failure image if one was set, and the callback is not run.
                if (!newURL.isEmpty()) {
                    failureCallback.onFailure(throwable, newURL);
                }
            }

            @Override
            public void onSubmit(String id, Object callerContext) {

            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
            }

            @Override
            public void onRelease(String id) {

            }

        };
    }

    /**
     * Loads a resolved URL with a centered placeholder and a FIT_CENTER image. It reports the
     * final image to the listener, and its own inline listener does the fallback reload, because
     * it also needs onFinalImageSet.
     */
    public static void setProgressiveImage(SimpleDraweeView simpleDraweeView, String url, ImageRenderListener listener) {
        String mediaUrl = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(url);
        Uri uri = Uri.parse(mediaUrl);
        // The flag is local to this call and captured by the listener, so it limits this
        // controller to one fallback reload. The recursive call creates its own fresh flag, so the
        // chain goes on for as long as returnMediaURlOnError keeps returning non-empty URLs.
        AtomicBoolean isRetrying = new AtomicBoolean(false);
        // The placeholder is drawn CENTER, unscaled. The loaded image uses FIT_CENTER, so it fits
        // inside the view with its aspect ratio kept.
        simpleDraweeView.getHierarchy().setPlaceholderImage(AppResources.drawable.placeholderpattern, ScalingUtils.ScaleType.CENTER);
        simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        // Progressive rendering lets a progressive JPEG show its coarse scans before the full
        // image arrives.
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();
        // Passing the view's current controller lets the builder reuse that controller instead of
        // allocating a new one when the view is reloaded.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(simpleDraweeView.getController())
                .setControllerListener(new ControllerListener<ImageInfo>() {
                    @Override
                    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                    }

                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        // Only the final image is reported. The partial progressive scans arrive
                        // in onIntermediateImageSet, which is left empty.
                        listener.onImageRenderSuccess(imageInfo);
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        // Because the flag is checked before it is set, a second failure reported
                        // by this same controller does not start another reload.
                        if (!isRetrying.get()) {
                            isRetrying.set(true);
                            // The fallback is computed from mediaUrl, the already resolved URL.
                            // The recursive call then passes it through returnMediaURl again, like
                            // any caller URL.
                            final String newUrl = MediaBaseUrlWrapper.INSTANCE.returnMediaURlOnError(mediaUrl);
                            if (!newUrl.isEmpty()) {
                                // The same listener travels with the reload, so the caller hears
                                // success from whichever URL finally loads.
                                setProgressiveImage(simpleDraweeView, newUrl, listener);
                            }

                        }
                    }

                    @Override
                    public void onIntermediateImageFailed(String id, Throwable throwable) {

                    }

                    @Override
                    public void onRelease(String id) {

                    }

                    @Override
                    public void onSubmit(String id, Object callerContext) {

                    }
                })
                .setAutoPlayAnimations(true)
                .build();
        simpleDraweeView.setController(controller);
    }

    /**
     * Loads a resolved URL into a portrait slot, with loading, failure and retry drawables and
     * tap-to-retry. The fallback reload goes through getControllerListener.
     */
    public static void setProgressiveImageVertical(SimpleDraweeView simpleDraweeView, String url1) {

        String url = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(url1);
        Uri uri = Uri.parse(url);
        AtomicBoolean isRetrying = new AtomicBoolean(false);
        // The three drawables cover the three states of the hierarchy: loading, failed, and failed
        // but retryable. Tap-to-retry below decides whether the retry image is used.
        simpleDraweeView.getHierarchy().setPlaceholderImage(AppResources.drawable.vertical_loading);
        simpleDraweeView.getHierarchy().setFailureImage(AppResources.drawable.vertical_failed);
        simpleDraweeView.getHierarchy().setRetryImage(AppResources.drawable.vertical_retry);
        simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setAutoPlayAnimations(true)
                .setOldController(simpleDraweeView.getController())
                .setTapToRetryEnabled(true)
                .setControllerListener(getControllerListener(url, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable error, String imageURL) {
                        if (!isRetrying.get()) {
                            isRetrying.set(true);
                            // The fallback URL re-enters through returnMediaURl, just as url1 did
                            // on the first call.
                            setProgressiveImageVertical(simpleDraweeView, imageURL);
                        }
                    }
                }))
                .build();

        simpleDraweeView.setController(controller);
    }

    /**
     * Does the same steps as the SimpleDraweeView overload, applied to the hierarchy and
     * controller of a FrescoHotSpotImageView. The fallback reload stays on this overload.
     */
    public static void setProgressiveImageVertical(FrescoHotSpotImageView frescoHotspotImageview, String url1) {

        String url = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(url1);
        AtomicBoolean isRetrying = new AtomicBoolean(false);
        Uri uri = Uri.parse(url);
        frescoHotspotImageview.getHierarchy().setPlaceholderImage(AppResources.drawable.vertical_loading);
        frescoHotspotImageview.getHierarchy().setFailureImage(AppResources.drawable.vertical_failed);
        frescoHotspotImageview.getHierarchy().setRetryImage(AppResources.drawable.vertical_retry);
        frescoHotspotImageview.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        ImageRequest imageRequest = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setAutoPlayAnimations(true)
                .setOldController(frescoHotspotImageview.getController())
                .setTapToRetryEnabled(true)
                .setControllerListener(getControllerListener(url, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable error, String imageURL) {
                        if (!isRetrying.get()) {
                            isRetrying.set(true);
                            // The recursion targets the FrescoHotSpotImageView overload, so the
                            // reload keeps using the hotspot view.
                            setProgressiveImageVertical(frescoHotspotImageview, imageURL);
                        }
                    }
                }))
                .build();

        frescoHotspotImageview.setController(controller);
    }

    /**
     * Loads a feed image resized toward width by height. A low-resolution request for the same URI
     * is shown first, and a black background fills any space that FIT_CENTER leaves around the
     * image.
     */
    public static void setProgressiveFeedImage(SimpleDraweeView simpleDraweeView, String url1, int width, int height) {

        AtomicBoolean isRetrying = new AtomicBoolean(false);
        String url = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(url1);
        Uri uri = Uri.parse(url);
        simpleDraweeView.getHierarchy().setPlaceholderImage(AppResources.drawable.placeholderpattern, ScalingUtils.ScaleType.CENTER);
        // The background layer sits behind the actual image. Where FIT_CENTER leaves bands above
        // and below a wide image, or beside a tall one, those bands show this black rectangle
        // instead of the view's parent.
        simpleDraweeView.getHierarchy().setBackgroundImage(simpleDraweeView.getContext().getResources().getDrawable(AppResources.drawable.rect_bg_black));
        simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        // The low-res request uses the same URI with no resize options. Fresco shows its result
        // until the main request below has an image, then swaps to the main result.
        ImageRequest lowResolutionRequest = ImageRequest.fromUri(uri);
        // ResizeOptions asks the decoder to shrink the bitmap toward width by height pixels, and
        // it does not enlarge smaller images. ResizeOptions requires both values to be positive.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setLowResImageRequest(lowResolutionRequest)
                .setOldController(simpleDraweeView.getController())
                .setAutoPlayAnimations(true)
                .setControllerListener(getControllerListener(url, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable error, String imageURL) {
                        if (!isRetrying.get()) {
                            isRetrying.set(true);
                            // The reload keeps the same width and height, so the fallback image is
                            // decoded at the same target size.
                            setProgressiveFeedImage(simpleDraweeView, imageURL, width, height);
                        }
                    }
                }))
                .build();
        simpleDraweeView.setController(controller);

    }

    /**
     * Loads a resolved URL with FIT_CENTER scaling, horizontal failure and retry drawables, and
     * tap-to-retry. If the resolved URL is null, it leaves the view untouched.
     */
    public static void setProgressiveImageFitCenter(SimpleDraweeView simpleDraweeView, String url1) {

        AtomicBoolean isRetrying = new AtomicBoolean(false);
        String url = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(url1);
        // Uri.parse would throw on a null string, so a null result from returnMediaURl returns
        // early, and the view keeps whatever it showed before.
        if (url == null) return;
        Uri uri = Uri.parse(url);
        simpleDraweeView.getHierarchy().setPlaceholderImage(AppResources.drawable.placeholderpattern);
        simpleDraweeView.getHierarchy().setFailureImage(AppResources.drawable.failed_horizontal);
        simpleDraweeView.getHierarchy().setRetryImage(AppResources.drawable.retry_horizontal);
        simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(simpleDraweeView.getController())
                .setTapToRetryEnabled(true)
                .setControllerListener(getControllerListener(url, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable error, String imageURL) {

                        if (!isRetrying.get()) {
                            isRetrying.set(true);
                            // The reload recurses into this same method, so the null check and the
                            // drawables apply again to the fallback URL.
                            setProgressiveImageFitCenter(simpleDraweeView, imageURL);
                        }
                    }
                }))
                .build();

        simpleDraweeView.setController(controller);


    }


    /**
     * Sizes the view so its height matches the w by h aspect ratio at the width the view is laid
     * out to. The layout params are ConstraintLayout ones, so the view is expected to sit in a
     * ConstraintLayout.
     */
    public static void setImageDimensionToDrawable(SimpleDraweeView simpleDraweeView, int w, int h) {

        // Resetting to MATCH_PARENT in both directions makes the next layout pass measure the view
        // at the full available width. That width becomes the basis for the ratio.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        simpleDraweeView.setLayoutParams(layoutParams);
        // The global layout listener fires after each layout pass of the view tree. Only then is
        // the measured width of the view known.
        final ViewTreeObserver.OnGlobalLayoutListener vto = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Passes where the view has not yet been measured are skipped, and the listener
                // stays registered until a pass reports a positive width.
                if (simpleDraweeView.getMeasuredWidth() > 0) {
                    // The listener is removed before the new params are applied. Setting params
                    // triggers another layout pass, which would otherwise call this listener
                    // again.
                    simpleDraweeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    int originalImageWidth = w;
                    int originalImageHeight = h;
                    int windowWidth = 0;
                    float ratio = 0;

                    windowWidth = simpleDraweeView.getMeasuredWidth();

                    // The ratio is image pixels per view pixel. For w=1080 and a measured width of
                    // 540, the ratio is 2.0.
                    ratio = (float) originalImageWidth / windowWidth;

                    if (originalImageWidth >= originalImageHeight) {
                        // Continuing the example, h=720 gives Math.round(720 / 2.0) = 360, so the
                        // view becomes 540 by 360 and keeps the 3:2 ratio.
                        int scalledHeight = Math.round((float) originalImageHeight / ratio);
                        ConstraintLayout.LayoutParams layoutParams1 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, scalledHeight);
                        simpleDraweeView.setLayoutParams(layoutParams1);
                        GenericDraweeHierarchy generic = simpleDraweeView.getHierarchy();
                        // FIT_CENTER keeps the image inside the resized view without distortion,
                        // even when rounding the height is off by a pixel.
                        generic.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);

                    } else {
                        // A portrait image uses the same formula. For w=720, h=1080 and a width of
                        // 540, the ratio is about 1.333, and the height becomes 810.
                        int scalledHeight = Math.round((float) originalImageHeight / ratio);
                        ConstraintLayout.LayoutParams layoutParams1 = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, scalledHeight);
                        simpleDraweeView.setLayoutParams(layoutParams1);
                        GenericDraweeHierarchy generic = simpleDraweeView.getHierarchy();
                        generic.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                    }


                }
            }
        };
        simpleDraweeView.getViewTreeObserver().addOnGlobalLayoutListener(vto);

    }

    /**
     * Builds a request only to obtain its source URI for the drawable resource. The request object
     * itself is never submitted, and setImageURI loads that URI into the view with FIT_CENTER
     * scaling.
     */
    public static void setProgressiveImaageFromDrawable(SimpleDraweeView simpleDraweeView, int resourceId) {

        ImageRequest request = ImageRequestBuilder.newBuilderWithResourceId(resourceId).build();
        simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        simpleDraweeView.setImageURI(request.getSourceUri());
    }

    /**
     * Takes a ready Uri, so there is no base URL resolution, no fallback reload and no listener.
     * Placeholder and image both use CENTER_CROP, so the thumbnail fills the view and its edges
     * are cropped.
     */
    public static void setProgressiveTaskThumbnail(SimpleDraweeView simpleDraweeView, Uri url, int width, int height) {
        simpleDraweeView.getHierarchy().setPlaceholderImage(AppResources.drawable.placeholderpattern, ScalingUtils.ScaleType.CENTER_CROP);
        simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(url)
                .setProgressiveRenderingEnabled(true)
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(simpleDraweeView.getController())
                .build();
        simpleDraweeView.setController(controller);
    }

    /**
     * Does the same as the sized feed loader, without ResizeOptions. The low-res request and the
     * main request therefore ask for the same image at full size.
     */
    public static void setProgressiveFeedImage(SimpleDraweeView simpleDraweeView, String url1) {
        String url = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(url1);
        Uri uri = Uri.parse(url);
        AtomicBoolean isRetrying = new AtomicBoolean(false);
        simpleDraweeView.getHierarchy().setPlaceholderImage(AppResources.drawable.placeholderpattern, ScalingUtils.ScaleType.CENTER);
        simpleDraweeView.getHierarchy().setBackgroundImage(simpleDraweeView.getContext().getResources().getDrawable(AppResources.drawable.rect_bg_black));
        simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);

        ImageRequest lowResolutionRequest = ImageRequest.fromUri(uri);

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setLowResImageRequest(lowResolutionRequest)
                .setOldController(simpleDraweeView.getController())
                .setAutoPlayAnimations(true)
                .setControllerListener(getControllerListener(url, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable error, String imageURL) {
                        if (!isRetrying.get()) {
                            isRetrying.set(true);
                            // The reload uses this two-argument overload, so the fallback is also
                            // loaded without a target size.
                            setProgressiveFeedImage(simpleDraweeView, imageURL);
                        }
                    }
                }))
                .build();
        simpleDraweeView.setController(controller);

    }

    /**
     * Loads a resolved URL with a placeholder resource chosen by the caller, and uses FIT_XY.
     * FIT_XY stretches the image to the view's bounds in both directions, without keeping its
     * aspect ratio.
     */
    public static void setProgressiveProImage(SimpleDraweeView simpleDraweeView, String urL1, int placeHolder) {
        String url = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(urL1);
        Uri uri = Uri.parse(url);
        AtomicBoolean isRetrying = new AtomicBoolean(false);
        simpleDraweeView.getHierarchy().setPlaceholderImage(placeHolder);
        simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(simpleDraweeView.getController())
                .setControllerListener(getControllerListener(url, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable error, String imageURL) {
                        if (!isRetrying.get()) {
                            isRetrying.set(true);
                            // The caller's placeholder is carried into the reload, so the fallback
                            // attempt shows the same placeholder.
                            setProgressiveProImage(simpleDraweeView, imageURL, placeHolder);
                        }
                    }
                }))
                .build();
        simpleDraweeView.setController(controller);
    }

    /**
     * Loads a resolved URL decoded toward 80 by 80 pixels and stretched with FIT_XY. The small
     * decode keeps memory low for images shown at a small size.
     */
    public static void setProgressiveProImage(SimpleDraweeView simpleDraweeView, String urL1) {
        String url = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(urL1);
        Uri uri = Uri.parse(url);
        AtomicBoolean isRetrying = new AtomicBoolean(false);
        simpleDraweeView.getHierarchy().setPlaceholderImage(AppResources.drawable.placeholderpattern, ScalingUtils.ScaleType.CENTER);
        simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(80, 80))
                .setProgressiveRenderingEnabled(true)
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(simpleDraweeView.getController())
                .setControllerListener(getControllerListener(url, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable error, String imageURL) {
                        if (!isRetrying.get()) {
                            isRetrying.set(true);
                            setProgressiveProImage(simpleDraweeView, imageURL);
                        }
                    }
                }))
                .build();
        simpleDraweeView.setController(controller);
    }

    /**
     * Does the same as setProgressiveImageCenterCrop(view, url), except that animation autoplay is
     * not turned on. An animated image here stays on its first frame unless something else starts
     * it.
     */
    public static void setProgressiveImageCentreCrop(SimpleDraweeView simpleDraweeView, String url1) {
        String url = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(url1);
        Uri uri = Uri.parse(url);
        AtomicBoolean isRetrying = new AtomicBoolean(false);
        simpleDraweeView.getHierarchy().setPlaceholderImage(AppResources.drawable.placeholderpattern, ScalingUtils.ScaleType.CENTER_CROP);
        simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(simpleDraweeView.getController())
                .setControllerListener(getControllerListener(url, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable error, String imageURL) {
                        if (!isRetrying.get()) {
                            isRetrying.set(true);
                            setProgressiveImageCentreCrop(simpleDraweeView, imageURL);
                        }
                    }
                }))
                .build();
        simpleDraweeView.setController(controller);
    }

    /**
     * Delegates with useBaseurl set to true, so url1 is resolved through returnMediaURl.
     */
    public static void setProgressiveImageCenterCrop(SimpleDraweeView simpleDraweeView, String urL1) {
        setProgressiveImageCenterCrop(simpleDraweeView, urL1, true);
    }

    /**
     * When useBaseurl is false, url1 is parsed as given. This lets callers pass a full URL that
     * must not be rewritten.
     */
    public static void setProgressiveImageCenterCrop(SimpleDraweeView simpleDraweeView, String url1, boolean useBaseurl) {
        // The parameter itself is reassigned, so getControllerListener below receives the resolved
        // URL when useBaseurl is true.
        if (useBaseurl)
            url1 = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(url1);
        Uri uri = Uri.parse(url1);
        AtomicBoolean isRetrying = new AtomicBoolean(false);
        simpleDraweeView.getHierarchy().setPlaceholderImage(AppResources.drawable.placeholderpattern, ScalingUtils.ScaleType.CENTER_CROP);
        simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setAutoPlayAnimations(true)
                .setOldController(simpleDraweeView.getController())
                .setControllerListener(getControllerListener(url1, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable error, String imageURL) {
                        if (!isRetrying.get()) {
                            isRetrying.set(true);
                            // The reload keeps useBaseurl. When it is true, the fallback URL is
                            // passed through returnMediaURl once more.
                            setProgressiveImageCenterCrop(simpleDraweeView, imageURL, useBaseurl);
                        }
                    }
                }))
                .build();
        simpleDraweeView.setController(controller);
    }

    /**
     * Loads a resolved URL stretched with FIT_XY over a FIT_CENTER placeholder, with tap-to-retry
     * and animation autoplay. No retry drawable is set, so the hierarchy's default is used while a
     * retry is pending.
     */
    public static void setProgressiveImageFitXY(SimpleDraweeView simpleDraweeView, String url1) {
        String url = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(url1);
        Uri uri = Uri.parse(url);
        AtomicBoolean isRetrying = new AtomicBoolean(false);
        simpleDraweeView.getHierarchy().setPlaceholderImage(AppResources.drawable.placeholderpattern, ScalingUtils.ScaleType.FIT_CENTER);
        simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(simpleDraweeView.getController())
                .setTapToRetryEnabled(true)
                .setAutoPlayAnimations(true)
                .setControllerListener(getControllerListener(url, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable error, String imageURL) {
                        if (!isRetrying.get()) {
                            isRetrying.set(true);
                            setProgressiveImageFitXY(simpleDraweeView, imageURL);
                        }
                    }
                }))
                .build();
        simpleDraweeView.setController(controller);
    }

    /**
     * Builds a URI with the local resource scheme and the decimal resource id as its path, which
     * Fresco's local resource fetcher can load. The hierarchy is left as it is, and no scale type
     * or placeholder is set.
     */
    public static void setImageFromDrawable(SimpleDraweeView simpleDraweeView, int resourceId) {
        simpleDraweeView.setImageURI(new Uri.Builder()
                .scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
                .path(String.valueOf(resourceId))
                .build());
    }

    /**
     * The cast throws ClassCastException when the ImageView is not a SimpleDraweeView. Callers may
     * pass only drawee views typed as ImageView.
     */
    public static void setImageFromDrawable(ImageView imageView) {
        ((SimpleDraweeView) imageView).setImageURI(new Uri.Builder()
                .scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
                .path(String.valueOf(AppResources.drawable.placeholderpattern))
                .build());
    }

    /**
     * Does the same as the resource-id overload, always showing placeholderpattern as the image
     * itself rather than as a placeholder.
     */
    public static void setImageFromDrawable(SimpleDraweeView simpleDraweeView) {
        simpleDraweeView
                .setImageURI(new Uri.Builder()
                        .scheme(UriUtil.LOCAL_RESOURCE_SCHEME) // "res"
                        .path(String.valueOf(AppResources.drawable.placeholderpattern))
                        .build());
    }


    /**
     * Loads a URL stretched with FIT_XY, and uses failed_horizontal when loading fails.
     * Tap-to-retry is explicitly off, so a failed load stays on the failure image unless the
     * fallback URL succeeds.
     */
    public static void setImageFitXY(SimpleDraweeView simpleDraweeView, String urL1, boolean useBaseurl) {
        String url = urL1;
        // With useBaseurl false, urL1 is used as is, and the fallback is then derived from that
        // unresolved string.
        if (useBaseurl)
            url = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(url);
        Uri uri = Uri.parse(url);
        AtomicBoolean isRetrying = new AtomicBoolean(false);
        simpleDraweeView.getHierarchy().setPlaceholderImage(AppResources.drawable.placeholderpattern);
        simpleDraweeView.getHierarchy().setFailureImage(AppResources.drawable.failed_horizontal);
        simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setAutoPlayAnimations(true)
                .setOldController(simpleDraweeView.getController())
                .setTapToRetryEnabled(false)
                .setControllerListener(getControllerListener(url, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable error, String imageURL) {
                        if (!isRetrying.get()) {
                            isRetrying.set(true);
                            setImageFitXY(simpleDraweeView, imageURL, useBaseurl);
                        }
                    }
                }))
                .build();
        simpleDraweeView.setController(controller);
    }

    /**
     * Loads a resolved URL stretched with FIT_XY. The placeholder comes from a color resource, so
     * the slot is filled with that color until the image arrives. No failure image is set.
     */
    public static void setThumbnailFitXY(SimpleDraweeView simpleDraweeView, String url1) {
        String url = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(url1);
        Uri uri = Uri.parse(url);
        AtomicBoolean isRetrying = new AtomicBoolean(false);
        simpleDraweeView.getHierarchy().setPlaceholderImage(AppResources.color.colorBlack);
        simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setAutoPlayAnimations(true)
                .setOldController(simpleDraweeView.getController())
                .setTapToRetryEnabled(false)
                .setControllerListener(getControllerListener(url, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable error, String imageURL) {
                        if (!isRetrying.get()) {
                            isRetrying.set(true);
                            setThumbnailFitXY(simpleDraweeView, imageURL);
                        }
                    }
                }))
                .build();
        simpleDraweeView.setController(controller);
    }

    /**
     * Delegates with useBaseurl set to true.
     */
    public static void setImageFitXY(SimpleDraweeView simpleDraweeView, String url1) {

        setImageFitXY(simpleDraweeView, url1, true);
    }


    /**
     * Loads a resolved URL with a CENTER_CROP placeholder and a FIT_CENTER image. The fallback
     * reload goes through getControllerListener.
     */
    public static void setProgressiveImage(SimpleDraweeView simpleDraweeView, String urL1) {

        String url = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(urL1);
        Uri uri = Uri.parse(url);
        AtomicBoolean isRetrying = new AtomicBoolean(false);
        simpleDraweeView.getHierarchy().setPlaceholderImage(AppResources.drawable.placeholderpattern, ScalingUtils.ScaleType.CENTER_CROP);
        simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(simpleDraweeView.getController())
                .setControllerListener(getControllerListener(url, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable error, String imageURL) {
                        if (!isRetrying.get()) {
                            isRetrying.set(true);
                            setProgressiveImage(simpleDraweeView, imageURL);
                        }
                    }
                }))
                .build();
        simpleDraweeView.setController(controller);
    }


    /**
     * Loads a resolved URL into a view with corners rounded to 4 dp and a 2-pixel border. The
     * rounding params are stored on the hierarchy, so they stay in effect for later loads into the
     * same view.
     */
    public static void setProgressiveImage(SimpleDraweeView simpleDraweeView, String urL1, boolean withBorder) {

        String url = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(urL1);
        Uri uri = Uri.parse(url);
        AtomicBoolean isRetrying = new AtomicBoolean(false);
        simpleDraweeView.getHierarchy().setPlaceholderImage(AppResources.drawable.placeholderpattern, ScalingUtils.ScaleType.CENTER);
        simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        // The corner radius is given in pixels, so 4.0f dp is converted with the view's resources
        // before use.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(UIUtils.dp2px(simpleDraweeView.getResources(), 4.0f));
        roundingParams.setBorder(Color.parseColor("#D9DDDD"), 2.0f);
        // Turning off circle rounding keeps the corner radius in charge. Otherwise the whole image
        // would be clipped to a circle.
        roundingParams.setRoundAsCircle(false);
        simpleDraweeView.getHierarchy().setRoundingParams(roundingParams);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(simpleDraweeView.getController())
                .setControllerListener(getControllerListener(url, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable error, String imageURL) {
                        if (!isRetrying.get()) {
                            isRetrying.set(true);
                            setProgressiveImage(simpleDraweeView, imageURL, withBorder);
                        }
                    }
                }))
                .build();
        simpleDraweeView.setController(controller);
    }


    /**
     * Delegates with useBaseUrl set to true.
     */
    public static void setProgressiveImage(FrescoHotSpotImageView frescoHotspotImageview, String url2) {
        setProgressiveImage(frescoHotspotImageview, url2, true);
    }


    /**
     * Loads either a URL or an inline base64 payload into a hotspot view, with a FIT_CENTER
     * loading placeholder, animation autoplay and a fallback reload.
     */
    public static void setProgressiveImage(FrescoHotSpotImageView frescoHotspotImageview, String url2, boolean useBaseUrl) {

        String url = (useBaseUrl) ? MediaBaseUrlWrapper.INSTANCE.returnMediaURl(url2) : url2;
        AtomicBoolean isRetrying = new AtomicBoolean(false);

        ImageRequest request;
        // Base64 data is loaded through a local image file instead of the URL
        if (url.contains("base64")) {
            // The text after the first comma is handed to FileHelper.getImageFile. If there is no
            // comma, indexOf returns -1, so substring(0) passes the whole string.
            File cacheDir = FileHelper.getImageFile(frescoHotspotImageview.getContext(), url.substring(url.indexOf(",") + 1));
            // The returned file is loaded through a file URI, so the image comes from local
            // storage and not from the network.
            Uri uri = Uri.fromFile(cacheDir);
            request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setProgressiveRenderingEnabled(true)
                    .build();
        } else {

            Uri uri = Uri.parse(url);
            request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setProgressiveRenderingEnabled(true)
                    .build();
        }
        frescoHotspotImageview.getHierarchy().setPlaceholderImage(AppResources.drawable.vertical_loading, ScalingUtils.ScaleType.FIT_CENTER);

        frescoHotspotImageview.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);


        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setAutoPlayAnimations(true)
                .setOldController(frescoHotspotImageview.getController())
                .setControllerListener(getControllerListener(url, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable error, String imageURL) {
                        if (!isRetrying.get()) {
                            isRetrying.set(true);
                            // The reload keeps useBaseUrl, so a fallback URL is resolved again
                            // only when the first call resolved its input.
                            setProgressiveImage(frescoHotspotImageview, imageURL, useBaseUrl);
                        }
                    }
                }))
                .build();
        frescoHotspotImageview.setController(controller);

    }

    /**
     * Loads a resolved URL decoded toward width by height pixels and fitted with FIT_CENTER over
     * the rect_bg_placeholder drawable. The retry keeps the same target size.
     */
    public static void setProgressiveTaskImage(SimpleDraweeView simpleDraweeView, String url1, int width, int height) {
        String url = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(url1);
        Uri uri = Uri.parse(url);
        AtomicBoolean isRetrying = new AtomicBoolean(false);
        simpleDraweeView.getHierarchy().setPlaceholderImage(AppResources.drawable.rect_bg_placeholder);
        simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .setResizeOptions(new ResizeOptions(width, height))
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(simpleDraweeView.getController())
                .setControllerListener(getControllerListener(url, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable error, String imageURL) {
                        if (!isRetrying.get()) {
                            isRetrying.set(true);
                            setProgressiveTaskImage(simpleDraweeView, imageURL, width, height);
                        }
                    }
                }))
                .build();
        simpleDraweeView.setController(controller);
    }

    /**
     * Loads a resolved URL decoded toward width by height pixels, with CENTER_CROP for both
     * placeholder and image. Each call logs the requested size under the tag imageUtils.
     */
    public static void setProgressiveImageCenterCrop(SimpleDraweeView simpleDraweeView, String urL1, int width, int height) {
        String url = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(urL1);
        Log.d("imageUtils", "w: " + width + "h: " + height);
        Uri uri = Uri.parse(url);
        AtomicBoolean isRetrying = new AtomicBoolean(false);
        simpleDraweeView.getHierarchy().setPlaceholderImage(AppResources.drawable.placeholderpattern, ScalingUtils.ScaleType.CENTER_CROP);
        simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(width, height))
                .setProgressiveRenderingEnabled(true)
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(simpleDraweeView.getController())
                .setControllerListener(getControllerListener(url, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable error, String imageURL) {
                        if (!isRetrying.get()) {
                            isRetrying.set(true);
                            setProgressiveImageCenterCrop(simpleDraweeView, imageURL, width, height);
                        }
                    }
                }))
                .build();
        simpleDraweeView.setController(controller);
    }

    /**
     * Loads a resolved URL with CENTER_CROP and decodes it small, toward 50 by 50 pixels.
     */
    public static void setProgressiveImageCenterCropResize(SimpleDraweeView simpleDraweeView, String url1) {
        String url = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(url1);
        Uri uri = Uri.parse(url);
        AtomicBoolean isRetrying = new AtomicBoolean(false);
        simpleDraweeView.getHierarchy().setPlaceholderImage(AppResources.drawable.placeholderpattern, ScalingUtils.ScaleType.CENTER_CROP);
        simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setResizeOptions(new ResizeOptions(50, 50))
                .setProgressiveRenderingEnabled(true)
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(simpleDraweeView.getController())
                .setControllerListener(getControllerListener(url, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable error, String imageURL) {
                        if (!isRetrying.get()) {
                            isRetrying.set(true);
                            setProgressiveImageCenterCrop(simpleDraweeView, imageURL);
                        }
                    }
                }))
                .build();
        simpleDraweeView.setController(controller);
    }


    /**
     * Loads a resolved URL with CENTER_CROP and reports the final image to the listener. No
     * placeholder is set here, so the view shows whatever placeholder its hierarchy already has.
     */
    public static void setProgressiveImageWithCallback(SimpleDraweeView imgUserProfile, String urL1, ImageRenderListener listener) {
        String url = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(urL1);
        Uri uri = Uri.parse(url);
        AtomicBoolean isRetrying = new AtomicBoolean(false);
        imgUserProfile.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(imgUserProfile.getController())
                .setControllerListener(new ControllerListener<ImageInfo>() {
                    @Override
                    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                    }

                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        listener.onImageRenderSuccess(imageInfo);
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        if (!isRetrying.get()) {
                            isRetrying.set(true);
                            // The fallback is derived from the resolved url. An empty fallback
                            // ends the attempt without telling the listener anything.
                            String newurl = MediaBaseUrlWrapper.INSTANCE.returnMediaURlOnError(url);
                            if (!newurl.isEmpty()) {
                                setProgressiveImageWithCallback(imgUserProfile, newurl, listener);
                            }


                        }
                    }

                    @Override
                    public void onIntermediateImageFailed(String id, Throwable throwable) {

                    }

                    @Override
                    public void onRelease(String id) {

                    }

                    @Override
                    public void onSubmit(String id, Object callerContext) {

                    }
                })
                .setAutoPlayAnimations(true)
                .build();
        imgUserProfile.setController(controller);
    }

    /**
     * Loads a URL with a forced rotation, a CENTER_CROP placeholder and a FIT_CENTER image.
     * useBaseUrl controls whether the URL is resolved first, and it is kept for the fallback
     * reload.
     */
    public static void setProgressiveRotatedImage(FrescoHotSpotImageView view, String url, float rotationAngle, boolean useBaseUrl) {

        String finalUrl = (useBaseUrl) ? MediaBaseUrlWrapper.INSTANCE.returnMediaURl(url) : url;
        Uri uri = Uri.parse(finalUrl);
        AtomicBoolean isRetrying = new AtomicBoolean(false);

        view.getHierarchy().setPlaceholderImage(AppResources.drawable.placeholderpattern, ScalingUtils.ScaleType.CENTER_CROP);
        view.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        // The float angle is cast to int, which drops the fraction, for example 90.9f becomes 90.
        // Fresco rotates the decoded image by that many degrees.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setRotationOptions(RotationOptions.forceRotation((int) rotationAngle))
                .setProgressiveRenderingEnabled(true)
                .build();

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(view.getController())
                .setControllerListener(getControllerListener(finalUrl, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable error, String imageURL) {
                        if (!isRetrying.get()) {
                            isRetrying.set(true);
                            setProgressiveRotatedImage(view, imageURL, rotationAngle, useBaseUrl);
                        }
                    }
                }))
                .build();
        view.setController(controller);
    }


    /**
     * Replaces the view's hierarchy with a new one rounded at a 6-pixel corner radius, then loads
     * a resolved URL with CENTER_CROP. style 0 selects rect_bg_placeholder, and any other value
     * selects placeholderpattern.
     */
    public static void setProgressiveImageWithRoundedCorners(SimpleDraweeView imgUserProfile, String urL1, int style, Context context) {

        String url = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(urL1);

        int placeholderStyle = (style == 0) ? AppResources.drawable.rect_bg_placeholder : AppResources.drawable.placeholderpattern;
        AtomicBoolean isRetrying = new AtomicBoolean(false);
        // fromCornersRadius takes pixels, so the radius is 6 px on every screen density and is not
        // scaled as dp would be.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(6);

        GenericDraweeHierarchy hierarchy =
                new GenericDraweeHierarchyBuilder(context.getResources())
                        .setRoundingParams(roundingParams)
                        .build();

        // The new hierarchy replaces the old one before the placeholder and scale type are set.
        // Setting them first would put them on a hierarchy that is about to be discarded. Any
        // failure or retry drawables set earlier on the view are lost here too.
        imgUserProfile.setHierarchy(hierarchy);

        Uri uri = Uri.parse(url);


        imgUserProfile.getHierarchy().setPlaceholderImage(placeholderStyle);
        imgUserProfile.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(imgUserProfile.getController())
                .setControllerListener(getControllerListener(url, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable error, String imageURL) {
                        if (!isRetrying.get()) {
                            isRetrying.set(true);
                            setProgressiveImageWithRoundedCorners(imgUserProfile, imageURL, style, context);
                        }
                    }
                }))
                .build();
        imgUserProfile.setController(controller);
    }

    /**
     * Loads a resolved URL and, when both dimensions are given, sizes the view to their aspect
     * ratio at once. It sizes the view again from the decoded image's real dimensions once the
     * image has loaded.
     */
    public static void setProgressiveImageWithDynamicHeight(SimpleDraweeView imgUserProfile, String urL1, Long width, Long height) {
        String url = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(urL1);

        Uri uri = Uri.parse(url);
        AtomicBoolean isRetrying = new AtomicBoolean(false);

        if (width != null && height != null) {
            // Math.toIntExact throws ArithmeticException when a Long falls outside the int range,
            // so dimensions must fit in an int.
            setImageDimensionToDrawable(imgUserProfile, Math.toIntExact(width), Math.toIntExact(height));
        }
        // The placeholder is stretched with FIT_XY, so it fills whatever height the first sizing
        // pass gives the view.
        imgUserProfile.getHierarchy().setPlaceholderImage(AppResources.drawable.vertical_loading, ScalingUtils.ScaleType.FIT_XY);
        imgUserProfile.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(imgUserProfile.getController())
                .setControllerListener(new ControllerListener<ImageInfo>() {
                    @Override
                    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {


                    }

                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        if (width != null && height != null) {
                            // The decoded width and height take over from the caller's estimate.
                            // Resizing happens only when the caller supplied both values, so a
                            // call with nulls leaves the view's layout alone.
                            setImageDimensionToDrawable(imgUserProfile, imageInfo.getWidth(), imageInfo.getHeight());
                        }
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        if (!isRetrying.get()) {
                            isRetrying.set(true);
                            String newurl = MediaBaseUrlWrapper.INSTANCE.returnMediaURlOnError(url);
                            if (!newurl.isEmpty()) {
                                // The reload passes the original width and height, so the view is
                                // presized from the caller's values again before the fallback
                                // loads.
                                setProgressiveImageWithDynamicHeight(imgUserProfile, newurl, width, height);
                            }
                        }
                    }

                    @Override
                    public void onIntermediateImageFailed(String id, Throwable throwable) {

                    }

                    @Override
                    public void onRelease(String id) {

                    }

                    @Override
                    public void onSubmit(String id, Object callerContext) {

                    }
                })
                .build();
        imgUserProfile.setController(controller);
    }

    /**
     * Loads a resolved URL with FIT_CENTER over the kn_staff_badge_bg placeholder. The fallback
     * reload goes through getControllerListener.
     */
    public static void setProgressiveStaffImage(SimpleDraweeView imgUserProfile, String urL1) {
        String url = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(urL1);
        Uri uri = Uri.parse(url);
        AtomicBoolean isRetrying = new AtomicBoolean(false);
        imgUserProfile.getHierarchy().setPlaceholderImage(AppResources.drawable.kn_staff_badge_bg, ScalingUtils.ScaleType.FIT_CENTER);
        imgUserProfile.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(imgUserProfile.getController())
                .setControllerListener(getControllerListener(url, new FailureCallback() {
                    @Override
                    public void onFailure(Throwable error, String imageURL) {
                        if (!isRetrying.get()) {
                            isRetrying.set(true);
                            setProgressiveStaffImage(imgUserProfile, imageURL);
                        }
                    }
                }))
                .build();
        imgUserProfile.setController(controller);
    }

    /**
     * Shows a resolved URL in the view and, in addition, hands the decoded Bitmap to the listener.
     * To do this, it runs its own pipeline fetch of the same request next to the controller's
     * fetch.
     */
    public static void setProgressiveImageWithBitmapCallback(SimpleDraweeView imgUserProfile, String urL1, ImageBitmapListener listener, Context context) {
        String url = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(urL1);
        Uri uri = Uri.parse(url);
        AtomicBoolean isRetrying = new AtomicBoolean(false);
        imgUserProfile.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        ImagePipeline imagePipeline = Fresco.getImagePipeline();

        // HIGH priority moves this request ahead of normal ones in the pipeline queue. FULL_FETCH
        // as the lowest permitted level allows every source, including the network.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .setRequestPriority(Priority.HIGH)
                .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH).build();
        // The independent fetch starts immediately, before the controller is attached. It is held
        // in an AtomicReference because onSubmit can swap in a new data source after a release.
        final AtomicReference<DataSource<CloseableReference<CloseableImage>>>
                dataSource = new AtomicReference<>(imagePipeline.fetchDecodedImage(request, context));
        // Becomes true once a non-null bitmap reaches the listener. onSubmit reads it to avoid
        // fetching again after delivery.
        final AtomicBoolean delivered = new AtomicBoolean(false);

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(imgUserProfile.getController())
                .setControllerListener(new ControllerListener<ImageInfo>() {
                    @Override
                    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {


                    }

                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {

                        // Hands the decoded bitmap to the listener shortly after the image is shown
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The source is read when the task runs, not when it is posted. A
                                // fetch restarted in onSubmit within those 300 ms is therefore the
                                // one subscribed to.
                                final DataSource<CloseableReference<CloseableImage>> source = dataSource.get();
                                try {
                                    // CallerThreadExecutor runs subscriber callbacks on the
                                    // calling thread. A source that has already finished therefore
                                    // delivers its result synchronously, inside subscribe, on the
                                    // main thread.
                                    source.subscribe(new BaseBitmapDataSubscriber() {
                                        @Override
                                        public void onNewResultImpl(@Nullable Bitmap bitmap) {
                                            if (bitmap != null) {
                                                delivered.set(true);
                                                // The bitmap belongs to the data source and is valid
                                                // only during this call. A listener that keeps it
                                                // must copy it before returning.
                                                listener.onImageRenderSuccess(bitmap);
                                            }
                                        }

                                        // A failure of the independent fetch is ignored, and the
                                        // listener has no failure callback to receive it.
                                        @Override
                                        public void onFailureImpl(DataSource dataSource) {
                                        }
                                    }, CallerThreadExecutor.getInstance());
                                } finally {
                                    // The data source is closed right after subscribing. So the
                                    // bitmap reaches the listener only if the current fetch
                                    // has finished by the time this delayed task
                                    // runs. Closing an unfinished data source cancels it, and no
                                    // result follows.
                                    if (source != null) {
                                        source.close();
                                    }
                                }
                            }
                        }, 300);
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        // The independent fetch is closed before any reload, because the recursive
                        // call starts its own fetch with its own reference.
                        dataSource.get().close();
                        if (!isRetrying.get()) {
                            isRetrying.set(true);
                            String newUrl = MediaBaseUrlWrapper.INSTANCE.returnMediaURlOnError(url);
                            if (!newUrl.isEmpty()) {
                                setProgressiveImageWithBitmapCallback(imgUserProfile, newUrl, listener, context);
                            }
                        }
                    }

                    @Override
                    public void onIntermediateImageFailed(String id, Throwable throwable) {

                    }

                    @Override
                    public void onRelease(String id) {
                        // Releasing the controller also closes the independent fetch. A later
                        // submit may start it again.
                        dataSource.get().close();
                    }

                    @Override
                    public void onSubmit(String id, Object callerContext) {
                        // A fetch closed by an earlier release, before its bitmap reached the
                        // listener, starts again when the view resubmits.
                        if (!delivered.get() && dataSource.get().isClosed()) {
                            // The new data source replaces the closed one, so the next delayed
                            // task after a final image subscribes to this fetch.
                            dataSource.set(imagePipeline.fetchDecodedImage(request, context));
                        }
                    }


                })
                .setAutoPlayAnimations(true)
                .build();
        imgUserProfile.setController(controller);
    }

    /**
     * Loads the same resolved URL twice: a blurred copy into frescoView and the sharp image into
     * frescoContainerView. Each view is sized after layout from the decoded dimensions. The
     * FrameLayout params assume both views sit in a FrameLayout.
     */
    public static void setProgressiveImageWithScaleType(SimpleDraweeView frescoContainerView, SimpleDraweeView frescoView, String urL1, Boolean backgroundEnabled, ImageRenderListener listener) {
        String url = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(urL1);

        // Blurred copy of the image shown in the background view
        ImageRequest blurRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                .setPostprocessor(new IterativeBoxBlurPostProcessor(25))
                .build();

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(blurRequest)
                .setOldController(frescoView.getController())
                .setControllerListener(new ControllerListener<ImageInfo>() {
                    @Override
                    public void onIntermediateImageSet(String s, @Nullable ImageInfo imageInfo) {

                    }

                    @Override
                    public void onFinalImageSet(String s, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {

                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        // The blurred view is made fully transparent before it is resized, so it
                        // still takes part in layout but is not visibly drawn.
                        frescoView.setAlpha(0f);
                        frescoView.setLayoutParams(layoutParams);

                        final ViewTreeObserver.OnGlobalLayoutListener vto = new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                // Layout passes before the view has a width are skipped, and the
                                // listener stays registered until the view has one.
                                if (frescoView.getMeasuredWidth() <= 0) {
                                    return;
                                }
                                frescoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                Log.d("IMAGEINFOHEIGHT", "w: " + imageInfo.getWidth() + " mw: " + frescoContainerView.getMeasuredWidth() + " h: " + imageInfo.getHeight());
                                // For a wide image of 1200 by 800 in a view 600 wide, the ratio is
                                // 2.0, and the height becomes Math.round(800 / 2.0) = 400. FIT_XY
                                // then stretches the blur to exactly 600 by 400.
                                if (imageInfo.getWidth() >= imageInfo.getHeight()) {

                                    int windowWidth = 0;
                                    float ratio = 0;

                                    windowWidth = frescoView.getMeasuredWidth();
                                    ratio = (float) imageInfo.getWidth() / windowWidth;

                                    int scalledHeight = Math.round((float) imageInfo.getHeight() / ratio);
                                    FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, scalledHeight);
                                    frescoView.setLayoutParams(layoutParams1);
                                    GenericDraweeHierarchy generic = frescoView.getHierarchy();

                                    generic.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);


                                } else {


                                    float screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
                                    // A tall image gets half the screen height, unless its height
                                    // lies between 1000 and half the screen height. With a
                                    // 2400-pixel screen, half is 1200: an image 1100 high keeps
                                    // 1100, one 1500 high gets 1200, and one 800 high also gets
                                    // 1200.
                                    int calculatesHeight = (imageInfo.getHeight() > (screenHeight * 1.0f / 2.0f) || imageInfo.getHeight() < 1000) ? (int) (screenHeight * 1.0f / 2.0f) : imageInfo.getHeight();
                                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, calculatesHeight);
                                    // The same centered params object is given to both views, so
                                    // in the portrait case the blur and the sharp image share one
                                    // height and are both centered.
                                    lp.gravity = Gravity.CENTER;
                                    frescoContainerView.setLayoutParams(lp);
                                    GenericDraweeHierarchy generic = frescoContainerView.getHierarchy();
                                    generic.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);

                                    frescoView.setLayoutParams(lp);
                                    GenericDraweeHierarchy generic2 = frescoView.getHierarchy();
                                    generic2.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);

                                }
                            }
                        };
                        frescoView.getViewTreeObserver().addOnGlobalLayoutListener(vto);


                        // The listener is told right after the layout listener is registered. The
                        // resize has not happened yet when the caller hears about success.
                        listener.onImageRenderSuccess(imageInfo);
                    }

                    @Override
                    public void onIntermediateImageFailed(String s, Throwable throwable) {

                    }

                    @Override
                    public void onFailure(String s, Throwable throwable) {
                        // A failure here calls the whole method again, which reattaches
                        // controllers on both views, provided the fallback URL is non-empty.
                        String newUrl2 = MediaBaseUrlWrapper.INSTANCE.returnMediaURlOnError(url);
                        if (!newUrl2.isEmpty()) {
                            setProgressiveImageWithScaleType(frescoContainerView, frescoView, newUrl2, backgroundEnabled, listener);
                        }
                    }

                    @Override
                    public void onRelease(String s) {

                    }

                    @Override
                    public void onSubmit(String s, @Nullable Object o) {

                    }
                })
                .build();

        // The blurred controller is attached first, and the sharp request is then set up on the
        // container view. The two loads run independently.
        frescoView.setController(controller);


        Uri uri = Uri.parse(url);

        frescoContainerView.getHierarchy().setPlaceholderImage(AppResources.drawable.vertical_loading, ScalingUtils.ScaleType.FIT_CENTER);
        frescoContainerView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();
        AbstractDraweeController controller2 = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(frescoContainerView.getController())
                .setControllerListener(new ControllerListener<ImageInfo>() {
                    @Override
                    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {

                    }

                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {

                        // Resetting to MATCH_PARENT lets the next pass measure the container at
                        // full width before its height is derived.
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        frescoContainerView.setLayoutParams(layoutParams);

                        final ViewTreeObserver.OnGlobalLayoutListener vto = new ViewTreeObserver.OnGlobalLayoutListener() {

                            @Override
                            public void onGlobalLayout() {
                                if (frescoContainerView.getMeasuredWidth() > 0) {
                                    frescoContainerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                    Log.d("IMAGEINFOHEIGHT", "w: " + imageInfo.getWidth() + " mw: " + frescoContainerView.getMeasuredWidth() + " h: " + imageInfo.getHeight());
                                    // Wide images get a height of image height times measured
                                    // width over image width, as in the blur view, but keep
                                    // FIT_CENTER instead of stretching.
                                    if (imageInfo.getWidth() >= imageInfo.getHeight()) {

                                        int windowWidth = 0;
                                        float ratio = 0;

                                        windowWidth = frescoContainerView.getMeasuredWidth();
                                        ratio = (float) imageInfo.getWidth() / windowWidth;

                                        int scalledHeight = Math.round((float) imageInfo.getHeight() / ratio);
                                        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, scalledHeight);
                                        frescoContainerView.setLayoutParams(layoutParams1);
                                        GenericDraweeHierarchy generic = frescoContainerView.getHierarchy();

                                        generic.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                                    } else {


                                        float screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
                                        // Tall images follow the same half-screen rule as the blur
                                        // view, but here the params get no gravity.
                                        int calculatesHeight = (imageInfo.getHeight() > (screenHeight * 1.0f / 2.0f) || imageInfo.getHeight() < 1000) ? (int) (screenHeight * 1.0f / 2.0f) : imageInfo.getHeight();
                                        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, calculatesHeight);
                                        frescoContainerView.setLayoutParams(lp);
                                        GenericDraweeHierarchy generic = frescoContainerView.getHierarchy();
                                        generic.setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                                    }


                                }

                            }
                        };
                        frescoContainerView.getViewTreeObserver().addOnGlobalLayoutListener(vto);


                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        // As with the blur request, a failure of the sharp request reloads both
                        // views through a fresh call whenever the fallback URL is non-empty.
                        String newUrl1 = MediaBaseUrlWrapper.INSTANCE.returnMediaURlOnError(url);
                        if (!newUrl1.isEmpty()) {
                            setProgressiveImageWithScaleType(frescoContainerView, frescoView, newUrl1, backgroundEnabled, listener);
                        }
                    }

                    @Override
                    public void onIntermediateImageFailed(String id, Throwable throwable) {

                    }

                    @Override
                    public void onRelease(String id) {

                    }

                    @Override
                    public void onSubmit(String id, Object callerContext) {

                    }
                })
                .build();
        frescoContainerView.setController(controller2);


    }

    /**
     * Loads a resolved URL with a FIT_CENTER loading placeholder and expands the view to fill its
     * parent once the final image is set. The FrameLayout params expect a FrameLayout parent.
     */
    public static void setProgressiveImageWithScaleType(SimpleDraweeView simpleDraweeView, String urL1, Boolean backgroundEnabled) {

        String url = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(urL1);
        Uri uri = Uri.parse(url);
        simpleDraweeView.getHierarchy().setPlaceholderImage(AppResources.drawable.vertical_loading, ScalingUtils.ScaleType.FIT_CENTER);
        simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);

        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(simpleDraweeView.getController())
                .setControllerListener(new ControllerListener<ImageInfo>() {
                    @Override
                    public void onIntermediateImageSet(String s, @Nullable ImageInfo imageInfo) {

                    }

                    @Override
                    public void onFinalImageSet(String s, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        // The view is made MATCH_PARENT in both directions and is never shrunk to
                        // the image's ratio. The empty space left by FIT_CENTER stays inside the
                        // view.
                        simpleDraweeView.setLayoutParams(layoutParams);
                    }

                    @Override
                    public void onFailure(String s, Throwable throwable) {
                        // No flag guards this reload. Every failure with a non-empty fallback
                        // calls the method again with that URL.
                        String newUrl = MediaBaseUrlWrapper.INSTANCE.returnMediaURlOnError(url);
                        if (!newUrl.isEmpty()) {
                            setProgressiveImageWithScaleType(simpleDraweeView, newUrl, backgroundEnabled);
                        }
                    }

                    @Override
                    public void onIntermediateImageFailed(String s, Throwable throwable) {

                    }

                    @Override
                    public void onRelease(String s) {

                    }

                    @Override
                    public void onSubmit(String s, @Nullable Object o) {

                    }
                })
                .build();


        simpleDraweeView.setController(controller);
    }

    /**
     * Loads a local file through a file URI, stretched with FIT_XY over rect_bg_placeholder. There
     * is no base URL resolution, fallback or listener.
     */
    public static void setProgressiveImageFromFile(File imageFile, SimpleDraweeView simpleDraweeView) {
        Uri uri = Uri.fromFile(imageFile);

        simpleDraweeView.getHierarchy().setPlaceholderImage(AppResources.drawable.rect_bg_placeholder);
        simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(simpleDraweeView.getController())
                .build();
        simpleDraweeView.setController(controller);
    }

    /**
     * Loads a caller-supplied local Uri with CENTER_CROP over rect_bg_placeholder. There is no
     * base URL resolution, fallback or listener.
     */
    public static void setProgressiveImageFromLocalUri(Uri uri, SimpleDraweeView simpleDraweeView) {

        simpleDraweeView.getHierarchy().setPlaceholderImage(AppResources.drawable.rect_bg_placeholder);
        simpleDraweeView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build();

        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(simpleDraweeView.getController())
                .build();
        simpleDraweeView.setController(controller);
    }


    /**
     * Receives the ImageInfo of the final image from setProgressiveImage with a listener,
     * setProgressiveImageWithCallback, and the two-view setProgressiveImageWithScaleType.
     */
    public interface ImageRenderListener {

        void onImageRenderSuccess(ImageInfo dimensionRatio);

        void onImageRenderFailure();
    }

    /**
     * Receives the decoded Bitmap from setProgressiveImageWithBitmapCallback. The bitmap is valid
     * only for the duration of the call.
     */
    public interface ImageBitmapListener {
        void onImageRenderSuccess(Bitmap bitmap);
    }
}
