/*
 * Shows one tappable rating choice per value from minValue to maxValue inclusive and tracks which
 * one was tapped. All setters should run before layout: the item count comes from the range, and
 * width, range, NPS and RTL flags are fixed into each holder when it is created. setValue hands
 * each holder the adapter, which gives it a way to call onItemClicked.
 */
package com.renrirel.knownuggetssdk.adapters.ratingSlider;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.ratingSlider.viewHolder.RatingSliderVH;

public class RatingSliderAdapter extends RecyclerView.Adapter<RatingSliderVH> {

    private int maxValue;
    private int minValue;
    private String userRating;
    /**
     * -1 means no row has been tapped yet.
     */
    private int selectedPosition = -1;
    private boolean isNps;
    private boolean isRtl;
    private int screenWidth;
    private RatingSliderItemClickListener listener;


    public interface RatingSliderItemClickListener {
        void onRatingItemClicked(String val, int position);
    }

    public void setListener(RatingSliderItemClickListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setUserRating(String userRating) {
        this.userRating = userRating;
    }

    public void setNps(boolean nps) {
        isNps = nps;
    }

    public void setRtl(boolean rtl) {
        isRtl = rtl;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    @Override
    public int getItemCount() {
        // Inclusive range: min 0 and max 10 give 11 items.
        return (maxValue - minValue) + 1;
    }

    @Override
    public void onBindViewHolder(RatingSliderVH holder, int position) {
        // The selected flag is true only for the tapped position. userRating is passed along
        // unchanged.
        holder.setValue(this, listener, position == selectedPosition, userRating);
    }

    /**
     * Replaces the preset rating with "-1", so holders from now on receive that instead of the
     * earlier value. Selection then rests on selectedPosition, and every row is rebound to move
     * the highlight.
     */
    public void onItemClicked(int position, String itemValue) {
        userRating = "-1";
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public RatingSliderVH onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View maxRatingView = inflater.inflate(R.layout.rating_slider_item, parent, false);
        return new RatingSliderVH(
                maxRatingView,
                screenWidth,
                minValue,
                maxValue,
                isNps,
                isRtl
        );
    }
}
