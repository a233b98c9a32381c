/*
 * Shows a row of pages, mostly images, inside a frame with page-number text, tab dots, arrow areas
 * and rotate and download buttons. Only one of two pagers is visible: a swipeable one, or a
 * non-swipe one when the scorm flag is on. The inner adapter builds each page from the
 * ImageListener, or else from the ViewListener, and records image views by position so the button
 * handlers can pass the shown view back to that listener. Callers set a listener, the fresco
 * choice and isScorm first, then call setPageCount, which installs the adapter and shows the
 * starting page.
 */
package com.renrirel.knownuggetssdk.views.carouselView;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.tabs.TabLayout;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.bus.events.ImageCarouselEvent;
import com.renrirel.knownuggetssdk.customViewPager.NonSwipeViewPager;
import com.renrirel.knownuggetssdk.customViews.fresco.FrescoHotSpotImageView;
import com.renrirel.knownuggetssdk.modelClasses.ExtendedViewPager;
import com.renrirel.knownuggetssdk.modelClasses.TouchImageView;
import com.renrirel.knownuggetssdk.utils.GifImageView;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;

public class ImageCarousel extends FrameLayout {

    private ExtendedViewPager viewPager;
    private NonSwipeViewPager noSwipeViewPager;
    private TextView pageNoText;
    private LinearLayout rotateLayout;
    private ImageView rotateLeftView;
    private ImageView rotateRightView;
    private ImageView downloadView;
    /**
     * Set only by setPageCount; the adapter count, the page label and the tab-dot visibility all
     * read it.
     */
    private int pageCount;
    private ViewListener viewListener = null;
    private ImageListener imageListener = null;
    private boolean lmsEnabled = false;
    private TabLayout tabLayout;
    private boolean zoomEnabled;
    private FrameLayout leftCarouselLayout;
    private FrameLayout rightCarouselLayout;

    /**
     * Stays one of 0, 90, 180 or 270. It is shared by every page, and nothing in this class resets
     * it when the page changes.
     */
    private float rotationDegrees = 0F;
    /**
     * Maps an adapter position to the image view built for it in instantiateItem. The rotate and
     * download handlers read it for the shown item; pages built by a ViewListener store nothing,
     * so those lookups give null.
     */
    private SparseArray imageViews = new SparseArray();
    private boolean frescoEnabled = false;
    /**
     * Kept in step by onPageSelected, setData, onSwipeClicked and swipeNext so the arrow buttons
     * move on from the page the user last reached.
     */
    private int currentPosition;
    /**
     * Read by setData, setPageNo, getShownItem and swipeNext, so it must be set before
     * setPageCount.
     */
    private boolean scorm = false;

