/*
 * Shows one user row with full name, designation and avatar, and reports taps on the whole row to
 * a UsersItemClickListener.
 */
package com.renrirel.knownuggetssdk.adapters.listDialog.viewHolder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.listDialog.UsersListAdapter;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

public class UserItemVH extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView mUserName;
    private TextView mUserDetail;
    private SimpleDraweeView mUserImage;

    /**
     * This is the user last passed to populateItem. The row's click handler reads this field at
     * tap time, so a recycled holder reports the user it currently shows.
     */
    private User user;

    private UsersListAdapter.UsersItemClickListener listener;

    public UserItemVH(View itemView, final UsersListAdapter.UsersItemClickListener listener) {
        super(itemView);

        initViews(itemView);
        this.listener = listener;

        // The handler uses the constructor's listener argument rather than the field, and does
        // nothing when that argument is null.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUserItemClicked(user);
                }
            }
        });

    }

    private void initViews(View view) {
        mUserName = view.findViewById(R.id.tvUserName);
        mUserDetail = view.findViewById(R.id.tvUserDetail);
        mUserImage = view.findViewById(R.id.ivUser);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (R.id.tvUserName == id) {
            if (listener != null) {
                listener.onUserItemClicked(user);
            }
        }
    }

    public void populateItem(User user, Context context) {

        this.user = user;

        // The format joins first name and last name with a single space between them.
        mUserName.setText(String.format("%s %s", user.getFirstName(), user.getLastName()));
        mUserDetail.setText(String.format("%s", user.getDesignation()));

        // Avatar load errors are caught and printed, so binding still completes.
        try {
            ImageLoaderUtils.setProgressiveProImage(mUserImage, user.getAvatar());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
