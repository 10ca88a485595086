/*
 * Room queries for the letters placed in each puzzle's grid. A cell is addressed by puzzle name,
 * row and column, and hint-given letters carry the isHint flag.
 */
package ch.renlevo.sator

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface PlayedTileDao {
    @Query("SELECT * FROM PlayedTile WHERE puzzleName = :puzzleName")
    fun getPlayedTiles(puzzleName: String): List<PlayedTile>

    /**
     * Counts only rows whose isHint is true for that puzzle.
     */
    @Query("SELECT COUNT(1) FROM PlayedTile WHERE puzzleName = :puzzleName AND isHint")
    fun getHintsUsed(puzzleName: String): Int

    /**
     * REPLACE overwrites any tile already in the same cell, including its isHint flag, which
     * defaults to false.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(playedTile: PlayedTile)

    /**
     * The row column is quoted with backticks so SQL reads it as a column name.
     */
    @Query("DELETE FROM PlayedTile WHERE puzzleName = :puzzleName AND `row` = :row AND col = :col")
    fun remove(puzzleName: String, row: Int, col: Int)

    @Query("DELETE FROM PlayedTile WHERE puzzleName = :puzzleName")
    fun removeAll(puzzleName: String)

    @Query("UPDATE PlayedTile SET isHint = 1 WHERE puzzleName = :puzzleName AND `row` = :row AND col = :col")
    fun markAsHint(puzzleName: String, row: Int, col: Int)

    /**
     * Returns false when the cell has no tile or its tile is not a hint.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM PlayedTile WHERE puzzleName = :puzzleName AND `row` = :row AND col = :col AND isHint)")
    fun isHintGiven(puzzleName: String, row: Int, col: Int): Boolean
}
