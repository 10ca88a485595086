/*
 * Shows the puzzles of one track as a vertical list of rows, and each row opens PuzzleActivity
 * with its puzzle id. listLevels reads the track id from the launching intent, looks up the track
 * and whether it is completed, then adds one LevelSelectView per puzzle. Each row's top is chained
 * to the bottom of the previous row by view id. For a full-only track without the full version,
 * only the first puzzle stays playable, a banner is linked in after it, and later rows are
 * disabled. Restarting the activity or completing a purchase recreates it, which rebuilds the
 * list.
 */
package ch.renlevo.sator

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat

class LevelSelectActivity : AppCompatActivity() {

/**
 * Time of the last accepted row tap, in elapsedRealtime milliseconds.
 */
private var lastClickTime: Long = 0

override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_level_select)
    // Listing runs after a 50 ms delay and then on the container's message queue, after any
    // pending layout work.
    Handler().postDelayed({
        val layout = findViewById<ConstraintLayout>(R.id.levelSelectionContainer)
        layout.post {
            listLevels()
        }
    }, 50) // 50 milliseconds delay
}

override fun onRestart() {
    super.onRestart()
    // Recreating the activity runs listLevels again, so completion text and the award reflect
    // progress made in a puzzle.
    recreate()
}

fun goBack(view:View){
    onBackPressed()
}

private fun loadIntent(intent: Intent){
    // Taps within 1000 ms of the last started puzzle are ignored; for example, a tap at 5400 after
    // one at 4800 is dropped.
    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
        return
    }
    lastClickTime = SystemClock.elapsedRealtime()
    startActivity(intent)
}

fun listLevels() {
    //get puzzle track
    val puzzleTrackID = this.intent.getStringExtra(TRACK_ID)!!
    val puzzleTrack = puzzleCollection(this).getTrack(puzzleTrackID)!!
    findViewById<TextView>(R.id.trackName).text = puzzleTrackID
    if (appDatabase(this).puzzleEntryDao().isTrackCompleted(puzzleTrackID)) {
        findViewById<ImageView>(R.id.completionAward).visibility = View.VISIBLE
    }
    //add a LevelSelectView for each item
    var lastID = findViewById<ConstraintLayout>(R.id.levelSelectionStart).id //levelSelectionStart is the anchor for the first entry
    val layout = findViewById<ConstraintLayout>(R.id.levelSelectionContainer)
    var addMessage = true
    for (puzzle in puzzleTrack.puzzles) {
        val levelView = LevelSelectView(this)
        levelView.id = ViewCompat.generateViewId()
        //set margins for the LevelSelectView
        val layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT)
        val margin = resources.getDimensionPixelSize(R.dimen.level_select_margin)
        layoutParams.setMargins(margin, margin, margin, margin)
        levelView.layoutParams=layoutParams
        //set the level name
        levelView.setLevelName(puzzle)
        //set onclick listeners
        if(!hasFullVersion(this) && puzzleTrack.fullOnly && !addMessage){
            levelView.isClickable=false
            levelView.setDisabled()
        }
        else{
            levelView.setOnClickListener {
                val switchActivity = Intent(this, PuzzleActivity::class.java)
                switchActivity.putExtra(PuzzleActivity.PUZZLE_ID, puzzle)
                loadIntent(switchActivity)
            }
            levelView.isClickable=true
        }
        //add the view to the screen
        layout.addView(levelView)
        //link it below the last view
        val constraint = ConstraintSet()
        // Cloning the current layout keeps the constraints of rows added earlier, because applyTo
        // replaces the container's constraints.
        constraint.clone(layout)
        constraint.connect(levelView.id, ConstraintSet.TOP, lastID, ConstraintSet.BOTTOM)
        constraint.connect(levelView.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
        constraint.connect(levelView.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        constraint.applyTo(layout)
        //save the view as lastView for the next iteration
        lastID = levelView.id
        //add the free version banner if needed:
        if(!hasFullVersion(this) && puzzleTrack.fullOnly && addMessage){
            val freeBar = findViewById<ConstraintLayout>(R.id.freeVersionBanner)
            freeBar.visibility=View.VISIBLE
            val constraint2 = ConstraintSet()
            constraint2.clone(layout)
            constraint2.connect(freeBar.id, ConstraintSet.TOP, lastID, ConstraintSet.BOTTOM)
            constraint2.applyTo(layout)
            layout.invalidate()
            lastID=freeBar.id
            addMessage=false
        }
    }
}


fun showPurchase(view:View){
    showPurchaseDialog(this){this.recreate()}
}

companion object{
    const val TRACK_ID="track_id"
}
}
