package coursecompletion;

/**
 * Represents an event indicating the completion of a course.
 *
 * @property index The index of the completed course.
 * @property isLastIndex Indicates whether the completed course is the last one.
 * @constructor Creates a new CourseCompletionEvent with the specified index and last index flag.
 */
public final class CourseCompletionEvent {

    private int index;
    private boolean isLastIndex;

    public CourseCompletionEvent(int index, boolean isLastIndex) {
        this.index=index;
        this.isLastIndex=isLastIndex;
    }

    public final int getIndex() {
        return this.index;
    }

    public final boolean isLastIndex() {
        return this.isLastIndex;
    }

    /**
     * Two events are equal when both index and isLastIndex match; the same reference is always
     * equal.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof CourseCompletionEvent)) {
                return false;
            }

            CourseCompletionEvent event = (CourseCompletionEvent)other;
            if (this.index != event.index) {
                return false;
            }

            if (this.isLastIndex != event.isLastIndex) {
                return false;
            }
        }

        return true;
    }

    public int hashCode() {
        // Consistent with equals; for example, index 2 with isLastIndex true gives 2 * 31 + 1231 =
        // 1293.
        return this.index * 31 + Boolean.hashCode(this.isLastIndex);
    }

    public String toString() {
        return "LmsCourseCompletionEvent(index=" + this.index + ", isLastIndex=" + this.isLastIndex + ")";
    }
}
