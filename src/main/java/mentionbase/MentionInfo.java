/*
 * Mutable holder for one mention, exposing a mid, a display name and three int positions through
 * the Mention interface, with a setter for each field. The ints start at 0 and the strings at null
 * until set, and the setters store values as given with no range checks.
 */
package mentionbase;

public class MentionInfo implements Mention {

    private String mid;
    private String mentionName;

    private int mentionOffset;
    private int mentionLength;
    private int startPosition;

    @Override
    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }


    @Override
    public String getMentionName() {
        return mentionName;
    }

    public void setMentionName(String mentionName) {
        this.mentionName = mentionName;
    }

    @Override
    public int getMentionOffset() {
        return mentionOffset;
    }

    @Override
    public void setMentionOffset(int mentionOffset) {
        this.mentionOffset = mentionOffset;
    }

    @Override
    public int getMentionLength() {
        return mentionLength;
    }

    @Override
    public void setMentionLength(int mentionLength) {
        this.mentionLength = mentionLength;
    }

    @Override
    public int getStartPosition() {
        return startPosition;
    }

    @Override
    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }



}
