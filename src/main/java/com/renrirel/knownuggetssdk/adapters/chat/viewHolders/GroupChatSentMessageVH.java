/*
 * Binds one sent group-chat message into a list row and routes taps on that row to a listener.
 * setMessage stores the message, hides every content view and then shows only the one picked by
 * which field is non-empty first. It also fills an optional reply preview and writes the sender
 * name and time. The click and long-click handlers read the stored message, so setMessage must run
 * before any tap is handled. The static prevExoPlayer is shared by every instance of this holder
 * so that starting one voice message can pause the player of another.
 */
package com.renrirel.knownuggetssdk.adapters.chat.viewHolders;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.renrirel.knownuggetssdk.utils.UIUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Row holder for messages sent by the current user. It acts as its own click and long-click
 * listener for the child views wired in initViews.
 */
public class GroupChatSentMessageVH extends BaseVH implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Callback target for all taps. It may be null, and every handler checks it before calling.
     */
    private GroupChatListAdapter.GroupChatListItemClickListener listener;
    /**
     * Message most recently passed to setMessage. It is replaced on each bind because the row is
     * reused for other messages.
     */
    private ChatMessage chatMessage;
    private TextView tvUserName, tvForwarded, tvMessage, tvTime,  tvPdfTitle, tvDocSize;
    private SimpleDraweeView ivImage, mSentMessageVideoThumbnailSdv,mReplyImageView;
    private ImageView ivDelete;
    private RelativeLayout mSentLayout;
    private LinearLayout mPdfLayout, mAudioLayout;
    private FrameLayout mVideoLayout;
    private ChatAudioPlayerView audioPlayerView;
    private TextView mReplyOriginalMessage, mReplyOriginalUserName;
    private ConstraintLayout mReplyLayout;
    /**
     * Shared by all rows of this class. It holds the audio player that was last reported, so the
     * next one to become available can pause it.
     */
    private static ExoPlayer prevExoPlayer;

    public GroupChatSentMessageVH(View itemView, GroupChatListAdapter.GroupChatListItemClickListener listener) {
        super(itemView);
        this.listener = listener;
        initViews(itemView);
    }

    /**
     * Package-level read access to the shared player, for other code in this package.
     */
    static ExoPlayer getPrevExoPlayer() {
        return prevExoPlayer;
    }

    /**
     * Package-level write access to the shared player. It replaces the value seen by every
     * instance.
     */
    static void setPrevExoPlayer(ExoPlayer prevExoPlayer) {
        GroupChatSentMessageVH.prevExoPlayer = prevExoPlayer;
    }

    /**
     * Scans every user and keeps the last one whose key equals from. The result is "first last"
     * with one space, or null when nothing matches. The list must not be null because the loop
     * iterates it directly.
     */
    private String getUserName(String from, ArrayList<User> users){
        String displayName = null;
        for(User user: users){
            if(user.getKey().equals(from)){
                displayName = user.getFirstName()+" "+user.getLastName();
            }
        }
        return displayName;
    }

    /**
     * Looks up each child view once per holder and registers this object for taps. The handlers
     * then tell the source views apart by id.
     */
    private void initViews(View itemView) {
        tvUserName = itemView.findViewById(R.id.tvUserName);
        tvForwarded = itemView.findViewById(R.id.tvForwarded);
        tvMessage = itemView.findViewById(R.id.tvMessage);
        tvTime = itemView.findViewById(R.id.tvTime);
        ivImage = itemView.findViewById(R.id.ivImage);
        mSentLayout = itemView.findViewById(R.id.sent_layout);
        mVideoLayout = itemView.findViewById(R.id.sent_msg_video_frame_layout);
        mAudioLayout = itemView.findViewById(R.id.audioLayout);
        mSentMessageVideoThumbnailSdv = itemView.findViewById(R.id.sent_msg_video_thumbnail_sdv);
        mPdfLayout = itemView.findViewById(R.id.pdfLayout);
        tvPdfTitle = itemView.findViewById(R.id.pdfTitleTv);
        tvDocSize = itemView.findViewById(R.id.doc_size);
        mReplyOriginalUserName = itemView.findViewById(R.id.originalMessageUserName);
        mReplyOriginalMessage = itemView.findViewById(R.id.replayMessageText);
        mReplyLayout = itemView.findViewById(R.id.replyMessageLayout);
        mReplyImageView = itemView.findViewById(R.id.replyImageSdv);
        audioPlayerView = itemView.findViewById(R.id.llAudio);
        ivDelete = itemView.findViewById(R.id.ivDelete);

        // Long-pressing the image, text or audio areas all routes to onLongClick. Only some of
        // these views also get a short-click listener.
        ivImage.setOnLongClickListener(this);
        tvMessage.setOnLongClickListener(this);
        mAudioLayout.setOnLongClickListener(this);
        mAudioLayout.setOnClickListener(this);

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
     * Pauses the last player that ChatAudioPlayerView recorded, but only when it is set to play.
     * If nothing has played yet, the call does nothing.
     */
    private void  pauseAudio() {
        if (ChatAudioPlayerView.lastPlayer != null
                && ChatAudioPlayerView.lastPlayer.getPlayWhenReady()) {
            ChatAudioPlayerView.lastPlayer.setPlayWhenReady(false);
        }
    }

    /**
     * Fills the author label of the reply preview. It shows the "you" string when the author
     * equals the logged-in user's uid, and otherwise looks the name up in users. An author that is
     * not a String leaves the label unchanged.
     */
    private void setUserName(ChatMessage replyChat, ArrayList<User> users) {
        if (mReplyOriginalUserName != null) {
            // The instanceof test fails for null, so a missing author falls through both branches.
            if (replyChat != null && replyChat.getAuthor() != null && replyChat.getAuthor() instanceof String && replyChat.getAuthor().equals(Helper.getUser(getContext()).getUid())) {
                mReplyOriginalUserName.setText(R.string.you);
            } else if (replyChat != null && replyChat.getAuthor() instanceof String && users != null) {
                mReplyOriginalUserName.setText(getUserName((String) replyChat.getAuthor(), users));
            }
        }
    }

    /**
     * Sends a short tap to the listener according to the id of the view that was tapped. Most
     * branches also pause any playing voice message.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.ivImage){
            if(listener!=null) {
                List<String> urls = new ArrayList<>();
                // An image URL wins over a GIF URL. The list always holds exactly one URL at index
                // 0. If both URLs are empty, the tap does nothing.
                if (chatMessage.getImageURL() != null && !chatMessage.getImageURL().isEmpty()) {
                    urls.add(0, chatMessage.getImageURL());
                    listener.onImageClicked(chatMessage, urls, 0);
                    pauseAudio();
                } else if (chatMessage.getGifURL() != null && !chatMessage.getGifURL().isEmpty()) {
                    urls.add(0, chatMessage.getGifURL());
                    listener.onImageClicked(chatMessage, urls, 0);
                    pauseAudio();
                }
            }
        }
        else if(v.getId() == R.id.tvMessage){
            if(listener!=null) {
                listener.onItemClicked(chatMessage);
                pauseAudio();
            }
        }
        else if(v.getId() == R.id.pdfLayout){
            if(listener!=null) {
                listener.onItemClicked(chatMessage);
                pauseAudio();
            }
        }

        else if(v.getId() == R.id.sent_msg_video_frame_layout || v.getId() == R.id.audioLayout){
            if(listener!=null) {
                listener.onItemClicked(chatMessage);
                pauseAudio();
            }
        }
        else if (v.getId()==R.id.replyMessageLayout)
            if (listener!=null && chatMessage != null) listener.onReplyLayoutClicked(chatMessage.getReplyFor());
    }

    /**
     * Sends a long press to the listener with the row's adapter position. The third argument is
     * true for the image view, and also for the container views whenever the message has a
     * non-empty image or video URL. Returning true consumes the press, so no short click follows
     * it.
     */
    @Override
    public boolean onLongClick(View v) {
        if(v.getId() == R.id.tvMessage){
            if(listener!=null) {
                listener.onItemLongClicked(chatMessage, true, false,getAdapterPosition());
            }
        }
        else if(v.getId() == R.id.sent_layout){
            if(listener!=null) {
                // For example, a message with only a video URL passes true here, and a plain text
                // message passes false.
                if((chatMessage.getImageURL()!=null && !chatMessage.getImageURL().isEmpty()) || (chatMessage.getVideoURL()!=null && !chatMessage.getVideoURL().isEmpty())) {
                    listener.onItemLongClicked(chatMessage, true, true, getAdapterPosition());
                }
                else {
                    listener.onItemLongClicked(chatMessage, true, false,getAdapterPosition());
                }
            }
        }
        else if(v.getId() == R.id.ivImage){
            if(listener!=null) {
                listener.onItemLongClicked(chatMessage, true, true,getAdapterPosition());
            }
        }
        else if(v.getId() == R.id.pdfLayout){
            if(listener!=null) {
                listener.onItemLongClicked(chatMessage, true, false,getAdapterPosition());
            }
        }
        else if(v.getId() == R.id.sent_msg_video_frame_layout || v.getId() == R.id.audioLayout || v.getId() == R.id.llAudio || v.getId()==R.id.replyMessageLayout){
            if(listener!=null) {
                if((chatMessage.getImageURL()!=null && !chatMessage.getImageURL().isEmpty()) || (chatMessage.getVideoURL()!=null && !chatMessage.getVideoURL().isEmpty())) {
                    listener.onItemLongClicked(chatMessage, true, true, getAdapterPosition());
                }
                else {
                    listener.onItemLongClicked(chatMessage, true, false,getAdapterPosition());
                }
            }
        }

        return true;
    }

    /**
     * Binds a message to the row. Deleted messages get only a placeholder. Other messages get
     * exactly one content view, chosen by priority, then an optional reply preview. Name and time
     * are written in both cases.
     */
    public void setMessage(ChatMessage chatMessage, ArrayList<User> users) {
        this.chatMessage = chatMessage;
        // The sender name is always hidden for sent rows, although its text is still set at the
        // end.
        tvUserName.setVisibility(View.GONE);
        // Deleted messages hide all media and the forwarded tag and show a placeholder text with a
        // delete icon.
        if(chatMessage.isDeleted()){
            mPdfLayout.setVisibility(View.GONE);
            ivImage.setVisibility(View.GONE);
            mVideoLayout.setVisibility(View.GONE);
            mAudioLayout.setVisibility(View.GONE);
            tvMessage.setVisibility(View.VISIBLE);
            ivDelete.setVisibility(View.VISIBLE);
            tvForwarded.setVisibility(View.GONE);
            if (mReplyLayout != null) mReplyLayout.setVisibility(View.GONE);
            tvMessage.setText(getContext().getString(R.string.chat_deleted) );
            tvMessage.setTextColor(ContextCompat.getColor(getContext(), R.color.primaryTextColor));
            // The italic style set here would stick to reused rows. The other branch resets the
            // colour and typeface for that reason.
            tvMessage.setTypeface(null, Typeface.ITALIC);
        }
        else if(!chatMessage.isDeleted()) {
            // Every content view starts hidden, because a reused row may still show the previous
            // message's media.
            mPdfLayout.setVisibility(View.GONE);
            mVideoLayout.setVisibility(View.GONE);
            ivImage.setVisibility(View.GONE);
            tvMessage.setVisibility(View.GONE);
            mAudioLayout.setVisibility(View.GONE);
            ivDelete.setVisibility(View.GONE);

            //setting the text color and typeFace to the default values, since the views get recycled
            try{
                // If loading the font fails, the exception is swallowed and only the colour reset
                // may have applied.
                tvMessage.setTextColor(ContextCompat.getColor(getContext(), R.color.colorWhite));
                tvMessage.setTypeface(CustomFonts.getInstance().getRegularTypeFace(getContext()));
            }catch (Exception e){}
            if(chatMessage.isForwarded()) {
                tvForwarded.setVisibility(View.VISIBLE);
            }else{
                tvForwarded.setVisibility(View.GONE);
            }
            // Priority order is text, video, image, preview, GIF, PDF, audio, and only the first
            // non-empty field is shown. Each of these getters must return non-null, because
            // isEmpty is called on each field that is checked.
            if (!chatMessage.getMessage().isEmpty()) {
                ivImage.setVisibility(View.GONE);
                tvMessage.setVisibility(View.VISIBLE);

                // Each mention map needs a "range" map whose "loc" and "len" are Long values.
                // Entries of any other shape are skipped. For loc 6 and len 5, characters 6 to 10
                // are coloured with the link colour.
                if (chatMessage.getMentions() != null && !chatMessage.getMentions().isEmpty()) {
                    Spannable span = new SpannableString(chatMessage.getMessage());
                    for (HashMap<String, Object> map : chatMessage.getMentions()) {
                        if (map != null
                                && map.containsKey("range")
                                && map.get("range") instanceof HashMap) {
                            HashMap rangeMap = (HashMap<String, Object>) map.get("range");
                            if (rangeMap != null
                                    && rangeMap.get("len") != null
                                    && rangeMap.get("len") instanceof Long
                                    && rangeMap.get("loc") != null
                                    && rangeMap.get("loc") instanceof Long) {
                                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.colorLink));
                                long len = (Long) rangeMap.get("len");
                                long loc = (Long) rangeMap.get("loc");
                                try {
                                    // setSpan throws when the range falls outside the text. The
                                    // exception is caught so the remaining mentions are still
                                    // applied and the text is still shown.
                                    span.setSpan(foregroundColorSpan, (int) loc, (int) (len + loc), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    tvMessage.setText(span);
                } else {
                    tvMessage.setText(chatMessage.getMessage());
                }
            } else if (!chatMessage.getVideoURL().isEmpty()) {
                ivImage.setVisibility(View.GONE);
                mVideoLayout.setVisibility(View.VISIBLE);
                if (!chatMessage.getImgURL().isEmpty())
                    try {
                        ImageLoaderUtils.setThumbnailFitXY(mSentMessageVideoThumbnailSdv, chatMessage.getImgURL());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                else
                    mSentMessageVideoThumbnailSdv.setImageURI((String) null);
            } else if (!chatMessage.getImageURL().isEmpty()) {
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
                    ImageLoaderUtils.setProgressiveImageCenterCrop(ivImage, chatMessage.getPreviewURL(),false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!chatMessage.getGifURL().isEmpty()) {
                tvMessage.setVisibility(View.GONE);
                ivImage.setVisibility(View.VISIBLE);
                try {
                    ImageLoaderUtils.setProgressiveImageCenterCrop(ivImage, chatMessage.getGifURL(),false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (!chatMessage.getPdfURL().isEmpty()) {
                mPdfLayout.setVisibility(View.VISIBLE);
                if(chatMessage.getSize()==0){
                    tvDocSize.setVisibility(View.GONE);
                }else{
                    tvDocSize.setVisibility(View.VISIBLE);
                    tvDocSize.setText(AppUtils.bytes2String(chatMessage.getSize()));
                }
                tvPdfTitle.setText(chatMessage.getPdfTitle());
                tvMessage.setVisibility(View.GONE);
                ivImage.setVisibility(View.GONE);
            } else if (!chatMessage.getAudioURL().isEmpty()) {
                mAudioLayout.setVisibility(View.VISIBLE);

                audioPlayerView.startPlayback(chatMessage.getAudioURL(), chatMessage.getLength(), getContext());
                prevExoPlayer = audioPlayerView.lastPlayer;
                // When a new player becomes available, the previously remembered one is told not
                // to play and the new one takes its place. This lets one voice message stop
                // another across rows.
                audioPlayerView.playerCallback = new ChatAudioPlayerView.PlayerCallback() {
                    @Override
                    public void onPlayerAvailable(ExoPlayer newSimpleExoInstance) {
                        if (prevExoPlayer != null) {
                            prevExoPlayer.setPlayWhenReady(false);
                        }
                        prevExoPlayer = newSimpleExoInstance;
                    }

                };
            }

            // The reply preview is chosen by a case-insensitive type string. Each known type shows
            // the layout and sets a label with a fixed symbol prefix.
            if (chatMessage.getReplyFor() != null && chatMessage.getReplyFor().getType() != null) {
                if (chatMessage.getReplyFor().getType().equalsIgnoreCase("text")) {
                    mReplyLayout.setVisibility(View.VISIBLE);
                    mReplyOriginalMessage.setVisibility(View.VISIBLE);
                    mReplyOriginalUserName.setVisibility(View.VISIBLE);
                    // A text reply hides the thumbnail that an earlier image, GIF or video reply
                    // may have shown in this reused row.
                    mReplyImageView.setVisibility(View.GONE);
                    mReplyOriginalMessage.setText(chatMessage.getReplyFor().getMessage());
                } else if (chatMessage.getReplyFor().getType().equalsIgnoreCase("image")) {
                    mReplyLayout.setVisibility(View.VISIBLE);
                    mReplyImageView.setVisibility(View.VISIBLE);
                    mReplyOriginalMessage.setText("\uD83D\uDCF7 "+getContext().getResources().getString(R.string.photo));
                    ImageLoaderUtils.setProgressiveImageCenterCrop(mReplyImageView,chatMessage.getReplyFor().getImageURL());
                } else if (chatMessage.getReplyFor().getType().equalsIgnoreCase("gif")) {
                    mReplyLayout.setVisibility(View.VISIBLE);
                    mReplyImageView.setVisibility(View.VISIBLE);
                    mReplyOriginalMessage.setText("\uD83D\uDCF7 "+getContext().getResources().getString(R.string.gif));
                    ImageLoaderUtils.setProgressiveImageCenterCrop(mReplyImageView,chatMessage.getReplyFor().getGifURL());
                } else if (chatMessage.getReplyFor().getType().equalsIgnoreCase("video")) {
                    if (mReplyLayout != null && mReplyOriginalMessage != null && mReplyImageView != null) {
                        mReplyLayout.setVisibility(View.VISIBLE);
                        mReplyImageView.setVisibility(View.VISIBLE);
                        String videoLength = "";
                        // The length is treated as seconds and formatted as mm:ss. For example,
                        // 125 gives 125/60 = 2 and 125%60 = 5, so "02:05". Lengths of 100 minutes
                        // or more print more minute digits. A length of 0 adds no suffix.
                        if(chatMessage.getReplyFor().getLength()!=0) {
                            videoLength = String.format("%02d:%02d", (int) (chatMessage.getReplyFor().getLength()) / 60, (int) (chatMessage.getReplyFor().getLength() % 60));
                        }
                        // videoLength stays the same "" literal when the length is 0, so the
                        // reference check adds "(mm:ss)" only when a length was formatted.
                        mReplyOriginalMessage.setText("\uD83D\uDCF9 "+getContext().getResources().getString(R.string.video)+ (videoLength!=""?("("+videoLength+")"):""));
                        ImageLoaderUtils.setProgressiveImageCenterCrop(mReplyImageView,chatMessage.getReplyFor().getImgURL());
                    }
                } else if (chatMessage.getReplyFor().getType().equalsIgnoreCase("audio")) {
                    mReplyLayout.setVisibility(View.VISIBLE);
                    mReplyImageView.setVisibility(View.GONE);
                    String audioLength = "";
                    if(chatMessage.getReplyFor().getLength()!=0) {
                        audioLength = String.format("%02d:%02d", (int) (chatMessage.getReplyFor().getLength()) / 60, (int) (chatMessage.getReplyFor().getLength() % 60));
                    }
                    mReplyOriginalMessage.setText("\uD83C\uDFA4 "+getContext().getResources().getString(R.string.voice_message)+ (audioLength!=""?("("+audioLength+")"):""));
                }  else if (chatMessage.getReplyFor().getType().equalsIgnoreCase("pdf")) {
                    if (mReplyLayout != null && mReplyOriginalMessage != null && mReplyImageView != null) {
                        mReplyLayout.setVisibility(View.VISIBLE);
                        mReplyImageView.setVisibility(View.GONE);
                        String size = "";
                        // A size of 0 leaves the size empty, so no size suffix is shown.
                        if(chatMessage.getReplyFor().getSize()!=0) {
                            size = AppUtils.bytes2String(chatMessage.getReplyFor().getSize());
                        }
                        // With a title the size follows after a space, as " (size)". The fallback
                        // PDF label adds "(size)" directly with no space.
                        if(chatMessage.getReplyFor().getPdfTitle()!=null){
                            mReplyOriginalMessage.setText("\uD83D\uDCC4 "+chatMessage.getReplyFor().getPdfTitle()+ (size!=""?(" ("+size+")"):""));

                        }else{
                            mReplyOriginalMessage.setText("\uD83D\uDCC4 "+getContext().getResources().getString(R.string.pdf)+ (size!=""?("("+size+")"):""));

                        }
                        ImageLoaderUtils.setProgressiveImageCenterCrop(mReplyImageView,chatMessage.getReplyFor().getImgURL());
                    }
                }
                // The author label is filled for every reply type, including types that match no
                // branch above.
                setUserName(chatMessage.getReplyFor(), users);
            } else {
                // A row with no reply, or a reply without a type, hides the preview left from any
                // earlier bind.
                if (mReplyLayout != null) mReplyLayout.setVisibility(View.GONE);
            }
        }
        // Set for both deleted and normal messages, even though the label is hidden above. A
        // sender missing from users gives null text.
        tvUserName.setText(getUserName(chatMessage.getFrom(), users));
        // The timestamp's string form must be a plain whole number. Anything else, such as a
        // decimal form, makes parseLong throw. The value is read as epoch milliseconds by Date.
        long time = Long.parseLong(String.valueOf(chatMessage.getTimestamp()));
        // The pattern gives a two-digit day, a short month name, a four-digit year, 12-hour time
        // and an AM/PM marker, in the device's locale and time zone.
        String date = DateFormat.format("dd MMM yyyy, hh:mm aaa", new Date(time)).toString();
        tvTime.setText(date);
    }
}
