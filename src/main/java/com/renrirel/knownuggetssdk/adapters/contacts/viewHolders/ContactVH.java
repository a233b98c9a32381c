/*
 * Binds one row of a contacts or recent-chat list to its views. The constructor fixes two modes,
 * recent-contact and group-member list, and looks up the views once. Views a mode does not use
 * stay null, so the helpers check for null before touching them. Callers bind a row with
 * setContact for a plain User or with setRecentContact for a RecentChatData. setRecentContact
 * picks user or group rendering from the data's type and hands avatar, last message, time and seen
 * indicator to private helpers. A click on the row container passes the bound RecentChatData to
 * the shared click listener.
 */
package com.renrirel.knownuggetssdk.adapters.contacts.viewHolders;

import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.base.BaseVH;
import com.renrirel.knownuggetssdk.adapters.contacts.ContactsListAdapter;
import com.renrirel.knownuggetssdk.modelClasses.TimeAgo;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.chat.RecentChatData;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.utils.CustomFonts;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.views.textDrawable.ColorGenerator;
import com.renrirel.knownuggetssdk.views.textDrawable.TextDrawable;

public class ContactVH extends BaseVH {
    private View vSeenUnseen;
    private TextView tvUserName;
    private TextView tvTime;
    private TextView tvDesignation;
    private TextView tvDepartment;
    private TextView tvLastMessage;
    private ImageView ivMute;
    private SimpleDraweeView civUserIcon;
    /**
     * When false, tvTime, tvLastMessage and vSeenUnseen are never looked up and stay null for the
     * life of this holder.
     */
    private boolean isRecentContact;
    /**
     * Hides the time, message and seen views at setup. For user rows it also keeps designation
     * visible and skips the recent-message helpers.
     */
    private boolean isGroupMemberList;
    private ContactsListAdapter.ContactListItemClickListener clickListener;
    /**
     * At most one of these two is set, chosen by the runtime class of the llChatItem view. Both
     * stay null if that view is neither class, and then no click listener is attached.
     */
    private LinearLayout llChatItemView;
    private RelativeLayout rlChatItemView;

    /**
     * The flags are stored before initViews runs because initViews reads this.isGroupMemberList.
     */
    public ContactVH(View itemView, boolean isRecentContact, boolean isGroupMemberList, ContactsListAdapter.ContactListItemClickListener clickListener) {
        super(itemView);
        this.isRecentContact = isRecentContact;
        this.isGroupMemberList = isGroupMemberList;
        this.clickListener = clickListener;
        initViews(itemView, isRecentContact);
    }

    private void initViews(View rowView, boolean isRecentContact) {
        tvUserName = rowView.findViewById(R.id.tvUserName);
        tvDesignation = rowView.findViewById(R.id.tvDesignation);
        tvDepartment = rowView.findViewById(R.id.tvDepartment);
        civUserIcon = rowView.findViewById(R.id.civUserIcon);
        ivMute = rowView.findViewById(R.id.ivMute);

        // The chat item container may be either a LinearLayout or a RelativeLayout depending on the layout
        if (rowView.findViewById(R.id.llChatItem) instanceof LinearLayout) {
            llChatItemView = rowView.findViewById(R.id.llChatItem);
        } else if (rowView.findViewById(R.id.llChatItem) instanceof RelativeLayout) {
            rlChatItemView = rowView.findViewById(R.id.llChatItem);
        }

        // Only recent-contact layouts are searched for these views. Otherwise the fields stay
        // null, which the helpers and setContact's recent branch rely on.
        if (isRecentContact) {
            tvTime = rowView.findViewById(R.id.tvTime);
            tvLastMessage = rowView.findViewById(R.id.tvLastMessage);
            vSeenUnseen = rowView.findViewById(R.id.vSeenUnseen);
        }

        // For user rows these views stay hidden later, because setRecentContact skips the message
        // helpers in member lists. For group rows the helpers still run, and setMsgStatusIndicator
        // can make the dot visible again.
        if (this.isGroupMemberList && isRecentContact) {
            tvTime.setVisibility(View.GONE);
            tvLastMessage.setVisibility(View.GONE);
            vSeenUnseen.setVisibility(View.GONE);
        }
    }

