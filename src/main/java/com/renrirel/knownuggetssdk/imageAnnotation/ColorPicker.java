package com.renrirel.knownuggetssdk.imageAnnotation;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;

/** The pen colours of the image annotation screen. */
public final class ColorPicker {

    private static final int[] COLOR_RES = {
            AppResources.color.red_color_picker,
            AppResources.color.red_orange_color_picker,
            AppResources.color.orange_color_picker,
            AppResources.color.yellow_color_picker,
            AppResources.color.yellow_green_color_picker,
            AppResources.color.green_color_picker,
            AppResources.color.sky_blue_lite_color_picker,
            AppResources.color.sky_blue_mild_color_picker,
            AppResources.color.sky_blue_color_picker,
            AppResources.color.blue_color_picker,
            AppResources.color.violet_color_picker,
            AppResources.color.brown_color_picker,
            AppResources.color.black
    };

    private ColorPicker() {
    }

    /** One round swatch per colour; a tap reports that colour. */
    public static class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.SwatchHolder> {

        public interface OnColorSelectedListener {
            void onColorSelected(int color);
        }

        private final int[] colors = new int[COLOR_RES.length];
        private OnColorSelectedListener listener;

        public ColorAdapter(Context context) {
            for (int i = 0; i < COLOR_RES.length; i++) {
                colors[i] = ContextCompat.getColor(context, COLOR_RES[i]);
            }
        }

        public void setListener(OnColorSelectedListener listener) {
            this.listener = listener;
        }

        @NonNull
        @Override
        public SwatchHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(AppResources.layout.color_picker_item_list, parent, false);
            return new SwatchHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SwatchHolder holder, int position) {
            final int color = colors[position];
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            holder.swatch.setBackground(circle);
            holder.swatch.setOnClickListener(v -> {
                if (listener != null) listener.onColorSelected(color);
            });
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }

        static class SwatchHolder extends RecyclerView.ViewHolder {
            final View swatch;

            SwatchHolder(View itemView) {
                super(itemView);
                swatch = itemView.findViewById(AppResources.id.vColorPicker);
            }
        }
    }
}
