/*
 * Base binding for a polls popup, exposing its card, list and title as final fields. Both inflate
 * methods inflate the popup layout with no parent and without attaching it, so the caller must
 * place the returned root view itself.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;

public abstract class StoriesPollsPopupBinding extends ViewDataBinding {

    /**
     * Unlike the item bindings, these fields carry no nullness annotation.
     */
    public final CardView cardView;

    public final RecyclerView pollsList;

    public final TextView title;

    protected StoriesPollsPopupBinding(Object bindingComponent, View root, int localFieldCount, CardView cardView, RecyclerView pollsList, TextView title) {
        super(bindingComponent, root, localFieldCount);
        this.cardView = cardView;
        this.pollsList = pollsList;
        this.title = title;
    }

    /**
     * Uses the default component.
     */
    public static StoriesPollsPopupBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static StoriesPollsPopupBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Because the parent is null, the root's layout_ attributes are not applied until the
        // caller adds the view to a container.
        return (StoriesPollsPopupBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.stories_polls_popup, null, false, component);
    }
}
