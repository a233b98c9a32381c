/*
 * A four-option severity picker that keeps exactly one of Critical, High, Medium or Low
 * highlighted and reports the choice. init chooses a vertical or horizontal layout from the
 * isVertical attribute, wires the four labels to this view's onClick, and starts with Medium
 * highlighted to match the initial selectedSeverity. Each click goes through onClick to a
 * per-level handler, which updates selectedSeverity, restyles all four labels through a select
 * method, and then notifies the optional listener. getSelectedSeverity returns the same string the
 * listener receives.
 */
package com.renrirel.knownuggetssdk.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.renrirel.knownuggetssdk.R;

public class IssueSeverityView extends LinearLayout implements View.OnClickListener {

    private TextView tvCritical, tvHigh, tvMedium, tvLow;
    /**
     * Starts as Medium to match the selectMedium call in init; the two must stay in step, or the
     * returned value and the highlighted label will disagree.
     */
    private String selectedSeverity = "Medium";
    /**
     * Optional; while it is null, clicks only update the display and the stored value.
     */
    private IssueSeveritySelectListener listener;

    /**
     * Receives Critical, High, Medium or Low after every click, including a click on the option
     * that is already selected.
     */
    public interface IssueSeveritySelectListener {
        void onSeveritySelected(String severity);
    }

    public IssueSeverityView(Context context) {
        super(context);
        init(context, null);
    }

    public IssueSeverityView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public IssueSeverityView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater nothing is inflated and the four labels stay null.
        if (inflater != null) {

            boolean isVertical = false;

            if (attrs != null) {
                TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IssueSeverityView);
                try {
                    isVertical = a.getBoolean(R.styleable.IssueSeverityView_isVertical, false);
                } finally {
                    a.recycle();
                }
            }

            View view;
            // Both layouts must contain the four label ids, because initViews looks them up in
            // whichever layout was inflated.
            if (isVertical) {
                view = inflater.inflate(R.layout.view_issue_severity_vertical, this);
            } else {
                view = inflater.inflate(R.layout.view_issue_severity_horizontal, this);
            }
            initViews(view);

            // Sets only the visual start state; no listener is notified, and none can be
            // registered yet during construction.
            selectMedium();
        }
    }

    private void initViews(View rootView) {
        tvCritical = rootView.findViewById(R.id.tvCritical);
        tvHigh = rootView.findViewById(R.id.tvHigh);
        tvMedium = rootView.findViewById(R.id.tvMedium);
        tvLow = rootView.findViewById(R.id.tvLow);

        // All four labels share this view as their click listener, and onClick tells them apart by
        // id.
        tvCritical.setOnClickListener(this);
        tvHigh.setOnClickListener(this);
        tvMedium.setOnClickListener(this);
        tvLow.setOnClickListener(this);
    }

    public void setListener(IssueSeveritySelectListener listener) {
        this.listener = listener;
    }

    public String getSelectedSeverity() {
        return selectedSeverity;
    }

    /**
     * Each select method highlights one label and dims the other three, so the whole row is
     * restyled on every change and the previous choice never needs to be tracked.
     */
    private void selectCritical() {
        highlightCritical();
        dimHigh();
        dimMedium();
        dimLow();
    }

    private void selectHigh() {
        highlightHigh();
        dimCritical();
        dimMedium();
        dimLow();
    }

    private void selectMedium() {
        highlightMedium();
        dimCritical();
        dimHigh();
        dimLow();
    }

    private void selectLow() {
        highlightLow();
        dimCritical();
        dimHigh();
        dimMedium();
    }

    private void highlightCritical() {
        tvCritical.setTextColor(getColor(R.color.severity_critical));
        tvCritical.setBackground(getDrawable(R.drawable.severity_critical));
    }

    private void dimCritical() {
        // Every dimmed label uses the same color90 text and unselected background, while each
        // highlighted label uses the color and drawable of its own level.
        tvCritical.setTextColor(getColor(R.color.color90));
        tvCritical.setBackground(getDrawable(R.drawable.severity_unselected));
    }

    private void highlightHigh() {
        tvHigh.setTextColor(getColor(R.color.severity_high));
        tvHigh.setBackground(getDrawable(R.drawable.severity_high));
    }

    private void dimHigh() {
        tvHigh.setTextColor(getColor(R.color.color90));
        tvHigh.setBackground(getDrawable(R.drawable.severity_unselected));
    }

    private void highlightMedium() {
        tvMedium.setTextColor(getColor(R.color.severity_medium));
        tvMedium.setBackground(getDrawable(R.drawable.severity_medium));
    }

    private void dimMedium() {
        tvMedium.setTextColor(getColor(R.color.color90));
        tvMedium.setBackground(getDrawable(R.drawable.severity_unselected));
    }

    private void highlightLow() {
        tvLow.setTextColor(getColor(R.color.severity_low));
        tvLow.setBackground(getDrawable(R.drawable.severity_low));
    }

    private void dimLow() {
        tvLow.setTextColor(getColor(R.color.color90));
        tvLow.setBackground(getDrawable(R.drawable.severity_unselected));
    }

    @Override
    public void onClick(View v) {
        // Uses if-else chains because R ids in a library module are not compile-time constants and
        // cannot be switch labels; clicks from any other view are ignored.
        if (v.getId() == R.id.tvCritical) {
            onCriticalClicked();
        } else if (v.getId() == R.id.tvHigh) {
            onHighClicked();
        } else if (v.getId() == R.id.tvMedium) {
            onMediumClicked();
        } else if (v.getId() == R.id.tvLow) {
            onLowClicked();
        }
    }

    private void onCriticalClicked() {
        // The stored value changes before restyling and before the listener runs, so a listener
        // that calls getSelectedSeverity sees the new choice.
        selectedSeverity = "Critical";
        selectCritical();
        callListener();
    }

    private void onHighClicked() {
        selectedSeverity = "High";
        selectHigh();
        callListener();
    }

    private void onMediumClicked() {
        selectedSeverity = "Medium";
        selectMedium();
        callListener();
    }

    private void onLowClicked() {
        selectedSeverity = "Low";
        selectLow();
        callListener();
    }

    /**
     * Skipped quietly when no listener has been set.
     */
    private void callListener() {
        if (listener != null) {
            listener.onSeveritySelected(selectedSeverity);
        }
    }

    /**
     * ContextCompat handles resource lookup across API levels using this view's context.
     */
    private int getColor(int resId) {
        return ContextCompat.getColor(getContext(), resId);
    }

    private Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(getContext(), resId);
    }

}
