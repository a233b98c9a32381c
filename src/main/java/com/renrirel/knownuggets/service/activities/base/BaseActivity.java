/*
 * Base for the app's screens: it ties toolbar, status bar and navigation bar colors to the
 * organization color stored in AccountPrefs, and handles window insets for edge-to-edge layouts.
 * onCreate enables edge-to-edge, colors the window bars, sets the screenshot flag and logs a
 * screen view. Each setContentView override then finds the toolbar and title view, colors them,
 * installs the toolbar as the action bar with an up arrow, and registers the insets listener. The
 * fields toolbar, tvToolbarTitle and mHexColorCode are shared state. mHexColorCode is written by
 * changeStatusBarColor(String) and changeViewColor, and read for icon, navigation bar and
 * back-arrow choices.
 */
package com.renrirel.knownuggets.service.activities.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.renrirel.knownuggets.service.AppResources;
import com.renrirel.knownuggets.service.activities.MainActivity;
import com.renrirel.knownuggets.service.activities.onBoarding.view.AuthenticationViewActivity;
import com.renrirel.knownuggets.service.utils.AccountPrefs;
import com.renrirel.knownuggets.service.utils.GoogleAnalytics;
import com.renrirel.knownuggets.service.utils.LanguageUtils;
import com.renrirel.knownuggets.service.utils.SharedPrefsUtils;
import com.renrirel.knownuggetssdk.utils.CustomFonts;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;

