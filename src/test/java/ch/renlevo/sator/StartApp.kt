package ch.renlevo.sator

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts the app from its launcher entry and prints the main menu's visible views (README). */
@RunWith(RobolectricTestRunner::class)
class StartApp {
  @Test
  fun start() {
    val menu = AppDriver.launch().get()
    println("Started ${menu.javaClass.simpleName}; visible views:")
    AppDriver.visibleViews(menu.window.decorView).forEach { println("  $it") }
  }
}
