/*
 * Exercises several KnowNuggetsSDK features from one screen. onCreate registers listeners that
 * write the unconsumed feed and course counts into two labels. It also wires buttons that each
 * read trimmed text from a paired input to launch a course, form, announcement or bites view, set
 * the user language, or fetch top pinned nuggets. Every button does nothing when its input is
 * blank. Results worth reading go through showAlert, which opens a dialog that only its OK button
 * can close.
 */
package com.renrirel.knownuggets.service.activities.b_app;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.databinding.DataBindingUtil;

import com.renrirel.knownuggets.service.R;
import com.renrirel.knownuggets.service.databinding.ActivityCountBinding;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.modelClasses.KNError;
import com.renrirel.knownuggetssdk.modelClasses.NuggetObject;
import com.renrirel.knownuggetssdk.modelClasses.lmsCallback.LMSCourseAnalytics;
import com.renrirel.knownuggetssdk.modelClasses.nuggetDetail.NuggetDetailResponse;
import com.renrirel.knownuggetssdk.sdkhelper.LMSSDKHelper;

import java.util.ArrayList;

public class CountActivity extends AppCompatActivity {

    /**
     * Data binding for activity_count, created in onCreate; every listener reads inputs and writes
     * labels through it.
     */
    ActivityCountBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_count);
        // Pads the content container by the system bar insets so the edge-to-edge layout stays
        // clear of the bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
            return insets;
        });

        // Inflates the layout a second time and replaces the children of android.R.id.content; the
        // insets listener sits on that container, so its padding still applies after the swap.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_count);

        // Each count change is logged and shown, so n = 3 sets tvCount to "Total unconsumed feed
        // count : 3".
        KnowNuggetsSDK.getInstance().setListenerForFeedCount(this, new KnowNuggetsSDK.UserFeedCountListener() {
            @Override
            public void onUserFeedCountChanged(long n) {
                Log.d("userFeedUnconsumedCount",n+"");
                binding.tvCount.setText("Total unconsumed feed count : "+n);
            }
        });

        // Same pattern for courses, written to tvCourseCount; it logs under the same tag as the
        // feed count listener.
        KnowNuggetsSDK.getInstance().setListenerForCourseCount(this, new KnowNuggetsSDK.LMSCourseCountCallBack() {
            @Override
            public void onCourseCountChanged(long n) {
                Log.d("userFeedUnconsumedCount",n+"");
                binding.tvCourseCount.setText("Total unconsumed course count : "+n);
            }
        });

        // Launches a course only when etCourse holds non-blank text; the course id and the
        // language are both trimmed, and the language is passed on even when it is blank.
        binding.tvCourseLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!binding.etCourse.getText().toString().trim().isEmpty()) {
                    // The builder is configured and build is called, then launchCourse runs on the
                    // same builder; the value build returns is not kept.
                    LMSSDKHelper.LMSBuilder lmsBuilder = KnowNuggetsSDK.getInstance().
                            getCourseLaunchBuilder(CountActivity.this, binding.etCourse.getText().toString().trim())
                            .setLanguage(binding.etCourseLang.getText().toString().trim())
                            .lockBackButton(false)
                            .hideSoftBackButton(false)
                            .showLessonList(true)
                            .setCourseOnCompletion(true)
                            .setRestartCompletedCourse(true)
                            .setLmsCallBack(new KnowNuggetsSDK.LMSCourseViewCallBack() {

                                @Override
                                public void onCourseFinishedAnalytics(LMSCourseAnalytics lmsCourseAnalytics) {
                                    // When the course finishes, the analytics object's toString is
                                    // shown in the dialog; the success and failure callbacks do
                                    // nothing.
                                    showAlert(CountActivity.this, lmsCourseAnalytics.toString());
                                }

                                @Override
                                public void onLMSCourseSuccess() {

                                }

                                @Override
                                public void onLMSCourseFailed() {

                                }
                            });

                    lmsBuilder.build();
                    lmsBuilder.launchCourse();
                }
            }
        });

        // Opens the form whose id is typed in etForm, ignoring blank input.
        binding.tvForm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!binding.etForm.getText().toString().trim().isEmpty()) {
                    KnowNuggetsSDK.getInstance().launchFormView(CountActivity.this,binding.etForm.getText().toString().trim());
                }
            }
        });



        binding.tvLang.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!binding.etLang.getText().toString().trim().isEmpty()) {
                    // The same trimmed text is passed as both string arguments of setUserLanguage.
                    KnowNuggetsSDK.getInstance().setUserLanguage(CountActivity.this, binding.etLang.getText().toString().trim(), binding.etLang.getText().toString().trim());
                }
            }
        });

        binding.tvNugget.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!binding.etNugget.getText().toString().trim().isEmpty()) {
                    // Any exception from the launch call is rethrown unchecked, so it leaves the
                    // click handler instead of being reported through the callback.
                    try {
                        KnowNuggetsSDK.getInstance().launchSingleAnnouncementView(CountActivity.this, binding.etNugget.getText().toString().trim(), new KnowNuggetsSDK.NuggetLaunchCallback() {
                            @Override
                            public void onNuggetLaunchSuccess() {

                            }

                            // A failed launch logs the SDK's message and shows it in a long toast;
                            // a survey response only logs the selected language.
                            @Override
                            public void onNuggetLaunchFailed(String s) {
                                Log.d("NuggetLaunchError",""+s);
                                Toast.makeText(CountActivity.this, s, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onSurveyResponse(NuggetDetailResponse res) {
                                Log.d("detailResponse",""+res.getLanguageSelected());
                            }
                        });
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });

        // Same flow as the announcement button, but the id from etBites opens the bites view.
        binding.tvBites.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(!binding.etBites.getText().toString().trim().isEmpty()) {
                    try {
                        KnowNuggetsSDK.getInstance().launchBitesView(CountActivity.this, binding.etBites.getText().toString().trim(), new KnowNuggetsSDK.NuggetLaunchCallback() {
                            @Override
                            public void onNuggetLaunchSuccess() {

                            }

                            @Override
                            public void onNuggetLaunchFailed(String s) {
                                Log.d("NuggetLaunchError",""+s);
                                Toast.makeText(CountActivity.this, s, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onSurveyResponse(NuggetDetailResponse res) {
                                Log.d("detailResponse",""+res.getLanguageSelected());
                            }
                        });
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });

        binding.tvPinNug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pinCount;
                // Non-numeric or blank input ends the click silently: "abc" or "" makes no
                // request, while "5" requests with a count of 5.
                try {
                    pinCount = Integer.parseInt(binding.etPinNug.getText().toString().trim());
                } catch (NumberFormatException e) {
                    return;
                }
                KnowNuggetsSDK.getInstance().getTopPinnedFeedNugget(getApplicationContext(),
                        new KnowNuggetsSDK.KNResult() {
                            @Override
                            public void onFailure(KNError kNError) {
                                // Only a generic toast is shown; the KNError details are not
                                // displayed.
                                Toast.makeText(getApplicationContext(), "Failed", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onSuccess(Object result) {
                                String st = "";
                                Log.d("pinnedNugget", result + "");
                                // The result is cast unchecked to a list of NuggetObject; a result
                                // of another type would throw ClassCastException here.
                                ArrayList<NuggetObject> nuggetObjects = (ArrayList<NuggetObject>) result;

                                // Each item adds a line break and then its key and name, so items
                                // K1 named A and K2 named B give an empty first line, then "K1 A",
                                // then "K2 B"; an empty list shows an empty dialog.
                                for (int i = 0; i < nuggetObjects.size(); i++) {
                                    NuggetObject nuggetObject = nuggetObjects.get(i);
                                    st = st + "\n" + nuggetObject.getKey() + " " + nuggetObject.getName();
                                }
                                showAlert(CountActivity.this, st);
                            }
                        },
                        pinCount,
                        true,
                        KnowNuggetsSDK.PinnedLimits.LAST_TWO);
            }
        });
    }

    /**
     * Static entry point that delegates to the activity's private dialog method; the callbacks
     * above use it to show text.
     */
    static void showAlert(CountActivity ctx, String text) {
        ctx.showAlertDialog(text);
    }

    /**
     * Builds the dialog around the custom_dialog_view_bt layout with the text placed in alert_tv;
     * the layout is inflated with a null parent because the dialog supplies the container.
     */
    private void showAlertDialog(String text) {
        AlertDialog alertDialog;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CountActivity.this);
        final View customLayout = getLayoutInflater().inflate(R.layout.custom_dialog_view_bt, null);
        TextView tv = customLayout.findViewById(R.id.alert_tv);
        tv.setText(text);
        alertDialogBuilder.setView(customLayout);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialog = alertDialogBuilder.create();
        // Outside touches and the back key are both blocked, so OK, which dismisses the dialog, is
        // the only way to close it.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
}
