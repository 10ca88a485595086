/*
 * Builds the scrolling list of puzzle tracks once the screen has laid out. onCreate waits 50 ms
 * and then posts listTracks to the container, so the list is built after a layout pass. listTracks
 * walks the tracks in order and creates a TrackSelectView for each. It chains each view under the
 * previous one with a ConstraintSet, and puts the free-version banner before the first full-only
 * track when the full version is not owned. Taps open LevelSelectActivity through loadIntent,
 * which throttles them with lastClickTime; returning to the screen and the purchase callback both
 * call recreate.
 */
package ch.renlevo.sator

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.view.View
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.ViewCompat

class TrackSelectActivity : AppCompatActivity() {
    /**
     * Holds the elapsedRealtime of the last started intent; it starts at 0, so the first tap
     * passes.
     */
    private var lastClickTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_track_select)
        val handler = Handler()
        handler.postDelayed({
            val layout: ConstraintLayout = findViewById(R.id.trackSelectionContainer)
            layout.post { listTracks() }
        }, 50)
    }

    // Rebuild the track list when navigating back to this screen.
    override fun onRestart() {
        super.onRestart()

        // recreate inflates the layout again and reruns onCreate, so completion scores reflect
        // progress made since the screen was left, and views added earlier are not stacked twice.
        recreate()
    }

    fun goBack(@Suppress("UNUSED_PARAMETER") view: View) {
        onBackPressed()
    }

    // Start the intent only if 1000ms passed since the last intent was started.
    private fun loadIntent(intent: Intent) {
        // Example: last start at 5000 ms and now 5600 ms gives 600, so the tap is dropped; at 6000
        // ms the difference is exactly 1000 and the intent starts.
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
            return
        }
        lastClickTime = SystemClock.elapsedRealtime()
        startActivity(intent)
    }

    fun listTracks() {
        val layout: ConstraintLayout = findViewById(R.id.trackSelectionContainer)

        // ID of the last view in the list. For the first item, the spacer is used as an anchor.
        var prevViewId = findViewById<ConstraintLayout>(R.id.trackSelectionStart).id
        // Picks the single top margin for the first row of a group; it is reset after the banner
        // so the track under it also gets a single margin.
        var isFirst = true
        var bannerShown = false
        // The first track not reported complete by the database, used as the auto-scroll target.
        var firstUndone: TrackSelectView? = null
        for (track in puzzleCollection(this).tracks) {

            // Add free version banner before the first full-version-only track.
            if (!hasFullVersion(this) && track.fullOnly && !bannerShown) {

                // Display the free version banner.
                val freeVersion = findViewById<ConstraintLayout>(R.id.freeVersionBanner)
                freeVersion.visibility = View.VISIBLE
                val freeVersionConstraints = ConstraintSet()
                // Cloning copies the constraints already on the layout, so applying this set keeps
                // the rows placed before it.
                freeVersionConstraints.clone(layout)
                freeVersionConstraints.connect(freeVersion.id, ConstraintSet.TOP, prevViewId, ConstraintSet.BOTTOM)
                freeVersionConstraints.applyTo(layout)
                layout.invalidate()

                prevViewId = freeVersion.id
                bannerShown = true
                isFirst = true
            }

            val view = TrackSelectView(track, packageName, this)
            // Once a view is stored, later tracks skip the completion query because of the null
            // check.
            if (firstUndone == null && !appDatabase(this).puzzleEntryDao().isTrackCompleted(track.trackName)) {
                firstUndone = view
            }

            // Position the view.
            view.id = ViewCompat.generateViewId()
            // A width of 0 means match constraints, so with START and END tied to the parent the
            // row spans the full width.
            var layoutParams = ConstraintLayout.LayoutParams(0, ConstraintLayout.LayoutParams.WRAP_CONTENT)
            if (isFirst) {
                isFirst = false
                layoutParams.topMargin = resources.getDimensionPixelSize(R.dimen.track_select_margin)
            } else {
                // Rows after the first in a group get twice the margin: with a margin of 8 px, the
                // first row gets 8 and the rest get 16.
                layoutParams.topMargin = 2 * resources.getDimensionPixelSize(R.dimen.track_select_margin)
            }
            view.layoutParams = layoutParams

            // Touch events.
            view.setOnClickListener {
                // Each listener captures its own loop track, so every row opens its own track
                // name.
                val intent = Intent(this, LevelSelectActivity::class.java)
                intent.putExtra(LevelSelectActivity.TRACK_ID, track.trackName)
                loadIntent(intent)
            }
            view.isClickable = true
            // The view is added before the clone so that the set contains it and applyTo finds it
            // among the layout's children.
            layout.addView(view)

            // Position the added view.
            val newTrackConstraints = ConstraintSet()
            newTrackConstraints.clone(layout)
            newTrackConstraints.connect(view.id, ConstraintSet.TOP, prevViewId, ConstraintSet.BOTTOM)
            newTrackConstraints.connect(view.id, ConstraintSet.START, ConstraintSet.PARENT_ID,
                ConstraintSet.START)
            newTrackConstraints.connect(view.id, ConstraintSet.END, ConstraintSet.PARENT_ID,
                ConstraintSet.END)
            newTrackConstraints.applyTo(layout)
            // The next row, or the banner, anchors to the bottom of this one.
            prevViewId = view.id
        }

        if (null != firstUndone) {
            // Focus first non-completed track.
            val scrollView = findViewById<ScrollView>(R.id.scrollViewTracks)
            // A non-null val copy of the var lets the delayed lambda use it without a null check.
            val firstUndoneView: TrackSelectView = firstUndone
            // The 400 ms delay lets layout assign the row its top, which is measured within the
            // container, before scrolling from 0 to it over 600 ms.
            scrollView.postDelayed({
                val animation = ObjectAnimator.ofInt(scrollView, "scrollY",
                    0, firstUndoneView.top)
                animation.duration = 600
                animation.start()
            }, 400)
        }
    }

    fun showPurchase(@Suppress("UNUSED_PARAMETER") view: View) {
        // When the dialog invokes the callback, recreate rebuilds the list, so the banner and
        // full-only tracks follow the current version state.
        showPurchaseDialog(this) {
            recreate()
        }
    }
}
