package com.renrirel.knownuggets.service.activities;

import java.util.function.Predicate;

/**
 * Stream predicate delegating to MainActivity$37.isAttendanceEditRequest; elements must be
 * non-null.
 */
public final class AttendanceEditRequestPredicate implements Predicate<String> {
    @Override
    public final boolean test(String str) {
        return MainActivity$37.isAttendanceEditRequest(str);
    }
}
