/*
 * Extends the SDK's comment item binding with typed fields for an avatar image, an avatar initial,
 * and the comment, time and user-name texts, on top of the four views the parent already takes.
 * The protected constructor receives both sets and passes the parent's four up. The inflate and
 * bind overloads create or attach a binding for view_comments_item and cast it to this type, so
 * the cast succeeds only when that layout yields a subclass such as ViewCommentsItemBindingImpl.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;

// Views of layout/view_comments_item.xml.
public abstract class ViewCommentsItemBinding extends com.renrirel.knownuggetssdk.databinding.ViewCommentsItemBinding {

    @NonNull
    public final SimpleDraweeView ivAvatar;

    @NonNull
    public final TextView tvAvatarInitial;

    @NonNull
    public final TextView tvComment;

    @NonNull
    public final TextView tvCommentTime;

    @NonNull
    public final TextView tvUserName;

    protected ViewCommentsItemBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView ivCommentDivUname, TextView tvCommentDate, TextView tvCommentMessage, TextView tvCommentUname, SimpleDraweeView ivAvatar, TextView tvAvatarInitial, TextView tvComment, TextView tvCommentTime, TextView tvUserName) {
        // The new fields may point at the same views as the parent's; nothing here requires them
        // to be distinct.
        super(_bindingComponent, _root, _localFieldCount, ivCommentDivUname, tvCommentDate, tvCommentMessage, tvCommentUname);
        this.ivAvatar = ivAvatar;
        this.tvAvatarInitial = tvAvatarInitial;
        this.tvComment = tvComment;
        this.tvCommentTime = tvCommentTime;
        this.tvUserName = tvUserName;
    }

    @NonNull
    public static ViewCommentsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ViewCommentsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return (ViewCommentsItemBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.view_comments_item, root, attachToRoot, component);
    }

    @NonNull
    public static ViewCommentsItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static ViewCommentsItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // Inflates with no parent and attachToRoot false, so the row is returned detached.
        return (ViewCommentsItemBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.view_comments_item, null, false, component);
    }

    public static ViewCommentsItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static ViewCommentsItemBinding bind(@NonNull View view, @Nullable Object component) {
        // The cast throws ClassCastException if the view's layout maps to a binding that is not of
        // this type.
        return (ViewCommentsItemBinding) ViewDataBinding.bind(component, view, AppResources.layout.view_comments_item);
    }
}
