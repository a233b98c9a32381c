/*
 * Binds a course library row to the CourseSectionItemBinding parent: a ConstraintLayout root with
 * a guideline, a thumbnail inside a LinearLayout and three text views. The parent takes two sets
 * of fields, and this constructor feeds both from one mapBindings result of seven slots. As a
 * result, every view in the second set is also named in the first. The binding only keeps a dirty
 * flag and binds no data.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;
import databinding.CourseSectionItemBinding;

public class ViewCourseLibraryItemBinding extends CourseSectionItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots: glCourse 1, ivThumbnail 2, llThumbnail 3, course title 4, course type 5, lesson
        // count 6; the root fills slot 0.
        sViewsWithIds.put(R.id.glCourse, 1);
        sViewsWithIds.put(R.id.ivThumbnail, 2);
        sViewsWithIds.put(R.id.llThumbnail, 3);
        sViewsWithIds.put(R.id.tvCourseTitle, 4);
        sViewsWithIds.put(R.id.tvCourseType, 5);
        sViewsWithIds.put(R.id.tvLessonCount, 6);
    }

    @NonNull
    private final ConstraintLayout mboundView0;

    public ViewCourseLibraryItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private ViewCourseLibraryItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The second set, in the parent's order, is root 0, lesson count 6, thumbnail 2, title 4,
        // type 5; the guideline and llThumbnail appear only once.
        super(bindingComponent, root, 0
            , (ConstraintLayout) bindings[0]
            , (Guideline) bindings[1]
            , (SimpleDraweeView) bindings[2]
            , (LinearLayout) bindings[3]
            , (TextView) bindings[4]
            , (TextView) bindings[5]
            , (TextView) bindings[6]
            , (ConstraintLayout) bindings[0]
            , (TextView) bindings[6]
            , (SimpleDraweeView) bindings[2]
            , (TextView) bindings[4]
            , (TextView) bindings[5]);
        // The root is held here as well as twice in the parent, and all three references are the
        // same ConstraintLayout.
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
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
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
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
