package com.renrirel.knownuggets.service.fragments.issue;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renrirel.knownuggets.service.AppResources;

/**
 * Issues assigned to the user: an SDK RecyclerViewFeed over the issue list (classification "tasklist").
 */
public class MyIssueFragment extends Fragment {

    public static MyIssueFragment newInstance() {
        MyIssueFragment fragment = new MyIssueFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_my_issue, container, false);
    }
}
