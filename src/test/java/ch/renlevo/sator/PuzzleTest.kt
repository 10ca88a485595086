/*
 * Drives the puzzle screen through the AppDriver helpers under Robolectric and checks the board,
 * the shelf and the stored played tiles. Board state is read with boardText, which prints rows
 * joined by '/' with '_' for an empty tile, and with shelfLetters. Tests open a named puzzle,
 * place, drag, hint, shuffle or reset, and then compare the screen with the rows in the Room DAOs.
 * Later puzzles in a track are reached through the continue button, and the app's purchase state
 * decides where that sequence ends.
 */
package ch.renlevo.sator

import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import ch.renlevo.sator.AppDriver.app
import ch.renlevo.sator.AppDriver.awaitBoard
import ch.renlevo.sator.AppDriver.boardText
import ch.renlevo.sator.AppDriver.click
import ch.renlevo.sator.AppDriver.db
import ch.renlevo.sator.AppDriver.drag
import ch.renlevo.sator.AppDriver.follow
import ch.renlevo.sator.AppDriver.launch
import ch.renlevo.sator.AppDriver.nextStarted
import ch.renlevo.sator.AppDriver.openPuzzle
import ch.renlevo.sator.AppDriver.place
import ch.renlevo.sator.AppDriver.shelf
import ch.renlevo.sator.AppDriver.shelfLetters
import ch.renlevo.sator.AppDriver.solve
import ch.renlevo.sator.AppDriver.tiles
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

class PuzzleTest : AppTest() {
  /**
   * Returns the View.VISIBLE, INVISIBLE or GONE constant of the view with the given id.
   */
  private fun visible(activity: PuzzleActivity, id: Int) = activity.findViewById<View>(id).visibility

  /**
   * Returns the colour of the tile's background image, or null when that drawable is not a
   * ColorDrawable, because of the safe cast.
   */
  private fun background(tile: TileView) =
      (tile.findViewById<ImageView>(R.id.board_tile_background).background as? ColorDrawable)?.color

  @Test
  fun placingLettersStoresThemAndAFullValidBoardIsSolved() {
    // Starts from the main menu, follows the activity it starts and waits until that activity's
    // board is built.
    click(launch().get(), R.id.mainMenuStart)
    val puzzle = awaitBoard(follow())
    assertEquals("How to Play", puzzle.findViewById<TextView>(R.id.puzzleName).text)
    assertEquals(View.VISIBLE, visible(puzzle, R.id.noteContainer))
    assertTrue(puzzle.findViewById<TextView>(R.id.noteText).text.startsWith("Drag letters"))
    // The shelf holds exactly the letters missing from the board, here N, O and T.
    assertEquals("NOT", shelfLetters(puzzle))

    // O at row 0, column 1 turns "T_P" into "TOP" and leaves N and T on the shelf.
    assertTrue(place(puzzle, 0, 1, 'O'))
    assertEquals("TOP/E#A/_E_", boardText(puzzle))
    assertEquals("NT", shelfLetters(puzzle))
    // A placement is stored as one PlayedTile row holding the puzzle name, row, column and letter.
    assertEquals(listOf(PlayedTile("How to Play", 0, 1, "O")), db.playedTileDao().getPlayedTiles("How to Play"))

    // solve takes one character per cell, row by row; the '#' cell sits where the board already
    // shows '#'.
    solve(puzzle, "TOPE#ANET")
    assertTrue(db.puzzleEntryDao().getPuzzle("How to Play").solved)
    // A solved board shows the continue button and hides the shelf and the hint button.
    assertEquals(View.VISIBLE, visible(puzzle, R.id.puzzleContinue))
    assertEquals(View.INVISIBLE, visible(puzzle, R.id.shelfView))
    assertEquals(View.INVISIBLE, visible(puzzle, R.id.hintButton))
  }

  @Test
  fun invalidWordsAreMarkedAndKeepTheBoardUnsolved() {
    val puzzle = openPuzzle("How to Play")
    val invalid = ContextCompat.getColor(app, R.color.invalid_tile_background)
    // N at (0,1) spells "TNP", so all three tiles of row 0 take the invalid colour, while tile
    // (1,0) does not.
    place(puzzle, 0, 1, 'N')
    assertEquals(listOf(invalid, invalid, invalid), tiles(puzzle)[0].map { background(it) })
    assertNotEquals(invalid, background(tiles(puzzle)[1][0]))

    place(puzzle, 2, 0, 'O')
    place(puzzle, 2, 2, 'T')
    // Every cell is filled, but "TNP" is not a word, so the board stays unsolved and continue
    // stays GONE.
    assertEquals("TNP/E#A/OET", boardText(puzzle))
    assertFalse(db.puzzleEntryDao().getPuzzle("How to Play").solved)
    assertEquals(View.GONE, visible(puzzle, R.id.puzzleContinue))
  }

