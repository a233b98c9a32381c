package coursecompletion;

/**
 * Event posted when a course card asks for the next course of a journey; alias() is that course's id.
 */
public final class AliasResolver {

    private final String nextCourseId;

    public AliasResolver(String nextCourseId) {
        this.nextCourseId = nextCourseId;
    }

    public String alias() {
        return nextCourseId;
    }
}
