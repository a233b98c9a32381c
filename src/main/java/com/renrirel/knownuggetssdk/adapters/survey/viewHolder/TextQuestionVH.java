/*
 * Binds one survey question with a free-text answer box in a RecyclerView row, and writes every
 * edit straight back into the bound QuestionItem. The constructor finds both views and applies the
 * regular font once. setTextQuestion runs on each bind and swaps the text listener so that edits
 * reach only the item currently shown.
 */
package com.renrirel.knownuggetssdk.adapters.survey.viewHolder;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.QuestionItem;
import com.renrirel.knownuggetssdk.modelClasses.Typefaces;
import com.renrirel.knownuggetssdk.utils.Config;

public class TextQuestionVH extends RecyclerView.ViewHolder {

    private TextView textQuestion;
    private EditText textAnswer;
    /**
     * Watcher for the item currently bound, kept so it can be detached when the holder is reused
     * for another item.
     */
    private TextWatcher answerWatcher;

    public TextQuestionVH(View view) {
        super(view);
        textQuestion = view.findViewById(R.id.textQuestion);
        textAnswer = view.findViewById(R.id.textAnswer);

        textQuestion.setTypeface(Typefaces.get(view.getContext(), Config.FONT_REGULAR));
        textAnswer.setTypeface(Typefaces.get(view.getContext(), Config.FONT_REGULAR));

    }

    public void setTextQuestion(QuestionItem questionItem) {
        // The number is the adapter position plus one, so position 0 shows as "1." followed by the
        // question text.
        textQuestion.setText(getAdapterPosition() + 1 + "." + questionItem.getText());
        // The old watcher must come off before setText below; otherwise setting this item's answer
        // would fire it and overwrite the previous item's answer.
        if (answerWatcher != null) {
            textAnswer.removeTextChangedListener(answerWatcher);
        }
        textAnswer.setText(questionItem.getUserAnswer());

        answerWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Copies the whole text on every change, so the item always holds the latest
                // answer even if the row scrolls away during an edit.
                questionItem.setUserAnswer(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        textAnswer.addTextChangedListener(answerWatcher);

    }

}
