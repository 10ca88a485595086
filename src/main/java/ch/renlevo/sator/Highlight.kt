/*
 * Immutable grid position, given as a row and a column, compared by value.
 */
package ch.renlevo.sator

data class Highlight(val row: Int, val col: Int)
