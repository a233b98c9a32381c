/*
 * Binds one user row in a share list: the holder looks up its views once, and setUser fills in the
 * name, a designation/location line, the department and an avatar for the bound user. A tap on
 * either the select area or the whole row goes back to the owning adapter's onSelected with the
 * row position and the bound user. The adapter sets the check mark through setCheckBoxState,
 * because the check box itself does not react to taps.
 */
package com.renrirel.knownuggetssdk.views.share.viewHolders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.views.share.adpaters.UsersListAdapter;
import com.renrirel.knownuggetssdk.views.textDrawable.ColorGenerator;
import com.renrirel.knownuggetssdk.views.textDrawable.TextDrawable;

import recycler.ContextViewHolder;

public class UserVH extends ContextViewHolder implements View.OnClickListener {

    private UsersListAdapter adapter;
    private boolean selectable;
    private SimpleDraweeView avatar;
    private TextView userName;
    private TextView designation;
    private TextView department;
    private User user;
    public CheckBox selectCheckBox;
    public LinearLayout selectLayout;
    public RelativeLayout userRowLayout;

    /**
     * The adapter may be null, in which case clicks are dropped. Views are looked up right away,
     * so the inflated row must contain every id used in initViews.
     */
    public UserVH(@NonNull View itemView, boolean selectable, UsersListAdapter adapter) {
        super(itemView);
        this.selectable = selectable;
        this.adapter = adapter;
        initViews(itemView);
    }

    private void initViews(View rootView) {
        avatar = (SimpleDraweeView) itemView.findViewById(AppResources.id.ivUserAvatar);
        userName = (TextView) itemView.findViewById(AppResources.id.tvUserName);
        designation = (TextView) itemView.findViewById(AppResources.id.tvUserDesignation);
        department = (TextView) itemView.findViewById(AppResources.id.tvUserDepartment);
        selectCheckBox = (CheckBox) itemView.findViewById(AppResources.id.cbSelect);
        selectLayout = (LinearLayout) itemView.findViewById(AppResources.id.llSelect);
        userRowLayout = (RelativeLayout) itemView.findViewById(AppResources.id.userListRow);
        // The check box is not clickable, so a tap on it falls through to the select area's
        // listener. Its state changes only through setCheckBoxState.
        selectCheckBox.setClickable(false);
        selectLayout.setOnClickListener(this);
        userRowLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both tap targets report the same selection. getAdapterPosition is read at tap time, so
        // the position stays current if the list has shifted since binding.
        if (view.getId() == AppResources.id.llSelect) {
            if (adapter != null) {
                adapter.onSelected(getAdapterPosition(), user);
            }
        } else if (view.getId() == AppResources.id.userListRow) {
            if (adapter != null) {
                adapter.onSelected(getAdapterPosition(), user);
            }
        }
    }

    public void setCheckBoxState(boolean checked) {
        selectCheckBox.setChecked(checked);
    }

    /**
     * Stores the user so later taps report it, then fills each view. Each optional line is set
     * visible or gone on every bind, so a recycled row shows nothing left over from its previous
     * user.
     */
    public void setUser(User user) {
        this.user = user;
        // Trimming drops the joining space when one part is empty: first name Ana with an empty
        // last name gives Ana.
        userName.setText(String.format("%s %s", user.getFirstName(), user.getLastName()).trim());
        String desTemp = "";
        // Location is read without a null check, so it must be non-null here.
        String loc = user.getLocation();
        // Designation and location share one line. With both present it reads, for example, Chef,
        // Paris; with only a location it shows Paris; with neither the line is hidden.
        if (user.getDesignation() != null && !user.getDesignation().isEmpty()) {
            designation.setVisibility(View.VISIBLE);
            desTemp = user.getDesignation();
            if (!loc.isEmpty()) {
                desTemp += ", " + loc;
            }
            designation.setText(desTemp);
        } else if (!loc.isEmpty()) {
            designation.setVisibility(View.VISIBLE);
            designation.setText(loc);
        } else {
            designation.setVisibility(View.GONE);
        }
        if (user.getDepartment() != null && !user.getDepartment().isEmpty()) {
            department.setVisibility(View.VISIBLE);
            department.setText(user.getDepartment());
        } else {
            department.setVisibility(View.GONE);
        }
        // A remote avatar is loaded with the default icon as its placeholder; load errors are only
        // logged.
        if (user.getOriginalAvatar() != null && !user.getOriginalAvatar().isEmpty()) {
            try {
                ImageLoaderUtils.setProgressiveProImage(avatar, user.getOriginalAvatar(), AppResources.drawable.ic_user_avatar_1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no avatar URL, the initials of the full name become a round text image whose
            // color is chosen from the initials. Empty initials fall back to the default icon.
            String userInitial = AppUtils.getNameInitials(user.getFullName());
            if (userInitial.equals("")) {
                avatar.setImageResource(AppResources.drawable.ic_user_avatar_1);
            } else {
                int color = ColorGenerator.MATERIAL.getColor(userInitial);
                TextDrawable drawable = TextDrawable.builder()
                        .buildRound(userInitial, color);
                avatar.setImageDrawable(drawable);
            }
        }
    }
}
