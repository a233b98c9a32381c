/*
 * Holds one user row. bind fills the full name, the designation and the avatar and remembers the
 * user. A click anywhere on the row sends that user to the listener given at construction.
 */
package user.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

import user.list.UserListAdapter;

public class UserViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private SimpleDraweeView avatarView;
    private TextView nameView, detailView;

    private UserListAdapter.UserListener listener;
    private User user;

    public UserViewHolder(View view, UserListAdapter.UserListener listener) {
        super(view);

        bindViews(view);

        this.listener = listener;

        // The click reads user at click time, so it reports the most recent bind. Before any bind
        // it reports null.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) listener.onUserItemClicked(user);
            }
        });
    }

    private void bindViews(View view) {
        nameView = view.findViewById(AppResources.id.tvUserName);
        detailView = view.findViewById(AppResources.id.tvUserDetail);
        avatarView = view.findViewById(AppResources.id.ivUser);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (AppResources.id.tvUserName == id) {
            if (null != listener)
                listener.onUserItemClicked(user);
        }
    }

    public void bind(User user, Context context) {
        this.user = user;

        // Shows "first last" with one space between. String.format prints a null part as "null".
        nameView.setText(String.format("%s %s", user.getFirstName(), user.getLastName()));
        detailView.setText(String.format("%s", user.getDesignation()));

        // Any exception from loading the avatar is caught and printed, so the name and detail text
        // set above still stay.
        try {
            ImageLoaderUtils.setProgressiveProImage(avatarView, user.getAvatar());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
