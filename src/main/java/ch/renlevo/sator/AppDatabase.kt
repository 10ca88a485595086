/*
 * Declares the Room database over five entity tables at schema version 3. It hands out one shared
 * instance, whose DAOs each give access to one table.
 */
package ch.renlevo.sator

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = arrayOf(PuzzleEntry::class, PlayedTile::class, PurchaseEntry::class, ContinueEntry::class, InAppNotification::class), version = 3, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {

    companion object {

        private var INSTANCE: AppDatabase? = null

        fun getAppDataBase(context: Context): AppDatabase? {
            if (INSTANCE == null){
                synchronized(AppDatabase::class){
                    // The migrations from 1 to 2 and from 2 to 3 carry older database files
                    // forward. Main-thread queries are allowed, so callers may query the DAOs
                    // directly from the UI thread.
                    INSTANCE = Room.databaseBuilder(context, AppDatabase::class.java, context.getString(R.string.database_name))
                            .allowMainThreadQueries()
                            .addMigrations(MIGRATION_1_2, MIGRATION_2_3)
                            .build()
                }
            }
            return INSTANCE
        }
    }

    abstract fun puzzleEntryDao(): PuzzleEntryDao
    abstract fun playedTileDao(): PlayedTileDao
    abstract fun purchaseDao(): PurchaseDao
    abstract fun continueDao(): ContinueDao
    abstract fun inAppNotificationDao(): InAppNotificationDao

}
