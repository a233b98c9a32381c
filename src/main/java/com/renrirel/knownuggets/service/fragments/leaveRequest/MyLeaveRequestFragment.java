/*
 * Hosts the leave-request screen: it inflates a layout, keeps the MyLeaveRequestView found inside
 * it, and passes the options-menu "add request" action on to that view. The view reference is set
 * only in onCreateView, so a menu selection made before the view exists does nothing.
 */
package com.renrirel.knownuggets.service.fragments.leaveRequest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggetssdk.views.leaveRequest.MyRequest.MyLeaveRequestView;

public class MyLeaveRequestFragment extends Fragment {

    MyLeaveRequestView leaveRequestView;

    /**
     * Attaches an empty argument bundle; the fragment takes no parameters.
     */
    public static MyLeaveRequestFragment newInstance(){
        Bundle bundle = new Bundle();
        MyLeaveRequestFragment myLeaveRequestFragment = new MyLeaveRequestFragment();
        myLeaveRequestFragment.setArguments(bundle);
        return myLeaveRequestFragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.layout.fragment_my_leave_request, container, false);
        leaveRequestView = view.findViewById(AppResources.id.my_leave_request_view);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // The item id is compared with the SDK's resource id rather than the app's AppResources,
        // because that is where action_add_request is declared.
        if (item.getItemId() == com.renrirel.knownuggetssdk.AppResources.id.action_add_request) {
            if (leaveRequestView!=null){
                leaveRequestView.onAddNewRequestClicked();
            }
        }
        // The base implementation's result is returned even when the item was handled, so the
        // selection is not reported as consumed here.
        return super.onOptionsItemSelected(item);
    }
}
