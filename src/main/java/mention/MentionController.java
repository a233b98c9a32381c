/*
 * Keeps an EditText in step with a list of inserted mentions. A TextWatcher registered in the
 * constructor moves or drops stored mentions as the text is edited and removes highlights with no
 * matching mention. After each edit it checks whether the cursor ends an "@" query, shows or hides
 * suggestions, and passes the query on. insertMention replaces that query with the chosen name,
 * records its offset and length in MentionHelper and highlights it. Every controller built adds
 * another watcher to its EditText.
 */
package mention;

import android.app.Activity;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import mentionbase.Mention;

/**
 * Watches an EditText for "@" queries, reports them to its listeners, inserts the chosen mention
 * highlighted in the text and keeps the positions of the inserted mentions while the text changes.
 */
public class MentionController {

    private final Activity activity;
    private final EditText editText;
    private final int highlightColor;
    private final int threshold;
    private final MentionQueryListener queryListener;
    private final MentionSuggestionListener suggestionListener;
    /**
     * Shared by insertMention, which appends to it, and by the watcher, which shifts and removes
     * entries. Entries stay in insertion order, not text order.
     */
    private final MentionHelper mentionHelper = new MentionHelper();

    private MentionController(MentionControllerBuilder builder) {
        activity = builder.activity;
        editText = builder.editText;
        highlightColor = builder.highlightColor;
        threshold = builder.threshold;
        queryListener = builder.queryListener;
        suggestionListener = builder.suggestionListener;
        editText.addTextChangedListener(new MentionTextWatcher());
    }

    public MentionHelper getMentionHelper() {
        return mentionHelper;
    }

