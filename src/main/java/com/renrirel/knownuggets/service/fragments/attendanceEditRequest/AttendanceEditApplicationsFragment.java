/*
 * Inflates the layout for attendance edit applications and does nothing else; loading and actions
 * belong to the view inside that layout. The factory attaches an empty argument bundle, so
 * getArguments is non-null for instances it creates.
 */
package com.renrirel.knownuggets.service.fragments.attendanceEditRequest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renrirel.knownuggets.service.AppResources;

/**
 * Attendance edit requests to decide (managers): the SDK ReceivedAttendanceEditApplicationsView (id receivedAttendanceEditApplicationsView).
 */
public class AttendanceEditApplicationsFragment extends Fragment {

    public static AttendanceEditApplicationsFragment newInstance() {
        AttendanceEditApplicationsFragment fragment = new AttendanceEditApplicationsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(AppResources.layout.fragment_attendance_edit_applications, container, false);
    }
}
