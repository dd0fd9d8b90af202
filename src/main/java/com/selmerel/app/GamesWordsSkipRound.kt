/*
 * Moves Games.words to the next index and keeps the second value unchanged.
 */
package com.selmerel.app

class GamesWordsSkipRound(
    private val first: Int,
    private val second: Int,
    private val shell: Games.Shell
) : Runnable {
    override fun run() {
        Games.words(first + 1, second, shell)
    }
}