  @Test
  fun extraWordsCountAsWords() {
    // EARL fails general validation, yet the 4x4 solution LANE/AREA/NEAR/EARL is accepted, so this
    // puzzle's extra words count as words.
    assertFalse(wordValidation(app).isValid("EARL"))
    val puzzle = openPuzzle("Noble Lane")
    solve(puzzle, "LANEAREANEAREARL")
    assertTrue(db.puzzleEntryDao().getPuzzle("Noble Lane").solved)
  }

  @Test
  fun placedLettersGoBackToTheShelfOrMoveToAnotherTile() {
    val puzzle = openPuzzle("How to Play")
    // Each of these three off-board targets sends the letter back to the shelf and deletes its
    // stored row.
    for (target in listOf(R.id.dragContainerBG, R.id.buttonbar, R.id.hintButton)) {
      place(puzzle, 0, 1, 'O')
      assertTrue(drag(tiles(puzzle)[0][1], puzzle.findViewById(target)))
      assertEquals("T_P/E#A/_E_", boardText(puzzle))
      assertEquals("NOT", shelfLetters(puzzle))
      assertTrue(db.playedTileDao().getPlayedTiles("How to Play").isEmpty())
    }
    place(puzzle, 0, 1, 'O')
    // A drag from tile (0,1) to tile (2,0) moves the letter, so the shelf stays "NT" and the
    // stored row now points at (2,0).
    assertTrue(drag(tiles(puzzle)[0][1], tiles(puzzle)[2][0]))
    assertEquals("T_P/E#A/OE_", boardText(puzzle))
    assertEquals("NT", shelfLetters(puzzle))
    assertEquals(listOf(PlayedTile("How to Play", 2, 0, "O")), db.playedTileDao().getPlayedTiles("How to Play"))
    // A letter dropped off the board and the shelf goes back where it came from.
    assertFalse(drag(tiles(puzzle)[2][0], puzzle.findViewById(R.id.noteText)))
    assertEquals("T_P/E#A/OE_", boardText(puzzle))
  }

  @Test
  fun hintPlacesTheSolutionLetterAndIsCounted() {
    val puzzle = openPuzzle("First Square")
    val hint = puzzle.findViewById<ImageView>(R.id.hintButton)
    assertEquals(View.VISIBLE, hint.visibility)
    // A letter missing from the shelf is taken from the first board tile that holds it.
    place(puzzle, 0, 1, 'E')
    // The shelf has no E left, so the hint for (1,2) takes the E from (0,1), the first board tile
    // in row order that holds one, and one hint is counted.
    place(puzzle, 1, 0, 'E')
    assertTrue(drag(hint, tiles(puzzle)[1][2]))
    assertEquals("B_T/ERE/T_N", boardText(puzzle))
    assertEquals(TileView.TileType.HINT_TILE, tiles(puzzle)[1][2].tileType)
    assertEquals("AA", shelfLetters(puzzle))
    assertEquals(1, db.playedTileDao().getHintsUsed("First Square"))

    // A wrong letter on the tile goes back to the shelf.
    drag(hint, tiles(puzzle)[1][0])
    // The hint puts the solution letter A at (1,0), and the E that stood there goes back to the
    // shelf, giving "AE".
    assertEquals("B_T/ARE/T_N", boardText(puzzle))
    assertEquals("AE", shelfLetters(puzzle))

    // A hinted tile, a given letter, the shelf and the hint button itself take no hint.
    for (target in listOf(tiles(puzzle)[1][0], tiles(puzzle)[0][0], puzzle.findViewById(R.id.dragContainerBG), hint)) {
      drag(hint, target)
    }
    // None of these drags changed the board or the shelf.
    assertEquals("B_T/ARE/T_N", boardText(puzzle))
    assertEquals("AE", shelfLetters(puzzle))

    // The right letter already in place is only marked.
    place(puzzle, 0, 1, 'A')
    // Marking the A that is already correct uses the A from the shelf and still counts as a hint,
    // so the count goes from 2 to 3.
    drag(hint, tiles(puzzle)[0][1])
    assertEquals("E", shelfLetters(puzzle))
    assertEquals(TileView.TileType.HINT_TILE, tiles(puzzle)[0][1].tileType)
    assertEquals(3, db.playedTileDao().getHintsUsed("First Square"))
  }

  @Test
  fun shuffleReordersTheShelf() {
    val puzzle = openPuzzle("Frame")
    val before = shelf(puzzle).toList()
    // One shuffle can give the same order by chance, so the button is clicked up to 20 times.
    var tries = 0
    do {
      click(puzzle, R.id.shuffleButton)
    } while (shelf(puzzle) == before && ++tries < 20)
    assertNotEquals(before, shelf(puzzle))
    // The shuffle changes only the order, never the set of tiles.
    assertEquals(before.toSet(), shelf(puzzle).toSet())
    // Each shelf tile is chained by startToEnd to the tile before it, beginning at shelfStart.
    var previous = puzzle.findViewById<View>(R.id.shelfStart).id
    for (tile in shelf(puzzle)) {
      assertEquals(previous, (tile.layoutParams as ConstraintLayout.LayoutParams).startToEnd)
      previous = tile.id
    }
  }

