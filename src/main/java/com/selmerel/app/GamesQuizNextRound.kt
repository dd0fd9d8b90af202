/*
 * Moves the quiz to the next question, and adds one to the count only when extra is set.
 */
package com.selmerel.app

class GamesQuizNextRound(
    private val shell: Games.Shell,
    private val list: List<Any?>,
    private val index: Int,
    private val count: Int,
    private val extra: Boolean
) : Runnable {
    override fun run() {
        Games.quizQuestion(shell, list as List<Array<String>>, index + 1, count + if (extra) 1 else 0)
    }
}
