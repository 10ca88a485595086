/*
 * Shows a shelf of draggable letter tiles in up to two rows of eight, and links them to the puzzle
 * through drag and drop. Each tile is a TileView in dragContainer, chained by ConstraintSet to the
 * tile before it. The first tile of each row is chained to the shelfStart or shelfStartTwo anchor
 * instead. letterViews keeps the tiles in display order, so a tile's index decides its row.
 * Touching a tile starts a drag carrying its value; the tile's own drag listener hides it, then
 * removes it when the drop was accepted or shows it again when not. Drops on the shelf background
 * pass the value to the puzzle, so setPuzzle and initialize must run before tiles are added or
 * dropped.
 */
package ch.renlevo.sator

import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.util.AttributeSet
import android.view.DragEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import java.util.ArrayList
import java.util.Collections

class ShelfView : ConstraintLayout {
    private lateinit var puzzle: Puzzle

    private val activeShelfColor: Int  = ContextCompat.getColor(context, R.color.shelfActive)
    private val inactiveShelfColor: Int  = ContextCompat.getColor(context, R.color.shelfInactive)

    /**
     * Tiles in display order: indexes 0 to 7 form the first row and 8 onward the second, and
     * addValue, shuffle and removeTile all build the constraint chain from this order.
     */
    private val letterViews: MutableList<TileView> = ArrayList()

    /**
     * Set when the shelf background sees ACTION_DRAG_STARTED and read on ACTION_DRAG_ENTERED to
     * filter early enter events.
     */
    private var dragStartTime: Long = 0

    /**
     * Anchor view ids for the first and second rows; they stay -1 until initialize runs, so tiles
     * must not be added before that.
     */
    private var startId = -1
    private var startIdTwo = -1

