/*
 * Renders one chat message row in a list and turns taps on it into listener calls. bind records
 * the message, hides every content view, then shows exactly one of text (with mention highlights),
 * video thumbnail, image, preview, GIF, PDF card or audio player, chosen in that order of
 * precedence. It then fills a reply preview with the quoted message's author, and sets the sender
 * name and timestamp. Click and long-click handlers read the last bound message, so bind must run
 * first. A static ExoPlayer shared by all holders remembers the latest audio player, so that
 * starting a new one pauses the previous one.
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
import java.util.HashMap;
import java.util.List;

import chat.GroupChatMessageAdapter;
import recycler.ContextViewHolder;

public class ChatViewHolder extends ContextViewHolder implements View.OnClickListener, View.OnLongClickListener {

    private TextView userName;
    private TextView time;
    private TextView message;
    private SimpleDraweeView image;
    /**
     * May be null; every handler checks it before calling, so a holder built without a listener
     * still renders but ignores taps.
     */
    private GroupChatMessageAdapter.GroupChatListener listener;
    private RelativeLayout sentLayout;
    private LinearLayout pdfLayout;
    private TextView pdfTitle;
    private TextView docSize;
    private FrameLayout videoFrame;
    private LinearLayout audioLayout;
    private SimpleDraweeView videoThumbnail;
    /**
     * Set at the start of bind and read by both click handlers. A recycled holder therefore
     * reports whichever message it was bound to most recently.
     */
    private ChatMessage chatMessage;
    private TextView originalUserName;
    private TextView replyText;
    private SimpleDraweeView replyImage;
    private ConstraintLayout replyLayout;
    private ChatAudioPlayerView audioPlayer;
    private ImageView deleteIcon;
    private TextView forwardedLabel;

    /**
     * The listener is stored before bindViews registers this holder on its child views, so no
     * handler can run while the listener is still unset.
     */
    public ChatViewHolder(View v, GroupChatMessageAdapter.GroupChatListener l) {
        super(v);
        listener = l;
        bindViews(v);
    }

    /**
     * Every view that gets a listener is dereferenced here, so the inflated layout must contain
     * all of those ids or construction fails with a NullPointerException. The same holder handles
     * every event and tells the views apart by id in onClick and onLongClick.
     */
    private void bindViews(View v) {
        userName = v.findViewById(R.id.tvUserName);
        forwardedLabel = v.findViewById(R.id.tvForwarded);
        message = v.findViewById(R.id.tvMessage);
        time = v.findViewById(R.id.tvTime);
        image = v.findViewById(R.id.ivImage);
        sentLayout = v.findViewById(R.id.sent_layout);
        pdfLayout = v.findViewById(R.id.pdfLayout);
        pdfTitle = v.findViewById(R.id.pdfTitleTv);
        docSize = v.findViewById(R.id.doc_size);
        videoFrame = v.findViewById(R.id.sent_msg_video_frame_layout);
        audioLayout = v.findViewById(R.id.audioLayout);
        videoThumbnail = v.findViewById(R.id.sent_msg_video_thumbnail_sdv);
        originalUserName = v.findViewById(R.id.originalMessageUserName);
        replyText = v.findViewById(R.id.replayMessageText);
        replyLayout = v.findViewById(R.id.replyMessageLayout);
        replyImage = v.findViewById(R.id.replyImageSdv);
        audioPlayer = v.findViewById(R.id.llAudio);
        deleteIcon = v.findViewById(R.id.ivDelete);
        image.setOnLongClickListener(this);
        message.setOnLongClickListener(this);
        audioLayout.setOnLongClickListener(this);
        audioLayout.setOnClickListener(this);
        image.setOnClickListener(this);
        sentLayout.setOnLongClickListener(this);
        pdfLayout.setOnClickListener(this);
        replyLayout.setOnClickListener(this);
        pdfLayout.setOnLongClickListener(this);
        videoFrame.setOnClickListener(this);
        videoFrame.setOnLongClickListener(this);
        audioPlayer.setOnLongClickListener(this);
        replyLayout.setOnLongClickListener(this);
    }

    /**
     * If the quoted message was written by the signed-in user, the label shows the localized "you"
     * string; otherwise the name is looked up in mUsers. When the author is not a String, or
     * mUsers is null, the label is left as it was, which may be text from an earlier bind of this
     * recycled holder.
     */
    private void showOriginalAuthor(ChatMessage messageReply, ArrayList mUsers) {
        if (originalUserName != null) {
            if (messageReply != null && messageReply.getAuthor() != null && messageReply.getAuthor() instanceof String && messageReply.getAuthor().equals(Helper.getUserUid(getContext()))) {
                originalUserName.setText(R.string.you);
            } else {
                if (messageReply != null && messageReply.getAuthor() instanceof String && mUsers != null)
                    originalUserName.setText(findUserName((String) messageReply.getAuthor(), mUsers));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // On an image tap the image URL wins over the GIF URL, and the viewer gets a one-element
        // list opened at index 0. If both URLs are null or empty, the tap does nothing and audio
        // keeps playing.
        if (v.getId() == R.id.ivImage) {
            if (listener != null) {
                if (chatMessage.getImageURL() != null && !chatMessage.getImageURL().isEmpty()) {
                    List<String> urls = new ArrayList<>();
                    urls.add(0, chatMessage.getImageURL());
                    listener.onImageClicked(chatMessage, urls, 0);
                    // Audio is paused only after the listener has been told, so whatever the
                    // listener opens starts while playback is stopping.
                    pausePlayback();
                } else if (chatMessage.getGifURL() != null && !chatMessage.getGifURL().isEmpty()) {
                    List<String> urls = new ArrayList<>();
                    urls.add(0, chatMessage.getGifURL());
                    listener.onImageClicked(chatMessage, urls, 0);
                    pausePlayback();
                }
            }
        } else if (v.getId() == R.id.tvMessage) {
            if (listener != null) {
                listener.onItemClicked(chatMessage);
                pausePlayback();
            }
        } else if (v.getId() == R.id.pdfLayout) {
            if (listener != null) {
                listener.onItemClicked(chatMessage);
                pausePlayback();
            }
        } else if (v.getId() == R.id.sent_msg_video_frame_layout || v.getId() == R.id.audioLayout) {
            if (listener != null) {
                listener.onItemClicked(chatMessage);
                pausePlayback();
            }
        } else if (v.getId() == R.id.replyMessageLayout) {
            if (listener != null) {
                if (chatMessage != null) {
                    listener.onReplyLayoutClicked(chatMessage.getReplyFor());
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.tvMessage) {
            if (this.listener != null) {
                this.listener.onItemLongClicked(chatMessage, true, false, getAdapterPosition());
            }
        } else if (v.getId() == R.id.sent_layout) {
            if (this.listener != null) {
                if ((chatMessage.getImageURL() != null && !chatMessage.getImageURL().isEmpty()) || (chatMessage.getVideoURL() != null && !chatMessage.getVideoURL().isEmpty())) {
                    this.listener.onItemLongClicked(chatMessage, true, true, getAdapterPosition());
                } else
                  this.listener.onItemLongClicked(chatMessage, true, false, getAdapterPosition());
            }
        } else if (v.getId() == R.id.ivImage) {
            if (this.listener != null) {
                this.listener.onItemLongClicked(chatMessage, true, true, getAdapterPosition());
            }
        } else if (v.getId() == R.id.pdfLayout) {
            if (this.listener != null) {
                this.listener.onItemLongClicked(chatMessage, true, false, getAdapterPosition());
            }
        } else if (v.getId() == R.id.sent_msg_video_frame_layout || v.getId() == R.id.audioLayout || v.getId() == R.id.llAudio || v.getId() == R.id.replyMessageLayout) {
            if (this.listener != null) {
                if ((chatMessage.getImageURL() != null && !chatMessage.getImageURL().isEmpty()) || (chatMessage.getVideoURL() != null && !chatMessage.getVideoURL().isEmpty())) {
                    this.listener.onItemLongClicked(chatMessage, true, true, getAdapterPosition());
                } else
                    this.listener.onItemLongClicked(chatMessage, true, false, getAdapterPosition());
            }
        }
        // Returns true, so the long press is reported as consumed.
        return true;
    }

    /**
     * Reads the static player kept by ChatAudioPlayerView, so it pauses whichever audio row played
     * last, not necessarily this row's. For ExoPlayer, clearing playWhenReady pauses playback
     * without releasing the player or losing its position.
     */
    private void pausePlayback() {
        if (ChatAudioPlayerView.lastPlayer != null && ChatAudioPlayerView.lastPlayer.getPlayWhenReady()) {
            ChatAudioPlayerView.lastPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * The sender name view is hidden on every bind, even though its text is still set at the end.
     */
    public void bind(ChatMessage m, ArrayList mUsers) {
        chatMessage = m;
        userName.setVisibility(View.GONE);
        // A deleted message hides every content, reply and forwarded view and shows only an italic
        // placeholder plus the delete icon, whatever URLs the message still carries.
        if(m.isDeleted()) {
            pdfLayout.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
            videoFrame.setVisibility(View.GONE);
            audioLayout.setVisibility(View.GONE);
            replyLayout.setVisibility(View.GONE);
            forwardedLabel.setVisibility(View.GONE);
            message.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.VISIBLE);
            message.setText(getContext().getString(R.string.chat_deleted));
            message.setTextColor(ContextCompat.getColor(getContext(),R.color.colorWhite));
            message.setTypeface(null,Typeface.ITALIC);
        } else {
            if (!m.isDeleted()) {
                // Holders are recycled, so every content view is first reset to GONE. The branches
                // below then make only one kind of content visible.
                pdfLayout.setVisibility(View.GONE);
                videoFrame.setVisibility(View.GONE);
                image.setVisibility(View.GONE);
                message.setVisibility(View.GONE);
                audioLayout.setVisibility(View.GONE);
              deleteIcon.setVisibility(View.GONE);
                // This also undoes the italic placeholder style a deleted message may have left on
                // a recycled holder. If loading the font throws, the text colour is already
                // applied and the typeface stays as it was.
                try {
                    message.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                    message.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
                } catch (Exception e) {

                }
                if (m.isForwarded()) {
                    forwardedLabel.setVisibility(View.VISIBLE);
                } else {
                    forwardedLabel.setVisibility(View.GONE);
                }
                // Content precedence is text, video, image, preview, GIF, PDF, audio. A message
                // with both text and an image URL shows only the text.
                if (!m.getMessage().isEmpty()) {
                    image.setVisibility(View.GONE);
                    message.setVisibility(View.VISIBLE);
                    // Each mention map holds a "range" map whose "loc" is the start offset and
                    // "len" the length, both as Long. A value of any other type, such as an
                    // Integer, skips that mention.
                    if(m.getMentions() != null && !m.getMentions().isEmpty()) {
                        SpannableString spannableString = new SpannableString(m.getMessage());
                        for (HashMap<String, Object> mention : m.getMentions()) {
                            if(mention != null && mention.containsKey("range") && (mention.get("range") instanceof HashMap)) {
                                HashMap<String, Object> range = (HashMap<String, Object>) mention.get("range");
                                if(range != null && range.get("len") != null && range.get("len") instanceof Long &&
                                        range.get("loc") != null && range.get("loc") instanceof Long) {
                                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.knChatHighlight));
                                    long len = (long) range.get("len");
                                    long loc = (long) range.get("loc");
                                    int start = (int) loc;
                                    // The span covers [loc, loc+len), with the end exclusive. For
                                    // example, loc 6 and len 4 colours characters 6 through 9.
                                    int end = (int) (loc + len);
                                    // setSpan throws when the range falls outside the text. The
                                    // exception is logged, and the remaining mentions are still
                                    // applied.
                                    try {
                                        spannableString.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        message.setText(spannableString);
                    } else {
                        message.setText(m.getMessage());
                    }
                } else if (!m.getVideoURL().isEmpty()) {
                    // VIDEO
                    image.setVisibility(View.GONE);
                    videoFrame.setVisibility(View.VISIBLE);

                    // The thumbnail is only loaded when the message has an image URL. Otherwise
                    // the thumbnail view is cleared.
                    if (!m.getImgURL().isEmpty()) {
                        try {
                            ImageLoaderUtils.setThumbnailFitXY(videoThumbnail, m.getImgURL());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The cast selects the String overload of setImageURI; a bare null would
                        // be ambiguous between its overloads.
                        videoThumbnail.setImageURI((String) null);
                    }
                } else if (!m.getImageURL().isEmpty()) {
                    // Image
                    message.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                    UIUtils.dp2px(getContext().getResources(), 5.0F);
                    try {
                        ImageLoaderUtils.setProgressiveImageCenterCrop(image, m.getImageURL());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!m.getPreviewURL().isEmpty()) {
                    // Image
                    message.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                    try {
                        ImageLoaderUtils.setProgressiveImageCenterCrop(image, m.getPreviewURL(), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!m.getGifURL().isEmpty()) {
                    // GIF
                    message.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                    try {
                        ImageLoaderUtils.setProgressiveImageCenterCrop(image, m.getGifURL(), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!m.getPdfURL().isEmpty()) {
                    // PDF
                    pdfLayout.setVisibility(View.VISIBLE);
                    // A size of 0 hides the size label entirely instead of showing a formatted
                    // zero.
                    if (m.getSize() == 0) {
                        docSize.setVisibility(View.GONE);
                    } else {
                        docSize.setVisibility(View.VISIBLE);
                        docSize.setText(AppUtils.bytes2String(m.getSize()));
                    }
                    pdfTitle.setText(m.getPdfTitle());
                    message.setVisibility(View.GONE);
                    image.setVisibility(View.GONE);
                } else if (!m.getAudioURL().isEmpty()) {
                    // Audio
                    audioLayout.setVisibility(View.VISIBLE);
                    // The shared player is captured right after startPlayback, from
                    // ChatAudioPlayerView's static lastPlayer, before the new callback is
                    // installed.
                    audioPlayer.startPlayback(m.getAudioURL(), m.getLength(), getContext());
                    sharedPlayer = ChatAudioPlayerView.lastPlayer;
                    // Pause the previously playing player before remembering the new one
                    ChatAudioPlayerView.playerCallback = new ChatAudioPlayerView.PlayerCallback() {
                        @Override
                        public void onPlayerAvailable(ExoPlayer player) {
                            Player previousPlayer = getSharedPlayer();
                            if (previousPlayer != null) {
                                previousPlayer.setPlayWhenReady(false);
                            }
                            setSharedPlayer(player);
                        }
                    };
                }
                // reply message
                if (m.getReplyFor() != null && m.getReplyFor().getType() != null) {
                    replyLayout.setVisibility(View.GONE);
                    if (m.getReplyFor().getType().equalsIgnoreCase("text")) {
                        replyLayout.setVisibility(View.VISIBLE);
                        replyImage.setVisibility(View.GONE);
                        replyText.setVisibility(View.VISIBLE);
                        originalUserName.setVisibility(View.VISIBLE);
                        replyText.setText(m.getReplyFor().getMessage());
                    } else {
                        if (m.getReplyFor().getType().equalsIgnoreCase("image")) {
                            replyLayout.setVisibility(View.VISIBLE);
                            replyImage.setVisibility(View.VISIBLE);
                            // A fixed prefix character is followed by the localized "photo" label;
                            // the GIF branch below does the same with its own label.
                            replyText.setText(String.format("\uD83D\uDCF7 %s", getContext().getResources().getString(R.string.photo)));
                            ImageLoaderUtils.setProgressiveImageCenterCrop(replyImage, m.getReplyFor().getImageURL());
                        } else if (m.getReplyFor().getType().equalsIgnoreCase("gif")) {
                            replyLayout.setVisibility(View.VISIBLE);
                            replyImage.setVisibility(View.VISIBLE);
                            replyText.setText(String.format("\uD83D\uDCF7 %s", getContext().getResources().getString(R.string.gif)));
                            ImageLoaderUtils.setProgressiveImageCenterCrop(replyImage, m.getReplyFor().getGifURL());
                        } else if (m.getReplyFor().getType().equalsIgnoreCase("video")) {
                            // Only this branch and the PDF branch null-check the reply views; the
                            // other branches use them directly.
                            if (replyLayout != null && replyText != null && replyImage != null) {
                                replyLayout.setVisibility(View.VISIBLE);
                                replyImage.setVisibility(View.VISIBLE);
                                String formattedTime = "";
                                // Length is treated as seconds and split into minutes and seconds.
                                // For example, 125 gives "02:05", so the text ends in "(02:05)". A
                                // length of 0 adds no suffix.
                                if (m.getReplyFor().getLength() != 0) {
                                    formattedTime = String.format("%02d:%02d",
                                            (int) m.getReplyFor().getLength() / 60, (int) (m.getReplyFor().getLength() % 60));
                                }
                                replyText.setText(
                                        "\uD83D\uDCF9 " + getContext().getResources().getString(R.string.video)
                                                + (!formattedTime.isEmpty() ? "(" + formattedTime + ")" : ""));
                                ImageLoaderUtils.setProgressiveImageCenterCrop(replyImage, m.getReplyFor().getImgURL());
                            }
                        } else if (m.getReplyFor().getType().equalsIgnoreCase("audio")) {
                            replyLayout.setVisibility(View.VISIBLE);
                            replyImage.setVisibility(View.GONE);
                            String formattedTime = "";
                            if (m.getReplyFor().getLength() != 0) {
                                // Uses the same minutes:seconds format as the video branch. A
                                // voice note of 59 seconds shows "(00:59)".
                                formattedTime = String.format("%02d:%02d", (int) m.getReplyFor().getLength() / 60,
                                        (int) (m.getReplyFor().getLength() % 60));
                            }
                            replyText.setText(
                                    "\uD83C\uDFA4 " + getContext().getResources().getString(R.string.voice_message)
                                            + (!formattedTime.isEmpty() ? "(" + formattedTime + ")" : ""));
                        } else if (m.getReplyFor().getType().equalsIgnoreCase("pdf")) {
                            if (replyLayout != null && replyText != null && replyImage != null) {
                                replyLayout.setVisibility(View.VISIBLE);
                                replyImage.setVisibility(View.GONE);
                                String docSize = "";
                                // A size of 0 leaves docSize empty, so no size suffix is added.
                                // The non-zero size is formatted by AppUtils.bytes2String.
                                if (m.getReplyFor().getSize() != 0) {
                                    docSize = AppUtils.bytes2String(m.getReplyFor().getSize());
                                }
                                // With a title the suffix starts with a space before the
                                // parenthesis; the fallback "pdf" label puts the parenthesis
                                // directly after the text.
                                if (m.getReplyFor().getPdfTitle() != null)
                                  replyText.setText(
                                          "\uD83D\uDCC4 " + m.getReplyFor().getPdfTitle()
                                                  + (!docSize.isEmpty() ? " (" + docSize + ")" : ""));
                                else
                                  replyText.setText(
                                          "\uD83D\uDCC4 " + getContext().getResources().getString(R.string.pdf)
                                                  + (!docSize.isEmpty() ? "(" + docSize + ")" : ""));
                                ImageLoaderUtils.setProgressiveImageCenterCrop(replyImage, m.getReplyFor().getImgURL());
                            }
                        }
                    }
                    showOriginalAuthor(m.getReplyFor(), mUsers);
                } else {
                    // Without a quoted message, or with a quoted message that has no type, the
                    // preview a recycled holder may still show is hidden.
                    if (replyLayout != null) {
                        replyLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
        // Runs for deleted and live messages alike. findUserName returns null when no user
        // matches, and TextView shows null text as empty.
        userName.setText(findUserName(m.getFrom(), mUsers));
        // The timestamp is turned into a string and parsed as milliseconds since the epoch. Its
        // string form must therefore be a plain integer, or parseLong throws
        // NumberFormatException.
        long m1 = Long.parseLong(String.valueOf(m.getTimestamp()));
        Date date = new Date(m1);
        // The pattern gives a two-digit day, abbreviated month name, four-digit year, and a
        // 12-hour time with an AM/PM marker. It uses the device's locale and default time zone.
        String dateTime = DateFormat.format("dd MMM yyyy, hh:mm aaa", date).toString();
        time.setText(dateTime);
    }

    /**
     * Scans every entry and casts each one to User, so the list must hold only Users. The last
     * entry whose key matches wins. First and last name are joined with one space, and null is
     * returned when nothing matches.
     */
    private String findUserName(String userId, ArrayList mUsers) {
        String name = null;
        for (Object aux : mUsers) {
            User u = (User) aux;
            if (u.getKey().equals(userId)) {
                name = u.getFirstName() + " " + u.getLastName();
            }
        }
        return name;
    }

    /**
     * Static, so it is shared by every holder and survives rebinds. It holds the player most
     * recently handed over by startPlayback or by the audio callback.
     */
    private static ExoPlayer sharedPlayer;

    /**
     * Package-private accessors used by the anonymous player callback in bind to read the shared
     * player and then replace it.
     */
    static ExoPlayer getSharedPlayer() {
        return sharedPlayer;
    }
    static void setSharedPlayer(ExoPlayer player){
        sharedPlayer = player;
    }
}
