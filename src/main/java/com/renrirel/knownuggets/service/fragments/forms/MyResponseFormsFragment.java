package com.renrirel.knownuggets.service.fragments.forms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renrirel.knownuggets.service.AppResources;

/**
 * Sent forms: the SDK SentFormView (id my_response_view).
 */
public class MyResponseFormsFragment extends Fragment {

    public static MyResponseFormsFragment newInstance() {
        MyResponseFormsFragment fragment = new MyResponseFormsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_my_response_forms, container, false);
    }
}
