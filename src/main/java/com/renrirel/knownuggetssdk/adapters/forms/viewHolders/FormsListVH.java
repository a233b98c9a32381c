/*
 * Binds one UserForm into a list row and forwards taps on the row to a click listener. The adapter
 * calls setForm on each bind. It stores the form and listener, which onClick reads later, and sets
 * the name, the pending-count badge, the date text, the icon and the fixed styling.
 * showRecurringIcon sets a flag that nothing in this class clears, and it only affects binds that
 * come after the call. A tap arriving within one second of the last accepted tap is dropped.
 */
package com.renrirel.knownuggetssdk.adapters.forms.viewHolders;

import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.base.BaseVH;
import com.renrirel.knownuggetssdk.adapters.forms.FormsListAdapter;
import com.renrirel.knownuggetssdk.modelClasses.forms.UserForm;
import com.renrirel.knownuggetssdk.utils.CustomFonts;
import com.renrirel.knownuggetssdk.utils.TimeUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class FormsListVH extends BaseVH implements View.OnClickListener {

    private ConstraintLayout rlFormListItem;
    private TextView tvFormName, tvFormDate, tvPendingFormCount;
    private ImageView ivArrowRight, ivFormIcon;
    private UserForm form;
    private FormsListAdapter.FormsListItemClickListener listener;
    private View formUnreadStripView;
    /**
     * Elapsed-realtime milliseconds of the last accepted click, starting at 0 so the first click
     * is measured from boot time.
     */
    private long mLastClickTime = 0;
    private boolean showRecurringIcon = false;

    public FormsListVH(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    private void initViews(View view) {
        rlFormListItem = view.findViewById(R.id.rlFormListItem);
        tvFormName = view.findViewById(R.id.tvFormName);
        tvFormDate = view.findViewById(R.id.tvFormDate);
        ivFormIcon = view.findViewById(R.id.ivFormIcon);
        ivArrowRight = view.findViewById(R.id.ivArrowRight);
        tvPendingFormCount = view.findViewById(R.id.tvPendingFormCount);
        formUnreadStripView = view.findViewById(R.id.formUnreadStripView);

        rlFormListItem.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Debounce example: with an accepted click at 5000 ms, a click at 5600 ms gives 600 < 1000
        // and returns without updating the stamp, so a click at 6100 ms passes because 1100 ms
        // have passed since 5000.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
            return;
        }
        // The stamp is updated only for clicks that pass, so the one-second window counts from the
        // last accepted click, not the last attempted one.
        mLastClickTime = SystemClock.elapsedRealtime();

        if (listener != null) {
            if (v.getId() == R.id.rlFormListItem) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
                // removed, and it is passed on unchanged.
                listener.onFormClicked(form, getAdapterPosition());
            } else if (v.getId() == R.id.ivInfo) {
                listener.onInfoClicked(form, getAdapterPosition());
            }
        }

    }

    /**
     * When fromResponses is true, the date comes from the response form's creation time and stays
     * visible; otherwise the date shows only for recurring rows.
     */
    public void setForm(UserForm form, FormsListAdapter.FormsListItemClickListener listener, boolean fromResponses) {
        this.form = form;
        this.listener = listener;
        // If the name is null or empty, the text already in a recycled row is left as it was.
        if (form.getName() != null && !form.getName().isEmpty()) {
            if (!fromResponses) tvFormDate.setVisibility(View.GONE);
            tvFormName.setText(form.getName());
        }
        if (form.getPendingFormCount() != 0) {
            tvPendingFormCount.setVisibility(View.VISIBLE);
            // Badge example: a count of 42 shows "42" and a count of 150 shows "99+".
            if (form.getPendingFormCount() <= 99) {
                tvPendingFormCount.setText(form.getPendingFormCount() + "");
            } else {
                tvPendingFormCount.setText("99" + "+");
            }

        } else {
            tvPendingFormCount.setVisibility(View.GONE);
        }

        //show timestamp of responded
        if (fromResponses) {
            try {
                // The time uses a 12-hour clock, and the replace calls turn lowercase am/pm
                // markers into AM/PM, giving text like "... at 02:30 PM".
                Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                // Any exception here, including one from a missing response form, is logged and
                // leaves the date text unchanged.
                calendar.setTimeInMillis(form.getResponsesForm().getCreatedAt());
                String date = DateFormat.format("dd MMM yyyy", calendar).toString();
                String time = DateFormat.format("hh:mm a", calendar).toString().replace("am", "AM").replace("pm", "PM");
                tvFormDate.setText(String.format("%s at %s", date, time));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (form.getCreatedAt() > 0) {
            try {
                Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
                calendar.setTimeInMillis(form.getCreatedAt());
                String date = DateFormat.format("dd MMM yyyy", calendar).toString();
                String time = DateFormat.format("hh:mm a", calendar).toString().replace("am", "AM").replace("pm", "PM");
                tvFormDate.setText(String.format("%s at %s", date, time));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The recurring branch overwrites any date set above with the last reminder time, even for
        // response rows, and hides the date when remindedAt is 0.
        if (showRecurringIcon) {
            ivFormIcon.setImageResource(R.drawable.ic_form_repeat);
            Log.d("remindedAt", form.getRemindedAt() + "");
            if (form.getRemindedAt() != 0) {
                tvFormDate.setVisibility(View.VISIBLE);
                tvFormDate.setText("Last Due " + TimeUtils.getCurrentDateInString(new Date(form.getRemindedAt()), "dd MMM, hh:mm a"));
            } else {
                tvFormDate.setVisibility(View.GONE);
            }
        } else {
            // Without the recurring icon the date is hidden, except for a response timestamp set
            // above.
            tvFormDate.setVisibility(fromResponses ? View.VISIBLE : View.GONE);
            ivFormIcon.setImageResource(R.drawable.ic_form_icon_read);
        }
        // Each bind reapplies the same read-style look: regular font, read arrow, tertiary text
        // color, and an unread strip that is INVISIBLE, so it keeps its layout space.
        tvFormName.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
        tvFormDate.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
        ivArrowRight.setImageResource(R.drawable.ic_arrow_read);
        tvFormName.setTextColor(getContext().getResources().getColor(R.color.tertiaryTextColor));
        formUnreadStripView.setVisibility(View.INVISIBLE);

    }

    /**
     * Call this before setForm, because setForm reads the flag only while binding.
     */
    public void showRecurringIcon() {
        showRecurringIcon = true;
    }
}
