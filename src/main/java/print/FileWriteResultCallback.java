/*
 * Reports the end of a print write: when any page range was written, the file named by the layout
 * callback in its directory goes to the write callback's success, otherwise onFailure is called.
 */
package print;

import android.net.Uri;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;

import java.io.File;

class FileWriteResultCallback extends PrintDocumentAdapter.WriteResultCallback
{
    final PrintLayoutCallback layoutCallback;

    FileWriteResultCallback(PrintLayoutCallback layoutCallback)
    {
        this.layoutCallback = layoutCallback;
    }

    @Override
    public void onWriteFinished(PageRange[] pages)
    {
        super.onWriteFinished(pages);

        if (pages.length > 0) {
            File file = new File(layoutCallback.file, layoutCallback.name);
            Uri.fromFile(file);
            layoutCallback.writeCallback.success(file);
        } else {
            layoutCallback.writeCallback.onFailure();
        }
    }
}
