package print;

import android.os.ParcelFileDescriptor;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.util.Log;

import java.io.File;

public class PrintFileWriter
{
    private static final String TAG = "a";

    private final PrintAttributes attributes;

    public PrintFileWriter(PrintAttributes attributes)
    {
        this.attributes = attributes;
    }

    /**
     * Package-level entry so other classes in this package can reach the private opener.
     */
    static ParcelFileDescriptor openDescriptor(PrintFileWriter writer, File file, String name)
    {
        return writer.openDescriptor(file, name);
    }

    /**
     * Lays out the document of a PrintDocumentAdapter so that it can be written to the supplied file.
     *
     * @param documentAdapter PrintDocumentAdapter with information about the document.
     * @param file            Target directory.
     * @param fileName        Target filename
     * @param writeCallback   Callback
     */
    public void layoutDocument (PrintDocumentAdapter documentAdapter, File file, String fileName, FileWriteCallback writeCallback)
    {
        // Null old attributes mean the adapter lays out from scratch. There is no cancellation
        // signal or extras. Writing continues in PrintLayoutCallback with the same file, name and
        // callback.
        documentAdapter.onLayout(null, attributes, null, new PrintLayoutCallback(this, documentAdapter, file, fileName, writeCallback), null);
    }

    /**
     * Get a read-write ParcelFileDescriptor for the named file in the given directory, creating it if needed.
     *
     * @param file Directory that should contain the file.
     * @param name Name of the file that should obtain the data.
     * @return ParcelFileDescriptor, or null if it could not be opened.
     */

    private ParcelFileDescriptor openDescriptor(File file, String name)
    {
        if (!file.exists()){
            file.mkdirs();
        }

        File target = new File(file, name);


        try {
            // name may contain subdirectories, so its parent can lie deeper than file. The mkdirs
            // results are ignored; a failure surfaces when opening.
            if (!target.getParentFile().exists()){
                target.getParentFile().mkdirs();
            }

            if (!target.exists()){
                target.createNewFile();
            }

            return ParcelFileDescriptor
                    .open(target, ParcelFileDescriptor.MODE_READ_WRITE);
        } catch (Exception e){
            Log.e(TAG, "Failed to open ParcelFileDescriptor", e);
        }

        return null;
    }

    public interface FileWriteCallback
    {
        void success(File file);

        void onFailure();
    }
}
