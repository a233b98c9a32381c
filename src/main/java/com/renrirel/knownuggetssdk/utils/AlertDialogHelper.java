/*
 * Builds and shows the SDK's custom dialogs and top-of-screen toasts. Each method inflates a
 * layout from AppResources, fills in the title, message and button labels, and wires each button
 * to dismiss the dialog and report the choice through one of the nested listener interfaces. Most
 * methods follow the same order: inflate, find views, set texts and visibility, create the
 * AlertDialog, configure its window, attach click handlers, then show it only if the context, cast
 * to Activity, is not finishing. One static field remembers the dialog from a single
 * showTitleMessageDialog overload so that overload can dismiss its still-visible predecessor.
 * Back-key or outside-tap cancellation never reaches a listener, because no cancel listener is
 * installed anywhere.
 */
package com.renrirel.knownuggetssdk.utils;

import pdflist.PdfListAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.PdfItem;
import com.renrirel.knownuggetssdk.modelClasses.forms.FormSection;

import java.util.ArrayList;
import java.util.List;

/**
 * All entry points are static and build views and dialogs, so they are meant to run on the main
 * thread. The only state shared between calls is the tracked dialog field below.
 */
public class AlertDialogHelper {


    /**
     * Callback for the remark dialogs. onOkClicked receives the typed remark; onCancelClicked
     * fires only from the Cancel button, never from back or outside taps.
     */
    public interface AlertDialogListener {
        void onOkClicked(String remark);

        void onCancelClicked();
    }

    /**
     * Remark listener for the section-picking dialog. onSectionClicked fires on every tap of a
     * section's radio button, before the radio states are updated, so it can fire repeatedly for
     * the same section.
     */
    public interface AlertDialogFormSectionListener {
        void onOkClicked(String remark);

        void onCancelClicked();

        void onSectionClicked(FormSection section);
    }

