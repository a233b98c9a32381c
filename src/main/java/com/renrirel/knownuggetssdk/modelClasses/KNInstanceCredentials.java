/*
 * Carries the settings needed to build one Firebase app, plus the organisation's name, as plain
 * mutable properties. Every field starts null and is filled only through its setter, and nothing
 * here checks that a value is present or well formed before it is read.
 */
package com.renrirel.knownuggetssdk.modelClasses;

// The Firebase app of one organisation.
public class KNInstanceCredentials {

    /**
     * firebaseName is kept apart from the other settings; no code here derives it from projectId
     * or orgName.
     */
    private String firebaseName;
    private String apiKey;
    private String appId;
    private String databaseUrl;
    private String storageBucket;
    private String senderId;
    private String projectId;
    private String orgName;

    /**
     * Leaves all eight fields null, so a caller must set each one it needs.
     */
    public KNInstanceCredentials() {
    }

    public String getFirebaseName() {
        return firebaseName;
    }

    public void setFirebaseName(String firebaseName) {
        this.firebaseName = firebaseName;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getDatabaseUrl() {
        return databaseUrl;
    }

    public void setDatabaseUrl(String databaseUrl) {
        this.databaseUrl = databaseUrl;
    }

    public String getStorageBucket() {
        return storageBucket;
    }

    public void setStorageBucket(String storageBucket) {
        this.storageBucket = storageBucket;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }
}
