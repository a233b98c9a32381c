package views.dayview.filters;

import com.renrirel.knownuggetssdk.views.dayview.KNDayView;

import j$.util.function.Predicate$_CC;

import java.util.function.Predicate;

import kotlin.jvm.functions.Function1;

/**
 * Calendar-event predicate that passes the wrapped function to KNDayView.matchesSecondFilter.
 */
public final class DayViewPredicateTwo implements Predicate {
    public final Function1 function;

    public DayViewPredicateTwo(Function1 function1) {
        this.function = function1;
    }

    /**
     * and, negate and or use the default Predicate combinators, so they build on test().
     */
    public Predicate and(Predicate predicate) {
        return Predicate$_CC.$default$and(this, predicate);
    }

    public Predicate negate() {
        return Predicate$_CC.$default$negate(this);
    }

    public Predicate or(Predicate predicate) {
        return Predicate$_CC.$default$or(this, predicate);
    }

    @Override
    public final boolean test(Object calendarEvent) {
        return KNDayView.matchesSecondFilter(this.function, calendarEvent);
    }
}
