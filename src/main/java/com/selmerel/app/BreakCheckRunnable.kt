/*
 * Runs three repeating timer jobs chosen by classId, each casting owner to the type it drives and
 * re-posting itself to keep going. Case 0 advances a Shell's once-a-second play-time clock and
 * ends the game after 20 minutes of use, case 1 moves a SnakeView one cell and speeds up as the
 * score grows, and any other id checks a MainActivity once a minute for a due study break. The
 * break check builds and shows a dialog that suggests a random game, and it stores that dialog on
 * the activity so a second one cannot open while it is showing.
 */
package com.selmerel.app

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.thefeenclasses.app.R
import java.util.Random
import kotlin.math.max
import kotlin.math.min

class BreakCheckRunnable(val classId: Int, val owner: Any) : Runnable {
    override fun run() {
        when (classId) {
            0 -> {
                val shell = owner as Games.Shell
                shell.flush()
                shell.updatePill()
                // 1_200_000 ms is 20 minutes, the same limit Shell.updatePill counts down from.
                if (!shell.over && Games.usedMs(shell.c, shell.id) >= 1_200_000L) shell.timeUp()
                // The loop ends once timeUp has set over, because nothing re-posts the runnable
                // after that.
                if (!shell.over) shell.h.postDelayed(this, 1000L)
            }
            1 -> {
                val sv = owner as Games.SnakeView
                // Returning without re-posting stops the game loop until something posts this
                // runnable again.
                if (!sv.running || sv.dead || sv.sh.over) return
                // prevent 180-degree reversal
                if (sv.ndx != -sv.dx || sv.ndy != -sv.dy) {
                    sv.dx = sv.ndx; sv.dy = sv.ndy
                }
                val head = sv.body[0]
                val nx = head[0] + sv.dx
                val ny = head[1] + sv.dy
                // hit wall or self (the tail segment moves away this step)
                if (nx < 0 || ny < 0 || nx >= 16 || ny >= sv.rows ||
                    (0 until sv.body.size - 1).any { sv.body[it][0] == nx && sv.body[it][1] == ny }) {
                    sv.dead = true; sv.running = false
                    sv.invalidate()
                    val act = sv.sh.c
                    // The boolean from saveBest decides whether the trophy mark is added to the
                    // final score line.
                    val best = Games.saveBest(sv.score, act, "snake")
                    sv.scoreView?.text = Ui.t(act, "Score ", "स्कोर ") + sv.score +
                            (if (best) "  🏆" else "") + " · " + Ui.t(act, "Tap to play again", "फेरि खेल्न थिच्नुहोस्")
                    return
                }
                // The new head is always added first, and on a normal step the tail is removed so
                // the length stays the same; eating food skips the removal, so the snake grows by
                // one.
                sv.body.add(0, intArrayOf(nx, ny))
                if (nx == sv.food[0] && ny == sv.food[1]) {
                    sv.score++; sv.placeFood(); sv.scoreView?.text = Ui.t(sv.sh.c, "Score ", "स्कोर ") + sv.score
                } else sv.body.removeAt(sv.body.size - 1)
                sv.invalidate()
                // The step delay shrinks by 3 ms per point with a 70 ms floor: score 0 gives 150
                // ms, score 20 gives 90 ms, and from score 27 on (150-81=69) it stays at 70 ms.
                sv.sh.h.postDelayed(this, max(70, 150 - sv.score * 3).toLong())
            }
            else -> {
                val act = owner as MainActivity
                // The next check is scheduled before any early return, so the minute-by-minute
                // checking continues whether or not a break is shown.
                act.ui.postDelayed(this, 60_000L)
                val me = act.me() ?: return
                if (me.optString("role") != "student" || act.inTest || act.unlocking || act.lockBox.visibility == View.VISIBLE) return
                if (act.breakDialog?.isShowing == true) return
                // no break while a video is playing
                if (VPlayer.ALL.any { it?.playing() == true }) return
                // Play pages count as zero study time; otherwise the saved runMs is added to the
                // time spent on the current page. Example: runMs 1,500,000 plus 300,000 ms since
                // curStart gives 1,800,000 / 60000 = 30 minutes.
                val studiedMinutes = if (Ui.isPlay(Ui.curPage)) 0 else
                    ((Ui.runMs + if (Ui.curStart > 0) System.currentTimeMillis() - Ui.curStart else 0L) / 60000L).toInt()
                if (studiedMinutes < act.breakMinutes()) return
                // Restart the study streak fresh for the next session.
                Ui.runMs = 0L; if (Ui.curStart > 0) Ui.curStart = System.currentTimeMillis() - 1

                // Each entry holds the game key, English name, Nepali name, icon resource and
                // badge colour, and later code reads them by these positions.
                val games = arrayOf(
                    arrayOf("target", "Number Target", "नम्बर टार्गेट", R.drawable.ic_flag, -15758196),
                    arrayOf("memory", "Memory Match", "मेमोरी म्याच", R.drawable.ic_spark, -2991298),
                    arrayOf("mistakes", "Fix My Mistakes", "मेरा गल्ती सच्याऊ", R.drawable.ic_refresh, -4685798),
                    arrayOf("words", "Word Builder", "शब्द बनाउ", R.drawable.ic_text, -15293574),
                    arrayOf("sprint", "Maths Sprint", "गणित स्प्रिन्ट", R.drawable.ic_speed, -1535701)
                )
                var game = games[Random().nextInt(games.size)]
                // fall back to the first game when the chosen one has no time left today
                if (Games.minutesLeft(act, game[0] as String) <= 0) game = games[0]
                val gameKey = game[0] as String
                val breakMins = act.breakMinutes()

                val dialog = Dialog(act)
                // Storing the dialog here is what makes the isShowing check above skip new breaks
                // while this one is open.
                act.breakDialog = dialog
                val col = Ui.column(act).apply {
                    background = Ui.rounded(ContextCompat.getColor(act, R.color.surface), Ui.dp(act, 28f)); clipToOutline = true
                }
                val header = Ui.column(act).apply {
                    gravity = Gravity.CENTER_HORIZONTAL; setPadding(Ui.dp(act, 22f), Ui.dp(act, 26f), Ui.dp(act, 22f), Ui.dp(act, 22f))
                    background = Ui.gradient(intArrayOf(-14996145, -12963974), 0f, GradientDrawable.Orientation.TL_BR)
                }
                header.addView(FrameLayout(act).apply {
                    background = Ui.rounded(0x33FFFFFF, Ui.dp(act, 32f))
                    addView(ImageView(act).apply { setImageResource(R.drawable.ic_timer); setColorFilter(-14249) },
                        FrameLayout.LayoutParams(Ui.dp(act, 30f), Ui.dp(act, 30f), Gravity.CENTER))
                }, LinearLayout.LayoutParams(Ui.dp(act, 64f), Ui.dp(act, 64f)))
                header.addView(Ui.textC(act, Ui.t(act, "Time for a short break", "छोटो ब्रेकको समय"), 21f, 0xFFFFFFFF.toInt(), 800).apply { gravity = Gravity.CENTER }, Ui.mlp(act, 14))
                header.addView(Ui.textC(act, Ui.t(act, "$breakMins minutes of focused study. Great work!", "लगातार $breakMins मिनेट पढाइ। स्याबास!"), 14f, 0xCCFFFFFF.toInt(), 600).apply { gravity = Gravity.CENTER }, Ui.mlp(act, 4))
                col.addView(header)

                val body = Ui.column(act).apply { val p = Ui.dp(act, 20f); setPadding(p, Ui.dp(act, 18f), p, p) }
                body.addView(Ui.text(act, Ui.t(act, "Rest your eyes, stretch and drink some water. Or refresh your mind with a 5-minute game.", "आँखा आराम गर्नुहोस्, शरीर तन्काउनुहोस्, पानी पिउनुहोस्। वा ५ मिनेटको खेलले दिमाग ताजा बनाउनुहोस्।"), 14.5f, R.color.on_surface_muted, 400).apply {
                    gravity = Gravity.CENTER; setLineSpacing(0f, 1.2f)
                })
                val card = Ui.row(act).apply {
                    gravity = Gravity.CENTER_VERTICAL; setPadding(Ui.dp(act, 14f), Ui.dp(act, 12f), Ui.dp(act, 14f), Ui.dp(act, 12f))
                    background = Ui.rounded(ContextCompat.getColor(act, R.color.surface_raised), Ui.dp(act, 18f))
                }
                // Slots 3 and 4 of the chosen entry supply the badge icon and its colour.
                card.addView(Ui.badge(act, game[3] as Int, game[4] as Int, 0xFFFFFFFF.toInt(), 42))
                val gc = Ui.column(act).apply {
                    addView(Ui.text(act, Ui.t(act, "Suggested game", "सुझाइएको खेल"), 12f, R.color.on_surface_muted, 700))
                    addView(Ui.text(act, Ui.t(act, game[1] as String, game[2] as String), 16f, R.color.on_surface, 800))
                }
                card.addView(gc, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply { leftMargin = Ui.dp(act, 12f) })
                body.addView(card, Ui.mlp(act, 16))

                // shrink the button slightly while it is pressed
                val pressFeedback = View.OnTouchListener { v, e ->
                    when (e.actionMasked) {
                        MotionEvent.ACTION_DOWN -> v.animate().scaleX(0.97f).scaleY(0.97f).setDuration(90).start()
                        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.animate().scaleX(1f).scaleY(1f).setDuration(90).start()
                    }
                    // Returning false leaves the touch unconsumed, so the click listeners on the
                    // same views still fire.
                    false
                }
                body.addView(Ui.textC(act, Ui.t(act, "Play for 5 minutes", "५ मिनेट खेल्नुहोस्"), 16f, 0xFFFFFFFF.toInt(), 800).apply {
                    gravity = Gravity.CENTER; background = Ui.gradient(intArrayOf(-874181, -2065633), Ui.dp(act, 26f).toFloat(), GradientDrawable.Orientation.LEFT_RIGHT)
                    elevation = Ui.dp(act, 3f).toFloat(); setOnTouchListener(pressFeedback)
                    // The key captured here is the chosen game's key, which may be the fallback
                    // first game.
                    setOnClickListener { dialog.dismiss(); act.openGame(gameKey) }
                }, LinearLayout.LayoutParams(-1, Ui.dp(act, 52f)).apply { topMargin = Ui.dp(act, 18f) })
                body.addView(Ui.text(act, Ui.t(act, "Keep studying", "पढाइ जारी राख्नुहोस्"), 15f, R.color.on_surface, 700).apply {
                    gravity = Gravity.CENTER; background = Ui.rounded(ContextCompat.getColor(act, R.color.surface_raised), Ui.dp(act, 26f))
                    setOnTouchListener(pressFeedback)
                    setOnClickListener { dialog.dismiss() }
                }, LinearLayout.LayoutParams(-1, Ui.dp(act, 48f)).apply { topMargin = Ui.dp(act, 10f) })
                col.addView(body)

                dialog.setContentView(col)
                dialog.window?.let {
                    it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    // The dialog width is the screen width minus 40dp, capped at 400dp, so it has
                    // side margins on phones and stays narrow on tablets.
                    it.setLayout(min(act.resources.displayMetrics.widthPixels - Ui.dp(act, 40f), Ui.dp(act, 400f)), ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                dialog.show()
            }
        }
    }
}
