/*
 * Base binding for the roles list layout. It exposes one RecyclerView under two field names, plus
 * the TextView that shows when there are no roles. The static inflate methods inflate that layout
 * through the data binding runtime and cast the result to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;

public abstract class RolesListViewBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView rvRolesList;
    // The same list under the name RolesListView uses.
    @NonNull
    public final RecyclerView rolesList;
    @NonNull
    public final TextView tvNoRoles;

    /**
     * i is the count of observed local fields, passed straight to ViewDataBinding.
     */
    protected RolesListViewBinding(Object obj, View view, int i, RecyclerView recyclerView, TextView textView) {
        super(obj, view, i);
        this.rvRolesList = recyclerView;
        this.rolesList = recyclerView;
        this.tvNoRoles = textView;
    }

    /**
     * Uses the process-wide default component. z decides whether the inflated root is attached to
     * viewGroup, and viewGroup may be null.
     */
    public static RolesListViewBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        return inflate(layoutInflater, viewGroup, z, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RolesListViewBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z, @Nullable Object obj) {
        // The cast throws ClassCastException if the runtime returns a binding of another type for
        // this layout.
        return (RolesListViewBinding) ViewDataBinding.inflateInternal(layoutInflater, AppResources.layout.roles_list_view, viewGroup, z, obj);
    }
}
