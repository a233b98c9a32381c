/*
 * Shows a multi-select survey question as a numbered title above rows that each hold a checkbox
 * and a label for one non-empty option. setMcqQuestion clears the old rows and calls
 * addCheckBoxes. addCheckBoxes restores ticks from the item's userOptions and then keeps that list
 * in step with every tick change. Choices are stored as one-based option numbers in text form, and
 * nothing outside the item is told about them.
 */
package com.renrirel.knownuggetssdk.adapters.survey.viewHolder;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.base.BaseVH;
import com.renrirel.knownuggetssdk.modelClasses.QuestionItem;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.utils.Config;
import com.renrirel.knownuggetssdk.utils.UIUtils;

import java.util.List;

public class McqMultiQuestionVH extends BaseVH {
    private LinearLayout optionGroup;
    private TextView mcqMultiQuestion;
    private Context context;

    public McqMultiQuestionVH(View itemView) {
        super(itemView);
        context = itemView.getContext();
        optionGroup = itemView.findViewById(R.id.optionGroup);
        mcqMultiQuestion = itemView.findViewById(R.id.mcqMultiQuestion);
        mcqMultiQuestion.setTypeface(Typefaces.get(itemView.getContext(), Config.FONT_REGULAR));

    }


    /**
     * Builds one row per option. Checkbox ids start at (adapter position + 1) * 100 and go up by
     * one only for options that get a row. At position 0, options "A", "", "C" get ids 100 and
     * 101, while the stored numbers are "1" and "3" because they follow each option's place in the
     * list.
     */
    private void addCheckBoxes(QuestionItem item, List<String> optionsList) {
        optionGroup.removeAllViews();
        int index = (getAdapterPosition() + 1) * 100;
        for (int i = 0; i < optionsList.size(); i++) {

            if (optionsList.get(i) != null) {
                if (!optionsList.get(i).isEmpty()) {
                    LinearLayout linearLayout = new LinearLayout(context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    linearLayout.setLayoutParams(params);
                    linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                    final CheckBox checkBox = new CheckBox(context);
                    checkBox.setId(index);

                    index++;
                    final TextView optionTextView = new TextView(context);
                    // If the color lookup throws, the stack trace is printed and the label keeps
                    // its default color.
                    try {
                        optionTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.primaryTextColor));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    optionTextView.setText(optionsList.get(i));
                    // 16sp is converted to pixels first because the size is applied in
                    // COMPLEX_UNIT_PX.
                    optionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.sp2px(context.getResources(), 16));
                    optionTextView.setTypeface(Typefaces.get(itemView.getContext(), Config.FONT_REGULAR));

                    // Ticks are restored before the change listener is attached, so rebuilding the
                    // rows does not add the same number to userOptions a second time.
                    if (item.getUserOptions() != null && !item.getUserOptions().isEmpty()) {
                        for (int j = 0; j < item.getUserOptions().size(); j++) {
                            if ((String.valueOf(i + 1).equals(item.getUserOptions().get(j)))) {
                                checkBox.setChecked(true);
                            }
                        }
                    }
                    // Copy of i captured by the listeners, which run long after the loop ends.
                    final int finalI = i;
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            if (b) {
                                // Toggling needs getUserOptions() to return a non-null, modifiable
                                // list. Removal goes by the String value, so unticking option 2
                                // takes out the entry "2".
                                item.getUserOptions().add(String.valueOf(finalI + 1));
                            } else {
                                item.getUserOptions().remove(String.valueOf(finalI + 1));
                            }
                        }
                    });
                    linearLayout.addView(checkBox);
                    linearLayout.addView(optionTextView);

                    // Tapping anywhere on the row flips the checkbox, which in turn runs the
                    // change listener above.
                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (checkBox.isChecked()) {
                                checkBox.setChecked(false);
                            } else {
                                checkBox.setChecked(true);
                            }
                        }
                    });

                    optionGroup.addView(linearLayout);
                }
            }

        }
    }


    public void setMcqQuestion(final QuestionItem item) {
        // The question number is the adapter position plus one, so position 2 gives "3." before
        // the text.
        mcqMultiQuestion.setText((getAdapterPosition() + 1) + "." + item.getText());

        // Clears rows left by a previously bound question, even when this item has no options and
        // addCheckBoxes is skipped.
        optionGroup.removeAllViews();
        if (item.getOptions() != null && !item.getOptions().isEmpty()) {
            addCheckBoxes(item, item.getOptions());
        }
    }
}
