/*
 * Fills one chat or contact row from a RecentChatData and picks a user row or a group row by the
 * data's type. The constructor flags decide which views are looked up: extras adds the time, last
 * message and seen indicator, and compact mode hides those again. bind sets the name, designation,
 * avatar and mute icon, then, when extras apply, hands off to bindLastMessage, bindTime and
 * bindSeenStatus. Holders are reused for other rows, so several bind steps reset the text,
 * visibility, color or typeface they may have changed before, and the click handler is reattached
 * with the current data.
 */
package chats;

import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.chat.RecentChatData;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.utils.CustomFonts;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.utils.TimeUtils;
import com.renrirel.knownuggetssdk.views.textDrawable.ColorGenerator;
import com.renrirel.knownuggetssdk.views.textDrawable.TextDrawable;

import recycler.ContextViewHolder;

public class RecentChatViewHolder extends ContextViewHolder {

    /**
     * True for recent contacts rows. When false, the time, last message and seen views are never
     * looked up and stay null.
     */
    private boolean showExtras;
    /**
     * True for group member rows. It hides the extra views and shows the designation label for
     * user rows.
     */
    private boolean compactMode;

    private TextView timeLabel;
    private TextView nameLabel;
    private TextView lastMessageLabel;
    private TextView designationLabel;
    private TextView departmentLabel;

    private SimpleDraweeView avatarView;
    private ImageView muteIcon;
    private View seenIndicator;

    /**
     * Only one of these two is set, depending on the class of the llChatItem view in the inflated
     * layout.
     */
    private LinearLayout chatItemLayout;
    private RelativeLayout chatItemRelativeLayout;

    private RecentChatAdapter.OnChatItemClickListener listener;

    public RecentChatViewHolder(View itemView, boolean showExtras, boolean compactMode, RecentChatAdapter.OnChatItemClickListener listener) {
        super(itemView);
        this.showExtras = showExtras;
        this.compactMode = compactMode;
        this.listener = listener;
        // Runs after compactMode is assigned, because bindViews reads that field to hide the
        // extras.
        bindViews(itemView, showExtras);
    }

    private void bindViews(View v, boolean extras) {
        nameLabel = v.findViewById(AppResources.id.tvUserName);
        designationLabel = v.findViewById(AppResources.id.tvDesignation);
        departmentLabel = v.findViewById(AppResources.id.tvDepartment);
        avatarView = v.findViewById(AppResources.id.civUserIcon);
        muteIcon = v.findViewById(AppResources.id.ivMute);
        // The row container may be a LinearLayout or a RelativeLayout depending on the layout. Any
        // other type leaves both fields null, and the row then gets no click handler.
        if(v.findViewById(AppResources.id.llChatItem) instanceof LinearLayout){
            chatItemLayout = v.findViewById(AppResources.id.llChatItem);
        } else if (v.findViewById(AppResources.id.llChatItem) instanceof RelativeLayout ){
            chatItemRelativeLayout = v.findViewById(AppResources.id.llChatItem);
        }
        if (extras) {
            timeLabel = v.findViewById(AppResources.id.tvTime);
            lastMessageLabel = v.findViewById(AppResources.id.tvLastMessage);
            seenIndicator = v.findViewById(AppResources.id.vSeenUnseen);
        }
        // Hiding applies only when extras were looked up, since otherwise these fields are null.
        if(compactMode && extras){
            timeLabel.setVisibility(View.GONE);
            lastMessageLabel.setVisibility(View.GONE);
            seenIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Used for RelativeLayout rows and reports the same data as onChatItemClick. Without a
     * listener the click does nothing.
     */
    private void onRowClick(RecentChatData data, View v) {
        if (listener != null) {
            listener.onChatItemClicked(data);
        }
    }

    private void bindLastMessage(RecentChatData data) {
        if (data != null && data.getRecentChat() != null && data.getRecentChat().getMessage() != null) {
            // an empty message was deleted
            if (data.getRecentChat().getMessage().equals("")) {
                if (lastMessageLabel != null) {
                    // Shows a symbol followed by the localized deleted text, in italics.
                    lastMessageLabel.setText(String.format("\u2298 %s", getContext().getString(AppResources.string.deleted)));
                    lastMessageLabel.setTypeface(null, Typeface.ITALIC);
                }
            } else {
                try {
                    // Restores the normal color and the regular typeface, undoing any italic a
                    // reused row may still carry from a deleted message. Any exception here is
                    // ignored, and the text is still set below.
                    lastMessageLabel.setTextColor(ContextCompat.getColor(getContext(), AppResources.color.secondaryTextColor));

                        lastMessageLabel.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));


                } catch (Exception e) {
                }

                // A non-empty sender name is added in front, so sender Team with message hi shows
                // as Team: hi. Otherwise only the message is shown.
                if (data.getRecentChat().getSenderName() != null && !data.getRecentChat().getSenderName().isEmpty()) {
                    if (lastMessageLabel != null) {
                        lastMessageLabel.setText(String.format("%s: %s", data.getRecentChat().getSenderName(), data.getRecentChat().getMessage()));
                    }
                } else if (lastMessageLabel != null)
                    lastMessageLabel.setText(data.getRecentChat().getMessage());

            }
        }
    }

