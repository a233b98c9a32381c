/*
 * Any change to the page count or the image listener runs setData, which installs a fresh pager
 * adapter and resizes the row of dots. After that, the pager's page-change callback keeps the
 * filled dot on the selected page. The adapter reports no pages until a listener is set. It builds
 * each page's frame on demand, hands that frame to the listener to fill, and removes the frame
 * when the pager drops it. The dot colours are changed through the two paint setters.
 */
package com.renrirel.knownuggetssdk.views.carouselView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.utils.GifImageView;

/**
 * Swipeable row of images with a row of dots below them that marks the page shown. The images come
 * from an ImageListener, page by page, each in a frame with a SimpleDraweeView (child 0) and a
 * GifImageView (child 1).
 */
public class CarouselView extends FrameLayout {

    private final ViewPager viewPager;
    private final CircleIndicator indicator;
    private ImageListener imageListener;
    /**
     * The number of pages the adapter reports once a listener is set; it is also the number of
     * dots drawn.
     */
    private int pageCount;

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        LayoutParams pagerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The pager stops 20 dp above the bottom, which leaves that strip for the 20 dp indicator
        // laid over it; at density 2.0 both come to 40 px.
        pagerParams.bottomMargin = (int) (20 * density);
        addView(viewPager, pagerParams);
        indicator = new CircleIndicator(context);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (20 * density));
        indicatorParams.gravity = Gravity.BOTTOM;
        addView(indicator, indicatorParams);
        // Only page selection moves the filled dot here; setData syncs it once more whenever a new
        // adapter is installed.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.setCurrent(position);
            }
        });
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        // Setting either the count or the listener rebuilds the adapter, so they may be called in
        // either order; pages appear once both are set.
        setData();
    }

    public void setImageListener(ImageListener imageListener) {
        this.imageListener = imageListener;
        setData();
    }

    public void setFillColor(int fillColor) {
        // The fill paint colours only the current page's dot, and a redraw is requested right
        // away.
        indicator.fillPaint.setColor(fillColor);
        indicator.invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        // The stroke paint outlines the dots of every page that is not shown.
        indicator.strokePaint.setColor(strokeColor);
        indicator.invalidate();
    }

    private void setData() {
        // A new adapter each time makes the pager drop its existing pages and create them again.
        viewPager.setAdapter(new CarouselPagerAdapter());
        indicator.setCount(pageCount);
        indicator.setCurrent(viewPager.getCurrentItem());
        // One page, or none, hides the dots; with two or more pages they are shown.
        indicator.setVisibility(pageCount > 1 ? VISIBLE : GONE);
    }

    private class CarouselPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Zero until a listener exists, so instantiateItem never runs while imageListener is
            // null.
            return imageListener == null ? 0 : pageCount;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Pages are matched by the frame itself, because instantiateItem returns the same view
            // it adds.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Context context = container.getContext();
            FrameLayout frameLayout = new FrameLayout(context);
            SimpleDraweeView imageView = new SimpleDraweeView(context);
            GifImageView gifImageView = new GifImageView(context);
            gifImageView.setVisibility(GONE);
            frameLayout.addView(imageView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
            frameLayout.addView(gifImageView, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
            container.addView(frameLayout);
            // The frame is already in the container when the listener fills it, and the listener
            // receives both the drawee view and the frame that holds it.
            imageListener.setImageForPosition(position, imageView, frameLayout);
            return frameLayout;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the frame that instantiateItem returned for this position.
            container.removeView((View) object);
        }
    }

    // One dot per page: the current page's dot is filled, the others are outlined.
    private static class CircleIndicator extends View {

        private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private int count;
        private int current;

        CircleIndicator(Context context) {
            super(context);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setColor(Color.DKGRAY);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
            strokePaint.setColor(Color.DKGRAY);
        }

        void setCount(int count) {
            this.count = count;
            invalidate();
        }

        void setCurrent(int current) {
            this.current = current;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Nothing is drawn until setCount has given a positive count.
            if (count <= 0) {
                return;
            }
            float radius = 3 * getResources().getDisplayMetrics().density;
            float gap = radius * 4;
            // The dots are centred: at density 2 the radius is 6 px and the gap is 24 px, so three
            // dots on a 300 px wide view sit at x = 126, 150 and 174.
            float start = getWidth() / 2f - gap * (count - 1) / 2f;
            float y = getHeight() / 2f;
            for (int i = 0; i < count; i++) {
                // A current index outside 0 to count-1 leaves every dot outlined.
                canvas.drawCircle(start + gap * i, y, radius, i == current ? fillPaint : strokePaint);
            }
        }
    }
}
