/*
 * Loads every puzzle from the puzzles.xml asset into memory and groups the puzzles into tracks,
 * turning each board string into a square grid, a sorted shelf of missing letters and a list of
 * word slots. initialize walks the XML with a pull parser. Hint, extraword and highlight tags
 * attach to the most recently read puzzle, and each puzzle attaches to the most recently read
 * track, so the order of tags in the file carries meaning. Loading also seeds a database entry for
 * each puzzle and, on first run, a continue level. The navigation methods read puzzleSequence, and
 * a single lazily built instance is shared through the companion and puzzleCollection.
 */
package ch.renlevo.sator

import android.content.Context
import android.util.Log
import ch.renlevo.sator.Puzzle.Direction
import ch.renlevo.sator.Puzzle.PuzzleWord
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory
import kotlin.math.sqrt

/**
 * Reads data from XML file.
 */
class PuzzleDataCollection {

    /**
     * Keyed by puzzle name. initialize throws on a duplicate name, so each key maps to exactly one
     * puzzle.
     */
    private val puzzles = HashMap<String, PuzzleData>()
    /**
     * Play order of puzzle names. Puzzles of full-version-only tracks are left out without the
     * full version, except the first puzzle of each track.
     */
    private val puzzleSequence: MutableList<String> = ArrayList()
    val tracks: MutableList<PuzzleTrack> = ArrayList()

    /**
     * Clears all three collections first, so calling it again rebuilds the data instead of
     * appending to it. A puzzle tag that comes before any track tag makes tracks.last() throw.
     */
    fun initialize(context: Context) {
        Log.d("PuzzleDataCollection", "Started reading file.")

        puzzleSequence.clear()
        puzzles.clear()
        tracks.clear()

        // Read XML input
        val factory = XmlPullParserFactory.newInstance()
        val parser = factory.newPullParser()
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
        val puzzleFile = context.resources.assets.open("puzzles.xml")
        parser.setInput(puzzleFile, null)

        var eventType = parser.eventType
        // Empty placeholder that the child tags write into until the first puzzle tag replaces it.
        var currentPuzzle = PuzzleData("", "",
            arrayOf(), arrayOf(), charArrayOf(), arrayOf())
        var currentSolution = ""
        // Set when a track starts, so that its first puzzle is always part of the sequence.
        var newTrack = false
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // Only start tags carry data; text and end tags just advance the parser.
            if(eventType != XmlPullParser.START_TAG) {
                eventType = parser.next(); continue
            }

            when (parser.name) {
                "puzzle" -> {
                    val puzzleName = parser.getAttributeValue(null, "name")
                    if (puzzles.containsKey(puzzleName)) throw RuntimeException("Puzzle with name '$puzzleName' listed twice.")
                    val board = parseBoard(parser.getAttributeValue(null, "board"))
                    val solution = parser.getAttributeValue(null, "solve")
                    // Uses the raw board string rather than the parsed grid, because parseShelf
                    // compares positions in the flat string with the flat solution.
                    val shelf = parseShelf(context, parser.getAttributeValue(null, "board"), solution)
                    currentSolution = solution
                    val puzzleNote = getAttributeWithDefault(parser, "note", "")
                    val solutionBoard = parseBoard(solution)
                    val words = detectWords(context, board)
                    val difference =
                        Integer.parseInt(getAttributeWithDefault(parser, "offBy", "0"))

                    currentPuzzle = PuzzleData(
                        puzzleName, puzzleNote, solutionBoard,
                        board, shelf, words, difference
                    )
                    puzzles[puzzleName] = currentPuzzle
                    // Example: in a full-only track without the full version, newTrack is still
                    // true for the track's first puzzle, so it is added and the flag is cleared;
                    // the later puzzles of that track are skipped.
                    if ((hasFullVersion(context) || !tracks.last().fullOnly) || newTrack) {
                        puzzleSequence.add(puzzleName)
                        newTrack = false
                    }
                    tracks.last().puzzles.add(puzzleName)

                    // Only insert if there is no entry for this puzzle yet.
                    if(appDatabase(context).puzzleEntryDao().getEntryCount(puzzleName) == 0)
                        appDatabase(context).puzzleEntryDao().insert(PuzzleEntry(puzzleName, tracks.last().trackName, false))
                }
                "hint" -> {
                    val row = Integer.parseInt(parser.getAttributeValue(null, "row"))
                    val column = Integer.parseInt(parser.getAttributeValue(null, "col"))

                    // The solution is stored flat, row by row. On a 5x5 board, row 2 and column 3
                    // map to index 2*5+3 = 13.
                    currentPuzzle.hints.add(PuzzleHint(
                        currentSolution[row * currentPuzzle.board.size + column].toString(),
                        row,
                        column
                    ))
                }
                "extraword" -> {
                    currentPuzzle.extraWords.add(parser.getAttributeValue(null, "value"))
                }
                "highlight" -> {
                    currentPuzzle.highlights.add(Highlight(
                        Integer.parseInt(parser.getAttributeValue(null, "row")),
                        Integer.parseInt(parser.getAttributeValue(null, "col")))
                    )
                }
                "track" -> {
                    val trackName = parser.getAttributeValue(null, "name")
                    val fullOnly = getAttributeWithDefault(parser, "fullVersionOnly", "false").toBoolean()
                    val difficulty = parser.getAttributeValue(null, "difficulty")
                    val image = parser.getAttributeValue(null, "image")
                    tracks.add(PuzzleTrack(trackName, fullOnly, difficulty, image))
                    newTrack = true
                }
            }

            eventType = parser.next()
        }
        puzzleFile.close()

