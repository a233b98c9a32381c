/*
 * Shows a points reward after a nugget event and records the event in Firebase Realtime Database.
 * showGamificationAlert looks up the points in a cached nested map of classification type, sub
 * type and event; when found it shows a toast or a dialog and then writes a userEvents record, and
 * when not found it calls the listener's onOkClicked at once. In the toast path with points found
 * the listener is never called. getGamificationPointsFromDatabase reads the same kind of value
 * asynchronously from the organization's tree, with -1 standing for absence or failure.
 */
package com.renrirel.knownuggetssdk.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import bolts.Task;
import bolts.TaskCompletionSource;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.internal.LinkedTreeMap;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.KnowNuggetsSDK;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;

import java.util.HashMap;

public class GamificationPopupUtils {

    /**
     * Lets the caller carry on as if the user had closed a popup; a null listener is ignored.
     */
    private static void doFailureOKClick(GamificationPopupListener listener) {

        if (listener != null) {
            listener.onOkClicked();
        }
    }
    
    /**
     * Writes nothing unless context, nugget and a non-empty classification type and key are all
     * present.
     */
    private static void gamificationRequest(Context context, Nugget nugget, String event, int point) {

        if (context != null && nugget != null && nugget.getClassificationType() != null && !nugget.getClassificationType().isEmpty() && nugget.getKey() != null && !nugget.getKey().isEmpty()) {

            String organization = DataUtils.getOrganization(context);

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put("classificationType", nugget.getClassificationType());
            eventMap.put("organization", organization);
            eventMap.put("userId", Helper.getUserUid(context));
            eventMap.put("nuggetId", nugget.getKey());
            eventMap.put("event", event);
            // ServerValue.TIMESTAMP is a placeholder that the database replaces with server time
            // on write.
            eventMap.put("createdAt", ServerValue.TIMESTAMP);
            eventMap.put("points", point);
            eventMap.put("subType", nugget.getType());

            // The id joins nugget key, user id and event, for example "n1-u7-viewed", so repeating
            // the same event on the same nugget overwrites one record instead of adding another.
            String eventId = nugget.getKey() + "-" + Helper.getUserUid(context) + "-" + event;

            Log.d("gamificationRequest", "" + eventMap);

            // No completion listener is attached, so the write's success or failure is not
            // observed here.
            FirebaseDatabase.getInstance(KnowNuggetsSDK.getInstance().getAppInstance(context)).getReference()
                    .child("userEvents")
                    .child(eventId)
                    .setValue(eventMap);
        }
    }

    /**
     * Walks map[classificationType][subType][event] and rounds the leaf number: 10.0 gives 10 and
     * 2.5 gives 3. Returns -1 when any level is missing, so a stored -1 cannot be told apart from
     * absence. A non-map level or non-Double leaf throws ClassCastException, which
     * showGamificationAlert catches without calling the listener.
     */
    private static int getGamificationPoints(Context context, String classificationType, String subType, String event) {

        HashMap<String, Object> mapPoints = Helper.getGamificationPoint(context);

        if (mapPoints != null && mapPoints.containsKey(classificationType)) {

            LinkedTreeMap<String, Object> mapSubType = (LinkedTreeMap<String, Object>) mapPoints.get(classificationType);

            if (mapSubType != null && mapSubType.containsKey(subType)) {

                LinkedTreeMap<String, Object> mapEvent = (LinkedTreeMap<String, Object>) mapSubType.get(subType);

                if (mapEvent != null && mapEvent.containsKey(event)) {

                    double doublePoints = (double) mapEvent.get(event);

                    return (int) Math.round(doublePoints);
                }
            }
        }

        return -1;
    }

