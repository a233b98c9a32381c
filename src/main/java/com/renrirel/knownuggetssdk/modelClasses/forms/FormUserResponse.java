/*
 * Carries one form answer and its settings as a Gson-mapped, Serializable bean. JSON keys with a
 * leading hyphen are bound to long fields through @SerializedName, and the other fields map by
 * their field names. Getters and setters read and replace fields directly, except getUrl, which
 * passes the stored url through MediaBaseUrlWrapper.INSTANCE.returnMediaURl and keeps the result.
 * List and map fields start empty, so a new instance returns empty collections rather than null
 * until a setter replaces them.
 */
package com.renrirel.knownuggetssdk.modelClasses.forms;

import com.google.gson.annotations.SerializedName;
import com.renrirel.knownuggetssdk.utils.MediaBaseUrlWrapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class FormUserResponse implements Serializable {
    /**
     * Typed as Object, so when Gson fills it from JSON the value arrives in Gson's generic forms,
     * such as maps, lists, strings, doubles or booleans. Callers must check the runtime type
     * before casting.
     */
    private Object response;
    private String id;
    @SerializedName("-ot-date")
    private long otDate;
    @SerializedName("-ot-start-datetime")
    private long otStartDate;
    @SerializedName("-ot-end-datetime")
    private long otEndDate;


    /**
     * Bound to the JSON key "-shift-date", read through getShiftDate and written through
     * setShiftData. Renaming the field keeps the mapping as long as the annotation stays.
     */
    @SerializedName("-shift-date")
    private long shiftData;


    /**
     * Like response, this is typed as Object, so a JSON number read by Gson lands here as a Double
     * rather than a long.
     */
    @SerializedName("-ot-mins")
    private Object otMins;

    /**
     * Each entry is one string-keyed map. The list starts empty, and getUsers returns this same
     * list, so changes made by callers show in this object.
     */
    private ArrayList<HashMap<String, Object>> users = new ArrayList<>();
    private ArrayList<HashMap<String, Object>> roles = new ArrayList<>();

    private ArrayList<HashMap<String, Object>> groups = new ArrayList<>();

    private boolean showRoles;

    private ArrayList<String> images = new ArrayList<>();
    private long limit = 0;
    private String gsPath;

    private boolean isMulti;

    private boolean restrictImagePicker = false;

    /**
     * A raw HashMap with no type parameters, so its keys and values are unchecked Objects at
     * compile time.
     */
    private HashMap shareRequest = new HashMap();

    private long startIndex = 0;
    private boolean skipScroll = false;

    private String url;
    private String userInfo;
    private String sectionId;

    public ArrayList<HashMap<String, Object>> getGroups() {
        return groups;
    }

    public String getGsPath() {
        return gsPath;
    }

    public String getId() {
        return id;
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public long getLimit() {
        return limit;
    }

    public long getOtDate() {
        return otDate;
    }

    public long getOtEndDate() {
        return otEndDate;
    }

    public Object getOtMins() {
        if(otMins != null){
            return otMins;
        }
        return null;
    }

    public long getOtStartDate() {
        return otStartDate;
    }

    public Object getResponse() {
        return response;
    }

    public ArrayList<HashMap<String, Object>> getRoles() {
        return roles;
    }

    public String getSectionId() {
        return sectionId;
    }

    public HashMap getShareRequest() {
        return shareRequest;
    }

    public long getShiftDate() {
        return shiftData;
    }

    public long getStartIndex() {
        return startIndex;
    }

    public String getUrl() {
        // The wrapper's result is stored back into url before it is returned, so every later call
        // passes the already processed value through the wrapper again.
        url = MediaBaseUrlWrapper.INSTANCE.returnMediaURl(url);
        return url;
    }

    public String getUserInfo() {
        return userInfo;
    }

    public ArrayList<HashMap<String, Object>> getUsers() {
        return users;
    }

    public boolean isMulti() {
        return isMulti;
    }

    public boolean isRestrictImagePicker() {
        return restrictImagePicker;
    }

    public boolean isShowRoles() {
        return showRoles;
    }

    public boolean isSkipScroll() {
        return skipScroll;
    }

    public void setGroups(ArrayList<HashMap<String, Object>> groups) {
        this.groups = groups;
    }

    public void setGsPath(String gsPath) {
        this.gsPath = gsPath;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImages(ArrayList<String> images) {
        this.images = images;
    }

    public void setLimit(long limit) {
        this.limit = limit;
    }

    public void setMulti(boolean multi) {
        isMulti = multi;
    }

    public void setOtDate(long otDate) {
        this.otDate = otDate;
    }

    public void setOtEndDate(long otEndDate) {
        this.otEndDate = otEndDate;
    }

    public void setOtMins(Object otMins) {
        this.otMins = otMins;
    }

    public void setOtStartDate(long otStartDate) {
        this.otStartDate = otStartDate;
    }

    public void setResponse(Object response) {
        this.response = response;
    }

    public void setRestrictImagePicker(boolean restrictImagePicker) {
        this.restrictImagePicker = restrictImagePicker;
    }

    public void setRoles(ArrayList<HashMap<String, Object>> roles) {
        this.roles = roles;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public void setShareRequest(HashMap shareRequest) {
        this.shareRequest = shareRequest;
    }

    public void setShiftData(long shiftData) {
        this.shiftData = shiftData;
    }

    public void setShowRoles(boolean showRoles) {
        this.showRoles = showRoles;
    }

    public void setSkipScroll(boolean skipScroll) {
        this.skipScroll = skipScroll;
    }

    public void setStartIndex(long startIndex) {
        this.startIndex = startIndex;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }

    public void setUsers(ArrayList<HashMap<String, Object>> users) {
        this.users = users;
    }
}