        Log.i("PuzzleDataCollection", "Loaded #puzzles: ${puzzles.keys.size}")

        // On first run the continue level becomes the first sequence puzzle; an empty sequence
        // makes this index throw.
        if (appDatabase(context).continueDao().getLastLevel() == null) {
            setContinueLevel(context, puzzleSequence[0])
        }
    }

    /**
     * Scans the attributes by name and falls back to defaultValue when the attribute is absent.
     */
    private fun getAttributeWithDefault(
        parser: XmlPullParser,
        key: String, defaultValue: String
    ): String {
        val attributeCount = parser.attributeCount

        for (i in 0 until attributeCount) {
            if(key == parser.getAttributeName(i)) {
                return parser.getAttributeValue(i)
            }
        }

        return defaultValue
    }

    /**
     * Treats the string as a square: the side is the truncated square root, so 25 characters give
     * 5 rows of 5.
     */
    private fun parseBoard(boardString: String): Array<CharArray> {
        val length = sqrt(boardString.length.toDouble()).toInt()
        val board = Array(length) { CharArray(length) }
        val lines = boardString.chunked(length)

        for (i in 0 until length) {
            board[i] = lines[i].toCharArray()
        }

        return board
    }

    /**
     * Collects the solution letters at every position where the board shows the empty-tile marker,
     * then sorts them by character code. More than 16 letters throws.
     */
    private fun parseShelf(
        context: Context,
        boardString: String,
        solutionString: String
    ): CharArray {
        var shelf = ""
        for (i in boardString.indices) {
            if (boardString[i].toString() == context.getString(R.string.board_empty_tile)) {
                shelf += solutionString[i].toString()
            }
        }
        val data = shelf.toCharArray()
        if (data.size > 16) {
            throw RuntimeException("Shelf size (${data.size}) too large: $shelf.")
        }
        data.sort()
        return data
    }

    /**
     * Finds every run of two or more adjacent cells without the no-tile marker, first along the
     * rows and then along the columns. position is -1 while no run is open.
     */
    private fun detectWords(context: Context, board: Array<CharArray>): Array<PuzzleWord> {
        val words = ArrayList<PuzzleWord>()
        val noTile = context.resources.getString(R.string.board_no_tile)

        fun searchBoard(dir: Direction) {
            for (outer in board.indices) {
                var position = -1
                // k runs one past the last index so that a run touching the edge is still closed.
                // Example: in a row of six cells where only index 2 is the marker, k=2 adds a word
                // at 0 with length 2, and k=6 adds a word at 3 with length 3.
                for (k in 0..board.size) {
                    val currentWord: PuzzleWord
                    if (dir == Direction.HORIZONTAL) {
                        // The candidate is built before the cell is checked so that its length k -
                        // position is ready both at a marker and at the edge. It is only kept
                        // while a run is open.
                        currentWord = PuzzleWord(dir, outer, position, k - position)
                    } else {
                        currentWord = PuzzleWord(dir, position, outer, k - position)
                    }
                    if (k == board.size) {
                        if(position >= 0 && currentWord.length > 1) {
                            words.add(currentWord)
                        }
                        break
                    }
                    val current: String
                    if (dir == Direction.HORIZONTAL) {
                        current = board[outer][k].toString()
                    } else {
                        current = board[k][outer].toString()
                    }
                    if (current == noTile) {
                        if (position != -1) {
                            if (currentWord.length > 1) {
                                words.add(currentWord)
                            }
                            position = -1
                        }
                    } else {
                        if (position == -1) {
                            position = k
                        }
                    }
                }
            }
        }

        searchBoard(Direction.HORIZONTAL)
        searchBoard(Direction.VERTICAL)

        return words.toTypedArray()
    }

    fun get(key: String): PuzzleData? {
        return puzzles[key]
    }

    fun getFirst(): String {
        return puzzleSequence[0]
    }

    /**
     * An unknown key gives index -1, so the first puzzle is returned. The last puzzle gives null.
     */
    fun getNext(key: String): String? {
        val index = puzzleSequence.indexOf(key)

        return if ((index + 1) >= puzzleSequence.size) {
            null
        } else {
            puzzleSequence[index + 1]
        }
    }

    /**
     * Returns true when no puzzle follows, when the next puzzle belongs to another track, or when
     * the current track is full-only and the full version is absent. Track names come from the
     * database entries written during initialize.
     */
    fun isLastPuzzleInTrack(context: Context, puzzleName: String): Boolean {
        val nextLevel = getNext(puzzleName) ?: return true

        val currentTrack = appDatabase(context).puzzleEntryDao().getPuzzle(puzzleName).trackName
        val nextTrack = appDatabase(context).puzzleEntryDao().getPuzzle(nextLevel).trackName

        hasFullVersion(context)
        if (currentTrack != nextTrack) return true

        // The !! throws if a stored track name matches no loaded track.
        if (!getTrack(currentTrack)!!.fullOnly || hasFullVersion(context)) return false
        return true
    }

    fun getTrack(trackName: String): PuzzleTrack? {
        for (track in tracks) {
            if (trackName == track.trackName) return track
        }

        return null
    }

    companion object {

        private var instance: PuzzleDataCollection? = null

        /**
         * Returns an instance of the [PuzzleDataCollection]. If not already read, the content of
         * puzzles.xml is read.
         */
        fun getPuzzleDataCollection(context: Context): PuzzleDataCollection? {

            // The file and the database are read only on the first call; later calls return the
            // stored instance.
            if (null == instance) {
                synchronized(PuzzleDataCollection::class) {
                    val puzzleDataCollection = PuzzleDataCollection()
                    puzzleDataCollection.initialize(context)
                    instance = puzzleDataCollection
                }
            }

            return instance
        }
    }
}

/**
 * Unwraps the shared instance for callers that expect it to exist.
 */
fun puzzleCollection(context: Context): PuzzleDataCollection {
    return PuzzleDataCollection.getPuzzleDataCollection(context)!!
}
