/*
 * Reacts to an answer in one of two ways. Mode 0 locks the round, shows the correct answer in red,
 * and posts GamesWordsSkipRound after 1.2 s. Mode 1 tints the choice buttons and shows a ✓/✗ mark with
 * the rendered explanation. The constructor used decides the mode and how the untyped fields are
 * cast.
 */
package com.selmerel.app

import android.text.Html
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.thefeenclasses.app.R
import org.json.JSONObject

class GamesRevealClick : View.OnClickListener {
  private val classId: Int
  /**
   * Holds a BooleanArray in mode 0 and the button array in mode 1.
   */
  private val zsOrViews: Any
  private val text: MarkText
  private val stringOrActivity: Any
  private val shellOrObject: Any
  private val index: Int
  private val altIndex: Int

  /**
   * Mode 1: `index` is the correct choice and `altIndex` is the one tapped, going by how the mark
   * is chosen.
   */
  constructor(
    buttons: Array<TextView>, index: Int, i: Int, activity: MainActivity,
    o: JSONObject, text: MarkText
  ) : super() {
    classId = 1
    zsOrViews = buttons
    this.text = text
    stringOrActivity = activity
    shellOrObject = o
    this.index = index
    altIndex = i
  }

  /**
   * Mode 0: `answer` is the text revealed, and both indices are passed on to GamesWordsSkipRound.
   */
  constructor(
    zs: BooleanArray, text: MarkText, answer: String,
    shell: Games.Shell, index: Int, altIndex: Int
  ) : super() {
    classId = 0
    zsOrViews = zs
    this.text = text
    stringOrActivity = answer
    shellOrObject = shell
    this.index = index
    this.altIndex = altIndex
  }

  override fun onClick(v: View) {
    when (classId) {
      0 -> {
        // The first tap sets the flag, so later taps return here and GamesWordsSkipRound is posted only
        // once.
        if ((zsOrViews as BooleanArray)[0]) return
        zsOrViews[0] = true
        text.also {
          it.text = stringOrActivity as String
          it.setTextColor(-0x2da4c2)
        }
        val shell = shellOrObject as Games.Shell
        shell.h.postDelayed(GamesWordsSkipRound(index, altIndex, shell), 1200L)
      }
      else -> {
        Ui.tap(v)
        val buttons = zsOrViews as Array<TextView>
        val activity = stringOrActivity as MainActivity
        for (i in buttons.indices) {
          val col = when (i) {
            // `index` is tested first, so if both indices match, that button gets the green tint.
            index -> 0x3316a37a.toInt()
            altIndex -> 0x33d25b3e.toInt()
            else -> ContextCompat.getColor(activity, R.color.surface_raised)
          }
          buttons[i].background = Ui.rounded(col, Ui.dp(activity, 12f))
        }
        val o = shellOrObject as JSONObject
        val explanation = o.optString("explanation")
        // A ✓/✗ mark and a word come before the explanation.
        val mark =
          if (altIndex == index) Ui.t(activity, "✓ Correct. ", "✓ सही। ") else
            Ui.t(activity, "✗ Not quite. ", "✗ मिलेन। ")
        // The explanation goes through `VirtualClass.math`, then HTML parsing, then MathSpan, so
        // HTML and math markup in it both render.
        text.text = MathSpan.apply(
          activity, Html.fromHtml(
            "${mark}${if (explanation.isNotEmpty() && "null" != explanation) VirtualClass.math(
              explanation
            ) else ""}", 0
          )
        )
        // The feedback view is made visible only once there is text to show.
        text.visibility = View.VISIBLE
      }
    }
  }
}
