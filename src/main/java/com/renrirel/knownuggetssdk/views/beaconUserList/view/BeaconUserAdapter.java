/*
 * Shows BeaconLive entries as RecyclerView rows with a name and a department, inflated from the
 * row layout. setBeaconLiveHashSet copies the set into a list in the set's iteration order. The
 * caller must then notify the adapter. Before the first set, the count is zero.
 */
package com.renrirel.knownuggetssdk.views.beaconUserList.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.views.beaconUserList.model.BeaconLive;

import java.util.ArrayList;
import java.util.HashSet;

public class BeaconUserAdapter extends RecyclerView.Adapter<BeaconUserAdapter.MyViewHolder> {

    private ArrayList beacons;

    @Override
    public int getItemCount() {
        return beacons == null ? 0 : beacons.size();
    }

    public void setBeaconLiveHashSet(HashSet<BeaconLive> beaconLiveList){
        // Replaces the whole list without notifying; the view calls notifyDataSetChanged after
        // this.
        beacons=new ArrayList(beaconLiveList);
    }

    @Override
    public void onBindViewHolder(@NonNull BeaconUserAdapter.MyViewHolder viewHolder, int position) {
        // Positions index the copied list, so they stay valid only until the next set call and its
        // notify.
        viewHolder.userNameView.setText(((BeaconLive)beacons.get(position)).getBeacon_name());
        viewHolder.departmentView.setText(((BeaconLive)beacons.get(position)).getBeacon_department());

    }

    @NonNull
    @Override
    public BeaconUserAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(AppResources.layout.row_view_beacon_user_list, parent, false);

        return new BeaconUserAdapter.MyViewHolder(view);
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView userNameView;
        TextView departmentView;

        public MyViewHolder(View itemView) {
            super(itemView);
            userNameView =  itemView.findViewById(AppResources.id.beaconUserName);
            departmentView =  itemView.findViewById(AppResources.id.beaconUserDepartment);
        }
    }


}
