package com.renrirel.knownuggets.service.fragments.feed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renrirel.knownuggets.service.AppResources;

/**
 * Training feed: an SDK RecyclerViewFeed with classificationType training.
 */
public class LearnFragment extends Fragment {

    public static LearnFragment newInstance() {
        LearnFragment fragment = new LearnFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_learnsegrigated, container, false);
    }
}
