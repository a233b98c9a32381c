/*
 * RecyclerView adapter for a row of rating values from minValue to maxValue inclusive, one
 * RatingViewHolder cell per value. Range, width, reversal and colour coding must be set before
 * cells are created, because they are passed into each holder's constructor. Selection state lives
 * here: a tapped cell calls select, which records its position and rebinds every cell so the
 * styling follows the new selection.
 */
package rating;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;

import ratingslider.RatingViewHolder;

public class RatingAdapter extends RecyclerView.Adapter {

    /**
     * -1 means no position is selected, since cells start at position 0.
     */
    private int selectedPosition = -1;
    /**
     * Compared with each cell's text in bind; a match marks that cell selected whatever
     * selectedPosition is.
     */
    private String selectedValue;

    private int minValue;
    private int maxValue;
    private boolean reversed;
    private boolean colorCoded;

    private int itemWidth;

    private RatingSelectionListener listener;

    public interface RatingSelectionListener {
        void onValueSelected(String value, int position);
    }

    public void setMaxValue(int max) {
        this.maxValue = max;
    }

    public void setMinValue(int min) {
        this.minValue = min;
    }

    public void setItemWidth(int width) {
        this.itemWidth = width;
    }

    @Override
    public int getItemCount() {
        // Inclusive count, for example min 0 and max 10 gives 11 cells.
        return maxValue - minValue + 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((RatingViewHolder) holder, position);
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public void setColorCoded(boolean colorCoded) {
        this.colorCoded = colorCoded;
    }

    public void onBindViewHolder(RatingViewHolder holder, int position) {
        holder.bind(this, listener, position == selectedPosition, selectedValue);
    }

    @Override
    public RatingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(AppResources.layout.rating_slider_item, parent, false);
        // These settings are copied into each holder, so later changes affect only holders created
        // afterwards.
        return new RatingViewHolder(view, itemWidth, minValue, maxValue, colorCoded, reversed);
    }

    public void setListener(RatingSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * Overwrites selectedValue with "-1", so a value set earlier through setSelectedValue no
     * longer highlights its cell and the position becomes the marker. notifyDataSetChanged then
     * rebinds every cell to restyle both the old and the new selection.
     */
    public void select(int pos, String value) {
        selectedValue = "-1";
        selectedPosition = pos;
        notifyDataSetChanged();
    }

    /**
     * Does not notify; the value takes effect on the next bind.
     */
    public void setSelectedValue(String value) {
        this.selectedValue = value;
    }
}
