/*
 * Shows one badge in a dialog: an image and two text labels filled by initBadgeView, plus a
 * dismiss label whose click is passed to the hosting Context. When the view is inflated from XML,
 * that Context must implement OnInteractionListener.
 */
package com.renrirel.knownuggetssdk.views.badge;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

public class BadgeDialogView extends RelativeLayout {

    public BadgeDialogView(Context context) {
        super(context);
    }

    private OnInteractionListener listener;
    private SimpleDraweeView imageView;
    private TextView textLabel,messageLabel, dismissLabel;

    /**
     * Casts the Context to the listener before inflating anything, so a host that does not
     * implement it fails here with a RuntimeException rather than at the first dismiss click.
     */
    public BadgeDialogView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        if (context instanceof OnInteractionListener) {
            this.listener = (OnInteractionListener) context;

        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFeedInteractionListener");
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(AppResources.layout.view_badgedialog, this, true);

        imageView = findViewById(AppResources.id.badge_imgView);
        messageLabel = findViewById(AppResources.id.badge_messageLabel);
        textLabel = findViewById(AppResources.id.badge_textLabel);
        dismissLabel = findViewById(AppResources.id.dismissLabel);

        dismissLabel.setOnClickListener(v-> listener.badgeDismiss());
    }

    /**
     * Call after the two-argument constructor has looked up the views. The image loads
     * progressively from the given string, and the two texts replace whatever the labels held.
     */
    public void initBadgeView(String image, String message, String text) {

        ImageLoaderUtils.setProgressiveImage(imageView, image);

        textLabel.setText(text);
        messageLabel.setText(message);
    }

    public interface OnInteractionListener {

        public void badgeDismiss();
    }
}
