/*
 * Shows one chat message in a reused list row and passes taps and long presses on its parts to a
 * GroupChatListener. The constructor looks up each child view once and registers this holder as
 * their click and long-click handler. bind then stores the message, shows or hides each content
 * block based on the deleted flag and media kind, draws the quoted reply, and fills in the author
 * name and time. onClick and onLongClick read that stored message and hand it to the listener;
 * long presses also pass the row's adapter position. Voice playback is coordinated through the
 * static lastPlayer and playerCallback on ChatAudioPlayerView, which all holders share.
 */
package app.chat;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.media3.exoplayer.ExoPlayer;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.Helper;
import chat.GroupChatMessageAdapter;
import com.renrirel.knownuggetssdk.customViews.ChatAudioPlayerView;
import com.renrirel.knownuggetssdk.modelClasses.ChatMessage;
import com.renrirel.knownuggetssdk.modelClasses.User;
import recycler.ContextViewHolder;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.utils.CustomFonts;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChatMessageViewHolder
        extends ContextViewHolder
        implements View.OnClickListener,
        View.OnLongClickListener {

    private TextView userNameText;
    private TextView forwardedText;
    private TextView messageText;
    private SimpleDraweeView imageView;
    private TextView timeText;
    private ImageView deleteIcon;

    private ChatAudioPlayerView audioPlayer;
    private LinearLayout audioLayout;
    private ConstraintLayout replyLayout;
    private LinearLayout pdfLayout;
    private FrameLayout videoLayout;
    private SimpleDraweeView videoThumbnail;
    private SimpleDraweeView replyImage;

    private RelativeLayout receivedLayout;
    private TextView pdfTitleText;
    private TextView docSizeText;

    private TextView originalUserNameText;
    private TextView replyText;

    /**
     * The message from the latest bind call; the click and long-click handlers act on this value,
     * so they always refer to the message the row currently shows.
     */
    private ChatMessage message;
    /**
     * May be null; every handler checks it before calling, so a null listener makes the row ignore
     * taps.
     */
    private GroupChatMessageAdapter.GroupChatListener listener;
    /**
     * The ExoPlayer this holder treats as active. It is taken from ChatAudioPlayerView.lastPlayer
     * after an audio bind, and it is replaced in the playerCallback.
     */
    private ExoPlayer player;

    /**
     * Binding data is not done here; bind must run before any click, or the handlers would read a
     * null message.
     */
    public ChatMessageViewHolder(
            View itemView,
            GroupChatMessageAdapter.GroupChatListener listener) {
        super(itemView);

        this.listener = listener;
        initViews(itemView);
    }

    /**
     * Each id must exist in the inflated layout, because the listener setup below calls methods on
     * every looked-up view without a null check.
     */
    private void initViews(View itemView) {
        userNameText = itemView.findViewById(AppResources.id.tvUserName);
        forwardedText = itemView.findViewById(AppResources.id.tvForwarded);
        messageText = itemView.findViewById(AppResources.id.tvMessage);
        timeText = itemView.findViewById(AppResources.id.tvTime);
        imageView = itemView.findViewById(AppResources.id.ivImage);
        receivedLayout = itemView.findViewById(AppResources.id.received_layout);
        pdfLayout = itemView.findViewById(AppResources.id.pdfLayout);
        pdfTitleText = itemView.findViewById(AppResources.id.pdfTitleTv);
        docSizeText = itemView.findViewById(AppResources.id.doc_size);
        videoLayout = itemView.findViewById(AppResources.id.received_message_videoLayout);
        videoThumbnail = itemView.findViewById(AppResources.id.received_msg_video_thumbnail_sdv);
        audioLayout = itemView.findViewById(AppResources.id.audioLayout);
        audioPlayer = itemView.findViewById(AppResources.id.llAudio);
        originalUserNameText = itemView.findViewById(AppResources.id.originalMessageUserName);
        replyText = itemView.findViewById(AppResources.id.replayMessageText);
        replyLayout = itemView.findViewById(AppResources.id.replyMessageLayout);
        replyImage = itemView.findViewById(AppResources.id.replyImageSdv);
        deleteIcon = itemView.findViewById(AppResources.id.ivDelete);

        // Marks the audio view as long-clickable so a long press on it reaches onLongClick through
        // the llAudio branch. The image, message text and bubble get long-press handling too, but
        // the bubble gets no tap handler.
        audioPlayer.setLongClickable(true);
        audioLayout.setOnLongClickListener(this);
        audioLayout.setOnClickListener(this);
        replyLayout.setOnClickListener(this);
        messageText.setOnLongClickListener(this);
        messageText.setOnClickListener(this);
        imageView.setOnClickListener(this);
        receivedLayout.setOnLongClickListener(this);
        pdfLayout.setOnClickListener(this);
        pdfLayout.setOnLongClickListener(this);
        videoLayout.setOnClickListener(this);
        videoLayout.setOnLongClickListener(this);
        imageView.setOnLongClickListener(this);
        replyLayout.setOnLongClickListener(this);
        audioPlayer.setOnLongClickListener(this);
    }

    /**
     * Stops the shared player only if it is set to play; if no player exists yet, nothing happens.
     */
    private void pauseAudio() {
        if (ChatAudioPlayerView.lastPlayer != null) {
            if (ChatAudioPlayerView.lastPlayer.getPlayWhenReady()) {
                ChatAudioPlayerView.lastPlayer.setPlayWhenReady(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Sends a single-item list with index 0 to the image viewer, using imageURL and falling
        // back to gifURL. If both are null or empty, the tap does nothing.
        if (v.getId() == AppResources.id.ivImage) {
            if (listener != null) {
                if (message.getImageURL() != null && !message.getImageURL().isEmpty()) {
                    List<String> urls = new ArrayList<>();
                    urls.add(0, message.getImageURL());
                    listener.onImageClicked(message, urls, 0);

                    // Opening media pauses any voice message that is playing, so two sources don't
                    // play at once.
                    pauseAudio();
                } else if (message.getGifURL() != null && !message.getGifURL().isEmpty()) {
                    List<String> urls = new ArrayList<>();
                    urls.add(0, message.getGifURL());
                    listener.onImageClicked(message, urls, 0);

                    pauseAudio();
                }
            }
        } else if (v.getId() == AppResources.id.pdfLayout) {
            if (listener != null) {
                listener.onItemClicked(message);

                pauseAudio();
            }
        } else if (v.getId() == AppResources.id.received_message_videoLayout
                || v.getId() == AppResources.id.audioLayout) {
            // Video and audio rows are handled like the PDF row: the whole message goes to
            // onItemClicked, and playback is paused.
            if (listener != null) {
                listener.onItemClicked(message);

                pauseAudio();
            }
        } else if (v.getId() == AppResources.id.replyMessageLayout) {
            // Passes the replied-to message, not this one, so the listener can jump to the
            // original.
            if (listener != null && message != null) {
                listener.onReplyLayoutClicked(message.getReplyFor());
            }
        }

    }

    /**
     * Returning true consumes the long click. The branches that call the listener fall through to
     * true, so the click handler does not also run.
     */
    @Override
    public boolean onLongClick(View v) {
        // A long press on the bubble of a message with an image, video, audio or PDF URL is
        // consumed without telling the listener. The media views have their own branches below
        // that report it. Text-only messages report the long press here with false, false.
        if (v.getId() == AppResources.id.received_layout) {
            if (listener != null) {
                if ((message.getImageURL() != null
                        && !message.getImageURL().isEmpty())
                        || (message.getVideoURL() != null
                        && !message.getVideoURL().isEmpty())
                        || (message.getAudioURL() != null
                        && !message.getAudioURL().isEmpty())
                        || (message.getPdfURL() != null
                        && !message.getPdfURL().isEmpty())) {
                    // Consume long clicks on the bubble of media messages
                    return true;
                } else {
                    // The two boolean arguments vary by branch: ivImage passes true as the third
                    // one, text and PDF pass false.
                    listener.onItemLongClicked(
                            message,
                            false,
                            false,
                            getAdapterPosition());
                }
            }
        } else if (v.getId() == AppResources.id.tvMessage) {
            if (listener != null) {
                listener.onItemLongClicked(
                        message, false,
                        false,
                        getAdapterPosition());
            }
        } else if (v.getId() == AppResources.id.ivImage) {
            if (listener != null) {
                listener.onItemLongClicked(
                        message,
                        false,
                        true,
                        getAdapterPosition());
            }
        } else if (v.getId() == AppResources.id.pdfLayout) {
            if (listener != null) {
                listener.onItemLongClicked(
                        message, false,
                        false,
                        getAdapterPosition());
            }
        } else if (v.getId() == AppResources.id.received_message_videoLayout
                || v.getId() == AppResources.id.audioLayout
                || v.getId() == AppResources.id.llAudio
                || v.getId() == AppResources.id.replyMessageLayout) {
            if (listener != null) {
                // For video, audio and reply views, the third argument is true when the message
                // carries any image, video, audio or PDF URL. A GIF-only message gets false here.
                if ((message.getImageURL() != null && !message.getImageURL().isEmpty())
                        || (message.getVideoURL() != null
                        && !message.getVideoURL().isEmpty())
                        || (message.getAudioURL() != null
                        && !message.getAudioURL().isEmpty())
                        || (message.getPdfURL() != null
                        && !message.getPdfURL().isEmpty())) {
                    listener.onItemLongClicked(
                            message,
                            false,
                            true,
                            getAdapterPosition());
                } else {
                    listener.onItemLongClicked(
                            message,
                            false,
                            false,
                            getAdapterPosition());
                }
            }
        }

        return true;
    }

    /**
     * isSameUser hides only the name label; the name text is still set at the end. Author name and
     * time are written for both deleted and normal messages.
     */
    public void bind(ChatMessage message, ArrayList<User> users, boolean isSameUser) {
        if (isSameUser) {
            userNameText.setVisibility(View.GONE);
        } else {
            userNameText.setVisibility(View.VISIBLE);
        }

        this.message = message;

        // A deleted message shows only the localized placeholder in italics. Media, reply,
        // forwarded tag and delete icon are all overridden, so earlier bound content cannot show
        // through.
        if (message.isDeleted()) {
            pdfLayout.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            messageText.setVisibility(View.VISIBLE);
            audioLayout.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.VISIBLE);
            forwardedText.setVisibility(View.GONE);
            replyLayout.setVisibility(View.GONE);

            messageText.setText(
                    getContext().getString(AppResources.string.chat_deleted));
            messageText.setTypeface(null, Typeface.ITALIC);

            messageText.setTextColor(ContextCompat.getColor(
                    getContext(),
                    AppResources.color.primaryTextColor));
            messageText.setTypeface(null, Typeface.ITALIC);
        } else if (!message.isDeleted()) {
            // Hides every content block first. A reused row may have shown a different kind of
            // message, and only the branch chosen below turns its own block back on.
            pdfLayout.setVisibility(View.GONE);
            videoLayout.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            messageText.setVisibility(View.GONE);
            audioLayout.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.GONE);

            // If the color or font lookup fails, the error is ignored and the row keeps its
            // earlier style instead of failing the whole bind.
            try {
                messageText.setTextColor(ContextCompat.getColor(
                        getContext(),  AppResources.color.primaryTextColor));
                messageText.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
            } catch (Exception ignored) { }

            if (message.isForwarded()) {
                forwardedText.setVisibility(View.VISIBLE);
            } else {
                forwardedText.setVisibility(View.GONE);
            }

            // Only the first non-empty field in this chain is shown, in this order: text, video,
            // image, preview, GIF, PDF, audio. For example, a message with both text and imageURL
            // shows only the text. Each getter in the chain must return non-null, since isEmpty is
            // called on it directly.
            if (!message.getMessage().isEmpty()) {
                imageView.setVisibility(View.GONE);
                messageText.setVisibility(View.VISIBLE);

                // Each mention's range map needs Long "loc" and "len" entries; any other shape is
                // skipped.
                if (message.getMentions() != null && !message.getMentions().isEmpty()) {
                    ForegroundColorSpan colorSpan = null;

                    SpannableString spannable = new SpannableString(message.getMessage());

                    for (HashMap<String, Object> mention : message.getMentions()) {

                        if (mention != null && mention.containsKey("range")
                                && (mention.get("range") instanceof HashMap)) {
                            HashMap<String, Object> range = (HashMap) mention.get("range");

                            if (range != null
                                    && range.get("len") != null && (range.get("len") instanceof Long)
                                    && range.get("loc") != null && (range.get("loc") instanceof Long)) {

                                colorSpan = new ForegroundColorSpan(
                                        ContextCompat.getColor(
                                                getContext(),
                                                AppResources.color.colorLink
                                        )
                                );

                                long len = (long) range.get("len");
                                long loc = (long) range.get("loc");

                                try {
                                    // Colors characters loc to loc+len, with an exclusive end; for
                                    // loc 6 and len 5 that is indexes 6 to 10. A range outside the
                                    // text makes setSpan throw, which is ignored, so that mention
                                    // is simply left uncolored.
                                    spannable.setSpan(colorSpan, (int) loc, (int) (loc + len), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } catch (Exception ignore) {
                                }
                            }
                        }

                    }

                    messageText.setText(spannable);
                } else {
                    messageText.setText(message.getMessage());
                }
            } else if(!message.getVideoURL().isEmpty()) {
                imageView.setVisibility(View.GONE);
                videoLayout.setVisibility(View.VISIBLE);
                if (!message.getImgURL().isEmpty()) {
                    try {
                        ImageLoaderUtils.setThumbnailFitXY(videoThumbnail, message.getImgURL());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    videoThumbnail.setController(null);
                }
            }
            else if (!message.getImageURL().isEmpty()) {
                messageText.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                try {
                    ImageLoaderUtils.setProgressiveImageCenterCrop(imageView, message.getImageURL());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (!message.getPreviewURL().isEmpty()) {
                messageText.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                try {
                    ImageLoaderUtils.setProgressiveImageCenterCrop(imageView, message.getPreviewURL(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (!message.getGifURL().isEmpty()) {
                messageText.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                try {
                    ImageLoaderUtils.setProgressiveImageCenterCrop(imageView,  message.getGifURL(), false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (!message.getPdfURL().isEmpty()) {
                pdfLayout.setVisibility(View.VISIBLE);
                // A size of 0 hides the size label; any other value is formatted by
                // AppUtils.bytes2String.
                if (message.getSize() == (long) 0) {
                    docSizeText.setVisibility(View.GONE);
                } else {
                    docSizeText.setVisibility(View.VISIBLE);
                    docSizeText.setText(AppUtils.bytes2String(message.getSize()));
                }
                pdfTitleText.setText(message.getPdfTitle());
                messageText.setVisibility(View.GONE);
                imageView.setVisibility(View.GONE);
            }
            else if (!message.getAudioURL().isEmpty()) {
                // startPlayback receives the URL, the stored length and a context. The ExoPlayer
                // left in lastPlayer afterwards is kept as this holder's player.
                audioLayout.setVisibility(View.VISIBLE);
                audioPlayer.startPlayback(
                        message.getAudioURL(),
                        message.getLength(), getContext()
                );
                player = ChatAudioPlayerView.lastPlayer;
                // Pause the previously active player when another one takes over
                ChatAudioPlayerView.playerCallback = new ChatAudioPlayerView.PlayerCallback() {
                    @Override
                    public void onPlayerAvailable(ExoPlayer player) {
                        // Pauses the player this holder last held before taking the new one. This
                        // callback is static, so each audio bind replaces the previous holder's
                        // callback.
                        if (ChatMessageViewHolder.this.player != null) {
                            ChatMessageViewHolder.this.player.setPlayWhenReady(false);
                        }

                        ChatMessageViewHolder.this.player = player;
                    }
                };
            }

            if (message.getReplyFor() != null && message.getReplyFor().getType() != null) {
                // Starts hidden, and only a recognized type turns it back on. A type such as
                // "location" leaves the quote hidden, but bindReplyFor still runs.
                replyLayout.setVisibility(View.GONE);

                // Type matching ignores case, so "TEXT" and "text" both land here.
                if (message.getReplyFor().getType().equalsIgnoreCase("text")) {
                    replyLayout.setVisibility(View.VISIBLE);
                    replyImage.setVisibility(View.GONE);
                    replyText.setVisibility(View.VISIBLE);
                    originalUserNameText.setVisibility(View.VISIBLE);
                    replyText.setText(message.getReplyFor().getMessage());
                } else if (message.getReplyFor().getType().equalsIgnoreCase("image")) {
                    replyLayout.setVisibility(View.VISIBLE);
                    replyImage.setVisibility(View.VISIBLE);
                    // A prefix character plus the localized label takes the place of the quoted
                    // text for image and GIF replies.
                    replyText.setText("\uD83D\uDCF7 " + getContext().getResources().getString(AppResources.string.photo));
                    ImageLoaderUtils.setProgressiveImageCenterCrop(replyImage,
                            message.getReplyFor().getImageURL());
                } else if (message.getReplyFor().getType().equalsIgnoreCase("gif")) {
                    replyLayout.setVisibility(View.VISIBLE);
                    replyImage.setVisibility(View.VISIBLE);
                    replyText.setText("\uD83D\uDCF7 " + getContext().getResources().getString(AppResources.string.gif));
                    ImageLoaderUtils.setProgressiveImageCenterCrop(replyImage,
                            message.getReplyFor().getGifURL());
                } else if (message.getReplyFor().getType().equalsIgnoreCase("video")) {
                    if (replyLayout != null && replyText != null && replyImage != null) {
                        replyLayout.setVisibility(View.VISIBLE);
                        replyImage.setVisibility(View.VISIBLE);
                        String length = "";
                        // The length is treated as seconds and shown as mm:ss; for example, 125
                        // gives 125/60 = 2 and 125%60 = 5, so "02:05". A length of 0 leaves the
                        // string empty, and no brackets are added.
                        if (message.getReplyFor().getLength() != 0) {
                            length = String.format("%02d:%02d",
                                    (int) (message.getReplyFor().getLength()) / 60,
                                    (int) (message.getReplyFor().getLength() % 60));
                        }
                        replyText.setText("\uD83D\uDCF9 " + getContext().getResources().getString(AppResources.string.video) +
                                (length != "" ? "(" + length + ")" : ""));
                        ImageLoaderUtils.setProgressiveImageCenterCrop(replyImage,
                                message.getReplyFor().getImgURL());
                    }
                } else if (message.getReplyFor().getType().equalsIgnoreCase("audio")) {
                    replyLayout.setVisibility(View.VISIBLE);
                    replyImage.setVisibility(View.GONE);
                    String length = "";
                    if (message.getReplyFor().getLength() != 0) {
                        length = String.format("%02d:%02d",
                                (int) (message.getReplyFor().getLength()) / 60,
                                (int) (message.getReplyFor().getLength() % 60));
                    }
                    replyText.setText("\uD83C\uDFA4 " + getContext().getResources().getString(AppResources.string.voice_message) +
                            (length != "" ? "(" + length + ")" : ""));
                } else if (message.getReplyFor().getType().equalsIgnoreCase("pdf")) {
                    if (replyLayout != null && replyText != null && replyImage != null) {
                        replyLayout.setVisibility(View.VISIBLE);
                        replyImage.setVisibility(View.GONE);
                        String size = "";
                        if (message.getReplyFor().getSize() != 0) {
                            size = AppUtils.bytes2String(message.getReplyFor().getSize());
                        }

                        // With a title, the size follows after a space, as "title (size)". Without
                        // one, the localized PDF label is used and the size follows with no space.
                        // An empty size adds nothing.
                        if (message.getReplyFor().getPdfTitle() != null)
                            replyText.setText("\uD83D\uDCC4 " + message.getReplyFor().getPdfTitle()
                                    + (size != "" ? " (" + size + ")" : ""));
                        else
                            replyText.setText("\uD83D\uDCC4 " + "\u0020" + getContext().getResources()
                                    .getString(AppResources.string.pdf) + (size != "" ? "(" + size + ")" : ""));
                        ImageLoaderUtils.setProgressiveImageCenterCrop(replyImage,
                                message.getReplyFor().getImgURL());
                    }
                }
                // Fills the quoted author's name for every reply with a non-null type, including
                // types that matched no branch above.
                bindReplyFor(message.getReplyFor(), users);
            } else {
                if (replyLayout != null)
                    replyLayout.setVisibility(View.GONE);
            }
        }

        // getAuthorName returns null when no user key matches, and the label's text is then set to
        // null.
        userNameText.setText(getAuthorName(message.getFrom(), users));
        // The timestamp is converted through its string form, so it must be a whole number. It is
        // read as milliseconds since the epoch and formatted with the device's locale.
        long timeMillis = Long.parseLong(String.valueOf(message.getTimestamp()));
        String dateString = DateFormat.format("dd MMM yyyy, hh:mm aaa",
                new Date(timeMillis)).toString();
        timeText.setText(dateString);
    }

    /**
     * Shows the localized "you" string when the quoted message's author equals the signed-in
     * user's uid from Helper. Otherwise it looks the author up in userList. If the author is not a
     * String, or userList is null, the label keeps whatever text it had.
     */
    private void bindReplyFor(ChatMessage message, ArrayList<User> userList) {
        if (originalUserNameText != null) {

            if ((message != null) && (message.getAuthor()) != null && (message.getAuthor()
                    instanceof String) && (((String) message.getAuthor()).equals(
                    Helper.getUserUid(getContext())))) {
                originalUserNameText.setText(AppResources.string.you);
            } else {
                if ((message != null) && (message.getAuthor() instanceof String)) {

                    if (userList != null) {
                        originalUserNameText.setText(
                                getAuthorName((String) message.getAuthor(), userList)
                        );
                    }
                }
            }
        }
    }

    /**
     * Scans the whole list with no early exit, so if two users share a key, the last one wins;
     * with no match it returns null. The name is first name, a space, then last name.
     */
    private String getAuthorName(String userKey, ArrayList<User> users) {
        String authorName = null;
        for (User user: users) {
            if (user.getKey().equals(userKey)) {
                authorName = user.getFirstName() + " " + user.getLastName();
            }
        }

        return authorName;
    }

}
