/*
 * Holds one leave request as a mutable record with a getter and setter for each field. String
 * fields start empty and times start at zero. Equality and hashing use only requestId, status,
 * startTime and endTime. Records that differ only in name, comment, managerId, submittedTo,
 * updatedAt, userId or halfDayLeaveType therefore compare equal and hash alike.
 */
package com.renrirel.knownuggetssdk.views.leaveRequest.data;

import androidx.annotation.Nullable;

public class Requests {

    private String userId = "";
    private String name = "";
    private String requestId = "";
    private long startTime = 0;
    private long endTime = 0;
    private String status = "";
    private long updatedAt = 0;
    private String managerId = "";
    private String comment = "";
    private String submittedTo = "";
    private String halfDayLeaveType = "";

    /**
     * Overrides Object.equals, since the signature matches even without the annotation. The
     * primitive times are compared first. Status and requestId are then compared with
     * String.equals on this object's fields, which stay non-null unless a setter stores null.
     */
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Requests)) {
            return false;
        }
        Requests other = (Requests) obj;
        if (startTime != other.startTime) return false;
        if (endTime != other.endTime) return false;
        if (!status.equals(other.status)) return false;
        return requestId.equals(other.requestId);
    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals with the usual 31 multiplier, so equal records
        // always hash alike. A null string contributes 0 here instead of failing.
        int result = requestId != null ? requestId.hashCode() : 0;
        result = 31 * result + (status != null ? status.hashCode() : 0);
        // Folds the 64-bit time into an int the same way Long.hashCode does. For startTime = 2^32
        // + 5, startTime >>> 32 is 1, the xor gives 2^32 + 4, and the int cast keeps 4.
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        return result;
    }

    public String getComment() {
        return comment;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getHalfDayLeaveType() {
        return halfDayLeaveType;
    }

    public String getManagerId() {
        return managerId;
    }

    public String getName() {
        return name;
    }

    public String getRequestId() {
        return requestId;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getStatus() {
        return status;
    }

    public String getSubmittedTo() {
        return submittedTo;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public String getUserId() {
        return userId;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setHalfDayLeaveType(String halfDayLeaveType) {
        this.halfDayLeaveType = halfDayLeaveType;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSubmittedTo(String submittedTo) {
        this.submittedTo = submittedTo;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
