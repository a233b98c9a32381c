/*
 * Holds typed references to the views of the kn_day_view layout and creates them either by
 * inflating that layout or by binding a view already inflated from it. Each overload without a
 * component argument passes DataBindingUtil.getDefaultComponent() on to the deprecated overload of
 * the same shape. That overload hands the layout id to the data binding library and casts the
 * instance it gets back to this type. The view fields are final and set once in the constructor,
 * so a binding keeps pointing at the views of the hierarchy it was created for.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.calendarView.NewHorizontalCalendarView;
import com.renrirel.knownuggetssdk.views.categories.KNCategories;

// Views of layout/kn_day_view.xml.
public abstract class DayViewBinding extends ViewDataBinding {

    @NonNull
    public final NewHorizontalCalendarView calendarView;

    @NonNull
    public final KNCategories categoriesView;

    @NonNull
    public final TextView emptyView;

    @NonNull
    public final TextView headerTextView;

    @NonNull
    public final TextView monthTextView;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Stores the views in the order the parameters list them. _localFieldCount goes to
     * ViewDataBinding unchanged, which sizes its per-field observer slots by it.
     */
    protected DayViewBinding(Object _bindingComponent, View _root, int _localFieldCount, NewHorizontalCalendarView calendarView, KNCategories categoriesView, TextView emptyView, TextView headerTextView, TextView monthTextView, RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.calendarView = calendarView;
        this.categoriesView = categoriesView;
        this.emptyView = emptyView;
        this.headerTextView = headerTextView;
        this.monthTextView = monthTextView;
        this.recyclerView = recyclerView;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @NonNull
    public static DayViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DayViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (DayViewBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.kn_day_view, root, attachToRoot, component);
    }

    @NonNull
    public static DayViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DayViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        return (DayViewBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.kn_day_view, null, false, component);
    }

    public static DayViewBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DayViewBinding bind(@NonNull View view, @Nullable Object component) {
        return (DayViewBinding) ViewDataBinding.bind(component, view, AppResources.layout.kn_day_view);
    }
}
