/*
 * Runs phone-number sign-in with a one-time code. The user picks a calling code and enters a
 * number, the presenter is asked to send an OTP, and the typed or SMS-read code is then verified
 * before MainActivity opens. onCreate skips the screen when stored keys show an existing session
 * and the launch is not an add-new-sign-in. The flags otpRequested, resendTimerRunning and
 * five_min_timer_running, one CountDownTimer and two 10-second timeout Handlers decide which stage
 * shows, whether submit can be pressed and when a resend is allowed. Presenter callbacks close the
 * progress dialog and cancel the matching timeout, and a self sign-up path builds a URL from a
 * typed or scanned code and returns through onActivityResult.
 */
package com.renrirel.knownuggets.service.activities.onBoarding.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.MainActivity;
import com.renrirel.knownuggets.service.activities.base.BaseActivity;
import com.renrirel.knownuggets.service.activities.onBoarding.presenter.AuthenticationPresenter;
import com.renrirel.knownuggets.service.activities.onBoarding.presenter.AuthenticationPresenterContract;
import com.renrirel.knownuggets.service.activities.selfSignUp.SelfSignUpActivity;
import com.renrirel.knownuggets.service.broadcastReceivers.OtpReader;
import com.renrirel.knownuggets.service.fragments.chooseLanguage.ChooseLanguageDialog;
import com.renrirel.knownuggets.service.listeners.OTPListener;
import com.renrirel.knownuggets.service.activities.onBoarding.model.OtpResponse;
import com.renrirel.knownuggets.service.utils.AccountPrefs;
import com.renrirel.knownuggets.service.utils.KNHelper;
import com.renrirel.knownuggets.service.utils.LogUserHelper;
import com.renrirel.knownuggets.service.utils.SharedPrefsUtils;
import com.renrirel.knownuggetssdk.Analytics;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.activities.barcode.BarCodeActivity;
import com.renrirel.knownuggetssdk.modelClasses.KNInstanceCredentials;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;
import com.renrirel.knownuggetssdk.utils.feed.FeedItemHelper;

import java.util.HashMap;
import java.util.Locale;

public class AuthenticationViewActivity extends BaseActivity implements OTPListener, View.OnClickListener, AuthenticationViewContract {

    /**
     * Filled from the callingcodes array in setCallingCodeSpinner. The index returned by
     * getCountryPhoneCodeIndex, which is a position in the countrycodes array, is used directly on
     * this array, so the two arrays must keep the same order.
     */
    private String[] callingCodes;
    private LinearLayout llBack, llChooseLanguage;
    private RelativeLayout phoneContainer, otpContainer;
    private EditText authPhone;
    private EditText authOtp;
    private TextView msgText, tvSentMessage, authMessage, loginText, authNotice, authSubmit, mResetnOTP;
    private TextView mSignInWelcomeTv;
    private TextView userRegisterButton, mBackButton;
    private Spinner authCode;
    /**
     * Created lazily by getPresenter and released by detachPresenter in onDestroy.
     */
    private AuthenticationPresenterContract presenter;
    /**
     * True once the OTP stage is on screen. It decides whether submit verifies a code or asks for
     * one, it is kept across recreation through the saved state, and it makes onResume show the
     * OTP stage again.
     */
    private boolean otpRequested = false;
    /**
     * Calling code sent with every OTP and verify request. It is set from the spinner, from
     * restored state, or directly from a self sign-up result.
     */
    private String selectedCallingCode;
    /**
     * Notification-permission explanation dialog, held here so its positive button can cancel it.
     */
    private AlertDialog alert = null;
    private DatabaseReference databaseRef;
    private DatabaseReference selfSignUpUrlRef;
    private ValueEventListener selfSignUpUrlListener;
    /**
     * Guards the direct database flow in requestOtp. The value listener there can fire on every
     * change, and this flag lets only the first decisive snapshot act.
     */
    boolean otpRequestPending = false;
    private boolean authFlag = false;
    /**
     * Each handler posts a 10-second timeout: the auth handler while an OTP is requested, the otp
     * handler while a code is verified. Both are cleared with removeCallbacksAndMessages(null),
     * which drops every pending runnable on that handler.
     */
    private Handler authTimeoutHandler = new Handler(),
            otpTimeoutHandler = new Handler();

    /**
     * Single reused dialog for showProgressDialog and hideProgressDialog. requestOtp shows its own
     * local dialog, which these methods do not touch.
     */
    private ProgressDialog progressDialog;
    private AlertDialog permAlertDialog;

    /**
     * Read from the "newSignIn" extra. When true, onCreate shows the login screen even if session
     * keys are stored.
     */
    private boolean isAddNewSignIn = false;

    /**
     * Starting base URL for self sign-up. The config/signup_url listener replaces it whenever the
     * database holds a string there.
     */
    private String selfSignUpUrl = "https://signup.example";
    /**
     * Wrong-code counter. The third miss either requests a fresh OTP or shows a lockout dialog,
     * and only resetForm sets it back to zero.
     */
    private int invalidOTPCount = 0;
    /**
     * Resend-tap counter. The third tap shows the 300-second lockout instead of requesting again.
     */
    private int resendCount = 0;
    /**
     * Set true on every tick of the 30-second resend countdown and false when it ends. It stops
     * showOtpView from restarting the countdown and picks the lockout branch in showInvalidOtp.
     */
    private boolean resendTimerRunning = false;

    private boolean isFromResume = false;
    private TextView tvWaitResend;

    /**
     * Request codes that tell the two results apart in onActivityResult: the sign-up page result
     * and the QR scan result.
     */
    public static int SELF_SINGNUP_CODE = 11234;
    public static int SELF_SINGNUP_QR_CODE = 11235;

    private RelativeLayout mWelcomeLayout, mLoginLayout;

    private LinearLayout mAuthButtonLayout;
    /**
     * At most one countdown runs at a time, because startTimer cancels the previous one. The
     * 30-second resend wait and the 300-second lockout therefore replace each other.
     */
    private CountDownTimer timer;
    /**
     * While true, the phone-field watcher leaves the submit button alone, so typing cannot
     * re-enable it during the lockout.
     */
    private boolean five_min_timer_running = false;
    /**
     * 30 000 ms resend wait. The next constant is the 300 000 ms lockout.
     */
    private static final long RESEND_WAIT_TIME = 30 * 1000;
    private static final long RESEND_WAIT_TIME_300 = 300 * 1000;

    /**
     * Adapts CountDownTimer to the two wait features. onTick receives whole seconds left, not
     * milliseconds.
     */
    public interface TimerCallback {
        void onTick(long secondsRemaining);

        void onFinish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Applied to the window before the layout is set.
        preventScreenShot(getWindow());

        setContentView(AppResources.layout.activity_authentication);
        // A session counts as existing when either stored value is non-empty.
        String currentDbKey = SharedPrefsUtils.getString("Knownuggets", "current_db_key");
        String apiKey = SharedPrefsUtils.getString("Knownuggets", "api_key");

