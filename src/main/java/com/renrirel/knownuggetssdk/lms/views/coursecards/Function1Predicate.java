package com.renrirel.knownuggetssdk.lms.views.coursecards;

import java.util.function.Predicate;

import kotlin.jvm.functions.Function1;

/**
 * Adapts a Kotlin Function1 to Predicate. The and, negate and or methods are Predicate's
 * defaults, which combine predicates through test().
 */
public final class Function1Predicate implements Predicate {
    public final Function1 function;

    public Function1Predicate(Function1 function1) {
        this.function = function1;
    }

    @Override // java.util.function.Predicate
    public Predicate and(Predicate predicate) {
        return Predicate.super.and(predicate);
    }

    @Override // java.util.function.Predicate
    public Predicate negate() {
        return Predicate.super.negate();
    }

    @Override // java.util.function.Predicate
    public Predicate or(Predicate predicate) {
        return Predicate.super.or(predicate);
    }

    /**
     * The function must return a non-null Boolean, or the call fails at the cast or at unboxing.
     */
    @Override // java.util.function.Predicate
    public final boolean test(Object obj) {
        return ((Boolean) this.function.invoke(obj)).booleanValue();
    }
}
