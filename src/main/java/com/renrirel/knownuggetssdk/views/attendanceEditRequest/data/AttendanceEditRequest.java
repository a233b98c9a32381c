/*
 * Holds one attendance edit request as read from the database and shown in the list. The
 * constructor sets every field to an empty string, zero or false, so a fresh object has no null
 * fields. Equality and hashing use only shiftId, status, otStartDate and otEndDate, which is what
 * the view's contains check depends on.
 */
package com.renrirel.knownuggetssdk.views.attendanceEditRequest.data;

import androidx.annotation.Nullable;

public class AttendanceEditRequest {
    private String shiftId = "";
    private long otDate;
    private long otStartDate;
    private long otEndDate;
    private String otMins ="";
    private String status;
    private long shiftDate;
    private long updatedAt;

    private String managerId = "";
    private String comment = "";
    private String submittedTo = "";
    private String userId = "", name = "";
    private boolean isSubmitted;


    /**
     * Repeats the field initializers and also sets status, which the declaration leaves null, to
     * "". This lets equals run on a freshly built request.
     */
    public AttendanceEditRequest(){
        shiftId = "";
        otDate = 0;
        otStartDate = 0;
        otEndDate = 0;
        otMins ="";
        status = "";
        managerId = "";
        comment = "";
        submittedTo = "";
        userId = "";
        name = "";
        isSubmitted = false;
        shiftDate = 0;
        updatedAt = 0;
    }

    public String getShiftId() {
        return shiftId;
    }

    public void setShiftId(String shiftId) {
        this.shiftId = shiftId;
    }

    public long getOtDate() {
        return otDate;
    }

    public void setOtDate(long otDate) {
        this.otDate = otDate;
    }

    public long getOtStartDate() {
        return otStartDate;
    }

    public void setOtStartDate(long otStartDate) {
        this.otStartDate = otStartDate;
    }

    public long getOtEndDate() {
        return otEndDate;
    }

    public void setOtEndDate(long otEndDate) {
        this.otEndDate = otEndDate;
    }

    public String getOtMins() {
        return otMins;
    }

    public void setOtMins(String otMins) {
        this.otMins = otMins;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public boolean isSubmitted() {
        return isSubmitted;
    }

    public void setSubmitted(boolean submitted) {
        isSubmitted = submitted;
    }

    public String getSubmittedTo() {
        return submittedTo;
    }

    public void setSubmittedTo(String submittedTo) {
        this.submittedTo = submittedTo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getShiftDate() {
        return shiftDate;
    }

    public void setShiftDate(long shiftDate) {
        this.shiftDate = shiftDate;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }
    /**
     * Two requests are equal when shift id, status and overtime start and end all match. Comment,
     * updatedAt, names and ids are ignored. This object's status and shiftId must be non-null,
     * because they are dereferenced directly.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AttendanceEditRequest)) {
            return false;
        }

        AttendanceEditRequest attendanceEditRequest = (AttendanceEditRequest) obj;

        if (otStartDate != attendanceEditRequest.otStartDate) {
            return false;
        }
        if (otEndDate != attendanceEditRequest.otEndDate) {
            return false;
        }
        if (!status.equals(attendanceEditRequest.status)) {
            return false;
        }
        return shiftId.equals(attendanceEditRequest.shiftId);
    }

    /**
     * Mixes the same four fields as equals, so equal requests hash alike. Each long is folded by
     * XOR-ing its high and low 32 bits, so 0x100000002 becomes 1 ^ 2 = 3.
     */
    @Override
    public int hashCode() {
        int result = (int) (otStartDate ^ (otStartDate >>> 32));
        result = 31 * result + (int) (otEndDate ^ (otEndDate >>> 32));
        // Null status and shiftId hash as 0 here, unlike in equals.
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (shiftId != null ? shiftId.hashCode() : 0);
        return result;
    }
}
