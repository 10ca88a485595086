/*
 * Room queries that check whether a notification string is stored and store one; inserting an
 * existing string replaces its row.
 */
package ch.renlevo.sator

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface InAppNotificationDao {
    @Query("SELECT EXISTS (SELECT 1 FROM InAppNotification WHERE notification = :notification)")
    fun hasNotification(notification: String): Boolean
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(inAppNotification: InAppNotification)
}
