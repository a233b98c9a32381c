package com.renrirel.knownuggets.service.fragments.forms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggetssdk.views.forms.draft.DraftFormsView;

/**
 * Saved drafts: the SDK DraftFormsView (id draft_form_view).
 */
public class DraftFormsFragment extends Fragment {

    public static DraftFormsFragment newInstance() {
        DraftFormsFragment fragment = new DraftFormsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_draft_forms, container, false);
    }

    /**
     * The view attaches its drafts listener only when told it is resumed: each time the Drafts tab
     * comes to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        DraftFormsView draftFormsView = getView() != null ? getView().findViewById(AppResources.id.draft_form_view) : null;
        if (draftFormsView != null) {
            draftFormsView.onDraftFormViewResumed();
        }
    }
}
