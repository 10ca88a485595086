/*
 * Draws one letter tile for the board or the shelf from three inflated child views: a background
 * image, a text view and a border image. tileType chooses shelf or board sizes. Together with the
 * isValid, isSolved and isHighlighted flags it also decides text, colors and background. Each
 * setter and mark method changes state and then calls updateStyles, which rebuilds the whole look
 * from that state. The constructor resolves all colors before inflating the layout and only then
 * sizes and styles the children, because every later step looks them up by id.
 */
package ch.renlevo.sator

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

class TileView : ConstraintLayout {

    /**
     * Only SHELF_TILE selects shelf sizes; all other types share board sizes and differ only in
     * style.
     */
    enum class TileType {
        NO_TILE,
        LOCKED_TILE,
        PLAY_TILE,
        SHELF_TILE,
        HINT_TILE
    }

    private val borderColor: Int
    private val solvedColor: Int
    private val invalidColor: Int

    private val highlightColor: Int

    private val lockedTextColor: Int
    private val solvedTextColor: Int
    private val unlockedTextColor: Int

    /**
     * The placeholder string board_empty_tile marks an empty tile: it is shown as blank text and
     * keeps canBeMoved false. Assigning a value restyles the tile.
     */
    var value: String = context.getString(R.string.board_empty_tile)
        set(newValue) {
            field = newValue
            updateStyles()
        }

    /**
     * Setting the same type does nothing. Sizes are recomputed only when switching into or out of
     * SHELF_TILE, since every other pair of types uses board sizes; styles are refreshed on each
     * real change.
     */
    var tileType: TileType = TileType.LOCKED_TILE
        set(newType) {
            if(newType == field) {
                return
            }
            val updateSizes = newType == TileType.SHELF_TILE || field == TileType.SHELF_TILE

            field = newType

            if (updateSizes) {
                updateSizes()
            }

            updateStyles()
        }

    /**
     * Style flags read by updateStyles; a new tile is valid, not highlighted and not solved.
     */
    private var isValid = true
    private var isHighlighted = false
    private var isSolved = false

    constructor(context: Context) : super(context) {

        borderColor = ContextCompat.getColor(context, R.color.tile_border)
        solvedColor = ContextCompat.getColor(context, R.color.solved_tile_background)
        invalidColor = ContextCompat.getColor(context, R.color.invalid_tile_background)

        highlightColor = ContextCompat.getColor(context, R.color.highlight_tile_background)

        lockedTextColor = ContextCompat.getColor(context, R.color.locked_tile_text)
        solvedTextColor = ContextCompat.getColor(context, R.color.solved_tile_text)
        unlockedTextColor = ContextCompat.getColor(context, R.color.unlocked_tile_text)

        inflate(context, R.layout.view_tile, this)

        updateSizes()
        updateStyles()
    }

    private fun updateSizes() {
        when (tileType) {
            TileType.SHELF_TILE -> setShelfSizes()
            else -> setBoardSizes()
        }
    }

    /**
     * Makes the background a square of shelfTileSizePix shifted by one line width so the border
     * shows around it. The border is tile plus two lines plus shadow wide, with right and bottom
     * padding of the shadow size, so its color fills tile plus two lines: a tile of 40, lines of 2
     * and a shadow of 3 give a 47 pixel border with a 44 pixel colored area.
     */
    private fun setShelfSizes() {
        findViewById<ImageView>(R.id.board_tile_background).layoutParams.width = baseDimensions.shelfTileSizePix
        findViewById<ImageView>(R.id.board_tile_background).layoutParams.height = baseDimensions.shelfTileSizePix
        findViewById<ImageView>(R.id.board_tile_background).translationX = baseDimensions.shelfLineSize
        findViewById<ImageView>(R.id.board_tile_background).translationY = baseDimensions.shelfLineSize

        findViewById<TextView>(R.id.board_tile_text).setTextSize(TypedValue.COMPLEX_UNIT_PX, baseDimensions.shelfTileLetterSize)
        findViewById<TextView>(R.id.board_tile_text).translationX = baseDimensions.shelfLineSize
        findViewById<TextView>(R.id.board_tile_text).translationY = baseDimensions.shelfLineSize

        val borderSize = baseDimensions.shelfTileSizePix + 2 * baseDimensions.shelfLineSizePix + baseDimensions.shelfShadowSizePix
        findViewById<ImageView>(R.id.board_tile_border).layoutParams.width = borderSize
        findViewById<ImageView>(R.id.board_tile_border).layoutParams.height = borderSize
        findViewById<ImageView>(R.id.board_tile_border).setPadding(0, 0, baseDimensions.shelfShadowSizePix, baseDimensions.shelfShadowSizePix)
    }

