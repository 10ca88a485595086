/*
 * Room table whose only column, the notification string, is also its primary key.
 */
package ch.renlevo.sator

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class InAppNotification(@PrimaryKey val notification: String)
