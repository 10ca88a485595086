/*
 * Checks the track selection, level selection and about screens, along with the free/full version
 * split. Progress, hints and purchases are written straight into the DAOs, and then each screen's
 * child rows and constraint layout params are read. The billing client in this build answers every
 * buy click with BILLING_UNAVAILABLE, so the full version comes only from a PurchaseEntry inserted
 * directly, and that entry hides the banner and unlocks the full-only track.
 */
package ch.renlevo.sator

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import ch.renlevo.sator.AppDriver.about
import ch.renlevo.sator.AppDriver.app
import ch.renlevo.sator.AppDriver.click
import ch.renlevo.sator.AppDriver.db
import ch.renlevo.sator.AppDriver.follow
import ch.renlevo.sator.AppDriver.levels
import ch.renlevo.sator.AppDriver.nextStarted
import ch.renlevo.sator.AppDriver.tracks
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class SelectTest : AppTest() {
  /**
   * Collects the direct children of the container that have type T, in layout order.
   */
  private inline fun <reified T : View> rows(activity: Activity, container: Int): List<T> {
    val group = activity.findViewById<ViewGroup>(container)
    return (0 until group.childCount).map { group.getChildAt(it) }.filterIsInstance<T>()
  }

  private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

  private fun bannerShown(activity: Activity) = activity.findViewById<View>(R.id.freeVersionBanner).isShown

  /**
   * Writes the purchase row straight into the database without going through billing.
   */
  private fun buyFullVersion() = db.purchaseDao().insert(PurchaseEntry(fullVersionSkuName(app)))

  @Test
  fun trackSelectionListsTracksWithProgressAndOpensTheirLevels() {
    puzzleCollection(app)
    db.puzzleEntryDao().markSolved("First Square")
    click(AppDriver.launch().get(), R.id.mainMenuLevelSelect)
    val screen = follow<TrackSelectActivity>()
    val rows = rows<TrackSelectView>(screen, R.id.trackSelectionContainer)
    assertEquals(listOf("Beginner", "Explorer", "Master"), rows.map { text(it, R.id.trackName) })
    assertEquals(listOf("Easy", "Medium", "Hard"), rows.map { text(it, R.id.difficultyRating) })
    // Beginner holds two puzzles with one solved, which shows as 50%.
    assertEquals(listOf("50% completed", "0% completed", "0% completed"), rows.map { text(it, R.id.completionScore) })
    assertEquals(R.drawable.track_beginner, shadowOf(rows[0].findViewById<ImageView>(R.id.trackImage).drawable).createdFromResId)

    val banner = screen.findViewById<View>(R.id.freeVersionBanner)
    assertTrue(banner.isShown)
    // The banner is chained between rows 1 and 2 by topToBottom constraints, so it sits above the
    // Master row.
    assertEquals(rows[1].id, (banner.layoutParams as ConstraintLayout.LayoutParams).topToBottom)
    assertEquals(banner.id, (rows[2].layoutParams as ConstraintLayout.LayoutParams).topToBottom)

    rows[1].performClick()
    assertEquals("Explorer", follow<LevelSelectActivity>().findViewById<TextView>(R.id.trackName).text)
  }

  @Test
  fun levelSelectionShowsCompletionHintsAndTheAward() {
    puzzleCollection(app)
    db.playedTileDao().insert(PlayedTile("How to Play", 0, 1, "O", true))
    db.playedTileDao().insert(PlayedTile("How to Play", 2, 0, "N"))
    db.puzzleEntryDao().markSolved("How to Play")
    val screen = levels("Beginner")
    assertEquals("Beginner", screen.findViewById<TextView>(R.id.trackName).text)
    val rows = rows<LevelSelectView>(screen, R.id.levelSelectionContainer)
    // Only the tile inserted with true is counted, giving "Hints: 1"; the unsolved puzzle shows an
    // empty status.
    assertEquals(listOf("Completed\n(Hints: 1)", ""), rows.map { text(it, R.id.completionStatus) })
    // The award stays hidden until both Beginner puzzles are solved.
    assertFalse(screen.findViewById<View>(R.id.completionAward).isShown)
    rows[1].performClick()
    assertEquals("First Square", nextStarted()!!.getStringExtra(PuzzleActivity.PUZZLE_ID))

    db.puzzleEntryDao().markSolved("First Square")
    assertTrue(levels("Beginner").findViewById<View>(R.id.completionAward).isShown)
  }

  @Test
  fun fullVersionOnlyTracksOpenOnlyTheirFirstPuzzleWhenFree() {
    puzzleCollection(app)
    val screen = levels("Master")
    val rows = rows<LevelSelectView>(screen, R.id.levelSelectionContainer)
    assertTrue(bannerShown(screen))
    assertEquals(rows[0].id, (screen.findViewById<View>(R.id.freeVersionBanner).layoutParams as ConstraintLayout.LayoutParams).topToBottom)
    // Without the full version, rows after the first are grey and start nothing when clicked.
    assertEquals(Color.GRAY, rows[1].findViewById<TextView>(R.id.levelName).currentTextColor)
    rows[1].performClick()
    assertNull(nextStarted())
    rows[0].performClick()
    assertEquals("Noble Lane", nextStarted()!!.getStringExtra(PuzzleActivity.PUZZLE_ID))
  }

  @Test
  fun aboutShowsVersionBannerAndOpensTheLicence() {
    click(AppDriver.launch().get(), R.id.mainMenuAbout)
    val screen = follow<AboutActivity>()
    assertEquals("1.0 (debug)", screen.findViewById<TextView>(R.id.versionString).text)
    assertTrue(bannerShown(screen))
    click(screen, R.id.licenseButton)
    val intent = nextStarted()!!
    assertEquals(Intent.ACTION_VIEW, intent.action)
    assertEquals(app.getString(R.string.urlCCLicense), intent.dataString)
  }

  @Test
  fun buyingGoesThroughBillingWhichAnswersUnpaid() {
    puzzleCollection(app)
    for (screen in listOf(about(), tracks(), levels("Master"))) {
      // The reset makes sure the latest toast comes from this click.
      ShadowToast.reset()
      click(screen, R.id.buyButton)
      // launchBillingFlow answers with code 3 and this message, and the toast reports both.
      assertEquals("Error receiving billing options (code: 3): Billing is not available in this build.",
          ShadowToast.getTextOfLatestToast())
      assertFalse(hasFullVersion(app))
      assertTrue(bannerShown(screen))
    }
  }

  @Test
  fun theFullVersionUnlocksTheFullOnlyTracks() {
    buyFullVersion()
    // With the purchase row stored, the banner is hidden on all three screens.
    assertFalse(bannerShown(about()))
    assertFalse(bannerShown(tracks()))
    val screen = levels("Master")
    assertFalse(bannerShown(screen))
    rows<LevelSelectView>(screen, R.id.levelSelectionContainer)[1].performClick()
    // The second Master puzzle is now open, and continue from Noble Lane leads to it.
    assertEquals("Pond Life", nextStarted()!!.getStringExtra(PuzzleActivity.PUZZLE_ID))

    val puzzle = AppDriver.openPuzzle("Noble Lane")
    click(puzzle, R.id.puzzleContinue)
    assertEquals("Pond Life", nextStarted()!!.getStringExtra(PuzzleActivity.PUZZLE_ID))
  }
}
