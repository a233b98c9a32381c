package com.renrirel.knownuggets.service.activities;

import java.util.function.Predicate;

/**
 * Stream predicate delegating to MainActivityOrgListener.isAttendanceEditRequest; elements must be
 * non-null.
 */
public final class AttendanceEditRequestPredicate implements Predicate<String> {
    @Override
    public final boolean test(String str) {
        return MainActivityOrgListener.isAttendanceEditRequest(str);
    }
}
