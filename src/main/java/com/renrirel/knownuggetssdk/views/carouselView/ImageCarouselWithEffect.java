/*
 * A FrameLayout that inflates one of two carousel layouts, chosen by XML attributes, and wraps a
 * ViewPager whose pages are built on demand by an inner adapter, with a page label, arrow buttons
 * and tab dots. Callers set an ImageListener and optional PDF items, then call setPageCount, which
 * installs a fresh adapter. The adapter asks the listener to fill each image page and renders the
 * last pdfItems.size() positions as PDF pages. The page change listener keeps currentPosition and
 * the label in step and reports each selected page either to the PdfCarouselListener or as an
 * ImageCarouselEvent on the default EventBus.
 */
package com.renrirel.knownuggetssdk.views.carouselView;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.renrirel.knownuggetssdk.customViews.PdfRenderView;
import com.renrirel.knownuggetssdk.customViews.fresco.FrescoHotSpotImageView;
import com.renrirel.knownuggetssdk.modelClasses.ExtendedViewPager;
import com.renrirel.knownuggetssdk.modelClasses.PdfItem;
import com.renrirel.knownuggetssdk.modelClasses.TouchImageView;
import com.renrirel.knownuggetssdk.utils.GifImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ImageCarouselWithEffect extends FrameLayout {

    /**
     * pageCount is the total number of pages, PDF pages included; currentPosition is the
     * zero-based pager index, updated by setData, page selection and the arrow buttons.
     */
    private int pageCount, currentPosition;
    private float scaleFactor = 0;
    private boolean isZoomEnabled;
    /**
     * These modes are read from XML attributes in init and default to false, so they are fixed
     * once the view is built.
     */
    private boolean lmsMode = false, hotSpotMode = false, bannerMode = false;
    private ExtendedViewPager viewPager;
    private TextView pageNoView, pageCountView;
    /**
     * Holds the drawee view created for each image page, keyed by pager position; a position that
     * is instantiated again overwrites its entry.
     */
    private SparseArray pageViews = new SparseArray();
    private boolean initialized = false, pdfMode = false;
    private ImageListener imageListener = null;
    private PdfCarouselListener pdfCarouselListener = null;
    private ViewListener viewListener = null;
    private LinearLayout rotateToolLayout;
    private FrameLayout leftArrow, rightArrow;
    private TabLayout tabLayout;
    private TabLayout customTabLayout;
    /**
     * PDF pages sit at the end of the pager. With pageCount 5 and two items, positions 3 and 4
     * show pdfItems 0 and 1.
     */
    private ArrayList<PdfItem> pdfItems;

    public ImageCarouselWithEffect(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public ImageCarouselWithEffect(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ImageCarouselWithEffect(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * lmsMode must already be read from the attributes when this is called, since init inflates
     * the returned layout right after reading them.
     */
    private int getLayout() {
        if (lmsMode) {
            return AppResources.layout.lms_image_carousel;
        } else {
            return AppResources.layout.image_carousel;
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // In the layout editor nothing is read or inflated, so every view field stays null.
        if (isInEditMode()) return;

        // Reading inside try/finally makes sure the TypedArray is recycled even if a read throws.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ImageCarousel, 0, 0);
        try {
            isZoomEnabled = ta.getBoolean(R.styleable.ImageCarousel_isZoomEnabled, false);
            lmsMode = ta.getBoolean(R.styleable.ImageCarousel_isLMS, false);
            hotSpotMode = ta.getBoolean(R.styleable.ImageCarousel_isHotSpot, false);


            bannerMode = ta.getBoolean(R.styleable.ImageCarousel_isBannerImage, false);
        } finally {
            ta.recycle();
        }

        // With attachToRoot true, the layout's children are added to this FrameLayout, and the
        // returned view is this view itself.
        View view = LayoutInflater.from(context).inflate(getLayout(), this, true);

        viewPager = (ExtendedViewPager) view.findViewById(AppResources.id.viewPager);
        // The pager gets LMS behaviour only for LMS carousels that are not in hotspot mode.
        viewPager.isLms((lmsMode && !hotSpotMode));

        // The labels and the pager are used later without null checks, so both layouts must
        // contain them; the arrows and the rotate tool are null-checked.
        pageNoView = (TextView) view.findViewById(AppResources.id.tvPageNo);
        pageCountView = (TextView) view.findViewById(AppResources.id.tvPageCount);
        leftArrow = (FrameLayout) view.findViewById(AppResources.id.flLeftCarousel);
        rightArrow = (FrameLayout) view.findViewById(AppResources.id.flRightCarousel);
        rotateToolLayout = (LinearLayout) view.findViewById(AppResources.id.llRotate);

        // Field initializers run before the constructor body calls init, so pageChangeListener is
        // already set here.
        viewPager.addOnPageChangeListener(pageChangeListener);

        TabLayout tabLayout = (TabLayout) view.findViewById(AppResources.id.tab_layout);
        if (tabLayout != null) {
            this.tabLayout = tabLayout;
        }
        // customTabLayout is only assigned by setTabLayoutCv, so during construction the layout's
        // own tab_layout is the one bound; autoRefresh true keeps its dots in step with adapter
        // changes.
        if (customTabLayout != null && viewPager != null) {
            customTabLayout.setupWithViewPager(viewPager, true);
        } else if (this.tabLayout != null && viewPager != null) {
            this.tabLayout.setupWithViewPager(viewPager, true);
        }
        if (rightArrow != null) {
            rightArrow.setOnClickListener(v -> onNextClicked(v));
        }
        if (leftArrow != null) {
            leftArrow.setOnClickListener(v -> onPrevClicked(v));
        }
        // LMS carousels show the pageCountView label, all others show pageNoView, and both get the
        // same text in setPageNo.
        if (lmsMode) {
            pageNoView.setVisibility(View.GONE);
        } else {
            pageCountView.setVisibility(View.GONE);
        }
    }

    private void onNextClicked(View v) {
        onSwipeClicked(true);
    }

    private void onPrevClicked(View v) {
        onSwipeClicked(false);
    }

    /**
     * pdfMode makes image pages use FrescoHotSpotImageView. The adapter reads both fields when it
     * builds a page, so they should be set before setPageCount.
     */
    public void setImageListener(ImageListener imageListener, boolean pdfMode) {
        this.imageListener = imageListener;
        this.pdfMode = pdfMode;
    }

    /**
     * count is the zero-based page to open first. Each call builds a new adapter, so every page is
     * created again.
     */
    public void setPageCount(int pageCount, int count) {
        this.pageCount = pageCount;
        setData(count);
    }

    private void setData(int count) {
        currentPosition = count;

        // setupPager runs before setAdapter so the margin and transformer already apply to the
        // first pages laid out.
        setupPager();

        ImagePagerAdapter imagePagerAdapter = new ImagePagerAdapter(getContext(), hotSpotMode);
        viewPager.setAdapter(imagePagerAdapter);

        // This overrides the offscreen limit of 5 set by setupPager. Example: pageCount 3 and
        // count 1 select item 1 and show the label "2/3".
        if (getPageCount() > 0) {
            viewPager.setOffscreenPageLimit(1);
            viewPager.setCurrentItem(count);
            setPageNo(count + 1);
        }
        // The tab dots are hidden for zero or one page and are not shown again here if a later
        // call has more pages.
        if (getPageCount() < 2) {
            if (tabLayout != null) {
                tabLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * pageNo is one-based. Only pageCountView is hidden when there are fewer than two pages.
     */
    private void setPageNo(int pageNo) {
        pageNoView.setText(pageNo + "/" + getPageCount());
        pageCountView.setText(pageNo + "/" + getPageCount());
        if (getPageCount() < 2) {
            pageCountView.setVisibility(View.GONE);
        }
    }

    public int getPageCount() {
        return pageCount;
    }

    public void hideRotateDownloadIndicatorButton() {
        pageNoView.setVisibility(View.GONE);
    }

    public void hideLeftRightArrow() {
        if (rightArrow != null) {
            leftArrow.setVisibility(View.GONE);
        }
        if (rightArrow != null) {
            rightArrow.setVisibility(View.GONE);
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Only scrolls reported at position 0 are handled. onPageScrolled fires on every
            // scroll frame, so the same callback or event can go out many times in one drag.
            if (position == 0) {
                ArrayList<PdfItem> items = ImageCarouselWithEffect.this.pdfItems;
                // A position is a PDF page when it is at least pageCount - pdfItems.size(); its
                // index is size - (pageCount - position). Example: pageCount 5, two items,
                // position 4 gives 2 - 1 = 1.
                if (items != null && (ImageCarouselWithEffect.this.pageCount - items.size()) <= position) {
                    PdfCarouselListener pdfCarouselListener = ImageCarouselWithEffect.this.pdfCarouselListener;
                    if (pdfCarouselListener != null) {
                        pdfCarouselListener.onPdfLoaded(ImageCarouselWithEffect.this.pdfItems.size() - (ImageCarouselWithEffect.this.pageCount - position));
                        // Returning here means no EventBus event is posted when a PDF listener
                        // handled the page; without a listener the PDF page falls through to the
                        // event.
                        return;
                    }
                }
                ArrayList<PdfItem> pdfItems = ImageCarouselWithEffect.this.pdfItems;
                int pdfSize = 0;
                if (pdfItems != null) {
                    pdfSize = pdfItems.size();
                }
                // The event carries the position and the number of non-PDF pages.
                EventBus.getDefault().post(new ImageCarouselEvent(position, getPageCount() - pdfSize));
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Keeping currentPosition in step with touch swipes makes the arrow buttons move from
            // the page actually shown.
            currentPosition = position;
            setPageNo(position + 1);
            ArrayList<PdfItem> items = ImageCarouselWithEffect.this.pdfItems;
            if (items != null && (ImageCarouselWithEffect.this.pageCount - items.size()) <= position) {
                PdfCarouselListener pdfCarouselListener = ImageCarouselWithEffect.this.pdfCarouselListener;
                if (pdfCarouselListener != null) {
                    pdfCarouselListener.onPdfLoaded(ImageCarouselWithEffect.this.pdfItems.size() - (ImageCarouselWithEffect.this.pageCount - position));
                    return;
                }
            }
            ArrayList<PdfItem> pdfItems = ImageCarouselWithEffect.this.pdfItems;
            int pdfSize = 0;
            if (pdfItems != null) {
                pdfSize = pdfItems.size();
            }
            EventBus.getDefault().post(new ImageCarouselEvent(position, getPageCount() - pdfSize));
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    };

    /**
     * Banner and hotspot carousels show plain full pages. The others get a negative margin, so
     * neighbouring pages overlap the current one, and a transformer that shrinks and fades them.
     */
    void setupPager() {
        if (bannerMode || hotSpotMode) {
            pageCountView.setVisibility(GONE);
        } else {
            // Example: a screen 1080 px wide gives (int)(1080 * -0.23) = -248 px of margin.
            int pageWidth = (int) ((getResources().getDisplayMetrics().widthPixels) * -0.23);
            viewPager.setPageMargin(pageWidth);
            viewPager.setOffscreenPageLimit(5);
            viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                @Override
                public void transformPage(View pageView, float position) {
                    // position is the page's offset from the centre in page widths. At 0 the scale
                    // is 0.9 by 0.9 with alpha 1; at 1 the scale is 0.5 by 0.8 with alpha 0.5; at
                    // 2, scaleX is 0.1 and alpha 0.
                    pageView.setScaleX(0.9f - Math.abs(0.4f * position));
                    pageView.setScaleY(0.9f - Math.abs(0.1f * position));
                    pageView.setAlpha(1.0f - Math.abs(0.5f * position));

                }
            });
        }
    }

    public ArrayList<PdfItem> getPdfItems() {
        return this.pdfItems;
    }

    /**
     * Each page is built fresh in instantiateItem, reading the outer view's fields at that moment.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private Context context;
        private boolean hotSpot;

        public ImagePagerAdapter(Context context, boolean hotSpotMode) {
            this.context = context;
            this.hotSpot = hotSpotMode;
        }

        @Override
        public int getCount() {
            return getPageCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The root is tagged with its pager position.
            View root = (ViewGroup) LayoutInflater.from(context).inflate(AppResources.layout.carousel_effect_view, container, false);
            root.setTag(position);

            // This starting scale applies to pages that use the effect; the page transformer
            // overwrites it once it runs for the page.
            if (!bannerMode && !hotSpot) {
                root.setScaleX((float) 0.6);
                root.setScaleY((float) 0.8);
            }

            final FrameLayout frameLayout = (FrameLayout) root.findViewById(AppResources.id.fm_imageCarousel);
            ImageView imageView = (ImageView) root.findViewById(AppResources.id.iv_expand);

            if (hotSpot) {
                imageView.setVisibility(View.GONE);
            }

            ArrayList<PdfItem> items = pdfItems;
            // Image pages are those without PDF items or with a position before the PDF block; the
            // rest go to the PDF branch.
            if (items == null || (pageCount - items.size()) > position) {
                if (imageListener != null) {
                    if (!pdfMode) {
                        // In zoom mode a TouchImageView becomes the page. The frameLayout passed
                        // to the listener belongs to the inflated root, which is never added to
                        // the container.
                        if (isZoomEnabled) {
                            // The zoomable view is returned as the page instead of the inflated layout.
                            root = new TouchImageView(context);
                            container.addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            imageListener.setImageForPosition(position, (ImageView) root, frameLayout);
                        } else {
                            // The drawee is added at index 0 and the GifImageView at index 1, so
                            // the GIF view draws above the drawee inside frameLayout.
                            SimpleDraweeView draweeView = new SimpleDraweeView(context);
                            GifImageView customImageView = new GifImageView(context);
                            FrameLayout.LayoutParams gifFrameLayout = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT);
                            gifFrameLayout.gravity = Gravity.CENTER;
                            pageViews.put(position, draweeView);
                            container.addView(root, gifFrameLayout);
                            frameLayout.addView(draweeView, 0);
                            gifFrameLayout = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT);
                            gifFrameLayout.gravity = Gravity.CENTER;
                            frameLayout.addView(customImageView, 1, gifFrameLayout);
                            imageListener.setImageForPosition(position, draweeView, frameLayout);
                        }
                    } else {
                        FrescoHotSpotImageView zoomableDrawee = new FrescoHotSpotImageView(context);
                        GifImageView customImageView = new GifImageView(context);
                        FrameLayout.LayoutParams gifFrameLayout = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                        gifFrameLayout.gravity = Gravity.CENTER;
                        pageViews.put(position, zoomableDrawee);
                        container.addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        frameLayout.addView(zoomableDrawee, 0);
                        gifFrameLayout = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT);
                        gifFrameLayout.gravity = Gravity.CENTER;
                        frameLayout.addView(customImageView, 1, gifFrameLayout);
                        imageListener.setImageForPosition(position, zoomableDrawee, frameLayout);
                    }

                    // For hotspot and banner pages, frameLayout's size is replaced with
                    // match-parent RelativeLayout params.
                    if (hotSpot || bannerMode) {
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                        frameLayout.setLayoutParams(lp);
                        if (hotSpot) {
                            if (imageView != null) {
                                imageView.setVisibility(View.GONE);
                            }
                        }
                    }
                    return root;
                }
                // Used only when no ImageListener is set; a null view from it throws.
                if (viewListener != null) {
                    View view = viewListener.setViewForPosition(position);
                    if (view == null) {
                        throw new RuntimeException("View can not be null for position " + position);
                    }
                    container.addView(view);
                    return view;
                }
                // With neither listener set, building any image page throws, so a listener must be
                // set before setPageCount.
                throw new RuntimeException("View must set " + ImageListener.class.getSimpleName() + " or " + ViewListener.class.getSimpleName() + ".");
            } else {
                // PDF pages take half the device screen height in pixels; for example, 1920 px
                // gives 960.
                float dpHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
                // Uses the same index mapping as the page change listener to pick the PDF item.
                frameLayout.addView(createPdfPage(pdfItems.size() - (pageCount - position), imageView));
                frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) dpHeight / 2));
                container.addView(root, ViewGroup.LayoutParams.MATCH_PARENT, (int) dpHeight / 2);
                return root;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page matches its key only when the object returned from instantiateItem is the
            // very view added to the container, which holds for all three kinds of page.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view is removed; its pageViews entry stays until the position is built
            // again.
            container.removeView((View) object);
        }

        /**
         * position here is an index into pdfItems, not a pager position. The expand icon's click
         * sends that item's URL to the PDF listener.
         */
        private FrameLayout createPdfPage(int position, ImageView imageView) {
            FrameLayout frameLayout = new FrameLayout(context);
            PdfRenderView pdfView = new PdfRenderView(context);
            pdfView.loadPdf(pdfItems.get(position).getUrl(), true);
            FrameLayout.LayoutParams scrollParam = new FrameLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            scrollParam.gravity = Gravity.CENTER;
            frameLayout.addView(pdfView, 0);
            scrollParam = new FrameLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            scrollParam.gravity = Gravity.CENTER;
            // The listener is read when the click happens, so a PdfCarouselListener set after the
            // page was built still receives it.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PdfCarouselListener pdfCarouselListener = ImageCarouselWithEffect.this.pdfCarouselListener;
                    if (pdfCarouselListener != null) {
                        pdfCarouselListener.onPdfClicked(ImageCarouselWithEffect.this.pdfItems.get(position).getUrl());
                    }
                }
            });
            return frameLayout;
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Moves one page by the arrow buttons. It stays on the last page going right and does nothing
     * on the first page going left. currentPosition also follows touch swipes through the page
     * change listener.
     */
    public void onSwipeClicked(boolean isRightSwipe) {
        // viewPager is null before init finishes or in the layout editor.
        if (viewPager == null) {
            return;
        }
        if (getPageCount() > 0) {
            // Every arrow press resets the offscreen page limit to 1.
            viewPager.setOffscreenPageLimit(1);
            if (isRightSwipe) {
                // Going right stops at the last page. Example: with pageCount 4 and
                // currentPosition 3, a right press keeps 3, and setCurrentItem(3) changes nothing.
                if (this.currentPosition < getPageCount() - 1) {
                    currentPosition = currentPosition + 1;
                }
            } else {
                if (currentPosition != 0) {
                    currentPosition = currentPosition - 1;
                } else {
                    return;
                }
            }
            // If the page changes, onPageSelected fires and sets currentPosition again and updates
            // the label.
            viewPager.setCurrentItem(currentPosition);
        }
    }

    public void setPdfCarouselListener(PdfCarouselListener pdfCarouselListener) {
        this.pdfCarouselListener = pdfCarouselListener;
    }

    /**
     * The list is stored by reference, and the adapter and page listener read it when pages are
     * built or selected, so it should be set before setPageCount.
     */
    public void setPdfItems(ArrayList<PdfItem> pdfItems) {
        this.pdfItems = pdfItems;
    }

    /**
     * The weak reference lets the carousel be collected while messages are pending; message what 1
     * hides the page number label.
     */
    private static final class IndicatorHandler extends Handler {
        private WeakReference<ImageCarouselWithEffect> effectRef;

        public IndicatorHandler(ImageCarouselWithEffect carouselEffect) {
            effectRef = new WeakReference<>(carouselEffect);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ImageCarouselWithEffect carouselEffect = effectRef.get();
            if (carouselEffect != null) {
                switch (msg.what) {
                    case 1:
                        carouselEffect.pageNoView.setVisibility(View.GONE);
                        break;
                }
            }
        }
    }

    private static final class IndicatorRunnable implements Runnable {
        private WeakReference<ImageCarouselWithEffect> effectRef;

        public IndicatorRunnable(ImageCarouselWithEffect carouselEffect) {
            effectRef = new WeakReference<>(carouselEffect);
        }

        @Override
        public void run() {
        }
    }

    /**
     * When the pager exists, the custom tabs are bound to it and the layout's own tab_layout is
     * hidden.
     */
    public void setTabLayoutCv(TabLayout customTabLayout) {
        this.customTabLayout = customTabLayout;
        if (customTabLayout != null && viewPager != null) {
            customTabLayout.setupWithViewPager(viewPager, true);
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Both are created during field initialization, before the constructor body runs init.
     */
    private final IndicatorHandler indicatorHandler = new IndicatorHandler(this);
    private final IndicatorRunnable indicatorRunnable = new IndicatorRunnable(this);

    /**
     * The null checks are needed because a layout may not contain llRotate.
     */
    public void setHideRotateTool(boolean isHideRotate) {
        if (isHideRotate) {
            if (rotateToolLayout != null) {
                rotateToolLayout.setVisibility(GONE);
            }
        } else {
            if (rotateToolLayout != null) {
                rotateToolLayout.setVisibility(VISIBLE);
            }
        }
    }
}
