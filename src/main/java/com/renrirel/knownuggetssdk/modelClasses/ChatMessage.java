/*
 * Models one chat message as a bean: sender and receiver ids, text, type, timestamp and a set of
 * media URLs, plus reply, forward, delete, streaming and mention details. The text and every URL
 * field start as empty strings, so a message that carries only text returns "" rather than null
 * for its media URLs unless a setter stores null. Identity rests on the key alone, and equals and
 * hashCode agree on it, so hashed collections treat two loaded copies of one message as a single
 * entry.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serializable, so replyFor, author, msgKey and mentions must hold serializable objects whenever
 * the message is serialized, and a reply chain is serialized along with it.
 */
public class ChatMessage implements Serializable {

    private String key;
    private String from;
    private String to;
    private String message = "";
    private String type;
    private long timestamp;
    private Object author;
    private String imageURL = "";
    private String imgURL = "";
    private String videoURL = "";
    private String gifURL = "";
    private String pdfURL = "";
    private String pdfTitle;
    private String audioURL = "";
    private String previewURL = "";
    private double size;
    private double length;
    /**
     * Points to another ChatMessage, so a reply nests the whole quoted message rather than just
     * its key.
     */
    private ChatMessage replyFor;
    private Object msgKey;
    private String forwardKey;
    private boolean forwarded;
    private boolean deleted;
    private boolean isStreaming;
    private String streamContent;
    private ArrayList<HashMap<String, Object>> mentions;

    public ChatMessage() {
    }

    /**
     * Fills only the sender, receiver, text, timestamp and key, so type, author and every other
     * field keep their defaults and the media URLs stay empty strings.
     */
    public ChatMessage(String from, String to, String message, long timestamp, String key) {
        this.from = from;
        this.to = to;
        this.message = message;
        this.timestamp = timestamp;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Object getAuthor() {
        return author;
    }

    public void setAuthor(Object author) {
        this.author = author;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public void setVideoURL(String videoURL) {
        this.videoURL = videoURL;
    }

    public String getGifURL() {
        return gifURL;
    }

    public void setGifURL(String gifURL) {
        this.gifURL = gifURL;
    }

    public String getPdfURL() {
        return pdfURL;
    }

    public void setPdfURL(String pdfURL) {
        this.pdfURL = pdfURL;
    }

    public String getPdfTitle() {
        return pdfTitle;
    }

    public void setPdfTitle(String pdfTitle) {
        this.pdfTitle = pdfTitle;
    }

    public String getAudioURL() {
        return audioURL;
    }

    public void setAudioURL(String audioURL) {
        this.audioURL = audioURL;
    }

    public String getPreviewURL() {
        return previewURL;
    }

    public void setPreviewURL(String previewURL) {
        this.previewURL = previewURL;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public double getLength() {
        return length;
    }

    public void setLength(double length) {
        this.length = length;
    }

    public ChatMessage getReplyFor() {
        return replyFor;
    }

    public void setReplyFor(ChatMessage replyFor) {
        this.replyFor = replyFor;
    }

    public Object getMsgKey() {
        return msgKey;
    }

    public void setMsgKey(Object msgKey) {
        this.msgKey = msgKey;
    }

    public String getForwardKey() {
        return forwardKey;
    }

    public void setForwardKey(String forwardKey) {
        this.forwardKey = forwardKey;
    }

    public boolean isForwarded() {
        return forwarded;
    }

    public void setForwarded(boolean forwarded) {
        this.forwarded = forwarded;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Named with a doubled prefix so that, under bean naming, the property read and written is
     * isStreaming, matching the field.
     */
    public boolean isIsStreaming() {
        return isStreaming;
    }

    public void setIsStreaming(boolean isStreaming) {
        this.isStreaming = isStreaming;
    }

    public String getStreamContent() {
        return streamContent;
    }

    public void setStreamContent(String streamContent) {
        this.streamContent = streamContent;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<HashMap<String, Object>> getMentions() {
        return mentions;
    }

    public void setMentions(ArrayList<HashMap<String, Object>> mentions) {
        this.mentions = mentions;
    }

    /**
     * Two messages are the same message when they carry the same database key, whatever their
     * other fields hold; a message without a key equals only itself.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChatMessage)) return false;
        // For example, two messages keyed k1 with different text are equal, but if this key is
        // null the result is false, so only the same instance matches.
        return key != null && key.equals(((ChatMessage) o).key);
    }

    @Override
    public int hashCode() {
        // Falls back to the identity hash when key is null, matching equals. Changing the key with
        // setKey while the message sits in a HashSet or HashMap changes this value and strands the
        // entry.
        return key != null ? key.hashCode() : System.identityHashCode(this);
    }
}
