/*
 * Shows an error screen where the user can either mail the text from the launching intent's
 * "error" extra or close the screen. onCreate inflates the layout, looks up its text views and
 * wires two click listeners. The send listener builds a mailto URI with a subject and the encoded
 * error text, and hands it to any app that handles ACTION_SENDTO. Cancel finishes the activity.
 */
package com.renrirel.knownuggets.service.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;

public class ErrorActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate and before the content view is set, so it applies to the
        // window from the first frame.
        preventScreenShot(getWindow());
        setContentView(AppResources.layout.activity_error);
        TextView error = findViewById(com.renrirel.knownuggetssdk.R.id.tvError);
        TextView sendEmail = findViewById(AppResources.id.tvSendEmail);
        TextView cancel = findViewById(AppResources.id.tvCancel);

        sendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uri.encode percent-escapes the subject and body, so spaces, ampersands or
                // question marks in the error text cannot split the mailto query into extra
                // parameters.
                String uriText =
                        "mailto:" + "crash-reports@mail.example" +
                                "?cc=" + "support-team@mail.example" +
                                "&subject=" + Uri.encode("CRASH REPORT") +
                                "&body=" + Uri.encode(getIntent().getStringExtra("error"));
                // ACTION_SENDTO with a mailto URI is handled only by apps that register for that
                // scheme, so no other share targets are offered.
                Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
                sendIntent.setData(Uri.parse(uriText));
                try {
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException e) {
                    // No mail app available; nothing to do.
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing closes only this screen, which uncovers whatever lies below it in the
                // back stack.
                finish();

            }
        });


    }
}
