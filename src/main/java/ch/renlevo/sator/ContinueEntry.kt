/*
 * Room table row that maps an integer index key to a puzzle name.
 */
package ch.renlevo.sator

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class ContinueEntry(@PrimaryKey val id_index: Int, val puzzle_name: String)
