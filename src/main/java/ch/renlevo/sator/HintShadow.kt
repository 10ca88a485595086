/*
 * Builds the drag shadow for a hint view, scaling a view sized for 35dp tiles up or down to the
 * board tile size in pixels. onProvideShadowMetrics must run first, because it stores the scaled
 * size that onDrawShadow reads back.
 */
package ch.renlevo.sator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Point
import android.util.TypedValue
import android.view.View
import androidx.core.content.ContextCompat

class HintShadow(v:View ):View.DragShadowBuilder(v){
    private lateinit var scaledSize: Point

    private fun dpToPx(dp: Float, context: Context): Int {
        val displayMetrics = context.resources.displayMetrics
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                displayMetrics
        ).toInt()
    }
    override fun onProvideShadowMetrics(size: Point, touch: Point) {
        val boardTileSizePx = dpToPx(35f, view.context)
        // For example, a 140px board tile with 105px per 35dp gives about 1.33, so a 90px wide
        // view casts a 120px shadow.
        val scalingFactor = baseDimensions.boardTileSizePix.toFloat() / boardTileSizePx
        val shadowWidth = (view.width * scalingFactor).toInt()
        val shadowHeight = (view.height * scalingFactor).toInt()
        size.set(shadowWidth, shadowHeight)
        scaledSize = size
        // The touch point sits three quarters across and at the bottom edge, so the shadow appears
        // mostly above and to the left of the finger.
        touch.set((shadowWidth*0.75f).toInt(),(shadowHeight*0.99f).toInt())
        // This colours the dragged view itself, not only its shadow.
        view.setBackgroundColor(ContextCompat.getColor(view.context, R.color.navigationBar)) // Set the background color

    }
    override fun onDrawShadow(canvas: Canvas) {
        val scaleX = scaledSize.x.toFloat() / view.width
        val scaleY = scaledSize.y.toFloat() / view.height
        canvas.scale(scaleX, scaleY)
        view.draw(canvas)

    }
}
