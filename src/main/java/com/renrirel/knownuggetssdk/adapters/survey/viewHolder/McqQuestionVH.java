/*
 * Shows a single-choice survey question as a numbered title over a RadioGroup with one button per
 * non-empty option. setMcqQuestion uses the item's option list, or the four fixed option fields
 * when that list is null or empty. addRadioButton builds the buttons and restores any earlier
 * answer. A new choice is saved in the item as a one-based option number in text form, then
 * reported to the selection listener, if there is one, together with the item's condition map.
 */
package com.renrirel.knownuggetssdk.adapters.survey.viewHolder;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.base.BaseVH;
import com.renrirel.knownuggetssdk.adapters.survey.SurveyListAdapter;
import com.renrirel.knownuggetssdk.modelClasses.QuestionItem;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class McqQuestionVH extends BaseVH {
    private RadioGroup optionGroup;
    private TextView mcqQuestion;
    /**
     * May be null; the change callback checks it before use.
     */
    private SurveyListAdapter.SurveyItemSelectionListener itemSelectionListener;

    private Context context;


    public McqQuestionVH(View itemView, SurveyListAdapter.SurveyItemSelectionListener itemSelectionListener) {
        super(itemView);
        this.context = itemView.getContext();
        this.itemSelectionListener = itemSelectionListener;
        optionGroup = (RadioGroup) itemView.findViewById(R.id.optionGroup);
        mcqQuestion = (TextView) itemView.findViewById(R.id.mcqQuestion);
        mcqQuestion.setTypeface(Typefaces.get(itemView.getContext(), Config.FONT_REGULAR));
    }


    private void addRadioButton(QuestionItem item, List<String> optionsList) {
        optionGroup.removeAllViews();
        // Button ids start at (adapter position + 1) * 100 and go up by one per button shown,
        // giving 200, 201, 202 at position 1.
        int index = (getAdapterPosition() + 1) * 100;
        for (int i = 0; i < optionsList.size(); i++) {
            // Null or empty options get no button, which drops any unset fields of the four-field
            // fallback.
            if (optionsList.get(i) != null) {
                if (!optionsList.get(i).isEmpty()) {
                    final RadioButton radioButton = new RadioButton(context);
                    radioButton.setId(index);
                    index++;
                    radioButton.setText(optionsList.get(i));
                    try {
                        radioButton.setTextColor(ContextCompat.getColor(getContext(), R.color.primaryTextColor));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    radioButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.sp2px(context.getResources(), 16));
                    radioButton.setTypeface(Typefaces.get(itemView.getContext(), Config.FONT_REGULAR));

                    // The earlier answer is restored only when one exists, and before the listener
                    // is attached, so binding does not fire the selection callback.
                    if (item.getUserOptionIndex() != null && !item.getUserOptionIndex().isEmpty()) {

                        if (String.valueOf(i + 1).equals(item.getUserOptionIndex())) {
                            radioButton.setChecked(true);
                        } else {
                            radioButton.setChecked(false);
                        }
                    }
                    final int finalI = i;
                    radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                // Clears every selection in the group and re-checks this button so
                                // it is the only one selected, then stores the answer.
                                optionGroup.clearCheck();
                                radioButton.setChecked(true);
                                item.setUserOptionIndex(String.valueOf(finalI + 1));

                                if (itemSelectionListener != null) {
                                    // The listener gets the zero-based index while the item stores
                                    // the one-based number: picking the third option stores "3"
                                    // and reports "2".
                                    itemSelectionListener.onMcqSelected(item.getConditionMap(),String.valueOf(finalI));
                                }
                            }
                        }
                    });
                    optionGroup.addView(radioButton);
                }
            }
        }
    }

    public void setMcqQuestion(final QuestionItem item) {
        mcqQuestion.setText((getAdapterPosition() + 1) + "." + item.getText());

        if (item.getOptions() != null && !item.getOptions().isEmpty()) {
            addRadioButton(item, item.getOptions());
        } else {
            // Fallback list of the four fixed fields in order. Each field's place sets its stored
            // number, so option_3 is saved as "3" even when option_2 is empty.
            List<String> options = new ArrayList<>();
            options.add(item.getOption_1());
            options.add(item.getOption_2());
            options.add(item.getOption_3());
            options.add(item.getOption_4());
            addRadioButton(item, options);
        }

    }
}
