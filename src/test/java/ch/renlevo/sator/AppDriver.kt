package ch.renlevo.sator

import android.app.Activity
import android.content.ClipData
import android.content.ClipDescription
import android.content.Intent
import android.os.Looper
import android.view.DragEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers

/** Each test starts on a fresh install: the app's cached database and puzzle collection go. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
  @Before
  fun freshInstall() {
    for ((type, name) in listOf(AppDatabase::class.java to "INSTANCE", PuzzleDataCollection::class.java to "instance")) {
      val field = type.getDeclaredField(name).apply { isAccessible = true }
      (field.get(null) as? AppDatabase)?.close()
      field.set(null, null)
    }
  }
}

/** Drives the app as a user would under Robolectric: start from the launcher, run the looper. */
object AppDriver {
  val app get() = RuntimeEnvironment.getApplication()
  val db get() = appDatabase(app)

  /** Runs the main looper, and background work it waits for, until [done] holds. */
  fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (true) {
      shadowOf(Looper.getMainLooper()).idle()
      if (done()) return
      check(System.currentTimeMillis() < end) { "timed out" }
      Thread.sleep(10)
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }
  }

  fun idle(time: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(time)

  /** Starts the activity that [intent] names, lets its posted setup run and a second pass. */
  @Suppress("UNCHECKED_CAST")
  fun <T : Activity> start(intent: Intent): ActivityController<T> {
    val type = Class.forName(intent.component!!.className) as Class<T>
    return Robolectric.buildActivity(type, intent).setup().also { idle(Duration.ofSeconds(1)) }
  }

  /** Starts the manifest's MAIN/LAUNCHER activity and waits until its menu shows. */
  fun launch(): ActivityController<MainMenuActivity> {
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val controller = start<MainMenuActivity>(intent)
    idleUntil { controller.get().findViewById<View>(R.id.mainMenuLayout).isShown }
    return controller
  }

  /** The next activity the app asked to start, or null. */
  fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

  /** Clicks the view with [id] in [activity] and runs what the click posted. */
  fun click(activity: Activity, id: Int) {
    activity.findViewById<View>(id).performClick()
    idle()
  }

  /** Starts the activity the app asked for last. */
  fun <T : Activity> follow(): T = start<T>(nextStarted()!!).get()

  fun about() = start<AboutActivity>(Intent(app, AboutActivity::class.java)).get()

  fun tracks() = start<TrackSelectActivity>(Intent(app, TrackSelectActivity::class.java)).get()

  fun levels(track: String) = start<LevelSelectActivity>(
      Intent(app, LevelSelectActivity::class.java).putExtra(LevelSelectActivity.TRACK_ID, track)).get()

  /** Waits until [puzzle] has set up its board. */
  fun awaitBoard(puzzle: PuzzleActivity): PuzzleActivity {
    idleUntil { puzzle.findViewById<TextView>(R.id.puzzleName).text.isNotEmpty() }
    return puzzle
  }

  /** Opens [name] in PuzzleActivity as the app does and waits until its board is set up. */
  fun openPuzzle(name: String): PuzzleActivity = awaitBoard(
      start<PuzzleActivity>(Intent(app, PuzzleActivity::class.java).putExtra(PuzzleActivity.PUZZLE_ID, name)).get())

  fun tiles(activity: Activity): Array<Array<TileView>> =
      ReflectionHelpers.getField(activity.findViewById<BoardView>(R.id.boardView), "tileViews")

  fun shelf(activity: Activity): List<TileView> =
      ReflectionHelpers.getField(activity.findViewById<ShelfView>(R.id.shelfView), "letterViews")

  fun shelfLetters(activity: Activity) = shelf(activity).map { it.value }.sorted().joinToString("")

  fun boardText(activity: Activity) =
      tiles(activity).joinToString("/") { row ->
        row.joinToString("") { if (it.tileType == TileView.TileType.NO_TILE) "#" else it.value }
      }

  /** A drag event as the system hands it to a view's drag listener. */
  fun dragEvent(action: Int, text: String, result: Boolean = false): DragEvent {
    val event = ReflectionHelpers.callConstructor(DragEvent::class.java)
    val mime = if (text == "HINT") ClipDescription.MIMETYPE_TEXT_HTML else ClipDescription.MIMETYPE_TEXT_PLAIN
    ReflectionHelpers.setField(event, "mAction", action)
    ReflectionHelpers.setField(event, "mDragResult", result)
    ReflectionHelpers.setField(event, "mClipDescription", ClipDescription(text, arrayOf(mime)))
    ReflectionHelpers.setField(event, "mClipData", ClipData(text, arrayOf(mime), ClipData.Item(text)))
    return event
  }

  /** Delivers [event] to [view]'s own drag listener and returns its answer. */
  fun deliver(view: View, event: DragEvent): Boolean {
    val info = ReflectionHelpers.getField<Any>(view, "mListenerInfo")
    val listener = ReflectionHelpers.getField<View.OnDragListener?>(info, "mOnDragListener") ?: return false
    return listener.onDrag(view, event)
  }

  /**
   * Drags [source] (a shelf or board tile, or the hint button) onto [target] as the system does:
   * the touch starts the drag, both views hear it start, the target takes the drop if it accepted
   * the drag, and both hear it end with that result. Returns whether the drop was taken.
   */
  fun drag(source: View, target: View): Boolean {
    val text = (source as? TileView)?.value ?: "HINT"
    val touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0)
    if (!shadowOf(source).onTouchListener.onTouch(source, touch)) return false
    deliver(source, dragEvent(DragEvent.ACTION_DRAG_STARTED, text))
    val dropped = deliver(target, dragEvent(DragEvent.ACTION_DRAG_STARTED, text)) &&
        deliver(target, dragEvent(DragEvent.ACTION_DROP, text))
    deliver(target, dragEvent(DragEvent.ACTION_DRAG_ENDED, text, dropped))
    deliver(source, dragEvent(DragEvent.ACTION_DRAG_ENDED, text, dropped))
    idle()
    return dropped
  }

  /** Drags the shelf letter [letter] onto the board tile at [row], [col]. */
  fun place(activity: Activity, row: Int, col: Int, letter: Char): Boolean =
      drag(shelf(activity).first { it.value == letter.toString() }, tiles(activity)[row][col])

  /** Places the letters of [solution] (row-major, the puzzle's solve string) on every empty tile. */
  fun solve(activity: Activity, solution: String) {
    val tiles = tiles(activity)
    for (i in solution.indices) {
      val tile = tiles[i / tiles.size][i % tiles.size]
      if (tile.tileType == TileView.TileType.PLAY_TILE && tile.value == "_") place(activity, i / tiles.size, i % tiles.size, solution[i])
    }
  }

  /** The ids (resource names) of [root]'s visible views, with the text of those that show one. */
  fun visibleViews(root: View): List<String> {
    if (!root.isShown) return emptyList()
    val name = if (root.id > 0) runCatching { root.resources.getResourceEntryName(root.id) }.getOrNull() else null
    val text = (root as? TextView)?.text?.toString()
    val here = listOfNotNull(name?.let { if (text.isNullOrEmpty()) it else "$it: $text" })
    val children = (root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { visibleViews(g.getChildAt(it)) } }
    return here + (children ?: emptyList())
  }
}
