/*
 * Shortens a TextView's text to a set number of lines or characters, ending it with an ellipsis
 * and a tappable more label, and expands it again with a tappable less label. setShowingLine or
 * setShowingChar picks the mode and calls truncateToLines. That method waits for a layout pass,
 * remembers the full text in originalText and replaces the display with the shortened form.
 * appendSeeMore and appendSeeLess then turn the tail of the text into clickable, colored spans
 * that switch between the two states.
 */
package com.renrirel.knownuggetssdk.customViews;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.R;

public class ReadMoreTextView extends TextView {

    private static final String TAG = ReadMoreTextView.class.getName();

    /**
     * Lines kept in line mode, default one; also the max line count restored when collapsing.
     */
    private int lineLimit = 1;
    private int charLimit;

    private String moreText = "see more";
    private String lessText = "view less";

    private String ellipsis = "...";

    private String originalText;
    /**
     * Extra characters trimmed in line mode beyond the ellipsis and more label, to leave room for
     * them on the last kept line.
     */
    private int ellipsisOffset = 5;
    private boolean originalStored;

    /**
     * These hold color resource ids, not color values; they are resolved with
     * getResources().getColor when the spans are built.
     */
    private int showMoreColor = R.color.knowColorPrimary;
    private int showLessTextColor = R.color.knowColorPrimary;
    private boolean charMode;


    public ReadMoreTextView(Context context) {
        super(context);
    }

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        originalText = getText().toString();

    }

    public void setShowLessTextColor(int showLessTextColor) {
        this.showLessTextColor = showLessTextColor;
    }

    public void setShowMoreColor(int showMoreColor) {
        this.showMoreColor = showMoreColor;
    }

    public void setLessText(String lessText) {
        this.lessText = lessText;
    }

    public void setMoreText(String moreText) {
        this.moreText = moreText;
    }

    /**
     * Zero is rejected by printing a stack trace, leaving mode and limit unchanged; other values,
     * negatives included, are accepted.
     */
    public void setShowingChar(int charCount) {
        if (charCount != 0) {
            charMode = true;
            this.charLimit = charCount;
            truncateToLines();
        } else {
            try {
                throw new Exception("Character length cannot be 0");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setShowingLine(int lineNumber) {
        if (lineNumber != 0) {
            charMode = false;
            this.lineLimit = lineNumber;
            setMaxLines(lineNumber);
            truncateToLines();
        } else {
            try {
                throw new Exception("Line Number cannot be 0");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void truncateToLines() {
        // Line counts and line ends exist only after layout, so the work runs in a global layout
        // listener that removes itself after one pass; each call adds a fresh listener. If
        // anything inside throws, the exception is printed and the listener stays, so it runs
        // again on the next layout.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {


                    String text = getText().toString();
                    // The full text is captured on the first pass and whenever new text is
                    // displayed; later passes truncate whatever is displayed.
                    if (!originalStored || !(text.endsWith(ellipsis + moreText) || text.equals(originalText + " " + lessText))) {
                        originalText = getText().toString();
                        originalStored = true;
                    }

                    //Truncating
                    String truncText = "";
                    if (!charMode) {
                        if (lineLimit < getLineCount()) {
                            for (int i = 0, offset = 0; i < lineLimit; i++) {
                                int lineEnd = getLayout().getLineEnd(i);
                                truncText += text.substring(offset, lineEnd);

                                offset = lineEnd;

                            }
                            String lineText = truncText;
                            //Adjusting To Fit Ellipsize and More
                            truncText = truncText.substring(0, Math.max(0, truncText.length() - (ellipsis.length() + moreText.length() + ellipsisOffset)));
                            Log.d(TAG, "Text: " + truncText);
                            Log.d(TAG, "Text: " + lineText);
                            //appending ellipsis and more
                            truncText += ellipsis + moreText;
                            setText(truncText);
                        } else {
                            // When the text already fits within lineLimit lines, nothing changes
                            // and the listener is removed.
                            try {
                                throw new Exception("Line Number cannot be exceed total line count");
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "Error: " + e.getMessage());
                                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                return;
                            }
                        }
                    } else {
                        // Text no longer than the limit is left as it is. Otherwise, with a limit
                        // of 20, the first 20 characters are kept and the ellipsis and more label
                        // follow.
                        if (charLimit >= text.length()) {
                            try {
                                throw new Exception("Character count cannot be exceed total line count");
                            } catch (Exception e) {
                                e.printStackTrace();
                                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                return;
                            }
                        }
                        truncText = text.substring(0, charLimit);
                        truncText += ellipsis;
                        truncText += moreText;
                        setText(truncText);
                        Log.d(TAG, "Text: " + truncText);
                    }

                    //Appending See more
                    appendSeeMore();
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void appendSeeMore() {
        // The clickable span covers the last ellipsis-plus-more characters, so with the defaults
        // the whole 11-character tail is tappable; a tap lifts the line limit and shows
        // originalText with the less label.
        SpannableString spannableString = new SpannableString(getText());
        Log.d(TAG, "Text: " + getText());
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                setMaxLines(Integer.MAX_VALUE);
                setText(originalText);
                //Append See less
                appendSeeLess();
                Log.d(TAG, "Item clicked: " + originalText);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding without calling super keeps the link underline and link color off;
                // the ForegroundColorSpan supplies the color instead.
                ds.setUnderlineText(false);
            }
        }, getText().length() - (ellipsis.length() + moreText.length()), getText().length(), 0);
        //Only for "See More"
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(showMoreColor)), getText().length() - (ellipsis.length() + moreText.length()), getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // LinkMovementMethod delivers taps to ClickableSpan; without it the spans would not react.
        setMovementMethod(LinkMovementMethod.getInstance());
        setText(spannableString, TextView.BufferType.SPANNABLE);
    }

    private void appendSeeLess() {
        // Builds the text plus a space plus the less label, and spans only the label's characters.
        String toAppend = getText() + " " + lessText;
        SpannableString spannableString = new SpannableString(toAppend);
        spannableString.setSpan(new ClickableSpan() {
                                    @Override
                                    public void onClick(View widget) {
                                        // Collapsing restores the line limit and reruns
                                        // truncation, which sees the text equal to originalText
                                        // plus the less label and so keeps the stored full text.
                                        setMaxLines(lineLimit);
                                        truncateToLines();
                                        Log.d(TAG, "Item clicked: ");
                                    }

                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        ds.setUnderlineText(false);
                                    }
                                }
                , toAppend.length() - lessText.length(), toAppend.length(), 0);
        //Only for "See Less"
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(showLessTextColor)), toAppend.length() - lessText.length(), toAppend.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setMovementMethod(LinkMovementMethod.getInstance());
        setText(spannableString, TextView.BufferType.SPANNABLE);
    }


}