    public void bind(RecentChatData data) {

        // Set on every bind in both directions, so a reused row does not keep the previous chat's
        // mute state.
        if (data.isMuted()){
            muteIcon.setVisibility(View.VISIBLE);
        } else {
            muteIcon.setVisibility(View.GONE);
        }

        // Type user, in any letter case, selects the user row. Any other type is treated as a
        // group.
        if (data.getType().equalsIgnoreCase("user")) {

            loadAvatar(data, AppResources.drawable.ic_user_avatar_1);

            // Visibility and text are reset first because the label may still show the previous
            // row's designation.
            if (compactMode) designationLabel.setVisibility(View.VISIBLE); else designationLabel.setVisibility(View.GONE);
            designationLabel.setText("");
            String designationText = "";
            String location = data.getUser().getLocation();
            // Location is added after a comma, so designation Engineer with location Lab gives
            // Engineer, Lab.
            if (data.getUser().getDesignation() != null && !data.getUser().getDesignation().isEmpty()) {
                designationText = data.getUser().getDesignation();
                if(!location.isEmpty()) designationText = designationText + ", " + location;
                designationLabel.setText(designationText);
            }

            if (data.getUser().getDepartment() != null && !data.getUser().getDepartment().isEmpty()) {
                String departmentText = data.getUser().getDepartment();
                // The department label is optional in the layout, hence the null check.
                if (departmentLabel != null) {
                    departmentLabel.setText(departmentText);
                }
            }

            // Both branches set the same trimmed full name, so a missing last name leaves no
            // trailing space. The else branch also shows the designation label for non-compact
            // rows that have a designation.
            if (designationText.equals("") || compactMode) {
                nameLabel.setText(String.format("%s %s", data.getUser().getFirstName(), data.getUser().getLastName()).trim());

            } else {
                nameLabel.setText(String.format("%s %s", data.getUser().getFirstName(), data.getUser().getLastName()).trim());
                if (designationLabel != null) {
                    designationLabel.setVisibility(View.VISIBLE);
                    String designation = data.getUser().getDesignation();
                    if(!location.isEmpty()) designation = designation + ", " + location;
                    designationLabel.setText(designation);
                }
            }

            // Compact user rows never bind the last message, time or seen state, since those views
            // are hidden.
            if (showExtras && !compactMode) {
                bindLastMessage(data);
                bindTime(data);
                bindSeenStatus(data);
            }

        } else {
            if (data.getGroup() != null) {
                nameLabel.setText(String.format("%s", data.getGroup().getName().trim()));
            }

            loadAvatar(data, AppResources.drawable.ic_group_avatar_1);

            // Group rows bind the extras whenever showExtras is set, regardless of compactMode.
            if (showExtras) {
                if (data.getRecentChat() != null) {
                    designationLabel.setVisibility(View.VISIBLE);
                    designationLabel.setText(data.getRecentChat().getSenderName());
                } else {
                    designationLabel.setVisibility(View.GONE);
                }

                designationLabel.setVisibility(View.GONE);

                bindLastMessage(data);
                bindTime(data);
                bindSeenStatus(data);
            }
        }
        // Rebinding replaces the click handler, so a click always reports the data of the row's
        // current item.
        if(chatItemLayout != null){
            chatItemLayout.setOnClickListener((view)->{
                onChatItemClick(data, view);
            });
        }

        if(chatItemRelativeLayout != null){
            chatItemRelativeLayout.setOnClickListener((view)->{
                onRowClick(data, view);
            });
        }
    }

