/*
 * Inflates the layout for new forms and does nothing more; the form list's behaviour lives in the
 * view the layout declares. The factory creates instances with an empty argument bundle.
 */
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
 * New forms: the SDK FormsListViewLive (id forms_list_live_view).
 */
public class AllFormsFragment extends Fragment {

    public static AllFormsFragment newInstance() {
        AllFormsFragment fragment = new AllFormsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // false for attachToRoot lets the fragment manager attach the returned view.
        return inflater.inflate(AppResources.layout.fragment_all_forms, container, false);
    }
}
