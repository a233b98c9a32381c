/*
 * Concrete binding for the NPS survey layout, whose root is a ConstraintLayout; it extends
 * RatingInputBinding. A static table assigns nine view ids to slots 1 to 9. mapBindings fills a
 * 10-slot array in one walk of the tree, and the constructor casts those slots into the parent's
 * constructor arguments. One dirty-flag long, guarded by this object's monitor, tracks pending
 * binding work. Nothing is bound from expressions, so executing bindings only clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.customViews.RatingSliderView;

public class SurveyNpsBinding extends RatingInputBinding {

    /**
     * Null since the layout has no include tags.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot order fixes the casts below. For example, ratingSliderView gets slot 7 and is cast
        // to RatingSliderView, and survey_image gets slot 9 and is cast to ImageView.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.bt_previous, 1);
        sViewsWithIds.put(R.id.bt_proceed, 2);
        sViewsWithIds.put(R.id.ll_bt_container, 3);
        sViewsWithIds.put(R.id.maxRatingLabel, 4);
        sViewsWithIds.put(R.id.minRatingLabel, 5);
        sViewsWithIds.put(R.id.ratingQuestion, 6);
        sViewsWithIds.put(R.id.ratingSliderView, 7);
        sViewsWithIds.put(R.id.scroll_view, 8);
        sViewsWithIds.put(R.id.survey_image, 9);
    }

    @NonNull
    private final ConstraintLayout mboundView0;

    public SurveyNpsBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Asks for 10 slots: the root plus the nine ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private SurveyNpsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The parent receives fourteen views but only nine distinct objects. Slot 9 is passed
        // twice in a row, and the last four arguments repeat slots 1, 2, 6 and 7. So bt_previous,
        // bt_proceed, ratingQuestion and ratingSliderView each reach the parent through two
        // parameters.
        super(bindingComponent, root, 0
            , (Button) bindings[1]
            , (Button) bindings[2]
            , (LinearLayout) bindings[3]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            , (TextView) bindings[6]
            , (RatingSliderView) bindings[7]
            , (ScrollView) bindings[8]
            , (ImageView) bindings[9]
            , (ImageView) bindings[9]
            , (Button) bindings[1]
            , (Button) bindings[2]
            , (TextView) bindings[6]
            , (RatingSliderView) bindings[7]);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // Clears the tag mapBindings used on the root; setRootTag then records this binding on the
        // root view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Sets a single dirty bit under the lock, then schedules the rebind outside it.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for any variableId and keeps nothing, as the layout declares no variables.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only resets the flag, so a pending rebind completes without touching any view.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }

    /**
     * Starts with all bits set, so the binding reads as pending until the first executeBindings.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