    /**
     * Shows the leave-request style dialog with a heading, a remark field and two text buttons.
     * When remarkRequired is true, OK starts disabled and only becomes usable once the remark
     * holds a non-blank character. OK hands the raw remark to the listener and leaves the dialog
     * on screen; only Cancel dismisses it. show() runs without the finishing check or try/catch
     * used elsewhere in this class, so any failure there reaches the caller.
     */
    public static void showAlertDialog(Context context, String heading, String okButtonText, String cancelButtonText, boolean remarkRequired, String remarkHint, final AlertDialogListener dialogListener) {
        // The dialog is created straight from the builder and gets its content through setView
        // further down. This works because setView runs before show().
        final AlertDialog leaveRequestDialog = new AlertDialog.Builder(context).create();
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(AppResources.layout.leave_request_custom_dialog, null);
        // The heading is placed in the view with the remark-label id. All four lookups assume
        // leave_request_custom_dialog defines these ids; tvHeading, tvCancel and tvOk are used
        // without null checks.
        final TextView tvHeading = (TextView) dialogView.findViewById(AppResources.id.tvRemarkLabel);
        final EditText etRemark = (EditText) dialogView.findViewById(AppResources.id.etRemark);
        final TextView tvCancel = (TextView) dialogView.findViewById(AppResources.id.tvCancel);
        final TextView tvOk = (TextView) dialogView.findViewById(AppResources.id.tvPositive);

        tvHeading.setText(heading);

        tvCancel.setText(cancelButtonText);
        tvOk.setText(okButtonText);

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The text is passed exactly as typed, including leading and trailing spaces. The
                // remark dialogs further down deliver a trimmed value instead.
                if (dialogListener != null && etRemark != null) {
                    dialogListener.onOkClicked(etRemark.getText().toString());
                }
            }
        });

        // The hint is set whether or not a remark is required.
        etRemark.setHint(remarkHint);

        // Order matters here. setOnClickListener above marks tvOk clickable, so the disable must
        // come after it, or the button would start enabled. The 0.4 alpha is only a visual cue;
        // setClickable(false) is what stops taps.
        if (remarkRequired) {
            tvOk.setClickable(false);
            tvOk.setAlpha(0.4f);
            etRemark.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Re-evaluated on every edit, using the trimmed text. For example, "   " trims
                    // to "" and keeps OK disabled at 0.4 alpha, while " a " trims to "a" and
                    // restores full opacity and clicks. Deleting back to blank disables it again.
                    if (charSequence.toString().trim().isEmpty()) {
                        tvOk.setClickable(false);
                        tvOk.setAlpha(0.4f);
                    } else {
                        tvOk.setClickable(true);
                        tvOk.setAlpha(1.0f);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Cancel calls the listener before dismissing, the reverse of the other dialogs
                // here. The callback therefore runs while this dialog is still showing.
                if (dialogListener != null) {
                    dialogListener.onCancelClicked();
                }

                leaveRequestDialog.dismiss();

            }
        });
        // The view is attached to the already created dialog rather than to a builder, so no
        // builder-level settings such as cancelable are applied. The dialog keeps its defaults.
        leaveRequestDialog.setView(dialogView);
        
        leaveRequestDialog.show();
    }

    /**
     * The only dialog remembered across calls. It is written by the first String-label
     * showTitleMessageDialog overload and by the short overload that delegates to it, and read by
     * getDialog. It is never set back to null.
     */
    private static AlertDialog dialog;


    /**
     * Package-private access to the tracked dialog.
     */
    static AlertDialog getDialog() {
        // May be null before the first tracked call. It may also refer to a dialog that was
        // already dismissed or never shown, since the field is never cleared.
        return dialog;
    }

    /**
     * Unwraps a context chain to its Activity by following getBaseContext through each
     * ContextWrapper, returning the first Activity found. For a ContextThemeWrapper around an
     * Activity, the first pass unwraps the wrapper and the second pass returns the Activity. For
     * an application context, the unwrapped base is not a ContextWrapper, so the loop ends and
     * null is returned.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }


    /**
     * Tracked variant of the title-message dialog. It first dismisses the previous tracked dialog
     * if that one is still showing and its Activity is alive. It then builds the new dialog and
     * stores it in the static field. Null or empty button texts keep the layout's own labels.
     */
    public static void showTitleMessageDialog(Context context, String title, String message, boolean showCancel, String okButtonText, String cancelButtonText, boolean canelable, OkCancelListener listener) {
        // Dismisses only when the previous dialog is still showing and its owning Activity is
        // alive. If its context no longer leads to an Activity, or that Activity is finishing or
        // destroyed, the old dialog is left alone, because dismissing a dialog whose window is
        // being torn down can throw.
        if (dialog != null) {
            if (dialog.isShowing()) {
                Activity owner = findActivity(dialog.getContext());
                if (owner != null) {
                    if (!owner.isFinishing() && !owner.isDestroyed()) {
                        dialog.dismiss();
                    }
                }
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater li = LayoutInflater.from(context);
        // Inflated with a null parent, so the layout's root params are not resolved against any
        // container. The dialog supplies its own frame when the view is set on the builder.
        View dialogLayout = li.inflate(AppResources.layout.title_message_dialog, null);

        TextView tvTitle = dialogLayout.findViewById(AppResources.id.tvTitle);
        TextView tvMessage = dialogLayout.findViewById(AppResources.id.tvMessage);
        TextView tvOk = dialogLayout.findViewById(AppResources.id.tvOk);
        TextView tvCancel = dialogLayout.findViewById(AppResources.id.tvCancel);


        // showCancel only controls visibility. The Cancel handler is attached either way but
        // cannot be tapped while the view is GONE.
        if (showCancel) {
            tvCancel.setVisibility(View.VISIBLE);
        } else {
            tvCancel.setVisibility(View.GONE);
        }

        tvTitle.setText(title);
        tvMessage.setText(message);
        // Null or "" keeps whatever label the layout defines. For example, the delegating
        // overloads pass null for both, so they always show the layout's default OK and Cancel
        // texts.
        if (okButtonText != null && !okButtonText.isEmpty()) {
            tvOk.setText(okButtonText);
        }
        if (cancelButtonText != null && !cancelButtonText.isEmpty()) {
            tvCancel.setText(cancelButtonText);
        }

        builder.setView(dialogLayout);
        // The field is replaced before the window checks and show(). It therefore points at the
        // new dialog even if that dialog is never shown, for example because the Activity cast
        // fails or the Activity is finishing.
        dialog = builder.create();
        final AlertDialog created = dialog;
        if (dialog != null) {
            // If the dialog has no window, nothing below is configured or shown, yet the field
            // still holds the unshown dialog.
            if (dialog.getWindow() != null) {
                // With false, back and outside taps don't close the dialog. With true they do, but
                // since no cancel listener is set, neither listener callback fires in that case.
                dialog.setCancelable(canelable);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // requestFeature must run before show(), because the dialog installs its content
                // on first show and window features can't be requested after that. It keeps the
                // framework title area out of the custom layout.
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Dismiss runs before the callback and closes this dialog, not the tracked
                        // field, which a later call of this overload may have replaced.
                        created.dismiss();
                        if (listener != null) {
                            listener.onOkClicked();
                        }
                    }
                });

                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        created.dismiss();
                        if (listener != null) {
                            listener.onCancelClicked();
                        }
                    }
                });

                // The cast throws ClassCastException for a non-Activity context, such as an
                // application context. The catch logs it and the dialog is simply not shown.
                // Skipping show() for a finishing Activity avoids adding a window to an Activity
                // that is closing.
                try {
                    if (!((Activity) context).isFinishing()) {
                        dialog.show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }
    }

    /**
     * Convenience form that passes null labels, so the layout's default texts show. It goes
     * through the tracked overload, so it also dismisses a visible earlier tracked dialog.
     */
    public static void showTitleMessageDialog(Context context, String title, String message, boolean showCancel, boolean cancelable, OkCancelListener listener) {
        showTitleMessageDialog(context, title, message, showCancel, null, null, cancelable, listener);
    }

    /**
     * Builds an independent dialog with default labels through the overload below. That overload
     * never reads or writes the tracked field, so an earlier tracked dialog stays up alongside it.
     */
    public static void showTitleMessageDialog(Context context, String title, String message, boolean showCancel, boolean cancelable, boolean standalone, OkCancelListener listener) {
        showTitleMessageDialog(context, title, message, showCancel, null, null, cancelable, standalone, listener);
    }

    /**
     * Same build as the tracked overload, but the dialog lives only in a local variable captured
     * by its click handlers. Repeated calls can therefore stack several dialogs.
     */
    public static void showTitleMessageDialog(Context context, String title, String message, boolean showCancel, String okButtonText, String cancelButtonText, boolean cancelable, boolean standalone, OkCancelListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater li = LayoutInflater.from(context);
        View dialogLayout = li.inflate(AppResources.layout.title_message_dialog, null);

        TextView tvTitle = dialogLayout.findViewById(AppResources.id.tvTitle);
        TextView tvMessage = dialogLayout.findViewById(AppResources.id.tvMessage);
        TextView tvOk = dialogLayout.findViewById(AppResources.id.tvOk);
        TextView tvCancel = dialogLayout.findViewById(AppResources.id.tvCancel);

        if (showCancel) {
            tvCancel.setVisibility(View.VISIBLE);
        } else {
            tvCancel.setVisibility(View.GONE);
        }

        tvTitle.setText(title);
        tvMessage.setText(message);
        if (okButtonText != null && !okButtonText.isEmpty()) {
            tvOk.setText(okButtonText);
        }
        if (cancelButtonText != null && !cancelButtonText.isEmpty()) {
            tvCancel.setText(cancelButtonText);
        }

        builder.setView(dialogLayout);
        // Captured by both click handlers, so each button closes exactly the dialog it belongs to.
        AlertDialog alertDialog = builder.create();
        if (alertDialog != null) {
            if (alertDialog.getWindow() != null) {
                alertDialog.setCancelable(cancelable);
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // In every button handler of this kind, dismissal comes before the
                        // callback, so the dialog is already closing when the listener runs.
                        alertDialog.dismiss();
                        if (listener != null) {
                            listener.onOkClicked();
                        }
                    }
                });

                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        if (listener != null) {
                            listener.onCancelClicked();
                        }
                    }
                });

                try {
                    if (!((Activity) context).isFinishing()) {
                        alertDialog.show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }
    }

    /**
     * Resource-id variant. setText(int) resolves title and message as string resources, and the
     * buttons keep the layout's labels because there are no label parameters.
     */
    public static void showTitleMessageDialog(Context context, int title, int message, boolean showCancel, boolean cancelable, OkCancelListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater li = LayoutInflater.from(context);
        View dialogLayout = li.inflate(AppResources.layout.title_message_dialog, null);

        TextView tvTitle = dialogLayout.findViewById(AppResources.id.tvTitle);
        TextView tvMessage = dialogLayout.findViewById(AppResources.id.tvMessage);
        TextView tvOk = dialogLayout.findViewById(AppResources.id.tvOk);
        TextView tvCancel = dialogLayout.findViewById(AppResources.id.tvCancel);

        if (showCancel) {
            tvCancel.setVisibility(View.VISIBLE);
        } else {
            tvCancel.setVisibility(View.GONE);
        }

        // The ids are resolved outside the try block. An id that isn't a string resource throws
        // Resources.NotFoundException straight to the caller, before any dialog exists.
        tvTitle.setText(title);
        tvMessage.setText(message);


        builder.setView(dialogLayout);
        AlertDialog alertDialog = builder.create();
        if (alertDialog != null) {
            if (alertDialog.getWindow() != null) {
                alertDialog.setCancelable(cancelable);
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        if (listener != null) {
                            listener.onOkClicked();
                        }
                    }
                });
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        if (listener != null) {
                            listener.onCancelClicked();
                        }
                    }
                });

                try {
                    if (!((Activity) context).isFinishing()) {
                        alertDialog.show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }
    }


    /**
     * Takes the button labels as string resource ids and the title and message as plain strings.
     * Both labels are always set, including Cancel when showCancel hides it.
     */
    public static void showTitleMessageDialog(Context context, int ok, int cancel, String title, String message, boolean showCancel, boolean cancelable, OkCancelListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater li = LayoutInflater.from(context);
        View dialogLayout = li.inflate(AppResources.layout.title_message_dialog, null);

        TextView tvTitle = dialogLayout.findViewById(AppResources.id.tvTitle);
        TextView tvMessage = dialogLayout.findViewById(AppResources.id.tvMessage);
        TextView tvOk = dialogLayout.findViewById(AppResources.id.tvOk);
        TextView tvCancel = dialogLayout.findViewById(AppResources.id.tvCancel);

        // Both ids are resolved here, outside the try block, so a bad label id throws before the
        // dialog is created.
        tvOk.setText(ok);
        tvCancel.setText(cancel);

        if (showCancel) {
            tvCancel.setVisibility(View.VISIBLE);
        } else {
            tvCancel.setVisibility(View.GONE);
        }

        tvTitle.setText(title);
        tvMessage.setText(message);


        builder.setView(dialogLayout);
        AlertDialog alertDialog = builder.create();
        if (alertDialog != null) {
            if (alertDialog.getWindow() != null) {
                alertDialog.setCancelable(cancelable);
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        if (listener != null) {
                            listener.onOkClicked();
                        }
                    }
                });
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        if (listener != null) {
                            listener.onCancelClicked();
                        }
                    }
                });
                try {
                    if (!((Activity) context).isFinishing()) {
                        alertDialog.show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }

    }


    /**
     * Unlike its neighbours, this variant has no cancelable parameter: it always lets back and
     * outside taps close the dialog. It also makes no FEATURE_NO_TITLE request on the window.
     */
    public static void showTitleMessageDialog(Context context, int ok, int cancel, String title, String message, boolean showCancel, OkCancelListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater li = LayoutInflater.from(context);
        View dialogLayout = li.inflate(AppResources.layout.title_message_dialog, null);

        TextView tvTitle = dialogLayout.findViewById(AppResources.id.tvTitle);
        TextView tvMessage = dialogLayout.findViewById(AppResources.id.tvMessage);
        TextView tvOk = dialogLayout.findViewById(AppResources.id.tvOk);
        TextView tvCancel = dialogLayout.findViewById(AppResources.id.tvCancel);

        tvOk.setText(ok);
        tvCancel.setText(cancel);

        if (showCancel) {
            tvCancel.setVisibility(View.VISIBLE);
        } else {
            tvCancel.setVisibility(View.GONE);
        }

        tvTitle.setText(title);
        tvMessage.setText(message);


        builder.setView(dialogLayout);
        AlertDialog alertDialog = builder.create();
        if (alertDialog != null) {
            if (alertDialog.getWindow() != null) {
                alertDialog.setCancelable(true);
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        if (listener != null) {
                            listener.onOkClicked();
                        }
                    }
                });
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        if (listener != null) {
                            listener.onCancelClicked();
                        }
                    }
                });
                try {
                    if (!((Activity) context).isFinishing()) {
                        alertDialog.show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }

    }


    /**
     * All-resource variant: labels, title and message are all string resource ids. Otherwise it
     * follows the String/int overloads above.
     */
    public static void showTitleMessageDialog(Context context, int ok, int cancel, int title, int message, boolean showCancel, boolean cancelable, OkCancelListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater li = LayoutInflater.from(context);
        View dialogLayout = li.inflate(AppResources.layout.title_message_dialog, null);

        TextView tvTitle = dialogLayout.findViewById(AppResources.id.tvTitle);
        TextView tvMessage = dialogLayout.findViewById(AppResources.id.tvMessage);
        TextView tvOk = dialogLayout.findViewById(AppResources.id.tvOk);
        TextView tvCancel = dialogLayout.findViewById(AppResources.id.tvCancel);

        tvOk.setText(ok);
        tvCancel.setText(cancel);

        if (showCancel) {
            tvCancel.setVisibility(View.VISIBLE);
        } else {
            tvCancel.setVisibility(View.GONE);
        }

        tvTitle.setText(title);
        tvMessage.setText(message);


        builder.setView(dialogLayout);
        AlertDialog alertDialog = builder.create();
        if (alertDialog != null) {
            if (alertDialog.getWindow() != null) {
                alertDialog.setCancelable(cancelable);
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        if (listener != null) {
                            listener.onOkClicked();
                        }
                    }
                });
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        if (listener != null) {
                            listener.onCancelClicked();
                        }
                    }
                });

                try {
                    if (!((Activity) context).isFinishing()) {
                        alertDialog.show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }
    }

    /**
     * Same as the all-resource showTitleMessageDialog, except that the Cancel label is tinted with
     * green_color_picker.
     */
    public static void showTitleMessageDialogForm(Context context, int ok, int cancel, int title, int message, boolean showCancel, boolean cancellable, OkCancelListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater li = LayoutInflater.from(context);
        View dialogLayout = li.inflate(AppResources.layout.title_message_dialog, null);

        TextView tvTitle = dialogLayout.findViewById(AppResources.id.tvTitle);
        TextView tvMessage = dialogLayout.findViewById(AppResources.id.tvMessage);
        TextView tvOk = dialogLayout.findViewById(AppResources.id.tvOk);
        TextView tvCancel = dialogLayout.findViewById(AppResources.id.tvCancel);

        tvOk.setText(ok);
        tvCancel.setText(cancel);

        if (showCancel) {
            tvCancel.setVisibility(View.VISIBLE);
        } else {
            tvCancel.setVisibility(View.GONE);
        }

        tvTitle.setText(title);
        tvMessage.setText(message);


        builder.setView(dialogLayout);
        AlertDialog alertDialog = builder.create();
        if (alertDialog != null) {
            if (alertDialog.getWindow() != null) {
                alertDialog.setCancelable(cancellable);
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        if (listener != null) {
                            listener.onOkClicked();
                        }
                    }
                });

                // The tint is looked up with Resources.getColor(int), without a theme. It is
                // applied even when showCancel has hidden the button, which has no visible effect.
                tvCancel.setTextColor(context.getResources().getColor(AppResources.color.green_color_picker));
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        if (listener != null) {
                            listener.onCancelClicked();
                        }
                    }
                });

                try {
                    if (!((Activity) context).isFinishing()) {
                        alertDialog.show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }
    }


    /**
     * Like the form variant above, but the message is a plain string while the title and labels
     * remain resource ids.
     */
    public static void showTitleMessageDialogForm(Context context, int ok, int cancel, int title, String message, boolean showCancel, boolean cancellable, OkCancelListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater li = LayoutInflater.from(context);
        View dialogLayout = li.inflate(AppResources.layout.title_message_dialog, null);

        TextView tvTitle = dialogLayout.findViewById(AppResources.id.tvTitle);
        TextView tvMessage = dialogLayout.findViewById(AppResources.id.tvMessage);
        TextView tvOk = dialogLayout.findViewById(AppResources.id.tvOk);
        TextView tvCancel = dialogLayout.findViewById(AppResources.id.tvCancel);

        tvOk.setText(ok);
        tvCancel.setText(cancel);

        if (showCancel) {
            tvCancel.setVisibility(View.VISIBLE);
        } else {
            tvCancel.setVisibility(View.GONE);
        }

        tvTitle.setText(title);
        tvMessage.setText(message);


        builder.setView(dialogLayout);
        AlertDialog alertDialog = builder.create();
        if (alertDialog != null) {
            if (alertDialog.getWindow() != null) {
                alertDialog.setCancelable(cancellable);
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        if (listener != null) {
                            listener.onOkClicked();
                        }
                    }
                });

                tvCancel.setTextColor(context.getResources().getColor(AppResources.color.green_color_picker));
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        if (listener != null) {
                            listener.onCancelClicked();
                        }
                    }
                });

                try {
                    if (!((Activity) context).isFinishing()) {
                        alertDialog.show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }

    }


    /**
     * Three-button dialog reporting through OKCancelThirdBtnListener. For okTVvisilbe and
     * cancelTvVisibile, true hides the matching button. The third button hides only when
     * hideThirdTv is true and showThirdTv is false. hasHalfRedBg replaces the header's background
     * with the half-red drawable.
     */
    public static void showTitleMessageDialogForm(Context context, int ok, boolean okTVvisilbe,
                                                  int cancel, boolean cancelTvVisibile,
                                                  int third, boolean hideThirdTv,
                                                  int title, int message, boolean showThirdTv, boolean cancelable,
                                                  OKCancelThirdBtnListener listener, boolean hasHalfRedBg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater li = LayoutInflater.from(context);
        View dialogLayout = li.inflate(AppResources.layout.title_message_dialog, null);

        TextView tvTitle = dialogLayout.findViewById(AppResources.id.tvTitle);
        TextView tvMessage = dialogLayout.findViewById(AppResources.id.tvMessage);
        TextView tvOk = dialogLayout.findViewById(AppResources.id.tvOk);
        TextView tvCancel = dialogLayout.findViewById(AppResources.id.tvCancel);
        TextView third_btn = dialogLayout.findViewById(AppResources.id.third_btn);
        LinearLayout llHeader = dialogLayout.findViewById(AppResources.id.llHeader);

        // When the flag is false, the layout's own header background stays. The llHeader lookup is
        // used only on this path.
        if (hasHalfRedBg) {
            llHeader.setBackground(context.getResources().getDrawable(AppResources.drawable.dailog_half_red_bg));
        }

        tvOk.setText(ok);
        tvCancel.setText(cancel);
        // This VISIBLE is provisional: the hideThirdTv/showThirdTv test below always overwrites
        // it.
        third_btn.setVisibility(View.VISIBLE);
        // Inverse mapping: okTVvisilbe=true sets OK to GONE and false shows it. cancelTvVisibile
        // works the same way for Cancel.
        if (okTVvisilbe) {
            tvOk.setVisibility(View.GONE);
        } else {
            tvOk.setVisibility(View.VISIBLE);
        }

        if (cancelTvVisibile) {
            tvCancel.setVisibility(View.GONE);
        } else {
            tvCancel.setVisibility(View.VISIBLE);
        }
        // Examples: hideThirdTv=true with showThirdTv=false hides the third button.
        // hideThirdTv=true with showThirdTv=true shows it, so showThirdTv overrides the hide
        // request. hideThirdTv=false always shows it.
        if (hideThirdTv && !showThirdTv) {
            third_btn.setVisibility(View.GONE);
        } else {
            third_btn.setVisibility(View.VISIBLE);
        }

        tvTitle.setText(title);
        tvMessage.setText(message);
        // The third label comes from a resource id like the others; it is set even when the button
        // ends up hidden.
        third_btn.setText(third);

        builder.setView(dialogLayout);
        AlertDialog alertDialog = builder.create();
        if (alertDialog != null) {
            if (alertDialog.getWindow() != null) {
                alertDialog.setCancelable(cancelable);
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                // Mapping by view: tvOk fires onFirstBtnClicked, tvCancel fires onSecondBtnClicked
                // and third_btn fires onThirdBtnClicked. Each handler dismisses the dialog first.
                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        if (listener != null) {
                            listener.onFirstBtnClicked();
                        }
                    }
                });

                // Both secondary buttons get the green tint, while tvOk keeps the layout's color.
                tvCancel.setTextColor(context.getResources().getColor(AppResources.color.green_color_picker));
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        if (listener != null) {
                            listener.onSecondBtnClicked();
                        }
                    }
                });

                third_btn.setTextColor(context.getResources().getColor(AppResources.color.green_color_picker));
                third_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        if (listener != null) {
                            listener.onThirdBtnClicked();
                        }
                    }
                });
                try {
                    if (!((Activity) context).isFinishing()) {
                        alertDialog.show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }
    }


    /**
     * Three-button dialog in which the first two views swap roles. The ok label and the first
     * callback go on tvCancel; the cancel label and the second callback go on tvOk. hideThirdTv
     * alone decides the third button. When all three are shown, they are restacked vertically at
     * the end edge.
     */
    public static void showTitleMessageDialog(Context context, int ok, boolean okTVvisilbe, int cancel, boolean cancelTvVisibile, int third, boolean hideThirdTv, int title, int message, boolean canelable, OKCancelThirdBtnListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater li = LayoutInflater.from(context);
        View dialogLayout = li.inflate(AppResources.layout.title_message_dialog, null);

        TextView tvTitle = dialogLayout.findViewById(AppResources.id.tvTitle);
        TextView tvMessage = dialogLayout.findViewById(AppResources.id.tvMessage);
        TextView tvOk = dialogLayout.findViewById(AppResources.id.tvOk);
        TextView tvCancel = dialogLayout.findViewById(AppResources.id.tvCancel);
        TextView third_btn = dialogLayout.findViewById(AppResources.id.third_btn);
        // Label and callback stay paired. The ok text lands on tvCancel, whose handler below calls
        // onFirstBtnClicked, and the cancel text lands on tvOk, which calls onSecondBtnClicked.
        tvCancel.setText(ok);
        tvOk.setText(cancel);
        third_btn.setVisibility(View.VISIBLE);
        // Because of the swap, okTVvisilbe=true hides tvCancel, the view carrying the ok label,
        // and cancelTvVisibile=true hides tvOk.
        if (okTVvisilbe) {
            tvCancel.setVisibility(View.GONE);
        } else {
            tvCancel.setVisibility(View.VISIBLE);
        }

        if (cancelTvVisibile) {
            tvOk.setVisibility(View.GONE);
        } else {
            tvOk.setVisibility(View.VISIBLE);
        }
        // No showThirdTv override exists here: hideThirdTv=true always hides the third button.
        if (hideThirdTv) {
            third_btn.setVisibility(View.GONE);
        } else {
            third_btn.setVisibility(View.VISIBLE);
        }

        tvTitle.setText(title);
        tvMessage.setText(message);
        third_btn.setText(third);

        // With all three buttons shown, stack them vertically and align them to the end
        if (!okTVvisilbe && !cancelTvVisibile && !hideThirdTv) {
            // Assumes tvCancel's parent and the buttons' layout params are LinearLayout types. The
            // casts throw ClassCastException otherwise, and this runs outside any try block.
            LinearLayout buttonContainer = (LinearLayout) tvCancel.getParent();
            buttonContainer.setOrientation(LinearLayout.VERTICAL);
            buttonContainer.setGravity(Gravity.END);
            // Removing and re-adding appends tvCancel as the container's last child. In the
            // vertical stack, the view that fires onFirstBtnClicked therefore ends up below the
            // other two.
            buttonContainer.removeView(tvCancel);
            buttonContainer.addView(tvCancel);
            LinearLayout.LayoutParams okParams = (LinearLayout.LayoutParams) tvOk.getLayoutParams();
            okParams.gravity = Gravity.END;
            tvOk.setLayoutParams(okParams);
            LinearLayout.LayoutParams thirdParams = (LinearLayout.LayoutParams) third_btn.getLayoutParams();
            thirdParams.gravity = Gravity.END;
            third_btn.setLayoutParams(thirdParams);
            LinearLayout.LayoutParams cancelParams = (LinearLayout.LayoutParams) tvCancel.getLayoutParams();
            cancelParams.gravity = Gravity.END;
            tvCancel.setLayoutParams(cancelParams);
            tvOk.setGravity(Gravity.END);
            third_btn.setGravity(Gravity.END);
            tvCancel.setGravity(Gravity.END);
            // setTextSize(float) takes sp units, so all three labels become 14sp only in the
            // stacked case. The side-by-side case keeps the layout's sizes.
            tvOk.setTextSize(14.0f);
            third_btn.setTextSize(14.0f);
            tvCancel.setTextSize(14.0f);
        }

        builder.setView(dialogLayout);
        AlertDialog alertDialog = builder.create();
        if (alertDialog != null) {
            if (alertDialog.getWindow() != null) {
                alertDialog.setCancelable(canelable);
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        if (listener != null) {
                            listener.onFirstBtnClicked();
                        }
                    }
                });

                // The green tint goes on tvOk, which carries the second action, and on the third
                // button. tvCancel, carrying the first action, keeps the layout's color.
                tvOk.setTextColor(context.getResources().getColor(AppResources.color.green_color_picker));
                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        if (listener != null) {
                            listener.onSecondBtnClicked();
                        }
                    }
                });

                third_btn.setTextColor(context.getResources().getColor(AppResources.color.green_color_picker));
                third_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        if (listener != null) {
                            listener.onThirdBtnClicked();
                        }
                    }
                });

                try {
                    if (!((Activity) context).isFinishing()) {
                        alertDialog.show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        }
    }


    /**
     * Shortcut with every button shown. It passes false for both hide flags and for hideThirdTv,
     * so the third-button condition is always false and the third button shows whatever
     * showThirdTv is.
     */
    public static void showTitleMessageDialogForm(Context context, int ok, int cancel, int third, int title, int message,
                                                  boolean showThirdTv, boolean canelable, boolean isFormDialog,
                                                  OKCancelThirdBtnListenerLocationLeader listener) {
        showTitleMessageDialogForm(context, ok, false, cancel, false, third, false, title, message, showThirdTv, canelable, isFormDialog, listener);
    }


    /**
     * Three-button dialog with an optional extra notify-leaders action. isFormDialog selects the
     * vertical layout and makes tvNotifyLeaders visible; otherwise the standard layout is used and
     * that view is hidden if it exists. The view is also hidden when the third label equals the
     * share_to_location_leaders string. Its tap dismisses the dialog and calls
     * onLocationBtnClicked.
     */
    public static void showTitleMessageDialogForm(Context context, int ok, boolean okTvVisible, int cancel, boolean cancelTvVisibile, int third, boolean hideThirdTv,
                                                  int title, int message, boolean showThirdTv, boolean canelable, boolean isFormDialog, OKCancelThirdBtnListenerLocationLeader listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater li = LayoutInflater.from(context);
        View dialogLayout;
        // The button lookups below don't branch on the layout choice, so both layouts need the
        // same title, message and button ids.
        if (isFormDialog) {
            dialogLayout = li.inflate(AppResources.layout.title_message_dialog_vertical, null);
        } else {
            dialogLayout = li.inflate(AppResources.layout.title_message_dialog, null);
        }


        TextView tvTitle = dialogLayout.findViewById(AppResources.id.tvTitle);
        TextView tvMessage = dialogLayout.findViewById(AppResources.id.tvMessage);
        TextView tvOk = dialogLayout.findViewById(AppResources.id.tvOk);
        TextView tvCancel = dialogLayout.findViewById(AppResources.id.tvCancel);
        TextView third_btn = dialogLayout.findViewById(AppResources.id.third_btn);
        TextView notify_leaders = dialogLayout.findViewById(AppResources.id.tvNotifyLeaders);

        tvOk.setText(ok);
        tvCancel.setText(cancel);
        third_btn.setVisibility(View.VISIBLE);
        if (okTvVisible) {
            tvOk.setVisibility(View.GONE);
        } else {
            tvOk.setVisibility(View.VISIBLE);
        }

        if (cancelTvVisibile) {
            tvCancel.setVisibility(View.GONE);
        } else {
            tvCancel.setVisibility(View.VISIBLE);
        }

        if (hideThirdTv && !showThirdTv) {
            third_btn.setVisibility(View.GONE);
        } else {
            third_btn.setVisibility(View.VISIBLE);
        }

        // The null checks let a layout without tvNotifyLeaders pass through this step.
        if (isFormDialog) {
            if (notify_leaders != null) {
                notify_leaders.setVisibility(View.VISIBLE);
            }
        } else {
            if (notify_leaders != null) {
                notify_leaders.setVisibility(View.GONE);
            }
        }

        // The third button's text is set here, before the label comparison below, which reads it
        // back.
        tvTitle.setText(title);
        tvMessage.setText(message);
        third_btn.setText(third);

        // Compares the third button's current text with the string resource using equals. When
        // they match, the notify view is hidden even though isFormDialog made it visible above.
        String leaderText = context.getString(AppResources.string.share_to_location_leaders);
        if (third_btn.getText().equals(leaderText)) {
            if (notify_leaders != null)
                notify_leaders.setVisibility(View.GONE);
        }


        builder.setView(dialogLayout);
        AlertDialog alertDialog = builder.create();
        if (alertDialog != null) {
            if (alertDialog.getWindow() != null) {
                alertDialog.setCancelable(canelable);
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                // The same first/second/third mapping as the non-swapped three-button form: tvOk,
                // tvCancel, third_btn.
                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        if (listener != null) {
                            listener.onFirstBtnClicked();
                        }
                    }
                });

                tvCancel.setTextColor(context.getResources().getColor(AppResources.color.green_color_picker));
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        if (listener != null) {
                            listener.onSecondBtnClicked();
                        }
                    }
                });

                third_btn.setTextColor(context.getResources().getColor(AppResources.color.green_color_picker));
                third_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        if (listener != null) {
                            listener.onThirdBtnClicked();
                        }
                    }
                });
                // The notify handler is attached only for form dialogs, the only case in which the
                // view was made visible above. In other dialogs it gets no click handler.
                if (isFormDialog) {
                    notify_leaders.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                            if (listener != null) {
                                listener.onLocationBtnClicked();
                            }
                        }
                    });
                }
                try {
                    if (!((Activity) context).isFinishing()) {
                        alertDialog.show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Three callbacks assigned to buttons by role rather than by view id. Which view fires which
     * callback depends on the method; see the swapped variant above.
     */
    public interface OKCancelThirdBtnListener {
        void onFirstBtnClicked();

        void onSecondBtnClicked();

        void onThirdBtnClicked();
    }

    /**
     * Adds the location-leader action, which only the form variant of the notify-leaders dialog
     * fires, from tvNotifyLeaders.
     */
    public interface OKCancelThirdBtnListenerLocationLeader extends OKCancelThirdBtnListener {
        void onLocationBtnClicked();
    }


    /**
     * Shows a short custom toast pinned to the top and stretched across the width, showing the
     * message only. Any exception, including a bad resource id passed to getString, is logged and
     * no toast appears.
     */
    public static void showTitleMessageToast(Context context, int title, int message) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogLayout = inflater.inflate(AppResources.layout.title_message_toast_layout, null);

            TextView tvTitle = dialogLayout.findViewById(AppResources.id.tvTitle);
            tvTitle.setVisibility(View.GONE);
            TextView tvMessage = dialogLayout.findViewById(AppResources.id.tvMessage);

            // The title is hidden above but still resolved. An invalid title id therefore still
            // throws, and the catch drops the whole toast.
            tvTitle.setText(context.getString(title));
            tvMessage.setText(context.getString(message));


            Toast toast = new Toast(context);
            // FILL_HORIZONTAL with TOP stretches the toast across the screen width at the top
            // edge, with zero x and y offsets.
            toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(dialogLayout);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same toast, but the message is given as a plain string. The title id is still resolved
     * despite being hidden.
     */
    public static void showTitleMessageToast(Context context, int title, String message) {
        try {
            LayoutInflater inflater = LayoutInflater.from(context);
            View dialogLayout = inflater.inflate(AppResources.layout.title_message_toast_layout, null);

            TextView tvTitle = dialogLayout.findViewById(AppResources.id.tvTitle);
            tvTitle.setVisibility(View.GONE);
            TextView tvMessage = dialogLayout.findViewById(AppResources.id.tvMessage);

            tvTitle.setText(context.getString(title));
            tvMessage.setText(message);


            Toast toast = new Toast(context);
            toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(dialogLayout);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Untitled, single-button message dialog. OK only closes it, with no callback. setCancelable
     * is never called, so back and outside taps also close it. The Activity cast sits outside any
     * try, so a non-Activity context throws ClassCastException to the caller.
     */
    public static void showMessageDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater li = LayoutInflater.from(context);
        View dialogLayout = li.inflate(AppResources.layout.dialog_without_icon, null);

        TextView tvMessage = dialogLayout.findViewById(AppResources.id.tvMessage);
        TextView tvOk = dialogLayout.findViewById(AppResources.id.tvOk);

        tvMessage.setText(message);

        builder.setView(dialogLayout);
        AlertDialog alertDialog = builder.create();
        if (alertDialog != null) {
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();

                    }
                });

                // Unlike most methods here, a finishing Activity simply skips show() and nothing
                // is caught.
                if (!((Activity) context).isFinishing()) {
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * Receives the PdfItem from the caller's list at the tapped position.
     */
    public interface PdfListDialogListener {
        void onItemClicked(PdfItem item);
    }

    /**
     * Lists PDF items through PdfListAdapter; a tap reports the item and closes the list. It is
     * shown without the finishing check, and without a cancelable setting, so back and outside
     * taps close it silently.
     */
    public static void showPdfListDialog(Context context, List<PdfItem> itemList, final PdfListDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        LayoutInflater li = LayoutInflater.from(context);
        View dialogLayout = li.inflate(AppResources.layout.dialog_with_list, null);

        TextView tvTitle = dialogLayout.findViewById(AppResources.id.tvTitle);
        // setText(int) resolves the resource id to the title string.
        tvTitle.setText(AppResources.string.choose_a_file);

        ListView lvItems = dialogLayout.findViewById(AppResources.id.lvItems);
        lvItems.setAdapter(new PdfListAdapter(context, itemList));

        builder.setView(dialogLayout);
        final AlertDialog alertDialog = builder.create();
        if (alertDialog != null) {
            if (alertDialog.getWindow() != null) {

                lvItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                        if (listener != null) {
                            // The item is taken from itemList by position, so that list must keep
                            // the order the adapter was given. The callback runs before dismiss
                            // here, unlike the title-message dialogs.
                            listener.onItemClicked(itemList.get(position));
                        }
                        alertDialog.dismiss();
                    }
                });

                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                alertDialog.show();
            }
        }
    }

    /**
     * Two-button callback used by the title-message and discard dialogs. Neither method fires when
     * the dialog is cancelled by back or an outside tap.
     */
    public interface OkCancelListener {
        void onOkClicked();

        void onCancelClicked();
    }

    /**
     * Informational alert with two drawable icons and a resource title and message. Only a close
     * button dismisses it; there is no callback. show() runs unconditionally, with no finishing
     * check or try/catch.
     */
    public static void showDoubleActionAlert(Context context, int firstIcon, int secondIcon, int title, int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater li = LayoutInflater.from(context);
        View dialogLayout = li.inflate(AppResources.layout.alert_dialog_double, null);

        ImageView ivIcon1 = dialogLayout.findViewById(AppResources.id.ivIcon1);
        ImageView ivIcon2 = dialogLayout.findViewById(AppResources.id.ivIcon2);
        TextView tvTitle = dialogLayout.findViewById(AppResources.id.tvTitle);
        TextView tvMessage = dialogLayout.findViewById(AppResources.id.tvMessage);
        TextView tvClose = dialogLayout.findViewById(AppResources.id.tvClose);

        // setImageResource expects drawable ids; a bad id affects only the image, while a bad
        // string id below throws from getString.
        ivIcon1.setImageResource(firstIcon);
        ivIcon2.setImageResource(secondIcon);
        tvTitle.setText(context.getString(title));
        tvMessage.setText(context.getString(message));

        builder.setView(dialogLayout);
        AlertDialog alertDialog = builder.create();
        if (alertDialog != null) {
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                tvClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });

                alertDialog.show();
            }
        }
    }

    /**
     * Single-icon counterpart of the double alert. Unlike that one, it wraps show() in the
     * finishing check and the try/catch.
     */
    public static void showSingleActionAlert(Context context, int firstIcon, int title, int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater li = LayoutInflater.from(context);
        View dialogLayout = li.inflate(AppResources.layout.alert_dialog_single, null);

        ImageView ivIcon1 = dialogLayout.findViewById(AppResources.id.ivIcon);
        TextView tvTitle = dialogLayout.findViewById(AppResources.id.tvTitle);
        TextView tvMessage = dialogLayout.findViewById(AppResources.id.tvMessage);
        TextView tvClose = dialogLayout.findViewById(AppResources.id.tvClose);

        ivIcon1.setImageResource(firstIcon);
        tvTitle.setText(context.getString(title));
        tvMessage.setText(context.getString(message));

        builder.setView(dialogLayout);
        AlertDialog alertDialog = builder.create();
        if (alertDialog != null) {
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                tvClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });

                try {
                    if (!((Activity) context).isFinishing()) {
                        alertDialog.show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }
    }

    /**
     * Discard confirmation with OK tinted red and Cancel tinted green_color_picker. Both labels,
     * the title and the message are resource ids; otherwise it follows the title-message flow.
     */
    public static void showDiscardDialog(Context context, int okText, int cancelText, int title, int message,
                                         boolean cancelVisible, boolean canelable, OkCancelListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater li = LayoutInflater.from(context);
        View dialogLayout = li.inflate(AppResources.layout.title_message_dialog, null);

        final TextView tvTitle = dialogLayout.findViewById(AppResources.id.tvTitle);
        final TextView tvMessage = dialogLayout.findViewById(AppResources.id.tvMessage);
        final TextView tvOk = dialogLayout.findViewById(AppResources.id.tvOk);
        final TextView tvCancel = dialogLayout.findViewById(AppResources.id.tvCancel);

        tvOk.setText(okText);
        // The colors are set before the visibility checks, so they apply whether or not Cancel
        // ends up shown.
        tvOk.setTextColor(context.getResources().getColor(AppResources.color.red));
        tvCancel.setText(cancelText);
        tvCancel.setTextColor(context.getResources().getColor(AppResources.color.green_color_picker));


        if (cancelVisible) {
            tvCancel.setVisibility(View.VISIBLE);
        } else {
            tvCancel.setVisibility(View.GONE);
        }

        tvTitle.setText(title);
        tvMessage.setText(message);


        builder.setView(dialogLayout);
        final AlertDialog alertDialog = builder.create();
        if (alertDialog != null) {
            if (alertDialog.getWindow() != null) {
                alertDialog.setCancelable(canelable);
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        if (listener != null) {
                            listener.onOkClicked();
                        }
                    }
                });
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        if (listener != null) {
                            listener.onCancelClicked();
                        }
                    }
                });

                try {
                    if (!((Activity) context).isFinishing()) {
                        alertDialog.show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }

    }

    /**
     * Discard dialog with an extra hideOk flag. When hideOk is true, the OK view is hidden and
     * neither handler dismisses the dialog. Cancel then reports to the listener but leaves the
     * dialog up, and only back or an outside tap, if cancelable, closes it.
     */
    public static void showDiscardDialog(Context context, int okText, int cancelText, int title, int message, boolean cancelVisible, boolean canelable, boolean hideOk, OkCancelListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater li = LayoutInflater.from(context);
        View dialogLayout = li.inflate(AppResources.layout.title_message_dialog, null);

        final TextView tvTitle = dialogLayout.findViewById(AppResources.id.tvTitle);
        final TextView tvMessage = dialogLayout.findViewById(AppResources.id.tvMessage);
        final TextView tvOk = dialogLayout.findViewById(AppResources.id.tvOk);
        final TextView tvCancel = dialogLayout.findViewById(AppResources.id.tvCancel);

        tvOk.setText(okText);
        tvOk.setTextColor(context.getResources().getColor(AppResources.color.red));
        tvCancel.setText(cancelText);
        tvCancel.setTextColor(context.getResources().getColor(AppResources.color.green_color_picker));


        if (cancelVisible) {
            tvCancel.setVisibility(View.VISIBLE);
        } else {
            tvCancel.setVisibility(View.GONE);
        }

        if (hideOk) {
            tvOk.setVisibility(View.GONE);
        } else {
            tvOk.setVisibility(View.VISIBLE);
        }

        tvTitle.setText(title);
        tvMessage.setText(message);


        builder.setView(dialogLayout);
        final AlertDialog alertDialog = builder.create();
        if (alertDialog != null) {
            if (alertDialog.getWindow() != null) {
                alertDialog.setCancelable(canelable);
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Worked cases: with hideOk=false, either tap closes the dialog and then
                        // calls the listener. With hideOk=true, only the callback runs, so a
                        // Cancel tap leaves the dialog on screen.
                        if (!hideOk) {
                            alertDialog.dismiss();
                        }
                        if (listener != null) {
                            listener.onOkClicked();
                        }
                    }
                });
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!hideOk) {
                            alertDialog.dismiss();
                        }
                        if (listener != null) {
                            listener.onCancelClicked();
                        }
                    }
                });

                try {
                    if (!((Activity) context).isFinishing()) {
                        alertDialog.show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }

    }


    /**
     * Remark dialog with a title, a message and a hinted text field. OK closes the dialog only
     * when the remark is non-blank, but it reports the trimmed remark on every tap, blank or not.
     */
    public static void showTitleMessageRemarkDialog(Context context, int ok, int cancel, String title, String message, String hint, boolean showCancel,
                                                    boolean cancelable, final AlertDialogListener dialogListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater li = LayoutInflater.from(context);
        View dialogLayout = li.inflate(AppResources.layout.layout_return_form, null);

        TextView tvTitle = dialogLayout.findViewById(AppResources.id.tvTitle);
        TextView tvMessage = dialogLayout.findViewById(AppResources.id.tvMessage);
        TextView tvOk = dialogLayout.findViewById(AppResources.id.tvOk);
        TextView tvCancel = dialogLayout.findViewById(AppResources.id.tvCancel);
        final EditText etRemark = dialogLayout.findViewById(AppResources.id.etRemark);

        etRemark.setHint(hint);

        // The label ids are resolved outside the try block, so a bad id throws to the caller.
        tvOk.setText(ok);
        tvCancel.setText(cancel);

        if (showCancel) {
            tvCancel.setVisibility(View.VISIBLE);
        } else {
            tvCancel.setVisibility(View.GONE);
        }

        tvTitle.setText(title);
        tvMessage.setText(message);


        builder.setView(dialogLayout);
        final AlertDialog alertDialog = builder.create();
        if (alertDialog != null) {
            if (alertDialog.getWindow() != null) {
                alertDialog.setCancelable(cancelable);
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Examples: "  ok  " trims to "ok", so the dialog closes and the listener
                        // gets "ok". "   " trims to "", so the dialog stays open and the listener
                        // still gets the empty string.
                        if (!etRemark.getText().toString().trim().isEmpty()) {
                            alertDialog.dismiss();
                        }
                        if (dialogListener != null) {
                            dialogListener.onOkClicked(etRemark.getText().toString().trim());
                        }
                    }
                });

                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        if (dialogListener != null) {
                            dialogListener.onCancelClicked();
                        }
                    }
                });
                try {
                    if (!((Activity) context).isFinishing()) {
                        alertDialog.show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }
        }
    }

    /**
     * Variant that also lists FormSection entries as single-choice radio rows, each showing the
     * section title and its user name. Every radio tap reports its section through
     * onSectionClicked. An empty list adds no rows. OK and Cancel behave as in the plain remark
     * dialog.
     */
    public static void showTitleMessageRemarkDialog(Context context, int ok, int cancel, String title, String message, String hint, boolean showCancel,
                                                    boolean cancelable, ArrayList<FormSection> sectionArrayList, final AlertDialogFormSectionListener dialogListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater li = LayoutInflater.from(context);
        View dialogLayout = li.inflate(AppResources.layout.layout_return_form, null);

        TextView tvTitle = dialogLayout.findViewById(AppResources.id.tvTitle);
        TextView tvMessage = dialogLayout.findViewById(AppResources.id.tvMessage);
        TextView tvOk = dialogLayout.findViewById(AppResources.id.tvOk);
        TextView tvCancel = dialogLayout.findViewById(AppResources.id.tvCancel);
        final EditText etRemark = dialogLayout.findViewById(AppResources.id.etRemark);
        // The section rows go into this table; the lookup assumes layout_return_form defines
        // sectionTl.
        TableLayout tableLayout = dialogLayout.findViewById(AppResources.id.sectionTl);

        etRemark.setHint(hint);

        tvOk.setText(ok);
        tvCancel.setText(cancel);

        // Holds each row at the same index as its section. The radio handler relies on this to
        // find the buttons it checks and unchecks.
        ArrayList<View> viewArrayList = new ArrayList<>();


        for (int i = 0; i < sectionArrayList.size(); i++) {
            // A copy of the loop index for the anonymous listener, which can capture only
            // effectively final locals.
            final int I = i;
            TableRow tableRow = new TableRow(context);

            final TableRow.LayoutParams layoutParams = new TableRow.LayoutParams();
            layoutParams.height = TableRow.LayoutParams.WRAP_CONTENT;
            layoutParams.width = TableRow.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.LEFT;

            // Inflated with tableRow as the parent but not attached, so its layout params resolve
            // against TableRow. It is added below with explicit wrap-content params.
            final View sectionView = LayoutInflater.from(context).inflate(AppResources.layout.view_return_to_any, tableRow, false);
            tableRow.setOrientation(TableRow.VERTICAL);
            final RadioButton radioButton = (RadioButton) sectionView.findViewById(AppResources.id.return_radio_button);
            TextView userName = (TextView) sectionView.findViewById(AppResources.id.return_user_name);

            // Each row shows the section title on the radio itself and the user name in a separate
            // text view.
            radioButton.setText(sectionArrayList.get(i).getTitle());
            userName.setText(sectionArrayList.get(i).getUserName());

            tableRow.addView(sectionView, layoutParams);
            viewArrayList.add(tableRow);

            // The radios sit in separate rows, so no RadioGroup keeps them exclusive; the handler
            // does it by hand. After reporting the section, it checks the tapped radio and
            // unchecks every other one. With three sections and a tap on index 1, radios 0 and 2
            // are unchecked and 1 is checked.
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialogListener.onSectionClicked(sectionArrayList.get(I));
                    for (int i = 0; i < sectionArrayList.size(); i++) {
                        if (i != I) {
                            // Reaches the radio as the first child of the ConstraintLayout that is
                            // the row's first child. The casts require view_return_to_any to have
                            // a ConstraintLayout root with the radio as its first child.
                            RadioButton radioButton = (RadioButton) ((ConstraintLayout) ((ViewGroup) viewArrayList.get(i)).getChildAt(0)).getChildAt(0);
                            radioButton.setChecked(false);
                        } else {
                            RadioButton radioButton = (RadioButton) ((ConstraintLayout) ((ViewGroup) viewArrayList.get(i)).getChildAt(0)).getChildAt(0);
                            radioButton.setChecked(true);
                        }
                    }
                }
            });
            // Inserting at index i places the section rows in list order, ahead of any children
            // the table layout already holds.
            tableLayout.addView(tableRow, i);
        }


        // The Cancel visibility is decided after the rows are built; it doesn't depend on the
        // sections.
        if (showCancel) {
            tvCancel.setVisibility(View.VISIBLE);
        } else {
            tvCancel.setVisibility(View.GONE);
        }

        tvTitle.setText(title);
        tvMessage.setText(message);


        builder.setView(dialogLayout);
        final AlertDialog alertDialog = builder.create();
        if (alertDialog != null) {
            if (alertDialog.getWindow() != null) {
                alertDialog.setCancelable(cancelable);
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                tvOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Same trimmed rule as the plain remark dialog: only a non-blank remark
                        // closes the dialog, but the listener is called on every tap.
                        if (!etRemark.getText().toString().trim().isEmpty()) {
                            alertDialog.dismiss();
                        }
                        if (dialogListener != null) {
                            dialogListener.onOkClicked(etRemark.getText().toString().trim());
                        }
                    }
                });

                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Cancel always closes the dialog, whatever the remark or the selected
                        // section; the selection is not reported again.
                        alertDialog.dismiss();
                        if (dialogListener != null) {
                            dialogListener.onCancelClicked();
                        }
                    }
                });
                try {
                    if (!((Activity) context).isFinishing()) {
                        alertDialog.show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }
        }
    }

}
