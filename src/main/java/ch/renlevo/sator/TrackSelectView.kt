/*
 * Inflates one track row and fills in its name, difficulty, completion percentage and image, all
 * during construction. Completion is the share of solved puzzle entries stored for the track. A
 * fully complete row turns gold and shows the award icon, and the image is found from the drawable
 * name held by the track.
 */
package ch.renlevo.sator

import android.content.Context
import android.graphics.Typeface
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

class TrackSelectView(track: PuzzleTrack, packageName: String, context: Context) : ConstraintLayout(context) {
    init {
        inflate(context, R.layout.view_track_select, this)

        findViewById<TextView>(R.id.trackName).text = track.trackName

        findViewById<TextView>(R.id.difficultyRating).text = track.difficulty

        // Get the completion score.
        val puzzleEntries = appDatabase(context).puzzleEntryDao().getTrack(track.trackName)
        var totalPuzzles = 0
        var completedPuzzles = 0
        for (puzzleEntry in puzzleEntries) {
            totalPuzzles += 1
            completedPuzzles += if (puzzleEntry.solved) 1 else 0
        }
        // Stays 100 when the track has no entries, so an empty track shows 100% and is styled as
        // complete.
        var completionScorePerc = 100
        if (totalPuzzles > 0) {
            // Integer division truncates: 2 of 3 solved gives 200 / 3 = 66, so 100 is reached only
            // when every entry is solved.
            completionScorePerc = completedPuzzles * 100 / totalPuzzles
        }
        findViewById<TextView>(R.id.completionScore).text = "$completionScorePerc% completed"

        // Change foreground colors and bold 100%s.
        if (completionScorePerc == 100) {
            val gold = ContextCompat.getColor(context, R.color.satorLight)
            findViewById<TextView>(R.id.trackName).setTextColor(gold)
            findViewById<TextView>(R.id.difficultyRating).setTextColor(gold)
            findViewById<TextView>(R.id.completionScore).setTextColor(gold)
            // Passes the current typeface so only the bold style is added.
            findViewById<TextView>(R.id.completionScore).setTypeface(findViewById<TextView>(R.id.completionScore).typeface, Typeface.BOLD)
            findViewById<ImageView>(R.id.trackPlayButton).setImageResource(R.drawable.completed_award_no_text)
        }

        // Look up the track image by its drawable name.
        val resourceId = resources.getIdentifier(track.trackImage,
            "drawable", packageName)
        // getIdentifier returns 0 when no drawable has that name.
        findViewById<ImageView>(R.id.trackImage).setImageResource(resourceId)
    }
}
