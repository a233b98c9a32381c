/*
 * Displays a PDF from the "url" extra in a PdfRenderView and passes along whether downloading is
 * disabled. The same flag decides screen capture: with downloads disabled the window gets
 * FLAG_SECURE, otherwise the screenshot block applied at creation is lifted. A denied permission
 * brings up an alert.
 */
package com.renrirel.knownuggetssdk.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.customViews.PdfRenderView;
import com.renrirel.knownuggetssdk.dialogHelper.PermissionDialogHelper;

public class PdfRenderActivity extends BaseToolbarActivity {

    /**
     * Intent extra key for the boolean flag; when it is absent, downloads are allowed.
     */
    public static String DISABLE_DOWNLOAD_KEY = "isDisableDownload" ;

    PdfRenderView pdfRenderView;
    ProgressBar progressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preventScreenShot(getWindow());
        setContentView(com.renrirel.knownuggetssdk.AppResources.layout.activity_pdf_render);
        init();
        Intent intent = getIntent();
        boolean isDiableDownload = intent.getBooleanExtra(DISABLE_DOWNLOAD_KEY,false);
        if (intent.getStringExtra("url")!=null){
            pdfRenderView.loadPdf(intent.getStringExtra("url"),isDiableDownload);
        }
        // Decided after loading starts. A false flag calls clearPreventScreenShot to undo the
        // earlier preventScreenShot call.
        if (isDiableDownload){
            setSecureWindow(getWindow());
        }else {
            clearPreventScreenShot();
        }
    }
    private void init() {
        pdfRenderView = findViewById(AppResources.id.pdfRenderView);
        progressBar = findViewById(AppResources.id.pdf_progress_bar);
    }
    protected void setSecureWindow( Window window){
        // A null window is skipped, and an exception while setting the flag is only printed.
        if (window!=null){
            try {
                window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                        WindowManager.LayoutParams.FLAG_SECURE);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The first result that is not PERMISSION_GRANTED shows one alert for this request code
        // and stops. An empty result array shows nothing.
        for (int i_current_grantResult : grantResults){
            if (i_current_grantResult!= PackageManager.PERMISSION_GRANTED){
                PermissionDialogHelper.alertUserForPermission(PdfRenderActivity.this,requestCode);
                return;
            }
        }
    }
}
