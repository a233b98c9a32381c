/*
 * Binds one chat message to a recycled list row and sends taps on its parts to the adapter's
 * listener. bindMessage first hides the content views, then shows at most one kind of body chosen
 * by a fixed priority, fills an optional quoted-reply strip and finally writes the timestamp. The
 * message it stores is what onClick and onLongClick later report, so it must run before any tap is
 * handled. Audio playback is tracked in a static field shared by every holder, so when a new
 * player becomes available, the previously tracked one is paused.
 */
package app.chat;

import android.graphics.Typeface;
import android.text.format.DateFormat;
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

import chat.ChatMessageAdapter;
import recycler.ContextViewHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registers itself as both the click and the long-click listener on its child views, so each
 * handler tells the source apart by view id.
 */
public class MessageViewHolder extends ContextViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private TextView originalUserNameText;
    private TextView messageText;
    private TextView timeText;
    private TextView pdfTitleText;
    private TextView docSizeText;
    private TextView forwardedText;
    private TextView replyMessageText;
    private SimpleDraweeView imageView;
    private SimpleDraweeView videoThumbnailView;
    private SimpleDraweeView replyImageView;
    private FrameLayout videoFrameLayout;
    private LinearLayout pdfLayout;
    private LinearLayout audioLayout;
    private ChatAudioPlayerView audioPlayerView;
    private ConstraintLayout sentLayout;
    private ConstraintLayout replyLayout;
    private ImageView deleteIcon;
    /**
     * May be null; every click and long-click branch checks it before calling out, and does
     * nothing when it is absent.
     */
    private ChatMessageAdapter.Listener listener;
    /**
     * Set only by bindMessage; the tap handlers read it without a null check, except the
     * reply-strip tap.
     */
    private ChatMessage message;
    /**
     * Supplies the first and last name shown for a quoted message whose author is not the current
     * user.
     */
    private User user;

    /**
     * Static, so one value is shared by all holders; it is written by bindMessage when an audio
     * message is bound, and again by the player callback installed there.
     */
    private static ExoPlayer audioPlayer;

    /**
     * Used by the player callback so that it reads and replaces the shared player through these
     * accessors rather than through any one holder's state.
     */
    static ExoPlayer getSharedPlayer() {
        return audioPlayer;
    }

    static void setSharedPlayer(ExoPlayer player) {
        audioPlayer = player;
    }

    public MessageViewHolder(View itemView, User user, ChatMessageAdapter.Listener listener) {
        super(itemView);
        this.listener = listener;
        this.user = user;
        initViews(itemView);
    }

    private void initViews(View itemView) {
        messageText = (TextView) itemView.findViewById(R.id.tvMessage);
        forwardedText = (TextView) itemView.findViewById(R.id.tvForwarded);
        timeText = (TextView) itemView.findViewById(R.id.tvTime);
        imageView = (SimpleDraweeView) itemView.findViewById(R.id.ivImage);
        sentLayout = (ConstraintLayout) itemView.findViewById(R.id.sent_layout);
        pdfLayout=itemView.findViewById(R.id.pdfLayout);
        pdfTitleText = itemView.findViewById(R.id.pdfTitleTv);
        docSizeText = itemView.findViewById(R.id.doc_size);
        videoFrameLayout = itemView.findViewById(R.id.sent_msg_video_frame_layout);
        audioLayout = itemView.findViewById(R.id.audioLayout);
        videoThumbnailView = itemView.findViewById(R.id.sent_msg_video_thumbnail_sdv);
        audioPlayerView = itemView.findViewById(R.id.llAudio);
        originalUserNameText = itemView.findViewById(R.id.originalMessageUserName);
        replyMessageText = itemView.findViewById(R.id.replayMessageText);
        replyLayout = itemView.findViewById(R.id.replyMessageLayout);
        replyImageView = itemView.findViewById(R.id.replyImageSdv);
        deleteIcon = itemView.findViewById(R.id.ivDelete);

        // The image, pdf, video, audio and reply areas take both taps and long presses, while the
        // text and the bubble take long presses only.
        audioPlayerView.setLongClickable(true);
        messageText.setOnLongClickListener(this);
        imageView.setOnLongClickListener(this);
        audioLayout.setOnClickListener(this);
        audioLayout.setOnLongClickListener(this);
        imageView.setOnClickListener(this);
        sentLayout.setOnLongClickListener(this);
        pdfLayout.setOnClickListener(this);
        replyLayout.setOnClickListener(this);
        pdfLayout.setOnLongClickListener(this);
        videoFrameLayout.setOnClickListener(this);
        videoFrameLayout.setOnLongClickListener(this);
        audioPlayerView.setOnLongClickListener(this);
        replyLayout.setOnLongClickListener(this);
    }

    private void setAuthorName(ChatMessage message) {
        if (originalUserNameText != null) {
            // Shows the localized "you" only when the author is a String equal to the current
            // user's uid; otherwise it falls back to the holder's user, and when that is null the
            // text keeps whatever it showed before.
            if (message.getAuthor() != null && message.getAuthor() instanceof String && message.getAuthor().equals(Helper.getUserUid(getContext()))) {
                originalUserNameText.setText(R.string.you);
            } else if (user != null) {
                originalUserNameText.setText(user.getFirstName() + " " + user.getLastName());
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ivImage) {
            if (listener != null) {
                // The image URL wins over the GIF URL; either one is sent as a one-element list
                // opened at index 0, and when both are empty nothing is sent and playback is not
                // paused.
                if (message.getImageURL() != null && !message.getImageURL().isEmpty()) {
                    List<String> urlList = new ArrayList<>();
                    urlList.add(0, message.getImageURL());
                    listener.onImageClicked(message, urlList, 0);
                    pausePlayer();
                } else if (message.getGifURL() != null && !message.getGifURL().isEmpty()) {
                    List<String> urlList = new ArrayList<>();
                    urlList.add(0, message.getGifURL());
                    listener.onImageClicked(message, urlList, 0);
                    pausePlayer();
                }
            }
        } else if (view.getId() == R.id.pdfLayout) {
            if (listener != null) {
                listener.onItemClicked(message);
                // PDF and video taps pause any running voice message before handing the message to
                // the listener.
                pausePlayer();
            }
        } else if (view.getId() == R.id.sent_msg_video_frame_layout) {
            if (listener != null) {
                listener.onItemClicked(message);
                pausePlayer();
            }
        } else if (view.getId() == R.id.audioLayout) {
            if (listener != null) {
                // Unlike the other media taps, an audio tap leaves the current player running.
                listener.onItemClicked(message);
            }
        }
        else if (view.getId() == R.id.replyMessageLayout) {
            // Passes the quoted message itself, which may be null.
            if (listener != null && message != null) {
                listener.onReplyLayoutClicked(message.getReplyFor());
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.tvMessage) {
            if (listener != null) {
                listener.onItemLongClicked(message, true, false, getAdapterPosition());
            }
        } else if (view.getId() == R.id.sent_layout) {
            if (listener != null) {
                if ((message.getImageURL() != null && !message.getImageURL().isEmpty()) ||
                        (message.getVideoURL() != null && !message.getVideoURL().isEmpty())) {
                    listener.onItemLongClicked(message, true, true, getAdapterPosition());
                } else {
                    listener.onItemLongClicked(message, true, false, getAdapterPosition());
                }
            }
        } else if (view.getId() == R.id.ivImage) {
            if (listener != null) {
                listener.onItemLongClicked(message, true, true, getAdapterPosition());
            }
        } else if (view.getId() == R.id.pdfLayout) {
            if (listener != null) {
                listener.onItemLongClicked(message, true, false, getAdapterPosition());
            }
        }
        else if ((view.getId() == R.id.sent_msg_video_frame_layout ||
                view.getId() == R.id.audioLayout ||
                view.getId() == R.id.llAudio||view.getId() == R.id.replyMessageLayout)) {
            if (listener != null) {
                if ((message.getImageURL() != null && !message.getImageURL().isEmpty()) ||
                        (message.getVideoURL() != null && !message.getVideoURL().isEmpty())) {
                    listener.onItemLongClicked(message, true, true, getAdapterPosition());
                } else {
                    listener.onItemLongClicked(message, true, false, getAdapterPosition());
                }
            }
        }
        return true;
    }

    private void pausePlayer() {
        // Reads the last player recorded by ChatAudioPlayerView rather than this class's shared
        // field, and pauses only when it is set to play.
        Player currentPlayer = ChatAudioPlayerView.lastPlayer;
        if (currentPlayer != null && currentPlayer.getPlayWhenReady()) {
            ChatAudioPlayerView.lastPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * Stores the message for later taps, then either renders the deleted placeholder or picks a
     * body, and in both cases sets the time label.
     */
    public void bindMessage(ChatMessage message) {
        this.message = message;
        // The deleted placeholder hides every media view and the reply strip and shows the deleted
        // text in white italics.
        if (message.isDeleted()) {
            pdfLayout.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            videoFrameLayout.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.VISIBLE);
            forwardedText.setVisibility(View.GONE);
            replyLayout.setVisibility(View.GONE);
            messageText.setVisibility(View.VISIBLE);
            audioLayout.setVisibility(View.GONE);
            messageText.setText(getContext().getString(R.string.chat_deleted));
            messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
            messageText.setTypeface(null, Typeface.ITALIC);

        } else if (!message.isDeleted()) {
            // Everything is hidden first because the holder is reused; each branch below shows
            // only its own view.
            pdfLayout.setVisibility(View.GONE);
            videoFrameLayout.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            messageText.setVisibility(View.GONE);
            audioLayout.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.GONE);
            // White text in the regular typeface: a recycled holder may have shown a deleted
            // message in italics.
            try {
                messageText.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                // Any failure here is swallowed, leaving the color and typeface from the previous
                // bind.
                messageText.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
            } catch (Exception e) {
            }

            if (message.isForwarded()) {
                forwardedText.setVisibility(View.VISIBLE);
            } else {
                forwardedText.setVisibility(View.GONE);
            }

            // Bodies are tried in order: text, video, image, preview, GIF, PDF and then audio, and
            // the first non-empty one wins. For example, a message with both text and an image URL
            // shows only the text. Each getter consulted before the match must return non-null, or
            // isEmpty throws.
            if (!message.getMessage().isEmpty()) {
                imageView.setVisibility(View.GONE);
                messageText.setVisibility(View.VISIBLE);
                messageText.setText(message.getMessage());
            } else if (!message.getVideoURL().isEmpty()) {
                imageView.setVisibility(View.GONE);
                videoFrameLayout.setVisibility(View.VISIBLE);
                // The video thumbnail comes from the separate imgURL field, not from the video
                // URL.
                if (!message.getImgURL().isEmpty()) {
                    try {
                        ImageLoaderUtils.setThumbnailFitXY(videoThumbnailView, message.getImgURL());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Clears a thumbnail left over from the message this holder showed before.
                    videoThumbnailView.setImageURI((String) null);
                }
            } else if (!message.getImageURL().isEmpty()) {
                messageText.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                UIUtils.dp2px(getContext().getResources(), 5f);
                try {
                    // Load failures are printed and ignored, leaving the image view visible but
                    // possibly empty.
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
                // A size of zero hides the size label instead of showing a zero value.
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
                // Playback is set up with the clip's URL and length, and the shared field then
                // takes whatever player ChatAudioPlayerView recorded last.
                audioPlayerView.startPlayback(message.getAudioURL(), message.getLength(), getContext());
                audioPlayer = ChatAudioPlayerView.lastPlayer;

                // Pause the previously tracked player before tracking the new one
                ChatAudioPlayerView.playerCallback = new ChatAudioPlayerView.PlayerCallback() {
                    @Override
                    public void onPlayerAvailable(ExoPlayer player) {
                        // This callback touches only static state, so it behaves the same
                        // whichever holder installed it; each audio bind replaces it with an
                        // equivalent one.
                        Player currentPlayer = getSharedPlayer();
                        if (currentPlayer != null) {
                            currentPlayer.setPlayWhenReady(false);
                        }
                        setSharedPlayer(player);
                    }
                };
            }


            // The strip starts hidden and is shown only for a recognized type, compared ignoring
            // case; an unknown type keeps it hidden, but the author name is still set.
            if (message.getReplyFor() != null && message.getReplyFor().getType() != null) {
                replyLayout.setVisibility(View.GONE);
                if (message.getReplyFor().getType().equalsIgnoreCase("text")) {
                    replyLayout.setVisibility(View.VISIBLE);
                    replyMessageText.setVisibility(View.VISIBLE);
                    originalUserNameText.setVisibility(View.VISIBLE);
                    replyMessageText.setText(message.getReplyFor().getMessage());
                    replyImageView.setVisibility(View.GONE);
                } else if (message.getReplyFor().getType().equalsIgnoreCase("image")) {
                    replyLayout.setVisibility(View.VISIBLE);
                    replyImageView.setVisibility(View.VISIBLE);
                    // The label is a fixed prefix followed by the localized word for a photo; the
                    // preview loads from the quoted image URL.
                    replyMessageText.setText("\uD83D\uDCF7" + " " + getContext().getResources().getString(R.string.photo));
                    ImageLoaderUtils.setProgressiveImageCenterCrop(replyImageView, message.getReplyFor().getImageURL());
                } else if (message.getReplyFor().getType().equalsIgnoreCase("gif")) {
                    replyLayout.setVisibility(View.VISIBLE);
                    replyImageView.setVisibility(View.VISIBLE);
                    replyMessageText.setText("\uD83D\uDCF7" + " " + getContext().getResources().getString(R.string.gif));
                    ImageLoaderUtils.setProgressiveImageCenterCrop(replyImageView, message.getReplyFor().getGifURL());
                } else if (message.getReplyFor().getType().equalsIgnoreCase("video")) {
                    if (replyLayout != null && replyMessageText != null && replyImageView != null) {
                        replyLayout.setVisibility(View.VISIBLE);
                        replyImageView.setVisibility(View.VISIBLE);
                        String s = "";
                        if (message.getReplyFor().getLength() != 0) {
                            // The cast applies before dividing, so whole minutes and seconds are
                            // used. For example, 125 gives 2 and 5, formatted as "02:05" and
                            // appended as "(02:05)"; a length of 0 leaves no parenthesis.
                            s = String.format("%02d:%02d", (int) message.getReplyFor().getLength() / 60, (int) (message.getReplyFor().getLength() % 60));
                        }
                        replyMessageText.setText("\uD83D\uDCF9" + " " + getContext().getResources().getString(R.string.video) + (s != "" ? ("(" + s + ")") : ""));
                        ImageLoaderUtils.setProgressiveImageCenterCrop(replyImageView, message.getReplyFor().getImgURL());
                    }
                } else if (message.getReplyFor().getType().equalsIgnoreCase("audio")) {
                    replyLayout.setVisibility(View.VISIBLE);
                    replyImageView.setVisibility(View.GONE);
                    String s = "";
                    if (message.getReplyFor().getLength() != 0) {
                        s = String.format("%02d:%02d", (int) message.getReplyFor().getLength() / 60, (int) (message.getReplyFor().getLength() % 60));
                    }
                    // Audio replies show no thumbnail, only the prefix, the localized
                    // voice-message word and the optional duration.
                    replyMessageText.setText("\uD83C\uDFA4" + " " + getContext().getResources().getString(R.string.voice_message) + (s != "" ? ("(" + s + ")") : ""));
                } else if (message.getReplyFor().getType().equalsIgnoreCase("pdf")) {
                    if (replyLayout != null && replyMessageText != null && replyImageView != null) {
                        replyLayout.setVisibility(View.VISIBLE);
                        replyImageView.setVisibility(View.GONE);
                        String s = "";
                        if (message.getReplyFor().getSize() != 0) {
                            // The size text comes from AppUtils.bytes2String; a zero size adds
                            // nothing.
                            s = AppUtils.bytes2String(message.getReplyFor().getSize());
                        }
                        if (message.getReplyFor().getPdfTitle() != null) {
                            // With a title, the size follows after a space; the fallback label
                            // appends the size with no space before the parenthesis.
                            replyMessageText.setText("\uD83D\uDCC4" + " " + message.getReplyFor().getPdfTitle() + (s != "" ? (" (" + s + ")") : ""));
                        } else {
                            replyMessageText.setText("\uD83D\uDCC4" + " " + getContext().getResources().getString(R.string.pdf) + (s != "" ? ("(" + s + ")") : ""));
                        }
                        ImageLoaderUtils.setProgressiveImageCenterCrop(replyImageView, message.getReplyFor().getImgURL());
                    }
                }
                // Passes the quoted message, so the name shown belongs to the quoted message's
                // author, not to this message's author.
                setAuthorName(message.getReplyFor());
            } else {
                // A message with no reply, or a reply without a type, keeps the strip hidden so a
                // recycled row does not show an old quote.
                if (replyLayout != null) {
                    replyLayout.setVisibility(View.GONE);
                }
            }
        }
        // Runs for deleted and live messages alike. The timestamp is converted through its string
        // form, so a value whose text is not a whole number throws; it is then read as
        // milliseconds since the epoch.
        long itemTime = Long.parseLong(String.valueOf(message.getTimestamp()));
        // Gives a two-digit day, abbreviated month and four-digit year, then a 12-hour clock time
        // with an AM/PM marker, all in the device's locale.
        CharSequence s = DateFormat.format("dd MMM yyyy, hh:mm aaa", new Date(itemTime));
        String dateString = s.toString();
        timeText.setText(dateString);
    }
}
