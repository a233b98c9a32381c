/*
 * Lists users as mention suggestions, building each row's name from first and last name and
 * coloring the first place where the current filter text occurs. setFilterText stores the filter
 * in lower case, and highlightMatch lowercases the shown name the same way before searching, so
 * matching ignores case. Rows are stored in ListBaseAdapter and cast to User on bind.
 */
package mentions;

import mentionbase.MentionViewUtils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

import java.util.Locale;

public class MentionUserAdapter extends ListBaseAdapter {

    private final Context context;
    /**
     * One span instance is created from the link color and reused for every highlight.
     */
    private final ForegroundColorSpan highlightSpan;

    private String filterText;


    public MentionUserAdapter(Context context) {
        this.context = context;
        int highlightColor = ContextCompat.getColor(context, AppResources.color.colorLink);
        this.highlightSpan = new ForegroundColorSpan(highlightColor);
    }


    public void setFilterText(String filterText) {
        // A null or empty filter leaves the earlier filter in place rather than clearing it.
        if (filterText != null && !filterText.isEmpty()) {
            this.filterText = filterText.toLowerCase(Locale.US);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast makes this call pick the UserViewHolder overload below instead of calling
        // itself again.
        onBindViewHolder((UserViewHolder) viewHolder, i);
    }

    public void onBindViewHolder(UserViewHolder holder, int position) {
        final User item = (User) getItem(position);

        if (item == null) {
            return;
        }
        // Rows with an empty first name show only the last name; text and avatar are still bound.
        StringBuilder name = new StringBuilder();
        if (!item.getFirstName().isEmpty()) {
            name.append(item.getFirstName()).append(" ");
        }
        name.append(item.getLastName());
        // SPANNABLE makes getText return a Spannable, which highlightMatch casts to when setting
        // the span.
        holder.nameView.setText(name.toString(), TextView.BufferType.SPANNABLE);
        highlightMatch(holder.nameView.getText());

        // Without an avatar URL the image view is hidden instead of showing an old image.
        if (item.getAvatar() != null && !item.getAvatar().isEmpty()) {
            holder.avatarView.setVisibility(View.VISIBLE);
            ImageLoaderUtils.setProgressiveImageCenterCrop(holder.avatarView, item.getAvatar());
        } else {
            holder.avatarView.setVisibility(View.GONE);
        }


    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(AppResources.layout.mention_item_user, viewGroup, false);
        return new UserViewHolder(view);
    }

    private void highlightMatch(CharSequence text) {
        if (filterText == null || filterText.isEmpty()) return;
        String textStr = text.toString().toLowerCase(Locale.US);
        // Only the first match is colored: filter "an" in "Jane Ann" gives start 1 and end 3,
        // coloring "an" in "Jane".
        int start = textStr.indexOf(filterText);
        if (start != -1) {
            int end = start + filterText.length();
            ((Spannable) text).setSpan(highlightSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

    }


    static class UserViewHolder extends RecyclerView.ViewHolder {

        final TextView nameView;
        final SimpleDraweeView avatarView;

        public UserViewHolder(View itemView) {
            super(itemView);
            nameView = ((TextView) MentionViewUtils.findView(itemView, AppResources.id.user_full_name));
            avatarView = ((SimpleDraweeView) MentionViewUtils.findView(itemView, AppResources.id.user_picture));
        }
    }
}
