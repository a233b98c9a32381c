// Stand-in for AutoLabelUI's AutoLabelUI: a view group that lays its labels out in wrapping rows.
package com.dpizarro.autolabel.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;

public class AutoLabelUI extends ViewGroup {
    private AutoLabelUISettings settings = new AutoLabelUISettings.Builder().build();

    /**
     * Unlike the library, which reads its label attributes (such as the maximum and the text
     * colour) from XML, this stub passes attrs only to ViewGroup, so labels take their settings
     * from setSettings alone.
     */
    public AutoLabelUI(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSettings(AutoLabelUISettings settings) {
        this.settings = settings;
    }

    /** Adds a label unless the maximum is reached; returns whether it was added. */
    public boolean addLabel(String text) {
        // At the limit this stub only returns false, while the library also notifies its
        // labels-completed listener.
        if (settings.maxLabels >= 0 && getChildCount() >= settings.maxLabels) return false;
        addView(new Label(getContext(), text, settings));
        return true;
    }

    public void clear() {
        removeAllViews();
    }

    public List<Label> getLabels() {
        List<Label> labels = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) labels.add((Label) getChildAt(i));
        return labels;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int max = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0, rowHeight = 0, height = 0, width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            if (x > 0 && x + child.getMeasuredWidth() > max) {
                height += rowHeight;
                x = 0;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth();
            width = Math.max(width, x);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        height += rowHeight;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int max = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > max) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
