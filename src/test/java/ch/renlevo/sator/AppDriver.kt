package ch.renlevo.sator

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Drives the app as a user would under Robolectric: start from the launcher, run the looper. */
object AppDriver {
  val app get() = RuntimeEnvironment.getApplication()

  /** Runs the main looper, and background work it waits for, until [done] holds. */
  fun idleUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (true) {
      shadowOf(Looper.getMainLooper()).idle()
      if (done()) return
      check(System.currentTimeMillis() < end) { "timed out" }
      Thread.sleep(10)
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
    }
  }

  /** Starts the activity that [intent] names and lets its posted setup run. */
  @Suppress("UNCHECKED_CAST")
  fun <T : Activity> start(intent: Intent): ActivityController<T> {
    val type = Class.forName(intent.component!!.className) as Class<T>
    return Robolectric.buildActivity(type, intent).setup()
  }

  /** Starts the manifest's MAIN/LAUNCHER activity and waits until its menu shows. */
  fun launch(): ActivityController<MainMenuActivity> {
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    val controller = start<MainMenuActivity>(intent)
    idleUntil { controller.get().findViewById<View>(R.id.mainMenuLayout).isShown }
    return controller
  }

  /** The ids (resource names) of [root]'s visible views, with the text of those that show one. */
  fun visibleViews(root: View): List<String> {
    if (!root.isShown) return emptyList()
    val name = if (root.id > 0) runCatching { root.resources.getResourceEntryName(root.id) }.getOrNull() else null
    val text = (root as? android.widget.TextView)?.text?.toString()
    val here = listOfNotNull(name?.let { if (text.isNullOrEmpty()) it else "$it: $text" })
    val children = (root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { visibleViews(g.getChildAt(it)) } }
    return here + (children ?: emptyList())
  }
}
