/*
 * Decides whether a bottom-tab view may be shown for a given list of menu names. isValidToView
 * matches mainView case-insensitively against the BottomTabConstants values to pick the enum
 * belonging to that tab. It then reports whether any menu entry names one of that enum's
 * constants.
 */
package com.renrirel.knownuggets.service.utils;

import java.util.List;

public class MainActivityUtil {

    /**
     * Returns true when the menu is null or empty, when mainView matches no handled tab, or when
     * at least one entry equals a constant of that tab's enum ignoring case; otherwise it returns
     * false. Example: mainView "general" with menu ["Feed"] selects Home and matches feed, giving
     * true, while menu ["chat"] alone gives false. mainView must not be null.
     */
    public static boolean isValidToView(List<String> menu, String mainView) {

        boolean status = true;
        if (mainView.equalsIgnoreCase(BottomTabConstants.BOTTOM_CHAT)) {

            if (menu != null && menu.size() > 0) {
                status = false;
                for (String item : menu) {
                    Chat[] array = Chat.values();
                    for (Chat str : array) {
                        // The break leaves only the inner loop. Once status is true no later item
                        // resets it, so the remaining items are still scanned but cannot change
                        // the result.
                        if (item.equalsIgnoreCase(str.toString())) {
                            status = true;
                            break;
                        }
                    }
                }
            }

        } else if (mainView.equalsIgnoreCase(BottomTabConstants.BOTTOM_FORM)) {

            if (menu != null && menu.size() > 0) {
                status = false;
                for (String item : menu) {
                    Form[] array = Form.values();
                    for (Form str : array) {
                        if (item.equalsIgnoreCase(str.toString())) {
                            status = true;
                            break;
                        }
                    }
                }
            }

        } else if (mainView.equalsIgnoreCase(BottomTabConstants.BOTTOM_LEARN)) {

            if (menu != null && menu.size() > 0) {
                status = false;
                for (String item : menu) {
                    Learn[] array = Learn.values();
                    for (Learn str : array) {
                        if (item.equalsIgnoreCase(str.toString())) {
                            status = true;
                            break;
                        }
                    }
                }
            }

        } else if (mainView.equalsIgnoreCase(BottomTabConstants.BOTTOM_HOME)) {

            if (menu != null && menu.size() > 0) {
                status = false;
                for (String item : menu) {
                    Home[] array = Home.values();
                    for (Home str : array) {
                        if (item.equalsIgnoreCase(str.toString())) {
                            status = true;
                            break;
                        }
                    }
                }
            }

        } else if (mainView.equalsIgnoreCase(BottomTabConstants.BOTTOM_TASK)) {

            if (menu != null && menu.size() > 0) {
                status = false;
                for (String item : menu) {
                    Task[] array = Task.values();
                    for (Task str : array) {
                        if (item.equalsIgnoreCase(str.toString())) {
                            status = true;
                            break;
                        }
                    }
                }
            }

        }

        return status;
    }

    /**
     * The constant names are the text being matched, since an enum's toString() returns its name.
     */
    enum Chat {
        chat,
        chats
    }

    enum Form {
        form,
        forms
    }

    enum Learn {
        learn,
        learns,
        course,
        courses
    }

    enum Home {
        home,
        feed,
        feeds
    }

    enum Task {
        tasks,
        task,
        todo,
        issue,
        issues
    }

    public interface BottomTabConstants {

        String BOTTOM_FORM = "FORM";
        String BOTTOM_LEARN = "TRAINING";
        String BOTTOM_HOME = "GENERAL";
        String BOTTOM_CHAT = "CHAT";
        String BOTTOM_TASK = "TASKLIST";
        /**
         * The two leave tabs have no branch in isValidToView, so they are always valid there.
         */
        String BOTTOM_LEAVE_APPLICATION = "LEAVE_APPLICATION";
        String BOTTOM_LEAVE_REQUEST = "LEAVE_REQUEST";
    }
}
