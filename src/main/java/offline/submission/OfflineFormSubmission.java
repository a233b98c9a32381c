/*
 * The class cannot be changed once built: each field is final and is set only in the constructor,
 * and there are getters but no setters. Room reads each row back through that constructor, and
 * changing a submission means building and storing a new object.
 */
package offline.submission;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

// A form response saved while offline, one row per response key (Room table offline_form_submissions).
@Entity(tableName = "offline_form_submissions")
public class OfflineFormSubmission {

    /**
     * Because responseKey is the primary key, a second submission with the same key collides with
     * the existing row instead of adding one.
     */
    @PrimaryKey
    @NonNull
    private final String responseKey;
    @NonNull
    private final String formId;
    @NonNull
    private final String formName;
    @NonNull
    private final String userId;
    private final String status;
    private final long createdAt;
    private final boolean isWorkflow;
    private final boolean isRejected;
    private final boolean isSentToNext;

    /**
     * Room matches this constructor's parameters to the columns by name, so renaming a field or
     * parameter on its own breaks loading.
     */
    public OfflineFormSubmission(@NonNull String responseKey, @NonNull String formId, @NonNull String formName,
                                 @NonNull String userId, String status, long createdAt, boolean isWorkflow,
                                 boolean isRejected, boolean isSentToNext) {
        this.responseKey = responseKey;
        this.formId = formId;
        this.formName = formName;
        this.userId = userId;
        this.status = status;
        this.createdAt = createdAt;
        this.isWorkflow = isWorkflow;
        this.isRejected = isRejected;
        this.isSentToNext = isSentToNext;
    }

    @NonNull
    public String getResponseKey() {
        return responseKey;
    }

    @NonNull
    public String getFormId() {
        return formId;
    }

    @NonNull
    public String getFormName() {
        return formName;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    public String getStatus() {
        return status;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public boolean isWorkflow() {
        return isWorkflow;
    }

    public boolean isRejected() {
        return isRejected;
    }

    public boolean isSentToNext() {
        return isSentToNext;
    }
}
