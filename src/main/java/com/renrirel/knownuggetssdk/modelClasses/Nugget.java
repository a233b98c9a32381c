/*
 * Models one nugget as a mutable bean shaped for Firebase Realtime Database's object mapper, which
 * creates it through the public no-argument constructor and reads and writes it through the getter
 * and setter pairs. Accessors marked @Exclude are skipped by that mapper, so their values are
 * local state set by the app and never stored or loaded with the record. The class also implements
 * Serializable, so a whole nugget, including the excluded state, can be copied with Java object
 * serialization. Some strings and collections start non-null while others stay null when the
 * record lacks them, so callers must know each field's default before use.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import com.google.firebase.database.Exclude;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Java serialization writes every non-transient field, so payload, each PdfItem and every object
 * held in the maps and lists must also be Serializable, or writing a Nugget throws
 * NotSerializableException.
 */
public class Nugget implements Serializable {

    /**
     * key, id and nuggetId are three separate properties; setting one never fills or checks the
     * others.
     */
    private String key;
    private String id;
    private String nuggetId;
    private String name;
    private String type;
    private String subType;
    private String classificationType;
    private String author;
    private String authorName;
    private String organization;
    /**
     * Starts as an empty string, so a record without notes still yields a non-null value unless
     * setNotes(null) is called.
     */
    private String notes = "";
    private String description;
    private String instruction;
    /**
     * thumbnail shares that non-null default, while miniThumbnail, description and instruction
     * stay null when absent.
     */
    private String thumbnail = "";
    private String miniThumbnail;
    /**
     * No default: null until the mapper or a caller sets it.
     */
    private Payload payload;
    /**
     * Starts as an empty list; a loaded list replaces it through the setter rather than being
     * appended, and setPdfAttachment(null) leaves it null.
     */
    private ArrayList<PdfItem> pdfAttachment = new ArrayList<>();
    /**
     * Unlike hotwords, tags has no default and reads null when the record has none.
     */
    private ArrayList<String> tags;
    private ArrayList<String> hotwords = new ArrayList<>();
    /**
     * Elements are untyped, so each holds whatever value the source produced, such as a map,
     * string or number; readers must check the type before casting.
     */
    private ArrayList<Object> questions = new ArrayList<>();
    /**
     * nuggets, courses and sections have no default and stay null when absent, unlike pattern
     * below.
     */
    private HashMap<String, Object> nuggets;
    private HashMap<String, Object> courses;
    private HashMap<String, Object> pattern = new HashMap<>();
    private HashMap<String, Object> sections;
    /**
     * A map of maps: each string key leads to its own map of values, and the whole structure is
     * null when absent.
     */
    private HashMap<String, HashMap<String, Object>> languages;
    /**
     * Starts as an empty map, unlike languages above.
     */
    private HashMap<String, Object> surveyLanguages = new HashMap<>();
    private String defaultLanguage;
    private String userSelectedLang;
    /**
     * Primitive flags such as this read false when the record omits them.
     */
    private boolean languageEnabled;
    private boolean shouldConsumeInSequence;
    private String initSection;
    /**
     * Boxed, so it can be null as well as true or false; unboxing a null here throws
     * NullPointerException.
     */
    private Boolean showStart;
    /**
     * Defaults to a fresh preferences object, so getPreferences() is non-null unless
     * setPreferences(null) is called, and allowComments then reads false.
     */
    private NuggetPreferences preferences = new NuggetPreferences();
    /**
     * These long timestamps and counters read 0 when absent; the code cannot tell a stored 0 from
     * a missing value.
     */
    private long createdAt;
    private long sharedAt;
    /**
     * deadline, plannedStartDate and validTill are not checked against each other or against
     * createdAt.
     */
    private long deadline;
    private long plannedStartDate;
    private long validTill;
    private long order;
    private long totalCount;
    private boolean mandatory;
    /**
     * comments and likes are doubles while bookmarkCount and savedOfflineCount are longs; a caller
     * comparing them must convert between the two.
     */
    private double comments;
    private double likes;
    private long bookmarkCount;
    private long savedOfflineCount;
    private long consumeTime;
    /**
     * status, progress and severity are free strings; nothing here restricts them to a fixed set.
     */
    private String status;
    private String progress;
    private String severity;
    private String severityColor;
    private String incidentType;
    private String incidentID;
    private String incidentLocation;
    private String ticketId;
    private String extId;
    private String labourCategory;
    private String placeholder;
    private String comment;
    /**
     * closingForm and the two latest form info maps are untyped maps with no default, null when
     * absent.
     */
    private HashMap<String, Object> closingForm;
    private String linkedFormId;
    private String resolvedByUserName;
    private long resolvedAt;
    private boolean notifyLeaders;
    private boolean isPrivate;
    private HashMap<String, Object> latestCreateFormInfo;
    private HashMap<String, Object> latestCloseFormInfo;
    /**
     * A record without courseId keeps this non-null default.
     */
    private String courseId = "";
    private boolean isScorm;
    private boolean isVerticalVideo;
    private boolean disableDownload;
    private boolean shouldAgree;
    private boolean canSeek;
    /**
     * attempts, attempted and passMark are independent longs; no code here compares attempted with
     * attempts or checks a range for passMark.
     */
    private long attempts;
    private long attempted;
    private long passMark;
    private boolean isTimer;
    private boolean showAnswer;
    private String sharedID;
    private String knLocationRoleId;
    private long feedCreatedAt;
    private long feedAgreedAt;
    private long feedConsumedAt;
    private long feedRefreshedAt;
    private boolean consumedInFeed;
    private boolean bookmarkedInFeed;
    private boolean likedInFeed;
    private boolean nuggetInCourseCompleted;
    private boolean muted;
    private boolean inSentTab;
    /**
     * Holds a raw map alongside the typed fields; nothing here keeps it in step with them.
     */
    private HashMap<String, Object> nuggetMap;

