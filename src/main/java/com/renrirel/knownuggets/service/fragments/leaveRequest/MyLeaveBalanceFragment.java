/*
 * Provides a stateless screen whose whole content is one inflated layout resource; nothing in the
 * fragment reads arguments, saved state or events.
 */
package com.renrirel.knownuggets.service.fragments.leaveRequest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.renrirel.knownuggets.service.AppResources;

/**
 * Leave balance: the SDK MyLeaveBalanceView (id leave_balance).
 */
public class MyLeaveBalanceFragment extends Fragment {

    /**
     * Use this factory: it sets an empty arguments bundle, so getArguments() returns a bundle
     * rather than null.
     */
    public static MyLeaveBalanceFragment newInstance() {
        MyLeaveBalanceFragment fragment = new MyLeaveBalanceFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.fragment_my_leave_balance, container, false);
    }
}
