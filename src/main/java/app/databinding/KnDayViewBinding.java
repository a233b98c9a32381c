/*
 * Binds a layout whose root LinearLayout holds a NewHorizontalCalendarView, a KNCategories view,
 * three TextViews, a RecyclerView and a SwipeRefreshLayout, and hands them to DayViewBinding.
 * Construction maps ids to slots with mapBindings, casts the slots in a fixed order into the
 * superclass constructor, tags the root and schedules a rebind. The binding holds no variables and
 * observes no fields. executeBindings therefore only resets the dirty flags, and
 * hasPendingBindings reports whether that has happened since the last invalidateAll.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.calendarView.NewHorizontalCalendarView;
import com.renrirel.knownuggetssdk.views.categories.KNCategories;
import databinding.DayViewBinding;

public class KnDayViewBinding extends DayViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 1 to 7 follow the order of these entries, and the cast order below must match it.
        // Slots 3, 4 and 5 (emptyView, headerTextView, monthTextView) are all TextViews, so
        // swapping two of them here would hand the wrong view to a field without any cast failure.
        sViewsWithIds.put(R.id.calendarView, 1);
        sViewsWithIds.put(R.id.categoriesView, 2);
        sViewsWithIds.put(R.id.emptyView, 3);
        sViewsWithIds.put(R.id.headerTextView, 4);
        sViewsWithIds.put(R.id.monthTextView, 5);
        sViewsWithIds.put(R.id.recyclerView, 6);
        sViewsWithIds.put(R.id.swipeRefreshLayout, 7);
    }

    @NonNull
    private final LinearLayout mboundView0;

    public KnDayViewBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 8 is one root slot plus seven mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private KnDayViewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (NewHorizontalCalendarView) bindings[1]
            , (KNCategories) bindings[2]
            , (TextView) bindings[3]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            , (RecyclerView) bindings[6]
            , (SwipeRefreshLayout) bindings[7]);
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Runs after the field initializer has set mDirtyFlags to all ones, and replaces it with 1
        // before requesting the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Only this binding's own flags are checked. There are no child bindings to ask.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for any id and stores nothing, because this binding has no variables.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    private long mDirtyFlags = 0xffffffffffffffffL;
}
