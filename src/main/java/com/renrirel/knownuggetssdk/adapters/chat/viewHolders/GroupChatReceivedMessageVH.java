/*
 * Renders one received message in a group chat list and routes taps and long presses on its parts
 * to a shared item-click listener. setMessage binds a ChatMessage by hiding every content view,
 * then showing the one that fits the message: the text, video, image, preview, GIF, PDF or audio
 * part, plus any reply preview, the sender's name and the time. The handlers read the bound
 * message stored in setMessage, so they act on whatever message was bound last. Audio playback is
 * coordinated through static state on ChatAudioPlayerView, so that only one player keeps playing
 * and opening other media pauses it.
 */
package com.renrirel.knownuggetssdk.adapters.chat.viewHolders;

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

import com.facebook.drawee.view.SimpleDraweeView;
import androidx.media3.exoplayer.ExoPlayer;
import com.renrirel.knownuggetssdk.Helper;
import com.renrirel.knownuggetssdk.R;
import com.renrirel.knownuggetssdk.adapters.base.BaseVH;
import com.renrirel.knownuggetssdk.adapters.chat.GroupChatListAdapter;
import com.renrirel.knownuggetssdk.customViews.ChatAudioPlayerView;
import com.renrirel.knownuggetssdk.modelClasses.ChatMessage;
import com.renrirel.knownuggetssdk.modelClasses.User;
import com.renrirel.knownuggetssdk.utils.AppUtils;
import com.renrirel.knownuggetssdk.utils.CustomFonts;
import com.renrirel.knownuggetssdk.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class GroupChatReceivedMessageVH extends BaseVH
        implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Message last bound by setMessage; the click and long-click handlers read it to decide what
     * to report.
     */
    private ChatMessage chatMessage;

    private TextView tvTime;
    private TextView tvMessage;
    private TextView tvForwarded;
    private TextView tvUserName;
    private SimpleDraweeView ivImage;
    private ImageView ivDelete;
    /**
     * May be null; every handler checks it before notifying, so a null listener makes taps do
     * nothing.
     */
    private GroupChatListAdapter.GroupChatListItemClickListener listener;
    private RelativeLayout mReceivedLayout;
    private TextView tvPdfTitle;
    private LinearLayout mPdfLayout;
    private FrameLayout mVideoLayout;
    private SimpleDraweeView mReceivedMsgVideoThumbnailSdv;
    private SimpleDraweeView mReplyImageView;
    private TextView tvDocSize;
    private ChatAudioPlayerView audioPlayerView;
    private ConstraintLayout mReplyLayout;
    private TextView mReplyOriginalMessage;
    private TextView mReplyOriginalUserName;
    private LinearLayout mAudioLayout;
    /**
     * Player that was active when audio was last bound; the player callback pauses it when a newer
     * player becomes available.
     */
    private ExoPlayer prevExoPlayer;

    public GroupChatReceivedMessageVH(View v, GroupChatListAdapter.GroupChatListItemClickListener listener) {
        super(v);
        this.listener = listener;
        initViews(v);

    }

    /**
     * Scans the whole list without stopping at a match, so if several users share the key, the
     * last one wins. Returns null when no user matches, and TextView shows that as empty text. The
     * name is first name, one space, then last name.
     */
    private String getUserName(String uid, ArrayList<User> usersList) {
        String name = null;
        for (User user : usersList) {
            if (user.getKey().equals(uid)) {
                name = user.getFirstName() + " " + user.getLastName();
            }
        }
        return name;
    }

    /**
     * Looks up every child view once and registers this holder as the click and long-click
     * handler. Both handlers branch on the view id, so each registered view must keep the id its
     * handler checks for.
     */
    private void initViews(View v) {
        tvUserName = v.findViewById(R.id.tvUserName);
        tvForwarded = v.findViewById(R.id.tvForwarded);
        tvMessage = v.findViewById(R.id.tvMessage);
        tvTime = v.findViewById(R.id.tvTime);
        ivImage = v.findViewById(R.id.ivImage);
        mReceivedLayout = v.findViewById(R.id.received_layout);
        mPdfLayout = v.findViewById(R.id.pdfLayout);
        tvPdfTitle = v.findViewById(R.id.pdfTitleTv);
        tvDocSize = v.findViewById(R.id.doc_size);
        mVideoLayout = v.findViewById(R.id.received_message_videoLayout);
        mReceivedMsgVideoThumbnailSdv = v.findViewById(R.id.received_msg_video_thumbnail_sdv);
        mAudioLayout = v.findViewById(R.id.audioLayout);
        audioPlayerView = v.findViewById(R.id.llAudio);
        mReplyOriginalUserName = v.findViewById(R.id.originalMessageUserName);
        mReplyOriginalMessage = v.findViewById(R.id.replayMessageText);
        mReplyLayout = v.findViewById(R.id.replyMessageLayout);
        mReplyImageView = v.findViewById(R.id.replyImageSdv);
        ivDelete = v.findViewById(R.id.ivDelete);

        // Lets the audio player view take long presses, so that pressing it reaches onLongClick
        // under the llAudio id.
        audioPlayerView.setLongClickable(true);

        mAudioLayout.setOnLongClickListener(this);
        mAudioLayout.setOnClickListener(this);

        mReplyLayout.setOnClickListener(this);

        tvMessage.setOnLongClickListener(this);
        tvMessage.setOnClickListener(this);
        ivImage.setOnClickListener(this);
        mReceivedLayout.setOnLongClickListener(this);
        mPdfLayout.setOnClickListener(this);
        mPdfLayout.setOnLongClickListener(this);
        mVideoLayout.setOnClickListener(this);
        mVideoLayout.setOnLongClickListener(this);
        ivImage.setOnLongClickListener(this);
        mReplyLayout.setOnLongClickListener(this);
        audioPlayerView.setOnLongClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // A tap on the image opens a viewer with a one-item list at index 0. The full image URL is
        // used first, then the GIF URL; if both are empty the tap does nothing. Any playing audio
        // is then paused.
        if (v.getId() == R.id.ivImage) {
            if (listener != null) {
                if (chatMessage.getImageURL() != null && !chatMessage.getImageURL().isEmpty()) {
                    List<String> list = new ArrayList<>();
                    list.add(0, chatMessage.getImageURL());
                    listener.onImageClicked(chatMessage, list, 0);
                    pauseAudio();
                } else if (chatMessage.getGifURL() != null && !chatMessage.getGifURL().isEmpty()) {
                    List<String> list = new ArrayList<>();
                    list.add(0, chatMessage.getGifURL());
                    listener.onImageClicked(chatMessage, list, 0);
                    pauseAudio();
                }
            }

        } else if (v.getId() == R.id.pdfLayout) {
            if (listener != null) {
                listener.onItemClicked(chatMessage);
                pauseAudio();
            }
        } else if (v.getId() == R.id.received_message_videoLayout) {
            if (listener != null) {
                listener.onItemClicked(chatMessage);
                pauseAudio();
            }

        } else if (v.getId() == R.id.audioLayout) {

            if (listener != null) {
                listener.onItemClicked(chatMessage);
                pauseAudio();
            }
        } else if (v.getId() == R.id.replyMessageLayout) {
            if (listener != null && chatMessage != null) {
                listener.onReplyLayoutClicked(chatMessage.getReplyFor());
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Long press on the outer bubble: if the message carries any image, video, audio or PDF
        // URL, the event is consumed and the listener is not told; only text-only messages are
        // reported from here.
        if (v.getId() == R.id.received_layout) {
            if (listener != null) {
                if ((chatMessage.getImageURL() != null && !chatMessage.getImageURL().isEmpty()) || (chatMessage.getVideoURL() != null && !chatMessage.getVideoURL().isEmpty()) || (chatMessage.getAudioURL() != null && !chatMessage.getAudioURL().isEmpty()) || (chatMessage.getPdfURL() != null && !chatMessage.getPdfURL().isEmpty()))
                    return true;
                listener.onItemLongClicked(chatMessage, false, false, getAdapterPosition());


            }
        } else if (v.getId() == R.id.tvMessage) {
            if (listener != null) {
                listener.onItemLongClicked(chatMessage, false, false, getAdapterPosition());
            }
        } else if (v.getId() == R.id.ivImage) {
            if (listener != null) {
                listener.onItemLongClicked(chatMessage, false, true, getAdapterPosition());
            }
        } else if (v.getId() == R.id.pdfLayout) {
            if (listener != null) {
                listener.onItemLongClicked(chatMessage, false, false, getAdapterPosition());
            }
        } else if (v.getId() == R.id.received_message_videoLayout || v.getId() == R.id.audioLayout || v.getId() == R.id.llAudio || v.getId() == R.id.replyMessageLayout) {
            if (listener != null) {
                if ((chatMessage.getImageURL() != null && !chatMessage.getImageURL().isEmpty()) || (chatMessage.getVideoURL() != null && !chatMessage.getVideoURL().isEmpty()) || (chatMessage.getAudioURL() != null && !chatMessage.getAudioURL().isEmpty()) || (chatMessage.getPdfURL() != null && !chatMessage.getPdfURL().isEmpty())) {
                    listener.onItemLongClicked(chatMessage, false, true, getAdapterPosition());
                } else listener.onItemLongClicked(chatMessage, false, false, getAdapterPosition());

            }
        }
        // Always consumes the long press, so no tap fires after it on the same view.
        return true;
    }

    /**
     * Binds a message to this recycled holder. isSameUser hides the sender's name, for example on
     * consecutive messages from one sender. Content views are reset before one is shown because a
     * holder may still show a previous message of another kind.
     */
    public void setMessage(ChatMessage mChatMessage, ArrayList<User> usersList, boolean isSameUser) {

        if (isSameUser) {
            tvUserName.setVisibility(View.GONE);
        } else {
            tvUserName.setVisibility(View.VISIBLE);
        }


        // Stored before any branching, so the click handlers see this message even when it is
        // shown as deleted.
        chatMessage = mChatMessage;
        // A deleted message shows only the placeholder text, in italics, with the delete icon.
        // Media, the forwarded tag and the reply preview are hidden, whatever the message still
        // contains.
        if (chatMessage.isDeleted()) {
            mPdfLayout.setVisibility(View.GONE);
            ivImage.setVisibility(View.GONE);
            mVideoLayout.setVisibility(View.GONE);
            tvMessage.setVisibility(View.VISIBLE);
            mAudioLayout.setVisibility(View.GONE);
            ivDelete.setVisibility(View.VISIBLE);
            tvForwarded.setVisibility(View.GONE);
            mReplyLayout.setVisibility(View.GONE);
            tvMessage.setText(getContext().getString(R.string.chat_deleted));
            tvMessage.setTypeface(null, Typeface.ITALIC);
            tvMessage.setTextColor(ContextCompat.getColor(getContext(), R.color.primaryTextColor));
            tvMessage.setTypeface(null, Typeface.ITALIC);
        } else {
            if (!chatMessage.isDeleted()) {
                // Hides every content view first, so exactly one part, chosen below, ends up
                // visible.
                mPdfLayout.setVisibility(View.GONE);
                mVideoLayout.setVisibility(View.GONE);
                ivImage.setVisibility(View.GONE);
                tvMessage.setVisibility(View.GONE);
                mAudioLayout.setVisibility(View.GONE);
                ivDelete.setVisibility(View.GONE);

                // Restores the regular font and colour, because a recycled holder may still hold
                // the italic style set for a deleted message. Any failure to load the font is
                // ignored and the old style stays.
                try {
                    tvMessage.setTextColor(ContextCompat.getColor(getContext(), R.color.primaryTextColor));
                    tvMessage.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
                } catch (Exception ignored) {
                }

                if (chatMessage.isForwarded()) {
                    tvForwarded.setVisibility(View.VISIBLE);
                } else {
                    tvForwarded.setVisibility(View.GONE);
                }
                // The part shown follows a fixed order: text first, then video, full image,
                // preview image, GIF, PDF and audio. The first non-empty field decides, and the
                // rest are ignored.
                if (!chatMessage.getMessage().isEmpty()) {
                    ivImage.setVisibility(View.GONE);
                    tvMessage.setVisibility(View.VISIBLE);
                    // Each mention is a map whose "range" entry is a map with Long "loc" (start
                    // index) and "len" (length). For example, loc 6 and len 5 colour characters 6
                    // through 10 of the text in the link colour.
                    if (chatMessage.getMentions() != null && !chatMessage.getMentions().isEmpty()) {
                        SpannableString spanner = new SpannableString(chatMessage.getMessage());
                        for (HashMap<String, Object> map : chatMessage.getMentions()) {
                            if (map != null && map.containsKey("range") && map.get("range") instanceof HashMap) {
                                HashMap<String, Object> rangeMap = (HashMap<String, Object>) map.get("range");
                                if (rangeMap != null && rangeMap.get("len") != null && rangeMap.get("len") instanceof Long && rangeMap.get("loc") != null && rangeMap.get("loc") instanceof Long) {
                                    ForegroundColorSpan foreSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorLink));
                                    long length = (long) rangeMap.get("len");
                                    long start = (long) rangeMap.get("loc");
                                    try {
                                        // The end index is start plus length. A range that falls
                                        // outside the text makes setSpan throw; that error is
                                        // swallowed, so only that mention loses its colour.
                                        spanner.setSpan(foreSpan, (int) start, (int) (length + start), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    } catch (Exception ignored) {
                                    }

                                }
                            }
                        }

                        tvMessage.setText(spanner);
                    } else {
                        tvMessage.setText(chatMessage.getMessage());
                    }

                } else if (!chatMessage.getVideoURL().isEmpty()) {
                    ivImage.setVisibility(View.GONE);
                    mVideoLayout.setVisibility(View.VISIBLE);
                    if (!chatMessage.getImgURL().isEmpty())
                        try {
                            ImageLoaderUtils.setThumbnailFitXY(mReceivedMsgVideoThumbnailSdv, chatMessage.getImgURL());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    else
                        mReceivedMsgVideoThumbnailSdv.setImageURI((String) null);

                } else if (!chatMessage.getImageURL().isEmpty()) {
                    tvMessage.setVisibility(View.GONE);
                    ivImage.setVisibility(View.VISIBLE);
                    try {
                        ImageLoaderUtils.setProgressiveImageCenterCrop(ivImage, chatMessage.getImageURL());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!chatMessage.getPreviewURL().isEmpty()) {
                    tvMessage.setVisibility(View.GONE);
                    ivImage.setVisibility(View.VISIBLE);
                    try {
                        ImageLoaderUtils.setProgressiveImageCenterCrop(ivImage, chatMessage.getPreviewURL(), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!chatMessage.getGifURL().isEmpty()) {
                    tvMessage.setVisibility(View.GONE);
                    ivImage.setVisibility(View.VISIBLE);
                    try {
                        ImageLoaderUtils.setProgressiveImageCenterCrop(ivImage, chatMessage.getGifURL(), false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (!chatMessage.getPdfURL().isEmpty()) {
                    mPdfLayout.setVisibility(View.VISIBLE);

                    // A size of 0 hides the size label. Any other value is formatted by
                    // AppUtils.bytes2String.
                    if (chatMessage.getSize() == 0) {
                        tvDocSize.setVisibility(View.GONE);
                    } else {
                        tvDocSize.setVisibility(View.VISIBLE);
                        String docSize = AppUtils.bytes2String(chatMessage.getSize());
                        tvDocSize.setText(docSize);
                    }
                    String pdfTitle = chatMessage.getPdfTitle();
                    tvPdfTitle.setText(pdfTitle);

                    tvMessage.setVisibility(View.GONE);
                    ivImage.setVisibility(View.GONE);
                } else if (!chatMessage.getAudioURL().isEmpty()) {
                    // Starts the player view with the URL and length, then records
                    // ChatAudioPlayerView.lastPlayer as the previous player. The callback is
                    // static, so the holder bound last replaces it for every audio row; when a new
                    // player is handed over, it pauses the recorded one and remembers the new one.
                    mAudioLayout.setVisibility(View.VISIBLE);
                    audioPlayerView.startPlayback(chatMessage.getAudioURL(), chatMessage.getLength(), getContext());
                    prevExoPlayer = ChatAudioPlayerView.lastPlayer;
                    ChatAudioPlayerView.playerCallback = new ChatAudioPlayerView.PlayerCallback() {
                        @Override
                        public void onPlayerAvailable(ExoPlayer mExoPlayer) {
                            if (prevExoPlayer != null)
                                prevExoPlayer.setPlayWhenReady(false);
                            prevExoPlayer = mExoPlayer;
                        }

                    };
                }

                // The reply preview is chosen by the quoted message's type, matched without regard
                // to case: text, image, gif, video, audio or pdf. Only text shows the quoted
                // message body; the other types show an emoji and a label.
                if (chatMessage.getReplyFor() != null && chatMessage.getReplyFor().getType() != null) {
                    if (chatMessage.getReplyFor().getType().equalsIgnoreCase("text")) {
                        mReplyLayout.setVisibility(View.VISIBLE);
                        mReplyOriginalMessage.setVisibility(View.VISIBLE);
                        mReplyOriginalUserName.setVisibility(View.VISIBLE);
                        mReplyImageView.setVisibility(View.GONE);

                        mReplyOriginalMessage.setText(chatMessage.getReplyFor().getMessage());

                    } else if (chatMessage.getReplyFor().getType().equalsIgnoreCase("image")) {
                        mReplyLayout.setVisibility(View.VISIBLE);
                        mReplyImageView.setVisibility(View.VISIBLE);

                        mReplyOriginalMessage.setText("\uD83D\uDCF7 " + getContext().getResources().getString(R.string.photo));

                        ImageLoaderUtils.setProgressiveImageCenterCrop(mReplyImageView, chatMessage.getReplyFor().getImageURL());
                    } else if (chatMessage.getReplyFor().getType().equalsIgnoreCase("gif")) {
                        mReplyLayout.setVisibility(View.VISIBLE);
                        mReplyImageView.setVisibility(View.VISIBLE);

                        mReplyOriginalMessage.setText("\uD83D\uDCF7 " + getContext().getResources().getString(R.string.gif));
                        ImageLoaderUtils.setProgressiveImageCenterCrop(mReplyImageView, chatMessage.getReplyFor().getGifURL());
                    } else if (chatMessage.getReplyFor().getType().equalsIgnoreCase("video")) {
                        if (mReplyLayout != null && mReplyOriginalMessage != null && mReplyImageView != null) {
                            mReplyLayout.setVisibility(View.VISIBLE);
                            mReplyImageView.setVisibility(View.VISIBLE);
                            String videoLength = "";
                            if (chatMessage.getReplyFor().getLength() != 0)
                                videoLength = String.format("%02d:%02d", (int) chatMessage.getReplyFor().getLength() / 60, (int) (chatMessage.getReplyFor().getLength() % 60));
                            mReplyOriginalMessage.setText("\uD83D\uDCF9 " + getContext().getResources().getString(R.string.video) + (videoLength != "" ? "(" + videoLength + ")" : ""));
                            ImageLoaderUtils.setProgressiveImageCenterCrop(mReplyImageView, chatMessage.getReplyFor().getImgURL());
                        }
                    } else if (chatMessage.getReplyFor().getType().equalsIgnoreCase("audio")) {
                        mReplyLayout.setVisibility(View.VISIBLE);
                        mReplyImageView.setVisibility(View.GONE);
                        String audioLength = "";
                        if (chatMessage.getReplyFor().getLength() != 0)
                            audioLength = String.format("%02d:%02d", (int) chatMessage.getReplyFor().getLength() / 60, (int) (chatMessage.getReplyFor().getLength() % 60));

                        mReplyOriginalMessage.setText("\uD83C\uDFA4 " + getContext().getResources().getString(R.string.voice_message) + (audioLength != "" ? "(" + audioLength + ")" : ""));

                    } else if (chatMessage.getReplyFor().getType().equalsIgnoreCase("pdf")) {
                        if (mReplyLayout != null && mReplyOriginalMessage != null && mReplyImageView != null) {
                            mReplyLayout.setVisibility(View.VISIBLE);
                            mReplyImageView.setVisibility(View.GONE);
                            // The document size is formatted only when it is non-zero. A present
                            // title is shown with the size in parentheses after a space; without a
                            // title, the localized "pdf" label is used.
                            String docSize = "";
                            if (chatMessage.getReplyFor().getSize() != 0)
                                docSize = AppUtils.bytes2String(chatMessage.getReplyFor().getSize());

                            if (chatMessage.getReplyFor().getPdfTitle() != null) {
                                mReplyOriginalMessage.setText("\uD83D\uDCC4 " + chatMessage.getReplyFor().getPdfTitle() + (docSize != "" ? " (" + docSize + ")" : ""));
                            } else {
                                mReplyOriginalMessage.setText("\uD83D\uDCC4  " + getContext().getResources().getString(R.string.pdf) + (docSize != "" ? "(" + docSize + ")" : ""));
                            }
                            ImageLoaderUtils.setProgressiveImageCenterCrop(mReplyImageView, chatMessage.getReplyFor().getImgURL());
                        }
                    }
                    // Names the author of the quoted message for every handled reply type.
                    setUserName(chatMessage.getReplyFor(), usersList);

                } else {
                    if (mReplyLayout != null)
                        mReplyLayout.setVisibility(View.GONE);
                }
            }

        }

        // Runs for deleted and live messages alike. The text is set even when the name is hidden
        // by isSameUser, and stays empty when the sender is not in usersList.
        tvUserName.setText(getUserName(chatMessage.getFrom(), usersList));
        // The timestamp becomes a long through its string form, so a value whose text is not a
        // whole number makes parseLong throw. It is read as milliseconds since the epoch and shown
        // as day, short month, year and 12-hour time with an AM/PM marker.
        long ts = Long.parseLong(String.valueOf(chatMessage.getTimestamp()));
        String timeText = DateFormat.format("dd MMM yyyy, hh:mm aaa", new Date(ts)).toString();
        tvTime.setText(timeText);

    }

    /**
     * Shows the localized "you" string when the quoted author equals the signed-in user's uid;
     * otherwise looks the author up in usersList. If neither branch applies, for example when the
     * author is not a String, the label keeps its previous text.
     */
    private void setUserName(ChatMessage originalMessageval, ArrayList<User> usersList) {
        if (mReplyOriginalUserName != null) {
            if (originalMessageval != null && originalMessageval.getAuthor() != null && originalMessageval.getAuthor() instanceof String && originalMessageval.getAuthor().equals(Helper.getUser(getContext()).getUid())) {
                mReplyOriginalUserName.setText(R.string.you);

            } else if (originalMessageval != null && originalMessageval.getAuthor() instanceof String && usersList != null) {
                mReplyOriginalUserName.setText(getUserName((String) originalMessageval.getAuthor(), usersList));
            }
        }
    }

    /**
     * Pauses only the shared last player, and only when it is set to play; any other player is
     * left as it is.
     */
    private void pauseAudio() {
        if (ChatAudioPlayerView.lastPlayer != null && ChatAudioPlayerView.lastPlayer.getPlayWhenReady())
            ChatAudioPlayerView.lastPlayer.setPlayWhenReady(false);
    }
}
