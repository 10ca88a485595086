/*
 * Drag shadow for a letter view that enlarges it from shelf tile size to board tile size. The size
 * set in onProvideShadowMetrics is kept for onDrawShadow, which runs after it.
 */
package ch.renlevo.sator

import android.graphics.Canvas
import android.graphics.Point
import android.view.View

class LetterShadow(v: View): View.DragShadowBuilder(v) {
    private lateinit var scaledSize: Point

    override fun onProvideShadowMetrics(size: Point, touch: Point) {
        // For example, a 120px board tile over an 80px shelf tile gives 1.5, so a 60px wide view
        // casts a 90px shadow.
        val scalingFactor = baseDimensions.boardTileSizePix.toFloat() / baseDimensions.shelfTileSizePix
        val shadowWidth = (view.width * scalingFactor).toInt()
        val shadowHeight = (view.height * scalingFactor).toInt()
        size.set(shadowWidth, shadowHeight)
        scaledSize = size
        // A touch point at the centre keeps the shadow centred on the finger.
        touch.set((shadowWidth*0.5f).toInt(),(shadowHeight*0.5f).toInt())
    }
    override fun onDrawShadow(canvas: Canvas) {
        // Scale the canvas to match the required size
        val scaleX = scaledSize.x.toFloat() / view.width
        val scaleY = scaledSize.y.toFloat() / view.height
        canvas.scale(scaleX, scaleY)

        // Draw the original view onto the scaled canvas
        view.draw(canvas)

    }
}
