/*
 * Lays out a survey as one RecyclerView row per question, followed by a single footer row with the
 * submit button. getItemViewType maps each question's type string, ignoring case, to a holder:
 * text, single-choice, multi-choice, rating or NPS. NPS reuses the rating layout and holder with a
 * flag, and any other type gets an empty row. The selection listener given to the constructor goes
 * to the single-choice and rating holders, and the submit listener goes to the footer. The choice
 * and rating holders write answers back into the QuestionItem objects of the list, so getQuestions
 * returns those answered items.
 */
package com.renrirel.knownuggetssdk.adapters.survey;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.survey.viewHolder.EmptyViewHolder;
import com.renrirel.knownuggetssdk.adapters.survey.viewHolder.McqMultiQuestionVH;
import com.renrirel.knownuggetssdk.adapters.survey.viewHolder.McqQuestionVH;
import com.renrirel.knownuggetssdk.adapters.survey.viewHolder.RatingVH;
import com.renrirel.knownuggetssdk.adapters.survey.viewHolder.SurveyFooterVH;
import com.renrirel.knownuggetssdk.adapters.survey.viewHolder.TextQuestionVH;
import com.renrirel.knownuggetssdk.modelClasses.QuestionItem;

import java.util.HashMap;
import java.util.List;

public class SurveyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes; FOOTER is the extra last row and EMPTY covers unrecognised question types.
     */
    private static final int TEXT = 0;
    private static final int MCQ = 1;
    private static final int MCQ_MULTI = 2;
    private static final int RATING = 3;
    private static final int NPS = 4;
    private static final int FOOTER = 5;
    private static final int EMPTY = 6;


    private List<QuestionItem> questionItemList;
    private SurveyItemSelectionListener itemSelectionListener;
    private SurveyListItemClickListener listener;

    public SurveyListAdapter(SurveyItemSelectionListener itemSelectionListener) {
        this.itemSelectionListener = itemSelectionListener;
    }

    @Override
    public int getItemCount() {
        // One row more than the question count, for the footer; 3 questions give 4 rows, with the
        // footer at position 3. A null list gives no rows, and so no footer either.
        return questionItemList != null ? questionItemList.size()+1 : 0;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, which RecyclerView uses only when stable ids are switched
        // on through setHasStableIds.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The position just past the last question is the footer; checking it first keeps get()
        // from reading past the end of the list.
        if(position == questionItemList.size()){
            return FOOTER;
        }
        else if (questionItemList.get(position).getType().equalsIgnoreCase("text")) {
            return TEXT;
        } else if (questionItemList.get(position).getType().equalsIgnoreCase("mcq")) {
            return MCQ;
        } else if (questionItemList.get(position).getType().equalsIgnoreCase("mcq-multi")) {
            return MCQ_MULTI;
        } else if (questionItemList.get(position).getType().equalsIgnoreCase("rating")) {
            return RATING;
        }
        else if (questionItemList.get(position).getType().equalsIgnoreCase("nps")) {
            return NPS;
        }
        else {
            // Every question needs a non-null type, since each comparison calls getType(); types
            // other than the five listed fall through to EMPTY.
            return EMPTY;
        }
    }

    /**
     * Returns the same list given to setSurveyList, whose items now hold whatever answers the
     * holders stored in them.
     */
    public List<QuestionItem> getQuestions() {
        return this.questionItemList;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // FOOTER and EMPTY rows have no case: the footer is fully set up at creation and the empty
        // row shows nothing.
        switch (holder.getItemViewType()) {
            case TEXT:
                ((TextQuestionVH) holder).setTextQuestion(questionItemList.get(position));
                break;

            case MCQ:
                ((McqQuestionVH) holder).setMcqQuestion(questionItemList.get(position));
                break;

            case MCQ_MULTI:
                ((McqMultiQuestionVH) holder).setMcqQuestion(questionItemList.get(position));
                break;

            case RATING:
                ((RatingVH) holder).setRatingQuestion(questionItemList.get(position),false);
                break;

            // NPS binds the same holder as RATING, with the flag set to true so the selection
            // callback can tell the two apart.
            case NPS:
                ((RatingVH) holder).setRatingQuestion(questionItemList.get(position),true);
                break;

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v;
        switch (viewType) {
            case TEXT:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.survey_text_question, viewGroup, false);
                return new TextQuestionVH(v);

            case MCQ:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.survey_mcq_question, viewGroup, false);
                return new McqQuestionVH(v, itemSelectionListener);

            case MCQ_MULTI:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.survey_mcq_multi_question, viewGroup, false);
                // Only the single-choice and rating holders get the selection listener; the
                // multi-choice holder records choices in the item without any callback.
                return new McqMultiQuestionVH(v);

            case RATING:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.survey_nps, viewGroup, false);
                return new RatingVH(v, itemSelectionListener);

            case NPS:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.survey_nps, viewGroup, false);
                return new RatingVH(v, itemSelectionListener);

            case FOOTER:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.survey_footer, viewGroup, false);
                // The submit listener is read when the footer holder is created, so setListener
                // must run before then for clicks to reach it.
                return new SurveyFooterVH(v, listener);


            default:
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.empty_view_layout,  viewGroup, false);
                return new EmptyViewHolder(v);
        }
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(hasStableIds);
    }

    public void setListener(SurveyListItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list without copying it and without notifying the RecyclerView, so the
     * caller triggers the refresh.
     */
    public void setSurveyList(List<QuestionItem> questionItemList) {
        this.questionItemList = questionItemList;
    }
    /**
     * onMcqSelected gets the question's condition map and the chosen option's zero-based index as
     * text; onRatingSelected gets the map, the chosen rating action and whether the question is
     * NPS.
     */
    public interface SurveyItemSelectionListener {
        void onMcqSelected(HashMap<String, Object> conditionMap, String action);
        void onRatingSelected(HashMap<String, Object> conditionMap, String action, boolean isnps);
    }

    public interface SurveyListItemClickListener{
        void onSubmitClicked();
    }
}
