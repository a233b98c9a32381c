package mention;

/** Told when the list of mention suggestions should be shown or hidden. */
public interface MentionSuggestionListener {

    void displaySuggestions(boolean display);
}
