/*
 * Ticks a quiz question's countdown every 250 ms. When time runs out, it locks the question,
 * flashes the correct button, and after 1.3 s posts GamesDelayedSteps mode 0 to show the
 * following question.
 */
package com.selmerel.app

import android.os.Handler
import android.widget.TextView
import java.util.ArrayList

class GamesQuizCountdown(
  private val answered: BooleanArray, private val shell: Games.Shell,
  private val end: Long, private val buttons: ArrayList<*>, private val question: Array<String>,
  private val questions: List<*>, private val index: Int, private val score: Int,
  private val timer: MarkText
) : Runnable {
  override fun run() {
    // Answering or ending the game stops the loop, because the runnable is not posted again.
    if (answered[0] || shell.over) return
    val left = end - System.currentTimeMillis()
    val h: Handler = shell.h
    if (left <= 0) {
      // Setting the flag blocks any answer taps after the timeout.
      answered[0] = true
      for (b in buttons as ArrayList<TextView>) if (b.text.toString() ==
        question[1]
      ) Games.flash(b, true) // time's up => reveal answer
      // The score is passed in the fourth slot, which GamesDelayedSteps forwards to
      // `quizQuestion`.
      h.postDelayed(
        GamesDelayedSteps(shell, questions, index, score, 0), 1300L
      )
      return
    }
    timer.text = "⏱ " + (left + 999) / 1000 + "s"  // countdown, rounded up
    h.postDelayed(this, 250L)
  }
}
