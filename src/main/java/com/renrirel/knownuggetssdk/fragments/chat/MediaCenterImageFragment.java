/*
 * Inflates fragment_media_center_image into the container without attaching it, so the fragment
 * manager does the attaching. The fragment adds no state, listeners or logic of its own.
 */
package com.renrirel.knownuggetssdk.fragments.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.renrirel.knownuggetssdk.R;

public class MediaCenterImageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_media_center_image, container, false);
    }
}
