/*
 * Holds stateless boolean checks that decide whether model objects loaded from the backend are
 * complete enough to use. Each check reads getters and returns false at the first missing field.
 * Null or empty strings and a zero createdAt count as missing. The nugget checks differ: the
 * search variant lets courses and forms through early and adds a classification-type requirement.
 * The feed checks need only a non-empty author. The blocking-feed and course checks need a
 * classification type and a non-zero createdAt, and the blocking-feed check also needs a non-null
 * author.
 */
package com.renrirel.knownuggetssdk.utils;

import com.renrirel.knownuggetssdk.modelClasses.FeedItem;
import com.renrirel.knownuggetssdk.modelClasses.FeedItemData;
import com.renrirel.knownuggetssdk.modelClasses.FeedItemNotification;
import com.renrirel.knownuggetssdk.modelClasses.Group;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.modelClasses.feed.FeedItemModel;
import com.renrirel.knownuggetssdk.views.course.mycourses.model.data.MyCourses;

public class ValidationUtils {
    /**
     * A nugget is valid only when key, author, name, organization and type are all non-empty and
     * createdAt is non-zero. A null nugget is invalid.
     */
    public static boolean isValidNugget(Nugget nugget) {

        if (nugget == null) {
            return false;
        }

        String key = nugget.getKey();
        String author = nugget.getAuthor();
        long createdAt = nugget.getCreatedAt();

        String name = nugget.getName();
        String organization = nugget.getOrganization();
        String type = nugget.getType();

        //validate key
        if (key != null && !key.isEmpty()) {
            //validate author
            if (author != null && !author.isEmpty()) {
                //validate createdAt
                if (createdAt != 0) {
                    //check that name, organization and type are all non-null and non-empty
                    if ((name != null && !name.isEmpty()) &&
                            (organization != null && !organization.isEmpty()) &&
                            (type != null && !type.isEmpty())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * This is a looser check used for search results. The key is taken from getId rather than
     * getKey, and the result does not depend on it.
     */
    public static boolean isValidNuggetInSearch(Nugget nugget) {
        if (nugget == null) {
            return false;
        }
        String author = nugget.getAuthor();
        long createdAt = nugget.getCreatedAt();

        String name = nugget.getName();
        String organization = nugget.getOrganization();
        String type = nugget.getType();
        String key = nugget.getId();

        // A classification type of exactly "course" replaces the type, so such a nugget passes the
        // later type test even when its own type is empty.
        String pdfUrl = nugget.getClassificationType();
        if  (pdfUrl != null && pdfUrl.equals("course")) {
            type = pdfUrl;
        }

        // A nugget with any questions is accepted at once, without any author, date or name
        // checks.
        boolean isCourse = !nugget.getQuestions().isEmpty();

        if (isCourse) {
            return true;
        }

        // A classification type of "courses", "forms" or "form" in any letter case is also
        // accepted at once. For example, "Forms" returns true here.
        if (pdfUrl != null && (pdfUrl.equalsIgnoreCase("courses") || pdfUrl.equalsIgnoreCase("forms") || pdfUrl.equalsIgnoreCase("form"))) {
            return true;
        }


        //validate author
        if (author != null && !author.isEmpty()) {
            //validate createdAt

            if (createdAt == 0) {
                return false;
            }
            //check that name, organization, type and classification type are all non-null and non-empty
            if (name != null
                    && !name.isEmpty()
                    && organization != null
                    && !organization.isEmpty()
                    && type != null
                    && !type.isEmpty()
                    && pdfUrl != null
                    && !pdfUrl.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A user is valid when createdAt is non-zero and both organization and key are non-empty.
     * Email and phone do not affect the result.
     */
    public static boolean isValidUser(User user) {
        if (user == null) {
            return false;
        }
        long createdAt = user.getCreatedAt();
        String email = user.getEmail();
        String phone = user.getPhone();
        String organization = user.getOrganization();
        String key = user.getKey();

        if (createdAt == 0) {
            return false;
        }
        if (organization == null || organization.isEmpty() || key == null || key.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * For a notification feed item, only a non-null and non-empty author is required.
     */
    public static boolean isValidFeedItem(FeedItemNotification feedItem) {
        if (feedItem == null || feedItem.getAuthor() == null) {
            return false;
        }
        if (feedItem.getAuthor().isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Applies the same author-only rule as the FeedItemNotification overload, here for FeedItem.
     */
    public static boolean isValidFeedItem(FeedItem feedItem) {
        if (feedItem == null || feedItem.getAuthor() == null) {
            return false;
        }
        if (feedItem.getAuthor().isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Applies the same author-only rule to FeedItemData.
     */
    public static boolean isValidFeedItemData(FeedItemData feedItemData) {
        if (feedItemData == null || feedItemData.getAuthor() == null) {
            return false;
        }
        if (feedItemData.getAuthor().isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * Returns true when the email is null or empty. Any other string, including whitespace only,
     * counts as valid.
     */
    private static boolean isInValidEmail(String email) {
        if (email == null || email.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true when the phone is null or empty. It applies the same rule as isInValidEmail.
     */
    private static boolean isInValidPhone(String phone) {
        if (phone == null || phone.isEmpty()) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * A group needs a non-empty key and an empty name is rejected. The key is checked for null
     * first, but the name is not.
     */
    public static boolean isGroupValid(Group group) {
        if (group == null) {
            return false;
        }
        if (group.getKey() == null) {
            return false;
        }
        if (group.getKey().isEmpty()) {
            return false;
        }
        if (group.getName().isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * The only requirement for a user feed entry is a non-empty classification type. The model
     * itself is not checked for null.
     */
    public static boolean isUserFeedValid(FeedItemModel feedItemModel) {
        if (feedItemModel.getClassificationType() == null) {
            return false;
        }
        if (feedItemModel.getClassificationType().isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * A blocking feed entry is stricter than a user feed entry: it also needs a non-zero createdAt
     * and a non-null author. An empty author string still passes.
     */
    public static boolean isBlockingFeedValid(FeedItemModel feedItemModel) {
        if (feedItemModel.getClassificationType() == null || feedItemModel.getClassificationType().isEmpty()) {
            return false;
        }

        if (feedItemModel.getCreatedAt() == 0) {
            return false;
        }

        if (feedItemModel.getAuthor() == null) {
            return false;
        }

        return true;
    }

    /**
     * A course is valid when it is non-null, has a non-empty classification type and has a
     * non-zero createdAt.
     */
    public static boolean isValidCourse(MyCourses feedItemModel) {

        if (feedItemModel == null) {
            return false;
        }

        if (feedItemModel.getClassificationType() == null) {
            return false;
        }

        if (feedItemModel.getClassificationType().isEmpty()) {
            return false;
        }

        if (feedItemModel.getCreatedAt() == 0) {
            return false;
        }


        return true;
    }


}
