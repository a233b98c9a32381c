package mentionbase;

import android.view.View;

/** View helpers of the mention list. */
public final class MentionViewUtils {

    private MentionViewUtils() {
    }

    public static View findView(View root, int id) {
        return root.findViewById(id);
    }
}