    /**
     * Reads clientOrg/organization/gamification/points/type/subType/event once; keepSynced keeps
     * that path cached so later reads can be served locally. Completes with the value as a long,
     * or -1 when the value is absent, is not a Long (a stored 2.5 comes back as Double) or the
     * read is cancelled.
     */
    private static Task<Long> getGamificationPointsFromDatabase(Context context, String classificationType, String subType, String event) {

        final TaskCompletionSource<Long> taskSource = new TaskCompletionSource<>();

        String organization = DataUtils.getOrganization(context);

        final DatabaseReference subOrgRef = Helper.clientOrgRef(context).child(organization).child("gamification").child("points").child(classificationType).child(subType).child(event);

        subOrgRef.keepSynced(true);

        final ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                // Removing the listener first makes this a one-shot read; a later change would
                // otherwise call setResult on an already completed source, which throws.
                subOrgRef.removeEventListener(this);

                if (snapshot.getValue() != null) {

                    long points = -1;

                    try {

                        points = (long) snapshot.getValue();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    taskSource.setResult(points);

                } else {
                    taskSource.setResult((long) -1);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

                taskSource.setResult((long) -1);
            }
        };

        subOrgRef.addValueEventListener(valueEventListener);

        return taskSource.getTask();
    }

    /**
     * Called when the user confirms the dialog, or at once when no points are configured for the
     * event.
     */
    public interface GamificationPopupListener {
        void onOkClicked();
    }

    /**
     * Only the exact values "toast" and "popup" act; any other type returns without calling the
     * listener, and a null type or nugget throws NullPointerException, which is caught and logged.
     * The popup is shown before the event is written.
     */
    public static void showGamificationAlert(final Context context, final Nugget nugget, final String gamificationPopupType, final String popupMessage, final String event, final GamificationPopupListener listener) {

        try {
            if (gamificationPopupType.equals("toast")) {

                final int points = getGamificationPoints(context, nugget.getClassificationType(), nugget.getType(), event);

                // -1 means no points are configured for this classification type, sub type and
                // event.
                if (points != -1) {

                    showGamificationToastPopup(context, points, popupMessage);

                    gamificationRequest(context, nugget, event, points);

                } else {
                    doFailureOKClick(listener);
                }
            } else if (gamificationPopupType.equals("popup")) {

                final int points = getGamificationPoints(context, nugget.getClassificationType(), nugget.getType(), event);

                if (points != -1) {

                    showGamificationDialogPopup(context, false, points, popupMessage, listener);

                    gamificationRequest(context, nugget, event, points);

                } else {

                    doFailureOKClick(listener);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The score shows as "+N", so 10 becomes "+10". Callers pass false for isCancelable, so the
     * dialog closes only through OK, which dismisses it before notifying the listener.
     */
    private static void showGamificationDialogPopup(Context context, boolean isCancelable, int score, String message, final GamificationPopupListener okListener) {

        try {

            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            final View view = LayoutInflater.from(context).inflate(AppResources.layout.gamification_alert_dialog_single, null);

            TextView tvUserScore = view.findViewById(AppResources.id.tvUserScore);
            tvUserScore.setText(String.format("+%s", score));

            TextView tvMessage = view.findViewById(AppResources.id.tvMessage);
            tvMessage.setText(message);

            final TextView ok = view.findViewById(AppResources.id.tvOk);

            builder.setView(view);
            builder.setCancelable(isCancelable);

            final AlertDialog dialog = builder.create();

            // With no window the dialog is never shown and the listener is never called.
            if (dialog != null && dialog.getWindow() != null) {

                // A transparent window background removes the default dialog frame so only the
                // inflated layout is drawn.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                        if (okListener != null) {
                            okListener.onOkClicked();
                        }
                    }
                });

                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The text is the you_have_earned string, then "+N" with a fixed character, then the message;
     * 5 points give "<you_have_earned> +5… <message>". The toast spans the bottom edge at full
     * width for the long duration.
     */
    private static void showGamificationToastPopup(Context context, int points, String message) {

        try {

            final View toastLayout = LayoutInflater.from(context).inflate(AppResources.layout.micro_notification_layout, null);

            final TextView message1 = toastLayout.findViewById(AppResources.id.tvMessage);

            message1.setText(String.format("%s +%d\uD83C\uDF1F %s", context.getString(AppResources.string.you_have_earned), points, message));

            Toast toast = new Toast(context);

            toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(toastLayout);
            toast.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
