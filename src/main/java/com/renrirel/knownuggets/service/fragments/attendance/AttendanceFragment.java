/*
 * Hosts the attendance view and forwards two lifecycle moments to it. When the fragment's view is
 * torn down it calls cleanUp on the AttendanceView. Any activity result delivered to this fragment
 * is passed on with the same request code, result code and data.
 */
package com.renrirel.knownuggets.service.fragments.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggetssdk.views.attendance.view.AttendanceView;

/**
 * Time tab: the SDK AttendanceView (id attendanceView), whose listener is the hosting activity.
 * Results of the screens the view opens (user search, history, QR) reach it through HomeFragment.
 */
public class AttendanceFragment extends Fragment {

    public static AttendanceFragment newInstance() {
        AttendanceFragment fragment = new AttendanceFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_attendance, container, false);
    }

    @Override
    public void onDestroyView() {
        ((AttendanceView) requireView().findViewById(AppResources.id.attendanceView)).cleanUp();
        // cleanUp runs before the super call, while the fragment's view is still in place for
        // requireView to find.
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        View view = getView();
        // A result can arrive when no view exists, and then it is dropped rather than forwarded.
        if (view != null) {
            ((AttendanceView) view.findViewById(AppResources.id.attendanceView)).onActivityResult(requestCode, resultCode, data);
        }
    }
}
