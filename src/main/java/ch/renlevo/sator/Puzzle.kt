/*
 * Holds one square tile puzzle: a grid of cell strings mirrored into BoardView, a shelf of spare
 * tiles and a list of word runs. Every placement through setTileValue updates the grid, stores or
 * deletes the played tile in the database, redraws the board cell and rechecks all words. The
 * puzzle counts as solved only when every word is filled and valid and no play tile is empty.
 * Solving then stores the solved flag and swaps the shelf and hint views for the continue view.
 * Words must be registered with addWord before checkWords can judge anything.
 */
package ch.renlevo.sator

import android.app.Application
import android.view.View
import android.widget.ImageView

class Puzzle(
  private val puzzleName: String,
  private val solution: Array<CharArray>,
  private val extraWords: List<String>,
  private val application: Application,
  private val boardSize: Int,
  private val boardView: BoardView,
  private val shelfView: ShelfView,
  private val continueView: ImageView,
  private val hintView: ImageView
) {
  private val context = application.baseContext
  /**
   * Every cell starts as the empty-tile string. Cells are compared as strings against the
   * empty-tile and no-tile resources.
   */
  private val boardData = Array(boardSize) { Array(boardSize) { context.getString(R.string.board_empty_tile) } }

  private val words: MutableList<PuzzleWord> = mutableListOf()

  /**
   * This reads the cell's old value to send it back to the shelf, so it must run before setTile
   * overwrites that value.
   */
  private fun removeTile(row: Int, col: Int) {
    appDatabase(context).playedTileDao().remove(this.puzzleName, row, col)

    this.addShelfValue(boardData[row][col])
  }

  /**
   * When markAsPlayed is true, an empty value deletes the stored tile and any other value inserts
   * one. The grid is written either way.
   */
  private fun setTile(row: Int, col: Int, value: String, markAsPlayed: Boolean) {
    if (markAsPlayed) {
      if (value == context.getString(R.string.board_empty_tile)) {
        appDatabase(context).playedTileDao().remove(this.puzzleName, row, col)
      } else {
        appDatabase(context).playedTileDao().insert(PlayedTile(this.puzzleName, row, col, value))
      }
    }

    boardData[row][col] = value
  }

  fun markAsHint(row: Int, col: Int) {
    appDatabase(context).playedTileDao().markAsHint(this.puzzleName, row, col)
    boardView.markAsHint(row, col)
  }

  fun setTileValue(row: Int, col: Int, value: String, markAsPlayed: Boolean = true, dragStart: Boolean = false) {
    // Coordinates outside the board are ignored without error.
    if (row in 0 until boardSize && col in 0 until boardSize) {
      // An occupied cell sends its old tile back to the shelf first. A drag start skips this step.
      if (!dragStart && boardData[row][col] != context.getString(R.string.board_empty_tile) && boardData[row][col] != context.getString(R.string.board_no_tile)) {
        this.removeTile(row, col)
      }

      this.setTile(row, col, value, markAsPlayed)
      boardView.setTileValue(row, col, value)
      checkWords()
    }
  }

  /**
   * Scans row by row and clears only the first play tile holding the value. Clearing goes through
   * setTileValue, so the letter returns to the shelf.
   */
  private fun removeFirstOccurrence(value: String) {
    for (row in 0 until boardSize) {
      for (col in 0 until boardSize) {
        if (boardData[row][col] == value && boardView.getTileType(row, col) == TileView.TileType.PLAY_TILE) {
          this.setTileValue(row, col, context.getString(R.string.board_empty_tile))
          return
        }
      }
    }
  }

  fun giveHint(row: Int, col: Int) {
    this.giveHint(PuzzleHint(solution[row][col].toString(), row, col))
  }

  /**
   * Example: the solution is A at (1,2), the cell holds B, and the only A is on the board at
   * (0,0). B goes to the shelf, clearing (0,0) returns A to the shelf, and A is then taken from
   * the shelf and placed at (1,2).
   */
  private fun giveHint(hint: PuzzleHint) {
    if (boardData[hint.row][hint.col] == hint.value) {
      this.markAsHint(hint.row, hint.col)
      return
    }

    if (boardData[hint.row][hint.col] != context.getString(R.string.board_empty_tile)) {
      this.setTileValue(hint.row, hint.col, context.getString(R.string.board_empty_tile))
    }

    if (!shelfView.containsValue(hint.value)) {
      this.removeFirstOccurrence(hint.value)
    }

    shelfView.removeTileValue(hint.value)

    this.setTileValue(hint.row, hint.col, hint.value)
    this.markAsHint(hint.row, hint.col)
  }

  private fun checkWords() {
    boardView.resetInvalidTiles()

    var solved = true

    for (word in words) {
      val thisWord = getWord(word)
      // A word that still holds an empty tile is not validated, but it keeps the puzzle unsolved.
      if (!thisWord.contains(context.getString(R.string.board_empty_tile))) {
        if (!wordValidation(application).isValid(thisWord) && !extraWords.contains(thisWord)) {
          setInvalid(word)
          solved = false
          continue
        }
      } else {
        solved = false
      }
    }

    // Catches empty play tiles that lie outside every registered word.
    for (row in 0 until boardSize) {
      for (col in 0 until boardSize) {
        if (boardData[row][col] == context.getString(R.string.board_empty_tile) && boardView.getTileType(row, col) == TileView.TileType.PLAY_TILE) {
          solved = false
        }
      }
    }

    if (solved) {
      boardView.setSolved(true)
      appDatabase(context).puzzleEntryDao().markSolved(puzzleName)
      continueView.visibility = View.VISIBLE
      shelfView.visibility = View.INVISIBLE
      hintView.visibility = View.INVISIBLE
    }
  }

  fun unmarkSolveStatus() {
    boardView.setSolved(false)
    continueView.visibility = View.GONE
    shelfView.visibility = View.VISIBLE
  }

  /**
   * Steps along columns for HORIZONTAL and along rows otherwise. For example, HORIZONTAL at (2,1)
   * with length 3 visits (2,1), (2,2) and (2,3).
   */
  private fun mapWord(word: PuzzleWord, fn: (row: Int, col: Int, value: String) -> Unit) {
    var row = word.row
    var col = word.col
    for (i in 0 until word.length) {
      fn(row, col, boardData[row][col])

      if (word.direction == Direction.HORIZONTAL) {
        col++
      } else {
        row++
      }
    }
  }

  private fun getWord(word: PuzzleWord): String {
    var w = ""

    this.mapWord(word) { _, _, value ->
      w += value
    }

    return w
  }

  private fun setInvalid(word: PuzzleWord) {
    this.mapWord(word) { row, col, _ ->
      boardView.setInvalidTile(row, col)
    }
  }

  fun addWord(word: PuzzleWord) {
    words.add(word)
  }

  fun addShelfValue(value: String) {
    shelfView.addValue(value)
  }

  fun shuffleShelf() {
    shelfView.shuffle()
  }

  data class PuzzleWord(val direction: Direction, val row: Int, val col: Int, val length: Int)

  enum class Direction {
    HORIZONTAL,
    VERTICAL
  }
}
