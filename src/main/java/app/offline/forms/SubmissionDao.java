package app.offline.forms;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

import offline.submission.OfflineFormSubmission;

/**
 * Room access to the offline_form_submissions table of KnowNuggetsDatabase.
 */
@Dao
public interface SubmissionDao {

    /** A second save of the same responseKey replaces the stored row. */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(OfflineFormSubmission submission);

    /** Newest first. */
    @Query("SELECT * FROM offline_form_submissions ORDER BY createdAt DESC")
    List<OfflineFormSubmission> getAll();

    @Query("DELETE FROM offline_form_submissions")
    void clear();
}
