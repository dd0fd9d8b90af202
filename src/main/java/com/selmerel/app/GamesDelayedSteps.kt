/*
 * Runs one of two delayed actions. Mode 0 moves a quiz to the following question. Any other mode
 * animates a progress ring to a percentage.
 */
package com.selmerel.app

import com.google.android.material.progressindicator.CircularProgressIndicator

class GamesDelayedSteps : Runnable {
  private val shellOrScreen: Any
  private val listOrIndicator: Any
  private val index: Int
  private val total: Int
  private val classId: Int

  constructor(shellOrScreen: Any, listOrIndicator: Any, index: Int, total: Int, classId: Int) : super() {
    this.classId = classId
    this.shellOrScreen = shellOrScreen
    this.listOrIndicator = listOrIndicator
    this.index = index
    this.total = total
  }


  override fun run() {
    when (classId) {
      // The next question is `index + 1`; the fourth value is passed through unchanged, and
      // GamesQuizCountdown supplies its score there.
      0 -> Games.quizQuestion(shellOrScreen as Games.Shell, listOrIndicator as List<Array<String>>, index+1, total);
      else -> {

        // Move the ring to the percent done, capped at 100.
        val screen = shellOrScreen as HomeScreen
        // Integer math: index 3 of total 4 gives 75, and 5 of 4 is capped at 100. A total of 0
        // would throw.
        val p = Math.min(100, index * 100 / total)
        (listOrIndicator as CircularProgressIndicator).setProgressCompat(
          p, Ui.motion(screen.c))
      }
    }
  }

}
