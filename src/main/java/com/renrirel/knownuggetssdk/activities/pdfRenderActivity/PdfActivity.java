package com.renrirel.knownuggetssdk.activities.pdfRenderActivity;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.renrirel.knownuggetssdk.AppResources;

import java.io.File;
import java.io.IOException;

public class PdfActivity extends AppCompatActivity {
    private ImageView imageView;
    private Button previousButton;
    private Button nextButton;


    /**
     *This function is responsible for showing the specific page.
     */
    private void showPage(int index) {
        if (renderer != null && renderer.getPageCount() <= index) {
            return;
        }
        // Close the current page before opening another one.
        if (currentPage != null) {
            currentPage.close();
        }
        // Use `openPage` to open a specific page in PDF.
        currentPage = renderer.openPage(index);
        // Create a new bitmap for the PDF.
        Bitmap bitmap = Bitmap.createBitmap(currentPage.getWidth(), currentPage.getHeight(), Bitmap
                .Config.ARGB_8888);
        // Render the PDF into the bitmap
        currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        //Show the rendered PDF in the ImageView.
        imageView.setImageBitmap(bitmap);
        // Update the state of the buttons.
        updateButtons();
    }

    /**
     * Rendered PDF page.
     */
    private PdfRenderer.Page currentPage;
    /**
     * Handle of the input`file (PDF).
     */
    private ParcelFileDescriptor fileDescriptor;
    /**
     * PdfRenderer (Default Android), used to render the input
     * file (PDF).
     */
    private PdfRenderer renderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.activity_pdf);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> applyWindowInsets(v, insets));
        imageView = findViewById(AppResources.id.image);
        previousButton = findViewById(AppResources.id.btn_previous);
        nextButton = findViewById(AppResources.id.btn_next);

        // Bind events to buttons
        previousButton.setOnClickListener(createNavListener(NAV_PREV));
        nextButton.setOnClickListener(createNavListener(NAV_NEXT));

        try {
            if (getIntent() != null && getIntent().getStringExtra("filePath")!=null){
                openPdf(getIntent().getStringExtra("filePath"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (currentPage != null) {
            currentPage.close();
            currentPage = null;
        }
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (fileDescriptor != null) {
            try {
                fileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            fileDescriptor = null;
        }
        super.onDestroy();
    }

    /**
     * This function is responsible for getting the PDF from the location.
     */
    private void openPdf(String path) throws IOException {
        fileDescriptor = ParcelFileDescriptor.open(new File
                (path),
                ParcelFileDescriptor.MODE_READ_ONLY);
        // This is the PdfRenderer we use to render the PDF.
        try {
            renderer = new PdfRenderer(fileDescriptor);
        } catch (IOException | RuntimeException e) {
            fileDescriptor.close();
            fileDescriptor = null;
            throw e;
        }
        // Show the first one.
        showPage(0);
    }

    private void updateButtons() {
        int index = currentPage.getIndex();
        int pageCount = renderer.getPageCount();

        previousButton.setEnabled(index != 0);
        nextButton.setEnabled(index + 1 < pageCount);
    }

    /**
     * values for createNavListener
     */
    private static final int NAV_NEXT = 1, NAV_PREV = -1;

    /**
     * Manages navigation.
     */
    private View.OnClickListener createNavListener(final int dir) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dir < 0) {
                    PdfRenderer.Page currentPage = getCurrentPage(PdfActivity.this);
                    if (currentPage != null) {
                        goToPage(PdfActivity.this, currentPage.getIndex() - 1);
                    }
                } else {
                    PdfRenderer.Page currentPage = getCurrentPage(PdfActivity.this);
                    if (currentPage != null) {
                        goToPage(PdfActivity.this, currentPage.getIndex() + 1);
                    }
                }
            }
        };
    }

    static private WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat bins) {
        Insets systemBars = bins.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        return bins;
    }

    static PdfRenderer.Page getCurrentPage(PdfActivity i) {
        return i.currentPage;
    }

    static void goToPage(PdfActivity v, int index) {
        v.showPage(index);
    }
}
