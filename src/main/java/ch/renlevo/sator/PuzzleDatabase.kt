/*
 * Defines Room migrations that add the ContinueEntry and InAppNotification tables, plus helpers
 * that get the AppDatabase and store the puzzle to continue.
 */
package ch.renlevo.sator

import android.content.Context
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_1_2 = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE ContinueEntry (id_index INTEGER NOT NULL, puzzle_name TEXT NOT NULL, PRIMARY KEY(id_index))")
    }
}

val MIGRATION_2_3 = object : Migration(2, 3) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL("CREATE TABLE InAppNotification (notification TEXT NOT NULL, PRIMARY KEY(notification))")
    }
}

/**
 * The !! throws if getAppDataBase returns null.
 */
fun appDatabase(context: Context): AppDatabase = AppDatabase.getAppDataBase(context)!!

fun setContinueLevel(context: Context, puzzleName: String) {
    // The key is fixed at 0, so every call writes the same primary-key row.
    appDatabase(context).continueDao().insert(ContinueEntry(0, puzzleName))
}
