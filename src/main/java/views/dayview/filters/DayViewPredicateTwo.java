/*
 * Wraps a Kotlin one-argument function as a raw Predicate so that Java filtering code can use it;
 * the combinators defer to Predicate's default methods.
 */
package views.dayview.filters;

import java.util.function.Predicate;

import kotlin.jvm.functions.Function1;

/**
 * Calendar-event predicate that tests an event with the wrapped function (a KNDayView filter).
 */
public final class DayViewPredicateTwo implements Predicate {
    public final Function1 function;

    public DayViewPredicateTwo(Function1 function1) {
        this.function = function1;
    }

    public Predicate and(Predicate predicate) {
        return Predicate.super.and(predicate);
    }

    public Predicate negate() {
        return Predicate.super.negate();
    }

    public Predicate or(Predicate predicate) {
        return Predicate.super.or(predicate);
    }

    @Override
    public final boolean test(Object calendarEvent) {
        // A null result throws on unboxing, and a non-Boolean result throws on the cast.
        return (Boolean) this.function.invoke(calendarEvent);
    }
}
