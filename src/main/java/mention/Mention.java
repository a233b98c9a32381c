package mention;

// A mention of a user inside a chat message: who (mid, name) and where (offset, length, start).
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
