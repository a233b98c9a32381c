/*
 * Models one notification as a mutable bean, with a nested NuggetPayload describing its target.
 * Every field stays null, false or 0 until a setter fills it, and no method validates values or
 * keeps fields consistent with one another. The read flag is a nullable Boolean while the other
 * flags are primitives, so only read can be absent as distinct from false.
 */
package com.renrirel.knownuggetssdk.modelClasses;

public class Notification {

    /**
     * Identifier of this notification held as a plain field; nothing here generates or checks it.
     */
    private String key;
    private String type;
    private String subType;
    private String status;
    private String message;
    private String from;
    private String senderName;
    /**
     * Primitive long, so an unset creation time reads as 0, not null.
     */
    private long createdAt;
    /**
     * Boxed Boolean with three states: null when never set, and true or false otherwise.
     */
    private Boolean read;
    /**
     * Primitive, so an unset value reads as false and cannot be told apart from an explicit false.
     */
    private boolean mentioned;
    /**
     * Null until set; callers must check it before reading any target field.
     */
    private NuggetPayload nuggetPayload;
    /**
     * requestId, requestedBy and role are independent strings; setting one does not set or clear
     * the others.
     */
    private String requestId;
    private String requestedBy;
    private String role;
    private String newStatus;
    private boolean manager;
    private boolean launched;

    /**
     * Leaves every field at its Java default: null for strings, objects and read, false for the
     * other flags, and 0 for createdAt.
     */
    public Notification() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * May return null; unboxing it directly in a condition, as in if (n.getRead()), throws
     * NullPointerException, so compare with Boolean.TRUE instead.
     */
    public Boolean getRead() {
        return read;
    }

    /**
     * Accepts null, which returns the flag to its unset state.
     */
    public void setRead(Boolean read) {
        this.read = read;
    }

    public boolean isMentioned() {
        return mentioned;
    }

    public void setMentioned(boolean mentioned) {
        this.mentioned = mentioned;
    }

    public NuggetPayload getNuggetPayload() {
        return nuggetPayload;
    }

    public void setNuggetPayload(NuggetPayload nuggetPayload) {
        this.nuggetPayload = nuggetPayload;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestedBy() {
        return requestedBy;
    }

    public void setRequestedBy(String requestedBy) {
        this.requestedBy = requestedBy;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /** Status of the request as looked up when the notification is opened; not stored. */    public String getNewStatus() {
        return newStatus;
    }

    public void setNewStatus(String newStatus) {
        this.newStatus = newStatus;
    }

    /** Set when the notification is opened: whether the current user manages the request. */    public boolean isManager() {
        return manager;
    }

    public void setManager(boolean manager) {
        this.manager = manager;
    }

    public boolean isLaunched() {
        return launched;
    }

    public void setLaunched(boolean launched) {
        this.launched = launched;
    }

    /** What the notification points at: a nugget, form response, shift or leave. */
    public static class NuggetPayload {

        /**
         * These fields cover several kinds of target in one flat class; nothing enforces which of
         * them are filled together, so each must be null-checked on its own.
         */
        private String nuggetId;
        private String classificationType;
        private String nodePath;
        private String responseIdLatest;
        private String formTab;
        private String authorId;
        private String shiftId;
        /**
         * Held as a string, so no date parsing or validation happens here.
         */
        private String shiftDay;
        private String slotName;
        private String location;
        private String leaveType;
        /**
         * Primitive longs that read 0 when unset; nothing checks that endTime is not before
         * startTime.
         */
        private long startTime;
        private long endTime;

        /**
         * Leaves every payload string null and both times at 0.
         */
        public NuggetPayload() {
        }

        public String getNuggetId() {
            return nuggetId;
        }

        public void setNuggetId(String nuggetId) {
            this.nuggetId = nuggetId;
        }

        public String getClassificationType() {
            return classificationType;
        }

        public void setClassificationType(String classificationType) {
            this.classificationType = classificationType;
        }

        /**
         * Stored as one string; nothing here splits it or checks it as a path.
         */
        public String getNodePath() {
            return nodePath;
        }

        public void setNodePath(String nodePath) {
            this.nodePath = nodePath;
        }

        public String getResponseIdLatest() {
            return responseIdLatest;
        }

        public void setResponseIdLatest(String responseIdLatest) {
            this.responseIdLatest = responseIdLatest;
        }

        public String getFormTab() {
            return formTab;
        }

        public void setFormTab(String formTab) {
            this.formTab = formTab;
        }

        public String getAuthorId() {
            return authorId;
        }

        public void setAuthorId(String authorId) {
            this.authorId = authorId;
        }

        public String getShiftId() {
            return shiftId;
        }

        public void setShiftId(String shiftId) {
            this.shiftId = shiftId;
        }

        public String getShiftDay() {
            return shiftDay;
        }

        public void setShiftDay(String shiftDay) {
            this.shiftDay = shiftDay;
        }

        public String getSlotName() {
            return slotName;
        }

        public void setSlotName(String slotName) {
            this.slotName = slotName;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        public String getLeaveType() {
            return leaveType;
        }

        public void setLeaveType(String leaveType) {
            this.leaveType = leaveType;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }
    }
}
