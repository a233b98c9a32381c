/*
 * Binds one sent chat message into a reused list row and turns taps on its parts into calls on the
 * chat list's click listener. setMessage must run before any tap handler, because the handlers
 * read the message it stores. For a live message it hides the content views, shows the first
 * non-empty payload among text, video, image, preview, GIF, PDF and audio, then fills a quoted
 * reply preview; a deleted message gets a placeholder instead. Every bind ends by writing a
 * formatted timestamp. Audio rows share a static player reference across all holders, so starting
 * one clip pauses the one before it.
 */
package com.renrirel.knownuggetssdk.adapters.chat.viewHolders;

import android.graphics.Typeface;
import android.text.format.DateFormat;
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
import com.renrirel.knownuggetssdk.adapters.chat.ChatListAdapter;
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

/**
 * Acts as its own click and long-click listener, so a single onClick and a single onLongClick
 * dispatch on the id of the view that was touched.
 */
public class SentMessageVH extends BaseVH implements View.OnClickListener, View.OnLongClickListener {
    private TextView tvMessage;
    private TextView tvForwarded, tvTime;
    private SimpleDraweeView ivImage;
    private ChatListAdapter.ChatListItemClickListener listener;
    private ChatMessage chatMessage;
    private RelativeLayout mSentLayout;
    private LinearLayout mPdfLayout;
    private FrameLayout mVideoLayout;
    private LinearLayout mAudioLayout;
    private TextView tvPdfTitle, tvDocSize;
    private SimpleDraweeView mSentMessageVideoThumbnailSdv;
    private ChatAudioPlayerView audioPlayerView;
    /**
     * Static, so one value is shared by every instance of this holder; it holds the player that
     * started most recently, which the audio callback pauses when a newer player appears.
     */
    private static ExoPlayer prevExoPlayer;
    private TextView mReplyOriginalUserName;
    private TextView mReplyOriginalMessage;
    private ConstraintLayout mReplyLayout;
    private ImageView ivDelete;
    private SimpleDraweeView mReplyImageView;
    /**
     * The other party in the conversation; setUserName uses it for quoted messages the current
     * user did not write. It may be null.
     */
    private User mToUser;


    /**
     * Views are looked up once here and kept for every later bind, since the same holder is reused
     * for many messages.
     */
    public SentMessageVH(View itemView, User mToUser, ChatListAdapter.ChatListItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        this.mToUser = mToUser;

        initViews(itemView);
    }

    /**
     * Accessor pair used from the anonymous audio callback in setMessage to read and replace the
     * shared player.
     */
    static ExoPlayer getPrevExoPlayer() {
        return prevExoPlayer;
    }

    static void setPrevExoPlayer(ExoPlayer prevExoPlayer) {
        SentMessageVH.prevExoPlayer = prevExoPlayer;
    }

    private void initViews(View itemView) {
        tvMessage = (TextView) itemView.findViewById(R.id.tvMessage);
        tvForwarded = (TextView) itemView.findViewById(R.id.tvForwarded);
        tvTime = (TextView) itemView.findViewById(R.id.tvTime);
        ivImage = (SimpleDraweeView) itemView.findViewById(R.id.ivImage);
        mSentLayout = (RelativeLayout) itemView.findViewById(R.id.sent_layout);
        mPdfLayout = (LinearLayout) itemView.findViewById(R.id.pdfLayout);
        tvPdfTitle = (TextView) itemView.findViewById(R.id.pdfTitleTv);
        tvDocSize = (TextView) itemView.findViewById(R.id.doc_size);
        mVideoLayout = (FrameLayout) itemView.findViewById(R.id.sent_msg_video_frame_layout);
        mAudioLayout = (LinearLayout) itemView.findViewById(R.id.audioLayout);
        mSentMessageVideoThumbnailSdv = (SimpleDraweeView) itemView.findViewById(R.id.sent_msg_video_thumbnail_sdv);
        audioPlayerView = (ChatAudioPlayerView) itemView.findViewById(R.id.llAudio);
        mReplyOriginalUserName = itemView.findViewById(R.id.originalMessageUserName);
        mReplyOriginalMessage = itemView.findViewById(R.id.replayMessageText);
        mReplyLayout = itemView.findViewById(R.id.replyMessageLayout);
        mReplyImageView = itemView.findViewById(R.id.replyImageSdv);
        ivDelete = itemView.findViewById(R.id.ivDelete);
        // Marks the audio view long-clickable so its long press reaches onLongClick below.
        audioPlayerView.setLongClickable(true);


        // tvMessage and the sent bubble get long-click handling only; the image, PDF, video, audio
        // and reply areas get both click and long click.
        tvMessage.setOnLongClickListener(this);
        ivImage.setOnLongClickListener(this);
        mAudioLayout.setOnClickListener(this);
        mAudioLayout.setOnLongClickListener(this);
        ivImage.setOnClickListener(this);
        mSentLayout.setOnLongClickListener(this);
        mPdfLayout.setOnClickListener(this);
        mReplyLayout.setOnClickListener(this);
        mPdfLayout.setOnLongClickListener(this);
        mVideoLayout.setOnClickListener(this);
        mVideoLayout.setOnLongClickListener(this);
        audioPlayerView.setOnLongClickListener(this);
        mReplyLayout.setOnLongClickListener(this);
    }

