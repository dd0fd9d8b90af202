/*
 * Handles one click in one of three ways, chosen by which constructor built the listener; the
 * constructors differ only in argument order. Mode 0 opens game `s` if it has minutes left today
 * and otherwise shows a bilingual notice. Mode 1 shares `s` as plain text. Mode 2 posts `s` as the
 * avatar choice.
 */
package com.selmerel.app

import android.content.Intent
import android.view.View
import org.json.JSONObject

class GamesHubClick : View.OnClickListener {
  private val classId: Int
  val activity: MainActivity
  val s: String
  val screen: Screen

  /**
   * The activity-first argument order selects mode 0; the other two orders select modes 1 and 2.
   */
  constructor(activity: MainActivity, s: String, screen: Screen) {
    classId = 0
    this.activity = activity
    this.s = s
    this.screen = screen
  }

  constructor(s: String, screen: Screen, activity: MainActivity) {
    classId = 1
    this.s = s
    this.screen = screen
    this.activity = activity
  }

  constructor(s: String, activity: MainActivity, screen: Screen) {
    classId = 2
    this.s = s
    this.activity = activity
    this.screen = screen
  }

  override fun onClick(v: View) {
    when (classId) {
      0 -> {
        // A result of zero or below means no time is left, so the game is not pushed.
        val used = Games.minutesLeft(activity, s)
        if (used > 0) {
          screen.push("game:$s")
        } else screen.a.snack(
          Ui.t(
            activity, "Time's up for this game today. Try another or come back tomorrow.",
            "आज यो खेलको समय सकियो। अर्को खेल्नुहोस् वा भोलि आउनुहोस्।"
          )
        )
        return
      }
      1 -> {
        Ui.tap(v)
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
          .putExtra(Intent.EXTRA_TEXT, s)
        // If no activity can take the share, the exception is swallowed and nothing is shown.
        try {
          screen.a.startActivity(
            Intent.createChooser(
              send, Ui.t(
                activity, "Send the code to your parent", "अभिभावकलाई कोड पठाउनुहोस्"
              )
            )
          )
        } catch (ignored: Exception) {
        }
        return
      }
      else -> {}
    }
    // Only mode 2 reaches here, because modes 0 and 1 return early.
    Ui.tap(v)
    val body = JSONObject()
    try {
      body.put("avatar", s)
    } catch (ignored: Exception) {
    }
    // SendResult gets the activity and screen to handle the reply.
    Net.postJson(
      "https://school.example/api/app/avatar",
      body,
      SendResult(activity, screen)
    )
  }
}
