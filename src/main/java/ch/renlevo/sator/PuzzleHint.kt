/*
 * Pairs a hint value with the row and column it applies to.
 */
package ch.renlevo.sator

data class PuzzleHint(val value: String, val row: Int, val col: Int)
