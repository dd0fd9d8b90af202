/*
 * Handles one answer tap in either a timed game or a self-test, chosen by which constructor was
 * used. In the game, a shared flag array and counter array are read, and the next round runs as a
 * delayed Runnable. In the self-test, `SelfTest.State` records the pick for the current question.
 * Feedback and a next button go into the explanation layout, and the next step is handed to
 * SelfTestFinishClickListener.
 */
package com.selmerel.app

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.thefeenclasses.app.R
import org.json.JSONObject

class GamesAnswerClick : View.OnClickListener {
  private val classId: Int
  /**
   * These `Any` fields hold different types per mode and are cast in `onClick`. Pairing the wrong
   * constructor with a mode would throw ClassCastException.
   */
  val stateOrFlags: Any
  val index: Int
  val target: Int
  val countsOrActivity: Any
  val textOrObject: Any
  val viewOrLayout: Any
  val views: Array<TextView>
  val shellOrScreen: Any
  val runnablesOrLayout: Any

  /**
   * The self-test constructor sets mode 1, which the `else` branch of `onClick` handles.
   */
  constructor(
    stateOrFlags: SelfTest.State,
    index: Int,
    views: Array<TextView>,
    target: Int,
    activity: MainActivity,
    question: JSONObject,
    exp: LinearLayout,
    screen: Screen,
    body: LinearLayout
  ) {
    classId = 1
    this.stateOrFlags = stateOrFlags
    this.index = index
    this.views = views
    this.target = target
    countsOrActivity = activity
    textOrObject = question
    viewOrLayout = exp
    shellOrScreen = screen
    runnablesOrLayout = body
  }

  /**
   * The game constructor sets mode 0. `zs[0]` is a stop flag and `counts[0]` is the running score.
   */
  constructor(
    zs: BooleanArray,
    i: Int,
    targetRound: Int,
    counts: IntArray,
    text: MarkText,
    hit: TextView,
    buttons: Array<TextView>,
    shell: Games.Shell,
    runs: Array<Runnable>
  ) {
    classId = 0
    stateOrFlags = zs
    index = i
    target = targetRound
    countsOrActivity = counts
    textOrObject = text
    viewOrLayout = hit
    views = buttons
    shellOrScreen = shell
    runnablesOrLayout = runs
  }

  override fun onClick(v: View) {
    when (classId) {
      0 -> {
        // This only reads the flag; any code that sets it runs elsewhere.
        if ((stateOrFlags as BooleanArray)[0]) return
        val correct = index == target
        val counts = countsOrActivity as IntArray
        if (correct) counts[0]++
        (textOrObject as MarkText).also { it.text = counts[0].toString() }
        Games.flash(viewOrLayout as TextView, correct)
        // Removing every button's listener stops a second answer from being counted in the same
        // round.
        for (b in views) b.setOnClickListener(null)
        (shellOrScreen as Games.Shell).h.postDelayed(
          (runnablesOrLayout as Array<Runnable>)[0], if (correct) 220L else 520L
        )
      }
      else -> {
        val st = stateOrFlags as SelfTest.State
        // A value of 0 or more means this question already has a pick, so later taps are ignored.
        if (st.chosen[st.at] >= 0) return
        Ui.tap(v)
        st.chosen[st.at] = index
        // Color the row: correct answer green, a wrong pick red, rest clear.
        val act = countsOrActivity as MainActivity
        for (j in views.indices) {
          val col = when (j) {
            // `target` is matched first, so a correct pick shows green, not red.
            target -> -0xe95c86
            index -> -0x2da4c2
            else -> 0
          }
          if (col != 0) {
            views[j].background = Ui.rounded(col, Ui.dp(act, 16f))
            views[j].setTextColor(-1)
          }
        }
        val q = textOrObject as JSONObject
        val ok = index == target
        val exp = q.optString("explain")
        val fb = Ui.text(act, "", 14.5f, R.color.on_surface, 600)
        // The answer letter is `target + 65` as a char, so target 2 shows "C".
        val mark = if (ok) Ui.t(act, "Correct!", "सही!") else
          Ui.t(
            act, "The right answer is ", "सही उत्तर "
          ) + (target + 65).toChar()
        // The explanation is added only when it is neither empty nor the literal text "null".
        fb.text = Ui.m(
          act,
          "${if (ok) "✓ " else "✕ "}$mark" +
            (if (exp.isNotEmpty() && "null" != exp) "\n$exp" else "")
        )
        val fp = Ui.mlp(act, 10)
        (viewOrLayout as LinearLayout).addView(fb, fp)
        // "Next question", or "See my score" after the last one.
        val last = st.at == st.qs.length() - 1
        val next = Ui.button(
          act,
          if (last) Ui.t(act, "See my score", "मेरो अंक हेर्नुहोस्") else
            Ui.t(act, "Next question", "अर्को प्रश्न"),
          true
        )
        val shell = runnablesOrLayout as LinearLayout
        val s = shellOrScreen as Screen
        // SelfTestFinishClickListener gets `last`, so it can show the score instead of the next question.
        next.setOnClickListener(SelfTestFinishClickListener(last, s, shell, st))
        viewOrLayout.addView(next, Ui.mlp(act, 12))
      }
    }
  }
}