        Intent i = getIntent();
        setStatusBarColor(AppResources.color.knLoginScreenBg);
        if (i != null) {
            isAddNewSignIn = i.getBooleanExtra("newSignIn", false);
        }

        // Example: with a stored api_key and no newSignIn extra, the launch forwards to
        // MainActivity with any deep-link data and extras, then returns before any views are
        // bound.
        if (!isAddNewSignIn && (!currentDbKey.equals("") || !apiKey.equals(""))) {
            Intent intent = new Intent(this, MainActivity.class);

            Intent appLinkIntent = getIntent();
            String appLinkAction = appLinkIntent.getAction();
            Uri appLinkData = appLinkIntent.getData();

            Log.d("dl", "appLinkAction: " + appLinkAction);
            if (appLinkData != null) {
                Log.d("dl", "appLinkData: " + appLinkData.getPath());
                // The deep-link Uri travels to MainActivity under "dlPathUri".
                intent.putExtra("dlPathUri", appLinkData);
            }

            if (getIntent().getExtras() != null) {
                // putExtras(Intent) copies every extra of the launching intent onto the forward
                // intent.
                intent.putExtras(getIntent());
            }

            startActivity(intent);
            finish();
            // The return is required because no views were bound yet; the setup below would
            // dereference null fields.
            return;
        }

        initViews();
        // Registers for incoming SMS codes, which arrive in otpReceived. onDestroy unbinds it.
        OtpReader.bindOtpListener(this);

        setCallingCodeSpinner();

        addTextChangeListener();

        setEditTextListener();

        // Writes null at a fresh push key under coldStart in the default database. Setting null
        // stores nothing, so no node is left behind.
        coldStartScooby();

        // Starts the live listener for the sign-up base URL. onDestroy removes it.
        getBaseUrlForSelfSignUp();

        // Stores 131 under version_code on every login-screen creation.
        SharedPrefsUtils.set("Knownuggets", "version_code", 131);

