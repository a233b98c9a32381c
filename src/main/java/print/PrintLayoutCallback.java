package print;

import android.os.CancellationSignal;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import java.io.File;

/**
 * Second step of PrintFileWriter.layoutDocument: once the document is laid out, all its pages are
 * written to the file; FileWriteResultCallback then reports the result. A failed layout is
 * reported as failure.
 */
class PrintLayoutCallback extends PrintDocumentAdapter.LayoutResultCallback {

    final PrintFileWriter writer;
    final PrintDocumentAdapter documentAdapter;
    /** Target directory. */
    final File file;
    final String name;
    final PrintFileWriter.FileWriteCallback writeCallback;

    PrintLayoutCallback(PrintFileWriter writer, PrintDocumentAdapter documentAdapter, File file, String name,
                        PrintFileWriter.FileWriteCallback writeCallback) {
        this.writer = writer;
        this.documentAdapter = documentAdapter;
        this.file = file;
        this.name = name;
        this.writeCallback = writeCallback;
    }

    @Override
    public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
        documentAdapter.onWrite(new PageRange[]{PageRange.ALL_PAGES},
                PrintFileWriter.openDescriptor(writer, file, name),
                new CancellationSignal(), new FileWriteResultCallback(this));
    }

    @Override
    public void onLayoutFailed(CharSequence error) {
        writeCallback.onFailure();
    }
}
