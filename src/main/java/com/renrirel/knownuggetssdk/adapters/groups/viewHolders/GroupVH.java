/*
 * Renders one group row in one of two layouts chosen by the adapter's isSelectable: a selectable
 * row with a checkbox, a select area and an info button, or a plain row with a circular icon.
 * setGroups binds the name, the mute icon and the avatar, and remembers the group.
 * setCheckBoxState mirrors the Group's selection flag. A tap on the select area goes back to
 * adapter.onSelected, which flips the flag and redraws. A tap on the info button opens the
 * member-list screen for the remembered group.
 */
package com.renrirel.knownuggetssdk.adapters.groups.viewHolders;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggets.service.activities.chat.GroupMemberListActivity;
import com.renrirel.knownuggetssdk.adapters.base.BaseVH;
import com.renrirel.knownuggetssdk.adapters.groups.GroupsListAdapter;
import com.renrirel.knownuggetssdk.modelClasses.Group;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.views.textDrawable.ColorGenerator;
import com.renrirel.knownuggetssdk.views.textDrawable.TextDrawable;

public class GroupVH extends BaseVH implements View.OnClickListener {
    private TextView tvGroupName;

    private boolean isSelectable;
    private CheckBox cbSelect;
    private LinearLayout llSelect;
    private GroupsListAdapter adapter;
    private ImageView groupInfoIv;
    private Group mGroup;
    /**
     * Only one of these is looked up for each layout, ivGroupIcon when selectable and civGroupIcon
     * otherwise, so the other stays null.
     */
    private SimpleDraweeView civGroupIcon, ivGroupIcon;
    /**
     * Checked for null before every use.
     */
    private ImageView ivMute;

    public GroupVH(View itemView, boolean isSelectable, GroupsListAdapter groupsListAdapter) {
        super(itemView);
        this.isSelectable = isSelectable;
        this.adapter = groupsListAdapter;
        initViews(itemView);
    }

    private void initViews(View view) {
        tvGroupName = (TextView) view.findViewById(R.id.tvGroupName);
        ivMute = view.findViewById(R.id.ivMute);
        if (isSelectable) {
            ivGroupIcon = view.findViewById(R.id.ivGroupIcon);
            cbSelect = view.findViewById(R.id.cbSelect);
            llSelect = view.findViewById(R.id.llSelect);
            groupInfoIv = view.findViewById(R.id.groupInfoIv);
            groupInfoIv.setOnClickListener(this);
            // The checkbox takes no taps, so a tap falls to llSelect, and the check mark changes
            // only when the adapter rebinds and calls setCheckBoxState.
            cbSelect.setClickable(false);
            llSelect.setOnClickListener(this);
        } else {
            civGroupIcon = view.findViewById(R.id.civGroupIcon);
        }
    }

    /**
     * Picks the avatar in order: the group's image URL loaded progressively with a default
     * placeholder, then a round drawable of the name's initials colored from those initials, then
     * the default image; any exception is swallowed and the previous image stays.
     */
    private void setProfileAvatar(SimpleDraweeView draweeView, Group group) {
        try {
            if (group != null && group.getOriginalAvatar() != null && !group.getOriginalAvatar().isEmpty()) {
                try {
                    ImageLoaderUtils.setProgressiveProImage(draweeView, group.getOriginalAvatar(), R.drawable.ic_group_avatar_1);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                String initials = "";
                if (group != null) {
                    initials = AppUtils.getNameInitials(group.getName());
                }
                // A null group or empty initials fall back to the default group image.
                if (initials.equals("")) {
                    draweeView.setImageResource(R.drawable.ic_group_avatar_1);
                } else {
                    TextDrawable textDrawable = TextDrawable.builder()
                            .buildRound(initials, ColorGenerator.MATERIAL.getColor(initials));
                    draweeView.setImageDrawable(textDrawable);
                }
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    public void onClick(View v) {
        // Uses the current adapter position, so the toggle applies to whichever item this row
        // shows now.
        if (v.getId() == R.id.llSelect) {
            if (adapter != null)
                adapter.onSelected(getAdapterPosition());
        } else if (v.getId() == R.id.groupInfoIv) {
            // mGroup is the group from the latest bind of this holder.
            if (mGroup != null) {
                Intent i = new Intent(getContext(), GroupMemberListActivity.class);
                i.putExtra("page_title", mGroup.getName());
                // Opens the member list with the group's name as title and its key, plus two
                // flags.
                i.putExtra("disableUserClick", true);
                i.putExtra("isFromSharePage", true);
                i.putExtra("groupKey", mGroup.getKey());
                getContext().startActivity(i);
            }
        }
    }

    public void setCheckBoxState(boolean selected) {
        if (isSelectable && cbSelect != null) {
            cbSelect.setChecked(selected);
        }
    }

    /**
     * Called from onBindViewHolder; the mute icon is set in both branches so a recycled row does
     * not keep an old state.
     */
    public void setGroups(Group group) {
        try {
            // With a null or empty name, the name is cleared.
            mGroup = group;
            if (group != null && group.getName() != null && !group.getName().isEmpty()) {
                tvGroupName.setText(group.getName().trim());
                if (group.isMuted()) {
                    if (ivMute != null)
                        ivMute.setVisibility(View.VISIBLE);
                } else {
                    if (ivMute != null)
                        ivMute.setVisibility(View.GONE);
                }

            } else {
                tvGroupName.setText("");
                if (ivMute != null)
                    ivMute.setVisibility(group != null && group.isMuted() ? View.VISIBLE : View.GONE);
            }
            // The avatar is set even when the group is null, and setProfileAvatar then shows the
            // default image.
            if (isSelectable) {
                if (ivGroupIcon != null)
                    setProfileAvatar(ivGroupIcon, group);
            } else {
                if (civGroupIcon != null)
                    setProfileAvatar(civGroupIcon, group);
            }
        } catch (Exception e) {
            // Any exception is logged, and the row may keep some values from its previous bind.
            e.printStackTrace();
        }
    }
}
