/*
 * Routes a click to one of four actions by `classId`. Mode 0 clears the saved game history and
 * redraws. Mode 1 opens a store listing. Mode 2 shows a PIN screen. Any other id opens a date
 * picker.
 */
package com.selmerel.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import java.util.Calendar

class GamesMiscClick(
  private val classId: Int, private val activity: MainActivity,
  private val screen: Screen
) : View.OnClickListener {
  override fun onClick(v: View) {
    when (classId) {
      0 -> {
        // `apply` writes asynchronously, but the in-memory prefs are already updated when
        // `refresh` reads them.
        activity.getSharedPreferences("feen_prefs", Context.MODE_PRIVATE).edit()
          .remove("game_history").apply()
        screen.refresh()
      }
      1 -> {
        try {
          val uri = Uri.parse("market://details?id=com.google.android.apps.authenticator2")
          // This throws when no app handles the market scheme, which triggers the web fallback.
          activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: Exception) {
          // No store app: fall back to the web listing.
          val uri = Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.authenticator2")
          screen.openIntent(Intent(Intent.ACTION_VIEW, uri))
        }
      }
      2 -> {
        // PagesRefreshCallbacks runs as the PIN screen's callback; 3 is passed through as shown.
        PinScreen(
          activity, activity.lockBox, 3,
          `PagesRefreshCallbacks`(2, screen)
        ).show()
      }
      else -> {
        // Every `classId` other than 0–2 lands here.
        Ui.date(
          activity, Calendar.getInstance(), 0L,
          AttendanceDateListener(screen)
        )
      }
    }
  }
}
