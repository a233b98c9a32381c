package com.renrirel.knownuggetssdk.views.carouselView;

// Told when a PDF page of a carousel is shown and when it is tapped.
public interface PdfCarouselListener {

    void onPdfClicked(String pdfUrl);

    void onPdfLoaded(int position);
}
