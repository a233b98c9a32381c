/*
 * Shows GIF search results as a list that mixes KlipyGif objects with a "NO_RESULTS" marker
 * string. getItemViewType turns each entry into type 2 for a GIF or type 0 for anything else, and
 * onCreateViewHolder builds the matching holder. addItems either replaces the list or appends to
 * it. An empty fresh result turns into the single full-width marker row. GifViewHolder loads the
 * image, sizes the row to the GIF's aspect ratio after layout, and passes clicks to whichever
 * listener is set when the click happens.
 */
package gif.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.klipy.KlipyGif;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for GIF search results, with a full-width "no results" row
 * shown when a fresh search returns nothing.
 */
public class GifSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Called with the KlipyGif last bound to the tapped row.
     */
    public interface GifSelectListener {
        void onGifClicked(KlipyGif gif);
    }

    private final Context context;
    /**
     * Holds KlipyGif entries and, after showNoResults, exactly one "NO_RESULTS" string. Anything
     * other than KlipyGif is treated as the no-results row.
     */
    private final List               items     = new ArrayList<>();
    /**
     * May stay null. Clicks are then ignored.
     */
    private       GifSelectListener  listener;

    public GifSearchAdapter(Context context) {
        this.context = context;
    }

    public void setListener(GifSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces every entry with the single marker. Because it calls notifyDataSetChanged, the
     * marker row replaces all earlier rows on screen.
     */
    public void showNoResults() {
        items.clear();
        items.add("NO_RESULTS");
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // GridSpacingDecoration checks for the value 2 here to pick its GIF spacing, so these
        // numbers must stay in step with it.
        if (items.get(position) instanceof KlipyGif) return 2;
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The no-results holder shows only its inflated layout, so there is nothing to bind for
        // type 0.
        if (holder instanceof GifViewHolder && items.get(position) instanceof KlipyGif) {
            ((GifViewHolder) holder).bind((KlipyGif) items.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Making the row full-span stretches it across every column of a
        // StaggeredGridLayoutManager. Without that, it would fill only one column.
        if (viewType == 0) {
            View v = inflater.inflate(AppResources.layout.gif_search_no_results, parent, false);
            RecyclerView.ViewHolder vh = new NoResultsViewHolder(v);
            StaggeredGridLayoutManager.LayoutParams lp =
                    new StaggeredGridLayoutManager.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setFullSpan(true);
            vh.itemView.setLayoutParams(lp);
            return vh;
        }

        // viewType == 2: GIF item
        return new GifViewHolder(inflater.inflate(AppResources.layout.gif_base, parent, false));
    }

    /**
     * A null or empty newItems on a fresh search (append false) shows the no-results row. When
     * appending, the same input changes nothing.
     */
    public void addItems(List newItems, boolean append) {
        if (newItems == null || newItems.isEmpty()) {
            // Only show "No Results" on a fresh search, not when appending
            if (!append) {
                showNoResults();
            }
            return;
        }

        if (!append) {
            items.clear();
        }

        // The insert position is read before addAll. For example, with 20 rows and 10 appended,
        // the call is notifyItemRangeInserted(20, 10).
        int startPosition = items.size();
        items.addAll(newItems);

        if (!append) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeInserted(startPosition, newItems.size());
        }
    }

    /**
     * Empties the list without showing the no-results row.
     */
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    // =========================================================================
    // NO-RESULTS VIEWHOLDER
    // =========================================================================

    static class NoResultsViewHolder extends RecyclerView.ViewHolder {
        NoResultsViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    // =========================================================================
    // GIF VIEWHOLDER
    // =========================================================================

    /**
     * Sets the item height from the GIF's aspect ratio once the item's width
     * has been measured.
     */
    class GifViewHolder extends RecyclerView.ViewHolder {

        private final SimpleDraweeView   image;
        private final ProgressBar        progress;
        private       KlipyGif           gif;
        private final int                layoutHeight;

        GifViewHolder(@NonNull View itemView) {
            super(itemView);
            // Saves the height from the inflated layout before any bind changes it, so GIFs
            // without sizes can fall back to it.
            layoutHeight = itemView.getLayoutParams().height;
            image    = itemView.findViewById(AppResources.id.gdi_iv_image);
            progress = itemView.findViewById(AppResources.id.gdi_pb_loading);

            // The audio indicator is hidden whenever the layout has one.
            View audioIndicator = itemView.findViewById(AppResources.id.gdi_v_audio);
            if (audioIndicator != null) {
                audioIndicator.setVisibility(View.GONE);
            }

            // The lambda runs onItemClick, which reads gif and listener at click time. A tap
            // before the first bind does nothing.
            itemView.setOnClickListener(v -> onItemClick(v));
        }

        private void onItemClick(View view) {
            if (gif == null) return;

            GifSelectListener l = listener;
            if (l != null) {
                l.onGifClicked(gif);
            }
        }

        void bind(KlipyGif gifData) {
            this.gif = gifData;

            // The spinner is hidden before the image starts loading.
            progress.setVisibility(View.GONE);

            String url = gifData.getGifUrl();

            // The URL must be non-null. An empty URL skips loading and clears whatever image the
            // recycled view last showed.
            if (!url.isEmpty()) {
                ImageLoaderUtils.setImageFitXY(image, url, false);
            } else {
                image.setImageURI((String) null);
            }

            // When both sizes are positive, the height is set on the next pre-draw, once the width
            // is measured. For example, a 400×200 GIF gives a ratio of 2.0, so a measured width of
            // 540 gives a height of 270.
            int w = gifData.getGifWidth();
            int h = gifData.getGifHeight();
            if (w > 0 && h > 0) {
                final float aspectRatio = (float) w / h;
                itemView.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                // The listener removes itself first, so it resizes once per bind.
                                // Returning true lets the draw go ahead.
                                itemView.getViewTreeObserver().removeOnPreDrawListener(this);
                                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                                lp.height = Math.round(itemView.getMeasuredWidth() / aspectRatio);
                                itemView.setLayoutParams(lp);
                                return true;
                            }
                        });
            } else {
                // Restores the layout height, because a recycled view may still have the height
                // computed for an earlier GIF.
                ViewGroup.LayoutParams lp = itemView.getLayoutParams();
                lp.height = layoutHeight;
                itemView.setLayoutParams(lp);
            }
        }
    }
}
