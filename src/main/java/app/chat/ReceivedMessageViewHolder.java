/*
 * Binds one received chat message to a recycled list row and routes taps on it to a
 * ChatMessageAdapter.Listener. bind() first hides every content view and then shows one body:
 * text, then video, image, preview, GIF, PDF and audio, in that order of precedence. It then fills
 * the reply preview and the timestamp. The click handlers read the message field that bind()
 * stores, so bind() must run before any tap. A static ExoPlayer shared by all instances, together
 * with ChatAudioPlayerView's static lastPlayer and playerCallback, keeps one audio clip playing at
 * a time: the previous player is paused whenever a new one becomes available.
 */
package app.chat;

import android.graphics.Typeface;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.customViews.ChatAudioPlayerView;
import com.renrirel.knownuggetssdk.modelClasses.ChatMessage;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.utils.CustomFonts;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;
import com.renrirel.knownuggetssdk.utils.UIUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import chat.ChatMessageAdapter;
import recycler.ContextViewHolder;

public class ReceivedMessageViewHolder extends ContextViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private TextView timeText, messageText, forwardedText, pdfTitleText, docSizeText, userNameText, replyMessageText;
    private SimpleDraweeView imageView, videoThumbnail, replyImageView;
    private ChatAudioPlayerView audioPlayerView;
    private ConstraintLayout receivedLayout, replyLayout;
    private LinearLayout pdfLayout, audioLayout;
    private FrameLayout videoLayout;
    private ChatMessage message;
    private ChatMessageAdapter.Listener listener;
    private User user;
    private ImageView deleteIcon;

    /**
     * Static, so one value is shared by every instance of this holder. It holds the player that is
     * paused when ChatAudioPlayerView reports a newly available player.
     */
    private static ExoPlayer sharedPlayer;

    static ExoPlayer getSharedPlayer() {
        return sharedPlayer;
    }

    /**
     * Package-private so the anonymous callback set in bind() can swap the shared player without
     * holding a reference to any one row.
     */
    static void setSharedPlayer(ExoPlayer player) {
        sharedPlayer = player;
    }

    /**
     * The user is only used for the sender name shown in reply previews whose author is not the
     * signed-in user. The listener may be null; every handler checks it before calling it.
     */
    public ReceivedMessageViewHolder(View itemView, User user, ChatMessageAdapter.Listener listener) {
        super(itemView);
        this.listener = listener;
        this.user = user;
        initViews(itemView);
    }

    /**
     * Every looked-up view is dereferenced unconditionally below, so the inflated layout must
     * contain each of these ids or construction throws a NullPointerException.
     */
    private void initViews(View view) {

        messageText = view.findViewById(R.id.tvMessage);
        forwardedText = view.findViewById(R.id.tvForwarded);
        timeText = view.findViewById(R.id.tvTime);

        imageView = view.findViewById(R.id.ivImage);
        receivedLayout = view.findViewById(R.id.received_layout);
        pdfLayout = view.findViewById(R.id.pdfLayout);
        pdfTitleText = view.findViewById(R.id.pdfTitleTv);
        docSizeText = view.findViewById(R.id.doc_size);
        videoLayout = view.findViewById(R.id.received_message_videoLayout);
        videoThumbnail = view.findViewById(R.id.received_msg_video_thumbnail_sdv);

        audioLayout = view.findViewById(R.id.audioLayout);
        audioPlayerView = view.findViewById(R.id.llAudio);

        userNameText = view.findViewById(R.id.originalMessageUserName);
        replyMessageText = view.findViewById(R.id.replayMessageText);

        replyLayout = view.findViewById(R.id.replyMessageLayout);
        replyImageView = view.findViewById(R.id.replyImageSdv);

        deleteIcon = view.findViewById(R.id.ivDelete);

        audioPlayerView.setLongClickable(true);
        // This one instance handles every click and long click and tells the sources apart by view
        // id in onClick and onLongClick.
        audioLayout.setOnClickListener(this);
        audioLayout.setOnLongClickListener(this);
        messageText.setOnLongClickListener(this);
        messageText.setOnClickListener(this);
        replyLayout.setOnClickListener(this);
        imageView.setOnClickListener(this);
        receivedLayout.setOnLongClickListener(this);
        pdfLayout.setOnClickListener(this);
        pdfLayout.setOnLongClickListener(this);
        videoLayout.setOnClickListener(this);
        videoLayout.setOnLongClickListener(this);
        imageView.setOnLongClickListener(this);
        replyLayout.setOnLongClickListener(this);
        audioPlayerView.setOnLongClickListener(this);
    }

    /**
     * When the reply's author equals the signed-in uid, the localized "you" string is shown.
     * Otherwise the other user's first and last name, joined by a space, is shown. If user is null
     * the label keeps whatever text the recycled row had before.
     */
    private void setSenderName(ChatMessage replyMsg) {

        if (userNameText != null) {
            if (replyMsg.getAuthor() != null && replyMsg.getAuthor() instanceof String && replyMsg.getAuthor().equals(Helper.getUserUid(getContext()))) {
                userNameText.setText(R.string.you);
            } else {
                if (user != null) {
                    userNameText.setText(user.getFirstName() + " " + user.getLastName());
                }
            }
        }
    }

    @Override
    public void onClick(View view) {

        // The image URL takes precedence over the GIF URL. The listener gets a one-element list
        // with start index 0, and the running audio is paused only when the listener is called.
        if (view.getId() == R.id.ivImage) {
            if (listener != null) {
                if (message.getImageURL() != null && !message.getImageURL().isEmpty()) {
                    List<String> list = new ArrayList<>();
                    list.add(0, message.getImageURL());
                    listener.onImageClicked(message, list, 0);
                    pauseAudio();
                } else if (message.getGifURL() != null && !message.getGifURL().isEmpty()) {
                    List<String> list = new ArrayList<>();
                    list.add(0, message.getGifURL());
                    listener.onImageClicked(message, list, 0);
                    pauseAudio();
                }
            }
        } else if (view.getId() == R.id.pdfLayout) {
            if (listener != null) {
                listener.onItemClicked(message);
                pauseAudio();
            }
        } else if (view.getId() == R.id.received_message_videoLayout) {
            if (listener != null) {
                listener.onItemClicked(message);
                pauseAudio();
            }
        } else if (view.getId() == R.id.replyMessageLayout) {
            // This is the only branch that guards against a null message. The other branches
            // assume bind() has already run.
            if (listener != null && message != null) {
                listener.onReplyLayoutClicked(message.getReplyFor());
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Text-only rows report the long press through the row container. Media rows are reported
        // through their own views instead, so the same press is not sent twice.
        if (view.getId() == R.id.received_layout) {
            if (listener != null) {
                if (message.getImageURL() != null && !message.getImageURL().isEmpty() || message.getVideoURL() != null && !message.getVideoURL().isEmpty() || message.getAudioURL() != null && !message.getAudioURL().isEmpty() || message.getPdfURL() != null && !message.getPdfURL().isEmpty()) {
                    // Media messages handle their long clicks on their own views
                } else {
                    listener.onItemLongClicked(message, false, false, getAdapterPosition());
                }
            }
        } else if (view.getId() == R.id.tvMessage) {
            if (listener != null) {
                listener.onItemLongClicked(message, false, false, getAdapterPosition());
            }
        } else if (view.getId() == R.id.ivImage) {
            if (listener != null) {
                // Image long presses always pass true as the third argument. Text and PDF presses
                // pass false.
                listener.onItemLongClicked(message, false, true, getAdapterPosition());
            }
        } else if (view.getId() == R.id.pdfLayout) {
            if (listener != null) {
                listener.onItemLongClicked(message, false, false, getAdapterPosition());
            }
        } else if (view.getId() == R.id.received_message_videoLayout || view.getId() == R.id.audioLayout || view.getId() == R.id.llAudio || view.getId() == R.id.replyMessageLayout) {
            if (listener != null) {
                // This uses the same media test as the container branch: any non-empty image,
                // video, audio or PDF URL makes the third argument true.
                if (message.getImageURL() != null && !message.getImageURL().isEmpty() || message.getVideoURL() != null && !message.getVideoURL().isEmpty() || message.getAudioURL() != null && !message.getAudioURL().isEmpty() || message.getPdfURL() != null && !message.getPdfURL().isEmpty()) {
                    listener.onItemLongClicked(message, false, true, getAdapterPosition());
                } else {
                    listener.onItemLongClicked(message, false, false, getAdapterPosition());
                }
            }
        }
        // Returning true consumes the long press for every view, so Android does not also deliver
        // a click when the finger lifts.
        return true;
    }

    private void pauseAudio() {
        // The static last player is paused through setPlayWhenReady(false), which stops playback
        // without releasing the player. Nothing happens when no clip is set to play.
        if (ChatAudioPlayerView.lastPlayer != null && ChatAudioPlayerView.lastPlayer.getPlayWhenReady()) {
            ChatAudioPlayerView.lastPlayer.setPlayWhenReady(false);
        }
    }

    public void bind(ChatMessage message) {

        this.message = message;

        // Rows are recycled, so each branch must set every view it cares about. A deleted message
        // hides all media, the forwarded label and the reply, and shows italic placeholder text
        // with the delete icon.
        if (message.isDeleted()) {
            pdfLayout.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            audioLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            forwardedText.setVisibility(View.GONE);
            if (replyLayout != null) {
                replyLayout.setVisibility(View.GONE);
            }

            messageText.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.VISIBLE);
            messageText.setText(getContext().getString(R.string.chat_deleted));
            messageText.setTypeface(null, Typeface.ITALIC);
        } else if (!message.isDeleted()) {
            // This resets the views a previous bind may have left visible, so the chain below only
            // has to turn on the one body that matches.
            pdfLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            messageText.setVisibility(View.GONE);
            audioLayout.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.GONE);

            try {
                // This restores the regular font and primary color, because a recycled row may
                // still carry the italic style from a deleted message.
                messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.primaryTextColor));
                messageText.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
            } catch (Exception e) {
                // Keep the default text style if the color or font cannot be applied
            }

            if (message.isForwarded()) {
                forwardedText.setVisibility(View.VISIBLE);
            } else {
                forwardedText.setVisibility(View.GONE);
            }

            // Each getter in this chain is called with isEmpty() and no null check, so it must
            // return non-null up to the branch that matches. A non-empty text wins over any media
            // URL.
            if (!message.getMessage().isEmpty()) {
                imageView.setVisibility(View.GONE);
                messageText.setVisibility(View.VISIBLE);
                if (message.isIsStreaming()) {
                    Log.d("STREAMMES", message.getStreamContent() + "");
                    // While the message is streaming, an ellipsis is appended: "Hello" is shown as
                    // "Hello...".
                    messageText.setText(message.getMessage() + "...");
                } else {
                    messageText.setText(message.getMessage());
                }
            } else if (!message.getVideoURL().isEmpty()) {
                imageView.setVisibility(View.GONE);
                videoLayout.setVisibility(View.VISIBLE);
                // The video thumbnail comes from getImgURL. When that is empty, the controller is
                // cleared so the recycled view does not keep showing a previous message's
                // thumbnail.
                if (!message.getImgURL().isEmpty()) {
                    try {
                        ImageLoaderUtils.setThumbnailFitXY(videoThumbnail, message.getImgURL());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    videoThumbnail.setController(null);
                }
            } else if (!message.getImageURL().isEmpty()) {
                messageText.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                UIUtils.dp2px(getContext().getResources(), 5.0F);
                try {
                    ImageLoaderUtils.setProgressiveImageCenterCrop(imageView, message.getImageURL());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!message.getPreviewURL().isEmpty()) {
                messageText.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                try {
                    ImageLoaderUtils.setProgressiveImageCenterCrop(imageView, message.getPreviewURL(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!message.getGifURL().isEmpty()) {
                messageText.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                try {
                    ImageLoaderUtils.setProgressiveImageCenterCrop(imageView, message.getGifURL(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!message.getPdfURL().isEmpty()) {
                pdfLayout.setVisibility(View.VISIBLE);

                // A size of 0 hides the size label. Any other byte count is turned into readable
                // text by AppUtils.bytes2String.
                if (message.getSize() == 0) {
                    docSizeText.setVisibility(View.GONE);
                } else {
                    docSizeText.setVisibility(View.VISIBLE);
                    docSizeText.setText(AppUtils.bytes2String(message.getSize()));
                }
                pdfTitleText.setText(message.getPdfTitle());

                messageText.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);

            } else if (!message.getAudioURL().isEmpty()) {
                audioLayout.setVisibility(View.VISIBLE);
                // Playback is set up from the audio URL and the stored length before the player
                // reference is copied below.
                audioPlayerView.startPlayback(message.getAudioURL(), message.getLength(), getContext());

                // Taken right after startPlayback, which leaves lastPlayer alone, so sharedPlayer
                // refers to the player last played, the one the ready callback below pauses.
                sharedPlayer = ChatAudioPlayerView.lastPlayer;

                // The static callback is replaced each time an audio row binds. It only touches
                // static state, so the callback from any row behaves the same: it pauses the
                // current shared player and then makes the new one current.
                ChatAudioPlayerView.playerCallback = new ChatAudioPlayerView.PlayerCallback() {
                    @Override
                    public void onPlayerAvailable(ExoPlayer player) {
                        // Pause the current player in ReceivedMessageViewHolder
                        Player currentSharedPlayer = getSharedPlayer();
                        if (currentSharedPlayer != null) {
                            currentSharedPlayer.setPlayWhenReady(false);
                        }

                        // Set the current player as the shared player
                        setSharedPlayer(player);
                    }
                };
            }

            // Reply types are matched without regard to case, so "Image" and "image" take the same
            // branch. An unrecognised type hides the reply layout but still sets the sender name.
            if (message.getReplyFor() != null && message.getReplyFor().getType() != null) {
                if (message.getReplyFor().getType().equalsIgnoreCase("text")) {
                    replyLayout.setVisibility(View.VISIBLE);
                    replyImageView.setVisibility(View.GONE);
                    replyMessageText.setVisibility(View.VISIBLE);
                    userNameText.setVisibility(View.VISIBLE);
                    replyMessageText.setText(message.getReplyFor().getMessage());
                } else if (message.getReplyFor().getType().equalsIgnoreCase("image")) {
                    replyLayout.setVisibility(View.VISIBLE);
                    replyImageView.setVisibility(View.VISIBLE);
                    // The label is a fixed symbol prefix, the localized photo string, and the
                    // reply's image loaded into the thumbnail.
                    replyMessageText.setText("\uD83D\uDCF7 " + getContext().getResources().getString(R.string.photo));
                    ImageLoaderUtils.setProgressiveImageCenterCrop(replyImageView, message.getReplyFor().getImageURL());
                } else if (message.getReplyFor().getType().equalsIgnoreCase("gif")) {
                    replyLayout.setVisibility(View.VISIBLE);
                    replyImageView.setVisibility(View.VISIBLE);
                    replyMessageText.setText("\uD83D\uDCF7 " + getContext().getResources().getString(R.string.gif));
                    ImageLoaderUtils.setProgressiveImageCenterCrop(replyImageView, message.getReplyFor().getGifURL());
                } else if (message.getReplyFor().getType().equalsIgnoreCase("video") && (replyLayout != null && replyMessageText != null && replyImageView != null)) {
                    replyLayout.setVisibility(View.VISIBLE);
                    replyImageView.setVisibility(View.VISIBLE);
                    String time = "";
                    // The length is formatted as minutes and seconds. For a length of 125, 125/60
                    // = 2 and 125%60 = 5, giving "02:05" and the label "video(02:05)". A length of
                    // 0 shows no time.
                    if (message.getReplyFor().getLength() != 0) {
                        long duration = (long) message.getReplyFor().getLength();
                        time = String.format("%02d:%02d", (int) duration / 60, (int) (duration % 60));
                    }
                    replyMessageText.setText("\uD83D\uDCF9 " + getContext().getResources().getString(R.string.video) + (time != "" ? "(" + time + ")" : ""));
                    ImageLoaderUtils.setProgressiveImageCenterCrop(replyImageView, message.getReplyFor().getImgURL());
                } else if (message.getReplyFor().getType().equalsIgnoreCase("audio")) {
                    replyLayout.setVisibility(View.VISIBLE);
                    replyImageView.setVisibility(View.GONE);
                    String time = "";
                    if (message.getReplyFor().getLength() != 0) {
                        long duration = (long) message.getReplyFor().getLength();
                        time = String.format("%02d:%02d", (int) duration / 60, (int) (duration % 60));
                    }
                    replyMessageText.setText("\uD83C\uDFA4 " + getContext().getResources().getString(R.string.voice_message) + (time != "" ? "(" + time + ")" : ""));
                } else if (message.getReplyFor().getType().equalsIgnoreCase("pdf") && (replyLayout != null && replyMessageText != null && replyImageView != null)) {
                    replyLayout.setVisibility(View.VISIBLE);
                    replyImageView.setVisibility(View.GONE);
                    String documentSize = "";
                    // A size of 0 leaves documentSize empty, so no size suffix is added. The
                    // reply's title is used when it is non-null, and the localized PDF label
                    // otherwise.
                    if (message.getReplyFor().getSize() != 0) {
                        documentSize = AppUtils.bytes2String(message.getReplyFor().getSize());
                    }
                    if (message.getReplyFor().getPdfTitle() != null) {
                        replyMessageText.setText("\uD83D\uDCC4 " + message.getReplyFor().getPdfTitle() + (documentSize != "" ? " (" + documentSize + ")" : ""));
                    } else {
                        replyMessageText.setText("\uD83D\uDCC4 " + getContext().getResources().getString(R.string.pdf) + (documentSize != "" ? "(" + documentSize + ")" : ""));
                    }
                    ImageLoaderUtils.setProgressiveImageCenterCrop(replyImageView, message.getReplyFor().getImgURL());
                } else {
                    replyLayout.setVisibility(View.GONE);
                }
                setSenderName(message.getReplyFor());
            } else {
                if (replyLayout != null) {
                    replyLayout.setVisibility(View.GONE);
                }
            }
        }

        // The timestamp goes through its string form, so it must read as a whole number of epoch
        // milliseconds. Otherwise parseLong throws NumberFormatException.
        long milliseconds = Long.parseLong(String.valueOf(message.getTimestamp()));
        // This uses a 12-hour clock with an AM/PM marker, formatted in the device's time zone. It
        // runs for deleted and normal messages alike.
        String formattedDate = DateFormat.format("dd MMM yyyy, hh:mm aaa", new Date(milliseconds)).toString();
        timeText.setText(formattedDate);
    }
}
