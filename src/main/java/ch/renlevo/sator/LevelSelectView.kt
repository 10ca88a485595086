/*
 * A list row inflated from view_level_select that shows a puzzle name and, once that puzzle is
 * solved, its hint count. setLevelName queries puzzle and played-tile data for the given name on
 * each call; setDisabled only greys out the name text.
 */
package ch.renlevo.sator

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout

class LevelSelectView : ConstraintLayout {
    constructor(context: Context) : super(context) {
        inflate(context, R.layout.view_level_select, this)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.view_level_select, this)
    }

    fun setLevelName(levelName: String) {
        val levelNameTextView: TextView = findViewById(R.id.levelName)
        levelNameTextView.text = levelName
        val puzzle = appDatabase(context).puzzleEntryDao().getPuzzle(levelName)
        val completed = puzzle.solved
        val hintsUsed = appDatabase(context).playedTileDao().getHintsUsed(levelName)
        val completionStatus: TextView = findViewById(R.id.completionStatus)
        // An unsolved puzzle shows empty status text, and a solved one shows, for example,
        // "Completed" and "(Hints: 2)" on two lines.
        completionStatus.text = if (completed) "Completed\n(Hints: ${hintsUsed})" else ""
    }
    fun setDisabled(){
        findViewById<TextView>(R.id.levelName).setTextColor(Color.GRAY)
    }
}
