/*
 * Lets the user draw a signature on a screen with a toolbar and an up button. The clear button
 * wipes the drawing. The save button encodes the drawn bitmap as a Base64 string, returns it to
 * the caller as the "sign_str" extra with RESULT_OK and closes the screen. onCreate must load the
 * layout before initViews and setupToolbar, because both look up views in it.
 */
package com.renrirel.knownuggetssdk.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.utils.BitmapHelper;
import com.renrirel.knownuggetssdk.views.signature.SignatureView;

public class SignatureActivity extends BaseToolbarActivity implements View.OnClickListener {

    private Toolbar actionBarToolbar;
    private Button clearButton, saveButton;
    private SignatureView signatureView;

    private void clearSignature() {
        if (signatureView != null) {
            signatureView.clearCanvas();
        }
    }

    private void initViews() {
        actionBarToolbar = findViewById(AppResources.id.toolbar);
        clearButton = findViewById(AppResources.id.bClear);
        saveButton = findViewById(AppResources.id.bSave);
        signatureView = findViewById(AppResources.id.signatureView);

        clearButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    private void setupToolbar() {
        // Needs actionBarToolbar from initViews, so it must run after it; the title and up button
        // are set only when a support action bar exists.
        setSupportActionBar(actionBarToolbar);
        actionBarToolbar.setTitleTextColor(ContextCompat.getColor(this,
                AppResources.color.colorPrimaryText));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(AppResources.string.signature);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    /**
     * Passes the drawn bitmap to BitmapHelper with the arguments 320 and 240, stores the returned
     * string under "sign_str" and finishes with RESULT_OK; if the signature view was not found,
     * nothing happens and the screen stays open.
     */
    private void onSaveClicked() {
        if (signatureView != null) {
            Bitmap signatureBitmap = signatureView.getSignatureBitmap();
            String str = BitmapHelper.bitmapToBase64(signatureBitmap, 320, 240);
            final Intent intent = new Intent();
            intent.putExtra("sign_str", str);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.id.bClear) {
            clearSignature();
        } else if (v.getId() == AppResources.id.bSave) {
            onSaveClicked();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preventScreenShot(getWindow());
        setContentView(AppResources.layout.activity_signature);
        initViews();
        setupToolbar();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow goes through onBackPressed, and no result has been set on that
        // path, so the caller gets the default RESULT_CANCELED.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
