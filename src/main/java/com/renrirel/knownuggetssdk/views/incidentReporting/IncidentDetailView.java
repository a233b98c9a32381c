/*
 * Renders a read-only detail screen for one incident record taken from the hosting Activity's
 * intent extras, and opens that record's attachment when its label is tapped. Each constructor
 * calls init, which inflates the layout, binds the text views, reads the serialized "nugget" and
 * "user" extras and, when a nugget is present, runs showNugget to fill every field. A tap on the
 * attachment label goes through onClick to openAttachment, which chooses an audio dialog, an image
 * carousel Activity or a video player Activity from the record's type string.
 */
package com.renrirel.knownuggetssdk.views.incidentReporting;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.activities.CarouselActivity;
import com.renrirel.knownuggetssdk.activities.VideoPlayerActivity;
import com.renrirel.knownuggetssdk.modelClasses.ImageItem;
import com.renrirel.knownuggetssdk.modelClasses.Nugget;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.AlertDialogHelper;
import com.renrirel.knownuggetssdk.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import app.audio.AudioPlayerDialog;

public class IncidentDetailView extends ScrollView implements View.OnClickListener {

    /**
     * Interface with no methods; init casts the context to it, so the hosting context must
     * implement it or construction throws ClassCastException.
     */
    public interface IncidentDetailViewListener {
    }

    /**
     * These type strings are compared case-insensitively with nugget.getType() in
     * showAttachmentLabel and openAttachment, so "INCIDENT-AUDIO-ONLY" matches audioOnlyType.
     */
    private final String textOnlyType = "incident-text-only";
    private final String audioOnlyType = "incident-audio-only";
    private final String videoOnlyType = "incident-video-only";
    private final String imageTextType = "incident-image-text";
    private IncidentDetailViewListener listener;
    /**
     * Set once in init from the "nugget" extra; the show methods are reached only after it is
     * found non-null.
     */
    private Nugget nugget;
    private User user;

    private TextView incidentTypeText, titleText, statusText,
            descriptionText, createdAtText, locationText, attachmentText, resolvedByText, commentText;

