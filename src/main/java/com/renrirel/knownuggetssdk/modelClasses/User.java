/*
 * Serializable user profile model that also implements the Mention interface. The identifier lives
 * in two fields: getKey and getId each copy the other when it is non-empty, so whichever is read
 * first decides the shared value. Display names go through an optional alias that replaces the
 * first name and blanks the last name. getAvatar derives a Gravatar identicon URL from the email
 * when no avatar is stored. equals and hashCode cover the same eleven profile fields, while chat,
 * location and selection fields are carried data outside identity.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import mentionbase.Mention;

import com.renrirel.knownuggetssdk.Helper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class User implements Serializable, Mention {

    private String avatar = "";
    private long createdAt = 0;
    private String designation = "";
    private String email = "";
    private String phone = "";
    private boolean isAdmin = false;
    private boolean hasPhone;
    private boolean isSupervisor;
    private boolean isSuperAdmin;
    private boolean isActive = true;
    private boolean isKiosk = false;
    private String firstName = "";
    private String lastName = "";
    private String organization = "";
    private String key = "";
    private int score = 0;
    /**
     * The preference and ACL objects start as fresh instances rather than null, so a user built
     * with the no-argument constructor returns usable objects from their getters.
     */
    private AndroidUserPreferences androidPreferences = new AndroidUserPreferences();
    private AppAcl appAcl = new AppAcl();
    private String department = "";

    public boolean isIsLogRequired() {
        return isLogRequired;
    }


    public void setIsLogRequired(boolean isLogRequired) {
        this.isLogRequired = isLogRequired;
    }

    private boolean isLogRequired = false;
    private Preferences preferences = new Preferences();
    private boolean isSelected;
    /**
     * alias starts as null, unlike the name fields, and the name getters treat null and empty
     * alike.
     */
    private String alias;


    /**
     * id and key hold the same identifier under two names; getKey and getId reconcile them.
     */
    private String id = "";
    private String userId = "";
    private String location = "";
    private String managerID = "";
    private HashMap<String,Object> userMap = new HashMap<>();
    private HashMap<String,Object> lang = new HashMap<>();


    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Compares the raw key field rather than going through getKey, so the id-to-key copy only
     * affects equality once getKey has run. key and organization are dereferenced without null
     * checks, so both must be non-null here. id, alias, score, badges and department take no part
     * in equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof User)) return false;

        User user = (User) o;

        if (!key.equals(user.key)) return false;
        if (createdAt != user.createdAt) return false;
        if (isAdmin != user.isAdmin) return false;
        if (avatar != null ? !avatar.equals(user.avatar) : user.avatar != null) return false;
        if (designation != null ? !designation.equals(user.designation) : user.designation != null)
            return false;
        if (email != null ? !email.equals(user.email) : user.email != null) return false;
        if (phone != null ? !phone.equals(user.phone) : user.phone != null) return false;
        if (firstName != null ? !firstName.equals(user.firstName) : user.firstName != null)
            return false;
        if (lastName != null ? !lastName.equals(user.lastName) : user.lastName != null)
            return false;
        if (!organization.equals(user.organization)) return false;
        return androidPreferences != null ? androidPreferences.equals(user.androidPreferences) : user.androidPreferences == null;

    }

    public AndroidUserPreferences getAndroidPreferences() {
        return androidPreferences;
    }

    public AppAcl getAppAcl() {
        return appAcl;
    }

    public void setAppAcl(AppAcl appAcl) {
        this.appAcl = appAcl;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public void setPreferences(Preferences preferences) {
        this.preferences = preferences;
    }

    public void setAndroidPreferences(AndroidUserPreferences androidPreferences) {
        this.androidPreferences = androidPreferences;
    }

    /**
     * Hashes the same eleven fields that equals compares, so equal users hash alike. The long
     * createdAt is folded into an int by XOR-ing its high and low halves. key and organization
     * must be non-null here as well.
     */
    @Override
    public int hashCode() {
        int result = avatar != null ? avatar.hashCode() : 0;
        result = 31 * result + (int) (createdAt ^ (createdAt >>> 32));
        result = 31 * result + (designation != null ? designation.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        result = 31 * result + (phone != null ? phone.hashCode() : 0);
        result = 31 * result + (isAdmin ? 1 : 0);
        result = 31 * result + (firstName != null ? firstName.hashCode() : 0);
        result = 31 * result + (lastName != null ? lastName.hashCode() : 0);
        result = 31 * result + organization.hashCode();
        result = 31 * result + key.hashCode();
        result = 31 * result + (androidPreferences != null ? androidPreferences.hashCode() : 0);
        return result;
    }

    public int getScore() {
        return score;
    }

    public List<BadgeReference> getBadges() {
        return badges;
    }

    public void setBadges(List<BadgeReference> badges) {
        this.badges = badges;
    }

    private List<BadgeReference> badges;

    public void setKey(String key) {
        this.key = key;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public User() {
    }

    /**
     * Sets fifteen fields; id, alias, department, location and the remaining fields keep their
     * defaults.
     */
    public User(String avatar, long createdAt, String designation, String email, String phone, boolean isAdmin, boolean isActive, boolean isKiosk, String firstName, String lastName, String organization, String key, int score, List<BadgeReference> badges, AndroidUserPreferences androidPreferences) {
        this.avatar = avatar;
        this.createdAt = createdAt;
        this.designation = designation;
        this.email = email ;
        this.phone = phone;
        this.isAdmin = isAdmin;
        this.isActive = isActive;
        this.isKiosk = isKiosk;
        this.firstName = firstName;
        this.lastName = lastName;
        this.organization = organization;
        this.key = key;
        this.score = score;
        this.badges = badges;
        this.androidPreferences = androidPreferences;
    }

    /**
     * With no stored avatar, builds a Gravatar identicon URL of size 200 from the MD5 of the
     * lower-cased email. With no email either, it hashes a fixed fallback address, so every such
     * user gets the same identicon. The stored avatar must be non-null because equals("") is
     * called on it. getOriginalAvatar returns the stored value without this fallback.
     */
    public String getAvatar() {
        String avatar = this.avatar;
        if (avatar.equals("")){
            if (!email.equals("")){
                return "https://gravatar.com/avatar/"+Helper.md5(email.toLowerCase())+"?size=200&d=identicon";
            }else {
                avatar = "https://gravatar.com/avatar/"+Helper.md5("foo@app.example")+"?size=200&d=identicon";
            }
        }
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getOriginalAvatar() {
        return avatar;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getDesignation() {
        return designation;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isIsAdmin() {
        return isAdmin;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setIsAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    public boolean isIsActive() {
        return isActive;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive;
    }

    public boolean isIsKiosk() {
        return isKiosk;
    }

    public void setIsKiosk(boolean isKiosk) {
        this.isKiosk = isKiosk;
    }

    /**
     * A non-null, non-empty alias replaces the first name. getLastName returns an empty string in
     * the same case, so first plus last renders only the alias.
     */
    public String getFirstName() {
        if (getAlias() != null && !getAlias().isEmpty()) {
            return getAlias();
        }

        return firstName;
    }

    /**
     * Passing false bypasses the alias and returns the stored first name.
     */
    public String getFirstName(boolean useAlias) {
        if (useAlias) {
            if (getAlias() != null && !getAlias().isEmpty()) {
                return getAlias();
            }
            return firstName;
        }else {
            return firstName;
        }
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Returns an empty string whenever the alias is set, so the alias alone stands for the full
     * name.
     */
    public String getLastName() {
        if (getAlias() != null && !getAlias().isEmpty()) {
            return "";
        }

        return lastName;
    }

    /**
     * Passing false returns the stored last name even when an alias exists.
     */
    public String getLastName(boolean useAlias) {
        if (useAlias) {
            if (getAlias() != null && !getAlias().isEmpty()) {
                return "";
            }

            return lastName;
        }else {
            return lastName;
        }
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * A non-empty id overwrites key before returning. With id "a" and key "b", getKey returns "a"
     * and key stays "a". Calling getId first would instead copy "b" into id, so the first getter
     * called decides the shared value.
     */
    public String getKey() {
        if (this.id != null && !this.id.isEmpty()) {
            this.key = this.id;
        }
        return key;
    }

    /**
     * Mirrors getKey: a non-empty key overwrites id, so the stored id comes back only when key is
     * null or empty.
     */
    public String getId() {
        if (this.key != null && !this.key.isEmpty()) {
            this.id = this.key;
        }
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns only the alias or first name, never the last name.
     */
    public String getFullName() {
        return getFirstName();
    }

    public String getOrganization() {
        return organization;
    }

    public String getDepartment() {
        return department;
    }



    /**
     * Uses the raw fields, so the alias is ignored and a null name prints as "null".
     */
    @Override
    public String toString() {
        return firstName + " " + lastName;
    }

    public boolean isHasPhone() {
        return hasPhone;
    }

    public void setHasPhone(boolean hasPhone) {
        this.hasPhone = hasPhone;
    }

    public boolean isIsSuperAdmin() {
        return isSuperAdmin;
    }

    public void setIsSuperAdmin(boolean isSuperAdmin) {
        this.isSuperAdmin = isSuperAdmin;
    }

    public String getManagerID() {
        return managerID;
    }

    public void setManagerID(String managerID) {
        this.managerID = managerID;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isIsSupervisor() {
        return isSupervisor;
    }

    public void setIsSupervisor(boolean isSupervisor) {
        this.isSupervisor = isSupervisor;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setEmail(String email) {
        this.email = email;
    }


    public void setDepartment(String department) {
        this.department = department;
    }

    public void setOrganization(String organization) {
        this.organization = organization;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }




    //chat
    private String message;
    /**
     * The chat fields carry a message, its timestamp, its status and an identifier alongside the
     * user; none of them affect equals or hashCode.
     */
    private long msgCreatedAt;
    private String msgStatus;
    private Object identifier;


    public String getMessage() {
        return message;
    }

    public String getMsgStatus() {
        return msgStatus;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMsgStatus(String msgStatus) {
        this.msgStatus = msgStatus;
    }

    public Object getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Object identifier) {
        this.identifier = identifier;
    }

    public long getMsgCreatedAt() {
        return msgCreatedAt;
    }

    public void setMsgCreatedAt(long msgCreatedAt) {
        this.msgCreatedAt = msgCreatedAt;
    }





    public HashMap<String,Object> getUserMap() {
        return userMap;
    }

    public void setUserMap(HashMap<String,Object> userMap) {
        this.userMap = userMap;
    }

    public HashMap<String,Object> getLang() {
        return lang;
    }

    public void setLang(HashMap<String,Object> lang) {
        this.lang = lang;
    }

    //location data
    public NearBy getNearBy() {
        return nearBy;
    }

    public void setNearBy(NearBy nearBy) {
        this.nearBy = nearBy;
    }

    private NearBy nearBy;

    /**
     * The Mention methods return null or 0, and their setters discard the value, so no mention
     * data is stored on a User.
     */
    @Override
    public String getMentionName() {
        return null;
    }

    public void setMentionName(String mentionName) {

    }

    @Override
    public int getMentionOffset() {
        return 0;
    }

    @Override
    public void setMentionOffset(int mentionOffset) {

    }

    @Override
    public String getMid() {
        return null;
    }

    public void setMid(String mid) {

    }

    @Override
    public int getMentionLength() {
        return 0;
    }

    @Override
    public void setMentionLength(int mentionLength) {

    }

    @Override
    public int getStartPosition() {
        return 0;
    }

    @Override
    public void setStartPosition(int startPosition) {

    }
}
