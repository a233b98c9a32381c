/*
 * Base activity that colors the status bar, toolbar and navigation bar from an organization color
 * saved in shared preferences, pads the content for system bars under edge-to-edge, and logs each
 * screen's class name to analytics. onCreate enables edge-to-edge, applies the color theme and
 * sets the secure window flag, which is then cleared unless a preference asks to keep it. Each
 * setContentView override inflates first, then binds the toolbar and title, sets the action bar,
 * applies the theme, installs the insets listener and logs the screen. The toolbar and title
 * fields are shared state: the insets listener and the theme methods branch on whether they were
 * found.
 */
package com.renrirel.knownuggetssdk.activities;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.renrirel.knownuggetssdk.Analytics;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.utils.SharePrefUtils;

public abstract class BaseToolbarActivity extends AppCompatActivity {

    /**
     * Package-private; set in onCreate, bindViews and applyOrgColorTheme, and stays null when the
     * layout has no AppResources.id.toolbar, which switches the inset handling below.
     */
    Toolbar toolbar;
    private TextView tvToolbarTitle;

    /**
     * Called for the content root on each insets pass; the padding depends on where the toolbar
     * sits, so a layout change that moves the toolbar changes which view absorbs the status bar.
     */
    private WindowInsetsCompat applyWindowInsets(View view, WindowInsetsCompat insets) {
        Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        if (toolbar != null) {
            // Inside a CollapsingToolbarLayout the toolbar gets no status bar padding here and the
            // content's top padding is set to zero.
            if (toolbar.getParent() instanceof CollapsingToolbarLayout) {
                view.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom);
                return insets;
            }
            // The content view takes the side and bottom system bar insets;
            // the toolbar takes the status bar inset as its top padding.
            view.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom);
            Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
            toolbar.setPadding(toolbar.getPaddingLeft(),
                    statusBarInsets.top,
                    toolbar.getPaddingRight(),
                    toolbar.getPaddingBottom());

