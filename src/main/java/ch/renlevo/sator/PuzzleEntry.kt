/*
 * A Room row per puzzle, keyed by its name, holding its track and solved flag.
 */
package ch.renlevo.sator

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class PuzzleEntry(@PrimaryKey val puzzleName: String, val trackName: String, val solved: Boolean)
