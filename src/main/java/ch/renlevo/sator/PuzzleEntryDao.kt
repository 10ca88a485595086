/*
 * Room queries over PuzzleEntry rows: insert, lookup by track or name, solved counts, and marking
 * a puzzle solved.
 */
package ch.renlevo.sator

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface PuzzleEntryDao {
    @Insert
    fun insert(puzzleEntry: PuzzleEntry)

    @Query("SELECT * FROM PuzzleEntry WHERE trackName = :trackName")
    fun getTrack(trackName: String): List<PuzzleEntry>

    @Query("SELECT * FROM PuzzleEntry WHERE puzzleName = :puzzleName")
    fun getPuzzle(puzzleName: String): PuzzleEntry

    /**
     * Compares the unsolved count with 0, so this is true for a track with no rows at all.
     */
    @Query("SELECT 0 = (SELECT COUNT(1) FROM PuzzleEntry WHERE trackName = :trackName AND NOT solved)")
    fun isTrackCompleted(trackName: String): Boolean

    @Query("SELECT puzzleName FROM PuzzleEntry WHERE NOT solved")
    fun getUnsolvedPuzzles(): List<String>

    /**
     * puzzleName is the primary key, so the result is only ever 0 or 1.
     */
    @Query("SELECT COUNT(*) FROM PuzzleEntry WHERE puzzleName = :puzzleName")
    fun getEntryCount(puzzleName: String): Int

    @Query("UPDATE PuzzleEntry SET solved = 1 WHERE puzzleName = :puzzleName")
    fun markSolved(puzzleName: String)

    @Query("SELECT COUNT(1) FROM PuzzleEntry WHERE solved")
    fun numberSolvedPuzzles(): Int
}
