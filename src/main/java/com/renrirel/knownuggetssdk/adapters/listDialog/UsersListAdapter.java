/*
 * Holds a list of users for a RecyclerView and hands each one, with the stored Context, to a
 * UserItemVH for display. Each holder receives the click listener when it is created. setListener
 * must therefore run before the holders are made, or existing rows keep the old listener.
 */
package com.renrirel.knownuggetssdk.adapters.listDialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.listDialog.viewHolder.UserItemVH;
import com.renrirel.knownuggetssdk.modelClasses.User;

import java.util.List;

public class UsersListAdapter extends RecyclerView.Adapter<UserItemVH> {

    private List<User> items;
    private Context context;
    private UsersItemClickListener listener;

    /**
     * Unlike setItems, this replaces the list and also tells the RecyclerView to redraw every row.
     */
    public void filterList(List<User> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public interface UsersItemClickListener {
        void onUserItemClicked(User user);

        void onClearSelectionClicked();
    }

    public void setListener(UsersItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The list must be given through setItems or filterList before the RecyclerView asks for a
        // count.
        return items.size();
    }

    public void setItems(List<User> items, Context context){
        this.items = items;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull UserItemVH userItemVH, int position) {
        userItemVH.populateItem(items.get(position), context);
    }


    @NonNull
    @Override
    public UserItemVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_list_item, parent, false);
        return new UserItemVH(view, listener);
    }
}
