package com.renrirel.knownuggetssdk.customViews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.ratingSlider.RatingSliderAdapter;
import com.renrirel.knownuggetssdk.utils.UIUtils;

/**
 * Horizontal rating picker. Only the AttributeSet constructor inflates the layout, so the label
 * setters and setupAdapter need a view built that way.
 */
public class RatingSliderView extends RelativeLayout {

    private Context context;
    private RecyclerView recyclerView;
    private int min;
    private int value;
    private String minLabel;
    private String maxLabel;
    private boolean rtl;
    private boolean nps;
    private String selectedValue;
    private OnItemClickListener listener;

    private TextView tvMinLabel;
    private TextView tvMaxLabel;

    public RatingSliderView(Context context) {
        super(context);
        this.context = context;
    }

    public RatingSliderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            View view = inflater.inflate(R.layout.rating_slider_view, this, true);
            recyclerView = view.findViewById(R.id.rvSlider);
            tvMinLabel = view.findViewById(R.id.tvLabelMin);
            tvMaxLabel = view.findViewById(R.id.tvLabelMax);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The NPS colour is applied only if setNps(true) was called before this setter.
     */
    public void setMaxLabelValue(String maxLabelValue) {
        this.maxLabel = maxLabelValue;
        tvMaxLabel.setText(maxLabelValue);
        if (nps) {
            tvMaxLabel.setTextColor(context.getResources().getColor(R.color.nugget_video_color));
        }
    }

    /**
     * The max is kept in the field named value and is passed to the adapter as its max.
     */
    public void setMaxValue(int maxValue) {
        this.value = maxValue;
    }

    /**
     * As with the max label, setNps must come first for the colour to be applied.
     */
    public void setMinLabelValue(String minLabelValue) {
        this.minLabel = minLabelValue;
        tvMinLabel.setText(minLabelValue);
        if (nps) {
            tvMinLabel.setTextColor(context.getResources().getColor(R.color.kn_new_rating_min_color));
        }
    }

    public void setMinValue(int minValue) {
        this.min = minValue;
    }

    public void setNps(boolean nps) {
        this.nps = nps;
    }

    public void setRtl(boolean rtl) {
        this.rtl = rtl;
    }

    public void setUserRating(String userRating) {
        this.selectedValue = userRating;
    }

    /**
     * Every setter value is copied into a new adapter here, so later setter calls take effect only
     * after calling this again.
     */
    public void setupAdapter() {
        RatingSliderAdapter ratingAdapter = new RatingSliderAdapter();
        // The cast requires the view's context to be an Activity, otherwise a ClassCastException
        // is thrown.
        ratingAdapter.setScreenWidth(UIUtils.getScreenWidth((Activity) getContext()));
        ratingAdapter.setMinValue(min);
        ratingAdapter.setMaxValue(value);
        ratingAdapter.setUserRating(selectedValue);
        ratingAdapter.setNps(nps);
        ratingAdapter.setRtl(rtl);
        recyclerView.setAdapter(ratingAdapter);

        ratingAdapter.setListener(new RatingSliderAdapter.RatingSliderItemClickListener() {
            @Override
            public void onRatingItemClicked(String value, int position) {
                // Selections are dropped while no listener is set.
                if (RatingSliderView.this.listener != null) {
                    RatingSliderView.this.listener.onItemClicked(value, position);
                }
            }
        });
    }

    public interface OnItemClickListener {
        void onItemClicked(String ratingValue, int position);
    }
}
