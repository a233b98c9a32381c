/*
 * Displays groupObject rows, each with a name, an avatar and a checkbox, and tracks which groups
 * the user ticks. getView binds each row from the item's selected flag. The checkbox click handler
 * flips that flag, adds or removes the group's key in groupID, then notifies the optional
 * listener. The host reads the gathered keys through getGroupID, and getpos maps a list of keys
 * back to an index.
 */
package com.renrirel.knownuggetssdk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.modelClasses.groupObject;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupsAdapter extends ArrayAdapter<groupObject> {

    /**
     * Fired after a checkbox click, once groupID and the item's selected flag have already been
     * updated.
     */
    public interface CheckBoxClickListener {
        public void onCheckBokClicked();
    }

    /**
     * Taken from the context when it implements the interface; otherwise null unless the host
     * assigns it, and clicks then notify nobody.
     */
    public CheckBoxClickListener mListener;
    /**
     * The caller's list, held directly; super gets no items, so getCount and getItem are
     * overridden to read from here.
     */
    private List<groupObject> _data;
    /**
     * Keys of groups ticked through this adapter, in click order.
     */
    private List<String> groupID = new ArrayList<>();

    public GroupsAdapter(Context context, int resource, List<groupObject> data) {
        super(context, resource);
        _data = data;

        if (getContext() instanceof CheckBoxClickListener) {
            mListener = (CheckBoxClickListener) getContext();
        }
    }

    @Override
    public int getCount() {
        return _data.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {

        final groupObject groupItem = getItem(position);
        final MyViewHolder holder;

        // Inflates and tags a holder only for a new row; a recycled row reuses the holder stored
        // in its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_rowview, parent, false);
            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }

        // The check state is reset from the item on each bind so a recycled row does not keep the
        // previous group's tick.
        if (groupItem.isSelected()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        holder.groupName.setText(groupItem.getGroupName().getName());

        // An avatar load failure is printed and swallowed so the row still shows its name and
        // checkbox.
        try {
            ImageLoaderUtils.setProgressiveFeedImage(holder.avatar, groupItem.getGroupName().getAvatar());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A new listener replaces the old one on each bind, so the captured groupItem always
        // matches the row now shown.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.checkBox.isChecked()) {
                    groupID.add(groupItem.getGroupName().getKey());
                    groupItem.setSelected(true);
                } else {
                    // With no stored keys, unticking changes only the item's selected flag.
                    if (groupID.size() > 0) {
                        // remove(Object) drops the first key equal to this group's key, e.g.
                        // ["a","b"] becomes ["b"] when group "a" is unticked.
                        groupID.remove(groupItem.getGroupName().getKey());
                    }
                    groupItem.setSelected(false);
                }

                if (mListener != null) {
                    mListener.onCheckBokClicked();
                }
            }
        });


        return convertView;
    }

    /**
     * Scans groups in adapter order and returns the index in groupIDpos of the first key that
     * matches any group key. Returns 0 when nothing matches.
     */
    public int getpos(List<String> groupIDpos) {

        for (int i = 0; i < _data.size(); i++) {
            for (int j = 0; j < groupIDpos.size(); j++) {
                // Matches by reference, which also covers two null keys, or by equals when the
                // list entry is non-null.
                if (_data.get(i).getGroupName().getKey() == groupIDpos.get(j) || (groupIDpos.get(j) != null && groupIDpos.get(j).equals(_data.get(i).getGroupName().getKey()))) {
                    return j;
                }
            }
        }

        return 0;
    }

    public List<String> getGroupID() {
        return this.groupID;
    }

    @Override
    public groupObject getItem(int position) {
        return _data.get(position);
    }

    private class MyViewHolder {
        TextView groupName;
        CheckBox checkBox;
        SimpleDraweeView avatar;

        public MyViewHolder(View item) {
            groupName = (TextView) item.findViewById(R.id.groupName);
            checkBox = (CheckBox) item.findViewById(R.id.checkBox);
            avatar = (SimpleDraweeView) item.findViewById(R.id.avatarGrp);
        }
    }
}
