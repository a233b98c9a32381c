package mention;

/** Receives the text typed after "@" while a mention is being written. */
public interface MentionQueryListener {

    void onQueryReceived(String query);
}
