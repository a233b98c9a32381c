package com.renrirel.knownuggetssdk.utils;

import com.renrirel.knownuggetssdk.modelClasses.Nugget;

/**
 * One-shot holder for a Nugget that is handed to another activity without being
 * serialized into the Intent.
 *
 * <p>Sender side:
 * <pre>
 *   NuggetPayloadHolder.put(nugget);
 *   bundle.remove("nugget");
 *   bundle.putBoolean("nuggetFromHolder", true);
 * </pre>
 *
 * <p>The slot is {@code static} and single: a new value replaces an unconsumed one.
 * Access is not synchronized.
 */
public final class NuggetPayloadHolder {

    /**
     * Written by NuggetUtils for shared_task and incident items. The nuggetFromHolder extra marks
     * the launches that carry their Nugget here.
     */
    private static Nugget pending;

    private NuggetPayloadHolder() {
    }

    /** Stash a Nugget for the next reader. Overwrites any unconsumed prior value. */
    public static void put(Nugget nugget) {
        pending = nugget;
    }

    /**
     * Take and clear the stashed Nugget. Returns null if nothing was put.
     */
    public static Nugget consume() {
        // Clearing on read keeps a later screen from picking up a stale Nugget.
        Nugget out = pending;
        pending = null;
        return out;
    }

    /** Read without clearing. */
    public static Nugget peek() {
        return pending;
    }

    /** Drop the stashed value without reading it. */
    public static void clear() {
        pending = null;
    }
}
