/*
 * Pairs one Notification with its sender's User record so the two are handled together.
 */
package com.renrirel.knownuggetssdk.modelClasses;

public class NotificationListItem {

    private Notification notification;
    private User sender;

    /**
     * Leaves both references null; set them before use.
     */
    public NotificationListItem() {
    }

    /**
     * Stores the two references as given, with no copying and no null checks.
     */
    public NotificationListItem(Notification notification, User sender) {
        this.notification = notification;
        this.sender = sender;
    }

    public Notification getNotification() {
        return notification;
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    public User getSender() {
        return sender;
    }

    public void setSender(User sender) {
        this.sender = sender;
    }
}
