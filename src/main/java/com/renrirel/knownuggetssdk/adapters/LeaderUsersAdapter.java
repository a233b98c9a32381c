/*
 * Renders leaderboard rows in the same leaderview_cell layout as the leaderboard adapter, but the
 * score column shows the user's own score as a bare number with no badge maximum. getView inflates
 * or recycles a cell, caches its views in a ViewHolder, writes the 1-based rank, then fills name,
 * designation, avatar and score for non-null items. The list is held by ArrayAdapter and in data,
 * and reads go through data.
 */
package com.renrirel.knownuggetssdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.LeaderboardItem;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

import java.util.List;

public class LeaderUsersAdapter extends ArrayAdapter<LeaderboardItem> {

    /**
     * getCount and getItem read this reference rather than going through ArrayAdapter's own
     * accessors.
     */
    private List<LeaderboardItem> data;

    public LeaderUsersAdapter(@NonNull Context context, @LayoutRes int resource,
                              @NonNull List<LeaderboardItem> objects) {
        super(context, resource, objects);
        this.data = objects;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows.
        return (data != null) ? data.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final LeaderboardItem item = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.leaderview_cell, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Rank comes from position alone: the item at index 2 shows "3".
        viewHolder.getSerial().setText(String.valueOf(position + 1));
        if (item != null) {

            // Each %s formats its argument with String.valueOf, so a null first name shows as
            // "null".
            viewHolder.getAvatarName().setText(String.format("%s %s", item.getUser().getFirstName(), item.getUser().getLastName()));

            viewHolder.getAvatarDesignation().setText(item.getUser().getDesignation());

            try {
                // A failure to load the avatar is printed and ignored so the score still gets set.
                ImageLoaderUtils.setProgressiveProImage(viewHolder.getAvatarImage(), item.getUser().getAvatar());

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Score is read from the user object, not from a badge; a score of 45 shows as "45".
            viewHolder.getAvatarScore().setText(String.valueOf(item.getUser().getScore()));
        }

        return convertView;
    }

    @Override
    public LeaderboardItem getItem(int position) {
        return data.get(position);
    }


    /**
     * Holds the cell's five child views, found once when the cell is inflated.
     */
    private class ViewHolder {

        private TextView Serial;
        private SimpleDraweeView AvatarImage;
        private TextView AvatarName;
        private TextView AvatarDesignation;
        private TextView AvatarScore;

        public ViewHolder(View base) {
            AvatarImage = (SimpleDraweeView) base.findViewById(R.id.LeaderAvatar);

            AvatarName = (TextView) base.findViewById(R.id.LeaderAvatarName);

            AvatarDesignation = (TextView) base.findViewById(R.id.LeaderAvatarDesignation);

            AvatarScore = (TextView) base.findViewById(R.id.LeaderBoardScore);

            Serial = (TextView) base.findViewById(R.id.LeaderSerial);
        }

        private TextView getSerial() {
            return Serial;
        }

        private SimpleDraweeView getAvatarImage() {
            return AvatarImage;
        }

        private TextView getAvatarName() {
            return AvatarName;
        }

        private TextView getAvatarDesignation() {
            return AvatarDesignation;
        }

        private TextView getAvatarScore() {
            return AvatarScore;
        }
    }
}
