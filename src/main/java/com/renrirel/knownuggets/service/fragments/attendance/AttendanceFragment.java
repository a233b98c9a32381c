package com.renrirel.knownuggets.service.fragments.attendance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renrirel.knownuggets.service.AppResources;

/**
 * Time tab: the SDK AttendanceView (id attendanceView), whose listener is the hosting activity.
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
}
