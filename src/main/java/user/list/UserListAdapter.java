/*
 * Shows a list of User rows. The listener is passed into each UserViewHolder when it is created.
 * The context is passed on every bind. bindUsers stores the list without refreshing, while
 * setUsers also calls notifyDataSetChanged.
 */
package user.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.User;

import java.util.List;

import user.holder.UserViewHolder;

public class UserListAdapter extends RecyclerView.Adapter<UserViewHolder> {

    public interface UserListener {
        void onUserItemClicked(User user);
        void onClearSelectionClicked();
    }

    private List users;
    private UserListener listener;
    private Context context;

    /**
     * The caller must refresh the view itself after this call.
     */
    public void bindUsers(List users, Context context) {
        this.users = users;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // No null check here, so a list must be set with bindUsers or setUsers before the
        // RecyclerView asks for the count.
        return users.size();
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        holder.bind((User) users.get(position), context);
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.user_list_item, parent, false);
        // The listener is fixed when each holder is created. A later setListener reaches only
        // holders created after it.
        return new UserViewHolder(v, listener);
    }

    public void setListener(UserListener listener) {
        this.listener = listener;
    }

    public void setUsers(List users) {
        this.users = users;
        notifyDataSetChanged();
    }
}
