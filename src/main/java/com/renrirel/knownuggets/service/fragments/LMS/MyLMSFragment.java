package com.renrirel.knownuggets.service.fragments.LMS;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renrirel.knownuggets.service.AppResources;

/**
 * The user's LMS courses: the SDK LMSCourseListView.
 */
public class MyLMSFragment extends Fragment {

    public static MyLMSFragment newInstance() {
        MyLMSFragment fragment = new MyLMSFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_my_lms, container, false);
    }
}
