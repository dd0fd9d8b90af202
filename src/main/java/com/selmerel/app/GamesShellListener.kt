/*
 * Ties a shell's tick loop to its view being on screen; the other mode runs a Runnable when its
 * view detaches.
 */
package com.selmerel.app

import android.view.View

class GamesShellListener(
  private val classId: Int, private val owner: Any
) : View.OnAttachStateChangeListener {
  override fun onViewAttachedToWindow(v: View) {
    when (classId) {
      0 -> {
        (owner as Games.Shell).also {
          // `lastTick` is set to now before the first posted tick runs.
          it.lastTick = System.currentTimeMillis()
          it.h.post(it.tick)
        }
      }

      else -> {
      }
    }
  }

  override fun onViewDetachedFromWindow(v: View) {
    when (classId) {
      0 -> {
        (owner as Games.Shell).also {
          it.h.removeCallbacksAndMessages(null) // stop ticking off-screen
          // `flush` runs after the Handler is cleared, so no tick can run after it.
          it.flush()
        }
      }
      else -> {
        (owner as Runnable).run()
      }
    }
  }
}
