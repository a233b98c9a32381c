/*
 * Lists PDF entries, each given as a map, in a RecyclerView. Each row shows the entry's name,
 * hides its divider under the last row, and reports taps with the tapped map. setPdfList supplies
 * the data without notifying. The inner holder reads the adapter's list and listener directly,
 * when it binds and when it is clicked.
 */
package com.renrirel.knownuggetssdk.adapters.pdfBottomSheet;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;

import java.util.HashMap;
import java.util.List;

public class PDFbottomSheetAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Each map's "name" value is shown as the row text, and the whole map is handed back on click.
     */
    private List<HashMap<String, Object>> mPdfList;
    private PDFitemClickListener mPdfItemClickListener;

    public PDFbottomSheetAdapter() {

    }

    /**
     * Does not notify the RecyclerView; the caller refreshes after setting.
     */
    public void setPdfList(List<HashMap<String, Object>> mPdfList) {
        this.mPdfList = mPdfList;
    }

    @Override
    public int getItemCount() {
        return mPdfList.size();
    }
    
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Skips binding for a null list, an out-of-range position or NO_POSITION (-1). The cast
        // holds because onCreateViewHolder only creates PDFBottomSheetVH.
        if (mPdfList != null && mPdfList.size() > position && position != -1) {
            PDFBottomSheetVH vh = (PDFBottomSheetVH)holder;
            vh.setItem(mPdfList.get(position));
        }

    }

    /**
     * Inner (non-static) class, so each holder reads its adapter's mPdfList and
     * mPdfItemClickListener.
     */
    public class PDFBottomSheetVH extends RecyclerView.ViewHolder {

        TextView nameText;
        ConstraintLayout itemContainer;
        View divider;

        public PDFBottomSheetVH(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvPDFname);
            itemContainer = itemView.findViewById(R.id.clPDfItem);
            divider = itemView.findViewById(R.id.line);
        }

        public void setItem(final HashMap<String, Object> pdfItem) {

            if (nameText != null) {
                if (pdfItem != null && pdfItem.get("name") != null) {

                    // Only a String value is displayed; values of any other type are skipped.
                    if (pdfItem.get("name") instanceof String) {
                        nameText.setText((String)pdfItem.get("name"));
                    }
                }
            }
            if (mPdfList != null) {
                // Only the last row hides its divider; with 3 entries, position 2 hides it while
                // positions 0 and 1 show it. Visibility is set explicitly both ways because
                // holders are reused across positions.
                if (getLayoutPosition() == mPdfList.size() - 1) {
                    if (divider != null) {
                        divider.setVisibility(View.GONE);
                    }
                } else if (divider != null) {
                    divider.setVisibility(View.VISIBLE);
                }
            }
            if (itemContainer != null) {
                // The listener is looked up at click time, so one set after binding still gets
                // taps. The map passed is the one captured at bind.
                itemContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mPdfItemClickListener != null) {
                            mPdfItemClickListener.onPdfItemClicked(pdfItem);
                        }
                    }
                });
            }
        }
    }

    public interface PDFitemClickListener {
        void onPdfItemClicked(HashMap<String, Object> pdfMap);
    }
    public void setPdfItemClickListener(PDFitemClickListener pdfClickListener) {
        this.mPdfItemClickListener = pdfClickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.view_pdf_sheet_item, parent, false);
        return new PDFBottomSheetVH(view);

    }

}
