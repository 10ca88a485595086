/*
 * Drives the main menu under Robolectric from a fresh install. It checks which buttons show for a
 * given progress, and what Start, Continue, About and Exit start or finish. It also covers the
 * one-time replay offer for a solved help puzzle and the back button on each screen. Progress is
 * set up through the DAOs before each launch, and started activities are read from the queue of
 * intents the app asked for.
 */
package ch.renlevo.sator

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import ch.renlevo.sator.AppDriver.app
import ch.renlevo.sator.AppDriver.click
import ch.renlevo.sator.AppDriver.db
import ch.renlevo.sator.AppDriver.idle
import ch.renlevo.sator.AppDriver.idleUntil
import ch.renlevo.sator.AppDriver.launch
import ch.renlevo.sator.AppDriver.nextStarted
import ch.renlevo.sator.AppDriver.openPuzzle
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class MenuTest : AppTest() {
  /**
   * Resource names of those of the four menu views that are shown, in list order, so assertions
   * compare readable names.
   */
  private fun shown(menu: MainMenuActivity) =
      listOf(R.id.mainMenuStart, R.id.mainMenuContinue, R.id.mainMenuLevelSelect, R.id.completedIcon)
          .filter { menu.findViewById<View>(it).isShown }
          .map { menu.resources.getResourceEntryName(it) }

  @Test
  fun launcherLoadsThenShowsTheButtonsThatProgressAllows() {
    // Only create runs here, without the setup and idling that launch does, so the loading layout
    // is still up and the menu is hidden.
    val loading = Robolectric.buildActivity(MainMenuActivity::class.java).create().get()
    assertEquals(View.VISIBLE, loading.findViewById<View>(R.id.mainMenuLoadingLayout).visibility)
    assertEquals(View.GONE, loading.findViewById<View>(R.id.mainMenuLayout).visibility)

    val first = launch().get()
    assertEquals(View.GONE, first.findViewById<View>(R.id.mainMenuLoadingLayout).visibility)
    assertEquals(listOf("mainMenuStart"), shown(first))
    assertFalse(hasFullVersion(app))

    puzzleCollection(app)
    db.puzzleEntryDao().markSolved("First Square")
    // Solving First Square swaps Start for Continue and Level Select.
    assertEquals(listOf("mainMenuContinue", "mainMenuLevelSelect"), shown(launch().get()))

    db.puzzleEntryDao().getUnsolvedPuzzles().forEach { db.puzzleEntryDao().markSolved(it) }
    db.inAppNotificationDao().insert(InAppNotification(app.getString(R.string.new_hint_system)))
    assertEquals(listOf("mainMenuContinue", "mainMenuLevelSelect", "completedIcon"), shown(launch().get()))
  }

  @Test
  fun startOpensTheFirstPuzzleAndTapsWithinASecondAreDropped() {
    val menu = launch().get()
    click(menu, R.id.mainMenuStart)
    val intent = nextStarted()!!
    assertEquals(PuzzleActivity::class.java.name, intent.component!!.className)
    assertEquals("How to Play", intent.getStringExtra(PuzzleActivity.PUZZLE_ID))

    // At 999 ms after the first tap, a second tap starts nothing. One more millisecond makes a
    // full second, after which the About tap is accepted.
    idle(Duration.ofMillis(999))
    click(menu, R.id.mainMenuStart)
    assertNull(nextStarted())
    idle(Duration.ofMillis(1))
    click(menu, R.id.mainMenuAbout)
    assertEquals(AboutActivity::class.java.name, nextStarted()!!.component!!.className)
  }

  @Test
  fun continueOpensTheLastOpenedPuzzle() {
    openPuzzle("Frame").finish()
    // Waits until the last opened level reads back as Frame before relaunching.
    idleUntil { db.continueDao().getLastLevel() == "Frame" }
    // First Square is solved so that the menu shows Continue, as in the first test.
    db.puzzleEntryDao().markSolved("First Square")
    val menu = launch().get()
    click(menu, R.id.mainMenuContinue)
    assertEquals("Frame", nextStarted()!!.getStringExtra(PuzzleActivity.PUZZLE_ID))
  }

  @Test
  fun solvedHelpPuzzleIsOfferedForReplayOnce() {
    puzzleCollection(app)
    db.playedTileDao().insert(PlayedTile("How to Play", 0, 1, "O"))
    db.puzzleEntryDao().markSolved("How to Play")
    launch()
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    assertTrue(dialog.isShowing)
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idle()
    assertTrue(db.playedTileDao().getPlayedTiles("How to Play").isEmpty())
    assertEquals("How to Play", nextStarted()!!.getStringExtra(PuzzleActivity.PUZZLE_ID))

    openPuzzle("How to Play")
    assertTrue(db.inAppNotificationDao().hasNotification(app.getString(R.string.new_hint_system)))
    // After the dialog is dismissed, a fresh launch shows no new one. The latest dialog is still
    // the first, so the offer is made once.
    dialog.dismiss()
    launch()
    assertEquals(dialog, ShadowDialog.getLatestDialog())
  }

  @Test
  fun backLeavesEveryScreenAndExitClosesTheApp() {
    puzzleCollection(app)
    val screens = listOf(AppDriver.about(), AppDriver.tracks(), AppDriver.levels("Beginner"), openPuzzle("Frame"))
    for (screen in screens) {
      click(screen, R.id.backButton)
      // The screen's class name is the failure message, naming the screen that stayed open.
      assertTrue(screen.javaClass.simpleName, screen.isFinishing)
    }
    val menu = launch().get()
    click(menu, R.id.mainMenuExit)
    assertTrue(menu.isFinishing)
  }
}
