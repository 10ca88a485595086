@file:JvmName("PuzzleDataCollectionKt")

package ch.renlevo.sator

import android.content.Context

fun puzzleCollection(context: Context): PuzzleDataCollection {
    return PuzzleDataCollection.getPuzzleDataCollection(context)!!
}
