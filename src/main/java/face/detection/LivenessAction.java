/*
 * Enumerates four liveness-check actions, each holding three display strings fixed at
 * construction. Only the description has a getter here, and getEntries exposes every constant in
 * declaration order through a Kotlin EnumEntries list.
 */
package face.detection;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Liveness check actions, each with a title, a description and a short label.
 */
public enum LivenessAction {

    BLINK ("Blink twice slowly","Blink twice slowly","Blink twice"),
    TURN_LEFT ("Turn your head left","Turn your head left","Turn left"),
    TURN_RIGHT ("Turn your head right","Turn your head right","Turn right"),
    SMILE ("Smile for the camera","Smile for the camera","Smile");

    private final String title;
    private final String description;
    private final String shortLabel;

    /**
     * Built once at class initialisation from values(), so getEntries returns the same shared list
     * on every call.
     */
    private static final EnumEntries entries= (EnumEntries) EnumEntriesKt.enumEntries(values());

    LivenessAction(String title, String description, String shortLabel) {
        this.title=title;
        this.description=description;
        this.shortLabel=shortLabel;
    }

    public final String getDescription() {
        return this.description;
    }

    public static EnumEntries getEntries() {
        return entries;
    }
}
