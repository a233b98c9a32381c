/*
 * Implements the abstract database around a single table, offline_form_submissions, at schema
 * version 1. createOpenHelper wraps a delegate that creates, drops and validates that table in a
 * RoomOpenHelper, forwards open and create events to any registered callbacks, and asks the
 * configured factory for the SQLite helper. The invalidation tracker watches the same table,
 * clearAllTables empties it, and formDao lazily builds one SubmissionDaoImpl that every caller
 * shares. No auto-migrations or auto-migration specs are declared, so the type-converter map is
 * the only per-DAO requirement this class reports.
 */
package com.renrirel.knownuggetssdk.database;

import app.offline.forms.SubmissionDao;
import app.offline.forms.SubmissionDaoImpl;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class KnowNuggetsDatabase_Impl extends KnowNuggetsDatabase {
  // Volatile so that the unlocked first read in formDao sees a fully built instance published by
  // another thread under the lock.
  private volatile SubmissionDao offlineFormDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The 1 passed to the delegate is the schema version; the first string passed after the
    // delegate is the same identity value that createAllTables writes, which RoomOpenHelper checks
    // against the stored row when the file is opened.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The column names, types and NOT NULL flags here must match the expected TableInfo built
        // in onValidateSchema, or validation fails on the next open; status is the only nullable
        // column, and the four flag and time columns are stored as INTEGER.
        db.execSQL("CREATE TABLE IF NOT EXISTS `offline_form_submissions` (`responseKey` TEXT NOT NULL, `formId` TEXT NOT NULL, `formName` TEXT NOT NULL, `userId` TEXT NOT NULL, `status` TEXT, `createdAt` INTEGER NOT NULL, `isWorkflow` INTEGER NOT NULL, `isRejected` INTEGER NOT NULL, `isSentToNext` INTEGER NOT NULL, PRIMARY KEY(`responseKey`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps exactly one row for this id, so running creation again
        // overwrites the stored identity instead of adding a second row.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '524aee0527bf34b616e7611a594360cd')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `offline_form_submissions`");
        // Callbacks are told of the destructive migration only after the table is gone; a null
        // callback list skips notification.
        if (KnowNuggetsDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = KnowNuggetsDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            KnowNuggetsDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        if (KnowNuggetsDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = KnowNuggetsDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            KnowNuggetsDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The database is stored before the invalidation tracker is initialised and callbacks run,
        // so both already see an open handle.
        KnowNuggetsDatabase_Impl.this.mDatabase = db;
        KnowNuggetsDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (KnowNuggetsDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = KnowNuggetsDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            KnowNuggetsDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // This schema declares no FTS shadow tables (the map in createInvalidationTracker is
        // empty), so this step has nothing of its own to drop.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // Builds the expected shape of the table: each Column gives name, type affinity, NOT NULL
        // flag and primary-key position (1 only for responseKey, 0 otherwise) with no default,
        // then compares it to what TableInfo.read finds in the file.
        final HashMap<String, TableInfo.Column> _columnsOfflineFormSubmissions = new HashMap<String, TableInfo.Column>(9);
        _columnsOfflineFormSubmissions.put("responseKey", new TableInfo.Column("responseKey", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineFormSubmissions.put("formId", new TableInfo.Column("formId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineFormSubmissions.put("formName", new TableInfo.Column("formName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineFormSubmissions.put("userId", new TableInfo.Column("userId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineFormSubmissions.put("status", new TableInfo.Column("status", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineFormSubmissions.put("createdAt", new TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineFormSubmissions.put("isWorkflow", new TableInfo.Column("isWorkflow", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineFormSubmissions.put("isRejected", new TableInfo.Column("isRejected", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsOfflineFormSubmissions.put("isSentToNext", new TableInfo.Column("isSentToNext", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOfflineFormSubmissions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOfflineFormSubmissions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOfflineFormSubmissions = new TableInfo("offline_form_submissions", _columnsOfflineFormSubmissions, _foreignKeysOfflineFormSubmissions, _indicesOfflineFormSubmissions);
        final TableInfo _existingOfflineFormSubmissions = TableInfo.read(db, "offline_form_submissions");
        // For example, an existing file whose status column is NOT NULL differs in one flag,
        // equality fails, and the result carries both descriptions for the error message.
        if (!_infoOfflineFormSubmissions.equals(_existingOfflineFormSubmissions)) {
          return new RoomOpenHelper.ValidationResult(false, "offline_form_submissions(com.renrirel.knownuggetssdk.database.entity.OfflineFormSubmission).\n"
                  + " Expected:\n" + _infoOfflineFormSubmissions + "\n"
                  + " Found:\n" + _existingOfflineFormSubmissions);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "524aee0527bf34b616e7611a594360cd", "a9bef22fe6de295391e5561c3e685364");
    // The callback built above is what connects the delegate to the helper's open, create and
    // upgrade steps.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no FTS shadow tables and no views; only
    // offline_form_submissions is tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "offline_form_submissions");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls from the main thread before any database work starts.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs inside a transaction, and the finally block ends it whether or not the
      // delete threw.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `offline_form_submissions`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Checkpoints the WAL; VACUUM follows only when no outer transaction is still open, since
      // SQLite refuses VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Tells the base class which converter classes SubmissionDao depends on, as listed by
    // SubmissionDaoImpl.
    _typeConvertersMap.put(SubmissionDao.class, SubmissionDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public SubmissionDao formDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists, and the second
    // check under the lock stops two threads from each creating one.
    if (this.offlineFormDao != null) {
      return this.offlineFormDao;
    } else {
      synchronized(this) {
        if(this.offlineFormDao == null) {
          this.offlineFormDao = new SubmissionDaoImpl(this);
        }
        return this.offlineFormDao;
      }
    }
  }
}
