/*
 * Carries out SubmissionDao's three calls on the offline_form_submissions table through one
 * RoomDatabase. The INSERT and DELETE statements are built once in the constructor and reused.
 * insert and clear each run in their own transaction, and getAll maps each row of the newest-first
 * query back into an OfflineFormSubmission. Bind positions in insert and column names in getAll
 * must both match the table.
 */
package app.offline.forms;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import offline.submission.OfflineFormSubmission;

/**
 * Implementation of SubmissionDao in the shape Room 2.6 generates (written by hand, as no
 * annotation processor runs in this build).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SubmissionDaoImpl implements SubmissionDao {
  private final RoomDatabase __db;

  // Compiles the INSERT once and binds each entity into it; OR REPLACE carries the interface's
  // REPLACE conflict rule into SQL.
  private final EntityInsertionAdapter<OfflineFormSubmission> __insertionAdapterOfOfflineFormSubmission;

  // Shared DELETE statement, acquired for each clear call and released after it.
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public SubmissionDaoImpl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOfflineFormSubmission = new EntityInsertionAdapter<OfflineFormSubmission>(__db) {
      @Override
      @NonNull
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `offline_form_submissions` (`responseKey`,`formId`,`formName`,`userId`,`status`,`createdAt`,`isWorkflow`,`isRejected`,`isSentToNext`) VALUES (?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(@NonNull final SupportSQLiteStatement statement,
          @NonNull final OfflineFormSubmission entity) {
        // Positions 1 to 4 use bindString with no null check, so those four getters must not
        // return null, since a null value makes bindString throw. Status is the only column that
        // can be bound as NULL.
        statement.bindString(1, entity.getResponseKey());
        statement.bindString(2, entity.getFormId());
        statement.bindString(3, entity.getFormName());
        statement.bindString(4, entity.getUserId());
        if (entity.getStatus() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getStatus());
        }
        statement.bindLong(6, entity.getCreatedAt());
        // Booleans are stored as 1 or 0; getAll reads any non-zero value back as true.
        final int _tmp = entity.isWorkflow() ? 1 : 0;
        statement.bindLong(7, _tmp);
        final int _tmp_1 = entity.isRejected() ? 1 : 0;
        statement.bindLong(8, _tmp_1);
        final int _tmp_2 = entity.isSentToNext() ? 1 : 0;
        statement.bindLong(9, _tmp_2);
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      @NonNull
      public String createQuery() {
        final String _query = "DELETE FROM offline_form_submissions";
        return _query;
      }
    };
  }

  @Override
  public void insert(final OfflineFormSubmission submission) {
    // Room's check against running this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
      // write back.
      __insertionAdapterOfOfflineFormSubmission.insert(submission);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clear() {
    __db.assertNotSuspendingTransaction();
    // Released in the outer finally, so the statement goes back to its pool even when the delete
    // or the transaction fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    try {
      __db.beginTransaction();
      try {
        // The count of deleted rows is ignored; on an empty table, this simply deletes nothing.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public List<OfflineFormSubmission> getAll() {
    final String _sql = "SELECT * FROM offline_form_submissions ORDER BY createdAt DESC";
    // Pooled query with zero bind arguments, released together with the cursor at the end.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false argument asks for the live cursor rather than a copied one, and null passes no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // A missing column throws here, before any row is read.
      final int _cursorIndexOfResponseKey = CursorUtil.getColumnIndexOrThrow(_cursor, "responseKey");
      final int _cursorIndexOfFormId = CursorUtil.getColumnIndexOrThrow(_cursor, "formId");
      final int _cursorIndexOfFormName = CursorUtil.getColumnIndexOrThrow(_cursor, "formName");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfIsWorkflow = CursorUtil.getColumnIndexOrThrow(_cursor, "isWorkflow");
      final int _cursorIndexOfIsRejected = CursorUtil.getColumnIndexOrThrow(_cursor, "isRejected");
      final int _cursorIndexOfIsSentToNext = CursorUtil.getColumnIndexOrThrow(_cursor, "isSentToNext");
      final List<OfflineFormSubmission> _result = new ArrayList<OfflineFormSubmission>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final OfflineFormSubmission _item;
        final String _tmpResponseKey = _cursor.getString(_cursorIndexOfResponseKey);
        final String _tmpFormId = _cursor.getString(_cursorIndexOfFormId);
        final String _tmpFormName = _cursor.getString(_cursorIndexOfFormName);
        final String _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpStatus;
        if (_cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
        }
        final long _tmpCreatedAt = _cursor.getLong(_cursorIndexOfCreatedAt);
        final boolean _tmpIsWorkflow = _cursor.getInt(_cursorIndexOfIsWorkflow) != 0;
        final boolean _tmpIsRejected = _cursor.getInt(_cursorIndexOfIsRejected) != 0;
        final boolean _tmpIsSentToNext = _cursor.getInt(_cursorIndexOfIsSentToNext) != 0;
        _item = new OfflineFormSubmission(_tmpResponseKey, _tmpFormId, _tmpFormName, _tmpUserId, _tmpStatus, _tmpCreatedAt, _tmpIsWorkflow, _tmpIsRejected, _tmpIsSentToNext);
        _result.add(_item);
      }
      // An empty table skips the loop and returns an empty list.
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query both run even if reading a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed: each column maps straight to a String, long or boolean.
    return Collections.emptyList();
  }
}