    /**
     * Pauses the clip ChatAudioPlayerView started last, if it is playing, by clearing
     * play-when-ready rather than releasing the player. It is called before image, PDF or video
     * taps are passed to the listener.
     */
    private void pauseAudio() {
        if (ChatAudioPlayerView.lastPlayer != null && ChatAudioPlayerView.lastPlayer.getPlayWhenReady())
            ChatAudioPlayerView.lastPlayer.setPlayWhenReady(false);
    }

    /**
     * Labels the quoted message with the localized "you" string when its author equals the
     * signed-in user's uid. Otherwise it uses the other party's first and last name joined by a
     * space. When mToUser is null and someone else wrote the message, the label keeps its earlier
     * text.
     */
    private void setUserName(ChatMessage message) {
        if (mReplyOriginalUserName != null) {
            if (message.getAuthor() != null && message.getAuthor() instanceof String && message.getAuthor().equals(Helper.getUser(getContext()).getUid())) {
                mReplyOriginalUserName.setText(R.string.you);
            } else if (mToUser != null) {
                mReplyOriginalUserName.setText(mToUser.getFirstName() + " " + mToUser.getLastName());
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The image URL takes precedence over the GIF URL. Either way the listener gets a
        // one-element list and start index 0. With neither URL set, the tap does nothing.
        if (view.getId() == R.id.ivImage) {
            if (this.listener != null) {
                List<String> imageUrls;
                if (this.chatMessage.getImageURL() != null && !this.chatMessage.getImageURL().isEmpty()) {

                    imageUrls = new ArrayList<>();
                    imageUrls.add(0, this.chatMessage.getImageURL());
                    this.listener.onImageClicked(this.chatMessage, imageUrls, 0);
                    pauseAudio();


                } else if (this.chatMessage.getGifURL() != null && !this.chatMessage.getGifURL().isEmpty()) {

                    imageUrls = new ArrayList<>();
                    imageUrls.add(0, this.chatMessage.getGifURL());
                    this.listener.onImageClicked(this.chatMessage, imageUrls, 0);
                    pauseAudio();

                }
            }

        } else if (view.getId() == R.id.pdfLayout) {
            if (this.listener != null) {
                this.listener.onItemClicked(this.chatMessage);
                pauseAudio();
            }

        } else if (view.getId() == R.id.sent_msg_video_frame_layout) {
            if (this.listener != null) {
                this.listener.onItemClicked(this.chatMessage);
                pauseAudio();

            }
        } else if (view.getId() == R.id.audioLayout) {
            // Unlike the image, PDF and video taps, tapping the audio area leaves current playback
            // running.
            if (this.listener != null) {
                this.listener.onItemClicked(this.chatMessage);
            }
        } else if (view.getId() == R.id.replyMessageLayout) {
            if (this.listener != null) {
                // Passes the quoted message rather than this one, so the listener can locate the
                // original.
                if (this.chatMessage != null) {
                    this.listener.onReplyLayoutClicked(this.chatMessage.getReplyFor());
                }
            }
        }
    }


    /**
     * Every branch reports the row via getAdapterPosition, and the second argument is always true.
     * The third is always true for the image view; for the bubble and the media and reply areas it
     * is true only when the message has an image or video URL. Returning true consumes the press,
     * so no click follows.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.tvMessage) {
            if (this.listener != null) {
                this.listener.onItemLongClicked(this.chatMessage, true, false, getAdapterPosition());
            }
        } else if (v.getId() == R.id.sent_layout) {
            if (this.listener != null) {
                if ((chatMessage.getImageURL() != null && !chatMessage.getImageURL().isEmpty()) || (chatMessage.getVideoURL() != null && !chatMessage.getVideoURL().isEmpty())) {
                    this.listener.onItemLongClicked(this.chatMessage, true, true, getAdapterPosition());

                } else {
                    this.listener.onItemLongClicked(this.chatMessage, true, false, getAdapterPosition());
                }
            }

        } else if (v.getId() == R.id.ivImage) {
            if (this.listener != null) {
                this.listener.onItemLongClicked(this.chatMessage, true, true, getAdapterPosition());
            }

        } else if (v.getId() == R.id.pdfLayout) {
            if (this.listener != null) {
                this.listener.onItemLongClicked(this.chatMessage, true, false, getAdapterPosition());
            }
        } else if (v.getId() == R.id.sent_msg_video_frame_layout || v.getId() == R.id.audioLayout || v.getId() == R.id.llAudio || v.getId() == R.id.replyMessageLayout) {
            if (this.listener != null) {
                if ((chatMessage.getImageURL() != null && !chatMessage.getImageURL().isEmpty()) || (chatMessage.getVideoURL() != null && !chatMessage.getVideoURL().isEmpty())) {
                    this.listener.onItemLongClicked(this.chatMessage, true, true, getAdapterPosition());
                } else
                    this.listener.onItemLongClicked(this.chatMessage, true, false, getAdapterPosition());
            }

        }
        return true;
    }


    /**
     * Called on each bind; the message stored here is what the click handlers read later.
     */
    public void setMessage(ChatMessage chatMessage) {
        this.chatMessage = chatMessage;

        // A deleted message shows only the italic placeholder.
        if (chatMessage.isDeleted()) {
            // Each view is set explicitly because a reused holder may still show the previous
            // message's media or reply.
            mPdfLayout.setVisibility(View.GONE);
            ivImage.setVisibility(View.GONE);
            mVideoLayout.setVisibility(View.GONE);
            ivDelete.setVisibility(View.VISIBLE);
            tvMessage.setVisibility(View.VISIBLE);
            mAudioLayout.setVisibility(View.GONE);
            mReplyLayout.setVisibility(View.GONE);
            tvForwarded.setVisibility(View.GONE);
            tvMessage.setText(getContext().getString(R.string.chat_deleted));
            tvMessage.setTextColor(ContextCompat.getColor(getContext(), R.color.primaryTextColor));
            tvMessage.setTypeface(null, Typeface.ITALIC);

        } else if (!chatMessage.isDeleted()) {
            mPdfLayout.setVisibility(View.GONE);
            mVideoLayout.setVisibility(View.GONE);
            ivImage.setVisibility(View.GONE);
            tvMessage.setVisibility(View.GONE);
            mAudioLayout.setVisibility(View.GONE);
            ivDelete.setVisibility(View.GONE);
            try {
                // Resets the colour and font that a deleted-message bind may have left. A failure
                // in the custom font lookup is ignored and keeps the current typeface.
                tvMessage.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                tvMessage.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
            } catch (Exception ignored) {

            }

            if (chatMessage.isForwarded())
                tvForwarded.setVisibility(View.VISIBLE);
            else
                tvForwarded.setVisibility(View.GONE);

            // Only the first non-empty field is shown, in this order: text, video, image, preview,
            // GIF, PDF, audio. Each getter must return a non-null string, since isEmpty is called
            // on it directly.
            if (!chatMessage.getMessage().isEmpty()) {
                ivImage.setVisibility(View.GONE);
                tvMessage.setVisibility(View.VISIBLE);
                tvMessage.setText(chatMessage.getMessage());
            } else if (!chatMessage.getVideoURL().isEmpty()) {
                ivImage.setVisibility(View.GONE);
                mVideoLayout.setVisibility(View.VISIBLE);
                // With no thumbnail URL, the drawee is cleared to null so a reused row shows no
                // stale frame.
                if (!chatMessage.getImgURL().isEmpty()) {
                    try {
                        ImageLoaderUtils.setThumbnailFitXY(mSentMessageVideoThumbnailSdv, chatMessage.getImgURL());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    mSentMessageVideoThumbnailSdv.setImageURI((String) null);
                }
            } else if (!chatMessage.getImageURL().isEmpty()) {
                tvMessage.setVisibility(View.GONE);
                ivImage.setVisibility(View.VISIBLE);
                UIUtils.dp2px(getContext().getResources(), 5.0F);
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
                // A size of 0 hides the size label instead of showing zero; any other size is
                // formatted by AppUtils.bytes2String.
                if (chatMessage.getSize() == 0) {
                    tvDocSize.setVisibility(View.GONE);
                } else {
                    tvDocSize.setVisibility(View.VISIBLE);
                    tvDocSize.setText(AppUtils.bytes2String(chatMessage.getSize()));
                }
                tvPdfTitle.setText(chatMessage.getPdfTitle());
                tvMessage.setVisibility(View.GONE);
                ivImage.setVisibility(View.GONE);
            } else if (!chatMessage.getAudioURL().isEmpty()) {
                mAudioLayout.setVisibility(View.VISIBLE);
                // startPlayback receives the clip URL and its length; afterwards prevExoPlayer
                // takes the player that ChatAudioPlayerView last recorded.
                audioPlayerView.startPlayback(chatMessage.getAudioURL(), chatMessage.getLength(), getContext());
                prevExoPlayer = ChatAudioPlayerView.lastPlayer;
                // Pause the previously playing audio when another one starts
                ChatAudioPlayerView.playerCallback = new ChatAudioPlayerView.PlayerCallback() {
                    @Override
                    public void onPlayerAvailable(ExoPlayer exoPlayer) {
                        // The callback is a single static slot on ChatAudioPlayerView, so the most
                        // recently bound audio row replaces any earlier callback. It pauses the
                        // stored player before recording the new one as the shared previous
                        // player.
                        if (getPrevExoPlayer() != null) {
                            getPrevExoPlayer().setPlayWhenReady(false);
                        }
                        setPrevExoPlayer(exoPlayer);
                    }
                };
            }

            // A reply preview is built only when the quoted message and its type are both
            // non-null; the type is matched ignoring case.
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
                    // The preview text is a fixed symbol prefix plus the localized label, and the
                    // thumbnail comes from the quoted message's image URL.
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
                        String duration = "";
                        if (chatMessage.getReplyFor().getLength() != 0) {
                            // Length becomes zero-padded minutes and seconds. For 125, the minutes
                            // are 125/60 = 2 and the seconds are 125%60 = 5, giving "02:05", so
                            // the text ends in "(02:05)". A length of 0 leaves duration empty, and
                            // no parentheses are added.
                            duration = String.format("%02d:%02d", (int) chatMessage.getReplyFor().getLength() / 60, (int) (chatMessage.getReplyFor().getLength() % 60));
                        }

                        mReplyOriginalMessage.setText("\uD83D\uDCF9 " + getContext().getResources().getString(R.string.video) + (duration != "" ? "(" + duration + ")" : ""));
                        ImageLoaderUtils.setProgressiveImageCenterCrop(mReplyImageView, chatMessage.getReplyFor().getImgURL());
                    }
                } else if (chatMessage.getReplyFor().getType().equalsIgnoreCase("audio")) {
                    mReplyLayout.setVisibility(View.VISIBLE);
                    mReplyImageView.setVisibility(View.GONE);
                    String duration = "";
                    if (chatMessage.getReplyFor().getLength() != 0) {
                        // Same minutes-and-seconds formatting as the video case; audio replies
                        // show no thumbnail.
                        duration = String.format("%02d:%02d", (int) chatMessage.getReplyFor().getLength() / 60, (int) (chatMessage.getReplyFor().getLength() % 60));
                    }
                    mReplyOriginalMessage.setText("\uD83C\uDFA4 " + getContext().getResources().getString(R.string.voice_message) + (duration != "" ? "(" + duration + ")" : ""));
                } else if (chatMessage.getReplyFor().getType().equalsIgnoreCase("pdf")) {
                    if (mReplyLayout != null && mReplyOriginalMessage != null && mReplyImageView != null) {
                        mReplyLayout.setVisibility(View.VISIBLE);
                        mReplyImageView.setVisibility(View.GONE);
                        String size = "";
                        // A size of 0 leaves the size empty, so no parenthesised size is appended.
                        if (chatMessage.getReplyFor().getSize() != 0) {
                            size = AppUtils.bytes2String(chatMessage.getReplyFor().getSize());
                        }

                        // A quoted PDF shows its title when one exists, otherwise the generic
                        // label. A non-zero size follows in parentheses, with a space before it
                        // only in the title form.
                        if (chatMessage.getReplyFor().getPdfTitle() != null) {
                            mReplyOriginalMessage.setText("\uD83D\uDCC4 " + chatMessage.getReplyFor().getPdfTitle() + (size != "" ? " (" + size + ")" : ""));
                        } else {
                            mReplyOriginalMessage.setText("\uD83D\uDCC4 " + getContext().getResources().getString(R.string.pdf) + (size != "" ? "(" + size + ")" : ""));
                        }
                        ImageLoaderUtils.setProgressiveImageCenterCrop(mReplyImageView, chatMessage.getReplyFor().getImgURL());
                    }
                }
                // Runs for every non-null reply type, including types none of the branches above
                // handle.
                setUserName(chatMessage.getReplyFor());


            } else {
                // Hidden explicitly so a reused row does not keep an earlier message's reply
                // preview.
                if (mReplyLayout != null)
                    mReplyLayout.setVisibility(View.GONE);
            }
        }

        // The timestamp is parsed from its string form, so it must print as a plain integer; Date
        // reads it as milliseconds since the epoch. The pattern gives day, short month name,
        // four-digit year, 12-hour time and an AM/PM marker. This runs for deleted messages too.
        long longValue = Long.parseLong(String.valueOf(chatMessage.getTimestamp()));
        String dateText = DateFormat.format("dd MMM yyyy, hh:mm aaa", new Date(longValue)).toString();
        tvTime.setText(dateText);
    }
}
