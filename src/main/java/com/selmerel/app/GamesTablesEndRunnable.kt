/*
 * Ends the times-table game. It saves the streak under the "tables" key and shows a result with
 * the streak, the last question and the best score. Ui.t is given an English and a Hindi form of
 * each label.
 */
package com.selmerel.app

class GamesTablesEndRunnable(
    private val activity: MainActivity,
    private val counter: IntArray,
    private val shell: Games.Shell,
    private val factorA: Int,
    private val factorB: Int,
    private val product: Int
) : Runnable {
    override fun run() {
        val best = Games.saveBest(counter[0], activity, "tables")
        shell.setBody(Games.result(shell, ("${counter[0]}" + Ui.t(activity, " in a row", " सही")), ("$factorA × $factorB = $product · " + Ui.t(activity, "Best: ", "उत्कृष्ट: ") + Games.best(activity, "tables")), best, GamesRestartRunnable(shell, 5)))
    }
}