    private void bindTime(RecentChatData data) {
        // With no recent chat the time is cleared and nothing else runs.
        if (timeLabel != null && data.getRecentChat() == null) {
            timeLabel.setText("");
            return;
        }
        // If the friendly formatting throws, the fallback shows the creation time as a two-digit
        // day, month and year separated by slashes.
        try {
            if (timeLabel != null) {
                timeLabel.setText(TimeUtils.formatHumanFriendlyShortDate(getContext(), data.getRecentChat().getCreatedAt()));
            }
        } catch (Exception e) {
            if (timeLabel != null) {
                timeLabel.setText(DateFormat.format("dd/MM/yy", data.getRecentChat().getCreatedAt()).toString());
            }
        }
    }

    private void onChatItemClick(RecentChatData data, View view) {
        if(listener != null){
            listener.onChatItemClicked(data);
        }
    }

    /**
     * Uses the first source available: the user's avatar URL, then the group's avatar URL, then a
     * round initials image, and finally defaultDrawable when no initials can be made. A failed
     * image load is only printed.
     */
    private void loadAvatar(RecentChatData data, int defaultDrawable) {
        if (avatarView != null) {
            if (data.getUser() != null && data.getUser().getOriginalAvatar() != null && !data.getUser().getOriginalAvatar().isEmpty()) {
                try {
                    ImageLoaderUtils.setProgressiveProImage(avatarView, data.getUser().getOriginalAvatar(), defaultDrawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (data.getGroup() != null && data.getGroup().getOriginalAvatar() != null && !data.getGroup().getOriginalAvatar().isEmpty()) {
                try {
                    ImageLoaderUtils.setProgressiveProImage(avatarView, data.getGroup().getOriginalAvatar(), defaultDrawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                // Initials come from the user's full name if there is a user, otherwise from the
                // group name.
                String nameInitials = "";
                if (data.getUser() != null) {
                    nameInitials = AppUtils.getNameInitials(data.getUser().getFullName());
                } else if (data.getGroup() != null) {
                    nameInitials = AppUtils.getNameInitials(data.getGroup().getName());
                }

                if (nameInitials.equals("")) {
                    avatarView.setImageResource(defaultDrawable);
                } else {
                    // The circle color is chosen by ColorGenerator from the initials string.
                    int color = ColorGenerator.MATERIAL.getColor(nameInitials);

                    // build round
                    TextDrawable drawable = TextDrawable.builder()
                            .buildRound(nameInitials, color);

                    avatarView.setImageDrawable(drawable);
                }
            }
        }
    }

    private void bindSeenStatus(RecentChatData data) {
        // Only a status equal to unseen, in any letter case, shows the dot and the accent time
        // color. Any other status, or none, hides the dot and restores the secondary color, which
        // also undoes the unseen look a reused row may still have.
        if (data != null && data.getRecentChat() != null && data.getRecentChat().getStatus() != null && !data.getRecentChat().getStatus().isEmpty()) {
            if (data.getRecentChat().getStatus().equalsIgnoreCase("unseen")) {
                if (seenIndicator != null) {
                    seenIndicator.setVisibility(View.VISIBLE);

                }
                if (timeLabel != null) {
                    timeLabel.setTextColor(ContextCompat.getColor(getContext(), AppResources.color.chat_dot_color));
                }
            } else {
                if (seenIndicator != null) {
                    seenIndicator.setVisibility(View.GONE);
                }
                if (timeLabel != null) {
                    timeLabel.setTextColor(ContextCompat.getColor(getContext(), AppResources.color.secondaryTextColor));
                }
            }
        } else {
            if (seenIndicator != null) {
                seenIndicator.setVisibility(View.GONE);
            }
            if (timeLabel != null) {
                timeLabel.setTextColor(ContextCompat.getColor(getContext(), AppResources.color.secondaryTextColor));
            }
        }
    }
}
