/*
 * Fills one list row from a UserForm and passes row clicks to a UserFormListener. bindForm writes
 * the name, a pending-count badge capped at "99+" and a formatted creation or response date, and
 * sets the date's visibility. markAsReminded must be called before bindForm for the reminder icon
 * and "Last Due" text to show, because bindForm clears the flag as it uses it. Clicks are
 * throttled to one per second and report the form with the current adapter position.
 */
package app.forms;

import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.forms.UserFormAdapter.UserFormListener;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.utils.CustomFonts;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import recycler.ContextViewHolder;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class UserFormViewHolder extends ContextViewHolder implements View.OnClickListener {

    private TextView nameView;
    private TextView dateView;
    private ImageView iconView;
    private ConstraintLayout itemLayout;
    private UserForm form;
    private UserFormListener listener;
    private TextView pendingCountView;
    private ImageView arrowView;

    private View unreadStripView;
    /**
     * Elapsed-realtime millisecond stamp of the last accepted click, used by onClick's one-second
     * throttle.
     */
    private long lastClickTime = 0L;
    /**
     * Only markAsReminded sets this, for the next bindForm alone: bindForm clears it, so a
     * recycled holder shows the repeat icon only when marked again.
     */
    private boolean reminded = false;

    public UserFormViewHolder(View itemView) {
        super(itemView);
        bindViews(itemView);
    }

    private void bindViews(View v) {
        itemLayout = v.findViewById(R.id.rlFormListItem);
        nameView = v.findViewById(R.id.tvFormName);
        dateView = v.findViewById(R.id.tvFormDate);
        iconView = v.findViewById(R.id.ivFormIcon);
        arrowView = v.findViewById(R.id.ivArrowRight);
        pendingCountView = v.findViewById(R.id.tvPendingFormCount);
        unreadStripView = v.findViewById(R.id.formUnreadStripView);
        // Only the row layout gets this listener, so clicks arrive here with its id.
        itemLayout.setOnClickListener(this);
    }

    public void markAsReminded() {
        reminded = true;
    }

    @Override
    public void onClick(View v) {
        // ignore clicks that follow the previous one within a second
        if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
            lastClickTime = SystemClock.elapsedRealtime();
            if (listener != null) {
                if (v.getId() == R.id.rlFormListItem) {
                    // The position is read at click time, so it reflects the row's current place
                    // in the adapter rather than its place when bound.
                    listener.onFormClicked(form, getAdapterPosition());
                } else if (v.getId() == R.id.ivInfo) {
                    listener.onInfoClicked(form, getAdapterPosition());
                }
            }
        }
    }

    public void bindForm(UserForm form, UserFormListener listener, boolean formResponse) {
        this.form = form;
        this.listener = listener;

        // A null or empty name clears nameView.
        if (form.getName() != null && !form.getName().isEmpty()) {
            // For non-response forms the date starts hidden; the visibility is set again near the
            // end of bindForm.
            if (!formResponse) {
                dateView.setVisibility(View.GONE);
            }

            nameView.setText(form.getName());
        } else {
            nameView.setText("");
        }

        // Any nonzero count shows the badge: 42 shows "42", 150 shows "99+".
        if (form.getPendingFormCount() != 0) {
            //visible
            pendingCountView.setVisibility(View.VISIBLE);
            if (form.getPendingFormCount() <= 99) {
                pendingCountView.setText(form.getPendingFormCount() + "");
            } else {
                pendingCountView.setText("99+");
            }
        } else {
            pendingCountView.setVisibility(View.GONE);
        }

        if (formResponse) {
            // Uses the nested response form's creation time; any exception, such as a missing
            // response form, is printed and the date text is left unchanged.
            try {
                Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                calendar.setTimeInMillis(form.getResponsesForm().getCreatedAt());
                String date = DateFormat.format("dd MMM yyyy", calendar).toString();
                // Formats as "dd MMM yyyy" and "hh:mm a" with lowercase am/pm uppercased, so
                // "09:30 pm" becomes "09:30 PM", joined with " at ".
                String time = DateFormat.format("hh:mm a", calendar).toString().replace("am", "AM").replace("pm", "PM");
                dateView.setText(String.format("%s at %s", date, time));

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A creation time of 0 or less writes no date, so the view keeps whatever text it
            // already held.
            if (form.getCreatedAt() > 0) {
                try {
                    Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                    calendar.setTimeInMillis(form.getCreatedAt());
                    String date = DateFormat.format("dd MMM yyyy", calendar).toString();
                    String time = DateFormat.format("hh:mm a", calendar).toString().replace("am", "AM").replace("pm", "PM");

                    dateView.setText(String.format("%s at %s", date, time));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // The flag is cleared at once, so the repeat icon lasts only for this one bind.
        if (reminded) {
            reminded = false;
            iconView.setImageResource(R.drawable.ic_form_repeat);
            Log.d("remindedAt", form.getRemindedAt() + "");
            // A nonzero remindedAt shows "Last Due" with the remindCompleteBy time in "dd MMM,
            // hh:mm a" form; zero hides the date.
            if (form.getRemindedAt() != 0) {
                dateView.setVisibility(View.VISIBLE);
                dateView.setText("Last Due " + TimeUtils.getCurrentDateInString(new Date(form.getRemindCompleteBy()), "dd MMM, hh:mm a"));
            } else {
                dateView.setVisibility(View.GONE);
            }
        } else {
            // With no reminder the date is visible only for response rows, which overrides the
            // earlier hiding for non-response forms.
            dateView.setVisibility(formResponse ? View.VISIBLE : View.GONE);
            iconView.setImageResource(R.drawable.ic_form_icon_read);
        }

        // The regular font, tertiary color, read arrow and hidden unread strip are applied on
        // every bind, so every row shows the read style.
        nameView.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
        dateView.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));

        arrowView.setImageResource(R.drawable.ic_arrow_read);
        nameView.setTextColor(getContext().getResources().getColor(R.color.tertiaryTextColor));
        unreadStripView.setVisibility(View.INVISIBLE);
    }
}
