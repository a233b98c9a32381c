/*
 * Opens the link carried by a tapped notification, then dismisses that notification and closes
 * itself. The launching intent supplies the url and notificationID extras. When Chrome is among
 * the installed apps, the link opens in a Custom Tab; otherwise a plain ACTION_VIEW intent hands
 * it to whichever app handles it.
 */
package com.zensadex.beaconstac;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

import com.zensadex.beaconstac.utils.MSLogger;

import java.util.List;

public class NotificationHandler extends AppCompatActivity {
    /**
     * Walks the installed-application list and returns true on the first entry whose package name
     * is Chrome's.
     */
    public boolean isChromeInstalled() {
        final PackageManager pm = getPackageManager();
        final List<ApplicationInfo> installedApplications = pm.getInstalledApplications(0);
        for (final ApplicationInfo info : installedApplications) {
            if (info.packageName.equals("com.android.chrome")) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_handler);
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        String callbackUrl = getIntent().getExtras().getString("url");
        int notificationId = getIntent().getExtras().getInt("notificationID");
        try {
            Uri baseUri = Uri.parse(callbackUrl);

            if (!isChromeInstalled()) {
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, baseUri);
                launchBrowser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchBrowser);
            } else {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.launchUrl(this, baseUri);
            }

        } catch (Exception e) {
            // Any failure to parse or launch is only logged, and the notification is still
            // cancelled and the activity finished.
            MSLogger.error("Cannot open this url");
        }
        notificationManager.cancel(notificationId);
        finish();
    }
}
