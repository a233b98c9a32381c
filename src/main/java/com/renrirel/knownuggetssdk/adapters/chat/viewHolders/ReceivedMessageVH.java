/*
 * Binds one incoming chat message to a recycled list row and routes taps and long presses on its
 * parts to a ChatListAdapter.ChatListItemClickListener. setMessage stores the message, hides every
 * content view, then shows just one of them (text, video, image, preview, GIF, PDF or audio),
 * chosen in a fixed priority order, plus an optional quote of the message being replied to and a
 * formatted timestamp. The click handlers read the stored message, so setMessage must run before
 * any tap can be handled. Audio rows share static player state with ChatAudioPlayerView, so
 * starting a new voice message pauses the one that played before it.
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
 * Row holder for messages from the other party; one instance acts as both the click and the
 * long-click listener for all of its child views, telling them apart by view id.
 */
public class ReceivedMessageVH extends BaseVH implements View.OnClickListener, View.OnLongClickListener {

    /**
     * May be null; each handler checks it before calling, so a null listener just makes the row
     * ignore touches.
     */
    private ChatListAdapter.ChatListItemClickListener listener;
    private TextView tvMessage, tvForwarded, tvTime, tvPdfTitle, tvDocSize;
    private ChatMessage chatMessage;
    private RelativeLayout mReceivedLayout;
    private LinearLayout mPdfLayout, mAudioLayout;
    private SimpleDraweeView ivImage,mReplyImageView;
    private ImageView ivDelete;
    private FrameLayout mVideoLayout;
    private ConstraintLayout mReplyLayout;
    private SimpleDraweeView mReceivedMsgVideoThumbnailSdv;
    private TextView mReplyOriginalUserName, mReplyOriginalMessage;
    private ImageView mReplyCancelButton;
    private ChatAudioPlayerView audioPlayerView;
    /**
     * Static, so it is shared by every received-message row: it holds whichever audio player
     * started most recently and is paused when the next one becomes available.
     */
    private static ExoPlayer prevExoPlayer;
    /**
     * The chat partner; used only to label quoted messages the current user did not write, and may
     * be null.
     */
    private User mToUser;


    /**
     * Views are looked up and listeners attached once here, while setMessage runs again every time
     * the row is recycled for another message.
     */
    public ReceivedMessageVH(View itemView, User toUser, ChatListAdapter.ChatListItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        this.mToUser = toUser;
        initViews(itemView);
    }


    /**
     * Package-level accessors for the shared player, used by the player callback that setMessage
     * installs.
     */
    static ExoPlayer getPrevExoPlayer() {
        return prevExoPlayer;
    }

    static void setPrevExoPlayer(ExoPlayer prevExoPlayer) {
        ReceivedMessageVH.prevExoPlayer = prevExoPlayer;
    }

