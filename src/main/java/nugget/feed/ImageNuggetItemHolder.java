/*
 * Adds nothing to ImageNuggetHolder; construction and binding behave exactly as in that class.
 */
package nugget.feed;

import android.view.View;

import app.feed.adapter.FeedListAdapter;

public final class ImageNuggetItemHolder extends ImageNuggetHolder {

    public ImageNuggetItemHolder(View convertView, FeedListAdapter.FeedItemListener listener) {
        super(convertView, listener);
    }
}
