/*
 * Stores one placed letter per puzzle cell, keyed by puzzle and position.
 */
package ch.renlevo.sator

import androidx.room.Entity

@Entity(primaryKeys = ["puzzleName", "row", "col"])
data class PlayedTile(
    val puzzleName: String, val row: Int, val col: Int, val value: String,
    val isHint: Boolean = false
)