    public ImageCarousel(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public ImageCarousel(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ImageCarousel(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Depends on lmsEnabled, so it gives the right layout only after init has read the styled
     * attributes.
     */
    private int getLayout() {
        if (lmsEnabled) {
            return AppResources.layout.lms_image_carousel;
        } else {
            return AppResources.layout.image_carousel;
        }
    }

    /**
     * The same listener is added to both pagers, so whichever one is visible drives the shared
     * state.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // onPageScrolled fires many times during one drag, so several events are posted per
            // swipe, each carrying the position of the page at the left edge.
            Log.d("imageCarousel", "" + position);
            EventBus.getDefault().post(new ImageCarouselEvent(position, ImageCarousel.this.getPageCount()));
        }

        @Override
        public void onPageSelected(int position) {
            // The label is 1-based: selecting position 2 of 5 shows "3/5".
            currentPosition = position;
            setPageNo(position + 1);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private void init(Context context, AttributeSet attrs) {
        // In the layout editor nothing is inflated and every view field stays null.
        if (isInEditMode()) {
            return;
        }
        // The attributes are read before inflating because getLayout needs lmsEnabled.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ImageCarousel, 0, 0);
        try {
            zoomEnabled = ta.getBoolean(R.styleable.ImageCarousel_isZoomEnabled, false);
            lmsEnabled = ta.getBoolean(R.styleable.ImageCarousel_isLMS, false);
        } finally {
            ta.recycle();
        }
        View view = LayoutInflater.from(context).inflate(getLayout(), this, true);
        viewPager = view.findViewById(AppResources.id.viewPager);
        viewPager.isLms(lmsEnabled);
        noSwipeViewPager = view.findViewById(AppResources.id.noSwipeViewPager);
        pageNoText = view.findViewById(AppResources.id.tvPageNo);
        rotateLayout = view.findViewById(AppResources.id.llRotate);
        rotateLeftView = view.findViewById(AppResources.id.ivRotateLeft);
        rotateRightView = view.findViewById(AppResources.id.ivRotateRight);
        downloadView = view.findViewById(AppResources.id.ivDownload);
        tabLayout = view.findViewById(AppResources.id.tab_layout);
        leftCarouselLayout = view.findViewById(AppResources.id.flLeftCarousel);
        rightCarouselLayout = view.findViewById(AppResources.id.flRightCarousel);
        rotateLayout = view.findViewById(AppResources.id.llRotate);

        viewPager.addOnPageChangeListener(pageChangeListener);
        noSwipeViewPager.addOnPageChangeListener(pageChangeListener);

        //attach tab layout dots
        if (tabLayout != null && viewPager != null) {
            // Passing true makes the tabs rebuild whenever the adapter changes; only the swipeable
            // pager is linked to the dots.
            tabLayout.setupWithViewPager(viewPager, true);
        }
        if (rightCarouselLayout != null) {
            rightCarouselLayout.setOnClickListener(this::onNextClicked);
        }
        if (leftCarouselLayout != null) {
            leftCarouselLayout.setOnClickListener(this::onPreviousClicked);
        }
        if (lmsEnabled) {
            pageNoText.setVisibility(GONE);
        }
        rotateLeftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A left turn steps counter-clockwise through 0 → 270 → 180 → 90 → 0.
                float rotation = rotationDegrees;
                if (rotation == 0)
                    rotationDegrees = 270;
                else if (rotation == 90)
                    rotationDegrees = 0;
                else if (rotation == 180)
                    rotationDegrees = 90;
                else if (rotation == 270)
                    rotationDegrees = 180;

                ImageListener listener = imageListener;
                if (listener != null) {
                    // Passes the index of the visible pager, the new angle, and the image view
                    // recorded for that index, which is null when pages came from a ViewListener.
                    listener.rotateImage(getShownItem(), rotationDegrees, (ImageView) imageViews.get(getShownItem()));
                }
            }
        });
        rotateRightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A right turn steps clockwise through 0 → 90 → 180 → 270 → 0.
                float rotation = rotationDegrees;
                if (rotation == 0)
                    rotationDegrees = 90;
                else if (rotation == 90)
                    rotationDegrees = 180;
                else if (rotation == 180)
                    rotationDegrees = 270;
                else if (rotation == 270)
                    rotationDegrees = 0;

                ImageListener listener = imageListener;
                if (listener != null) {
                    listener.rotateImage(getShownItem(), rotationDegrees, (ImageView) imageViews.get(getShownItem()));
                }
            }
        });
        downloadView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageListener listener = imageListener;
                if (listener != null) {
                    // Download only hands the shown index and its recorded view to the listener;
                    // the listener does the saving.
                    listener.downloadImage(getShownItem(), (ImageView) imageViews.get(getShownItem()));
                }
            }
        });
    }

    /**
     * Each call installs a new adapter. The scorm pager gets its starting item but no offscreen
     * limit here.
     */
    private void setData(int position) {
        // Set before the adapter is installed so the arrow buttons start from the requested page.
        currentPosition = position;
        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(getContext());
        if (scorm) {
            viewPager.setVisibility(GONE);
            noSwipeViewPager.setVisibility(VISIBLE);
            noSwipeViewPager.setAdapter(imagePagerAdapter);
            // setCurrentItem is skipped when there are no pages.
            if (getPageCount() > 0) {
                noSwipeViewPager.setCurrentItem(position);
            }
        } else {
            viewPager.setAdapter(imagePagerAdapter);
            if (getPageCount() > 0) {
                // A limit of 1 keeps one page alive on each side of the current one, so at most
                // three pages are instantiated at a time.
                viewPager.setOffscreenPageLimit(1);
                viewPager.setCurrentItem(position);
            }
        }
        setPageNo(position + 1);

        if (tabLayout != null) {
            // The dots are hidden for zero or one page, e.g. pageCount 1 → GONE.
            if (pageCount <= 1)
                tabLayout.setVisibility(GONE);
            else
                tabLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * pageNumber is 1-based. The label shows only when more than one page exists outside scorm
     * mode: with pageNumber 1 and 4 pages it reads "1/4".
     */
    private void setPageNo(int pageNumber) {
        if (!scorm) {
            if (getPageCount() > 1) {
                pageNoText.setVisibility(View.VISIBLE);
                pageNoText.setText(pageNumber + "/" + getPageCount());
            } else {
                pageNoText.setVisibility(GONE);
            }
        } else {
            pageNoText.setVisibility(GONE);
        }
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * Reads the visible pager itself rather than currentPosition.
     */
    private int getShownItem() {
        if (scorm) {
            return noSwipeViewPager.getCurrentItem();
        }
        return viewPager.getCurrentItem();
    }

    /**
     * For e-books the download button is hidden and the window gets FLAG_SECURE, which stops
     * screenshots of the window. getContext() must be an Activity here, because the cast runs
     * before setSecureFlag's try block.
     */
    public void hideDownLoad(boolean isEbook) {
        if (isEbook) {
            if (downloadView != null) {
                downloadView.setVisibility(GONE);
                setSecureFlag((Activity) getContext());
            }
        } else {
            if (downloadView != null) {
                downloadView.setVisibility(VISIBLE);
            }
        }
    }

    public void hideLeftRightArrow() {
        if (rightCarouselLayout != null) {
            leftCarouselLayout.setVisibility(GONE);
        }
        if (rightCarouselLayout != null) {
            rightCarouselLayout.setVisibility(GONE);
        }
    }

    /**
     * Hides only the two rotate buttons; the download button and the rest of the rotate layout
     * keep their visibility.
     */
    public void hideRotationDonwloadController() {
        if (rotateLeftView != null && rotateRightView != null) {
            rotateRightView.setVisibility(GONE);
            rotateLeftView.setVisibility(GONE);
        }
    }

    /**
     * Must be called before setPageCount, since setData picks the pager from this flag.
     */
    public void isScorm(boolean scorm) {
        this.scorm = scorm;
    }

    /**
     * Any exception from the window call is caught and printed; a null activity is skipped.
     */
    protected void setSecureFlag(Activity activity) {
        try {
            if (activity != null) {
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * A message whose what is 1 hides the page label. The weak reference lets the carousel be
     * collected while messages are still queued.
     */
    private static final class IndicatorHandler extends Handler {
        private WeakReference carouselRef;

        public IndicatorHandler(ImageCarousel carousel) {
            this.carouselRef = new WeakReference(carousel);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ImageCarousel carousel = (ImageCarousel) this.carouselRef.get();
            if (carousel != null) {
                switch (msg.what) {
                    case 1:
                        carousel.pageNoText.setVisibility(GONE);
                    default:
                }
            }
        }
    }

    private final IndicatorHandler indicatorHandler = new IndicatorHandler(this);
    private final IndicatorRunnable indicatorRunnable = new IndicatorRunnable(this);

    private static final class IndicatorRunnable implements Runnable {
        private WeakReference carouselRef;

        public IndicatorRunnable(ImageCarousel carousel) {
            this.carouselRef = new WeakReference(carousel);
        }

        public void run() {
        }
    }

    /**
     * Moves only the swipeable pager. Next stops at the last page: with 3 pages at position 2 it
     * stays at 2. Previous returns early at position 0.
     */
    public void onSwipeClicked(boolean swipeNext) {
        if (viewPager != null && getPageCount() > 0) {
            // The offscreen limit is set again so the neighbours of the new page stay loaded.
            viewPager.setOffscreenPageLimit(1);
            if (swipeNext) {
                if (currentPosition < getPageCount() - 1)
                    ++currentPosition;
            } else {
                if (currentPosition == 0)
                    return;
                --currentPosition;
            }

            viewPager.setCurrentItem(currentPosition);
        }
    }

    /**
     * Bound to the right and left arrow areas in init.
     */
    private void onNextClicked(View view) {
        onSwipeClicked(true);
    }

    private void onPreviousClicked(View view) {
        onSwipeClicked(false);
    }

    public void setHideRotateTool(boolean isHideRotation) {
        if (isHideRotation) {
            if (rotateLayout != null)
                rotateLayout.setVisibility(GONE);
        } else {
            if (rotateLayout != null)
                rotateLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Reads the outer listeners and flags each time a page is built, not when the adapter is
     * created.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        private Context context;

        public ImagePagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Read live from pageCount, so the count follows the field.
            return getPageCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each item object is the page view itself, so matching is by identity.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // When both listeners are set, the ImageListener wins.
            if (imageListener != null) {
                boolean frescoEnabled1 = frescoEnabled;
                if (frescoEnabled1) {
                    // The page is a frame holding the FrescoHotSpotImageView at index 0 and a
                    // GifImageView above it at index 1, both full size and centred; the listener
                    // then fills them.
                    FrameLayout frameLayout = new FrameLayout(context);
                    FrescoHotSpotImageView imageView = new FrescoHotSpotImageView(context);
                    GifImageView gifImageView = new GifImageView(context);
                    FrameLayout.LayoutParams params = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    params.gravity = Gravity.CENTER;

                    FrameLayout.LayoutParams gifLayoutParams = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    gifLayoutParams.gravity = Gravity.CENTER;

                    // The view is recorded before the listener call, so the rotate and download
                    // handlers can find it.
                    imageViews.put(position, imageView);
                    container.addView(frameLayout, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    frameLayout.addView(imageView, 0);
                    frameLayout.addView(gifImageView, 1, gifLayoutParams);
                    imageListener.setImageForPosition(position, imageView, frameLayout);
                    return frameLayout;
                } else if (zoomEnabled && frescoEnabled1) {
                    return new TouchImageView(context);
                } else {
                    // Same stacking as the fresco branch, but with a plain SimpleDraweeView; here
                    // the frame is added to the pager with centred full-size params.
                    FrameLayout frameLayout = new FrameLayout(context);
                    SimpleDraweeView imageView = new SimpleDraweeView(context);
                    GifImageView gifImageView = new GifImageView(context);
                    FrameLayout.LayoutParams params = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    params.gravity = Gravity.CENTER;

                    imageViews.put(position, imageView);
                    container.addView(frameLayout, params);
                    frameLayout.addView(imageView, 0);

                    FrameLayout.LayoutParams gifLayoutParams = new LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    gifLayoutParams.gravity = Gravity.CENTER;

                    frameLayout.addView(gifImageView, 1, gifLayoutParams);
                    imageListener.setImageForPosition(position, imageView, frameLayout);
                    return frameLayout;
                }
            } else if (viewListener != null) {
                // The ViewListener must return a view for every position; a null view throws with
                // that position in the message.
                View view = viewListener.setViewForPosition(position);
                if (view == null) {
                    throw new RuntimeException("View can not be null for position " + position);
                }

                container.addView(view);
                return view;
            } else {
                // With neither listener set, this throws as soon as the pager builds its first
                // page.
                throw new RuntimeException("View must set " + ImageListener.class.getSimpleName() + " or " + ViewListener.class.getSimpleName() + ".");
            }
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object o) {
            // Removes exactly the view that instantiateItem returned for this position.
            View view = (View) o;
            collection.removeView(view);
        }
    }

    /**
     * This overload leaves frescoEnabled as it was.
     */
    public void setImageListener(ImageListener imageListener) {
        this.imageListener = imageListener;
    }

    /**
     * Each call builds and installs a new adapter. position should lie in 0..pageCount-1.
     */
    public void setPageCount(int pageCount, int position) {
        this.pageCount = pageCount;
        setData(position);
    }

    /**
     * frescoEnabled picks the view type in instantiateItem, so it must be set before setPageCount.
     */
    public void setImageListener(ImageListener frescoImageListener, boolean frescoEnabled) {
        this.imageListener = frescoImageListener;
        this.frescoEnabled = frescoEnabled;
    }

    /**
     * Works only in scorm mode with pages present, and returns -1 otherwise. It advances one page
     * and returns the index it left: from currentPosition 2 it shows item 3 and returns 2.
     */
    public int swipeNext() {
        int index = -1;
        if (scorm && noSwipeViewPager != null) {
            noSwipeViewPager.prepareSwipe();
            if (getPageCount() > 0) {
                noSwipeViewPager.setOffscreenPageLimit(1);
                index = ++currentPosition;
                noSwipeViewPager.setCurrentItem(index);
                return currentPosition - 1;
            }
        }
        return index;
    }

}
