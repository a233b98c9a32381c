/*
 * RecyclerView adapter that shows PDF attachments stored as maps, one row each with a name, a
 * divider and a click target. setItems stores the list without notifying the view. Each
 * PdfViewHolder reads the outer adapter's items to hide the divider on the last row. A click on a
 * row passes that row's map to the registered PdfItemClickListener.
 */
package pdflist;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;

import java.util.HashMap;
import java.util.List;

public class PdfAttachmentAdapter extends RecyclerView.Adapter {

    /**
     * Each element must be a HashMap, because onBindViewHolder casts it and bind reads its "name"
     * key.
     */
    private List items;
    private PdfItemClickListener listener;

    public PdfAttachmentAdapter() {
    }

    /**
     * Does not call notifyDataSetChanged, so callers must notify the adapter after replacing the
     * list.
     */
    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // setItems must be called before the RecyclerView asks for the count, since items starts
        // as null.
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Skips out-of-range positions and NO_POSITION (-1), leaving a recycled row with its
        // previous content.
        if (items != null && items.size() > position && position != -1)
            ((PdfViewHolder) holder).bind((HashMap) items.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(AppResources.layout.view_pdf_sheet_item, parent, false);
        return new PdfViewHolder(view);
    }

    public void setListener(PdfItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Non-static inner class, so bind can read the adapter's items and listener.
     */
    public class PdfViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ConstraintLayout itemLayout;
        View divider;

        public PdfViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(AppResources.id.tvPDFname);
            itemLayout = itemView.findViewById(AppResources.id.clPDfItem);
            divider = itemView.findViewById(AppResources.id.line);
        }

        public void bind(final HashMap item) {
            // Only a String under "name" is shown; any other value leaves the previous text in
            // place.
            if (nameView != null && item != null && item.get("name") != null && item.get("name") instanceof String) {
                nameView.setText((String) item.get("name"));
            }

            //Remove divider from bottom one
            if (items != null && (getLayoutPosition() == items.size() -1) && divider != null) {
                divider.setVisibility(View.GONE);
            } else if (divider != null) {
                divider.setVisibility(View.VISIBLE);
            }

            // A new click listener is set on every bind, so a recycled row reports the map bound
            // most recently rather than an earlier one.
            if (itemLayout != null) {
                itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener is read when the click happens, so a listener set after
                        // binding still receives clicks.
                        if (listener != null) {
                            listener.onPdfItemClicked(item);
                        }
                    }
                });
            }
        }
    }

    public interface PdfItemClickListener {
        void onPdfItemClicked(HashMap item);
    }
}
