/*
 * Shows a ranked leaderboard in a list, one row per LeaderboardItem, with rank, full name,
 * designation, avatar and the user's own score. getView inflates a leaderview_cell row only when
 * no recycled view is passed in, caches its child views in a holder stored as the view's tag, and
 * refills that holder on every call. The list given to the constructor is kept as items, and
 * getCount and getItem read it directly.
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

public class FormattedLeaderboardAdapter extends ArrayAdapter {

    private List items;

    public FormattedLeaderboardAdapter(Context context, int resource, List items) {
        super(context, resource, items);
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list gives a count of zero, so the adapter shows no rows rather than failing.
        int count = 0;
        if (items != null) {
            count = items.size();
        }
        return count;
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot be used to tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LeaderboardItem item = getItem(position);
        final FormattedLeaderboardViewHolder h;
        final FormattedLeaderboardViewHolder hh;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(AppResources.layout.leaderview_cell, parent, false);
            FormattedLeaderboardViewHolder holder = new FormattedLeaderboardViewHolder(convertView);
            convertView.setTag(holder);
            hh = holder;
        } else {
            hh = ((FormattedLeaderboardViewHolder) convertView.getTag());
        }
        h = hh;
        // Rank is position plus one, so the first row reads 1. It is set before the null check, so
        // a null entry still shows its rank.
        h.serial.setText(String.valueOf(position + 1));
        if (item != null) {
            // The name is first and last name joined by one space, so a first name "A" and a last
            // name "B" give "A B".
            h.name.setText(String.format("%s %s", item.getUser().getFirstName(), item.getUser().getLastName()));
            h.designation.setText(item.getUser().getDesignation());
            // A failed image load is printed and swallowed so that the score below is still filled
            // in.
            try {
                ImageLoaderUtils.setProgressiveProImage(h.avatar, item.getUser().getAvatar());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The score here comes from the user object, not from the leaderboard item itself.
            h.score.setText(String.valueOf(item.getUser().getScore()));
        }
        return convertView;
    }

    /**
     * Holds the five child views, looked up once per inflated row, so a recycled row skips
     * findViewById.
     */
    private class FormattedLeaderboardViewHolder {
        private SimpleDraweeView avatar;
        private TextView name;
        private TextView designation;
        private TextView score;
        private TextView serial;

        public FormattedLeaderboardViewHolder(View view) {
            this.avatar = view.findViewById(AppResources.id.LeaderAvatar);
            this.name = view.findViewById(AppResources.id.LeaderAvatarName);
            this.designation = view.findViewById(AppResources.id.LeaderAvatarDesignation);
            this.score = view.findViewById(AppResources.id.LeaderBoardScore);
            this.serial = view.findViewById(AppResources.id.LeaderSerial);
        }
    }

    @Override
    public LeaderboardItem getItem(int position) {
        // The cast is unchecked: an entry that is not a LeaderboardItem throws ClassCastException,
        // and a position out of range throws from the list.
        return (LeaderboardItem) items.get(position);
    }

}
