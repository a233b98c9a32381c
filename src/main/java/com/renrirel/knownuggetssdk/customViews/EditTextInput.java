/*
 * A compound view that pairs a title label with an editable field, configured from XML attributes
 * at construction and then driven through thin wrappers around the inner EditText. init inflates
 * the layout, reads the title, hint, input type, line and length limits, gravity and height with
 * fallback defaults, and applies them. The length filter and the height are applied only when they
 * are positive. Callers can reach the raw EditText through getEditText, while setEnable and
 * setPasswordTransformation change interaction and masking after setup.
 */
package com.renrirel.knownuggetssdk.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.renrirel.knownuggetssdk.R;

public class EditTextInput extends LinearLayout {

    private TextView tvTitle;
    private EditText etInput;

    public EditTextInput(Context context) {
        super(context);
        init(context, null);
    }

    public EditTextInput(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public EditTextInput(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without an inflater nothing is inflated and tvTitle and etInput stay null, so every
        // later wrapper call would throw.
        if (inflater != null) {
            View view = inflater.inflate(R.layout.edittext_input, this);
            initViews(view);

            String title = null;
            String hint = null;
            // These values apply when the view is built in code; the attribute block uses the same
            // numbers as its fallbacks.
            int inputType = InputType.TYPE_NULL;
            int maxLines = 50;
            int maxLength = 2700;
            int gravity = Gravity.NO_GRAVITY;
            // Zero keeps the layout's own height; only a positive pixel size overrides it.
            int editTextHeight = 0;

            if (attrs != null) {
                TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditTextInput);
                try {
                    title = a.getString(R.styleable.EditTextInput_title);
                    hint = a.getString(R.styleable.EditTextInput_hint);
                    inputType = a.getInt(R.styleable.EditTextInput_android_inputType, InputType.TYPE_NULL);
                    maxLines = a.getInt(R.styleable.EditTextInput_android_maxLines, 50);
                    maxLength = a.getInt(R.styleable.EditTextInput_android_maxLength, 2700);
                    gravity = a.getInt(R.styleable.EditTextInput_gravity, Gravity.NO_GRAVITY);
                    // The dimension is converted to whole pixels for the current display, so a dp
                    // value becomes its pixel size.
                    editTextHeight = a.getDimensionPixelSize(R.styleable.EditTextInput_editTextHeight, 0);
                } finally {
                    a.recycle();
                }
            }

            tvTitle.setText(title);

            etInput.setHint(hint);
            etInput.setInputType(inputType);
            etInput.setMaxLines(maxLines);
            etInput.setGravity(gravity);

            // A maxLength of zero or less skips the filter and leaves the field's existing filters
            // in place; otherwise, with the default, input is capped at 2700 characters.
            if (maxLength > 0) {
                setEditTextMaxLength(maxLength);
            }

            if (editTextHeight > 0){
                etInput.setHeight(editTextHeight);
            }

        }
    }

    private void initViews(View rootView) {
        tvTitle = rootView.findViewById(R.id.tvTitle);
        etInput = rootView.findViewById(R.id.etInput);
    }

    /**
     * The watcher is registered on the inner EditText, so it fires both for typing and for setText
     * calls.
     */
    public void addTextChangedListener(TextWatcher watcher) {
        etInput.addTextChangedListener(watcher);
    }

    /**
     * Returns the live inner field. This class keeps no separate copy of the text, so edits made
     * through it are what getText reports.
     */
    public EditText getEditText() {
        return etInput;
    }


    public String getText() {
        return etInput.getText().toString();
    }

    public void setText(String text) {
        etInput.setText(text);
    }

    public void setText(int resId) {
        etInput.setText(resId);
    }

    /**
     * Replaces all input filters with one LengthFilter, which drops any filters set earlier
     * through getEditText.
     */
    public void setEditTextMaxLength(int length) {
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(length);
        etInput.setFilters(filterArray);
    }

    /**
     * Enabled, focus and click flags change together, so a disabled field can neither be typed
     * into nor take focus by touch.
     */
    public void setEnable(boolean enable) {
        etInput.setEnabled(enable);
        etInput.setFocusable(enable);
        etInput.setFocusableInTouchMode(enable);
        etInput.setClickable(enable);
    }

    /**
     * true masks the text with password dots; false switches to a method that only hides return
     * characters, so the text shows in plain form.
     */
    public void setPasswordTransformation(boolean transform) {
        if(transform) {
            etInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        else {
            etInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
    }

}
