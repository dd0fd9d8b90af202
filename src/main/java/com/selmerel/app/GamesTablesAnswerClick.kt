/*
 * Handles a tap on one times-table answer. It scores the answer, updates the score and hearts,
 * flashes the result, locks every option and schedules what comes next.
 */
package com.selmerel.app

import android.view.View
import android.widget.TextView

class GamesTablesAnswerClick(
    private val chosen: Int,
    private val answer: Int,
    private val counter: IntArray,
    private val lives: IntArray,
    private val hint: MarkText,
    private val livesText: MarkText,
    private val flashView: TextView,
    private val views: Array<TextView?>,
    private val shell: Games.Shell,
    private val activity: MainActivity,
    private val factorA: Int,
    private val factorB: Int,
    private val runnables: Array<Runnable?>
) : View.OnClickListener {
    override fun onClick(view: View) {
        val ok = chosen == answer
        if (ok) {
            counter[0]++
        } else {
            lives[0]--
        }
        hint.setText(counter[0].toString())
        // Draws three hearts, one full heart for each remaining life. For example, lives[0] = 2
        // gives two full hearts and one empty heart.
        livesText.setText(StringBuilder().apply { for (i in 0 until 3) append(if (i < lives[0]) "❤️" else "🤍") }.toString())
        Games.flash(flashView, ok)
        for (v in views) v?.setOnClickListener(null)
        // After a miss, the option whose text matches the answer is flashed as correct.
        if (!ok) for (v in views) if (v?.text.toString() == answer.toString()) Games.flash(v!!, true)
        // At zero lives, the result screen follows after 900 ms. Otherwise the next question comes
        // after 260 ms on a hit, or 900 ms on a miss so the correct answer stays visible.
        if (lives[0] <= 0) shell.h.postDelayed(GamesTablesEndRunnable(activity, counter, shell, factorA, factorB, answer), 900L) else shell.h.postDelayed(runnables[0]!!, if (ok) 260L else 900L)
    }
}
