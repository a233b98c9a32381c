/*
 * Lists groups with a checkbox and an avatar in each row, and records the keys of the groups the
 * user ticks. Each row takes its checked state from the groupObject's selected flag. A click on
 * the checkbox updates both that flag and the selectedItems key list, which callers read through
 * getSelectedItems. findPosition maps a list of keys back to an index. The constructor's list is
 * kept as items and drives the count and all lookups, while the ArrayAdapter base is built without
 * it.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.groupObject;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupAdapter extends ArrayAdapter {
    private List items;
    /**
     * Keys of ticked groups, added on check and removed on uncheck. getSelectedItems returns this
     * same list object, so callers see later changes.
     */
    private List selectedItems = new ArrayList();
    public GroupAdapter(Context context, int resource, List items) {
        super(context, resource);
        this.items = items;
        getContext();
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final groupObject item = getItem(position);
        final GroupViewHolder h;
        final GroupViewHolder hh;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(AppResources.layout.group_rowview, parent, false);
            GroupViewHolder holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
            hh = holder;
        } else {
            hh = ((GroupViewHolder) convertView.getTag());
        }
        h = hh;

        // The checkbox is set from the model on every bind because a recycled row may still show
        // the state of its previous group.
        if (item.isSelected()) {
            h.checkBox.setChecked(true);
        } else {
            h.checkBox.setChecked(false);
        }
        h.groupName.setText(item.getGroupName().getName());
        try {
            ImageLoaderUtils.setProgressiveFeedImage(h.avatar, item.getGroupName().getAvatar());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new listener is set on each bind and replaces the one left by the row's previous
        // group, so a click acts on the item now shown.
        h.checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View vi) {
                // By the time onClick runs, isChecked already reflects the click, so true means
                // the box has just been ticked.
                if(h.checkBox.isChecked()) {
                    getSelectedItems().add(item.getGroupName().getKey());
                    item.setSelected(true);
                }else {
                    // remove(Object) drops only the first matching key. The size check skips the
                    // call when nothing is selected.
                    if (getSelectedItems().size() > 0){
                        getSelectedItems().remove(item.getGroupName().getKey());
                    }
                    item.setSelected(false);
                }
            }
        });
        return convertView;
    }

    private class GroupViewHolder {
        TextView groupName;
        CheckBox checkBox;
        SimpleDraweeView avatar;

        public GroupViewHolder(View view) {
            this.groupName = view.findViewById(AppResources.id.groupName);
            this.checkBox = view.findViewById(AppResources.id.checkBox);
            avatar = view.findViewById(AppResources.id.avatarGrp);
        }
    }

    // Index in the given list of the first group key found there, or 0 if none matches.
    public int findPosition(List key) {
        // The outer loop scans items in adapter order and the inner loop scans the keys. For items
        // keyed a, b, c and keys [c, b], item b is found first at key index 1, so 1 is returned. A
        // match is tested with == first, then with equals when the key is not null.
        for(int i = 0; i < items.size(); i++){
            for (int j = 0; j < key.size(); j++){
                if (((groupObject) items.get(i)).getGroupName().getKey() == (key.get(j)) || (key.get(j) != null && key.get(j).equals(((groupObject) items.get(i)).getGroupName().getKey()))){
                    return j;
                }
            }
        }
        return 0;
    }

    @Override
    public groupObject getItem(int i) {
        // The cast is unchecked, so an entry that is not a groupObject throws ClassCastException.
        return (groupObject) items.get(i);
    }

    public List getSelectedItems() {
        return this.selectedItems;
    }
}
