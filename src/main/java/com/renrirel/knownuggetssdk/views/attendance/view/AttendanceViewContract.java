package com.renrirel.knownuggetssdk.views.attendance.view;

import android.content.Intent;

/**
 * What the attendance presenter and the host screens call on an attendance view.
 */
public interface AttendanceViewContract {
    void showSpecialField(String placeHolder);

    void hideSpecialField();

    void showAddAnother();

    void hideAddAnother();

    void showCheckInButton();

    void showCheckOutButton();

    void checkedInMulti();

    void checkedOutMulti();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