    /**
     * Only the status "unseen", matched ignoring case, shows the dot and colours the time with
     * chat_dot_color. For example, "UNSEEN" counts as unseen but "seen" does not. Any other
     * status, a null or empty status, or missing data hides the dot with GONE and restores
     * secondaryTextColor.
     */
    private void setMsgStatusIndicator(RecentChatData chatModel) {
        if (chatModel != null && chatModel.getRecentChat() != null && chatModel.getRecentChat().getStatus() != null &&
                !chatModel.getRecentChat().getStatus().isEmpty()) {
            if (chatModel.getRecentChat().getStatus().equalsIgnoreCase("unseen")) {
                if (vSeenUnseen != null) {
                    vSeenUnseen.setVisibility(View.VISIBLE);
                }
                if (tvTime != null) {
                    tvTime.setTextColor(ContextCompat.getColor(getContext(), R.color.chat_dot_color));
                }
            } else {
                if (vSeenUnseen != null) {
                    vSeenUnseen.setVisibility(View.GONE);
                }
                if (tvTime != null) {
                    tvTime.setTextColor(ContextCompat.getColor(getContext(), R.color.secondaryTextColor));
                }
            }
        } else {
            if (vSeenUnseen != null) {
                vSeenUnseen.setVisibility(View.GONE);
            }
            if (tvTime != null) {
                tvTime.setTextColor(ContextCompat.getColor(getContext(), R.color.secondaryTextColor));
            }
        }
    }

    /**
     * Tries the human-friendly short date first. If that throws for any reason, the same createdAt
     * is shown as day/month/two-digit-year. The label is left blank when there is no recent chat.
     */
    private void setMsgTime(RecentChatData recentChatData) {
        try {
            if (tvTime != null) {
                tvTime.setText(TimeUtils.formatHumanFriendlyShortDate(getContext(), recentChatData.getRecentChat().getCreatedAt()));
            }
        } catch (Exception e) {
            if (tvTime != null && recentChatData.getRecentChat() != null) {
                tvTime.setText(DateFormat.format("dd/MM/yy", recentChatData.getRecentChat().getCreatedAt()).toString());
            } else if (tvTime != null) {
                tvTime.setText("");
            }
        }
    }

