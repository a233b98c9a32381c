/*
 * Runs one cursor loader with id 1 for a FragmentActivity and passes the first cursor from each
 * newly created loader to a listener. attach must come before startLoading, since it stores the
 * loader manager, a weak reference to the activity and the listener. release destroys the loader
 * and drops the listener. A selected index is kept alongside and saved to or restored from a
 * Bundle.
 */
package cursor.loader;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.lang.ref.WeakReference;

import loaders.CursorLoaderFactory;

public class CursorLoaderHelper implements LoaderManager.LoaderCallbacks<Cursor> {

    public interface CursorLoadListener {
        void onCursorLoaded(Cursor cursor);
        void onReset();
    }

    private int selection;
    private boolean delivered;
    /**
     * Weak so the helper does not keep the activity alive; the callbacks return early once it is
     * gone, and onCreateLoader then returns null.
     */
    private WeakReference contextRef;
    private LoaderManager loaderManager;
    private CursorLoadListener listener;

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Context context = (Context) contextRef.get();
        if (context == null) {
            return null;
        } else {
            // Reopens delivery for the new loader, so deliverCursor forwards just one cursor per
            // created loader.
            delivered = false;
            return CursorLoaderFactory.create(context);
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        deliverCursor(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Context context = (Context) contextRef.get();

        if (context == null) {
            return;
        }
        listener.onReset();
    }

    public void startLoading() {
        // initLoader reuses a loader already registered under id 1; in that case onCreateLoader is
        // not called and the delivered flag is not reset.
        loaderManager.initLoader(1, null, this);
    }

    public void attach(FragmentActivity context, CursorLoadListener listener) {
        this.contextRef = new WeakReference(context);
        this.loaderManager = context.getSupportLoaderManager();
        this.listener = listener;
    }

    public void saveState(Bundle outState) {
        outState.putInt("state_current_selection", this.selection);
    }

    public void restoreState(Bundle state) {
        // With no saved state, the current selection is left unchanged.
        if (state == null) {
            return;
        }
        this.selection = state.getInt("state_current_selection");
    }

    public int getSelection() {
        return this.selection;
    }

    public void setSelection(int selection) {
        this.selection = selection;
    }

    public void release() {
        if (this.loaderManager != null) {
            this.loaderManager.destroyLoader(1);
        }
        this.listener = null;
    }

    public void deliverCursor(Loader<Cursor> cursorLoader, Cursor cursor) {
        Context context = (Context) contextRef.get();
        if (context == null) {
            return;
        }

        // only the first cursor after a (re)created loader is delivered
        if (!delivered) {
            delivered = true;
            listener.onCursorLoaded(cursor);
        }
    }
}
