package ch.renlevo.sator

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