            // Let the toolbar wrap its content so its height includes the status bar padding.
            ViewGroup.LayoutParams lp = toolbar.getLayoutParams();
            // Layout params are only replaced when they differ, so repeated inset passes do not
            // request a new layout each time.
            if (lp.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                toolbar.setLayoutParams(lp);
            }
        } else {
            // With no toolbar, the content view itself takes the status bar height as top padding.
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
        }
        return insets;
    }

    /**
     * A dark background gets a colorWhite title and the ic_menu_24dp overflow icon. A light one
     * gets a primary-text title, the black-dot overflow icon and a white navigation bar. The up
     * arrow is white on a dark color and dark on a light one, even when there is no title view.
     */
    private void applyToolbarTheme(boolean isDarkColor) {
        if (tvToolbarTitle != null) {
            if (isDarkColor) {
                tvToolbarTitle.setTextColor(getResources().getColor(AppResources.color.colorWhite));
                if (toolbar != null) {
                    toolbar.setOverflowIcon(ContextCompat.getDrawable(getApplicationContext(), AppResources.drawable.ic_menu_24dp));
                }
            } else {
                if (toolbar != null) {
                    toolbar.setOverflowIcon(ContextCompat.getDrawable(getApplicationContext(), AppResources.drawable.ic_menu_black_dot_24dp));
                }
                tvToolbarTitle.setTextColor(getResources().getColor(AppResources.color.knColorPrimaryText));
                applyNavigationBarColor(AppResources.color.colorWhite);
            }
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(isDarkColor ? AppResources.drawable.ic_arrow_back_white : AppResources.drawable.ic_arrow_back);
        }
    }

    private void setupWindowInsetsListener() {
        // The first child of android.R.id.content is the inflated layout; turning off its
        // fitsSystemWindows leaves the listener on the content root as the only code applying
        // inset padding.
        ViewGroup contentRoot = findViewById(android.R.id.content);
        if (contentRoot != null && contentRoot.getChildCount() > 0) {
            View inflatedChild = contentRoot.getChildAt(0);
            inflatedChild.setFitsSystemWindows(false);
        }
        if (contentRoot != null) {
            ViewCompat.setOnApplyWindowInsetsListener(contentRoot, this::applyWindowInsets);
        }
    }

    /**
     * Runs after inflation, because the lookups in onCreate happen before any layout exists.
     */
    private void bindViews() {
        toolbar = findViewById(AppResources.id.toolbar);
        tvToolbarTitle = findViewById(AppResources.id.tvToolbarTitle);
        setupActionBar();
        applyOrgColorTheme();
    }

    private void setupActionBar() {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    /**
     * Builds a new Analytics for each call and logs the given name for that activity.
     */
    public static void setScreenView(Activity activity, String screenView) {
        new Analytics(activity).logScreenName(screenView, activity);
    }

    protected void applyWhiteStatusBar() {
        if (getWindow() != null) {
            // Without FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS the window does not draw the status bar
            // color set on the next line.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(AppResources.color.colorWhite));
        }
    }

    protected void applyOrgColorTheme() {
        try {
            // The color key is per database key: a stored key "A" reads the value under
            // "Acurrent_org_color".
            String currentDbKey = SharePrefUtils.getString(this, "Knownuggets", "current_db_key", "");
            String colorString = SharePrefUtils.getString(this, "Knownuggets", currentDbKey + "current_org_color", "");
            if (colorString.isEmpty()) colorString = "#ffffff";

            if (!colorString.isEmpty()) {

                // A stored "1a73e8" becomes "#1a73e8"; a value Color.parseColor rejects throws,
                // the catch below logs it, and the later steps are skipped.
                if (!colorString.contains("#")) {
                    colorString = "#".concat(colorString);
                }
                getWindow().setStatusBarColor(Color.parseColor(colorString));

                if (toolbar == null) {
                    toolbar = findViewById(AppResources.id.toolbar);
                }
                if (toolbar != null) {
                    setSupportActionBar(toolbar);
                }
                if (toolbar != null) {
                    // A background that is not a ColorDrawable counts as black, so such a toolbar
                    // is still recolored; only a fully transparent ColorDrawable (0x00000000) is
                    // left as is.
                    int currentColor = Color.BLACK;
                    if (toolbar.getBackground() instanceof ColorDrawable) {
                        ColorDrawable colorDrawable = (ColorDrawable) toolbar.getBackground();
                        currentColor = colorDrawable.getColor();
                    }

                    if (currentColor != 0x00000000) {
                        toolbar.setBackgroundColor(Color.parseColor(colorString));
                    }
                }

                // A light color sets a white navigation bar here even when there is no title view,
                // which is the only case where applyToolbarTheme skips it.
                if (!isColorDark(Color.parseColor(colorString))) {
                    applyNavigationBarColor(AppResources.color.colorWhite);
                }

                applyToolbarTheme(isColorDark(Color.parseColor(colorString)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike applyOrgColorTheme, an empty saved color leaves everything unchanged, and the color
     * goes to the given view instead of the toolbar; a null view still gets the status bar and
     * toolbar theme.
     */
    protected void changeViewColor(View someView) {
        try {
            String currentDbKey = SharePrefUtils.getString(this, "Knownuggets", "current_db_key", "");
            String colorString = SharePrefUtils.getString(this, "Knownuggets", currentDbKey + "current_org_color", "");
            if (colorString != null && !colorString.isEmpty()) {
                if (!colorString.contains("#")) {
                    colorString = "#".concat(colorString);
                }
                getWindow().setStatusBarColor(Color.parseColor(colorString));
                if (someView != null)
                    someView.setBackgroundColor(Color.parseColor(colorString));
                applyToolbarTheme(isColorDark(Color.parseColor(colorString)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void clearPreventScreenShot() {
        try {
            // The preference defaults to false, so without it screenshots are allowed again.
            boolean preventScreenShot = SharePrefUtils.getBoolean(this, "Knownuggets", "kn_prevent_screen_shot", false);
            if (!preventScreenShot && getWindow() != null) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Weights red, green and blue by perceived brightness and ignores alpha. White gives darkness
     * 0 and is light; pure red gives 1 − 0.299 = 0.701 and is dark; gray 128 gives about 0.498 and
     * is light. Darkness of exactly 0.5 counts as dark.
     */
    public boolean isColorDark(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return !(darkness < 0.5);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Edge-to-edge is enabled before super.onCreate, so system bar insets reach the listener
        // installed later in setContentView.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        // Subclasses normally inflate after super.onCreate, so this lookup and theme pass mostly
        // color the status and navigation bars; setContentView repeats them once views exist.
        toolbar = findViewById(AppResources.id.toolbar);
        applyOrgColorTheme();
        preventScreenShot(getWindow());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts as back; the item still goes to super, and its result is returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sets FLAG_SECURE and then asks clearPreventScreenShot to remove it, so the flag only stays
     * when kn_prevent_screen_shot is true. The clearing step uses getWindow(), not the window
     * passed in.
     */
    protected void preventScreenShot(Window window) {
        if (window != null) {
            try {
                window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        clearPreventScreenShot();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        bindViews();
        setupActionBar();
        setupWindowInsetsListener();
        // The simple class name of the concrete subclass becomes the logged screen name.
        writeGoogleAnalytics(this, this.getClass().getSimpleName());
    }

    /**
     * Takes a color resource id, not a color value; it is resolved through getResources().
     */
    protected void setStatusBarColor(int color) {
        if (getWindow() != null) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(getResources().getColor(color));
        }
    }

    protected void setToolbarTitle(String title) {
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            // The toolbar's built-in title is blanked so only tvToolbarTitle shows text.
            toolbar.setTitle("");
        }
        getSupportActionBar();
        if (tvToolbarTitle != null) {
            tvToolbarTitle.setText(title);
            // The empty listener makes the title clickable with no action.
            tvToolbarTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * Takes a string resource id; the String overload below shows literal text.
     */
    public void showToast(int resourceId) {
        Toast.makeText(this, resourceId, Toast.LENGTH_SHORT).show();
    }

    protected void writeGoogleAnalytics(Activity activity, String tagName) {
        try {
            setScreenView(activity, tagName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        bindViews();
        setupActionBar();
        setupWindowInsetsListener();
        writeGoogleAnalytics(this, this.getClass().getSimpleName());
    }

    private void applyNavigationBarColor(int colorResId) {
        // Both status and navigation bar icons are set to the light-bar appearance before the
        // color is applied, regardless of the color passed.
        WindowInsetsControllerCompat insetController = new WindowInsetsControllerCompat(getWindow(), getWindow().getDecorView());
        insetController.setAppearanceLightStatusBars(true);
        insetController.setAppearanceLightNavigationBars(true);
        getWindow().setNavigationBarColor(getColor(colorResId));
    }
}
