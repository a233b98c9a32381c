/*
 * Binds a rating or NPS question to a RatingSliderView. The slider's range and end labels come
 * from the item's rating settings, and an earlier answer is put back. A tap stores the chosen
 * action as the item's user rating, then passes it to the selection listener along with the item's
 * condition map and the NPS flag. The same holder and layout serve both question kinds; only the
 * flag differs.
 */
package com.renrirel.knownuggetssdk.adapters.survey.viewHolder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.survey.SurveyListAdapter;
import com.renrirel.knownuggetssdk.customViews.RatingSliderView;
import com.renrirel.knownuggetssdk.modelClasses.QuestionItem;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.utils.Config;

public class RatingVH extends RecyclerView.ViewHolder {
    private TextView ratingQuestion;
    private SurveyListAdapter.SurveyItemSelectionListener itemSelectionListener;
    private RatingSliderView ratingSliderView;

    private Context context;


    public RatingVH(View itemView, SurveyListAdapter.SurveyItemSelectionListener itemSelectionListener) {
        super(itemView);
        this.context = itemView.getContext();
        this.itemSelectionListener = itemSelectionListener;
        ratingQuestion = (TextView) itemView.findViewById(R.id.ratingQuestion);
        ratingQuestion.setTypeface(Typefaces.get(itemView.getContext(), Config.FONT_REGULAR));
        ratingSliderView = (RatingSliderView) itemView.findViewById(R.id.ratingSliderView);
    }

    /**
     * item.getRating() must be non-null, because all four slider settings are read from it.
     */
    public void setRatingQuestion(final QuestionItem item, final boolean isnps) {
        ratingQuestion.setText((getAdapterPosition() + 1) + "." + item.getText());
        ratingSliderView.setMinValue(item.getRating().getMinRating());
        ratingSliderView.setMaxValue(item.getRating().getMaxRating());
        ratingSliderView.setMinLabelValue(item.getRating().getLabelMinRating());
        ratingSliderView.setMaxLabelValue(item.getRating().getLabelMaxRating());

        // A previous rating is restored only when present. setupAdapter runs after min, max, labels
        // and user rating are set.
        if (item.getUserRating() != null)
            ratingSliderView.setUserRating(item.getUserRating());
        ratingSliderView.setupAdapter();
        // A new listener is set on each bind so that taps write into the item bound now rather
        // than into one bound earlier to this recycled holder.
        ratingSliderView.setListener(new RatingSliderView.OnItemClickListener() {
            @Override
            public void onItemClicked(String action, int position) {
                item.setUserRating(action);
                // The selection listener may be null; the rating is still saved to the item in
                // that case.
                if (itemSelectionListener != null) {
                    itemSelectionListener.onRatingSelected(item.getConditionMap(),action,isnps);
                }
            }
        });
    }
}
