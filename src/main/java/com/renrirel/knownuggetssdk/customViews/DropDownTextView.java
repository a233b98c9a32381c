/*
 * A compound view that inflates a title label above a text label and fills both from XML
 * attributes at construction. Each constructor passes to init, which reads the title resource,
 * text, mandatory flag, line count and length limit, then applies them through setTitle, setText
 * and setEditTextMaxLength. The mandatory flag must be read before setTitle runs, because setTitle
 * uses it to decide whether to append an asterisk.
 */
package com.renrirel.knownuggetssdk.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.renrirel.knownuggetssdk.R;

public class DropDownTextView extends RelativeLayout {

    private TextView tvDropTitle, tvDropText;
    /**
     * Set only in init from the isMandate attribute, and read by setTitle, so it has to be filled
     * before the title is shown.
     */
    private boolean isMandate = false;

    public DropDownTextView(Context context) {
        super(context);
        init(context, null);
    }

    public DropDownTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public DropDownTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If the inflater service is unavailable, nothing is inflated and both label fields stay
        // null, so later calls such as getText or setText would throw a NullPointerException.
        if (inflater != null) {
            // Passing this as the root attaches the layout's views directly as children of this
            // RelativeLayout.
            View view = inflater.inflate(R.layout.dropdown_textview, this);
            initViews(view);

            // Used as the title when no fieldTitle attribute is given.
            int titleString = R.string.defaultText;
            String string = null;
            int maxLines = 1;
            // Without attributes the limit is 100; with attributes the default is 25
            int maxLength = 100;

            if (attrs != null) {
                TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DropDownTextView);
                try {
                    titleString = a.getResourceId(R.styleable.DropDownTextView_fieldTitle, R.string.defaultText);
                    string = a.getString(R.styleable.DropDownTextView_fieldText);
                    isMandate = a.getBoolean(R.styleable.DropDownTextView_isMandate, false);
                    maxLines = a.getInt(R.styleable.DropDownTextView_android_maxLines, 1);
                    maxLength = a.getInt(R.styleable.DropDownTextView_android_maxLength, 25);
                } finally {
                    // Recycling in finally releases the TypedArray even if one of the lookups
                    // throws.
                    a.recycle();
                }
            }

            // Runs after the attribute block so isMandate is already known; for example, a title
            // Name with isMandate true is shown as Name*.
            setTitle(titleString);
            setText(string);

            tvDropText.setMaxLines(maxLines);

            // The filter is installed after setText, so an initial fieldText longer than the limit
            // is shown in full; only text set afterwards is cut.
            setEditTextMaxLength(maxLength);

        }
    }

    private void initViews(View rootView) {
        tvDropTitle = rootView.findViewById(R.id.tvDropTitle);
        tvDropText = rootView.findViewById(R.id.tvDropText);
    }

    /**
     * Resolves the string resource, then appends an asterisk when the field is mandatory.
     */
    private void setTitle(int resId) {
        String title = getResources().getString(resId);
        if (isMandate) {
            tvDropTitle.setText(String.format("%s*", title));
        } else {
            tvDropTitle.setText(title);
        }
    }

    public String getText() {
        return tvDropText.getText().toString();
    }

    public void setText(String text) {
        tvDropText.setText(text);
    }

    public void setText(int resId) {
        tvDropText.setText(resId);
    }

    /**
     * Replaces every input filter on the text label with a single length filter, so any filter
     * added earlier is dropped.
     */
    public void setEditTextMaxLength(int length) {
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(length);
        tvDropText.setFilters(filterArray);
    }

}
