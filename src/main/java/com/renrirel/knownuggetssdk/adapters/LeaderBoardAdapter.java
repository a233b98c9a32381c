/*
 * Renders leaderboard rows in the leaderview_cell layout: rank, full name, designation, avatar and
 * a score set against the item's badge maximum. The same list is given to ArrayAdapter and kept in
 * data, and getCount and getItem read from data, with getCount yielding 0 when the list is null.
 * Each row is bound through a cached ViewHolder so recycled views skip repeated findViewById
 * lookups.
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

public class LeaderBoardAdapter extends ArrayAdapter<LeaderboardItem> {

    /**
     * Same reference passed to super; getCount and getItem read it directly.
     */
    private List<LeaderboardItem> data;

    public LeaderBoardAdapter(@NonNull Context context, @LayoutRes int resource,
                              @NonNull List<LeaderboardItem> objects) {
        super(context, resource, objects);
        this.data = objects;
    }

    @Override
    public int getCount() {
        // A null list gives an empty board rather than a crash in the list view.
        return (data != null) ? data.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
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

        // Rank reflects list order only, counting from 1: position 0 shows "1". It is set even
        // when the item is null.
        viewHolder.getSerial().setText(String.valueOf(position + 1));
        if (item != null) {

            // First and last name joined by one space, e.g. "Ana" and "Lee" give "Ana Lee".
            viewHolder.getAvatarName().setText(
                    item.getUser().getFirstName() + " " + item.getUser().getLastName());

            viewHolder.getAvatarDesignation().setText(item.getUser().getDesignation());

            // An image load failure is printed and swallowed so the designation and score still
            // bind.
            try {
                ImageLoaderUtils.setProgressiveProImage(viewHolder.getAvatarImage(), item.getUser().getAvatar());

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The score is shown against the badge maximum, for example "45 / 100". Without a
            // badge the score view is cleared.
            if (item.get_badge() != null) {
                viewHolder.getAvatarScore().setText(
                        item.getScore() + " / " + String.valueOf(item.get_badge().getMaxScore()));
            } else {
                viewHolder.getAvatarScore().setText("");
            }
        }

        return convertView;
    }

    @Override
    public LeaderboardItem getItem(int position) {
        return data.get(position);
    }


    /**
     * Caches the five child views of one cell so each bind reads fields rather than searching the
     * view tree.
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
