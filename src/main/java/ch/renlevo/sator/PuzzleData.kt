package ch.renlevo.sator

/**
 * Transport class for the puzzle data.
 */
data class PuzzleData(
    val name: String, val note: String,
    val solution: Array<CharArray>,
    val board: Array<CharArray>,
    val shelf: CharArray, val words: Array<Puzzle.PuzzleWord>,
    val offBy: Int = 0,
    val hints: MutableList<PuzzleHint> = ArrayList(),
    val extraWords: MutableList<String> = ArrayList(),
    val highlights: MutableList<Highlight> = ArrayList()
) {

    // Needed, because equals/hashCode does not work properly if there are arrays stored in a property.
    override fun equals(other: Any?): Boolean {
        if(this === other) return true
        if(javaClass != other?.javaClass) return false

        other as PuzzleData

        if(!board.contentDeepEquals(other.board)) return false
        if(!shelf.contentEquals(other.shelf)) return false

        return true
    }

    // See comment on [equals] for explanation.
    override fun hashCode(): Int {
        var result = board.contentDeepHashCode()
        result = 31 * result + shelf.contentHashCode()
        return result
    }

}
