/*
 * Runs the game's main menu. onCreate shows the loading layout and starts a background thread that
 * queries purchases and then runs preload. preload switches to the UI thread, where showMenu swaps
 * in the menu and picks buttons from the solved-puzzle counts in the database. If the help puzzle
 * is already solved and no notification record exists yet, a blocking dialog asks the player to
 * replay it. Every navigation handler goes through loadIntent, which drops repeated clicks.
 */
package ch.renlevo.sator

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.concurrent.thread

class MainMenuActivity : AppCompatActivity() {

    private var lastClickTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_menu)
        // The purchase query and the preload run off the main thread. preload posts back to the UI
        // thread before it touches any view.
        thread(start = true) {
            queryPurchases(this) {
                preload()
            }
        }
    }

    fun preload(){
        // The result is discarded; the call runs only for its side effects before the menu
        // appears.
        wordValidation(application).isValid("SATOR")
        this.runOnUiThread {
            showMenu()
        }
    }

    private fun showMenu() {
        findViewById<ConstraintLayout>(R.id.mainMenuLoadingLayout).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.mainMenuLayout).visibility = View.VISIBLE
        // With nothing solved, only Start is visible. Continue and Level Select are INVISIBLE, not
        // GONE, so they still take up their layout space.
        if (appDatabase(this).puzzleEntryDao().numberSolvedPuzzles() == 0) {
            findViewById<ImageView>(R.id.mainMenuStart).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.mainMenuContinue).visibility = View.INVISIBLE
            findViewById<ImageView>(R.id.mainMenuLevelSelect).visibility = View.INVISIBLE
        } else if (appDatabase(this).puzzleEntryDao().getUnsolvedPuzzles().isEmpty()) {
            // Some puzzles are solved and none remain unsolved, so the completion icon is shown.
            findViewById<ImageView>(R.id.completedIcon).visibility = View.VISIBLE
        }

        // Players who already solved the help puzzle are invited to replay it once to see the new hints
        val updatePuzzle = getString(R.string.help_update_puzzle_name)
        val newHintSystem = getString(R.string.new_hint_system)
        val updatePuzzleEntry = appDatabase(this).puzzleEntryDao().getPuzzle(updatePuzzle)
        // Both conditions must hold: the help puzzle must be solved and no notification named by
        // new_hint_system may be stored yet.
        if (updatePuzzleEntry?.solved == true
            && !appDatabase(this).inAppNotificationDao().hasNotification(newHintSystem)) {
            var builder = AlertDialog.Builder(this)
            builder.setMessage("The in-game hint system has been improved! Let's take a look.")
                .setCancelable(false)
                .setPositiveButton("OK") { _, _ ->
                    appDatabase(this).playedTileDao().removeAll(updatePuzzle)
                    val gameIntent = Intent(this, PuzzleActivity::class.java)
                    gameIntent.putExtra(PuzzleActivity.PUZZLE_ID, updatePuzzle)
                    loadIntent(gameIntent)
                }
            builder.create().show()
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Rebuilds the activity so the button choice and the dialog check run again after
        // returning from another screen.
        recreate()
    }

    // Ignores clicks that come within a second of the previous one
    private fun loadIntent(intent: Intent){
        // For example, a click at 5000 ms starts an activity, and a click at 5600 ms is dropped
        // because 600 < 1000. A click at 6000 ms goes through because 1000 is not below 1000.
        // Dropped clicks do not reset lastClickTime.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()
        startActivity(intent)
    }

    fun startGame(view: View) {
        val gameIntent = Intent(this, PuzzleActivity::class.java)
        gameIntent.putExtra(PuzzleActivity.PUZZLE_ID, puzzleCollection(this).getFirst())
        loadIntent(gameIntent)
    }

    fun continueGame(view: View) {
        val gameIntent = Intent(this, PuzzleActivity::class.java)
        gameIntent.putExtra(
            PuzzleActivity.PUZZLE_ID, appDatabase(this).continueDao().getLastLevel()!!
        )
        loadIntent(gameIntent)
    }

    fun selectTrack(view: View) {
        loadIntent(Intent(this, TrackSelectActivity::class.java))
    }

    fun loadAbout(view: View) {
        loadIntent(Intent(this, AboutActivity::class.java))
    }

    fun exitApplication(view: View) {
        // Finishes this activity and every activity below it in the same task.
        finishAffinity()
    }
}
