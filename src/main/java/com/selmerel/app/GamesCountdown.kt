/*
 * Updates a seconds countdown four times a second until `done[0]` is set or the end time passes,
 * then runs `finish` once.
 */
package com.selmerel.app

class GamesCountdown(
  private val done: BooleanArray, private val end: Long,
  private val finish: Runnable, private val timer: MarkText, private val sh:
  Games.Shell
) : Runnable {
  override fun run() {
    if (done[0]) return
    val left = end - System.currentTimeMillis()
    if (left <= 0) {
      finish.run()
      return
    }
    // The value rounds up, so 1001 ms left shows 2s and 1 ms shows 1s.
    timer.text = "⏱ ${(left + 999) / 1000}s"
    sh.h.postDelayed(this, 250)
  }
}
