package com.renrirel.knownuggetssdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Utility class for handling edge-to-edge display configuration.
 */
public final class EdgeToEdgeHelper {

    /**
     * Tag used to find the single status-bar background view again on later calls.
     */
    private static final String STATUS_BAR_BG_TAG = "status_bar_background";
    /**
     * The API level from which the status bar color is drawn by a view of our own
     * instead of the window's status/navigation bar color APIs.
     */
    private static final int API_EDGE_TO_EDGE_FORCED = 35;

    private EdgeToEdgeHelper() {
        // Prevent instantiation
    }

    /**
     * Pads the dialog's first content child, or the content view if it has none, by the system-bar
     * and cutout insets. Returns quietly when the dialog, window or view is missing.
     */
    public static void applyDialogInsets(Dialog dialog) {
        if (dialog == null) return;
        Window window = dialog.getWindow();
        if (window == null) return;

        View root = window.findViewById(android.R.id.content);

        // If content holds a child, use the first one as the inset target
        View target = root;
        if (root instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) root;
            if (vg.getChildCount() > 0) {
                target = vg.getChildAt(0);
            }
        }
        if (target == null) return;

        ViewCompat.setOnApplyWindowInsetsListener(target, (v, insets) -> {
            Insets sb = insets.getInsets(WindowInsetsCompat.Type.systemBars()
                    | WindowInsetsCompat.Type.displayCutout());
            Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
            // Uses the larger of the bar and keyboard bottom insets, not their sum, e.g. bar 48
            // and keyboard 300 give 300.
            v.setPadding(sb.left, sb.top, sb.right, Math.max(sb.bottom, ime.bottom));
            // Consumed, so the target's children get no insets and cannot pad a second time.
            return WindowInsetsCompat.CONSUMED;
        });
        // Insets are only requested once the view is attached. The attach listener fires once and
        // then removes itself.
        if (ViewCompat.isAttachedToWindow(target)) {
            ViewCompat.requestApplyInsets(target);
        } else {
            target.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override public void onViewAttachedToWindow(View v) {
                    ViewCompat.requestApplyInsets(v);
                    v.removeOnAttachStateChangeListener(this);
                }
                @Override public void onViewDetachedFromWindow(View v) {}
            });
        }
    }

    /**
     * Sets up system bar insets handling for a view in an Activity.
     * Use this for views directly in Activity content (not in Fragments).
     *
     * @param activity            The Activity
     * @param applyTopInset       Whether top padding should be applied
     * @param applyBottomInset    Whether bottom padding should be applied
     */
    public static void applySystemBarInsets(Activity activity, boolean applyTopInset, boolean applyBottomInset) {
        if (activity == null) return;

        View rootView = activity.findViewById(android.R.id.content);
        if (rootView == null) return;

        ViewCompat.setOnApplyWindowInsetsListener(rootView, (view, windowInsets) -> {
            Insets insets = windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            Insets imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime());

            view.setPadding(
                    insets.left,
                    applyTopInset ? insets.top : 0,
                    insets.right,
                    applyBottomInset ? Math.max(insets.bottom, imeInsets.bottom) : 0);

            // Passed on unconsumed, so child views still receive the insets.
            return windowInsets;
        });
        if (ViewCompat.isAttachedToWindow(rootView)) {
            ViewCompat.requestApplyInsets(rootView);
        } else {
            rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override public void onViewAttachedToWindow(View v) {
                    ViewCompat.requestApplyInsets(v);
                    v.removeOnAttachStateChangeListener(this);
                }
                @Override public void onViewDetachedFromWindow(View v) {}
            });
        }
    }

    /**
     * Uses one colour for both bars and the same icon choice for both.
     */
    public static void enableEdgeToEdge(Activity activity,
                                        boolean isDarkStatusIcons,
                                        int defaultBgColor) {
        enableEdgeToEdge(activity,
                isDarkStatusIcons,
                defaultBgColor,
                defaultBgColor,
                isDarkStatusIcons);
    }

    /**
     * Installs a persistent View at the top of the decor view as a "status bar background".
     * Used on API 35 and above instead of setStatusBarColor.
     */
    private static void installStatusBarBackground(Activity activity, int color) {
        View decor = activity.getWindow().getDecorView();
        if (!(decor instanceof ViewGroup)) return;
        ViewGroup decorGroup = (ViewGroup) decor;

        // Find existing or create new
        View existing = decorGroup.findViewWithTag(STATUS_BAR_BG_TAG);
        if (existing != null) {
            existing.setBackgroundColor(color);
            return;
        }

        // Create the view
        View sbView = new View(activity);
        sbView.setTag(STATUS_BAR_BG_TAG);
        sbView.setBackgroundColor(color);
        sbView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Added as the last decor child, so it draws over earlier children along the top edge.
        decorGroup.addView(sbView);

        // A function so we can call it after attach or after insets arrive
        Runnable applyHeight = () -> {
            // Root insets are null before attach. The height then stays 0 until the insets
            // listener below runs.
            WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(sbView);
            if (insets != null) {
                int h = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
                ViewGroup.LayoutParams lp = sbView.getLayoutParams();
                if (lp.height != h) {
                    lp.height = h;
                    sbView.setLayoutParams(lp);
                }
            }
        };

        if (ViewCompat.isAttachedToWindow(sbView)) {
            applyHeight.run();
        } else {
            sbView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override public void onViewAttachedToWindow(View v) {
                    applyHeight.run();
                    v.removeOnAttachStateChangeListener(this);
                }
                @Override public void onViewDetachedFromWindow(View v) {}
            });
        }

        // Keep the view sized to the status bar
        ViewCompat.setOnApplyWindowInsetsListener(sbView, (v, insets) -> {
            int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            if (lp.height != top) {
                lp.height = top;
                v.setLayoutParams(lp);
            }
            return insets;
        });
    }
    /**
     * Weighted brightness of the RGB channels, ignoring alpha. For example, pure red gives 0.299
     * and counts as dark, while white gives 1.0 and counts as light.
     */
    public static boolean isColorDark(int color) {
        double luminance = (0.299 * Color.red(color)
                + 0.587 * Color.green(color)
                + 0.114 * Color.blue(color)) / 255;
        return luminance < 0.5; // true if dark
    }

    /**
     * Sets the status bar color in a backward-compatible manner.
     *
     * @param activity The Activity
     * @param color    The color to set
     */
    public static void setStatusBarColor(Activity activity, int color) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }

        // Below the forced edge-to-edge level the window colour is set, and any exception is
        // ignored. From that level on, a view is drawn behind the bar instead.
        if (Build.VERSION.SDK_INT < API_EDGE_TO_EDGE_FORCED) {
            // On older versions, use the deprecated API
            try {
                activity.getWindow().setStatusBarColor(color);
            } catch (Exception ignored) {
            }
        } else {

            // On API 35+, draw/update a view behind the status bar
            installStatusBarBackground(activity, color);
        }
    }
    /**
     * Lays the window out behind the system bars and colours them. From API 35, only the status
     * bar gets a background, so navBgColor is not used there.
     */
    public static void enableEdgeToEdge(Activity activity,
                                        boolean isDarkStatusIcons,
                                        int statusBgColor,
                                        int navBgColor,
                                        boolean isDarkNavIcons) {
        if (activity == null) return;
        Window window = activity.getWindow();
        if (window == null) return;

        // Let the app draw behind system bars
        WindowCompat.setDecorFitsSystemWindows(window, false);

        if (Build.VERSION.SDK_INT < API_EDGE_TO_EDGE_FORCED) {
            // Pre-API 35: set the bar colors on the window
            try {
                window.setStatusBarColor(statusBgColor);
                window.setNavigationBarColor(navBgColor);
            } catch (Exception ignored) {}
        } else {
            // API 35+: draw our own background behind the status bar
            installStatusBarBackground(activity, statusBgColor);
        }

        // Icon appearance is set through WindowInsetsController
        WindowInsetsControllerCompat ctrl =
                new WindowInsetsControllerCompat(window, window.getDecorView());
        // "Light" appearance means dark icons, so pass true for light bar backgrounds.
        ctrl.setAppearanceLightStatusBars(isDarkStatusIcons);
        ctrl.setAppearanceLightNavigationBars(isDarkNavIcons);
    }
}
