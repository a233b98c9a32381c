/*
 * Holds the survey's submit button and forwards its clicks to the submit listener given at
 * creation, doing nothing when that listener is null.
 */
package com.renrirel.knownuggetssdk.adapters.survey.viewHolder;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.survey.SurveyListAdapter;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.utils.Config;

public class SurveyFooterVH extends RecyclerView.ViewHolder implements View.OnClickListener {
    private Button bSubmit;
    private SurveyListAdapter.SurveyListItemClickListener listener;

    /**
     * The listener is fixed here; the holder offers no way to change it later.
     */
    public SurveyFooterVH(View itemView, SurveyListAdapter.SurveyListItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        initViews(itemView);
    }

    private void initViews(View view) {
        bSubmit = view.findViewById(R.id.bSubmit);
        bSubmit.setOnClickListener(this);
        // If setting the typeface throws, the exception is dropped and the button keeps its
        // default typeface.
        try {
            bSubmit.setTypeface(Typefaces.get(view.getContext(), Config.FONT_REGULAR));
        } catch (Exception e) {

        }

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.bSubmit) {
            if (listener != null) {
                listener.onSubmitClicked();
            }
        }

    }
}
