/*
 * Backs a list view of userObject rows, each showing a name, a designation line, an avatar and a
 * check box that toggles the row's selected flag. Selection is stored on the userObject items
 * themselves, in the list passed to the constructor. getuserID and getUserSet read that selection
 * back as lists or sets of user keys. A check box tap flips the flag and, when deselecting, drops
 * the key from userIdSet. It then reports the new state and position to a listener, which is set
 * only when the constructing Context implements the listener interface.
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
import com.renrirel.knownuggetssdk.modelClasses.userObject;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class UsersAdapter extends ArrayAdapter<userObject> {

    private List<userObject> _data;
    private OnUserCheckBoxClickListener mListener;
    private List<String> userId = new ArrayList<>();
    private List<String> userIdList = new ArrayList<>();
    /**
     * Keys gathered by getUserSet persist between calls; a key leaves only through
     * removeUserFromSet, which the check box handler calls on deselection.
     */
    private HashSet<String> userIdSet = new HashSet<>();
    public UsersAdapter(@NonNull Context context, int resource, @NonNull List<userObject> objects) {
        super(context, resource);
        _data = objects;
        // The listener is taken from the Context only when it implements
        // OnUserCheckBoxClickListener; otherwise taps still change selection but notify no one.
        if (getContext() instanceof OnUserCheckBoxClickListener)
            mListener = (OnUserCheckBoxClickListener) context;
    }

    @Override
    public int getCount() {
        // The count comes from _data rather than the superclass, whose own list stays empty
        // because the constructor passes no objects to it.
        return _data.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public HashSet<String> getUserSet(){
        // Adds the key of every currently selected user to the shared set, so keys added on
        // earlier calls remain alongside new ones.
        for (userObject user : _data) {
            if (user.isSelected()) {
                userIdSet.add(user.getUser().getKey());
            }
        }

     return userIdSet;
    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        MyViewHolder myViewHolder;
        final userObject _obj = getItem(position);
        // A holder is created and cached in the view tag only for freshly inflated rows; recycled
        // rows reuse it, so every view must be reset below.
        if (convertView == null) {
            LayoutInflater li = LayoutInflater.from(parent.getContext());
            convertView = li.inflate(R.layout.user_rowview, parent, false);

            myViewHolder = new MyViewHolder(convertView);
            convertView.setTag(myViewHolder);
        } else {
            myViewHolder = (MyViewHolder) convertView.getTag();
        }
        // Both branches set the state so a recycled check box never keeps the previous row's tick.
        if (_obj.isSelected())
            myViewHolder.selectedCheckBox.setChecked(true);

        else
            myViewHolder.selectedCheckBox.setChecked(false);

        myViewHolder.nameText.setText( _obj.getUser().getFirstName() + " " + _obj.getUser().getLastName());
        String des;
        // With a non-empty department the line is designation plus department in parentheses, e.g.
        // Engineer and Sales give "Engineer (Sales)"; an empty department shows the designation
        // alone.
        if (!_obj.getUser().getDepartment().equals(""))
            des = _obj.getUser().getDesignation() + " (" + _obj.getUser().getDepartment() + ")";

        else
            des =  _obj.getUser().getDesignation();
            myViewHolder.designationText.setText(des);
        // Image loading failures are printed and swallowed so the row still shows its text.
        try {
            ImageLoaderUtils.setProgressiveFeedImage(myViewHolder.avatarView, _obj.getUser().getAvatar());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new listener is attached on each bind so the captured position and item match the row
        // currently shown.
        myViewHolder.selectedCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This reads the same item as _obj, since getItem reads _data, so it tests the
                // state before the toggle; only deselection touches userIdSet.
                if(_data.get(position).isSelected()){
                    _obj.setSelected(false);
                    removeUserFromSet(_data.get(position).getUser().getKey());
                }
                else {
                    _obj.setSelected(true);
                }
                // Runs after the flag changes, so isChecked carries the new state.
                if (mListener != null) {
                    mListener.onUserCheckBoxClicked(_obj.isSelected(),position);
                }
            }
        });

        return convertView;
    }

    public int getpos(List<String> mSelctedList){

        for(int i=0; i<_data.size(); i++){
            if(mSelctedList.size()>0){
                _data.get(i).getUser().getKey();
                mSelctedList.get(0);
                return 0;
            }
        }
        return 0;
    }

    /**
     * Keys are collected into a fresh list field on each call.
     */
    public List<String> getuserID(){
        // Iteration follows _data order, e.g. selected items at positions 0 and 2 return their
        // keys in that order.
        userIdList = new ArrayList<>();

        for (userObject user : _data) {
            if (user.isSelected()) {
               userIdList.add(user.getUser().getKey());
            }
        }

        return userIdList;
    }

    @Override
    public userObject getItem(int position) {
        return _data.get(position);
    }

    /**
     * Caches the four row views looked up once per inflated row.
     */
    private class MyViewHolder {
        TextView nameText;
        TextView designationText;

        SimpleDraweeView avatarView;
        CheckBox selectedCheckBox;

        public MyViewHolder(View item) {
            nameText = item.findViewById(R.id.userName);
            avatarView = item.findViewById(R.id.avatarUser);
            selectedCheckBox = item.findViewById(R.id.checkBox);
            designationText = item.findViewById(R.id.userDesignation);
        }
    }

    public void removeUserFromSet(String user){
        userIdSet.remove(user);
    }

    public interface OnUserCheckBoxClickListener {
         void onUserCheckBoxClicked(boolean isChecked, int position);
    }

}
