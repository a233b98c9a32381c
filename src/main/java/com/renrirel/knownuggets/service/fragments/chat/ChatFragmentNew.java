/*
 * Inflates the chat tab's layout and holds no state of its own. The factory gives each instance an
 * empty argument bundle.
 */
package com.renrirel.knownuggets.service.fragments.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renrirel.knownuggets.service.AppResources;

/**
 * Chat tab: the SDK RecentContactsView with the user's recent conversations.
 */
public class ChatFragmentNew extends Fragment {

    public static ChatFragmentNew newInstance() {
        ChatFragmentNew fragment = new ChatFragmentNew();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container is passed only so the layout's parameters fit it; false leaves adding the
        // view to the fragment manager.
        return inflater.inflate(AppResources.layout.fragment_chat_fragment_new, container, false);
    }
}