        boolean showReLogin = false;
        try {
            // A launch without extras throws on getExtras(), and a missing key throws when the
            // null is unboxed to boolean. Both are caught, so showReLogin stays false.
            showReLogin = (Boolean) getIntent().getExtras().get("showReLogin");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (showReLogin) {
            AlertDialogHelper.showTitleMessageDialog(this,
                    "Verification Required",
                    "Please Login again as the new app update requires Re-Login.",
                    false,
                    false, null);
        }

        //Notification permission
        boolean perm = SharedPrefsUtils.getBoolean("Knownuggets", "perm");

        // The flag stays false until the user taps the positive button, so the explanation dialog
        // appears on each creation until then. signOut also sets it true.
        if (!perm) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            LayoutInflater layoutInflater = getLayoutInflater();
            builder.setView(layoutInflater.inflate(AppResources.layout.dialog_permission, null));
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                @TargetApi(16)
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The stored alert field is cancelled here; the builder's own dialog reference
                    // is not used.
                    alert.cancel();
                    String[] permission = {"android.permission.POST_NOTIFICATIONS"};
                    // askPermission only asks when the permission is not yet granted. A denial
                    // then shows alertUserForPermission from onRequestPermissionsResult.
                    askPermission(permission);
                    // Stored as true whatever the user answers in the system prompt, so this
                    // dialog is not shown again.
                    SharedPrefsUtils.set("Knownuggets", "perm", true);
                }
            });

            alert = builder.create();
            try {
                // Any exception from show() is printed and the screen continues without the
                // dialog.
                alert.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String PrivacyLink = getString(AppResources.string.login_page_text);

        // Same text that resetForm restores when returning to the phone stage.
        authNotice.setText(PrivacyLink);
    }

    /**
     * Both watchers style the same submit button. The phone field enables it at 8 or more
     * characters and the OTP field at 6 or more. Example: typing a 7-digit number leaves it
     * disabled, green text on the rounded background at alpha 0.6.
     */
    private void addTextChangeListener() {

        authPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // During the 300-second lockout the watcher exits early, so the countdown keeps
                // the button disabled and labelled.
                if (five_min_timer_running) return;
                if (s.length() >= 8) {

                    authSubmit.setEnabled(true);
                    authSubmit.setTextColor(Color.parseColor("#ffffff"));
                    authSubmit.setBackground(getResources().getDrawable(AppResources.drawable.rounder_welcome_singin));
                    authSubmit.setAlpha(1f);
                } else {

                    authSubmit.setEnabled(false);
                    authSubmit.setTextColor(Color.parseColor("#0A896F"));
                    authSubmit.setBackground(getResources().getDrawable(AppResources.drawable.rounded_button));
                    authSubmit.setAlpha(0.6f);
                }
            }
        });

        authOtp.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // This watcher has no lockout check; it only compares the code length against 6.
                if (s.length() >= 6) {

                    authSubmit.setEnabled(true);
                    authSubmit.setTextColor(Color.parseColor("#ffffff"));
                    authSubmit.setBackground(getResources().getDrawable(AppResources.drawable.rounder_welcome_singin));
                    authSubmit.setAlpha(1f);
                } else {

                    authSubmit.setEnabled(false);
                    authSubmit.setTextColor(Color.parseColor("#0A896F"));
                    authSubmit.setBackground(getResources().getDrawable(AppResources.drawable.rounded_button));
                    authSubmit.setAlpha(0.6f);
                }
            }
        });
    }

    /**
     * Chooses the default calling code from the SIM country and falls back to the first entry. The
     * spinner listener then keeps selectedCallingCode in step with the user's choice. resetForm
     * calls it again, which rebuilds the adapter and listener.
     */
    private void setCallingCodeSpinner() {
        int countryPhoneCodeIndex = getCountryPhoneCodeIndex();
        callingCodes = getResources().getStringArray(AppResources.array.callingcodes);

        // -1 means the SIM country was not found in countrycodes.
        if (countryPhoneCodeIndex != -1) {
            selectedCallingCode = callingCodes[countryPhoneCodeIndex];
        } else {
            selectedCallingCode = callingCodes[0];
        }

        ArrayAdapter<CharSequence> adapter =
                ArrayAdapter.createFromResource(
                        this,
                        AppResources.array.callingcodes,
                        AppResources.layout.calling_spinner_item);
        adapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        authCode.setAdapter(adapter);
        // Without a match the spinner keeps its first position, which agrees with the
        // callingCodes[0] fallback above.
        if (countryPhoneCodeIndex != -1) {
            authCode.setSelection(countryPhoneCodeIndex);
        }
        authCode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Items come from a string-array resource, so the cast to String holds.
                selectedCallingCode = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With no SIM match, selectedCallingCode keeps whatever value it already had.
                if (countryPhoneCodeIndex != -1) {
                    selectedCallingCode = callingCodes[countryPhoneCodeIndex];
                }
            }
        });
    }

    /**
     * Any editor action on the phone field submits, and onSubmitClicked rejects an empty number.
     * Returning false lets the keyboard's default action handling go on as well.
     */
    private void setEditTextListener() {
        authPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                onSubmitClicked();
                return false;
            }
        });

        authOtp.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Uses the same 6-character threshold as the OTP watcher, so a short code only
                // shows a toast.
                if (authOtp.getText().toString().length() >= 6) {
                    onSubmitClicked();
                } else {
                    showToast(getString(AppResources.string.enter_valid_otp));
                }
                return false;
            }
        });
    }

    /**
     * Binds every view and must run before the listener setup in onCreate. Submit starts disabled
     * with the same styling the watchers use below their thresholds.
     */
    private void initViews() {
        phoneContainer = findViewById(AppResources.id.phoneContainer);
        otpContainer = findViewById(AppResources.id.otpContainer);
        authCode = findViewById(AppResources.id.countryCode);
        authOtp = findViewById(AppResources.id.authOtp);
        authSubmit = findViewById(AppResources.id.authSubmit);
        loginText = findViewById(AppResources.id.loginText);
        authMessage = findViewById(AppResources.id.authMessage);
        authNotice = findViewById(AppResources.id.authNotice);
        msgText=findViewById(AppResources.id.enterNumText);
        tvSentMessage = findViewById(AppResources.id.tvSentMessage);
        authPhone = findViewById(AppResources.id.authPhone);
        TextView mLoginText = findViewById(AppResources.id.loginText);
        llChooseLanguage = findViewById(AppResources.id.llChooseLanguage);
        userRegisterButton = findViewById(AppResources.id.user_code_to_regiser_Btn);
        mLoginLayout = findViewById(AppResources.id.login_layout);
        mWelcomeLayout = findViewById(AppResources.id.welcome_layout);
        mSignInWelcomeTv = findViewById(AppResources.id.sign_in_tv_);
        tvWaitResend = findViewById(AppResources.id.tv_wait_resend);
        mBackButton = findViewById(AppResources.id.backButton);

        mResetnOTP = findViewById(AppResources.id.retry_otp_tv);
        mAuthButtonLayout = findViewById(AppResources.id.auth_layout);
        llBack = findViewById(AppResources.id.llBack);
        authSubmit.setEnabled(false);
        authSubmit.setTextColor(Color.parseColor("#0A896F"));
        authSubmit.setBackground(getResources().getDrawable(AppResources.drawable.rounded_button));
        authSubmit.setAlpha(0.6f);
        // This activity is the single click handler for every control, and onClick dispatches on
        // view id.
        authSubmit.setOnClickListener(this);
        llChooseLanguage.setOnClickListener(this);
        userRegisterButton.setOnClickListener(this);
        mBackButton.setOnClickListener(this);
        mSignInWelcomeTv.setOnClickListener(this);
        tvWaitResend.setOnClickListener(this);
        mResetnOTP.setOnClickListener(this);
        llBack.setOnClickListener(this);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate and before onResume, so a restored otpRequested makes onResume
        // switch straight back to the OTP stage.
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            selectedCallingCode = savedInstanceState.getString("calling_code");
            otpRequested = savedInstanceState.getBoolean("otp_requested");
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("calling_code", selectedCallingCode);
        outState.putBoolean("otp_requested", otpRequested);
    }

    /**
     * Dispatches by view id. The same submit id serves both the phone stage and the OTP stage.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == AppResources.id.authSubmit) {
            onSubmitClicked();

        } else if (view.getId() == AppResources.id.llChooseLanguage) {
            onChooseLanguageClicked();

        } else if (view.getId() == AppResources.id.user_code_to_regiser_Btn) {
            new Analytics(this).logUserLoginEvent("Register_Started");
            onUserRegisterClicked();
        } else if (view.getId() == AppResources.id.llBack) {
            resetForm();
        } else if (view.getId() == AppResources.id.backButton) {
            setWelcomeLayout();
        } else if (view.getId() == AppResources.id.sign_in_tv_) {
            setLoginLayout();
        } else if (view.getId() == AppResources.id.retry_otp_tv) {
            // Example: the first and second taps (count 1 and 2) request a new OTP. The third
            // (count 3) shows the lockout dialog, whose OK resets the form, which zeroes the
            // count.
            resendCount++;
            if (resendCount < 3) {
                authenticateUser();
            } else {
                AlertDialogHelper.showTitleMessageDialog(this,
                        "Too many login attempts", "Please try after 300 sec",
                        false,
                        false,
                        new  AlertDialogHelper.OkCancelListener() {
                            @Override
                            public void onOkClicked() {
                                // resetForm cancels the active timer, so start300waitTime has to
                                // come after it; in the other order the lockout countdown would be
                                // cancelled at once.
                                resetForm();
                                start300waitTime();
                                if(tvWaitResend!=null)
                                    tvWaitResend.setVisibility(View.GONE);
                            }

                            @Override
                            public void onCancelClicked() {
                                ///--- empty
                            }
                        });
            }
        }
    }

    private void animateInvisible(View view) {
        // Fades to transparent and only then sets GONE, so the layout space is released after the
        // fade finishes.
        int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        view.animate()
                .alpha(0f)
                .setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.GONE);
                    }
                });
    }

    private void animateVisible(View view) {
        int duration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Alpha goes to 0 before the view becomes visible so it does not flash at full opacity.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);

        // setListener(null) drops a listener left by an earlier animateInvisible on the same view.
        // Without it, that listener would set the view GONE at the end of this fade-in.
        view.animate()
                .alpha(1f)
                .setDuration(duration)
                .setListener(null);
    }


    /**
     * One button serves both stages: otpRequested true verifies the code, false requests an OTP.
     * With no connection only a toast appears.
     */
    private void onSubmitClicked() {
        if (NetworkUtils.isConnected(this)) {
            if (otpRequested) {
                hideSoftKeyboard(authOtp.getWindowToken(), 0);
                // matches("") is true only for an empty string, so a code of any non-zero length
                // is sent here. The 6-character check lives only in the watcher and the keyboard
                // action.
                if (!authOtp.getText().toString().matches("")) {

                    requestToken();
                } else {
                    showToast(getString(AppResources.string.enter_valid_otp));
                }
            } else {
                hideSoftKeyboard(authPhone.getWindowToken(), 0);
                if (!authPhone.getText().toString().equals("")) {
                    authenticateUser();
                } else {
                    showToast(getString(AppResources.string.enter_valid_mobile_no));
                }
            }
        } else {
            showToast(getString(com.renrirel.knownuggetssdk.AppResources.string.no_internet_connection_available));
        }
    }

    private void onChooseLanguageClicked() {
        ChooseLanguageDialog chooseLanguageDialog = ChooseLanguageDialog.newInstance();
        chooseLanguageDialog.show(getSupportFragmentManager(), "ChooseLanguageDialog");
    }

    private void onAuthCompleted() {
        LogUserHelper.lastLogin(getApplicationContext());
        new Analytics(AuthenticationViewActivity.this).logUserLoginEvent();
        Intent intent = new Intent(AuthenticationViewActivity.this,
                MainActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so back from MainActivity does not
        // return to this login screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("isFromLoginPage", true);
        startActivity(intent);
        AuthenticationViewActivity.this.finish();
    }

    /**
     * Shows a code-entry dialog with the builder's buttons and the layout's own Proceed, Cancel
     * and scan controls. Both Proceed paths build the same URL. Example: code " ABC " with a
     * device language of "fr" gives base + "?dormId=ABC&lang=fr", the code trimmed and appended as
     * typed.
     */
    private void onUserRegisterClicked() {

        View view = LayoutInflater.from(this).inflate(AppResources.layout.layout_user_registration, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final EditText organizationCodeEt = view.findViewById(AppResources.id.organization_code_et);
        ImageView imageView = view.findViewById(AppResources.id.scan_qr);
        TextView cancleTv = view.findViewById(AppResources.id.tvCancel);
        TextView proceedTv = view.findViewById(AppResources.id.tvProceed);

        // This is the builder's standard positive button, which closes the dialog after its click
        // handler returns, so an empty code closes it too after the toast.
        builder.setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (organizationCodeEt != null) {
                    String organization_code = organizationCodeEt.getText().toString().trim();
                    // lang code
                    String country = null;
                    try {
                        // getLanguage returns the language code.
                        // "en" is used only if that call throws.
                        country = Locale.getDefault().getLanguage();
                    } catch (Exception e) {
                        e.printStackTrace();
                        country = "en";
                    }
                    if (!organization_code.isEmpty()) {
                        String finalUrl = selfSignUpUrl + "?dormId=" + organization_code + "&lang=" + country;
                        startSelfSignUpPage(finalUrl);
                        new Analytics(AuthenticationViewActivity.this).logUserLoginEvent("Register_Code");
                        if(dialogInterface!=null) dialogInterface.dismiss();
                    } else showToast(AppResources.string.enter_code);
                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        // The layout's own controls get their listeners after show(). They reach the dialog
        // through this local variable.
        AlertDialog userRegisterDialog = builder.setView(view).create();
        userRegisterDialog.show();

        // Same logic as the builder button, except that this path does not log the Register_Code
        // event and keeps the dialog open on an empty code.
        proceedTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (organizationCodeEt != null) {
                    String organization_code = organizationCodeEt.getText().toString().trim();
                    // lang code
                    String country = null;
                    try {
                        country = Locale.getDefault().getLanguage();
                    } catch (Exception e) {
                        e.printStackTrace();
                        country = "en";
                    }
                    if (!organization_code.isEmpty()) {
                        String finalUrl = selfSignUpUrl + "?dormId=" + organization_code + "&lang=" + country;

                        startSelfSignUpPage(finalUrl);
                        if (userRegisterDialog != null) {
                            userRegisterDialog.dismiss();
                        }
                    } else showToast(AppResources.string.enter_code);
                }
            }
        });
        cancleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userRegisterDialog != null) {
                    userRegisterDialog.dismiss();
                }
            }
        });

        // Scanning closes this dialog. The scanner's URL comes back to onActivityResult under
        // SELF_SINGNUP_QR_CODE.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startQRScanner();
                if (userRegisterDialog != null) {
                    userRegisterDialog.dismiss();
                }
            }
        });
    }

    private void startQRScanner() {
        Intent intent = new Intent(this, BarCodeActivity.class);
        // The "selfSignUpScan" flag and page title configure the SDK scanner screen for this use.
        intent.putExtra("selfSignUpScan", true);
        intent.putExtra("pageTitle", "Scan the QR code");
        startActivityForResult(intent, SELF_SINGNUP_QR_CODE);
    }

    private void startSelfSignUpPage(String url) {
        Intent intent = new Intent(this, SelfSignUpActivity.class);
        // SelfSignUpActivity reports back with code and phoneNumber, or with failedMessage,
        // handled in onActivityResult.
        intent.putExtra("selfSignUpUrl", url);
        startActivityForResult(intent, SELF_SINGNUP_CODE);
    }


    protected void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            // toggleSoftInput toggles the keyboard, so calling it while the keyboard is already up
            // can hide it.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    protected void hideSoftKeyboard(IBinder binder, int flags) {
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.hideSoftInputFromWindow(binder, flags);
        }
    }

    public boolean isSignedOut() {
        // Returns the negation of the stored is_signed_out flag, so the result is true when that
        // flag reads false. requestOtp uses it to decide whether to toast a connection failure.
        return !SharedPrefsUtils.getBoolean("Knownuggets", "is_signed_out");
    }

    private void coldStartScooby() {
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        DatabaseReference scoobyStartReference = db.getReference();
        DatabaseReference scoobyPushRef = scoobyStartReference.child("coldStart").push();
        scoobyPushRef.setValue(null);
    }

    @Override
    public void coldStartSecondaryDatabase() {
        // Same null write under coldStart, made against the SDK's app instance instead of the
        // default one.
        FirebaseDatabase db = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(this));
        DatabaseReference scoobyStartReference = db.getReference();
        DatabaseReference scoobyPushRef = scoobyStartReference.child("coldStart").push();
        scoobyPushRef.setValue(null);
    }

    @Override
    public void initPrimaryOrganisationDb(String organisationName) {

        // Looks up stored credentials by organisation name. When none are stored, the SDK is not
        // initialised.
        KNInstanceCredentials knInstanceCredentials = AccountPrefs.getDbCredentials(organisationName);

        if (knInstanceCredentials != null) {
            KnowNuggetsSDK.getInstance().initializeFirebaseWithCredentials(this, knInstanceCredentials);
        }
    }

    /**
     * Matches the SIM country against the countrycodes array. Each entry is split on commas, and
     * its second field, trimmed, is compared with the upper-cased SIM ISO code. Example: SIM "sg"
     * becomes "SG" and matches an entry shaped "Name, SG", returning that entry's index. No match,
     * including an empty SIM code, gives -1. An entry without a comma would throw here.
     */
    public int getCountryPhoneCodeIndex() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tm.getSimCountryIso();
        String countryCodeUpperCase =
                countryCode.toUpperCase();
        String[] rl = this.getResources().
                getStringArray(AppResources.array.countrycodes);
        for (int i = 0; i < rl.length; i++) {
            String[] g = rl[i].split(",");
            if (g[1].trim().equals(countryCodeUpperCase.trim())) {
                String countryName = g[0];
                return i;
            }
        }

        return -1;
    }

    /**
     * OTP-stage switch used by the direct requestOtp flow. Unlike showOtpView, it starts no resend
     * countdown, shows no back control and labels submit with the login string. The whole body
     * sits in a try with an empty catch, so a failure part-way leaves the screen half switched.
     */
    public void setOtpView() {

        try {
            showSoftKeyboard();
            authOtp.setVisibility(View.VISIBLE);
            authOtp.requestFocus();
            phoneContainer.setVisibility(View.GONE);
            llChooseLanguage.setVisibility(View.GONE);
            userRegisterButton.setVisibility(View.GONE);
            otpContainer.setVisibility(View.VISIBLE);
            authSubmit.setText(AppResources.string.login);

            String smsOTP = getString(AppResources.string.sms_otp) + " " + selectedCallingCode + " " + authPhone.getText().toString();
            tvSentMessage.setText(smsOTP);
            tvSentMessage.setTextSize(12f);
            authMessage.setVisibility(View.INVISIBLE);
            loginText.setText(AppResources.string.enter_code);


            authNotice.setMovementMethod(LinkMovementMethod.getInstance());
            String text = getString(AppResources.string.otp_msg_part2);
            authNotice.setText(text);
            // Set before the span setup, so even if that setup throws, the next submit verifies a
            // code.
            otpRequested = true;
            authNotice.setMovementMethod(LinkMovementMethod.getInstance());
            // The SPANNABLE buffer type is what makes the cast of getText() to Spannable below
            // valid.
            authNotice.setText(text, TextView.BufferType.SPANNABLE);
            Spannable mSpannable = (Spannable) authNotice.getText();

            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    //open browser or intent
                    Uri uri = Uri.parse("https://www.app-info.example/terms_of_service.html");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    ds.setColor(Color.parseColor("#ffffff"));
                    ds.setUnderlineText(true); // set to false to remove underline
                }
            };

            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    Uri uri = Uri.parse("https://www.app-info.example/privacy.html");
                    Intent desiredTask = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(desiredTask);
                }

                @Override
                public void updateDrawState(TextPaint ds) { // override updateDrawState
                    ds.setColor(Color.parseColor("#ffffff"));
                    ds.setUnderlineText(true); // set to false to remove underline
                }
            };

            // The end offsets add the lengths of the "use" and "policy" strings to their starts,
            // so each span ends after its last word. If any word is
            // absent, indexOf returns -1, setSpan throws, and the empty catch leaves the notice
            // without links.
            mSpannable.setSpan(clickableSpan1, text.indexOf(getString(AppResources.string.terms)), text.indexOf(getString(AppResources.string.use)) + getString(AppResources.string.use).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Each span also needs its start word to come before its end word in the text.
            // Reversed words give an end before the start, which setSpan rejects as well.
            mSpannable.setSpan(clickableSpan2, text.indexOf(getString(AppResources.string.privacy)), text.indexOf(getString(AppResources.string.policy)) + getString(AppResources.string.policy).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        } catch (Exception e) {
        }
    }

    /**
     * Presenter callback after an OTP was sent. It closes the progress dialog and clears the
     * 10-second request timeout so no failure toast follows. isFromResume is true when onResume
     * calls it, and then the countdown is not restarted. The parameter hides the field of the same
     * name.
     */
    @Override
    public void showOtpView(boolean isFromResume) {
        hideProgressDialog();
        removeAuthTimeOutHandler();

        try {
            showSoftKeyboard();
            authOtp.setVisibility(View.VISIBLE);
            authOtp.requestFocus();
            phoneContainer.setVisibility(View.GONE);
            llChooseLanguage.setVisibility(View.GONE);
            otpContainer.setVisibility(View.VISIBLE);
            mBackButton.setVisibility(View.GONE);
            // Example: the first call after a request starts the 30-second wait. A later call
            // while ticks are running sees resendTimerRunning true and leaves that countdown
            // alone.
            if (!resendTimerRunning && !isFromResume) {
                startResendCountdown();
            }
            llBack.setVisibility(View.VISIBLE);
            userRegisterButton.setVisibility(View.GONE);
            authSubmit.setText(com.renrirel.knownuggetssdk.AppResources.string.submit);

            String smsOTP = getString(AppResources.string.sms_otp) + " " + selectedCallingCode + " " + authPhone.getText().toString();
            msgText.setText("OTP");
            tvSentMessage.setText(smsOTP);
            authMessage.setVisibility(View.INVISIBLE);
            loginText.setText(AppResources.string.enter_code);


            authNotice.setMovementMethod(LinkMovementMethod.getInstance());
            String text = getString(AppResources.string.otp_msg_part2);
            authNotice.setText(text);
            // Marks the OTP stage so onSubmitClicked verifies and onResume shows this view again.
            otpRequested = true;
            authNotice.setMovementMethod(LinkMovementMethod.getInstance());
            authNotice.setText(text, TextView.BufferType.SPANNABLE);
            Spannable mSpannable = (Spannable) authNotice.getText();

            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    //open browser or intent
                    Uri uri = Uri.parse("https://www.app-info.example/terms_of_service.html");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }

                @Override
                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    ds.setColor(Color.parseColor("#ffffff"));
                    ds.setUnderlineText(true); // set to false to remove underline
                }
            };

            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    Uri uri = Uri.parse("https://www.app-info.example/privacy.html");
                    Intent desiredTask = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(desiredTask);
                }

                @Override
                public void updateDrawState(TextPaint ds) { // override updateDrawState
                    ds.setColor(Color.parseColor("#ffffff"));
                    ds.setUnderlineText(true); // set to false to remove underline
                }
            };

            // Same span rules as in setOtpView: missing or reversed words throw and leave the
            // notice without links.
            mSpannable.setSpan(clickableSpan1, text.indexOf(getString(AppResources.string.terms)), text.indexOf(getString(AppResources.string.use)) + getString(AppResources.string.use).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mSpannable.setSpan(clickableSpan2, text.indexOf(getString(AppResources.string.privacy)), text.indexOf(getString(AppResources.string.policy)) + getString(AppResources.string.policy).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        } catch (Exception e) {
        }
    }


    /**
     * Returns to the phone stage and clears both inputs, the OTP flag, the active countdown and
     * both attempt counters. It is reached from the back control, failed requests and every
     * lockout dialog's OK.
     */
    public void resetForm() {
        phoneContainer.setVisibility(View.VISIBLE);
        llBack.setVisibility(View.GONE);
        msgText.setText(AppResources.string.your_mobile_no);
        mResetnOTP.setVisibility(View.GONE);
        otpContainer.setVisibility(View.GONE);
        authOtp.setVisibility(View.GONE);
        authOtp.setText("");
        authPhone.setText("");
        // Position 0 is selected first; setCallingCodeSpinner below then reselects the SIM-matched
        // entry if there is one.
        authCode.setSelection(0);
        authSubmit.setText(AppResources.string.login_);
        authNotice.setText(AppResources.string.login_page_text);
        setCallingCodeSpinner();
        otpRequested = false;
        // cancelTimer stops whichever countdown is active, resend or lockout.
        cancelTimer();
        resendTimerRunning = false;
        // Zeroing both counters gives a newly entered number a fresh set of resend and code
        // attempts.
        resendCount = 0;
        invalidOTPCount = 0;
        tvWaitResend.setVisibility(View.GONE);
    }

    @Override
    protected void showToast(String message) {
        // Exceptions raised while showing the toast are printed, not passed on.
        try {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown once after a permission denial. OK cancels the stored dialog, and the builder disables
     * cancelling it any other way.
     */
    private void alertUserForPermission() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setMessage(AppResources.string.perm_denied_msg);
            builder.setPositiveButton(com.renrirel.knownuggetssdk.AppResources.string.ok, new DialogInterface.OnClickListener() {
                @Override
                @TargetApi(16)
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (permAlertDialog != null) {
                        permAlertDialog.cancel();
                    }
                }
            });
            permAlertDialog = builder.create();
            permAlertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fades the login form, button row, notice and message in and the welcome panel out.
     * setWelcomeLayout does the reverse. Each view is null-checked, so layouts that omit one still
     * work.
     */
    private void setLoginLayout() {
        if (mLoginLayout != null) {
            animateVisible(mLoginLayout);
        }

        if (mAuthButtonLayout != null)
            animateVisible(mAuthButtonLayout);

        if (mWelcomeLayout != null)
            animateInvisible(mWelcomeLayout);

        if (authNotice != null)
            animateVisible(authNotice);

        if (authMessage != null)
            animateVisible(authMessage);
    }

    private void setWelcomeLayout() {
        if (mWelcomeLayout != null) {
            animateVisible(mWelcomeLayout);
        }

        if (mLoginLayout != null) {
            animateInvisible(mLoginLayout);
        }

        if (mAuthButtonLayout != null)
            animateInvisible(mAuthButtonLayout);

        if (authNotice != null)
            animateInvisible(authNotice);

        if (authMessage != null)
            animateInvisible(authMessage);
    }

    private void setPhoneNumberLayout() {
        phoneContainer.setVisibility(View.VISIBLE);
        llChooseLanguage.setVisibility(View.VISIBLE);
        otpContainer.setVisibility(View.GONE);

        mBackButton.setVisibility(View.GONE);
        mResetnOTP.setVisibility(View.GONE);
        llBack.setVisibility(View.GONE);
        authSubmit.setText(AppResources.string.login_);

        String smsOTP = getString(AppResources.string.sms_otp) + " " + selectedCallingCode + " " + authPhone.getText().toString();
        msgText.setText("OTP");
        tvSentMessage.setText(smsOTP);
        authMessage.setVisibility(View.INVISIBLE);
        loginText.setText(AppResources.string.enter_code);


        authNotice.setMovementMethod(LinkMovementMethod.getInstance());
        String text = getString(AppResources.string.otp_msg_part2);
        authNotice.setText(text);
    }



    /**
     * Shows the wait text and the resend control, disabled, for 30 seconds. Example: 29 500 ms
     * remaining shows "Resend OTP in 29s", and at the end the control becomes enabled and opaque.
     */
    private void startResendCountdown() {
        tvWaitResend.setVisibility(View.VISIBLE);
        mResetnOTP.setVisibility(View.VISIBLE);
        startTimer(new AuthenticationViewActivity.TimerCallback() {
            @Override
            public void onTick(long secondsRemaining) {
                resendTimerRunning = true;
                mResetnOTP.setEnabled(false);
                mResetnOTP.setAlpha(0.5f);
                tvWaitResend.setText("Resend OTP in " + secondsRemaining + "s");
            }

            @Override
            public void onFinish() {
                resendTimerRunning = false;
                tvWaitResend.setVisibility(View.GONE);
                mResetnOTP.setEnabled(true);
                mResetnOTP.setAlpha(1f);
            }
        }, RESEND_WAIT_TIME);
    }

    /**
     * Turns submit into a disabled countdown label for 300 seconds. onFinish re-enables it with
     * the login text whatever the phone field holds, because the watcher only reacts to text
     * changes.
     */
    private void start300waitTime() {
        startTimer(new AuthenticationViewActivity.TimerCallback() {
            @Override
            public void onTick(long secondsRemaining) {
                five_min_timer_running = true;
                authSubmit.setAlpha(0.5f);
                authSubmit.setEnabled(false);
                authSubmit.setText("wait for " + secondsRemaining + "s");
            }

            @Override
            public void onFinish() {
                five_min_timer_running = false;
                authSubmit.setEnabled(true);
                authSubmit.setAlpha(1f);
                authSubmit.setText(AppResources.string.login_);
            }
        }, RESEND_WAIT_TIME_300);
    }

    /**
     * Cancels any earlier timer first, so a replaced countdown sends no more callbacks. Ticks come
     * every 1000 ms.
     */
    public void startTimer(AuthenticationViewActivity.TimerCallback listener, long millis) {
        cancelTimer();

        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the remainder, e.g. 4999 ms reports 4 seconds.
                long seconds = millisUntilFinished / 1000;
                listener.onTick(seconds);
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        };
        timer.start();
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            // Nulling the field makes repeated calls harmless.
            timer = null;
        }
    }


    /**
     * Requests an OTP directly through the SDK database. It writes code and phone under a new
     * otpRequest push key, then listens on that node for an OtpResponse. The listener stays
     * attached, and otpRequestPending makes only the first decisive snapshot act on the screen.
     */
    public void requestOtp() {
        otpRequestPending = true;
        authOtp.setVisibility(View.VISIBLE);
        // ProgressDialog.show already displays the dialog. This local shadows the field, so
        // hideProgressDialog never closes it; only the completion handler below does.
        ProgressDialog progressDialog = ProgressDialog.show(AuthenticationViewActivity.this, "",
                getString(AppResources.string.requesting) +
                        "." +
                        getString(com.renrirel.knownuggetssdk.AppResources.string.please_wait), true);
        progressDialog.show();
        FirebaseDatabase db = FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(this));
        databaseRef = db.getReference();
        DatabaseReference otpRef = databaseRef.child("otpRequest").push();
        HashMap<String, String> map = new HashMap<>();
        map.put("code", selectedCallingCode);
        map.put("phone", authPhone.getText().toString());
        otpRef.setValue(map).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    otpRef.addValueEventListener(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            if (snapshot.getValue() != null) {
                                OtpResponse otpResultResponses = snapshot.getValue(OtpResponse.class);
                                if (otpResultResponses != null) {
                                    // Example outcomes: an empty message is ignored and the
                                    // listener waits for the next change; a non-empty message with
                                    // result false toasts invalid and resets; a non-empty message
                                    // with result true switches to the OTP stage.
                                    if (otpResultResponses.getMessage().equals("") || !otpResultResponses.isResult()) {
                                        if (!otpResultResponses.getMessage().equals("")) {
                                            if (otpRequestPending) {
                                                Toast.makeText(getApplicationContext(), getString(AppResources.string.invalid_phone_number), Toast.LENGTH_SHORT).show();
                                                resetForm();
                                                otpRequestPending = false;
                                            }
                                        }
                                    } else {
                                        if (otpRequestPending) {
                                            setOtpView();
                                            otpRequestPending = false;
                                        }
                                    }
                                }
                            } else {
                                // A removed or empty node is treated like a rejected number.
                                if (otpRequestPending) {
                                    Toast.makeText(getApplicationContext(), getString(AppResources.string.invalid_phone_number), Toast.LENGTH_SHORT).show();
                                    resetForm();
                                    otpRequestPending = false;
                                }
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                    // Closed once the write succeeds, before any response reaches the node.
                    progressDialog.dismiss();
                } else {
                    progressDialog.dismiss();
                    resetForm();
                    // The connection toast appears only when isSignedOut() returns true.
                    if (isSignedOut())
                        showToast(getString(com.renrirel.knownuggetssdk.AppResources.string.could_not_connect_server));
                }
            }
        });
    }

    /**
     * Creates the presenter on first use and attaches it with this activity as its view and the
     * application context. It never returns null, so the null checks in callers always pass.
     */
    private AuthenticationPresenterContract getPresenter() {
        if (presenter == null) {
            AuthenticationPresenter authenticationPresenter = new AuthenticationPresenter();
            presenter = authenticationPresenter;
            authenticationPresenter.attachPresenter(this, getApplicationContext());
        }
        return presenter;
    }

    private void detachPresenter() {
        // Calling getPresenter here creates and attaches a presenter when none exists, and then
        // detaches it.
        if (getPresenter() != null) {
            ((AuthenticationPresenter) getPresenter()).detachPresenter();
            presenter = null;
        }
    }

    /**
     * Shows progress and arms a 10-second timeout that closes the dialog, toasts a connection
     * failure and cancels the request. The presenter's outcomes (showOtpView, showDbError,
     * showInvalidUser, showInvalidPhoneNumber, showTooManyRequest) clear that timeout. Each call
     * posts another runnable, and the later removeCallbacksAndMessages(null) drops them all.
     */
    public void authenticateUser() {
        if (getPresenter() != null) {
            showProgressDialog(getString(AppResources.string.authenticating_user) +
                    "\n" +
                    getString(com.renrirel.knownuggetssdk.AppResources.string.please_wait));
            authTimeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                    showToast(getString(AppResources.string.authentication_failed_check_connection_message));
                    removeAuthTimeOutHandler();
                    getPresenter().cancelOtpRequest();
                }
            }, 10 * 1000);
            Log.d("AuthActivity", selectedCallingCode + authPhone.getText().toString());
            getPresenter().requestOtp(selectedCallingCode, authPhone.getText().toString());
        } else {
            showToast(getString(com.renrirel.knownuggetssdk.AppResources.string.something_went_wrong));
        }
    }

    /**
     * Same pattern for code verification, using otpTimeoutHandler. onSignInSuccess,
     * onSignInFailed, showInvalidOtp, showInvalidPhoneNumber and showTooManyRequest clear the
     * timeout. Phone and code are read from the fields at call time.
     */
    public void requestToken() {
        if (getPresenter() != null) {
            showProgressDialog(getString(AppResources.string.requesting) +
                    "." +
                    getString(com.renrirel.knownuggetssdk.AppResources.string.please_wait));
            otpTimeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                    removeOtpTimeOutHandler();
                    getPresenter().cancelVerifyOtpRequest();
                    showToast(getString(AppResources.string.request_failed_check_connection));
                }
            }, 10 * 1000);
            getPresenter().verifyOtp(selectedCallingCode, authPhone.getText().toString(), authOtp.getText().toString());
        } else {
            showToast(getString(com.renrirel.knownuggetssdk.AppResources.string.something_went_wrong));
        }
    }

    /**
     * Reuses one dialog and only updates its message. It skips show() while the activity is
     * finishing, since there is no live window to attach to.
     */
    private void showProgressDialog(String message) {
        if (progressDialog == null)
            progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(message);
        if (!isFinishing()) {
            progressDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void destroyProgressDialog() {
        progressDialog = null;
    }


    @Override
    public void onSignInFailed() {
        // Clears the verification timeout first so its toast does not add to this one.
        removeOtpTimeOutHandler();
        hideProgressDialog();
        showToast(getString(com.renrirel.knownuggetssdk.AppResources.string.could_not_connect_server));
    }

    @Override
    public void onSignInSuccess() {
        // Stops the timeout before leaving, so it cannot fire against the finishing activity.
        removeOtpTimeOutHandler();
        hideProgressDialog();
        onAuthCompleted();
    }

    @Override
    public void showDbError() {
        hideProgressDialog();
        removeAuthTimeOutHandler();
        showToast(getString(com.renrirel.knownuggetssdk.AppResources.string.error_occured));
    }

    @Override
    public void showInvalidUser(Long wait) {
        hideProgressDialog();
        removeAuthTimeOutHandler();
        if (wait > 0) {
            showInvalidUserDialog(wait);
        } else {
            showInvalidUserDialog();
        }
    }

    @Override
    public void showInvalidPhoneNumber() {
        hideProgressDialog();
        // Clears both timeouts because this callback can arrive during either the request stage or
        // the verification stage.
        removeOtpTimeOutHandler();
        removeAuthTimeOutHandler();
        showToast(getString(AppResources.string.invalid_phone_number));
    }

    /**
     * Example: the first and second wrong codes only toast. On the third, a finished resend
     * countdown triggers a new OTP request, with the progress dialog staying up because
     * authenticateUser reuses it. A running countdown instead cancels the pending request and
     * shows the lockout dialog. The counter is only zeroed by resetForm, so a fourth miss takes
     * the third-miss branch again.
     */
    @Override
    public void showInvalidOtp() {

        invalidOTPCount++;
        if (invalidOTPCount < 3) {
            hideProgressDialog();
            removeOtpTimeOutHandler();
            showToast(getString(AppResources.string.invalid_otp_phone));
        } else {
            removeOtpTimeOutHandler();
            if (!resendTimerRunning) {
                authenticateUser();
            } else {
                hideProgressDialog();
                removeAuthTimeOutHandler();
                getPresenter().cancelOtpRequest();
                AlertDialogHelper.showTitleMessageDialog(this,
                        "Too many login attempts", "Please try after some time",
                        false,
                        false,
                        new  AlertDialogHelper.OkCancelListener() {
                            @Override
                            public void onOkClicked() {
                                resetForm();
                                if(tvWaitResend!=null)
                                    tvWaitResend.setVisibility(View.GONE);
                            }

                            @Override
                            public void onCancelClicked() {
                                ///--- empty
                            }
                        });
            }
        }
    }

    /**
     * Ends the session: logs the logout, clears the feed, signs the SDK out, resets stored keys,
     * then restarts this activity with a cleared back stack. Setting perm true keeps the
     * notification dialog from reappearing after sign-out.
     */
    public void signOut() {
        LogUserHelper.lastLogout(AuthenticationViewActivity.this);
        FeedItemHelper.getInstance().cleanUp();

        // Read from the SDK preferences before the stores below are cleared, so the SDK sign-out
        // receives the key.
        String apiKey = SharePrefUtils.getString(getApplicationContext(), "KNOW_SDK", "apikey", "");
        KnowNuggetsSDK.getInstance().signOut(AuthenticationViewActivity.this, apiKey);

        SharedPrefsUtils.set("Knownuggets", "is_signed_out", true);
        SharedPrefsUtils.set("Knownuggets", "perm", true);
        SharedPrefsUtils.set("Knownuggets", "api_key", "");
        SharedPrefsUtils.set("Knownuggets", "app_id", "");
        SharedPrefsUtils.set("Knownuggets", "storage", "");
        SharedPrefsUtils.set("Knownuggets", "db_url", "");
        SharedPrefsUtils.set("Knownuggets", "org_name", "None");

        KNHelper.signOut(AuthenticationViewActivity.this);
        changeActivityClearBackStack(AuthenticationViewActivity.class, true);
    }

    /**
     * Can arrive during either stage, so both timeouts are cleared. OK resets the form but starts
     * no local countdown, unlike the resend lockout.
     */
    @Override
    public void showTooManyRequest(long wait) {
        hideProgressDialog();
        removeOtpTimeOutHandler();
        removeAuthTimeOutHandler();
        AlertDialogHelper.showTitleMessageDialog(this,
                "Too many login attempts", "Please try after " + wait + " sec.",
                false,
                false,
                new  AlertDialogHelper.OkCancelListener() {
                    @Override
                    public void onOkClicked() {
                        resetForm();
                        if(tvWaitResend!=null)
                            tvWaitResend.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancelClicked() {
                        ///--- empty
                    }
                });
    }


    private void showInvalidUserDialog() {
        // The register choice opens the self sign-up dialog; the other choice runs nothing here.
        AlertDialogHelper.showTitleMessageDialog(this,
                getString(com.renrirel.knownuggetssdk.AppResources.string.error),
                getString(AppResources.string.invalid_phone_number),
                false,
                getString(AppResources.string.reenter),
                getString(AppResources.string.register),
                true,
                new AlertDialogHelper.OkCancelListener() {
            @Override
            public void onOkClicked() {
                // empty
            }

            @Override
            public void onCancelClicked() {
                onUserRegisterClicked();
            }
        });
    }


    /**
     * Returns false as soon as one permission is not granted. A null context or null array skips
     * the loop and returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private void askPermission(String[] permissions) {

        if (!hasPermissions(this, permissions)) {
            // Request code 1; onRequestPermissionsResult does not check the code.
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any single denial shows the explanation once and stops. An empty result array, as when
        // the request is interrupted, shows nothing.
        for (int i : grantResults) {
            if (i != PackageManager.PERMISSION_GRANTED) {
                alertUserForPermission();
                return;
            }
        }
    }

    private void removeOtpTimeOutHandler() {
        if (otpTimeoutHandler != null) {
            // A null token removes every pending runnable and message on this handler.
            otpTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    private void removeAuthTimeOutHandler() {
        if (authTimeoutHandler != null) {
            authTimeoutHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Keeps at most the first six characters, e.g. "123456789" becomes "123456", and a shorter
     * code is kept whole. performClick then goes through onClick to onSubmitClicked, which
     * verifies only when otpRequested is true.
     */
    @Override
    public void otpReceived(String otp) {
        if (otp.length() >= 6)
            otp = otp.substring(0, 6);
        authOtp.setText(otp);
        authSubmit.performClick();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passing true keeps a resume from restarting the resend countdown.
        if (otpRequested) {
            showOtpView(true);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the SMS listener, the presenter, both pending timeouts, the countdown and the
        // database listener, so none of them calls back into a destroyed activity.
        super.onDestroy();
        OtpReader.unbindOtpListener();
        detachPresenter();
        removeAuthTimeOutHandler();
        removeOtpTimeOutHandler();
        cancelTimer();
        if (selfSignUpUrlRef != null && selfSignUpUrlListener != null) {
            selfSignUpUrlRef.removeEventListener(selfSignUpUrlListener);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; any other result code is ignored.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == SELF_SINGNUP_CODE) {
                if (data != null) {

                    if (data.getStringExtra("code") != null && data.getStringExtra("phoneNumber") != null) {
                        // A successful sign-up shows the login form, fills in the number and
                        // requests an OTP at once. The returned code goes straight into
                        // selectedCallingCode; the spinner's visible selection is not changed.
                        setLoginLayout();

                        String code = data.getStringExtra("code");
                        String phoneNumber = data.getStringExtra("phoneNumber");
                        if (data.getStringExtra("successMessage") != null) {
                            showToast(data.getStringExtra("successMessage"));
                        }
                        selectedCallingCode = code;
                        authPhone.setText(phoneNumber);
                        authenticateUser();
                        new Analytics(AuthenticationViewActivity.this).logUserLoginEvent("Register_Success");
                    } else if (data.getStringExtra("failedMessage") != null) {
                        new Analytics(AuthenticationViewActivity.this).logUserLoginEvent("Register_Failed");
                        AlertDialogHelper.showTitleMessageDialog(this, "Failed",
                                data.getStringExtra("failedMessage"),
                                false,
                                true,
                                null);
                    }
                }
            } else if (requestCode == SELF_SINGNUP_QR_CODE) {
                if (data != null) {
                    // A scan without a URL extra, or with no data at all, only shows the
                    // invalid-QR toast.
                    if (data.getStringExtra("selfSignUpUrl") != null) {
                        startSelfSignUpPage(data.getStringExtra("selfSignUpUrl"));
                        new Analytics(AuthenticationViewActivity.this).logUserLoginEvent("Register_QR");
                    } else {
                        showToast("Invalid QR!");
                    }
                } else {
                    showToast("Invalid QR!");
                }
            }
        }
    }

    /**
     * Keeps selfSignUpUrl in step with config/signup_url for the activity's lifetime. Non-string
     * or missing values leave the previous URL in place, and cancellation errors are ignored.
     */
    private void getBaseUrlForSelfSignUp() {
        FirebaseDatabase db = FirebaseDatabase.getInstance();
        selfSignUpUrlRef = db.getReference().child("config").child("signup_url");
        selfSignUpUrlListener = selfSignUpUrlRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                if (snapshot.getValue() != null) {
                    if (snapshot.getValue() instanceof String) {
                        Log.d("SelfSignUpURl", "" + snapshot.getValue());
                        selfSignUpUrl = (String) snapshot.getValue();

                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    private void showInvalidUserDialog(Long wait) {
        // Same two choices as the plain invalid-user dialog, with the wait in seconds placed in
        // the message.
        AlertDialogHelper.showTitleMessageDialog(this,
                "Too many request", "Wait for " + wait + " sec and retry",
                false,
                getString(AppResources.string.reenter),
                getString(AppResources.string.register),
                true,
                new  AlertDialogHelper.OkCancelListener() {
                    @Override
                    public void onOkClicked() {
                        ///--- empty
                    }

                    @Override
                    public void onCancelClicked() {
                        onUserRegisterClicked();
                    }
                });
    }
}
