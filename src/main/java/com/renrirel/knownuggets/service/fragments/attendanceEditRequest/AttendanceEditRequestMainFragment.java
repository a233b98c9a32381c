/*
 * Inflates the layout listing the user's own attendance edit requests. The fragment holds no state
 * and handles no events, leaving the behaviour to the view declared in that layout.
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
 * The user's attendance edit requests: the SDK MyAttendanceEditRequestView (id myAttendanceEditRequestView).
 */
public class AttendanceEditRequestMainFragment extends Fragment {

    /**
     * Creates an instance with an empty argument bundle; no values are put in it.
     */
    public static AttendanceEditRequestMainFragment newInstance() {
        AttendanceEditRequestMainFragment fragment = new AttendanceEditRequestMainFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_attendance_edit_request_main, container, false);
    }
}
