/*
 * Shows badges as cells holding the badge name, its avatar image and a donut ring filled to the
 * user's share of the badge's maximum score. The adapter keeps its own reference to the list it
 * was given and serves the count and items from it. Each cell's views are cached in a ViewHolder
 * held as the view's tag.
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
import com.renrirel.knownuggetssdk.customViews.DonutProgress;
import com.renrirel.knownuggetssdk.modelClasses.Badge;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

import java.util.List;

public class BadgeAdapter extends ArrayAdapter<Badge> {

    /**
     * The same list object passed to the superclass; count and items are read from here.
     */
    private List<Badge> badgeData;

    public BadgeAdapter(@NonNull Context context, @LayoutRes int resourceId, @NonNull List<Badge> items) {
        super(context, resourceId, items);
        badgeData = items;
    }

    private class ViewHolder {
        SimpleDraweeView badgeImage;
        TextView nameLabel;
        DonutProgress progressRing;

        public ViewHolder(View view) {
            this.badgeImage = view.findViewById(R.id.badge_imageView);
            this.nameLabel = view.findViewById(R.id.badge_nameLabel);
            this.progressRing = view.findViewById(R.id.progressLoading);
        }

    }

    @Override
    public int getCount() {
        return badgeData.size();
    }

    @Override
    public Badge getItem(int pos) {
        return badgeData.get(pos);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell badges apart.
        return 0;
    }

    @Override
    public @NonNull
    View getView(final int position, View convertView, @NonNull ViewGroup parent) {

        Badge item = getItem(position);

        ViewHolder holder;
        if(convertView==null){

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.view_badgecell, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        if (item != null) {
            holder.nameLabel.setText(item.getName());

            // Image load errors are only printed, and the name stays visible.
            try {
                ImageLoaderUtils.setProgressiveProImage(holder.badgeImage, item.getAvatar());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both scores must be positive. Otherwise the ring is reset to empty, which also
            // clears progress left on a recycled cell.
            if (item.getMaxScore() > 0 && item.getMyScore() > 0) {

                double earned = (double) item.getMyScore();
                double total = (double) item.getMaxScore();
                // Example: a score of 3 out of 8 gives 37.5, which the cast lowers to 37.
                double percent = (earned / total) * 100;
                holder.progressRing.setProgress((int) percent);

            } else {
                holder.progressRing.setProgress(0f);
            }
        }

        return convertView;
    }

}
