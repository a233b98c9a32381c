/*
 * Returns a CursorLoader over the external MediaStore Files table, filtered by SELECTION with
 * arguments filled in by create and sorted by DATE_MODIFIED descending. The projection and the
 * selection are built once, and each call builds a new loader. Because CursorLoader is a
 * background loader, the query runs off the main thread once a LoaderManager starts it.
 */
package loaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

/**
 * Builds the loader of the device's images and videos, newest first, with the album (bucket) each
 * belongs to.
 */
public final class CursorLoaderFactory {

    private static final String[] PROJECTION = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE
    };

    /**
     * The two placeholders take the image and video media type codes from create's args, in that
     * order. SIZE>0 drops entries recorded with no bytes.
     */
    private static final String SELECTION = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR "
            + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?) AND " + MediaStore.MediaColumns.SIZE + ">0";

    private CursorLoaderFactory() {
    }

    public static Loader<Cursor> create(Context context) {
        String[] args = {
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
        };
        return new CursorLoader(context, MediaStore.Files.getContentUri("external"), PROJECTION,
                SELECTION, args, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
    }
}
