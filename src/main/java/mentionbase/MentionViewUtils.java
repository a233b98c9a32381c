/*
 * Finds a view by id under a root and switches it between VISIBLE and GONE. show and hide do
 * nothing when the root is null or holds no view with that id, while findView calls the root
 * directly.
 */
package mentionbase;

import android.view.View;

/** View helpers of the mention list. */
public final class MentionViewUtils {

    private MentionViewUtils() {
    }

    public static View findView(View root, int id) {
        return root.findViewById(id);
    }

    public static void show(View root, int id) {
        setVisibility(root, id, View.VISIBLE);
    }

    public static void hide(View root, int id) {
        // GONE also takes the view out of layout, so the space it used is freed.
        setVisibility(root, id, View.GONE);
    }

    private static void setVisibility(View root, int id, int visibility) {
        View view = root != null ? root.findViewById(id) : null;
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
