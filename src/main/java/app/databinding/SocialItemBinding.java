/*
 * Collects the views of the view_social_item_view layout into final fields. These are plain views,
 * several custom views, a TagGroup and three nested bindings for included layouts. The nested
 * fields are typed SocialDescriptionBinding, SocialFeedAttrBinding and PollCardItemBinding, so
 * their views are reached one level down. Static inflate and bind overloads all target this layout
 * id through ViewDataBinding, supplying DataBindingUtil.getDefaultComponent() when no component is
 * given. Each overload casts the result to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.lms.views.customviews.AudioPlayProgressBorderView;
import com.renrirel.knownuggetssdk.lms.views.customviews.PdfAttachmentsView;
import com.renrirel.knownuggetssdk.socialfeed.views.SocialFeedMultiMediaView;
import me.gujun.android.taggroup.TagGroup;

// Views of layout/view_social_item_view.xml.
public abstract class SocialItemBinding extends ViewDataBinding {

    @NonNull
    public final LinearLayout audioPdfContainer;

    @NonNull
    public final AudioPlayProgressBorderView audioPlayer;

    @NonNull
    public final TextView authorNameText;

    @NonNull
    public final TextView avatarInitialText;

    @NonNull
    public final LinearLayout commentLayout;

    @NonNull
    public final TextView commentOffText;

    @NonNull
    public final Button confirmButton;

    /**
     * The description views are reached as descriptionBinding.titleText and
     * descriptionBinding.tvFeedDesc rather than as fields here.
     */
    @NonNull
    public final SocialDescriptionBinding descriptionBinding;

    /**
     * The like, comment and bookmark controls live in this nested binding, for example
     * feedAttrBinding.likeCountText.
     */
    @NonNull
    public final SocialFeedAttrBinding feedAttrBinding;

    @NonNull
    public final TextView moreText;

    @NonNull
    public final SocialFeedMultiMediaView multiMediaView;

    @NonNull
    public final PdfAttachmentsView pdfAttachmentList;

    /**
     * Gives access to the poll's pollIcon, pollText and pollLayout through the nested binding.
     */
    @NonNull
    public final PollCardItemBinding pollsBinding;

    @NonNull
    public final LinearLayout rootLayout;

    @NonNull
    public final TextView sharedTimeText;

    @NonNull
    public final TagGroup tagGroup;

    /**
     * The sixteen arguments follow alphabetical order of field name. Five TextViews and three
     * LinearLayouts share types, so argument order must match exactly or views end up in the wrong
     * fields.
     */
    protected SocialItemBinding(Object _bindingComponent, View _root, int _localFieldCount, LinearLayout audioPdfContainer, AudioPlayProgressBorderView audioPlayer, TextView authorNameText, TextView avatarInitialText, LinearLayout commentLayout, TextView commentOffText, Button confirmButton, SocialDescriptionBinding descriptionBinding, SocialFeedAttrBinding feedAttrBinding, TextView moreText, SocialFeedMultiMediaView multiMediaView, PdfAttachmentsView pdfAttachmentList, PollCardItemBinding pollsBinding, LinearLayout rootLayout, TextView sharedTimeText, TagGroup tagGroup) {
        super(_bindingComponent, _root, _localFieldCount);
        this.audioPdfContainer = audioPdfContainer;
        this.audioPlayer = audioPlayer;
        this.authorNameText = authorNameText;
        this.avatarInitialText = avatarInitialText;
        this.commentLayout = commentLayout;
        this.commentOffText = commentOffText;
        this.confirmButton = confirmButton;
        this.descriptionBinding = descriptionBinding;
        this.feedAttrBinding = feedAttrBinding;
        this.moreText = moreText;
        this.multiMediaView = multiMediaView;
        this.pdfAttachmentList = pdfAttachmentList;
        this.pollsBinding = pollsBinding;
        this.rootLayout = rootLayout;
        this.sharedTimeText = sharedTimeText;
        this.tagGroup = tagGroup;
    }

    @NonNull
    public static SocialItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static SocialItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Included layouts are part of the inflated tree, so one call yields the item view
        // together with the views behind its nested bindings.
        return (SocialItemBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.view_social_item_view, root, attachToRoot, component);
    }

    @NonNull
    public static SocialItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static SocialItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // With no parent, the item view comes back detached and the layout parameters on its XML
        // root are ignored.
        return (SocialItemBinding) ViewDataBinding.inflateInternal(inflater, AppResources.layout.view_social_item_view, null, false, component);
    }

    public static SocialItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static SocialItemBinding bind(@NonNull View view, @Nullable Object component) {
        // The layout id decides which binding is built, so the view should be the root of a
        // view_social_item_view inflation.
        return (SocialItemBinding) ViewDataBinding.bind(component, view, AppResources.layout.view_social_item_view);
    }
}
