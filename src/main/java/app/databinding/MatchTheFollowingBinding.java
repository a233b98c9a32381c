/*
 * Declares the abstract binding for lms_quiz_drag_n_match_view, layered on
 * LmsQuizDragNMatchViewBinding. The constructor forwards a guideline, a line, two lists and an
 * info text to that parent and keeps six more views as its own fields. The static inflate and bind
 * methods create or attach a binding for that layout and cast the library's result to this type.
 * Each overload without a component fills in DataBindingUtil's default component and delegates to
 * the deprecated overload that takes one.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.databinding.LmsQuizDragNMatchViewBinding;
import com.renrirel.knownuggetssdk.lms.views.customviews.StraightLine;

// Views of layout/lms_quiz_drag_n_match_view.xml.
public abstract class MatchTheFollowingBinding extends LmsQuizDragNMatchViewBinding {

    @NonNull
    public final LinearLayout answerView;

    @NonNull
    public final TextView infoText;

    @NonNull
    public final RecyclerView leftRecyclerView;

    @NonNull
    public final StraightLine lineView;

    @NonNull
    public final RecyclerView rightRecyclerView;

    @NonNull
    public final TextView titleText;

    /**
     * The first eight arguments reach the parent unchanged and the last six fill this class's
     * fields, so a subclass decides whether two fields point at the same view.
     */
    protected MatchTheFollowingBinding(Object _bindingComponent, View _root, int _localFieldCount, Guideline guidline1, StraightLine lnOverview, RecyclerView recyclerView1, RecyclerView recyclerView2, TextView tvInfo, LinearLayout answerView, TextView infoText, RecyclerView leftRecyclerView, StraightLine lineView, RecyclerView rightRecyclerView, TextView titleText) {
        super(_bindingComponent, _root, _localFieldCount, guidline1, lnOverview, recyclerView1, recyclerView2, tvInfo);
        this.answerView = answerView;
        this.infoText = infoText;
        this.leftRecyclerView = leftRecyclerView;
        this.lineView = lineView;
        this.rightRecyclerView = rightRecyclerView;
        this.titleText = titleText;
    }

    @NonNull
    public static MatchTheFollowingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static MatchTheFollowingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // The cast succeeds only if the binding created for this layout is a
        // MatchTheFollowingBinding; otherwise it throws ClassCastException.
        return (MatchTheFollowingBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.lms_quiz_drag_n_match_view, root, attachToRoot, component);
    }

    @NonNull
    public static MatchTheFollowingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static MatchTheFollowingBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Passes a null parent and false, so the inflated view is not attached and no parent
        // layout params are applied.
        return (MatchTheFollowingBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.lms_quiz_drag_n_match_view, null, false, component);
    }

    public static MatchTheFollowingBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static MatchTheFollowingBinding bind(@NonNull View view, @Nullable Object component) {
        // Returns the binding for a view already inflated from this layout, under the same cast
        // rule as inflate.
        return (MatchTheFollowingBinding) ViewDataBinding.bind(component, view, AppResources.layout.lms_quiz_drag_n_match_view);
    }
}
