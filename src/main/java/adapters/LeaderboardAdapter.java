/*
 * Shows leaderboard rows with rank, name, designation, avatar and a score out of the badge's
 * maximum. A leaderview_cell row is inflated only when no recycled view is given. The holder found
 * once is stored as the view's tag and refilled on each getView call. The constructor's list backs
 * getCount and getItem directly.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.LeaderboardItem;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

import java.util.List;

public class LeaderboardAdapter extends ArrayAdapter {
    private List items;

    public LeaderboardAdapter(Context context, int resource, List items) {
        super(context, resource, items);
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        int count = 0;
        if (items != null) {
            count = items.size();
        }
        return count;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LeaderboardItem item = getItem(position);
        final LeaderboardViewHolder h;
        final LeaderboardViewHolder hh;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(AppResources.layout.leaderview_cell, parent, false);
            LeaderboardViewHolder holder = new LeaderboardViewHolder(convertView);
            convertView.setTag(holder);
            hh = holder;
        } else {
            hh = ((LeaderboardViewHolder) convertView.getTag());
        }
        h = hh;
        // Rank is position plus one and is set even when the entry is null.
        h.serial.setText(String.valueOf(position + 1));
        if (item != null) {
            // Full name is first and last name separated by a single space.
            h.name.setText(item.getUser().getFirstName() + " " + item.getUser().getLastName());
            h.designation.setText(item.getUser().getDesignation());
            // A failed avatar load is printed and swallowed so that the score is still set.
            try {
                ImageLoaderUtils.setProgressiveProImage(h.avatar, item.getUser().getAvatar());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With a badge, the score reads item score over badge maximum, so 7 and 10 give "7 /
            // 10". Without a badge the text is cleared, so a recycled row does not keep another
            // user's score.
            if (item.get_badge() != null) {
                h.score.setText(item.getScore() + " / " + String.valueOf(item.get_badge().getMaxScore()));
            } else {
                h.score.setText("");
            }
        }
        return convertView;
    }

    private class LeaderboardViewHolder {
        private SimpleDraweeView avatar;
        private TextView name;
        private TextView designation;
        private TextView score;
        private TextView serial;

        public LeaderboardViewHolder(View view) {
            this.avatar = view.findViewById(AppResources.id.LeaderAvatar);
            this.name = view.findViewById(AppResources.id.LeaderAvatarName);
            this.designation = view.findViewById(AppResources.id.LeaderAvatarDesignation);
            this.score = view.findViewById(AppResources.id.LeaderBoardScore);
            this.serial = view.findViewById(AppResources.id.LeaderSerial);
        }
    }

    @Override
    public LeaderboardItem getItem(int position) {
        // The cast is unchecked: an entry of another type throws ClassCastException.
        return (LeaderboardItem) items.get(position);
    }
}
