/*
 * Binds one group row in a RecyclerView list, using one of two layouts chosen at construction: a
 * selectable row with a checkbox, an info button and a large icon, or a compact row with only a
 * small icon. bindViews looks up only the views of the chosen layout, so views of the other mode
 * stay null, and later methods check for null before using them. bindGroup stores the group and
 * fills in the name, the mute icon and the avatar. onClick then sends taps on the select area to
 * the adapter's toggleSelection, and taps on the info button open the member list of the stored
 * group.
 */
package group.members;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggets.service.activities.chat.GroupMemberListActivity;
import com.renrirel.knownuggetssdk.modelClasses.Group;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.views.textDrawable.ColorGenerator;
import com.renrirel.knownuggetssdk.views.textDrawable.TextDrawable;

import groups.GroupListAdapter;
import recycler.ContextViewHolder;

public class GroupMemberViewHolder extends ContextViewHolder implements View.OnClickListener  {

    private TextView nameView;
    private Group group;
    private ImageView muteIcon;
    private ImageView infoButton;
    private CheckBox selectCheckBox;
    /**
     * Fixed at construction; it decides which views bindViews looks up and which icon receives the
     * avatar.
     */
    private boolean checkboxMode;
    private SimpleDraweeView compactIcon;
    private SimpleDraweeView groupIcon;
    private GroupListAdapter listener;
    private LinearLayout selectLayout;



    public GroupMemberViewHolder(View itemView, boolean checkboxMode, GroupListAdapter listener) {
        super(itemView);
        this.checkboxMode = checkboxMode;
        this.listener = listener;
        bindViews(itemView);
    }

    private void bindViews(View itemView) {
        nameView = itemView.findViewById(AppResources.id.tvGroupName);
        muteIcon = itemView.findViewById(AppResources.id.ivMute);
        // Only checkbox mode registers click listeners, so in compact mode onClick is never
        // reached, and groupIcon, selectCheckBox, selectLayout and infoButton stay null.
        if (checkboxMode) {
            groupIcon = itemView.findViewById(AppResources.id.ivGroupIcon);
            selectCheckBox = itemView.findViewById(AppResources.id.cbSelect);
            selectLayout = itemView.findViewById(AppResources.id.llSelect);
            infoButton = itemView.findViewById(AppResources.id.groupInfoIv);
            infoButton.setOnClickListener(this);
            // The checkbox does not toggle itself on tap, so within this class its checked state
            // changes only through setCheckBoxState.
            selectCheckBox.setClickable(false);
            selectLayout.setOnClickListener(this);
        } else {
            compactIcon = itemView.findViewById(AppResources.id.civGroupIcon);
        }

    }



    @Override
    public void onClick(View view) {

        // Taps are routed by view id: the select area toggles the selection at this holder's
        // adapter position, and the info button opens the member list.
        if (view.getId() == AppResources.id.llSelect) {
            int position = getAdapterPosition();
            if (listener != null && position >= 0) {
                // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) while the item is
                // being removed; such a tap is ignored.
                listener.toggleSelection(position);
            }
        }else if (view.getId() == AppResources.id.groupInfoIv) {
            // group is the group from the latest bind of this holder.
            if (group != null) {

                // The screen gets the group's name as its title, the group key, and two true
                // flags, disableUserClick and isFromSharePage.
                Intent intent = new Intent(getContext(), GroupMemberListActivity.class);
                intent.putExtra("page_title", group.getName());
                intent.putExtra("disableUserClick", true);
                intent.putExtra("isFromSharePage", true);
                intent.putExtra("groupKey", group.getKey());
                getContext().startActivity(intent);
            }
        }

    }

    /**
     * This has no effect in compact mode, where selectCheckBox was never looked up.
     */
    public void setCheckBoxState(boolean state) {
        if (checkboxMode && selectCheckBox != null)
            selectCheckBox.setChecked(state);
    }

    public void bindGroup(Group group) {

        try {
            // With a null or empty name, the name is cleared.
            this.group = group;
            if (group != null && group.getName() != null && !group.getName().isEmpty()) {

                // The name is shown trimmed, so surrounding spaces in the stored name do not
                // appear.
                nameView.setText(group.getName().trim());

                // The mute icon is visible only for a muted group and hidden otherwise; the null
                // check covers a layout that has no ivMute view.
                if (group.isMuted()) {
                    if (muteIcon != null)
                        muteIcon.setVisibility(View.VISIBLE);
                } else {
                    if (muteIcon != null)
                        muteIcon.setVisibility(View.GONE);
                }

            } else {
                nameView.setText("");
                if (muteIcon != null)
                    muteIcon.setVisibility(group != null && group.isMuted() ? View.VISIBLE : View.GONE);
            }

            // The avatar goes to groupIcon in checkbox mode and to compactIcon otherwise, which
            // matches the view that bindViews looked up.
            if (checkboxMode) {
                if (groupIcon != null) {
                    loadAvatar(groupIcon, group);
                }
            } else if (compactIcon != null) {
                loadAvatar(compactIcon, group);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The avatar is chosen in this order: the remote original avatar if it is non-empty, loaded
     * with ic_group_avatar_1 as the placeholder; otherwise a round drawable showing the name's
     * initials; otherwise, when the initials are empty or the group is null, the plain
     * ic_group_avatar_1 drawable.
     */
    private void loadAvatar(SimpleDraweeView iconView, Group group) {

        try {

            if (group != null && group.getOriginalAvatar() != null
                    && !group.getOriginalAvatar().isEmpty()) {
                try {
                    ImageLoaderUtils.setProgressiveProImage(iconView,
                            group.getOriginalAvatar(),
                            AppResources.drawable.ic_group_avatar_1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                String text = "";
                if (group != null)
                    text = AppUtils.getNameInitials(group.getName());
                if (text.equals("")) {
                    iconView.setImageResource(AppResources.drawable.ic_group_avatar_1);
                } else {
                    // The color is derived from the initials text, so groups with the same
                    // initials get the same color.
                    int color1 = ColorGenerator.MATERIAL.getColor(text);

                    iconView.setImageDrawable(TextDrawable.builder()
                            .buildRound(text, color1));
                }
            }
        } catch (Exception e) {

        }
    }
}
