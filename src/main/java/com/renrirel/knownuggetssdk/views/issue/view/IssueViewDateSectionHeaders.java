/*
 * Decides where date section headers go in a list of UserIssue items, comparing timestamps
 * formatted as day and short month.
 */
package com.renrirel.knownuggetssdk.views.issue.view;

import com.renrirel.knownuggetssdk.modelClasses.UserIssue;
import com.renrirel.knownuggetssdk.utils.TimeUtils;

import java.util.ArrayList;

class IssueViewDateSectionHeaders {
    ArrayList issues;

    public String getSectionHeader(int position) {
        return TimeUtils.getDateString(((UserIssue) this.issues.get(position)).getTimestamp(), "dd MMM");
    }

    public boolean isSection(int position) {
        if (position == 0) {
            return true;
        }
        // A new section starts whenever an item's day-month string differs from the previous
        // item's; since the year is not in the format, adjacent items from different years on the
        // same day and month share one section.
        if (TimeUtils.getDateString(((UserIssue) this.issues.get(position)).getTimestamp(), "dd MMM").equals(TimeUtils.getDateString(((UserIssue) this.issues.get(position - 1)).getTimestamp(), "dd MMM"))) {
            return false;
        }
        return true;
    }
}
