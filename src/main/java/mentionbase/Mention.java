package mentionbase;

/** A mention inside a text: who (mid, name) and where (offset and length in the text, start position of the query). */
public interface Mention {

    String getMid();

    String getMentionName();

    int getMentionOffset();

    void setMentionOffset(int mentionOffset);

    int getMentionLength();

    void setMentionLength(int mentionLength);

    int getStartPosition();

    void setStartPosition(int startPosition);
}
