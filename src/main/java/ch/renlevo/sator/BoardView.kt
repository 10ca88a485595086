/*
 * Draws the puzzle board as a square grid of tile views and turns touches and drops on them into
 * calls on the attached Puzzle. initialize builds the grid and must run before any row/column
 * method. setPuzzle must run before tiles are dragged or dropped on. setTileValue arms a movable
 * tile so that touching it starts a drag carrying its value. The source tile is cleared at once
 * and restored if the drop is not accepted. Each tile's listener from createListener accepts drops
 * by passing the value, or a hint request, to the Puzzle.
 */
package ch.renlevo.sator

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.DragEvent
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat

class BoardView : ConstraintLayout {

  /**
   * Indexed [row][col]; holds boardSize × boardSize views even when initialize attaches fewer
   * columns.
   */
  private lateinit var tileViews: Array<Array<TileView>>
  private lateinit var puzzle: Puzzle

  constructor(context: Context) : super(context) {
    inflate(context, R.layout.view_board, this)
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    inflate(context, R.layout.view_board, this)
  }

  /**
   * Lays each tile against a chain of invisible aligner views. A tile's top and start are pinned
   * to the previous aligners, and the aligner added in the same cell becomes the anchor for the
   * next cell.
   */
  fun initialize(boardSize: Int, offBy: Int) {
    tileViews = Array(boardSize) { row ->
      Array(boardSize) { col ->
        TileView(context).apply {
          id = ViewCompat.generateViewId()
          setOnDragListener(createListener(this, row, col))
        }
      }
    }

    val board = findViewById<ConstraintLayout>(R.id.board)
    val boardStart = findViewById<ConstraintLayout>(R.id.board_start)
    var lastRowId = boardStart.id
    var lastColId = lastRowId
    for (i in 0 until boardSize) {
      for (j in 0 until boardSize) {
        // Only the first boardSize - offBy columns of each row are attached. For example,
        // boardSize 5 and offBy 1 attach columns 0–3; the other views are created but never added
        // to the layout.
        if (j >= boardSize - offBy) {
          break
        }
        board.addView(tileViews[i][j])
        constrainTile(board, tileViews[i][j].id, lastRowId, lastColId)
        lastColId = addAligner(board, lastRowId, lastColId).id
      }
      // The row's last aligner anchors the next row's top, and the column anchor goes back to the
      // start view. If a row attached no tiles, lastColId is already the start view.
      lastRowId = lastColId
      lastColId = boardStart.id
    }
  }

  fun setPuzzle(puzzle: Puzzle) {
    this.puzzle = puzzle
  }

  private fun constrainTile(
      container: ConstraintLayout,
      tileId: Int,
      lastRowId: Int,
      lastColId: Int
  ) {
    val set = ConstraintSet()
    set.clone(container)
    set.connect(tileId, ConstraintSet.TOP, lastRowId, ConstraintSet.BOTTOM)
    set.connect(tileId, ConstraintSet.START, lastColId, ConstraintSet.END)
    set.applyTo(container)
  }

  fun setTileType(row: Int, col: Int, tileType: TileView.TileType) {
    tileViews[row][col].tileType = tileType
  }

  fun getTileType(row: Int, col: Int): TileView.TileType {
    return tileViews[row][col].tileType
  }

