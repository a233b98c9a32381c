/*
 * Plain mutable holder for one overtime request: a shift id, the overtime date, start and end
 * times and minutes, status, manager, comment, submission target, user and name, each read and
 * written through its own getter and setter. Two requests count as equal, and hash alike, by start
 * time, end time, status and shift id alone, so the other fields never affect set or map lookups.
 */
package com.renrirel.knownuggetssdk.views.overTimeRequest.data;

import androidx.annotation.Nullable;

public class OverTimeRequest {

    /**
     * String fields start as empty strings and numbers as zero, so a fresh object returns non-null
     * text until a setter assigns something else.
     */
    private String shiftId = "";
    /**
     * otMins is stored on its own; nothing here derives it from otStartDate and otEndDate, so
     * callers must keep the two consistent.
     */
    private long otDate = 0, otStartDate = 0, otEndDate = 0, otMins = 0;
    private String status = "";
    private long updatedAt = 0;
    private String managerId = "";
    private String comment = "";
    private String submittedTo = "";
    private String userId = "";
    private String name = "";
    private boolean isSubmitted = false;

    /**
     * Only start time, end time, status and shift id are compared; two requests that differ only
     * in comment, userId, updatedAt or isSubmitted are equal and collapse to one entry in a
     * HashSet.
     */
    @Override
    public boolean equals(@Nullable Object obj) {

        if (this == obj) return true;

        // instanceof is also false for null, so a null argument returns false here.
        if (!(obj instanceof OverTimeRequest)) return false;

        OverTimeRequest otReq = (OverTimeRequest) obj;

        if (this.otStartDate != otReq.otStartDate) return false;
        if (this.otEndDate != otReq.otEndDate) return false;
        if (!this.status.equals(otReq.status)) return false;
        if (!this.shiftId.equals(otReq.shiftId)) return false;

        return true;
    }

    /**
     * Uses exactly the four fields that equals compares, so equal requests always hash alike;
     * adding a field to one method requires adding it to the other.
     */
    @Override
    public int hashCode() {
        // Folds the 64-bit time into an int by XOR-ing its high and low halves, so otStartDate =
        // 1L << 32 contributes 1.
        int result = (int) (otStartDate ^ (otStartDate >>> 32));
        result = 31 * result + (int) (otEndDate ^ (otEndDate >>> 32));
        // A null status or shiftId contributes 0 instead of throwing.
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (shiftId != null ? shiftId.hashCode() : 0);
        return result;
    }

    public String getComment() {
        return comment;
    }

    public String getManagerId() {
        return managerId;
    }

    public String getName() {
        return name;
    }

    public long getOtDate() {
        return otDate;
    }

    public long getOtEndDate() {
        return otEndDate;
    }

    public long getOtMins() {
        return otMins;
    }

    public long getOtStartDate() {
        return otStartDate;
    }

    public String getShiftId() {
        return shiftId;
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

    public boolean isSubmitted() {
        return isSubmitted;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOtDate(long otDate) {
        this.otDate = otDate;
    }

    public void setOtEndDate(long otEndDate) {
        this.otEndDate = otEndDate;
    }

    public void setOtMins(long otMins) {
        this.otMins = otMins;
    }

    public void setOtStartDate(long otStartDate) {
        this.otStartDate = otStartDate;
    }

    public void setShiftId(String shiftId) {
        this.shiftId = shiftId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Named setSubmitted so that it pairs with the boolean getter isSubmitted under the usual bean
     * naming.
     */
    public void setSubmitted(boolean submitted) {
        isSubmitted = submitted;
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
