/*
 * Shows the message passed in the "error" extra. While the activity is open, a
 * KnowSDKExceptionHandler becomes the default handler for uncaught exceptions, and the handler it
 * replaced is remembered for onDestroy.
 */
package com.renrirel.knownuggetssdk.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.utils.KnowSDKExceptionHandler;

public class ErrorActivity extends BaseToolbarActivity {

    private Thread.UncaughtExceptionHandler previousHandler;
    private KnowSDKExceptionHandler installedHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        installedHandler = new KnowSDKExceptionHandler(this);
        Thread.setDefaultUncaughtExceptionHandler(installedHandler);
        preventScreenShot(getWindow());
        setContentView(AppResources.layout.activity_error);
        TextView errorMessage = findViewById(AppResources.id.tvError);
        String text = getIntent().getStringExtra("error");
        errorMessage.setText(text);
    }

    @Override
    protected void onDestroy() {
        // The previous handler is restored only if the installed one is still current, so a
        // handler set elsewhere in the meantime is left in place.
        if (Thread.getDefaultUncaughtExceptionHandler() == installedHandler) {
            Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        }
        installedHandler = null;
        previousHandler = null;
        super.onDestroy();
    }
}
