/*
 * Inflates the layout for followed issues and holds no state or event handling; the list and its
 * loading belong to the view declared in that layout.
 */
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
 * Issues the user follows: an SDK TaskListViewNew over the followed issues.
 */
public class FollowingIssueFragment extends Fragment {

    /**
     * Builds an instance with an empty argument bundle, matching the factories of the other tab
     * fragments.
     */
    public static FollowingIssueFragment newInstance() {
        FollowingIssueFragment fragment = new FollowingIssueFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_following_issue, container, false);
    }
}
