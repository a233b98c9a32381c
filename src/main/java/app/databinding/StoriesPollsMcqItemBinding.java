/*
 * Base binding for a poll multiple-choice item, exposing the card and its title text as final
 * fields. The inflate methods create it from the item layout through the data binding runtime,
 * optionally attaching it to a parent.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.AppResources;

public abstract class StoriesPollsMcqItemBinding extends ViewDataBinding {
    @NonNull
    public final CardView cardView;
    @NonNull
    public final TextView titleText;

    /**
     * cardView is the layout root in the generated subclass, and textView becomes titleText.
     */
    protected StoriesPollsMcqItemBinding(Object obj, View view, int i, CardView cardView, TextView textView) {
        super(obj, view, i);
        this.cardView = cardView;
        this.titleText = textView;
    }

    /**
     * Falls back to the default component. z chooses whether the inflated view is attached to
     * viewGroup.
     */
    public static StoriesPollsMcqItemBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        return inflate(layoutInflater, viewGroup, z, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static StoriesPollsMcqItemBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z, @Nullable Object obj) {
        // The cast fails with ClassCastException if the runtime builds another binding type for
        // this layout.
        return (StoriesPollsMcqItemBinding) ViewDataBinding.inflateInternal(layoutInflater, AppResources.layout.stories_polls_mcq_item, viewGroup, z, obj);
    }
}