  @SuppressLint("ClickableViewAccessibility")
  fun setTileValue(row: Int, col: Int, value: String) {
    tileViews[row][col].value = value
    // The old touch listener is removed first, so a tile whose new value cannot be moved is no
    // longer draggable.
    tileViews[row][col].setOnTouchListener(null)
    if (tileViews[row][col].canBeMoved()) {
      tileViews[row][col].setOnTouchListener { view, _ ->
        val item = ClipData.Item(value)
        val clipData = ClipData("value", arrayOf(ClipDescription.MIMETYPE_TEXT_PLAIN), item)
        val dragShadow = DragShadowBuilder(view)
        val result =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
              view.startDragAndDrop(clipData, dragShadow, null, View.DRAG_FLAG_OPAQUE)
            } else {
              @Suppress("deprecation")
              view.startDrag(clipData, dragShadow, null, View.DRAG_FLAG_OPAQUE)
            }
        // Once the drag has started, the source cell is emptied right away. Its drop listener is
        // swapped for one that only waits for the end of this drag.
        if (result) {
          val emptyTile = context.getString(R.string.board_empty_tile)
          puzzle.setTileValue(row, col, emptyTile, true, true)
          view.setOnDragListener(
              object : OnDragListener {
                override fun onDrag(dragView: View, event: DragEvent): Boolean {
                  return when (event.action) {
                    DragEvent.ACTION_DRAG_ENDED -> {
                      // A failed drop puts the value back. Dropping on the source tile itself also
                      // fails, since this listener rejects ACTION_DROP.
                      if (!event.result) {
                        puzzle.setTileValue(row, col, value)
                      }
                      // Posted so that the normal listener is restored after this event's dispatch
                      // returns, not replaced inside its own callback.
                      view.post {
                        dragView.setOnDragListener(
                            createListener(tileViews[row][col], row, col))
                      }
                      true
                    }
                    DragEvent.ACTION_DRAG_STARTED -> {
                      true
                    }
                    else -> {
                      false
                    }
                  }
                }
              })
        }
        result
      }
    }
  }

  internal fun createListener(tile: TileView, row: Int, col: Int): OnDragListener {
    return object : OnDragListener {
      override fun onDrag(view: View?, event: DragEvent): Boolean {
        return when (event.action) {
          DragEvent.ACTION_DRAG_STARTED -> {
            // Returning false tells the system that this tile takes no part in the drag, so it is
            // not offered the drop.
            tile.canBePlayedOn()
          }
          DragEvent.ACTION_DRAG_ENTERED -> {
            tile.setEntered()
            tile.invalidate()
            true
          }
          DragEvent.ACTION_DRAG_EXITED -> {
            tile.setExited()
            tile.invalidate()
            true
          }
          DragEvent.ACTION_DROP -> {
            // setTileValue puts exactly one plain-text item in the clip; the text "HINT" asks for
            // a hint instead of placing a value.
            val item = event.clipData.getItemAt(0)
            val dragData = item.text
            tile.setExited()
            if (dragData.toString() == "HINT") {
              puzzle.giveHint(row, col)
            } else {
              puzzle.setTileValue(row, col, dragData.toString())
            }
            tile.invalidate()
            true
          }
          DragEvent.ACTION_DRAG_ENDED -> {
            tile.setExited()
            tile.invalidate()
            true
          }
          DragEvent.ACTION_DRAG_LOCATION -> {
            // Ignore
            true
          }
          else -> {
            Log.e("Dragging", "Unknown action type received by OnDragListener.")
            false
          }
        }
      }
    }
  }

  private fun addAligner(
      container: ConstraintLayout,
      lastRowId: Int,
      lastColId: Int
  ): ConstraintLayout {
    val aligner = ConstraintLayout(context)
    aligner.id = ViewCompat.generateViewId()
    val layoutParams =
        LayoutParams(
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT)
            .apply {
              // Sized one tile plus one line in each direction, the aligner sets the grid pitch,
              // so cell n starts n × (tile + line) after the start view. The translation below
              // moves only its drawing, not its constraint anchors.
              width = baseDimensions.boardTileSizePix + baseDimensions.boardLineSizePix
              height = baseDimensions.boardTileSizePix + baseDimensions.boardLineSizePix
            }
    aligner.layoutParams = layoutParams
    aligner.translationX = baseDimensions.boardLineSize
    aligner.translationY = baseDimensions.boardLineSize
    aligner.setBackgroundResource(0)
    container.addView(aligner)

    val set = ConstraintSet()
    set.clone(container)
    set.connect(aligner.id, ConstraintSet.TOP, lastRowId, ConstraintSet.BOTTOM)
    set.connect(aligner.id, ConstraintSet.START, lastColId, ConstraintSet.END)
    set.applyTo(container)

    return aligner
  }

  fun setInvalidTile(row: Int, col: Int) {
    tileViews[row][col].markValid(false)
  }

  fun markAsHint(row: Int, col: Int) {
    tileViews[row][col].markIsHint()
    // Hint tiles lose their touch listener so they cannot be dragged away.
    tileViews[row][col].setOnTouchListener(null)
  }

  fun highlight(row: Int, col: Int) {
    tileViews[row][col].highlight()
  }

  fun resetInvalidTiles() {
    for (tileRow in tileViews) {
      for (tile in tileRow) {
        tile.markValid(true)
      }
    }
  }

  fun setSolved(solved: Boolean) {
    for (i in tileViews.indices) {
      for (j in tileViews[i].indices) {
        tileViews[i][j].markSolved(solved)
        // Solving disables dragging from tiles. Unsolving restores only the drop listeners, so
        // touch listeners come back through setTileValue.
        if (solved) {
          tileViews[i][j].setOnTouchListener(null)
        } else {
          tileViews[i][j].setOnDragListener(createListener(tileViews[i][j], i, j))
        }
      }
    }
  }
}
