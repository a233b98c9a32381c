/*
 * Shows one cell per badge with its name, avatar image and a donut ring for the user's score
 * toward the badge's maximum. The list given to the constructor is handed to ArrayAdapter and also
 * kept here, and count and item lookups read this kept reference. Cells are reused through a
 * BadgeViewHolder stored as the view's tag.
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
import com.renrirel.knownuggetssdk.customViews.DonutProgress;
import com.renrirel.knownuggetssdk.modelClasses.Badge;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

import java.util.List;

public class BadgeAdapter extends ArrayAdapter<Badge> {
    /**
     * Same list object that was passed to the superclass; getItem casts its elements to Badge.
     */
    private List badges;

    public BadgeAdapter(Context context, int resource, List items) {
        super(context, resource, items);
        this.badges = items;
    }

    @Override
    public int getCount() {
        return badges.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Badge getItem(int position) {
        return (Badge)badges.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Badge badge = getItem(position);
        BadgeViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.view_badgecell, parent, false);
            viewHolder = new BadgeViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (BadgeViewHolder) convertView.getTag();
        }

        if(badge != null) {
            viewHolder.nameView.setText(badge.getName());
            // An avatar load failure is printed and ignored, so the progress ring is still set.
            try {
                ImageLoaderUtils.setProgressiveProImage(viewHolder.avatarView,badge.getAvatar());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Progress is my score over max score as a percent, truncated to int: 3 of 8 gives
            // 37.5, shown as 37. When either score is zero or below, the ring is set to 0, which
            // also clears a value left on a recycled cell.
            if(badge.getMaxScore() >0 && badge.getMyScore() >0) {
                double progressPercentage = (((double) badge.getMyScore() / (double) badge.getMaxScore()) * 100.0f);
                viewHolder.progressView.setProgress((int) progressPercentage);
            }else {
                viewHolder.progressView.setProgress(0.0f);
            }
        }
        return convertView;
    }

    private class BadgeViewHolder {

        private DonutProgress progressView;
        private SimpleDraweeView avatarView;
        private TextView nameView;


        public BadgeViewHolder(View cell)
        {
            avatarView = (SimpleDraweeView) cell.findViewById(AppResources.id.badge_imageView);
            nameView = (TextView) cell.findViewById(AppResources.id.badge_nameLabel);
            progressView = (DonutProgress) cell.findViewById(AppResources.id.progressLoading);

        }
    }
}
