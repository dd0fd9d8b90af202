/*
 * Handles taps in two answer games that share a lock flag and post the next round through the
 * shell's Handler. In mode 0, letter tiles build a word one tap at a time. In mode 1, one choice
 * is picked from a list. Each mode flashes right or wrong and waits longer after a miss.
 */
package com.selmerel.app

import android.view.View
import android.widget.TextView
import java.util.ArrayList

class GamesWordQuizClick : View.OnClickListener {
  private val classId: Int
  /**
   * `i` and `i1` are only passed on to the next-round runnable.
   */
  private val zs: BooleanArray?
  private val view: TextView?
  private val serial: Any?
  private val textOrList: Any?
  private val strOrList: Any?
  private val shell: Games.Shell?
  private val i: Int
  private val i1: Int

  /**
   * Spelling mode: `serial` collects the tapped letters and `answer` is the target word.
   */
  constructor(
    zs: BooleanArray, view: TextView, serial: StringBuilder,
    text: MarkText, answer: String, shell: Games.Shell, index: Int, altIndex: Int
  ) : super() {
    classId = 0
    this.zs = zs
    this.view = view
    this.serial = serial
    textOrList = text
    strOrList = answer
    this.shell = shell
    i = index
    i1 = altIndex
  }

  /**
   * Choice mode: `list1[1]` is the correct answer, and `list` holds the buttons searched after a
   * miss.
   */
  constructor(
    zs: BooleanArray, view: TextView, list1: Array<String>, list: ArrayList<*>?,
    shell: Games.Shell?, r: List<*>?, index: Int, altIndex: Int
  ) : super() {
    classId = 1
    this.zs = zs
    this.view = view
    serial = list1
    textOrList = list
    strOrList = r
    this.shell = shell
    i = index
    i1 = altIndex
  }

  override fun onClick(v: View) {
    when (classId) {
      0 -> {
        // A disabled tile was already used, so each tile adds its text only once.
        if (zs!![0] || !view!!.isEnabled) return
        Ui.tap(v)
        val t =
          view.text
        val s = serial as StringBuilder?
        s!!.append(t)
        (textOrList as MarkText).also { it.text = s }
        view.isEnabled = false
        view.alpha = 0.3f
        // The check waits until the built text is as long as the answer. For answer "CAT", taps C,
        // T, A give "CTA", which is compared and fails.
        if (s.length != (strOrList as String).length) return
        zs[0] = true // whole answer is in; no more typing
        val ok = s.toString() == strOrList
        textOrList.setTextColor(if (ok) -0xe95c86 else -0x2da4c2)
        if (ok) {
          Ui.pop(textOrList)
        } else {
          Ui.shake(textOrList)
          // On a miss the display is replaced by the correct word.
          textOrList.text = strOrList
        }
        // GamesWordsNextRound gets `ok`; the wait is 700 ms after a hit and 1400 ms after a miss.
        shell!!.h.postDelayed(GamesWordsNextRound(shell, i, i1, ok), if (ok) 700L else 1400L)
      }
      else -> {
        if (zs!![0]) return
        zs[0] = true // lock once answered
        val view = view
        // The tapped button's text is compared with this string, not with an index.
        val answer = (serial as Array<String>)[1]
        val ok = view!!.text.toString() == answer
        Games.flash(view, ok)
        if (!ok) {
          // After a miss, each button whose text equals the answer is flashed green.
          for (b in textOrList!!.let {
            (it as ArrayList<TextView>)
          }) {
            if (b.text.toString() == answer) Games.flash(b, true)
          }
        }
        // GamesQuizNextRound gets the remaining list `r` and `ok`; the wait is 650 ms or 1300 ms.
        shell!!.h.postDelayed(
          GamesQuizNextRound(shell, strOrList as List<Any?>, i, i1, ok),
          if (ok) 650L else 1300L
        )
      }
    }
  }
}
