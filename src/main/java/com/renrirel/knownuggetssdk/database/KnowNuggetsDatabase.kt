/*
 * A Room database holding OfflineFormSubmission rows, reached through SubmissionDao. getInstance
 * hands out one shared instance per process, created lazily under a lock with a double check.
 */
package com.renrirel.knownuggetssdk.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import offline.submission.OfflineFormSubmission
import app.offline.forms.SubmissionDao

@Database(entities = [OfflineFormSubmission::class], exportSchema = false, version = 1)
abstract class KnowNuggetsDatabase : RoomDatabase() {
    abstract fun formDao(): SubmissionDao

    companion object {
        /**
         * Volatile makes an instance written by one thread visible to threads that read it outside
         * the lock.
         */
        @Volatile
        private var databaseInstance: KnowNuggetsDatabase? = null

        fun getInstance(context: Context): KnowNuggetsDatabase {
            // The field is read once into a local, so the fast path needs no lock.
            val database = databaseInstance
            if (database == null) {
                synchronized(this) {
                    // Another thread may have built the database while this one waited for the lock
                    databaseInstance?.let { return it }
                    // The application context keeps a passed Activity from being held. After a
                    // version bump with no migration, stored submissions are wiped.
                    val instnce = Room.databaseBuilder(
                        context.applicationContext,
                        KnowNuggetsDatabase::class.java, "know_nuggets_database"
                    )

                        .fallbackToDestructiveMigration()

                        .build()

                    databaseInstance = instnce
                    return instnce
                }
            } else {
                return database
            }
        }
    }
}
