/*
 * Holds references to the twenty-four views of the day item layout: five ConstraintLayout groups,
 * two guidelines, three images, a LinearLayout, a divider view and twelve text views. Its static
 * factories inflate the layout or wrap an existing view from it. Each factory ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with the item_day_view layout id and
 * casts the result, so the binding created for that id must extend this class. Beyond these final
 * references the class keeps no state of its own.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.AppResources;

// Views of layout/item_day_view.xml.
public abstract class DayViewBindingBase extends ViewDataBinding {

    @NonNull
    public final ConstraintLayout layoutItem;

    @NonNull
    public final ConstraintLayout layoutLocation;

    @NonNull
    public final ConstraintLayout layoutDates;

    @NonNull
    public final ConstraintLayout layoutTimes;

    @NonNull
    public final ConstraintLayout clStatusContiner;

    /**
     * Guideline views only position other views inside a ConstraintLayout and draw nothing
     * themselves.
     */
    @NonNull
    public final Guideline guideline1;

    @NonNull
    public final Guideline guideline2;

    @NonNull
    public final ImageView ivStatus;

    @NonNull
    public final LinearLayout llRoleNameContainer;

    @NonNull
    public final View locationDivider;

    @NonNull
    public final TextView tvStatusInfo;

    @NonNull
    public final TextView tvStatus;

    @NonNull
    public final TextView tvName;

    @NonNull
    public final TextView tvEndTime;

    @NonNull
    public final TextView tvExpMonth;

    @NonNull
    public final TextView tvExpTime;

    @NonNull
    public final TextView tvLocation;

    @NonNull
    public final TextView tvRemMonth;

    @NonNull
    public final TextView tvRemTime;

    @NonNull
    public final TextView tvRole;

    @NonNull
    public final TextView tvStartTime;

    @NonNull
    public final TextView tvTimeBalance;

    @NonNull
    public final ImageView viewStatusLine;

    @NonNull
    public final ImageView viewTodayIndicator;

    /**
     * Takes the views by position, so a subclass must pass them in exactly this order. Swapping
     * two TextView arguments still compiles but ties each field to the wrong view.
     * _localFieldCount goes to ViewDataBinding, which sizes its table of observed fields from it.
     */
    protected DayViewBindingBase(Object _bindingComponent, View _root, int _localFieldCount, ConstraintLayout layoutItem, ConstraintLayout layoutLocation, ConstraintLayout layoutDates, ConstraintLayout layoutTimes, ConstraintLayout clStatusContiner, Guideline guideline1, Guideline guideline2, ImageView ivStatus, LinearLayout llRoleNameContainer, View locationDivider, TextView tvStatusInfo, TextView tvStatus, TextView tvName, TextView tvEndTime, TextView tvExpMonth, TextView tvExpTime, TextView tvLocation, TextView tvRemMonth, TextView tvRemTime, TextView tvRole, TextView tvStartTime, TextView tvTimeBalance, ImageView viewStatusLine, ImageView viewTodayIndicator) {
        super(_bindingComponent, _root, _localFieldCount);
        this.layoutItem = layoutItem;
        this.layoutLocation = layoutLocation;
        this.layoutDates = layoutDates;
        this.layoutTimes = layoutTimes;
        this.clStatusContiner = clStatusContiner;
        this.guideline1 = guideline1;
        this.guideline2 = guideline2;
        this.ivStatus = ivStatus;
        this.llRoleNameContainer = llRoleNameContainer;
        this.locationDivider = locationDivider;
        this.tvStatusInfo = tvStatusInfo;
        this.tvStatus = tvStatus;
        this.tvName = tvName;
        this.tvEndTime = tvEndTime;
        this.tvExpMonth = tvExpMonth;
        this.tvExpTime = tvExpTime;
        this.tvLocation = tvLocation;
        this.tvRemMonth = tvRemMonth;
        this.tvRemTime = tvRemTime;
        this.tvRole = tvRole;
        this.tvStartTime = tvStartTime;
        this.tvTimeBalance = tvTimeBalance;
        this.viewStatusLine = viewStatusLine;
        this.viewTodayIndicator = viewTodayIndicator;
    }

    /**
     * With attachToRoot false, root only lends its layout parameters and the view is not added.
     * With true, the view is added to root at once.
     */
    @NonNull
    public static DayViewBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Takes an explicit DataBindingComponent instead of the default one. The cast assumes the
     * binding built for item_day_view extends this class.
     */
    @NonNull
    @Deprecated
    public static DayViewBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (DayViewBindingBase) ViewDataBinding.inflateInternal(inflater, AppResources.layout.item_day_view, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent, so the root view gets no layout parameters from a container until
     * they are set when it is added.
     */
    @NonNull
    public static DayViewBindingBase inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DayViewBindingBase inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (DayViewBindingBase) ViewDataBinding.inflateInternal(inflater, AppResources.layout.item_day_view, null, false, component);
    }

    /**
     * Wraps a view already inflated from item_day_view instead of inflating a new one, using the
     * default component.
     */
    public static DayViewBindingBase bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * The component is handed to ViewDataBinding.bind unchanged and may be null.
     */
    @Deprecated
    public static DayViewBindingBase bind(@NonNull View view, @Nullable Object component) {
        return (DayViewBindingBase) ViewDataBinding.bind(component, view, AppResources.layout.item_day_view);
    }
}