    constructor(context: Context) : super(context) {
        inflate(context, R.layout.view_shelf, this)

    }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.view_shelf, this)
    }

    fun setPuzzle(puzzle: Puzzle) {
        this.puzzle = puzzle
    }

    /**
     * Sizes both row anchors at one tile plus two shelf lines high and attaches the drop listener.
     * With 8 or fewer tiles the second anchor gets height 0, so the second row takes no space,
     * while 9 tiles give it full height; nrTiles is used only for this choice.
     */
    fun initialize(nrTiles: Int) {

        val shelfStart: ImageView = findViewById(R.id.shelfStart)
        val shelfStartTwo: ImageView = findViewById(R.id.shelfStartTwo)

        val shelfHeight = baseDimensions.shelfTileSizePix + baseDimensions.shelfLineSizePix * 2

        shelfStart.layoutParams.height = shelfHeight
        shelfStartTwo.layoutParams.height = if (nrTiles <= 8) 0 else shelfHeight

        findViewById<ConstraintLayout>(R.id.dragContainerBG).setOnDragListener(createDropListener())
        startId = shelfStart.id
        startIdTwo = shelfStartTwo.id

    }


    /**
     * Starts a drag on any touch event, without checking the action. The drag carries the tile's
     * tag, which addValue sets to the tile's value, as a plain-text clip item labelled letter.
     */
    private val tileTouchListener = object : View.OnTouchListener {
        override fun onTouch(view: View, event: MotionEvent?): Boolean {

            val data = ClipData(
                "letter",
                arrayOf(ClipDescription.MIMETYPE_TEXT_PLAIN),
                ClipData.Item(view.tag.toString())
            )

            val dragShadow = LetterShadow(view)

            // Android N and later use startDragAndDrop; older versions fall back to the deprecated
            // startDrag with the same arguments.
            val dragStarted: Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                view.startDragAndDrop(
                    data,
                    dragShadow,
                    null,
                    View.DRAG_FLAG_OPAQUE
                )
            } else {
                @Suppress("DEPRECATION")
                view.startDrag(
                    data,
                    dragShadow,
                    null,
                    View.DRAG_FLAG_OPAQUE
                )
            }

            // The tile gets tileDragListener only when a drag really began, so it reacts to the
            // end of its own drag; the touch is consumed only in that case.
            if (dragStarted) {
                view.setOnDragListener(tileDragListener)
            }

            return dragStarted
        }
    }

    fun addValue(value: String) {

        val newTileView = TileView(context)

        newTileView.tileType = TileView.TileType.SHELF_TILE
        newTileView.id = ViewCompat.generateViewId()

        newTileView.value = value
        newTileView.tag = value
        newTileView.setOnTouchListener(tileTouchListener)

        val dragContainer = findViewById<ConstraintLayout>(R.id.dragContainer)
        // The tile is added before constrainTile because applyTo only affects views already in the
        // container.
        dragContainer.addView(newTileView)
        // Picks the view to chain after: the first-row anchor for the first tile, the second-row
        // anchor when 8 tiles exist (the new one is the ninth), otherwise the current last tile.
        var viewId: Int = when (letterViews.size) {
            0 -> startId
            8 -> startIdTwo // first tile of second row
            else -> letterViews.last().id
        }

        constrainTile(dragContainer, newTileView.id, viewId)

        letterViews.add(newTileView)
    }

    /**
     * Puts letterViews in a random order and chains every tile again from the first-row anchor,
     * switching to the second-row anchor at the ninth position.
     */
    fun shuffle() {
        val shuffledIndexes = (0 until letterViews.size).toMutableList()
        Collections.shuffle(shuffledIndexes)

        val dragContainer = findViewById<ConstraintLayout>(R.id.dragContainer)

        var viewId = startId

        var i = 0
        // letterViews is overwritten in place below, so tiles are read from this snapshot; reading
        // letterViews itself could return a tile already moved to an earlier slot and lose
        // another.
        val previousOrder = letterViews.toList()
        for (x in shuffledIndexes) {
            val tileView = previousOrder[x]
            letterViews[i] = tileView

            if (i == 8) {
                viewId = startIdTwo
            }

            constrainTile(dragContainer, tileView.id, viewId)
            i++
            viewId = tileView.id
        }
    }

    /**
     * Places a tile right after previousId: its top and bottom are tied to that view's top and
     * bottom so it sits on the same row, and its start to that view's end. Each call clones the
     * container's whole constraint state and applies it again.
     */
    private fun constrainTile(container: ConstraintLayout, tileId: Int, previousId: Int) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(container)
        constraintSet.connect(
            tileId,
            ConstraintSet.TOP,
            previousId,
            ConstraintSet.TOP
        )
        constraintSet.connect(
            tileId,
            ConstraintSet.BOTTOM,
            previousId,
            ConstraintSet.BOTTOM
        )
        constraintSet.connect(
            tileId,
            ConstraintSet.START,
            previousId,
            ConstraintSet.END
        )
        constraintSet.applyTo(container)
    }

    /**
     * Removes the tile with this view id and chains the remaining tiles again without a gap.
     * placedTiles counts only kept tiles, so the row break follows the new order: removing index 3
     * of 10 tiles leaves 9, and old index 9 becomes the ninth placed tile, anchored to the second
     * row. idToRemove must belong to a tile in letterViews.
     */
    fun removeTile(idToRemove: Int) {
        val nrTiles = letterViews.size
        var i = 0
        var placedTiles = 0
        var toRemove = -1
        var viewId = startId

        val dragContainer = findViewById<ConstraintLayout>(R.id.dragContainer)
        while (i < nrTiles) {
            val tileView = letterViews[i]
            if (tileView.id == idToRemove) {
                toRemove = i
            } else {
                if (placedTiles == 8) {
                    viewId = startIdTwo
                }
                constrainTile(dragContainer, tileView.id, viewId)
                placedTiles++
                viewId = tileView.id
            }
            i++
        }
        // View and list entry are removed only after the loop, so indexes stay stable while it
        // runs.
        dragContainer.removeView(letterViews[toRemove])

        letterViews.removeAt(toRemove)
    }

    /**
     * Returns the id of the first tile with a matching value, or null; with duplicate values only
     * the first is found, so removeTileValue removes one tile per call.
     */
    private fun findShelfTileId(value: String) : Int? {
        for (v in letterViews) {
            if (value == v.value) {
                return v.id
            }
        }
        return null
    }

    /**
     * An absent value leaves the shelf unchanged.
     */
    fun removeTileValue(valueToRemove: String) {
        val id = findShelfTileId(valueToRemove)
        if (id != null) {
            removeTile(id)
        }
    }

    fun containsValue(value: String): Boolean {
        return (findShelfTileId(value) != null)
    }

    private fun createDropListener() : OnDragListener {
        return object : OnDragListener {

            override fun onDrag(view: View?, event: DragEvent): Boolean {
                when (event.action) {

                    DragEvent.ACTION_DROP -> {

                        val item: ClipData.Item = event.clipData.getItemAt(0)
                        val value = item.text.toString()

                        // hint tiles can not move back to shelf
                        if (value != "HINT") {
                            puzzle.addShelfValue(value)
                        }


                        // Returning true marks the drop as handled, which makes event.result true
                        // in ACTION_DRAG_ENDED, so a shelf tile dropped here is removed by
                        // tileDragListener.
                        return true
                    }

                    DragEvent.ACTION_DRAG_ENTERED -> {
                        // ignore enter events fired right after the drag started
                        if (SystemClock.elapsedRealtime() - this@ShelfView.dragStartTime > 50) {
                            view?.setBackgroundColor(activeShelfColor)
                        }
                        return true
                    }

                    // Leaving the shelf and the end of any drag both restore the inactive color,
                    // so a drop does not leave the highlight on.
                    DragEvent.ACTION_DRAG_EXITED -> {
                        view?.setBackgroundColor(inactiveShelfColor)
                        return true
                    }

                    // Records the start time and accepts the drag unless its first MIME type is
                    // HTML; returning false means this view gets no further events for that drag.
                    DragEvent.ACTION_DRAG_STARTED -> {
                        this@ShelfView.dragStartTime =
                            SystemClock.elapsedRealtime()
                        return event.clipDescription.getMimeType(0) != ClipDescription.MIMETYPE_TEXT_HTML
                    }

                    DragEvent.ACTION_DRAG_ENDED -> {
                        view?.setBackgroundColor(inactiveShelfColor)
                        return true
                    }
                }
                return false
            }
        }
    }

    /**
     * Attached to a tile by tileTouchListener for the drag that tile started.
     */
    val tileDragListener = object : OnDragListener {

        override fun onDrag(view: View, event: DragEvent): Boolean {
            when(event.action) {
                DragEvent.ACTION_DRAG_STARTED -> {
                    // The tile is hidden while dragged, so only the drag shadow shows.
                    view.visibility = View.GONE
                    return true
                }

                DragEvent.ACTION_DRAG_ENDED -> {
                    if (event.result) {
                        // value added to board
                        removeTile(view.id)
                    } else {
                        // value not added to board
                        view.post{
                            view.visibility = View.VISIBLE
                            view.setOnDragListener(null)
                        }
                    }
                    return true
                }
            }
            return false
        }
    }

}
