/*
 * Gathers a nugget's content in one serializable bean: typed lists of media, questions, nugget
 * entries and tasks, raw maps for PDF attachments and sections, a few location strings, and an
 * extra payloadMap kept out of the database. Every field is null until set, and nothing here fills
 * defaults or checks that the lists agree with each other.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import com.google.firebase.database.Exclude;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * Java serialization writes every non-transient field, so each element type and every value in the
 * Object maps must itself be serializable, or writing throws NotSerializableException.
 */
public class Payload implements Serializable {

    private List<ImageItem> images;
    private List<VideoItem> video;
    private List<AudioItem> audio;
    private List<YoutubeItem> youtubeItems;
    private List<QuestionItem> questions;
    private List<NuggetItem> nuggetIds;
    /**
     * These are plain task strings, while complexTasks below holds TaskItem objects; both can be
     * present at once, and nothing here links them.
     */
    private List<String> tasks;
    private List<TaskItem> complexTasks;
    private List<String> commands;
    /**
     * Each attachment stays an untyped map, so its key names and value types are not checked here.
     */
    private List<HashMap<String, Object>> pdfAttachment;
    private HashMap<String, Object> sections;
    private String url;
    private String filePath;
    private String launchFile;
    private HashMap<String, Object> payloadMap;

    public Payload() {
    }

    public List<ImageItem> getImages() {
        return images;
    }

    public void setImages(List<ImageItem> images) {
        this.images = images;
    }

    public List<VideoItem> getVideo() {
        return video;
    }

    public void setVideo(List<VideoItem> video) {
        this.video = video;
    }

    public List<AudioItem> getAudio() {
        return audio;
    }

    public void setAudio(List<AudioItem> audio) {
        this.audio = audio;
    }

    public List<YoutubeItem> getYoutubeItems() {
        return youtubeItems;
    }

    public void setYoutubeItems(List<YoutubeItem> youtubeItems) {
        this.youtubeItems = youtubeItems;
    }

    public List<QuestionItem> getQuestions() {
        return questions;
    }

    public void setQuestions(List<QuestionItem> questions) {
        this.questions = questions;
    }

    public List<NuggetItem> getNuggetIds() {
        return nuggetIds;
    }

    public void setNuggetIds(List<NuggetItem> nuggetIds) {
        this.nuggetIds = nuggetIds;
    }

    public List<String> getTasks() {
        return tasks;
    }

    public void setTasks(List<String> tasks) {
        this.tasks = tasks;
    }

    public List<TaskItem> getComplexTasks() {
        return complexTasks;
    }

    public void setComplexTasks(List<TaskItem> complexTasks) {
        this.complexTasks = complexTasks;
    }

    public List<String> getCommands() {
        return commands;
    }

    public void setCommands(List<String> commands) {
        this.commands = commands;
    }

    public List<HashMap<String, Object>> getPdfAttachment() {
        return pdfAttachment;
    }

    public void setPdfAttachment(List<HashMap<String, Object>> pdfAttachment) {
        this.pdfAttachment = pdfAttachment;
    }

    public HashMap<String, Object> getSections() {
        return sections;
    }

    public void setSections(HashMap<String, Object> sections) {
        this.sections = sections;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getLaunchFile() {
        return launchFile;
    }

    public void setLaunchFile(String launchFile) {
        this.launchFile = launchFile;
    }

    @Exclude
    public HashMap<String, Object> getPayloadMap() {
        return payloadMap;
    }

    @Exclude
    public void setPayloadMap(HashMap<String, Object> payloadMap) {
        this.payloadMap = payloadMap;
    }
}