    /** Replaces the "@query" before the cursor by the mention's name and highlights it. */
    public void insertMention(Mention mention) {
        Editable text = editText.getText();
        int cursor = editText.getSelectionStart();
        int start = findQueryStart(text, cursor);
        if (start < 0) {
            start = cursor < 0 ? text.length() : cursor;
        }
        int end = cursor < start ? start : cursor;
        String name = mention.getMentionName() != null ? mention.getMentionName() : "";
        // With "hi @jo" and the cursor at 6, start is 3 and "@jo" becomes "John ". That gives
        // offset 3, length 4, a highlight over 3 to 7 and the cursor at 8. With no query, the name
        // goes in at the cursor with nothing removed, and a null name inserts only a space.
        text.replace(start, end, name + " ");
        mention.setMentionOffset(start);
        mention.setStartPosition(start);
        mention.setMentionLength(name.length());
        // The mention is added only after replace, so the watcher's shift during that replace
        // moves the older mentions but not this one.
        mentionHelper.mentions.add(mention);
        // The builder's default of 0 means no colour resource was set, so no span is added.
        if (highlightColor != 0) {
            text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, highlightColor)),
                    start, start + name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        editText.setSelection(Math.min(start + name.length() + 1, text.length()));
        // Hides suggestions after the insert, whatever checkQuery reported while the replace was
        // running.
        if (suggestionListener != null) {
            suggestionListener.displaySuggestions(false);
        }
    }

    /** Index of the "@" that starts the query ending at the cursor, or -1 when there is none. */
    private int findQueryStart(CharSequence text, int cursor) {
        // Scans back from the character before the cursor. Whitespace ends the search with no
        // query, and an "@" counts only at the start of the text or after whitespace. For "a @bo"
        // with the cursor at 5 the result is 2; for "a@bo" it is -1.
        if (cursor <= 0 || cursor > text.length()) {
            return -1;
        }
        for (int i = cursor - 1; i >= 0; i--) {
            char c = text.charAt(i);
            if (c == '@') {
                return i == 0 || Character.isWhitespace(text.charAt(i - 1)) ? i : -1;
            }
            if (Character.isWhitespace(c)) {
                return -1;
            }
        }
        return -1;
    }

    private boolean insideMention(int position) {
        for (Mention mention : mentionHelper.mentions) {
            int start = mention.getMentionOffset();
            // True for positions in (offset, offset + length]. checkQuery passes the "@" index
            // plus one, so an "@" lying inside a mention's text starts no query.
            if (position > start && position <= start + mention.getMentionLength()) {
                return true;
            }
        }
        return false;
    }

    /** The mentions inserted in the text, with their current positions. */
    public static class MentionHelper {

        private final List<Mention> mentions = new ArrayList<>();

        public List<Mention> getMentions() {
            return mentions;
        }

        /** Moves the mentions after an edit of {@code before} chars at {@code start} replaced by {@code count}. */
        private void onTextChanged(int start, int before, int count) {
            // A mention ending at or before the edit stays put, one starting at or after the
            // edited range shifts by count minus before, and any overlap removes it. For a mention
            // at 10 of length 4, deleting 2 chars at 3 moves it to 8. Typing at 14 leaves it,
            // typing at 10 moves it to 11, and typing at 12 removes it.
            int end = start + before;
            Iterator<Mention> iterator = mentions.iterator();
            while (iterator.hasNext()) {
                Mention mention = iterator.next();
                int mStart = mention.getMentionOffset();
                int mEnd = mStart + mention.getMentionLength();
                if (mEnd <= start) {
                    continue;
                }
                if (mStart >= end) {
                    mention.setMentionOffset(mStart + count - before);
                    mention.setStartPosition(mStart + count - before);
                } else {
                    iterator.remove();
                }
            }
        }
    }

    private class MentionTextWatcher implements TextWatcher {

        /**
         * Set while afterTextChanged runs its checks. Edits made meanwhile, for example by a
         * listener called from checkQuery, neither move stored mentions nor run the checks again.
         */
        private boolean inserting;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (inserting) {
                return;
            }
            mentionHelper.onTextChanged(start, before, count);
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (inserting) {
                return;
            }
            inserting = true;
            try {
                removeStaleSpans(s);
                checkQuery(s);
            } finally {
                inserting = false;
            }
        }

        /** Drops the highlight of mentions that an edit has removed. */
        private void removeStaleSpans(Editable s) {
            // Any ForegroundColorSpan in the text, whoever set it, is removed unless a stored
            // mention starts at the same index.
            for (ForegroundColorSpan span : s.getSpans(0, s.length(), ForegroundColorSpan.class)) {
                int spanStart = s.getSpanStart(span);
                boolean kept = false;
                for (Mention mention : mentionHelper.mentions) {
                    if (mention.getMentionOffset() == spanStart) {
                        kept = true;
                        break;
                    }
                }
                if (!kept) {
                    s.removeSpan(span);
                }
            }
        }

        private void checkQuery(Editable s) {
            int cursor = editText.getSelectionStart();
            int start = findQueryStart(s, cursor);
            if (start < 0 || insideMention(start + 1)) {
                if (suggestionListener != null) {
                    suggestionListener.displaySuggestions(false);
                }
                return;
            }
            // The query is the text between "@" and the cursor. It is empty right after "@" is
            // typed and is still reported then.
            String query = s.subSequence(start + 1, cursor).toString();
            // threshold defaults to Integer.MAX_VALUE, so without setThreshold every length is
            // reported. With 10, an 11-character query hides suggestions.
            if (query.length() > threshold) {
                if (suggestionListener != null) {
                    suggestionListener.displaySuggestions(false);
                }
                return;
            }
            if (suggestionListener != null) {
                suggestionListener.displaySuggestions(true);
            }
            if (queryListener != null) {
                queryListener.onQueryReceived(query);
            }
        }
    }

    public static class MentionControllerBuilder {

        /**
         * Only activity and editText are required. Both listeners may stay null, since the
         * controller checks each before calling it.
         */
        private final Activity activity;
        private final EditText editText;
        private int highlightColor;
        private int threshold = Integer.MAX_VALUE;
        private MentionQueryListener queryListener;
        private MentionSuggestionListener suggestionListener;

        public MentionControllerBuilder(Activity activity, EditText editText) {
            this.activity = activity;
            this.editText = editText;
        }

        /** Colour resource of the inserted mentions. */
        public MentionControllerBuilder setHighlightColor(int highlightColor) {
            this.highlightColor = highlightColor;
            return this;
        }

        /** Longest query (characters typed after "@") that is still reported. */
        public MentionControllerBuilder setThreshold(int threshold) {
            this.threshold = threshold;
            return this;
        }

        public MentionControllerBuilder setQueryListener(MentionQueryListener queryListener) {
            this.queryListener = queryListener;
            return this;
        }

        public MentionControllerBuilder setSuggestionListener(MentionSuggestionListener suggestionListener) {
            this.suggestionListener = suggestionListener;
            return this;
        }

        public MentionController build() {
            return new MentionController(this);
        }
    }
}
