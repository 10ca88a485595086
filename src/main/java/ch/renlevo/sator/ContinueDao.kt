/*
 * Room DAO: insert overwrites conflicting ContinueEntry rows, and getLastLevel reads puzzle_name
 * from the id_index 0 row, or null.
 */
package ch.renlevo.sator

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ContinueDao {

  @Insert(onConflict = OnConflictStrategy.REPLACE) fun insert(entry: ContinueEntry)

  @Query("SELECT puzzle_name FROM ContinueEntry WHERE id_index = 0")
  fun getLastLevel(): String?
}
