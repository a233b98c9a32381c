/*
 * Shows forms the user received and filters them by search text from the default EventBus. The
 * fragment is subscribed between onCreate and onDestroy, which covers times when its view is gone.
 * So onAfterTextChange, run on the main thread, checks both the page type RECEIVED, ignoring case,
 * and that getView is non-null. Only then does it pass the text to the ReceivedFormView found by
 * received_form_view.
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
import com.renrirel.knownuggetssdk.bus.events.FilterOnAfterTextChangeEvent;
import com.renrirel.knownuggetssdk.views.forms.received.ReceivedFormView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Received forms: the SDK ReceivedFormView (id received_form_view).
 * The Forms tab's search box (FormMainFragment's FilterOnAfterTextChangeEvent) filters it.
 */
public class ReceivedFormFragment extends Fragment {

    public static ReceivedFormFragment newInstance() {
        ReceivedFormFragment fragment = new ReceivedFormFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAfterTextChange(FilterOnAfterTextChangeEvent event) {
        // For example, an event with page type "Received" and text "leave" calls
        // afterTextChanged("leave") on the list, while one with page type "SENT" is ignored here.
        if (event.getPageType().equalsIgnoreCase("RECEIVED") && getView() != null) {
            ((ReceivedFormView) getView().findViewById(AppResources.id.received_form_view)).afterTextChanged(event.getText());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_received_form, container, false);
    }
}
