/*
 * Exercises the DAOs directly on a freshly reset database. It checks how hint flags are counted
 * and overwritten per cell, and when a track counts as complete. It also checks that a file in the
 * version-1 layout opens with its rows intact and with the tables that layout lacks usable.
 */
package ch.renlevo.sator

import android.database.sqlite.SQLiteDatabase
import ch.renlevo.sator.AppDriver.app
import ch.renlevo.sator.AppDriver.db
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DatabaseTest : AppTest() {
  @Test
  fun hintsAreCountedApartFromLettersAndReplacedWithTheirCell() {
    val tiles = db.playedTileDao()
    tiles.insert(PlayedTile("p", 0, 0, "A"))
    tiles.insert(PlayedTile("p", 0, 1, "B", true))
    // The hint in puzzle q must not count toward p, so p's count is 1.
    tiles.insert(PlayedTile("q", 0, 0, "C", true))
    assertEquals(1, tiles.getHintsUsed("p"))
    assertTrue(tiles.isHintGiven("p", 0, 1))
    assertFalse(tiles.isHintGiven("p", 0, 0))

    // Re-inserting cell (0,1) as a plain letter replaces the hint row, so p's hint count drops to
    // 0.
    tiles.insert(PlayedTile("p", 0, 1, "D"))
    assertEquals(0, tiles.getHintsUsed("p"))
    // Sorted by column because getPlayedTiles returns rows in no fixed order.
    assertEquals(listOf(PlayedTile("p", 0, 0, "A"), PlayedTile("p", 0, 1, "D")), tiles.getPlayedTiles("p").sortedBy { it.col })
    tiles.markAsHint("p", 0, 0)
    tiles.remove("p", 0, 1)
    assertEquals(listOf(PlayedTile("p", 0, 0, "A", true)), tiles.getPlayedTiles("p"))
  }

  @Test
  fun aTrackIsCompleteOnlyWhenEveryPuzzleIsSolved() {
    val puzzles = db.puzzleEntryDao()
    puzzles.insert(PuzzleEntry("a", "t", false))
    puzzles.insert(PuzzleEntry("b", "t", false))
    puzzles.insert(PuzzleEntry("c", "u", false))
    puzzles.markSolved("a")
    assertFalse(puzzles.isTrackCompleted("t"))
    assertEquals(listOf("b", "c"), puzzles.getUnsolvedPuzzles().sorted())
    puzzles.markSolved("b")
    assertTrue(puzzles.isTrackCompleted("t"))
    assertFalse(puzzles.isTrackCompleted("u"))
    assertEquals(2, puzzles.numberSolvedPuzzles())
  }

  @Test
  fun aVersionOneDatabaseUpgradesWithItsProgressKept() {
    // The raw file is created at the app's database path and closed by use before db is first
    // touched in this test. The first open through db therefore finds a version-1 file.
    val file = app.getDatabasePath(app.getString(R.string.database_name)).apply { parentFile!!.mkdirs() }
    SQLiteDatabase.openOrCreateDatabase(file, null).use {
      it.execSQL("CREATE TABLE `PuzzleEntry` (`puzzleName` TEXT NOT NULL, `trackName` TEXT NOT NULL, `solved` INTEGER NOT NULL, PRIMARY KEY(`puzzleName`))")
      it.execSQL("CREATE TABLE `PlayedTile` (`puzzleName` TEXT NOT NULL, `row` INTEGER NOT NULL, `col` INTEGER NOT NULL, `value` TEXT NOT NULL, `isHint` INTEGER NOT NULL, PRIMARY KEY(`puzzleName`, `row`, `col`))")
      it.execSQL("CREATE TABLE `PurchaseEntry` (`sku_name` TEXT NOT NULL, PRIMARY KEY(`sku_name`))")
      it.execSQL("INSERT INTO PuzzleEntry VALUES ('Frame', 'Explorer', 1)")
      it.execSQL("INSERT INTO PlayedTile VALUES ('Frame', 0, 1, 'T', 1)")
      it.execSQL("INSERT INTO PurchaseEntry VALUES ('other')")
      it.version = 1
    }
    assertTrue(db.puzzleEntryDao().getPuzzle("Frame").solved)
    assertEquals(1, db.playedTileDao().getHintsUsed("Frame"))
    assertTrue(db.purchaseDao().boughtFullVersion("other"))
    setContinueLevel(app, "Frame")
    // The continue record and the notification table have no table in the version-1 file, yet both
    // must work after the open.
    assertEquals("Frame", db.continueDao().getLastLevel())
    db.inAppNotificationDao().insert(InAppNotification("n"))
    assertTrue(db.inAppNotificationDao().hasNotification("n"))
  }
}
