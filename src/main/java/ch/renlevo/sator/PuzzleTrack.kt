/*
 * Track metadata with a mutable puzzle list that starts empty unless one is passed.
 */
package ch.renlevo.sator

data class PuzzleTrack(
    val trackName: String,
    val fullOnly: Boolean,
    val difficulty: String,
    val trackImage: String,
    val puzzles: MutableList<String> = ArrayList(),
)