    /**
     * Same layout as setShelfSizes, using the board dimensions.
     */
    private fun setBoardSizes() {
        findViewById<ImageView>(R.id.board_tile_background).layoutParams.width = baseDimensions.boardTileSizePix
        findViewById<ImageView>(R.id.board_tile_background).layoutParams.height = baseDimensions.boardTileSizePix
        findViewById<ImageView>(R.id.board_tile_background).translationX = baseDimensions.boardLineSize
        findViewById<ImageView>(R.id.board_tile_background).translationY = baseDimensions.boardLineSize

        findViewById<TextView>(R.id.board_tile_text).setTextSize(TypedValue.COMPLEX_UNIT_PX, baseDimensions.boardTileLetterSize)
        findViewById<TextView>(R.id.board_tile_text).translationX = baseDimensions.boardLineSize
        findViewById<TextView>(R.id.board_tile_text).translationY = baseDimensions.boardLineSize

        val borderSize = baseDimensions.boardTileSizePix + 2 * baseDimensions.boardLineSizePix + baseDimensions.boardShadowSizePix
        findViewById<ImageView>(R.id.board_tile_border).layoutParams.width = borderSize
        findViewById<ImageView>(R.id.board_tile_border).layoutParams.height = borderSize
        findViewById<ImageView>(R.id.board_tile_border).setPadding(0, 0, baseDimensions.boardShadowSizePix, baseDimensions.boardShadowSizePix)
    }

    /**
     * Fills the background with the solved color directly without touching any flag, so the next
     * updateStyles call, such as setExited, brings back the state-based look.
     */
    fun setEntered() {
        findViewById<ImageView>(R.id.board_tile_background).setBackgroundColor(solvedColor)
        findViewById<ImageView>(R.id.board_tile_background).invalidate()
    }

    fun setExited() {
        updateStyles()
    }

    fun canBePlayedOn(): Boolean {
        return tileType == TileType.PLAY_TILE
    }

    fun canBeMoved(): Boolean {
        // Only play tiles holding a real letter, not the empty placeholder, can be moved.
        return (tileType == TileType.PLAY_TILE && value != context.getString(R.string.board_empty_tile))
    }

    fun markValid(valid: Boolean) {
        // Marking validity also clears isSolved, so a solved look must be set again through
        // markSolved.
        isValid = valid
        isSolved = false
        updateStyles()
    }

    fun markIsHint() {
        tileType = TileType.HINT_TILE
        updateStyles()
    }
    fun highlight() {
        isHighlighted = true
        updateStyles()
    }

    fun markSolved(solved: Boolean) {
        isSolved = solved
        updateStyles()
    }

    private fun determineTextValue(): String {

        return if (tileType == TileType.NO_TILE || value == context.getString(R.string.board_empty_tile)) {
            ""
        } else {
            value
        }
    }

    /**
     * Solved overrides the type; otherwise only LOCKED_TILE uses the locked color and every other
     * type the unlocked one.
     */
    private fun determineTextColor(): Int {
        if (isSolved) {
            return solvedTextColor
        }
        return if (tileType == TileType.LOCKED_TILE) {
            lockedTextColor
        } else {
            unlockedTextColor
        }
    }

    private fun determineBorderColor(): Int {
        if (tileType == TileType.NO_TILE) {
            return Color.TRANSPARENT
        }

        return borderColor
    }

    /**
     * Checks run in fixed priority: NO_TILE, then valid and solved, then invalid, then hint, then
     * highlighted, then the default drawable. A hint tile marked invalid therefore shows
     * invalidColor, and an invalid tile never shows solvedColor even when isSolved is set.
     */
    private fun setTileBackground(image: ImageView) {
        // Clears any earlier image, because an ImageView draws its image over its background and a
        // previous tile_background would hide the colors set below.
        image.setImageResource(0)
        if (tileType == TileType.NO_TILE) {
            image.setBackgroundColor(Color.TRANSPARENT)
        } else if (isValid && isSolved) {
            image.setBackgroundColor(solvedColor)
        } else if (!isValid) {
            image.setBackgroundColor(invalidColor)
        } else if (tileType == TileType.HINT_TILE) {
            image.setBackgroundColor(solvedColor)
        } else if (isHighlighted) {
            image.setBackgroundColor(highlightColor)
        } else {
            image.setImageResource(R.drawable.tile_background)
        }
    }

    /**
     * Rebuilds text, text color, border and background from tileType, value and the flags; it
     * relies on the layout already being inflated.
     */
    private fun updateStyles() {

        findViewById<TextView>(R.id.board_tile_text).text = determineTextValue()
        findViewById<TextView>(R.id.board_tile_text).setTextColor(determineTextColor())

        val borderColor = determineBorderColor()

        findViewById<ImageView>(R.id.board_tile_border).setImageDrawable(ColorDrawable(borderColor))
        if (borderColor == Color.TRANSPARENT) {
            findViewById<ImageView>(R.id.board_tile_border).setBackgroundColor(determineBorderColor()) // clear the border color by overwriting with transparent
        }

        setTileBackground(findViewById<ImageView>(R.id.board_tile_background))
    }
}