    /**
     * Avatar precedence is the user's avatar URL, then the group's avatar URL, then a round
     * initials drawable, and finally the placeholder. Errors while loading a URL are only printed.
     */
    private void setProfileAvatar(RecentChatData data, int placeholder) {
        if (civUserIcon != null) {
            if (data.getUser() != null && data.getUser().getOriginalAvatar() != null && !data.getUser().getOriginalAvatar().isEmpty()) {
                try {
                    ImageLoaderUtils.setProgressiveProImage(civUserIcon, data.getUser().getOriginalAvatar(), placeholder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (data.getGroup() != null && data.getGroup().getOriginalAvatar() != null && !data.getGroup().getOriginalAvatar().isEmpty()) {
                try {
                    ImageLoaderUtils.setProgressiveProImage(civUserIcon, data.getGroup().getOriginalAvatar(), placeholder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                // Starts empty, so data with neither user nor group falls through to the
                // placeholder.
                String initials = "";
                if (data.getUser() != null) {
                    initials = AppUtils.getNameInitials(data.getUser().getFullName());

                } else if (data.getGroup() != null) {
                    initials = AppUtils.getNameInitials(data.getGroup().getName());
                }

                if (initials.equals("")) {
                    civUserIcon.setImageResource(placeholder);
                } else {
                    // The circle colour is looked up from ColorGenerator.MATERIAL using the
                    // initials string as the key.
                    int color = ColorGenerator.MATERIAL.getColor(initials);
                    TextDrawable drawable = TextDrawable.builder().buildRound(initials, color);
                    civUserIcon.setImageDrawable(drawable);
                }

            }

        }
    }

    /**
     * A null message leaves tvLastMessage unchanged. An empty message counts as deleted and shows
     * the deleted string after a circled-slash sign, in italics.
     */
    private void setRecentMsg(RecentChatData data) {
        if (data != null && data.getRecentChat() != null && data.getRecentChat().getMessage() != null) {
            if (data.getRecentChat().getMessage().equals("")) {
                if (tvLastMessage != null) {
                    tvLastMessage.setText(String.format("\u2298 %s", getContext().getString(R.string.deleted)));
                    tvLastMessage.setTypeface(null, Typeface.ITALIC);
                }
            } else {
                try {
                    // Resets the colour and the regular typeface. Without this, a recycled row
                    // that last showed a deleted message would keep the italic style.
                    tvLastMessage.setTextColor(ContextCompat.getColor(getContext(), R.color.secondaryTextColor));
                    tvLastMessage.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
                } catch (Exception e) {

                }
                // When a sender name is present it is prefixed. For example, sender "Team" with
                // message "hello" shows "Team: hello".
                if (data.getRecentChat().getSenderName() != null && !data.getRecentChat().getSenderName().isEmpty()) {
                    if (tvLastMessage != null) {
                        tvLastMessage.setText(String.format("%s: %s", data.getRecentChat().getSenderName(), data.getRecentChat().getMessage()));
                    }
                } else {
                    if (tvLastMessage != null) {
                        tvLastMessage.setText(data.getRecentChat().getMessage());
                    }
                }
            }
        }

    }

    /**
     * Binds a plain User. The name is the first and last name joined by a space. Designation gets
     * ", location" appended when the location is non-empty, otherwise the na string is shown.
     */
    public void setContact(final User user) {
        tvUserName.setText(String.format("%s %s", user.getFirstName(), user.getLastName()));
        if (user.getDesignation() != null && !user.getDesignation().isEmpty()) {
            String designation = user.getDesignation();
            String location = user.getLocation();
            if (!location.isEmpty()) {
                designation = designation + ", " + location;
            }
            tvDesignation.setText(designation);
        } else {
            tvDesignation.setText(R.string.na);
        }
        String time = TimeAgo.getTimeAgo(getContext(), user.getMsgCreatedAt());
        // Only recent-contact rows set time, message and indicator here. Unlike
        // setMsgStatusIndicator, a seen or missing status hides the dot with INVISIBLE, which
        // keeps its layout space, and uses tertiaryTextColor.
        if (isRecentContact) {
            tvTime.setText(time);
            tvLastMessage.setText(user.getMessage());

            if (user.getMsgStatus() != null && !user.getMsgStatus().isEmpty()) {
                if (user.getMsgStatus().equalsIgnoreCase("unseen")) {
                    vSeenUnseen.setVisibility(View.VISIBLE);
                    tvTime.setTextColor(ContextCompat.getColor(getContext(), R.color.chat_dot_color));
                } else {
                    vSeenUnseen.setVisibility(View.INVISIBLE);
                    tvTime.setTextColor(ContextCompat.getColor(getContext(), R.color.tertiaryTextColor));
                }
            } else {
                vSeenUnseen.setVisibility(View.INVISIBLE);
                tvTime.setTextColor(ContextCompat.getColor(getContext(), R.color.tertiaryTextColor));
            }
        }
    }

    /**
     * Any type other than "user", matched ignoring case, is drawn as a group. The click listener
     * is reattached on every bind, so a recycled row reports the data it currently shows.
     */
    public void setRecentContact(final RecentChatData data) {
        // The mute icon is set on every bind so a recycled row does not keep an earlier state.
        if (data.isMuted()) {
            ivMute.setVisibility(View.VISIBLE);
        } else {
            ivMute.setVisibility(View.GONE);
        }

        if (data.getType().equalsIgnoreCase("user")) {
            setProfileAvatar(data, R.drawable.ic_user_avatar_1);
            // Designation starts visible only in member lists. The check further down can show it
            // again outside them when a designation exists.
            if (isGroupMemberList) {
                tvDesignation.setVisibility(View.VISIBLE);
            } else {
                tvDesignation.setVisibility(View.GONE);
            }

            // For example, designation "Engineer" with location "Berlin" gives "Engineer, Berlin".
            // With no designation the na string is shown, and the local variable is reset to "" so
            // the later check treats the user as having none.
            String location = data.getUser().getLocation();
            String designation = "";
            if (data.getUser().getDesignation() != null && !data.getUser().getDesignation().isEmpty()) {
                designation = data.getUser().getDesignation();
                if (!location.isEmpty()) {
                    designation = designation + ", " + location;
                }
                tvDesignation.setText(designation);
            } else {
                tvDesignation.setText(R.string.na);
                designation = "";
            }

            // The department is cleared when absent so a recycled row does not show another user's
            // department.
            if (data.getUser().getDepartment() != null && !data.getUser().getDepartment().isEmpty()) {
                String department = data.getUser().getDepartment();
                if (tvDepartment != null) {
                    tvDepartment.setText(department);
                }

            } else if (tvDepartment != null) {
                tvDepartment.setText("");
            }

            // Outside member lists, a non-empty designation makes the designation view visible
            // again and rebuilds the same "designation, location" text.
            if (!designation.equals("") && !this.isGroupMemberList) {
                // trim removes the trailing space left when the last name is empty.
                tvUserName.setText(String.format("%s %s", data.getUser().getFirstName(), data.getUser().getLastName()).trim());
                if (tvDesignation != null) {
                    tvDesignation.setVisibility(View.VISIBLE);
                    designation = data.getUser().getDesignation();
                    if (!location.isEmpty()) {
                        designation = designation + ", " + location;
                    }
                    tvDesignation.setText(designation);

                }
            } else {
                tvUserName.setText(String.format("%s %s", data.getUser().getFirstName(), data.getUser().getLastName()).trim());
            }
            // Message, time and status helpers run only for recent rows that are not member lists.
            // This matches the views hidden at setup.
            if (isRecentContact && !this.isGroupMemberList) {
                setRecentMsg(data);
                setMsgTime(data);
                setMsgStatusIndicator(data);
            }
        } else {
            if (data.getGroup() != null) {
                // The group name is set only when a group is present. The avatar is always set,
                // falling back to the group placeholder.
                tvUserName.setText(String.format("%s", data.getGroup().getName().trim()));
            }
            setProfileAvatar(data, R.drawable.ic_group_avatar_1);
            if (isRecentContact) {
                if (data.getRecentChat() != null) {
                    tvDesignation.setVisibility(View.VISIBLE);
                    tvDesignation.setText(data.getRecentChat().getSenderName());
                } else {
                    tvDesignation.setVisibility(View.GONE);
                }
                tvDesignation.setVisibility(View.GONE);
                // In recent mode, group rows always run the message helpers, whether or not this
                // is a member list.
                setRecentMsg(data);
                setMsgTime(data);
                setMsgStatusIndicator(data);
            }
        }

        if (llChatItemView != null) {
            llChatItemView.setOnClickListener(view -> {
                // The listener is checked for null when the click happens, not when it is bound.
                if (clickListener != null) {
                    clickListener.onChatItemClicked(data);
                }
            });
        }
        if (rlChatItemView != null) {
            rlChatItemView.setOnClickListener(view -> {
                if (clickListener != null) {
                    clickListener.onChatItemClicked(data);
                }
            });
        }
    }
}