  @Test
  fun shelfUsesASecondRowOnlyPastEightTiles() {
    val eight = openPuzzle("Frame")
    assertEquals(8, shelf(eight).size)
    // With eight tiles the second row keeps a height of 0.
    assertEquals(0, eight.findViewById<View>(R.id.shelfStartTwo).layoutParams.height)

    val ten = openPuzzle("Card Table")
    val secondRow = ten.findViewById<View>(R.id.shelfStartTwo)
    assertTrue(secondRow.layoutParams.height > 0)
    val params = shelf(ten).map { it.layoutParams as ConstraintLayout.LayoutParams }
    // With ten tiles the ninth tile (index 8) starts after shelfStartTwo and the tenth after the
    // ninth.
    assertEquals(secondRow.id, params[8].startToEnd)
    assertEquals(shelf(ten)[8].id, params[9].startToEnd)
  }

  @Test
  @Config(qualifiers = "w360dp-h640dp-xhdpi")
  fun boardAndShelfTilesLieInsideTheField() {
    // Turns a view's position in the window and its size into a Rect in window coordinates.
    fun bounds(view: View) = IntArray(2).also { view.getLocationInWindow(it) }
        .let { Rect(it[0], it[1], it[0] + view.width, it[1] + view.height) }
    // Checks every puzzle of every track.
    for (name in puzzleCollection(app).tracks.flatMap { it.puzzles }) {
      val puzzle = openPuzzle(name)
      val field = bounds(puzzle.findViewById(R.id.fieldContainer))
      // Board tiles without a parent are skipped, and shelf tiles are added to the check.
      for (tile in tiles(puzzle).flatten().filter { it.parent != null } + shelf(puzzle)) {
        assertTrue("$name: ${bounds(tile)} outside $field", field.contains(bounds(tile)))
      }
    }
  }

  @Test
  fun resetEmptiesEveryPlayedTile() {
    val puzzle = openPuzzle("How to Play")
    // The hinted tile at (2,0) must also be cleared by reset and turn back into a PLAY_TILE.
    drag(puzzle.findViewById(R.id.hintButton), tiles(puzzle)[2][0])
    solve(puzzle, "TOPE#ANET")
    click(puzzle, R.id.replayButton)
    assertEquals("T_P/E#A/_E_", boardText(puzzle))
    assertEquals("NOT", shelfLetters(puzzle))
    assertTrue(db.playedTileDao().getPlayedTiles("How to Play").isEmpty())
    assertEquals(TileView.TileType.PLAY_TILE, tiles(puzzle)[2][0].tileType)
    assertEquals(View.GONE, visible(puzzle, R.id.puzzleContinue))
    assertEquals(View.VISIBLE, visible(puzzle, R.id.shelfView))
    assertEquals(View.VISIBLE, visible(puzzle, R.id.hintButton))
    // After reset a letter can be placed again.
    assertTrue(place(puzzle, 0, 1, 'O'))
  }

  @Test
  fun reopeningRestoresTilesAndHints() {
    val first = openPuzzle("How to Play")
    place(first, 0, 1, 'O')
    drag(first.findViewById(R.id.hintButton), tiles(first)[2][0])
    first.finish()

    val again = openPuzzle("How to Play")
    // The board comes back from the database: the played O at (0,1) and the hinted N at (2,0),
    // with only T left on the shelf.
    assertEquals("TOP/E#A/NE_", boardText(again))
    assertEquals(TileView.TileType.HINT_TILE, tiles(again)[2][0].tileType)
    assertEquals(TileView.TileType.PLAY_TILE, tiles(again)[0][1].tileType)
    assertEquals("T", shelfLetters(again))
  }

  @Test
  fun nextFollowsTheSequenceToTheEndOfTheTrack() {
    val first = openPuzzle("How to Play")
    solve(first, "TOPE#ANET")
    click(first, R.id.puzzleContinue)
    // Continue starts the next puzzle in the sequence and finishes the current activity.
    assertEquals("First Square", nextStarted()!!.getStringExtra(PuzzleActivity.PUZZLE_ID))
    assertTrue(first.isFinishing)

    val lastOfTrack = openPuzzle("First Square")
    click(lastOfTrack, R.id.puzzleContinue)
    // After the last puzzle of a track, continue opens the track selection instead.
    val intent = nextStarted()!!
    assertEquals(TrackSelectActivity::class.java.name, intent.component!!.className)
    assertTrue(lastOfTrack.isFinishing)

    // Without the full version the sequence ends with the first puzzle of the full-only track.
    val last = openPuzzle("Noble Lane")
    click(last, R.id.puzzleContinue)
    assertEquals(null, nextStarted())
    assertTrue(last.isFinishing)
  }
}
