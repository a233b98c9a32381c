package com.renrirel.knownuggetssdk.views.notification;

// EventBus event: a notification asks the home screen to switch to the learning (LMS) tab.
public class MoveToLMS {
}
