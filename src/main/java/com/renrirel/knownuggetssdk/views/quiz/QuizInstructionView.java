/*
 * Quiz instruction screen for a Nugget, built as a LinearLayout that inflates its content only
 * when populateView runs, so the constructors leave it empty. populateView fills the title and
 * description, then appends a generated sentence about deadline, allowed attempts and time limit
 * to the nugget's own instruction. It also shows or hides the time-limit row, remaining-attempts
 * label, deadline row and start button, and forwards start clicks to the listener. Each call to
 * populateView inflates and attaches another copy of the layout.
 */
package com.renrirel.knownuggetssdk.views.quiz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.QuestionItem;
import com.renrirel.knownuggetssdk.utils.TimeUtils;

import java.util.Date;

public class QuizInstructionView extends LinearLayout {

    public QuizInstructionView(Context context) {
        super(context);
    }

    public QuizInstructionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public QuizInstructionView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void populateView(Nugget nugget, QuizView.OnStarQuizListener listener) {
        // With attachToRoot true the inflate result is this layout itself, and the lookups below
        // search the freshly added children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_quiz_instruct_des, this, true);

        /* views */
        TextView quizTitle = view.findViewById(R.id.quiz_title);
        TextView quizDescription = view.findViewById(R.id.quiz_description_tv);
        TextView instructionTV = view.findViewById(R.id.quiz_instruction_tv);
        TextView timeLimitTV = view.findViewById(R.id.quiz_time_limit_tv);
        TextView attemptTV = view.findViewById(R.id.quiz_attempt_tv);
        TextView deadlineTV = view.findViewById(R.id.quiz_deadline_tv);
        LinearLayout deadlineLayout = view.findViewById(R.id.deadline_layout);
        LinearLayout totalTimeLayout = view.findViewById(R.id.total_time_layout);

        /* setting data */
        quizTitle.setText(nugget.getName());
        quizDescription.setText(nugget.getDescription());

        // Total time is the sum of per-question seconds, turned into text by
        // TimeUtils.convertSecToMin; the same sum is computed again for the time-limit row.
        String instructionText = buildInstructionText(nugget.getDeadline(), nugget.getAttempts(),
                TimeUtils.convertSecToMin(calculateTotalTimeSec(nugget)), nugget);
        // The generated text is joined directly to the nugget's instruction, with no separator
        // between them.
        instructionTV.setText(nugget.getInstruction() + instructionText);

        if (nugget.isIsTimer()) {
            totalTimeLayout.setVisibility(View.VISIBLE);
            timeLimitTV.setText(getContext().getString(R.string.completed_in) + " " +
                    TimeUtils.convertSecToMin(calculateTotalTimeSec(nugget)));
        } else {
            totalTimeLayout.setVisibility(View.GONE);
        }

        String attemptString = "";
        // Remaining = attempts - attempted; 3 and 2 give 1, shown as the final-attempt text, while
        // 3 and 0 give "3" plus the attempts-left text. Zero or below, including unlimited
        // attempts = 0, leaves the string empty.
        if ((nugget.getAttempts() - nugget.getAttempted()) == 1) {
            attemptString = getContext().getString(R.string.final_attempt);
        } else if ((nugget.getAttempts() - nugget.getAttempted()) > 1) {
            attemptString = (nugget.getAttempts() - nugget.getAttempted()) + " " +
                    getContext().getString(R.string.attempts_left);
        }

        if (!attemptString.isEmpty()) {
            attemptTV.setVisibility(VISIBLE);
            attemptTV.setText(attemptString);
        } else {
            // INVISIBLE keeps the label's space in the layout, unlike the GONE used for the
            // time-limit row.
            attemptTV.setVisibility(INVISIBLE);
        }

        // A deadline of 0 means none; otherwise the epoch-millisecond value is formatted with a
        // four-digit year.
        if (nugget.getDeadline() != 0) {
            deadlineLayout.setVisibility(VISIBLE);
            deadlineTV.setText(getContext().getString(R.string.deadline) + " " +
                    TimeUtils.getCurrentDateInString(new Date(nugget.getDeadline()), "dd MMM yyyy"));
        } else {
            deadlineLayout.setVisibility(INVISIBLE);
        }

        // Start button
        Button startBtn = view.findViewById(R.id.quiz_start_button);

        // attempts == 0 is treated as unlimited, so the button shows; with a limit it shows only
        // while attempts remain.
        if (nugget.getAttempts() == 0) {
            startBtn.setVisibility(VISIBLE);
        } else {
            if (nugget.getAttempts() - nugget.getAttempted() > 0) {
                startBtn.setVisibility(VISIBLE);
            } else {
                startBtn.setVisibility(GONE);
            }
        }

        startBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the click is silently ignored.
                if (listener != null) {
                    listener.onStartQuizClicked();
                }
            }
        });


    }

    /**
     * Method to get total time required to complete quiz
     *
     * @param nugget nugget
     */
    private long calculateTotalTimeSec(Nugget nugget) {
        // A null nugget, payload, question list or question entry adds nothing, so an empty quiz
        // totals 0; questions of 30 s, null and 45 s total 75.
        long totalTime = 0;
        if (nugget != null && nugget.getPayload() != null && nugget.getPayload().getQuestions() != null)
            for (int i = 0; i < nugget.getPayload().getQuestions().size(); i++) {
                if (nugget.getPayload().getQuestions().get(i) != null)
                    totalTime = totalTime + nugget.getPayload().getQuestions().get(i).getTimeInSec();
            }
        return totalTime;
    }

    /**
     * Method to build intruction string
     *
     * @param dateLong      deadline date
     * @param attempts      total attempts allowed
     * @param completionMin minutes required to complete
     * @param nugget        nugget
     * @return string
     */
    private String buildInstructionText(long dateLong, long attempts, String completionMin, Nugget nugget) {
        String deadlineString = "";
        String attemptString = "";
        // A formatting failure is only logged and leaves deadlineString empty; this text uses a
        // two-digit year, unlike the deadline row.
        try {
            deadlineString = TimeUtils.getCurrentDateInString(new Date(dateLong), "dd MMM yy");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Negative attempts match no branch, leaving attemptString empty.
        if (attempts == 1) {
            attemptString = "You can attempt this quiz only once to pass";
        } else if (attempts > 1) {
            attemptString = "You can attempt this quiz a total of " + attempts + " times to pass";
        } else if (attempts == 0) {
            attemptString = "You can attempt this quiz any number of times to pass";
        }

        // Four outcomes: timed or untimed, each with or without the expiry sentence in front,
        // which is added only when dateLong is non-zero.
        if (nugget.isIsTimer()) {
            if (dateLong != 0) {
                return "This quiz expires on " + deadlineString + ".\n" +
                        attemptString + ". This is a timed quiz and must be completed within " + completionMin
                        + " .Please start the quiz only when you will be uninterrupted.";
            } else {
                return attemptString + ". This is a timed quiz and must be completed within " + completionMin
                        + " .Please start the quiz only when you will be uninterrupted.";
            }
        } else {
            if (dateLong != 0) {
                return "This quiz expires on " + deadlineString + ".\n" +
                        attemptString + ". There is no time limit to complete the quiz";
            } else {
                return attemptString + ". There is no time limit to complete the quiz";
            }
        }

    }
}
