/*
 * Moves Games.words to the next index, and adds one to the second value only when flag is set.
 */
package com.selmerel.app

class GamesWordsNextRound(
    private val shell: Games.Shell,
    private val first: Int,
    private val second: Int,
    private val flag: Boolean
) : Runnable {
    override fun run() {
        Games.words(first + 1, second + if (flag) 1 else 0, shell)
    }
}