    /**
     * The Firebase mapper needs a public no-argument constructor to create an instance before
     * calling the setters; the field initialisers above run here.
     */
    public Nugget() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNuggetId() {
        return nuggetId;
    }

    public void setNuggetId(String nuggetId) {
        this.nuggetId = nuggetId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getClassificationType() {
        return classificationType;
    }

    public void setClassificationType(String classificationType) {
        this.classificationType = classificationType;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getOrganization() {
        return organization;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getMiniThumbnail() {
        return miniThumbnail;
    }

    public void setMiniThumbnail(String miniThumbnail) {
        this.miniThumbnail = miniThumbnail;
    }

    public Payload getPayload() {
        return payload;
    }

    public void setPayload(Payload payload) {
        this.payload = payload;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to it changes this nugget; the other
     * collection getters behave the same way.
     */
    public ArrayList<PdfItem> getPdfAttachment() {
        return pdfAttachment;
    }

    public void setPdfAttachment(ArrayList<PdfItem> pdfAttachment) {
        this.pdfAttachment = pdfAttachment;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public ArrayList<String> getHotwords() {
        return hotwords;
    }

    public void setHotwords(ArrayList<String> hotwords) {
        this.hotwords = hotwords;
    }

    public ArrayList<Object> getQuestions() {
        return questions;
    }

    public void setQuestions(ArrayList<Object> questions) {
        this.questions = questions;
    }

    public HashMap<String, Object> getNuggets() {
        return nuggets;
    }

    public void setNuggets(HashMap<String, Object> nuggets) {
        this.nuggets = nuggets;
    }

    public HashMap<String, Object> getCourses() {
        return courses;
    }

    public void setCourses(HashMap<String, Object> courses) {
        this.courses = courses;
    }

    /**
     * Non-null by default, but a caller passing null to setPattern removes that guarantee.
     */
    public HashMap<String, Object> getPattern() {
        return pattern;
    }

    public void setPattern(HashMap<String, Object> pattern) {
        this.pattern = pattern;
    }

    public HashMap<String, Object> getSections() {
        return sections;
    }

    public void setSections(HashMap<String, Object> sections) {
        this.sections = sections;
    }

    public HashMap<String, HashMap<String, Object>> getLanguages() {
        return languages;
    }

    public void setLanguages(HashMap<String, HashMap<String, Object>> languages) {
        this.languages = languages;
    }

    public HashMap<String, Object> getSurveyLanguages() {
        return surveyLanguages;
    }

    public void setSurveyLanguages(HashMap<String, Object> surveyLanguages) {
        this.surveyLanguages = surveyLanguages;
    }

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(String defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public String getUserSelectedLang() {
        return userSelectedLang;
    }

    public void setUserSelectedLang(String userSelectedLang) {
        this.userSelectedLang = userSelectedLang;
    }

    public boolean isLanguageEnabled() {
        return languageEnabled;
    }

    public void setLanguageEnabled(boolean languageEnabled) {
        this.languageEnabled = languageEnabled;
    }

    public boolean isShouldConsumeInSequence() {
        return shouldConsumeInSequence;
    }

    public void setShouldConsumeInSequence(boolean shouldConsumeInSequence) {
        this.shouldConsumeInSequence = shouldConsumeInSequence;
    }

    public String getInitSection() {
        return initSection;
    }

    public void setInitSection(String initSection) {
        this.initSection = initSection;
    }

    /**
     * Can return null; test with Boolean.TRUE.equals(...) rather than unboxing.
     */
    public Boolean getShowStart() {
        return showStart;
    }

    public void setShowStart(Boolean showStart) {
        this.showStart = showStart;
    }

    /**
     * Returns the live preferences object, so changes made through it apply to this nugget.
     */
    public NuggetPreferences getPreferences() {
        return preferences;
    }

    public void setPreferences(NuggetPreferences preferences) {
        this.preferences = preferences;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getSharedAt() {
        return sharedAt;
    }

    public void setSharedAt(long sharedAt) {
        this.sharedAt = sharedAt;
    }

    public long getDeadline() {
        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public long getPlannedStartDate() {
        return plannedStartDate;
    }

    public void setPlannedStartDate(long plannedStartDate) {
        this.plannedStartDate = plannedStartDate;
    }

    public long getValidTill() {
        return validTill;
    }

    public void setValidTill(long validTill) {
        this.validTill = validTill;
    }

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public double getComments() {
        return comments;
    }

    public void setComments(double comments) {
        this.comments = comments;
    }

    public double getLikes() {
        return likes;
    }

    public void setLikes(double likes) {
        this.likes = likes;
    }

    public long getBookmarkCount() {
        return bookmarkCount;
    }

    public void setBookmarkCount(long bookmarkCount) {
        this.bookmarkCount = bookmarkCount;
    }

    public long getSavedOfflineCount() {
        return savedOfflineCount;
    }

    public void setSavedOfflineCount(long savedOfflineCount) {
        this.savedOfflineCount = savedOfflineCount;
    }

    public long getConsumeTime() {
        return consumeTime;
    }

    public void setConsumeTime(long consumeTime) {
        this.consumeTime = consumeTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    // The same progress value under the name the Kotlin views use; not a separate database key.
    @Exclude
    public String getProgressasString() {
        return progress;
    }

    @Exclude
    public void setProgressasString(String progress) {
        this.progress = progress;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public String getSeverityColor() {
        return severityColor;
    }

    public void setSeverityColor(String severityColor) {
        this.severityColor = severityColor;
    }

    public String getIncidentType() {
        return incidentType;
    }

    public void setIncidentType(String incidentType) {
        this.incidentType = incidentType;
    }

    public String getIncidentID() {
        return incidentID;
    }

    public void setIncidentID(String incidentID) {
        this.incidentID = incidentID;
    }

    public String getIncidentLocation() {
        return incidentLocation;
    }

    public void setIncidentLocation(String incidentLocation) {
        this.incidentLocation = incidentLocation;
    }

    public String getTicketId() {
        return ticketId;
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getExtId() {
        return extId;
    }

    public void setExtId(String extId) {
        this.extId = extId;
    }

    public String getLabourCategory() {
        return labourCategory;
    }

    public void setLabourCategory(String labourCategory) {
        this.labourCategory = labourCategory;
    }

    public String getPlaceholder() {
        return placeholder;
    }

    public void setPlaceholder(String placeholder) {
        this.placeholder = placeholder;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Returns the stored map or null; an absent form is never replaced by an empty map.
     */
    public HashMap<String, Object> getClosingForm() {
        return closingForm;
    }

    public void setClosingForm(HashMap<String, Object> closingForm) {
        this.closingForm = closingForm;
    }

    public String getLinkedFormId() {
        return linkedFormId;
    }

    public void setLinkedFormId(String linkedFormId) {
        this.linkedFormId = linkedFormId;
    }

    public String getResolvedByUserName() {
        return resolvedByUserName;
    }

    public void setResolvedByUserName(String resolvedByUserName) {
        this.resolvedByUserName = resolvedByUserName;
    }

    public long getResolvedAt() {
        return resolvedAt;
    }

    public void setResolvedAt(long resolvedAt) {
        this.resolvedAt = resolvedAt;
    }

    public boolean isNotifyLeaders() {
        return notifyLeaders;
    }

    public void setNotifyLeaders(boolean notifyLeaders) {
        this.notifyLeaders = notifyLeaders;
    }

    /**
     * The accessor pair is isPrivate() and setPrivate(), so after the prefix is stripped the
     * mapper names the stored property private, not isPrivate.
     */
    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public HashMap<String, Object> getLatestCreateFormInfo() {
        return latestCreateFormInfo;
    }

    public void setLatestCreateFormInfo(HashMap<String, Object> latestCreateFormInfo) {
        this.latestCreateFormInfo = latestCreateFormInfo;
    }

    public HashMap<String, Object> getLatestCloseFormInfo() {
        return latestCloseFormInfo;
    }

    public void setLatestCloseFormInfo(HashMap<String, Object> latestCloseFormInfo) {
        this.latestCloseFormInfo = latestCloseFormInfo;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    /**
     * The mapper strips the is or set prefix from isIsScorm and setIsScorm, which leaves the
     * stored property name isScorm, matching the field.
     */
    public boolean isIsScorm() {
        return isScorm;
    }

    public void setIsScorm(boolean isScorm) {
        this.isScorm = isScorm;
    }

    /**
     * Same naming rule: the mapper stores this as isVerticalVideo.
     */
    public boolean isIsVerticalVideo() {
        return isVerticalVideo;
    }

    public void setIsVerticalVideo(boolean isVerticalVideo) {
        this.isVerticalVideo = isVerticalVideo;
    }

    public boolean isDisableDownload() {
        return disableDownload;
    }

    public void setDisableDownload(boolean disableDownload) {
        this.disableDownload = disableDownload;
    }

    public boolean isShouldAgree() {
        return shouldAgree;
    }

    public void setShouldAgree(boolean shouldAgree) {
        this.shouldAgree = shouldAgree;
    }

    public boolean isCanSeek() {
        return canSeek;
    }

    public void setCanSeek(boolean canSeek) {
        this.canSeek = canSeek;
    }

    public long getAttempts() {
        return attempts;
    }

    public void setAttempts(long attempts) {
        this.attempts = attempts;
    }

    public long getAttempted() {
        return attempted;
    }

    public void setAttempted(long attempted) {
        this.attempted = attempted;
    }

    public long getPassMark() {
        return passMark;
    }

    public void setPassMark(long passMark) {
        this.passMark = passMark;
    }

    /**
     * Same naming rule: the mapper stores this as isTimer.
     */
    public boolean isIsTimer() {
        return isTimer;
    }

    public void setIsTimer(boolean isTimer) {
        this.isTimer = isTimer;
    }

    public boolean isShowAnswer() {
        return showAnswer;
    }

    public void setShowAnswer(boolean showAnswer) {
        this.showAnswer = showAnswer;
    }

    /**
     * After stripping get, the mapper lowercases only the leading capital, so this property is
     * stored as sharedID, keeping the capital ID.
     */
    public String getSharedID() {
        return sharedID;
    }

    public void setSharedID(String sharedID) {
        this.sharedID = sharedID;
    }

    @Exclude
    public String getKnLocationRoleId() {
        return knLocationRoleId;
    }

    @Exclude
    public void setKnLocationRoleId(String knLocationRoleId) {
        this.knLocationRoleId = knLocationRoleId;
    }

    /**
     * These four feed timestamps stay 0 until the app sets them; loading a record through the
     * mapper never fills them.
     */
    @Exclude
    public long getFeedCreatedAt() {
        return feedCreatedAt;
    }

    @Exclude
    public void setFeedCreatedAt(long feedCreatedAt) {
        this.feedCreatedAt = feedCreatedAt;
    }

    @Exclude
    public long getFeedAgreedAt() {
        return feedAgreedAt;
    }

    @Exclude
    public void setFeedAgreedAt(long feedAgreedAt) {
        this.feedAgreedAt = feedAgreedAt;
    }

    @Exclude
    public long getFeedConsumedAt() {
        return feedConsumedAt;
    }

    @Exclude
    public void setFeedConsumedAt(long feedConsumedAt) {
        this.feedConsumedAt = feedConsumedAt;
    }

    @Exclude
    public long getFeedRefreshedAt() {
        return feedRefreshedAt;
    }

    @Exclude
    public void setFeedRefreshedAt(long feedRefreshedAt) {
        this.feedRefreshedAt = feedRefreshedAt;
    }

    /**
     * The feed flags start false and are kept only in memory or in a Java-serialised copy.
     */
    @Exclude
    public boolean isConsumedInFeed() {
        return consumedInFeed;
    }

    @Exclude
    public void setConsumedInFeed(boolean consumedInFeed) {
        this.consumedInFeed = consumedInFeed;
    }

    @Exclude
    public boolean isBookmarkedInFeed() {
        return bookmarkedInFeed;
    }

    @Exclude
    public void setBookmarkedInFeed(boolean bookmarkedInFeed) {
        this.bookmarkedInFeed = bookmarkedInFeed;
    }

    @Exclude
    public boolean isLikedInFeed() {
        return likedInFeed;
    }

    @Exclude
    public void setLikedInFeed(boolean likedInFeed) {
        this.likedInFeed = likedInFeed;
    }

    @Exclude
    public boolean isNuggetInCourseCompleted() {
        return nuggetInCourseCompleted;
    }

    @Exclude
    public void setNuggetInCourseCompleted(boolean nuggetInCourseCompleted) {
        this.nuggetInCourseCompleted = nuggetInCourseCompleted;
    }

    /**
     * muted and inSentTab follow the same rule: excluded from the database and false until set.
     */
    @Exclude
    public boolean isMuted() {
        return muted;
    }

    @Exclude
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    @Exclude
    public boolean isInSentTab() {
        return inSentTab;
    }

    @Exclude
    public void setInSentTab(boolean inSentTab) {
        this.inSentTab = inSentTab;
    }

    /**
     * Stored by reference; the setter does not copy the map, and nothing keeps it in step with the
     * typed fields.
     */
    @Exclude
    public HashMap<String, Object> getNuggetMap() {
        return nuggetMap;
    }

    @Exclude
    public void setNuggetMap(HashMap<String, Object> nuggetMap) {
        this.nuggetMap = nuggetMap;
    }

    /**
     * A static nested class, so it can be built without a Nugget; it has only the implicit public
     * no-argument constructor, which the mapper uses, and it implements Serializable so a Nugget
     * holding one can be serialised.
     */
    public static class NuggetPreferences implements Serializable {

        /**
         * Reads false when the stored preferences omit it or when Nugget's default instance is
         * used.
         */
        private boolean allowComments;

        public boolean isAllowComments() {
            return allowComments;
        }

        public void setAllowComments(boolean allowComments) {
            this.allowComments = allowComments;
        }
    }
}
