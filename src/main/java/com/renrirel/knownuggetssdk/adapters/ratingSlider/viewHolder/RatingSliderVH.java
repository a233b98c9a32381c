/*
 * Shows one numbered box of a horizontal rating scale. The number is minValue plus the row's
 * adapter position, and each box is sized so the whole range fits the parent width. The adapter
 * must call setValue on every bind. It stores the adapter and listener, writes the number, and
 * then picks the selected or unselected look through setSelection. A tap on the number reports the
 * position and value text to the adapter first, then to the listener.
 */
package com.renrirel.knownuggetssdk.adapters.ratingSlider.viewHolder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.ratingSlider.RatingSliderAdapter;

public class RatingSliderVH extends RecyclerView.ViewHolder implements View.OnClickListener {

    int boxHeight;
    int boxWidth;
    private TextView tvSlider;
    private LinearLayout llSlider;
    private Context context;
    private RatingSliderAdapter adapter;
    private RatingSliderAdapter.RatingSliderItemClickListener listener;
    private int minValue, maxValue;
    boolean colorByRating;
    boolean reversed;

    public RatingSliderVH(View itemView, int parentWidth, int minValue, int maxValue, boolean colorByRating, boolean reversed) {
        super(itemView);
        this.context = itemView.getContext();
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.colorByRating = colorByRating;
        this.reversed = reversed;
        initViews(itemView);
        // The parent width, less 120 pixels, is split evenly over maxValue - minValue + 1 boxes,
        // with integer division dropping the remainder. For example, a width of 1200 and a range
        // of 0 to 10 gives 1080 / 11 = 98 wide and round(98 * 1.3) = 127 high.
        int size = (parentWidth - 120) / (maxValue + 1 - minValue);
        boxHeight = (int) Math.round(size * 1.3);
        boxWidth = size;
        setBoxSizeByIncrement(0);
    }

    private void initViews(View itemView) {
        llSlider = itemView.findViewById(R.id.llSlider);
        tvSlider = itemView.findViewById(R.id.tvSlider);
        tvSlider.setOnClickListener(this);
    }

    /**
     * Reads the number back from the text view, so it only works after setValue has set the text;
     * text that is not a whole number throws NumberFormatException. Values below 7 get the low
     * background, 7 and 8 the medium one, and 9 and up the high one.
     */
    private void setBoxColorBasedOnRating() {
        int value = Integer.parseInt(tvSlider.getText().toString());
        if (value < 7) {
            tvSlider.setBackground(ContextCompat.getDrawable(context, R.drawable.rating_value_low_bg));
        } else if (value < 9) {
            tvSlider.setBackground(ContextCompat.getDrawable(context, R.drawable.rating_value_med_bg));
        } else {
            tvSlider.setBackground(ContextCompat.getDrawable(context, R.drawable.rating_value_high_bg));
        }
    }

    /**
     * The increment is added to both width and height. The constructor passes 0, giving the plain
     * computed size.
     */
    private void setBoxSizeByIncrement(int increment) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(boxWidth + increment, boxHeight + increment);
        llSlider.setLayoutParams(params);
        tvSlider.setWidth(boxWidth + increment);
        tvSlider.setHeight(boxHeight + increment);
    }

    /**
     * The unselected branch resets the scale at once, without animation, so a recycled view that
     * was enlarged to 1.2 shows at normal size again.
     */
    private void setSelection(boolean isSelected) {
        if (isSelected) {
            llSlider.setElevation(1);
            llSlider.setOutlineProvider(ViewOutlineProvider.BOUNDS);
            llSlider.animate().scaleX(1.2f).scaleY(1.2f).setDuration(300).start();
            tvSlider.setTextColor(Color.parseColor("#FFFFFF"));
            // The generic selected background goes on first; when colorByRating is set, the
            // rating-based one then replaces it.
            tvSlider.setBackground(ContextCompat.getDrawable(context, R.drawable.rating_value_bg));
            if (colorByRating) {
                setBoxColorBasedOnRating();
            }
        } else {
            llSlider.setElevation(0);
            llSlider.setOutlineProvider(ViewOutlineProvider.BOUNDS);
            llSlider.setScaleX(1.0f);
            llSlider.setScaleY(1.0f);
            tvSlider.setTextColor(context.getResources().getColor(R.color.lms_dialog_text_a30));
            // The first and last positions get end-cap backgrounds, and reversed swaps which cap
            // goes where. With a range of 1 to 5, the last position is 5 - 1 = 4.
            if (getAdapterPosition() == 0) {
                tvSlider.setBackground(ContextCompat.getDrawable(context, reversed ? R.drawable.rating_max_unselect_bg : R.drawable.rating_min_unselect_bg));
            } else if (getAdapterPosition() == (maxValue - minValue)) {
                tvSlider.setBackground(ContextCompat.getDrawable(context, reversed ? R.drawable.rating_min_unselect_bg : R.drawable.rating_max_unselect_bg));
            } else {
                tvSlider.setBackground(ContextCompat.getDrawable(context, R.drawable.rating_value_unselect_bg));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvSlider) {
            // The adapter position can be RecyclerView.NO_POSITION (-1) while a layout change is
            // pending, and it is passed on unchanged.
            int position = getAdapterPosition();
            if (adapter != null) {
                adapter.onItemClicked(position, tvSlider.getText().toString());
            }
            if (listener != null) {
                listener.onRatingItemClicked(tvSlider.getText().toString(), position);
            }
        }
    }

    public void setValue(RatingSliderAdapter adapter, RatingSliderAdapter.RatingSliderItemClickListener listener, boolean isSelected, String selectedValue) {
        this.listener = listener;
        this.adapter = adapter;
        // The label comes from the position, so minValue 1 at position 3 shows "4". If
        // selectedValue equals that text, the box is selected whatever isSelected says.
        String value = String.valueOf(getAdapterPosition() + minValue);
        tvSlider.setText(value);
        if (selectedValue != null && selectedValue.equals(value)) {
            setSelection(true);
        } else {
            setSelection(isSelected);
        }
    }
}
