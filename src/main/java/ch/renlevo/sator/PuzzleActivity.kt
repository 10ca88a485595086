/*
 * Shows one puzzle, chosen by the PUZZLE_ID intent extra, and lets the player drag letters and
 * hints onto it. Setup runs in a chain of posted callbacks: onCreate waits 50 ms, picks a random
 * background overlay, and posts initNote onto the field container; initNote then posts the sizing
 * step and initBoard onto the note text. initBoard builds the shared Puzzle, fills the board and
 * shelf from the puzzle data, and replays the tiles stored in the database. The button handlers
 * and drag listeners all use puzzle and puzzleName, so they rely on that chain having finished.
 */
package ch.renlevo.sator

import android.content.ClipData
import android.content.ClipDescription
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.DragEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.concurrent.thread

class PuzzleActivity : AppCompatActivity() {
    /**
     * Created in initBoard, then used by every button handler and both drag listeners.
     */
    private lateinit var puzzle: Puzzle
    /**
     * Set in initNote from the intent extra; it is the key for collection lookups and for the
     * stored played-tile rows.
     */
    private lateinit var puzzleName: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_puzzle)

        // A Handler built with no looper uses the current thread's looper, so after the 50 ms
        // delay this block runs on the main thread.
        Handler().postDelayed({
            findViewById<ImageView>(R.id.backgroundOverlay).post {
                val backgrounds = listOf(
                    R.drawable.background_overlay_01,
                    R.drawable.background_overlay_02,
                    R.drawable.background_overlay_03,
                    R.drawable.background_overlay_04,
                    R.drawable.background_overlay_05,
                    R.drawable.background_overlay_06,
                    R.drawable.background_overlay_07,
                    R.drawable.background_overlay_08,
                    R.drawable.background_overlay_09,
                    R.drawable.background_overlay_10
                )
                findViewById<ImageView>(R.id.backgroundOverlay).setImageResource(backgrounds.random())
            }
            // Posting to fieldContainer delays initNote until that view has been laid out, so the
            // width and height read later are measured values.
            findViewById<ConstraintLayout>(R.id.fieldContainer).post {
                initNote()
            }

            thread {
                // Runs on a background thread; the !! throws there if the activity was started
                // without a PUZZLE_ID extra.
                setContinueLevel(this, intent.getStringExtra(PUZZLE_ID)!!)
            }
        }, 50)
    }

    fun goBack(view: View) {
        onBackPressed()
    }

    /**
     * Every tile recorded as played for this puzzle goes back to an empty play tile, and the hint
     * button becomes visible again.
     */
    fun resetPuzzle(view: View) {
        val boardView = findViewById<BoardView>(R.id.boardView)
        val playedTiles = appDatabase(this).playedTileDao().getPlayedTiles(puzzleName)

        for (t in playedTiles) {
            puzzle.setTileValue(t.row, t.col, getString(R.string.board_empty_tile))
            boardView.setTileType(t.row, t.col, TileView.TileType.PLAY_TILE)
        }

        puzzle.unmarkSolveStatus()
        findViewById<ImageView>(R.id.hintButton).visibility = View.VISIBLE
    }

    fun shuffleShelf(view: View) {
        puzzle.shuffleShelf()
    }

    /**
     * There are three outcomes: with no next id it acts as Back; after the last puzzle of a track
     * it returns to track selection; otherwise it replaces this screen with a new PuzzleActivity
     * for the next id.
     */
    fun loadNextPuzzle(view: View) {
        val collection = puzzleCollection(this)
        val nextID = collection.getNext(puzzleName)

        if (nextID != null) {
            if (collection.isLastPuzzleInTrack(this, puzzleName)) {
                val intent = Intent(this, TrackSelectActivity::class.java)
                // CLEAR_TOP together with REORDER_TO_FRONT brings an existing track selection
                // screen forward instead of stacking another one.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                startActivity(intent)
                finish()
            } else {
                // finish only marks this activity to close, so the startActivity call below still
                // runs and opens the next puzzle.
                finish()
                val intent = Intent(this, PuzzleActivity::class.java).apply {
                    putExtra(PUZZLE_ID, nextID)
                }
                startActivity(intent)
            }
        } else {
            onBackPressed()
        }
    }

    internal fun initNote() {
        puzzleName = intent.getStringExtra(PUZZLE_ID)!!

        // If the name is unknown, nothing is set up: the note, the sizing step and the board are
        // all skipped.
        puzzleCollection(this).get(puzzleName)?.let { puzzleData ->
            if (puzzleData.note.isNotEmpty()) {
                // INVISIBLE still takes up layout space, unlike GONE, so the note's room is kept
                // while sizes are measured; initBoard makes it visible later.
                findViewById<ConstraintLayout>(R.id.noteContainer).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.noteText).text = puzzleData.note
            }

            findViewById<TextView>(R.id.noteText).post {
                // Uses the measured field container size together with the board and shelf sizes,
                // and runs before initBoard creates the board and shelf views.
                updateBaseDimensions(
                    this.resources,
                    findViewById<ConstraintLayout>(R.id.fieldContainer).width,
                    findViewById<ConstraintLayout>(R.id.fieldContainer).height,
                    puzzleData.board.size,
                    puzzleData.shelf.size
                )

                initBoard()
            }
        }
    }

    /**
     * Builds the puzzle from its data and restores the tiles played so far.
     */
    private fun initBoard() {
        findViewById<TextView>(R.id.puzzleName).text = puzzleName
        val puzzleData = puzzleCollection(this).get(puzzleName) ?: return
        val boardView = findViewById<BoardView>(R.id.boardView).apply {
            initialize(puzzleData.board.size, puzzleData.offBy)
        }
        val shelfView = findViewById<ShelfView>(R.id.shelfView).apply {
            initialize(puzzleData.shelf.size)
        }
        val continueButton = findViewById<ImageView>(R.id.puzzleContinue)

        // When this is the last puzzle of its track, the continue button shows the completed image
        // instead.
        if (puzzleCollection(this).isLastPuzzleInTrack(this, puzzleName)) {
            continueButton.setImageResource(R.drawable.completed_selector)
        }

        findViewById<ConstraintLayout>(R.id.buttonbar).setOnDragListener(buttonBarListener)
        findViewById<ImageView>(R.id.hintButton).setOnTouchListener(hintTouchListener)
        findViewById<ImageView>(R.id.hintButton).setOnDragListener(hintDropListener)
        findViewById<ImageView>(R.id.hintButton).visibility = View.VISIBLE

        puzzle = Puzzle(
            puzzleName,
            puzzleData.solution,
            puzzleData.extraWords,
            application,
            puzzleData.board.size,
            boardView,
            shelfView,
            continueButton,
            findViewById(R.id.hintButton)
        )

        for (word in puzzleData.words) {
            puzzle.addWord(word)
        }

        // Each board character is compared with two string resources: the no-tile marker gives a
        // gap, the empty marker gives a playable cell, and any other character is a given letter
        // that is locked in place.
        for (r in 0 until puzzleData.board.size) {
            for (c in 0 until puzzleData.board.size) {
                when (puzzleData.board[r][c].toString()) {
                    resources.getString(R.string.board_no_tile) ->
                        boardView.setTileType(r, c, TileView.TileType.NO_TILE)
                    resources.getString(R.string.board_empty_tile) ->
                        boardView.setTileType(r, c, TileView.TileType.PLAY_TILE)
                    else -> {
                        val value = puzzleData.board[r][c].toString()
                        boardView.setTileType(r, c, TileView.TileType.LOCKED_TILE)
                        puzzle.setTileValue(r, c, value, false)
                    }
                }
            }
        }

        for (h in puzzleData.highlights) {
            boardView.highlight(h.row, h.col)
        }

        // Each character of the shelf string becomes one shelf value, in order.
        for (a in 0 until puzzleData.shelf.size) {
            puzzle.addShelfValue(puzzleData.shelf[a].toString())
        }

        // Overwrite letter drops and shelf bindings with the previous state
        val playedTileDao = appDatabase(this).playedTileDao()
        val playedTiles = playedTileDao.getPlayedTiles(puzzleName)

        // Stored moves override the starting layout; each played letter is also taken off the
        // shelf so that it is not offered twice, and hint cells are marked again.
        for (t in playedTiles) {
            puzzle.setTileValue(t.row, t.col, t.value, false)
            shelfView.removeTileValue(t.value)
            if (t.isHint) {
                puzzle.markAsHint(t.row, t.col)
            }
        }

        // The views receive the puzzle only after the board and shelf are fully restored.
        boardView.setPuzzle(puzzle)
        shelfView.setPuzzle(puzzle)

        findViewById<ImageView>(R.id.replayButton).visibility = View.VISIBLE
        if (puzzleData.note.isNotEmpty()) {
            findViewById<ConstraintLayout>(R.id.noteContainer).visibility = View.VISIBLE
        }

        val updateHintID = getString(R.string.help_update_puzzle_name)
        val inAppNotificationId = getString(R.string.new_hint_system)
        // Opening the puzzle whose name matches this resource records the new-hint-system
        // notification.
        if (puzzleName == updateHintID) {
            appDatabase(this).inAppNotificationDao().insert(InAppNotification(inAppNotificationId))
        }
    }

    /**
     * Any touch starts a drag carrying the text "HINT" with an HTML MIME type; the listener
     * returns whether the drag started.
     */
    private val hintTouchListener = View.OnTouchListener { view, _ ->
        val item = ClipData.Item("HINT")
        val dragData = ClipData(
            "letter",
            arrayOf(ClipDescription.MIMETYPE_TEXT_HTML),
            item
        )
        val dragShadow = HintShadow(view)

        // startDragAndDrop is available from API 24; older versions fall back to the deprecated
        // startDrag with the same arguments.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            view.startDragAndDrop(
                dragData,   // the data to be dragged
                dragShadow,  // the drag shadow builder
                null,       // no need to use local data
                View.DRAG_FLAG_OPAQUE
            )
        } else {
            @Suppress("DEPRECATION")
            view.startDrag(
                dragData,   // the data to be dragged
                dragShadow,  // the drag shadow builder
                null,       // no need to use local data
                View.DRAG_FLAG_OPAQUE
            )
        }
    }

    /**
     * Accepts every drag. A letter dropped here goes back onto the shelf, while the hint dropped
     * onto its own button is ignored; the highlight is cleared on drop and at drag end.
     */
    private val hintDropListener = object: View.OnDragListener {
        override fun onDrag(v: View, event: DragEvent): Boolean {
            when (event.action) {
                DragEvent.ACTION_DRAG_STARTED -> {
                    return true
                }
                DragEvent.ACTION_DRAG_ENDED -> {
                    v.setBackgroundColor(Color.TRANSPARENT)
                    return true
                }
                DragEvent.ACTION_DROP -> {
                    v.setBackgroundColor(Color.TRANSPARENT)
                    val item = event.clipData.getItemAt(0)
                    val value = item.text.toString()

                    if (value != "HINT") {
                        puzzle.addShelfValue(value)
                    }

                    return true
                }
            }

            return false
        }
    }

    private val buttonBarListener = object: View.OnDragListener {
        override fun onDrag(v: View, event: DragEvent): Boolean {
            when (event.action) {
                DragEvent.ACTION_DRAG_STARTED -> {
                    // Rejects drags whose first MIME type is HTML, which is the type the hint drag
                    // uses, so only letter drags can land on the button bar.
                    return event.clipDescription.getMimeType(0) != ClipDescription.MIMETYPE_TEXT_HTML
                }
                DragEvent.ACTION_DRAG_ENDED -> {
                    return false
                }
                DragEvent.ACTION_DROP -> {
                    val item = event.clipData.getItemAt(0)
                    val value = item.text.toString()

                    // Same return-to-shelf rule as the hint button: any dropped value except
                    // "HINT" is added back to the shelf.
                    if (value != "HINT") {
                        puzzle.addShelfValue(value)
                    }

                    return true
                }
            }

            return false
        }
    }

    companion object {
        /**
         * Intent extra key used both by callers that open this screen and by loadNextPuzzle when
         * it chains to the next puzzle.
         */
        const val PUZZLE_ID = "puzzle_id"
    }
}
