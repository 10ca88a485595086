/*
 * Computes pixel sizes for board and shelf tiles from the container size. It stores them in one
 * shared mutable BaseDimensions object, which each call to updateBaseDimensions overwrites. Shelf
 * tiles are sized first from the width. The board then gets the height left after the shelf rows,
 * capped by the width.
 */
package ch.renlevo.sator

import android.content.res.Resources

data class BaseDimensions(
    var boardTileSizePix:     Int = 0,   // Pixel size of a tile on the board
    var boardTileLetterSize:   Float = 0F,  // Letter size on a board tile
    var boardLineSize:         Float = 0F,
    var boardLineSizePix:      Int = 0,  // pixel
    var shelfLineSize:         Float = 0F,
    var shelfLineSizePix:      Int = 0,  // pixel
    var shelfTileSizePix:      Int = 0,     // Pixel size of a tile in the shelf
    var shelfTileLetterSize:   Float = 0F,  // Letter size on a shelf tile
    var boardShadowSizePix:   Int = 0,
    var shelfShadowSizePix:   Int = 0
)

val baseDimensions: BaseDimensions = BaseDimensions()

fun updateBaseDimensions(resources:Resources, containerWidthPix: Int, containerHeightPix: Int, boardSize: Int, nrShelfTiles: Int) {
    baseDimensions.boardLineSize = resources.getDimension(R.dimen.board_line_size)
    baseDimensions.boardLineSizePix = resources.getDimensionPixelSize(R.dimen.board_line_size)
    baseDimensions.shelfLineSize = resources.getDimension(R.dimen.shelf_line_size)
    baseDimensions.shelfLineSizePix = resources.getDimensionPixelSize(R.dimen.shelf_line_size)
    baseDimensions.boardShadowSizePix = resources.getDimensionPixelSize(R.dimen.board_tile_shadow_size)
    baseDimensions.shelfShadowSizePix = resources.getDimensionPixelSize(R.dimen.shelf_tile_shadow_size)

    val spaceAvailableForBoardWidth: Int = containerWidthPix - (resources.getDimensionPixelSize(R.dimen.board_margin) * 2)
    /**
     * The shelf shows at most 8 tiles per line. With zero shelf tiles, the integer division below
     * throws ArithmeticException.
     */
    val nrShelfTilesPerLine = Math.min(nrShelfTiles,8)

    /**
     * Takes the width minus one line for each gap and edge, splits it evenly and caps it at the
     * max size. For example, 1000 px wide with 8 tiles and 4 px lines gives (1000-36)/8 = 120.
     */
    val shelfTileSize = Math.min((spaceAvailableForBoardWidth - (nrShelfTilesPerLine + 1) * baseDimensions.shelfLineSizePix) / nrShelfTilesPerLine,
                resources.getDimensionPixelSize(R.dimen.shelf_tile_max_size))

    baseDimensions.shelfTileSizePix = shelfTileSize
    baseDimensions.shelfTileLetterSize = baseDimensions.shelfTileSizePix * 0.6F
    /**
     * More than 8 tiles take two shelf rows. Only the tile heights are subtracted from the board
     * height, not the shelf lines.
     */
    val nrShelfLines = if (nrShelfTiles > 8) 2 else 1
    val spaceAvailableForBoardHeight: Int = containerHeightPix - (resources.getDimensionPixelSize(R.dimen.board_margin) * 2) - (nrShelfLines * shelfTileSize)
    val spaceAvailableForBoard: Int = Math.min(spaceAvailableForBoardWidth, spaceAvailableForBoardHeight)
    /**
     * Uses the same formula as the shelf on the smaller of width and height, so the square board
     * fits both ways. The letter size is 60% of the tile.
     */
    val boardTileSize = Math.min(
            (spaceAvailableForBoard - (boardSize + 1) * baseDimensions.boardLineSizePix) / boardSize,
            resources.getDimensionPixelSize(R.dimen.board_tile_max_size)
        )
    baseDimensions.boardTileLetterSize = boardTileSize * 0.6F
    baseDimensions.boardTileSizePix = boardTileSize
}
