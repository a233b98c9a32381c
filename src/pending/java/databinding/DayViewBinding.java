package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.calendarView.NewHorizontalCalendarView;
import com.renrirel.knownuggetssdk.views.categories.KNCategories;

/**
 * View binding for the day view screen (layout kn_day_view).
 */
public final class DayViewBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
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

    private DayViewBinding(@NonNull LinearLayout rootView, @NonNull NewHorizontalCalendarView calendarView,
                           @NonNull KNCategories categoriesView, @NonNull TextView emptyView,
                           @NonNull TextView headerTextView, @NonNull TextView monthTextView,
                           @NonNull RecyclerView recyclerView, @NonNull SwipeRefreshLayout swipeRefreshLayout) {
        this.rootView = rootView;
        this.calendarView = calendarView;
        this.categoriesView = categoriesView;
        this.emptyView = emptyView;
        this.headerTextView = headerTextView;
        this.monthTextView = monthTextView;
        this.recyclerView = recyclerView;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DayViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DayViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.kn_day_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DayViewBinding bind(@NonNull View rootView) {
        return new DayViewBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.calendarView),
                rootView.findViewById(R.id.categoriesView),
                rootView.findViewById(R.id.empty_view),
                rootView.findViewById(R.id.headerTextView),
                rootView.findViewById(R.id.monthTextView),
                rootView.findViewById(R.id.recycler_view),
                rootView.findViewById(R.id.swipeRefreshLayout));
    }
}
