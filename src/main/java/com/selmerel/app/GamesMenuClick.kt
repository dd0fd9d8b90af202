/*
 * Runs the game-menu buttons, choosing the action by classId. Case 0 builds a 60-second round: a
 * header with a timer and a score, a large prompt and four answer tiles. It then starts the first
 * question and posts a countdown on shell.h. All the round's callbacks share one-element arrays
 * (score, done, next), so each closure can read and write the same values. Case 1 starts a
 * ten-question quiz. The other cases navigate.
 */
package com.selmerel.app

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.thefeenclasses.app.R
import java.util.ArrayList
import java.util.Collections

class GamesMenuClick(
    private val shell: Games.Shell,
    private val classId: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (classId) {
            0 -> {
                // 60-second round: timer and score header, a prompt and a 2x2 grid of answers
                val score = intArrayOf(0)
                // The deadline is fixed once, before any view is built, so the countdown measures
                // 60 seconds from the click.
                val endTime = System.currentTimeMillis() + 60000L
                val c = shell.c
                val layout = Ui.column(c)
                layout.gravity = Gravity.CENTER_HORIZONTAL
                val timerText = Ui.text(c, "60", 15f, R.color.on_surface_muted, 700)
                val scoreText = Ui.textC(c, "0", 15f, Ui.accentText(c), 700)
                val header = Ui.row(c)
                header.addView(timerText, LinearLayout.LayoutParams(0, -2, 1f))
                header.addView(scoreText)
                layout.addView(header, Ui.mlp(c, 18))
                val prompt = Games.bigText(c, "", 44f)
                layout.addView(prompt, LinearLayout.LayoutParams(-1, Ui.dp(c, 150f)))
                val options = arrayOfNulls<TextView>(4)
                val grid = Ui.column(c)
                for (i in 0 until 2) {
                    val row = Ui.row(c)
                    for (j in 0 until 2) {
                        val option = Games.option(c, "")
                        // The tiles are stored row by row: row 1, column 0 goes to index 2.
                        options[i * 2 + j] = option
                        val params = LinearLayout.LayoutParams(0, Ui.dp(c, 76f), 1f)
                        params.setMargins(Ui.dp(c, 6f), Ui.dp(c, 6f), Ui.dp(c, 6f), Ui.dp(c, 6f))
                        row.addView(option, params)
                    }
                    grid.addView(row)
                }
                layout.addView(grid)
                shell.setBody(layout)
                // done is the stop flag for the round. The time-up hook, the question runnable and
                // the countdown all share it.
                val done = booleanArrayOf(false)
                val next = arrayOfNulls<Runnable>(1)
                val finish = TaskRunnable(done, c, score, shell, 4)
                // GamesMiscTask with id 10 sets done[0] to true, so time-up from the
                // shell stops the round.
                shell.onTimeUp = GamesMiscTask(10, done)
                val ask = UiStep(done, prompt, options, c, score, scoreText, shell, next)
                // The question runnable is stored in next before its first run, so later steps can
                // reach it through the shared slot.
                next[0] = ask
                ask.run()
                val countdown = GamesCountdown(done, endTime, finish, timerText, shell)
                shell.h.post(countdown)
            }
            1 -> {
                val list = ArrayList<Any?>()
                // The chosen band's questions are copied into a fresh list, so shuffling it leaves
                // Games.QUIZ unchanged.
                Collections.addAll(list, *Games.QUIZ[Games.quizBand])
                Collections.shuffle(list)
                // The band must hold at least 10 questions, or subList throws. The quiz starts at
                // index 0 with a count of 0.
                Games.quizQuestion(shell, list.subList(0, 10) as List<Array<String>>, 0, 0)
            }
            2 -> shell.s.a.goBack()
            3 -> shell.s.a.goBack()
            else -> shell.s.push("selftest")
        }
    }
}
