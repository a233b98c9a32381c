/*
 * Binds the story list layout. mapBindings fills five slots: the root in 0, and in 1 to 4 the
 * title container, pinned icon, pinned title and story RecyclerView found by id. The constructor
 * passes those four to the base binding in the order that binding expects and keeps the root
 * privately. No variables or observed fields exist, so the only state is the dirty flag cleared by
 * executeBindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;

public class StoryListBindingImpl extends StoryListBinding {

    private static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Ids for slots 1 to 4. The root takes slot 0, hence the size 5 below.
     */
    private static final SparseIntArray viewIdMap = new SparseIntArray();
    /**
     * All bits are set at construction, so hasPendingBindings is true until the first
     * executeBindings.
     */
    private long dirtyFlags = -1L;
    private final ConstraintLayout rootLayout2;

    static {
        viewIdMap.put(AppResources.id.rl_title_view, 1);
        viewIdMap.put(AppResources.id.ivPinned, 2);
        viewIdMap.put(AppResources.id.tvPinnedTitle, 3);
        viewIdMap.put(AppResources.id.rc_story_list, 4);
    }

    public StoryListBindingImpl(DataBindingComponent component, View view) {
        this(component, view, mapBindings(component, view, 5, includes, viewIdMap));
    }

    private StoryListBindingImpl(DataBindingComponent component, View view, Object[] objects) {
        // Order is ImageView (2), RecyclerView (4), RelativeLayout (1), TextView (3). Each cast
        // must match the view type at that slot, or a ClassCastException is thrown here.
        super(component, view, 0, (ImageView) objects[2], (RecyclerView) objects[4], (RelativeLayout) objects[1], (TextView) objects[3]);

        // Kept only in this class because the base binding has no field for the root.
        rootLayout2 = (ConstraintLayout) objects[0];
        // The root was found by tag rather than id, and its tag is cleared after mapping.
        rootLayout2.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 1L;
        }
        requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    /**
     * Accepts any id and stores nothing.
     */
    public boolean setVariable(int i, Object obj) {
        return true;
    }

    protected boolean onFieldChange(int i, Object obj, int i2) {
        return false;
    }

    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
        }
    }
}