public abstract class BaseActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView tvToolbarTitle;
    protected String mHexColorCode;

    /**
     * Apply window insets to ensure content doesn't underlap system bars
     */
    private void applyWindowInsets() {
        // The android.R.id.content frame holds whatever layout the subclass passed to
        // setContentView.
        ViewGroup rootView = findViewById(android.R.id.content);
        
        // Set fitsSystemWindows to false on the root content to take over insets handling
        if (rootView != null && rootView.getChildCount() > 0) {
            View contentView = rootView.getChildAt(0);
            // The inflated layout must not fit system windows itself, otherwise it would pad for
            // the bars as well as the listener below.
            contentView.setFitsSystemWindows(false);
        }
        
        if (rootView != null) {
            ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
                Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                
                // There are three cases. With a toolbar inside a CollapsingToolbarLayout, the root
                // gets only side and bottom padding. With a plain toolbar, the root gets the same
                // and the toolbar takes the status bar height as top padding. With no toolbar, the
                // root is padded on all four sides.
                if (toolbar != null) {
                    // For CollapsingToolbarLayout, don't add top padding as it handles it
                    if (toolbar.getParent() instanceof com.google.android.material.appbar.CollapsingToolbarLayout) {
                        // No top padding - CollapsingToolbarLayout handles top
                        v.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom);
                    } else {
                        // For regular toolbar, apply top padding to the toolbar only
                        v.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom);
                        
                        // Adjust toolbar to be under the status bar
                        Insets statusBars = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
                        // The top padding is replaced, not added to, so a repeated inset dispatch
                        // does not stack. With a 24px status bar, the top padding stays at 24px
                        // however often this runs.
                        toolbar.setPadding(toolbar.getPaddingLeft(), statusBars.top, 
                                          toolbar.getPaddingRight(), toolbar.getPaddingBottom());
                        
                        // Ensure the toolbar has proper height
                        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
                        // A fixed height would make the added top padding squeeze the toolbar's
                        // content, so the height is switched to wrap content to let the toolbar
                        // grow.
                        if (params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            toolbar.setLayoutParams(params);
                        }
                    }
                } else {
                    // Apply insets to the root layout for other content
                    v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                }
                // The insets are returned unconsumed, so child views still receive them.
                return windowInsets;
            });
        }
    }


    /**
     * This has no try block of its own; its only caller, changeStatusBarColor(String), catches any
     * parse failure of mHexColorCode.
     */
    private void changeStatusBarIconColor() {

        //Don't change the icon color on login screen
        if (this instanceof AuthenticationViewActivity)
            return;

        WindowInsetsControllerCompat mWindowInsetsController = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());

        // A dark color gets light bar icons and a black navigation bar. A light color gets dark
        // icons and a white navigation bar.
        if (isColorDark(Color.parseColor(mHexColorCode))) {
            mWindowInsetsController.setAppearanceLightStatusBars(false);
            mWindowInsetsController.setAppearanceLightNavigationBars(false);
            getWindow().setNavigationBarColor(getColor(AppResources.color.colorBlack));
        } else {
            mWindowInsetsController.setAppearanceLightStatusBars(true);
            mWindowInsetsController.setAppearanceLightNavigationBars(true);
            getWindow().setNavigationBarColor(getColor(AppResources.color.colorWhite));
        }
    }

    /**
     * Nothing changes unless the title view exists, so the overflow icon is also left alone when a
     * layout has no tvToolbarTitle.
     */
    private void changeStatusBarTitleColor(boolean bgColorDark) {
        if (tvToolbarTitle != null) {
            if (bgColorDark) {
                tvToolbarTitle.setTextColor(getResources().getColor(AppResources.color.colorWhite));
                if (toolbar != null)
                    toolbar.setOverflowIcon(ContextCompat.getDrawable(getApplicationContext(), com.renrirel.knownuggetssdk.AppResources.drawable.ic_menu_24dp));
            } else {
                if (toolbar != null)
                    toolbar.setOverflowIcon(ContextCompat.getDrawable(getApplicationContext(), com.renrirel.knownuggetssdk.AppResources.drawable.ic_menu_black_dot_24dp));

                tvToolbarTitle.setTextColor(getResources().getColor(com.renrirel.knownuggetssdk.AppResources.color.knColorPrimaryText));
            }
        }
    }

    private void initializeViews() {
        toolbar = findViewById(AppResources.id.toolbar);
        tvToolbarTitle = findViewById(AppResources.id.tvToolbarTitle);

        // A null or empty stored color falls back to white.
        String color = AccountPrefs.getCurrentOrgColor(AccountPrefs.getCurrentDbKey());
        if (color != null && !color.isEmpty()) {
            changeStatusBarColor(color);
        } else {
            changeStatusBarColor("#ffffff");
        }
    }

    /**
     * The title click listener uses this to read the title view's text at the moment of the click.
     */
    static TextView getTitleView(BaseActivity baseActivity) {
        return baseActivity.tvToolbarTitle;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    private void setToolBarAttributes() {
        //set title font to medium, size to 18 sp, color to white difficult to do in xml as most themes have packed layouts
        if (toolbar != null) {
            // Each TextView child is styled white, medium typeface, 18sp and end-ellipsized. The
            // loop stops after styling the child whose text equals the toolbar title, so later
            // TextViews are left as they are.
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                View v = toolbar.getChildAt(i);
                if (v instanceof TextView) {
                    ((TextView) v).setTextColor(ContextCompat.getColor(this, AppResources.color.colorWhite));
                    TextView tv = ((TextView) v);
                    tv.setTypeface(CustomFonts.getInstance().getMediumTypeFace(this));
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                    tv.setEllipsize(TextUtils.TruncateAt.END);
                    if (tv.getText().equals(toolbar.getTitle())) {
                        break;
                    }
                }
            }
        }
    }

    protected static void showCustomTextToast(Context context, int resourceID) {
        try {
            // Inflation or string lookup errors are printed and no toast is shown, so callers
            // never see an exception.
            View view = LayoutInflater.from(context)
                    .inflate(com.renrirel.knownuggetssdk.AppResources.layout.text_toast_layout, null);
            ((TextView) view.findViewById(com.renrirel.knownuggetssdk.AppResources.id.tvMessage)).setText(context.getString(resourceID));
            Toast toast = new Toast(context);
            // The toast sits at the bottom and stretches across the full width.
            toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(view);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setLanguage() {
        // An empty stored language skips the resource update; an absent value defaults to "en".
        String lang = SharedPrefsUtils.getString("Knownuggets", "lang", "en");
        if (lang.isEmpty()) {
            return;
        }
        LanguageUtils.updateResources(getBaseContext(), lang);
    }

    protected void setToolbarTitle(String title) {
        // The toolbar is installed again here, so this works even if setToolbar ran before the
        // toolbar existed.
        if (toolbar != null) setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            // The back arrow is white on dark toolbar colors and black on light ones, except on
            // MainActivity.
            if (mHexColorCode != null && !(this instanceof MainActivity))
                getSupportActionBar().setHomeAsUpIndicator(isColorDark(Color.parseColor(mHexColorCode)) ? AppResources.drawable.ic_arrow_back_white : AppResources.drawable.ic_arrow_back_black);
        } else Log.d("titleColor", "support action bar null");

        if (tvToolbarTitle != null) {
            tvToolbarTitle.setText(title);
            tvToolbarTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener reads the view's current text rather than the title argument,
                    // so later changes to the text reach toolBarTitleClicked.
                    toolBarTitleClicked(getTitleView(BaseActivity.this).getText().toString());
                }
            });
        }
    }

    protected void setToolbarTitle(int resourceID) {
        setToolbarTitle(getString(resourceID));
    }

    private void setToolbar() {
        if (toolbar != null) {
            // The built-in toolbar title is cleared before setSupportActionBar; visible text comes
            // through tvToolbarTitle.
            setToolbarEmptyTitle();
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

        }
    }

    /**
     * The default does nothing; it receives the title text on each title click.
     */
    public void toolBarTitleClicked(String currentTitle){
        //override in children if needed
    }

    public void setToolbarEmptyTitle() {
        if (toolbar != null) {
            toolbar.setTitle("");
        }
    }

    protected void showToast(String message) {
        Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(int resourceID) {
        Toast.makeText(BaseActivity.this, resourceID, Toast.LENGTH_SHORT).show();
    }

    protected void showToastWithGravity(String message, int gravity) {
        // The application context is used, and the gravity is applied with zero x and y offsets.
        Toast toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }

    protected void writeGoogleAnalytics(Activity activity, String clsName) {
        try {
            // Analytics failures are printed and never interrupt screen creation.
            GoogleAnalytics.setScreenView(activity, clsName);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // Enable edge-to-edge before super.onCreate
        EdgeToEdge.enable(this);
        
        super.onCreate(savedInstanceState);

        // The white resource color is applied first and then replaced by the organization color
        // just below.
        setStatusBarColor(AppResources.color.colorWhite);

        // No content view exists yet, so the toolbar lookup inside changeStatusBarColor finds
        // nothing and only the window bars are colored. The toolbar is colored later from
        // initializeViews.
        String color = AccountPrefs.getCurrentOrgColor(AccountPrefs.getCurrentDbKey());
        if (color != null && !color.isEmpty()) {
            changeStatusBarColor(color);
        } else {
            changeStatusBarColor("#ffffff");
        }

        // The net result is that FLAG_SECURE stays set only when the kn_prevent_screen_shot
        // preference is true.
        preventScreenShot(getWindow());
        writeGoogleAnalytics(this, getClass().getSimpleName());
    }

    public void preventScreenShot(Window window) {
        if (window != null) {
            try {
                window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The flag is always set first and then removed unless the preference asks to keep it.
        clearPreventScreenShot();
    }

    public void clearPreventScreenShot() {
        try {
            // A missing preference reads as false, which clears the flag.
            if (!SharePrefUtils.getBoolean(this, "Knownuggets", "kn_prevent_screen_shot", false) && getWindow() != null) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void changeActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void changeActivityClearBackStack(Class<?> cls) {
        Intent i = new Intent(this, cls);
        // NEW_TASK with CLEAR_TASK leaves the target as the only activity in its task, so back
        // from there leaves the app.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    public void changeActivityClearBackStack(Class<?> cls, boolean showReLogin) {
        Intent i = new Intent(this, cls);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The extra is added only when true, so receivers see it as absent rather than false
        // otherwise.
        if (showReLogin) i.putExtra("showReLogin", true);
        startActivity(i);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void changeStatusBarColor(String mHexColorCode) {
        try {
            if (mHexColorCode == null) {
                getWindow().setStatusBarColor(getResources().getColor(AppResources.color.colorWhite));
                // The toolbar is looked up here too, because this runs from onCreate and from
                // subclasses before initializeViews may have set the field.
                if (toolbar == null) toolbar = findViewById(AppResources.id.toolbar);
                if (toolbar != null)
                    toolbar.setBackgroundColor(getResources().getColor(AppResources.color.colorWhite));

                if (tvToolbarTitle != null) {
                    tvToolbarTitle.setTextColor(getResources().getColor(com.renrirel.knownuggetssdk.AppResources.color.knColorPrimaryText));
                }
                changeStatusBarIconColor();
            } else {
                // Any string containing "#" is taken as is; otherwise one is prefixed, so "1A2B3C"
                // becomes "#1A2B3C".
                mHexColorCode = mHexColorCode.contains("#") ? mHexColorCode : "#" + mHexColorCode;
                this.mHexColorCode = mHexColorCode;
                getWindow().setStatusBarColor(Color.parseColor(mHexColorCode));
                if (toolbar == null) toolbar = findViewById(AppResources.id.toolbar);
                if (toolbar != null) {
                    toolbar.setBackgroundColor(Color.parseColor(mHexColorCode));
                }
                changeStatusBarTitleColor(isColorDark(Color.parseColor(mHexColorCode)));
                // Status and navigation bar icon appearance is switched here for light and dark
                // backgrounds.
                changeStatusBarIconColor();
            }
        } catch (Exception e) {
            // An unparseable color such as "#12" ends up here. Any steps that ran before the
            // failure stay applied.
            e.printStackTrace();
        }
    }

    public boolean isColorDark(int color) {
        // Darkness is one minus the weighted luma over 255. White gives 0, so it is light. Pure
        // red gives 1 - 0.299 = 0.701, so it is dark. Gray #808080 gives 1 - 128/255 ≈ 0.498, so
        // it is light.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        // Colors at exactly 0.5 or above count as dark.
        return !(darkness < 0.5);
    }

    protected void changeStatusBarColor() {
        String color = AccountPrefs.getCurrentOrgColor(AccountPrefs.getCurrentDbKey());
        if (color != null && !color.isEmpty()) {
            changeStatusBarColor(color);
        } else {
            changeStatusBarColor("#ffffff");
        }
    }

    /**
     * Unlike changeStatusBarColor(String), this colors the given view instead of the toolbar,
     * leaves bar icons unchanged, and does nothing when no color is stored.
     */
    protected void changeViewColor(View view) {
        try {
            String color = AccountPrefs.getCurrentOrgColor(AccountPrefs.getCurrentDbKey());
            if (color != null && !color.isEmpty()) {
                color = color.contains("#") ? color : "#" + color;
                this.mHexColorCode = color;
                getWindow().setStatusBarColor(Color.parseColor(color));
                if (view != null) view.setBackgroundColor(Color.parseColor(color));
                changeStatusBarTitleColor(isColorDark(Color.parseColor(color)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // The order matters. initializeViews finds the views and colors them, setToolbar installs
        // the toolbar as action bar, and applyWindowInsets then needs the toolbar field to pick
        // its padding case.
        super.setContentView(view, params);
        initializeViews();
        setToolbar();
        applyWindowInsets();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initializeViews();
        setToolbar();
        applyWindowInsets();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initializeViews();
        setToolbar();
        applyWindowInsets();
    }

    /**
     * The parameter is a color resource id, not a color value. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
     * must be set for the window to paint the status bar color.
     */
    protected void setStatusBarColor(int color) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(color));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow, enabled in setToolbar, behaves like the back button.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