    public IncidentDetailView(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * The context is cast to IncidentDetailViewListener, and getContext() is cast to Activity to
     * read its intent, so the host must be an Activity implementing the listener.
     */
    private void init(Context context, AttributeSet attrs) {
        listener = (IncidentDetailViewListener) context;
        // With attachToRoot true the inflated layout is added inside this ScrollView, so
        // findViewById on the returned view searches this view's children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_incident_detail, this, true);
        if (view != null) {
            bindViews(view);
            // The extras come from the Activity's launching intent; with no extras or no "nugget"
            // entry, every view keeps the text its layout defines.
            Bundle bundle = ((Activity) getContext()).getIntent().getExtras();
            if (bundle != null) {
                nugget = (Nugget) bundle.getSerializable("nugget");
                user = (User) bundle.getSerializable("user");

                if (nugget != null) {
                    showNugget();
                }

            }
        }
    }

    /**
     * A null comment and an empty comment both fall back to the na string resource; notes,
     * incident type and location use the same rule.
     */
    private void showComment() {
        if (nugget.getComment() != null && !nugget.getComment().isEmpty()) {
            commentText.setText(nugget.getComment());
        } else {
            commentText.setText(R.string.na);
        }
    }

    /**
     * A createdAt of zero or less is treated as absent and leaves the view untouched instead of
     * showing na. The value is read as epoch milliseconds in the default time zone, and a
     * lowercase am or pm marker is upper-cased, so 01:05:09 pm is shown as "<date> at 01:05:09
     * PM".
     */
    private void showCreatedAt() {
        if (nugget.getCreatedAt() > 0) {
            try {
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                calendar.setTimeInMillis(nugget.getCreatedAt());
                String dateString = DateFormat.format("MMM dd, yyyy", calendar).toString();
                String timeString = DateFormat.format("hh:mm:ss a", calendar).toString().replace("am", "AM").replace("pm", "PM");
                createdAtText.setText(String.format("%s at %s", dateString, timeString));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showNotes() {
        if (nugget.getNotes() != null && !nugget.getNotes().isEmpty()) {
            descriptionText.setText(nugget.getNotes());
        } else {
            descriptionText.setText(R.string.na);
        }
    }

    /**
     * Each step writes to a different view, so no step depends on another having run first.
     */
    private void showNugget() {
        showIncidentType();
        titleText.setText(nugget.getName());
        showCreatedAt();
        showStatus();
        showNotes();
        showLocation();
        showResolvedBy();
        showComment();
        showAttachmentLabel();
    }

    private void showIncidentType() {
        if (nugget.getIncidentType() != null && !nugget.getIncidentType().isEmpty()) {
            incidentTypeText.setText(nugget.getIncidentType());
        } else {
            incidentTypeText.setText(R.string.na);
        }
    }

    private void showLocation() {
        if (nugget.getIncidentLocation() != null && !nugget.getIncidentLocation().isEmpty()) {
            locationText.setText(nugget.getIncidentLocation());
        } else {
            locationText.setText(R.string.na);
        }
    }

    /**
     * Text-only records hide the label, and each of the three media types shows it with its own
     * prompt. A type that matches none of the four constants leaves the label's visibility and
     * text as the layout set them.
     */
    private void showAttachmentLabel() {
        if (nugget.getType().equalsIgnoreCase(textOnlyType)) {
            attachmentText.setVisibility(GONE);
        } else if (nugget.getType().equalsIgnoreCase(audioOnlyType)) {
            attachmentText.setVisibility(VISIBLE);
            attachmentText.setText(R.string.open_audio_attachment);
        } else if (nugget.getType().equalsIgnoreCase(imageTextType)) {
            attachmentText.setVisibility(VISIBLE);
            attachmentText.setText(R.string.view_image_attachment);
        } else if (nugget.getType().equalsIgnoreCase(videoOnlyType)) {
            attachmentText.setVisibility(VISIBLE);
            attachmentText.setText(R.string.view_video_attachment);
        }
    }

    /**
     * Resolution appears only when a resolver name is present and resolvedAt is positive; for
     * example a resolver at 09:30:00 am is shown as "<name> on <date> at 09:30:00 AM". If either
     * value is missing, na is shown.
     */
    private void showResolvedBy() {
        if (nugget.getResolvedByUserName() != null && !nugget.getResolvedByUserName().isEmpty() && nugget.getResolvedAt() > 0) {
            try {
                Calendar calendar = Calendar.getInstance(Locale.getDefault());
                calendar.setTimeInMillis(nugget.getResolvedAt());
                String dateString = DateFormat.format("MMM dd, yyyy", calendar).toString();
                String timeString = DateFormat.format("hh:mm:ss a", calendar).toString().replace("am", "AM").replace("pm", "PM");

                resolvedByText.setText(String.format("%s on %s", nugget.getResolvedByUserName(), String.format("%s at %s", dateString, timeString)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            resolvedByText.setText(R.string.na);
        }
    }

    /**
     * The status is upper-cased with the default locale, so "open" becomes "OPEN"; a null or empty
     * status leaves the layout text in place.
     */
    private void showStatus() {
        if (nugget.getStatus() != null && !nugget.getStatus().isEmpty()) {
            statusText.setText(nugget.getStatus().toUpperCase());
        }
    }

    /**
     * Only the attachment label is given this listener in bindViews, so clicks on any other id are
     * ignored.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tvOpenAttachment) {
            openAttachment();
        }
    }

    public IncidentDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Must run before any show method, because those methods write to these fields.
     */
    private void bindViews(View view) {
        incidentTypeText = view.findViewById(R.id.tvIncidentType);
        titleText = view.findViewById(R.id.tvTitle);
        statusText = view.findViewById(R.id.tvStatus);
        descriptionText = view.findViewById(R.id.tvDescription);
        createdAtText = view.findViewById(R.id.tvCreatedAt);
        locationText = view.findViewById(R.id.tvLocation);
        resolvedByText = view.findViewById(R.id.tvResolvedBy);
        commentText = view.findViewById(R.id.tvComment);

        attachmentText = view.findViewById(R.id.tvOpenAttachment);
        attachmentText.setOnClickListener(this);
    }

    public IncidentDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The audio and video branches use only the first entry of their list and pass its url and
     * length on unchanged. Both need a network connection and show the no-internet dialog without
     * one; audio checks this before reading the payload, and video checks it around the payload
     * read. The image branch has no network check, collects the url of every image, and starts the
     * carousel only if at least one url was collected.
     */
    private void openAttachment() {
        if (nugget.getType().equalsIgnoreCase(audioOnlyType)) {
            if (!NetworkUtils.isNetworkConnected(getContext())) {
                AlertDialogHelper.showTitleMessageDialog(getContext(), R.string.no_internet_connection,
                        R.string.please_connect_try_again, false, true, null);
                return;
            }
            if (nugget.getPayload() != null && nugget.getPayload().getAudio() != null && !nugget.getPayload().getAudio().isEmpty()) {
                String mediaUrl = nugget.getPayload().getAudio().get(0).getUrl();
                if (mediaUrl != null && !mediaUrl.isEmpty()) {
                    double mediaLength = nugget.getPayload().getAudio().get(0).getLength();

                    // The dialog is created, loaded and shown before the dismiss listener is
                    // attached, and that listener's body is empty.
                    final AudioPlayerDialog audioPlayerDialog = AudioPlayerDialog.create(getContext(), R.style.BottomSheetDialogTheme);
                    audioPlayerDialog.loadMedia(mediaUrl, mediaLength);
                    audioPlayerDialog.show();
                    audioPlayerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                }
            }
        } else if (nugget.getType().equalsIgnoreCase(imageTextType)) {
            Intent intent = new Intent(getContext(), CarouselActivity.class);
            ArrayList<String> urls = new ArrayList<>();
            if (nugget.getPayload() != null && nugget.getPayload().getImages() != null) {
                for (ImageItem imageItem : nugget.getPayload().getImages()) {
                    urls.add(imageItem.getUrl());
                }
            }
            if (!urls.isEmpty()) {
                intent.putStringArrayListExtra("urls", urls);
                getContext().startActivity(intent);
            }
        } else if (nugget.getType().equalsIgnoreCase(videoOnlyType)) {
            if (NetworkUtils.isNetworkConnected(getContext())) {
                if (nugget.getPayload() != null && nugget.getPayload().getVideo() != null && !nugget.getPayload().getVideo().isEmpty()) {
                    String mediaUrl = nugget.getPayload().getVideo().get(0).getUrl();
                    if (mediaUrl != null && !mediaUrl.isEmpty()) {
                        double mediaLength = nugget.getPayload().getVideo().get(0).getLength();
                        Intent intent = new Intent(getContext(), VideoPlayerActivity.class);
                        // VideoPlayerActivity receives the url and the length under the
                        // "media_url" and "media_length" keys.
                        Bundle bundle = new Bundle();
                        bundle.putString("media_url", mediaUrl);
                        bundle.putDouble("media_length", mediaLength);

                        intent.putExtras(bundle);
                        getContext().startActivity(intent);
                    }
                }
            } else {
                AlertDialogHelper.showTitleMessageDialog(getContext(), R.string.no_internet_connection,
                        R.string.please_connect_try_again, false, true, null);
            }
        }
    }

}
