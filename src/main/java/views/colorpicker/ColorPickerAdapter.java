/*
 * Shows a list of color swatches and reports the color a user taps. The adapter holds a list of
 * color ints, by default a fixed palette resolved from resources. Each swatch holder paints its
 * circle from that list on bind, and its click handler reads the same list at the clicked position
 * and passes the int to the registered listener, if one is set.
 */
package views.colorpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.views.CircleView;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ColorViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<Integer> colors;
    private ColorSelectionListener listener;

    /**
     * The list is kept as given, not copied, and its size is the item count.
     */
    ColorPickerAdapter(Context context, List<Integer> colors) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.colors = colors;
    }

    public ColorPickerAdapter(Context context) {
        this(context, defaultColors(context));
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Resolves twelve color resources into int values, in a fixed order that is also the swatch
     * order; each call builds a new list.
     */
    public static List<Integer> defaultColors(Context context){
        List<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(context, AppResources.color.red_color_picker));
        colors.add(ContextCompat.getColor(context, AppResources.color.blue_color_picker));
        colors.add(ContextCompat.getColor(context, AppResources.color.brown_color_picker));
        colors.add(ContextCompat.getColor(context, AppResources.color.green_color_picker));
        colors.add(ContextCompat.getColor(context, AppResources.color.orange_color_picker));
        colors.add(ContextCompat.getColor(context, AppResources.color.colorBlack));
        colors.add(ContextCompat.getColor(context, AppResources.color.red_orange_color_picker));
        colors.add(ContextCompat.getColor(context, AppResources.color.sky_blue_color_picker));
        colors.add(ContextCompat.getColor(context, AppResources.color.violet_color_picker));
        colors.add(ContextCompat.getColor(context, AppResources.color.colorWhite));
        colors.add(ContextCompat.getColor(context, AppResources.color.yellow_color_picker));
        colors.add(ContextCompat.getColor(context, AppResources.color.yellow_green_color_picker));
        return colors;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(AppResources.layout.color_picker_item_list, viewGroup, false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ColorViewHolder colorViewHolder, int i) {
        colorViewHolder.circleView.setCircleColor(colors.get(i));
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    /**
     * Can be set or replaced at any time, since clicks read the field when they happen; while it
     * is null, taps are ignored.
     */
    public void setListener(ColorSelectionListener listener){
        this.listener = listener;
    }

    /**
     * Inner, not static, so its click handler can reach the enclosing adapter's listener and
     * colors.
     */
    class ColorViewHolder extends RecyclerView.ViewHolder{

        CircleView circleView;

        public ColorViewHolder(View itemView) {
            super(itemView);
            circleView = itemView.findViewById(AppResources.id.vColorPicker);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ColorPickerAdapter outerAdapter = getOuterAdapter();
                    ColorSelectionListener listener = outerAdapter.listener;
                    if (listener != null){
                        // getAdapterPosition is read at click time, so the color matches what the
                        // holder is bound to now, not what it was bound to at creation.
                        listener.onColorSelected(outerAdapter.colors.get(getAdapterPosition()));
                    }
                }
            });
        }

        final ColorPickerAdapter getOuterAdapter(){
            return ColorPickerAdapter.this;
        }
    }

    /**
     * Receives the packed color int taken from the adapter's list.
     */
    public interface ColorSelectionListener{
        void onColorSelected(int color);
    }
}