    /**
     * All ids must exist in the row layout; a missing one yields null and a crash on the listener
     * calls below.
     */
    private void initViews(View view) {
        tvMessage = view.findViewById(R.id.tvMessage);
        tvForwarded = view.findViewById(R.id.tvForwarded);
        tvTime = view.findViewById(R.id.tvTime);
        ivImage = view.findViewById(R.id.ivImage);
        mReceivedLayout = view.findViewById(R.id.received_layout);
        mPdfLayout = view.findViewById(R.id.pdfLayout);
        tvPdfTitle = view.findViewById(R.id.pdfTitleTv);
        tvDocSize =  view.findViewById(R.id.doc_size);
        mVideoLayout = view.findViewById(R.id.received_message_videoLayout);
        mReceivedMsgVideoThumbnailSdv = view.findViewById(R.id.received_msg_video_thumbnail_sdv);
        mAudioLayout = view.findViewById(R.id.audioLayout);
        audioPlayerView = view.findViewById(R.id.llAudio);
        mReplyOriginalUserName = view.findViewById(R.id.originalMessageUserName);
        mReplyOriginalMessage = view.findViewById(R.id.replayMessageText);
        mReplyLayout = view.findViewById(R.id.replyMessageLayout);
        mReplyImageView = view.findViewById(R.id.replyImageSdv);
        ivDelete = view.findViewById(R.id.ivDelete);
        // Makes the audio player view accept long presses, so holding it reaches onLongClick like
        // the other media views.
        audioPlayerView.setLongClickable(true);

        mAudioLayout.setOnClickListener(this);
        mAudioLayout.setOnLongClickListener(this);
        tvMessage.setOnLongClickListener(this);
        tvMessage.setOnClickListener(this);
        mReplyLayout.setOnClickListener(this);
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

    /**
     * Stops playback of the audio player that ChatAudioPlayerView last started, if any is playing,
     * so opening another item does not leave a voice message running behind it.
     */
    private void pauseAudio(){
        if(audioPlayerView.lastPlayer != null){
            if(audioPlayerView.lastPlayer.getPlayWhenReady()){
                audioPlayerView.lastPlayer.setPlayWhenReady(false);
            }
        }
    }

    /**
     * Labels a quoted message: the localized "you" string when its author equals the signed-in
     * user's uid, otherwise the partner's first and last name joined by a space. If mToUser is
     * null the old text stays, which on a recycled row is the previous label.
     */
    private void setUserName(ChatMessage replyFor){
        if(mReplyOriginalUserName == null)return;
        if(replyFor.getAuthor() != null && replyFor.getAuthor() instanceof String &&
                replyFor.getAuthor().equals(Helper.getUser(getContext()).getUid())){
            mReplyOriginalUserName.setText(R.string.you);
        }else if(mToUser != null){
            mReplyOriginalUserName.setText(mToUser.getFirstName()+" "+mToUser.getLastName());
        }
    }

    /**
     * Plain taps: image opens a viewer, PDF and video go to onItemClicked, and the reply quote
     * jumps to the original message. Taps on text or audio do nothing here.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.ivImage) {

            if(listener != null) {
                // The image URL wins over the GIF URL; either way the viewer gets a one-item list
                // with start index 0. A message with neither is ignored.
                if(chatMessage.getImageURL() != null && !chatMessage.getImageURL().isEmpty()) {
                    List<String> list = new ArrayList<>();
                    list.add(0, chatMessage.getImageURL());
                    listener.onImageClicked(chatMessage,list, 0);
                    pauseAudio();
                } else if(chatMessage.getGifURL() != null && !chatMessage.getGifURL().isEmpty()) {
                    List<String> list = new ArrayList<>();
                    list.add(0, chatMessage.getGifURL());
                    listener.onImageClicked(chatMessage, list, 0);
                    pauseAudio();
                }
            }

        } else if(v.getId() == R.id.pdfLayout) {
            if(listener != null) {
                listener.onItemClicked(chatMessage);
                pauseAudio();
            }
        } else if(v.getId() == R.id.received_message_videoLayout) {
            if(listener != null) {
                listener.onItemClicked(chatMessage);
                pauseAudio();
            }
        }else if(v.getId() == R.id.replyMessageLayout) {
            // Passes the quoted message, which may be null if the quote is shown from stale state.
            if(listener != null && chatMessage != null) {
                listener.onReplyLayoutClicked(chatMessage.getReplyFor());
            }
        }

    }

    /**
     * Long presses always open the item's context action through onItemLongClicked; the row
     * position comes from getAdapterPosition at press time.
     */
    @Override
    public boolean onLongClick(View v) {

        if (v.getId() == R.id.received_layout) {

            if(listener != null) {
                // The whole-row long press only acts for messages with no image, video, audio or
                // PDF URL, because media rows handle the press on their own child views.
                if( (chatMessage.getImageURL() != null && !chatMessage.getImageURL().isEmpty()) ||
                        (chatMessage.getVideoURL() != null && !chatMessage.getVideoURL().isEmpty()) ||
                        (chatMessage.getAudioURL() != null && !chatMessage.getAudioURL().isEmpty()) ||
                        (chatMessage.getPdfURL() != null && !chatMessage.getPdfURL().isEmpty())) {
                    //Media messages are long-clicked on their own views
                }
                else {
                    listener.onItemLongClicked(chatMessage, false, false, getAdapterPosition());

                }

            }

        } else if(v.getId() == R.id.tvMessage) {
            if(listener != null) {
                listener.onItemLongClicked(chatMessage, false, false, getAdapterPosition());

            }

        } else if(v.getId() == R.id.ivImage) {
            if(listener != null) {
                // Image long presses pass true as the third argument; plain text and PDF pass
                // false.
                listener.onItemLongClicked(chatMessage, false, true, getAdapterPosition());

            }

        } else if(v.getId() == R.id.pdfLayout) {
            if(listener != null) {
                listener.onItemLongClicked(chatMessage, false, false, getAdapterPosition());

            }


        } else if((v.getId() == R.id.received_message_videoLayout || v.getId() == R.id.audioLayout
                || v.getId() == R.id.llAudio || v.getId() == R.id.replyMessageLayout )) {

            // Video, audio and reply-quote presses pass true when the message has any media URL
            // and false otherwise, so a long press on a text reply's quote behaves like one on the
            // text.
            if(listener != null) {
                if( (chatMessage.getImageURL() != null && !chatMessage.getImageURL().isEmpty()) ||
                        (chatMessage.getVideoURL() != null && !chatMessage.getVideoURL().isEmpty()) ||
                        (chatMessage.getAudioURL() != null && !chatMessage.getAudioURL().isEmpty()) ||
                        (chatMessage.getPdfURL() != null && !chatMessage.getPdfURL().isEmpty())) {
                    listener.onItemLongClicked(chatMessage,  false, true, getAdapterPosition());
                }

                else {
                    listener.onItemLongClicked(chatMessage, false, false, getAdapterPosition());

                }

            }



        }
        // Returning true consumes the event, so a long press never also fires onClick.
        return true;
    }

    /**
     * Must be called on every bind; each visibility is set explicitly, because a recycled row
     * still shows whatever the previous message left visible.
     */
    public void setMessage(ChatMessage chatMessage) {

        this.chatMessage = chatMessage;

        // Deleted messages show only the italic placeholder text and the delete icon; media, reply
        // quote and forwarded label are all hidden.
        if(chatMessage.isDeleted()) {

            mPdfLayout.setVisibility(View.GONE);
            ivImage.setVisibility(View.GONE);
            mAudioLayout.setVisibility(View.GONE);
            mVideoLayout.setVisibility(View.GONE);
            tvMessage.setVisibility(View.VISIBLE);
            ivDelete.setVisibility(View.VISIBLE);
            mReplyLayout.setVisibility(View.GONE);
            tvForwarded.setVisibility(View.GONE);
            tvMessage.setText(getContext().getString(R.string.chat_deleted));
            tvMessage.setTypeface(null, Typeface.ITALIC);

        } else {

            if (!chatMessage.isDeleted()) {

                // Starts from everything hidden, so exactly one content branch below turns its own
                // view back on.
                mPdfLayout.setVisibility(View.GONE);
                mVideoLayout.setVisibility(View.GONE);
                ivImage.setVisibility(View.GONE);
                tvMessage.setVisibility(View.GONE);
                mAudioLayout.setVisibility(View.GONE);
                ivDelete.setVisibility(View.GONE);

                // Resets the color and the regular font, undoing the italic placeholder style a
                // deleted message may have left on this recycled row; a failure to load the font
                // is ignored and keeps the current typeface.
                try {
                    tvMessage.setTextColor(ContextCompat.getColor(getContext(), R.color.primaryTextColor));
                    //noinspection ConstantConditions
                    tvMessage.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
                } catch (Exception e) {
                    //do nothing
                }

                if(chatMessage.isForwarded()) {
                    tvForwarded.setVisibility(View.VISIBLE);
                } else {
                    tvForwarded.setVisibility(View.GONE);
                }

            // Content is picked in priority order: text, video, image, preview, GIF, PDF, audio. A
            // message with both text and an image shows only the text. Each getter is expected to
            // return a non-null string.
            if( !chatMessage.getMessage().isEmpty() ) {
                ivImage.setVisibility(View.GONE);
                tvMessage.setVisibility(View.VISIBLE);
                tvMessage.setText(chatMessage.getMessage());

            } else if (!chatMessage.getVideoURL().isEmpty()) {
                ivImage.setVisibility(View.GONE);
                mVideoLayout.setVisibility(View.VISIBLE);
                // The thumbnail uses getImgURL, a different getter from the getImageURL that
                // drives the image branch below.
                if (!chatMessage.getImgURL().isEmpty()) {
                    try {
                        ImageLoaderUtils.setThumbnailFitXY(mReceivedMsgVideoThumbnailSdv, chatMessage.getImgURL());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Clears the thumbnail so a recycled row does not show the previous video's
                    // frame.
                    mReceivedMsgVideoThumbnailSdv.setImageURI((String) null);
                }
            }else if (!chatMessage.getImageURL().isEmpty()) {

                    tvMessage.setVisibility(View.GONE);
                    ivImage.setVisibility(View.VISIBLE);
                    UIUtils.dp2px(getContext().getResources(), 5);
                    try {
                        ImageLoaderUtils.setProgressiveImageCenterCrop(ivImage, chatMessage.getImageURL());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (!chatMessage.getPreviewURL().isEmpty()) {

                    tvMessage.setVisibility(View.GONE);
                    ivImage.setVisibility(View.VISIBLE);
                    try {
                        // The preview and GIF branches call the loader with a third argument of
                        // false, while the image branch above uses the two-argument form.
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
                    // A size of 0 hides the size label instead of showing a zero size; other sizes
                    // are turned into text by AppUtils.bytes2String.
                    if(chatMessage.getSize()==0){
                        tvDocSize.setVisibility(View.GONE);
                    }else {
                        tvDocSize.setVisibility(View.VISIBLE);
                        tvDocSize.setText(AppUtils.bytes2String(chatMessage.getSize()));
                    }
                    tvPdfTitle.setText(chatMessage.getPdfTitle());
                    tvMessage.setVisibility(View.GONE);
                    ivImage.setVisibility(View.GONE);
                } else if (!chatMessage.getAudioURL().isEmpty()) {
                    mAudioLayout.setVisibility(View.VISIBLE);
                    // Prepares the audio player with the URL and stored length, then records the
                    // player that ChatAudioPlayerView now reports as last.
                    audioPlayerView.startPlayback(chatMessage.getAudioURL(), chatMessage.getLength(), getContext());
                    prevExoPlayer = ChatAudioPlayerView.lastPlayer;
                    // Replaces the static callback on ChatAudioPlayerView, so only the most
                    // recently bound audio row's callback is active. When a new player becomes
                    // available it pauses the previous shared player and stores the new one, so
                    // only one voice message plays at a time.
                    ChatAudioPlayerView.playerCallback = new ChatAudioPlayerView.PlayerCallback() {
                        @Override
                        public void onPlayerAvailable(ExoPlayer newPlayer) {
                            if(getPrevExoPlayer() != null) {
                                getPrevExoPlayer().setPlayWhenReady(false);
                            }
                            setPrevExoPlayer(newPlayer);

                        }
                    };
                }

                // A reply quote appears only when the quoted message and its type are present; the
                // type is matched case-insensitively, and an unknown type leaves the quote layout
                // as it was.
                if (chatMessage.getReplyFor() != null && chatMessage.getReplyFor().getType() != null) {
                    // Text quotes show the original text and hide the thumbnail.
                    if (chatMessage.getReplyFor().getType().equalsIgnoreCase("text")) {
                        mReplyLayout.setVisibility(View.VISIBLE);
                        mReplyOriginalMessage.setVisibility(View.VISIBLE);
                        mReplyOriginalUserName.setVisibility(View.VISIBLE);
                        mReplyImageView.setVisibility(View.GONE);
                        mReplyOriginalMessage.setText(chatMessage.getReplyFor().getMessage());
                    } else if (chatMessage.getReplyFor().getType().equalsIgnoreCase("image")) {
                        // Photo and GIF quotes show a symbol prefix with a localized label plus a
                        // thumbnail of the quoted media.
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

                        // Video and PDF quotes skip all updates if any of the three quote views
                        // failed to load.
                        if (mReplyLayout == null || mReplyOriginalMessage == null || mReplyImageView == null ) {
                            //do nothing
                        } else {
                            mReplyLayout.setVisibility(View.VISIBLE);
                            mReplyImageView.setVisibility(View.VISIBLE);
                            String length = "";
                            if (chatMessage.getReplyFor().getLength() != 0) {
                                // Length is taken as seconds and printed as two-digit minutes and
                                // seconds: 125 gives 125 / 60 = 2 and 125 % 60 = 5, so "02:05" and
                                // the label ends "(02:05)". A length of 0 leaves no suffix.
                                length = String.format("%02d:%02d", (int) chatMessage.getReplyFor().getLength() / 60, (int) (chatMessage.getReplyFor().getLength() % 60));

                            }
                            mReplyOriginalMessage.setText("\uD83D\uDCF9 " + getContext().getResources().getString(R.string.video) + ((length != "") ? "(" + length + ")" : ""));
                            ImageLoaderUtils.setProgressiveImageCenterCrop(mReplyImageView, chatMessage.getReplyFor().getImgURL());
                        }

                    } else if (chatMessage.getReplyFor().getType().equalsIgnoreCase("audio")) {
                        // Voice-message quotes have no thumbnail; they show the label and, if
                        // known, the same mm:ss duration.
                        mReplyLayout.setVisibility(View.VISIBLE);
                        mReplyImageView.setVisibility(View.GONE);
                        String length = "";
                        if (chatMessage.getReplyFor().getLength() != 0) {
                            length = String.format("%02d:%02d", (int) chatMessage.getReplyFor().getLength() / 60, (int) (chatMessage.getReplyFor().getLength() % 60));
                        }
                        mReplyOriginalMessage.setText("\uD83C\uDFA4 " + getContext().getResources().getString(R.string.voice_message) + ((length != "") ? "(" + length + ")" : ""));

                    } else if (chatMessage.getReplyFor().getType().equalsIgnoreCase("pdf")) {

                        if (mReplyLayout == null || mReplyOriginalMessage == null || mReplyImageView == null ) {
                            //do nothing
                        } else {
                            mReplyLayout.setVisibility(View.VISIBLE);
                            mReplyImageView.setVisibility(View.GONE);
                            String size = "";
                            // A zero size leaves the size off the quote; otherwise it follows the
                            // title in parentheses.
                            if(chatMessage.getReplyFor().getSize()!=0){
                                size = AppUtils.bytes2String(chatMessage.getReplyFor().getSize());
                            }
                            // Uses the PDF's own title when present, otherwise the generic
                            // localized PDF label.
                            if(chatMessage.getReplyFor().getPdfTitle()!=null) {
                                mReplyOriginalMessage.setText("\uD83D\uDCC4 " + chatMessage.getReplyFor().getPdfTitle() + ((size != "") ? " (" + size + ")" : ""));
                            }else {
                                mReplyOriginalMessage.setText("\uD83D\uDCC4 " + getContext().getResources().getString(R.string.pdf) + ((size != "") ? "(" + size + ")" : ""));
                            }
                            ImageLoaderUtils.setProgressiveImageCenterCrop(mReplyImageView, chatMessage.getReplyFor().getImgURL());

                        }
                    }
                    // Sets the author line for any quote type, including unmatched ones, once the
                    // quote text is chosen.
                    setUserName(chatMessage.getReplyFor());
                } else {
                    // Hides the quote for non-replies so a recycled row does not keep the last
                    // reply's quote.
                    if (mReplyLayout != null) {
                        mReplyLayout.setVisibility(View.GONE);
                    }
                }
            }
        }

        // Runs for deleted and normal messages alike. The timestamp is turned into a string and
        // parsed, so it must print as a whole number of milliseconds or parseLong throws.
        long millis = Long.parseLong( String.valueOf(chatMessage.getTimestamp() ));
        // Two-digit day, short month name, four-digit year, then a 12-hour clock with an AM/PM
        // marker, in the device's default time zone.
        CharSequence string = DateFormat.format("dd MMM yyyy, hh:mm aaa", new Date(millis));
        tvTime.setText(string.toString());
    }

}
