/*
 * One cell of a rating row: it shows the number position + minValue, sizes itself from the row
 * width, and styles itself as selected or unselected. The adapter creates it with a fixed range
 * and style flags, then rebinds it with the current selection. A click on the number calls the
 * adapter's select before telling the listener, so the redraw is queued before the host learns the
 * value. Unselected end cells get end-cap backgrounds, and selected cells may be coloured by
 * value.
 */
package ratingslider;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;

import rating.RatingAdapter;

public class RatingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView valueView;
    private LinearLayout container;
    private RatingAdapter adapter;
    private RatingAdapter.RatingSelectionListener listener;
    private int minValue, maxValue;
    boolean colorCoded, reversed;

    int itemWidth, itemHeight;
    private Context context;

    public RatingViewHolder(View itemView, int totalWidth, int min, int max,
                            boolean isColorCoded, boolean isReversed) {
        super(itemView);

        context = itemView.getContext();
        minValue = min;
        maxValue = max;
        colorCoded = isColorCoded;
        reversed = isReversed;

        bindViews(itemView);

        final int ITEM_MARGIN_PX = 120;
        // Divides the width left after a fixed 120 px margin evenly among the values: width 1200,
        // min 0, max 10 gives (1200-120)/11 = 98 px per cell, and integer division drops the
        // remainder.
        int cellWidth = (totalWidth - ITEM_MARGIN_PX) / (maxValue + 1 - minValue);
        // Height is 1.3 times the width, rounded: 98 * 1.3 = 127.4 becomes 127.
        itemHeight = (int) Math.round(cellWidth * 1.3);
        itemWidth = cellWidth;

        // Applies the computed size with no extra added.
        applySize(0);
    }

    /**
     * Adds extra equally to the width and height of both the container and the text view.
     */
    private void applySize(int extra) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                itemWidth + extra,
                itemHeight + extra);

        container.setLayoutParams(params);
        valueView.setWidth(itemWidth + extra);
        valueView.setHeight(itemHeight + extra);
    }

    @Override
    public void onClick(View v) {
        // Only the value text view registers this listener, so the id check confirms the source of
        // the click.
        if (v.getId() == AppResources.id.tvSlider) {
            // Read at click time; it can be NO_POSITION (-1) if the item was removed or a layout
            // pass is pending.
            int position = getAdapterPosition();
            if (adapter != null) {
                // Updates the adapter first, so the selection redraw is queued before the listener
                // reacts.
                adapter.select(position, valueView.getText().toString());
            }
            if (listener != null) {
                listener.onValueSelected(valueView.getText().toString(), position);
            }
        }
    }

    private void bindViews(View view) {
        container = view.findViewById(AppResources.id.llSlider);
        valueView = view.findViewById(AppResources.id.tvSlider);
        // Clicks are taken on the text view only, not on the whole cell.
        valueView.setOnClickListener(this);
    }

    /**
     * Stores the adapter and listener for onClick, since the constructor receives neither.
     */
    public void bind(RatingAdapter adapter, RatingAdapter.RatingSelectionListener listener,
                     boolean isSelected, String selectedValue) {

        this.listener = listener;
        this.adapter = adapter;

        // The number comes from the position: with min 1, position 4 shows "5".
        String value = String.valueOf(getAdapterPosition() + minValue);
        valueView.setText(value);

        // A cell whose text equals selectedValue is selected even when isSelected is false; after
        // RatingAdapter.select sets the value to "-1", only the position decides.
        if (selectedValue != null && selectedValue.equals(value)) {
            applyStyle(true);
        } else {
            applyStyle(isSelected);
        }
    }

    private void applyStyle(boolean isSelected) {
        if (isSelected) {
            // Elevation with a bounds outline raises the cell, and the 300 ms animation scales it
            // up to 1.2.
            container.setElevation(1);
            container.setOutlineProvider(ViewOutlineProvider.BOUNDS);
            container.animate().scaleX(1.2f).scaleY(1.2f).setDuration(300).start();

            valueView.setTextColor(Color.parseColor("#FFFFFF"));
            valueView.setBackground(ContextCompat.getDrawable(context, AppResources.drawable.rating_value_bg));

            // Colour coding replaces the selected background set just above.
            if (colorCoded) applyValueColor();
            return;
        }

        // Unselected
        container.setElevation(0);
        container.setOutlineProvider(ViewOutlineProvider.BOUNDS);
        // Scale is reset directly, not animated, so a recycled selected cell returns to normal
        // size at once.
        container.setScaleX(1f);
        container.setScaleY(1f);

        valueView.setTextColor(context.getResources().getColor(AppResources.color.lms_dialog_text_a30));

        // First and last cells get their own end-cap backgrounds, swapped when reversed
        if (getAdapterPosition() == 0) {
            valueView.setBackground(ContextCompat.getDrawable(context, reversed ?
                    AppResources.drawable.rating_max_unselect_bg : AppResources.drawable.rating_min_unselect_bg));
            return;
        }

        // The last position equals maxValue - minValue, for example position 10 for min 0 and max
        // 10.
        if (getAdapterPosition() == (maxValue - minValue)) {
            valueView.setBackground(ContextCompat.getDrawable(context, reversed ?
                    AppResources.drawable.rating_min_unselect_bg : AppResources.drawable.rating_max_unselect_bg));
            return;
        }

        valueView.setBackground(ContextCompat.getDrawable(context,
                AppResources.drawable.rating_value_unselect_bg));
    }

    private void applyValueColor() {
        // Parses the text that bind set from position + minValue.
        int num = Integer.parseInt(valueView.getText().toString());

        // Fixed thresholds, independent of minValue and maxValue: below 7 is low, 7 and 8 are
        // medium, and 9 and above is high. For example, 8 gets the medium background.
        if (num < 7) {
            valueView.setBackground(ContextCompat.getDrawable(context, AppResources.drawable.rating_value_low_bg));
        } else if (num < 9) {
            valueView.setBackground(ContextCompat.getDrawable(context, AppResources.drawable.rating_value_med_bg));
        } else {
            valueView.setBackground(ContextCompat.getDrawable(context, AppResources.drawable.rating_value_high_bg));
        }
    }
}
