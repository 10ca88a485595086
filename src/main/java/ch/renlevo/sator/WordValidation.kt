/*
 * Reads the dictionary.txt asset into a hash set with one word per line, for exact-match checks.
 * The companion caches one instance, built on the first request.
 */
package ch.renlevo.sator

import android.app.Application

class WordValidation(application: Application) {
    private val words: HashSet<String>

    init {
        val wordDictionary = application.assets.open("dictionary.txt")
        val wordBytes = wordDictionary.readBytes()
        // lines() splits on \n, \r\n and \r, so line endings don't stick to the words.
        val lines = String(wordBytes).lines()
        words = lines.toHashSet()
        wordDictionary.close()
    }

    fun isValid(word: String): Boolean {
        // The match is exact and case-sensitive.
        return words.contains(word)
    }

    companion object {
        private var instance: WordValidation? = null

        fun getWordValidation(application: Application): WordValidation? {
            if (null == instance) {
                instance = synchronized(WordValidation::class) {
                    WordValidation(application)
                }
            }
            return instance
        }
    }
}

/**
 * Provide the instance of the WordValidation class when needed.
 * The accessor's !! relies on getWordValidation building the instance when none exists.
 */
fun wordValidation(application: Application): WordValidation {
    return WordValidation.getWordValidation(application)!!
}
