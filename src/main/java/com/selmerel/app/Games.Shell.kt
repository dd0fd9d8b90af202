/*
 * Wraps a game screen in a frame with a back button, a title and a countdown pill, and it limits
 * each game to 20 minutes of play per day. While the root view is attached, a BreakCheckRunnable
 * with id 0 runs once a second on the main-thread Handler h. Each run calls flush to add the
 * elapsed visible, focused time to a per-game, per-day counter in shared preferences, then
 * refreshes the pill. When the limit is reached, timeUp sets over, stops every callback on h and
 * covers the screen with a closing panel.
 */
package com.selmerel.app

import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.thefeenclasses.app.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Shell(val s: Screen, val id: String, title: String) {
    val c: MainActivity = s.c
    val h = Handler(Looper.getMainLooper())
    val root: FrameLayout
    val body: FrameLayout
    val pill: MarkText
    var lastTick = 0L
    var over = false
    var onTimeUp: Runnable? = null
    /**
     * This is the tick loop that is started on attach and that re-posts itself on h every second
     * until over is set.
     */
    val tick = BreakCheckRunnable(0, this)

    init {
        root = FrameLayout(c).apply { setBackgroundColor(ContextCompat.getColor(c, R.color.surface_alt)) }
        val col = Ui.column(c).apply {
            setPadding(Ui.dp(c, 16f), Ui.dp(c, 8f), Ui.dp(c, 16f), Ui.dp(c, 16f))
        }
        pill = Ui.textC(c, "", 13f, 0xFFFFFFFF.toInt(), 700).apply {
            background = Ui.rounded(-14730394, Ui.dp(c, 14f))
            setPadding(Ui.dp(c, 12f), Ui.dp(c, 6f), Ui.dp(c, 12f), Ui.dp(c, 6f))
        }
        col.addView(Ui.row(c).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(Ui.iconButton(c, R.drawable.ic_back_ios) { s.close() })
            addView(Ui.text(c, title, 20f, R.color.on_surface, 800), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply { leftMargin = Ui.dp(c, 12f) })
            addView(pill)
        })
        body = FrameLayout(c)
        col.addView(body, LinearLayout.LayoutParams(-1, 0, 1f))
        root.addView(col, FrameLayout.LayoutParams(-1, -1))
        root.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            // Resetting lastTick here keeps the time spent detached from being counted.
            override fun onViewAttachedToWindow(v: View) { if (!over) { lastTick = System.currentTimeMillis(); h.post(tick) } }
            // This clears everything posted to h, including the tick and any game loop that also
            // posts on this Shell's handler.
            override fun onViewDetachedFromWindow(v: View) { h.removeCallbacksAndMessages(null) }
        })
        updatePill()
    }

    fun flush() {
        val now = System.currentTimeMillis()
        // Time is added only while the screen is shown and the activity has focus, and each
        // addition is capped at 5000 ms, so a long gap between ticks counts for at most 5 seconds.
        if (lastTick > 0 && root.isShown && s.a.hasWindowFocus()) {
            val d = (now - lastTick).coerceAtMost(5000)
            // Because the key includes the date, a new day starts a new counter at zero.
            val key = "game_ms_" + id + "_" + SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
            c.getSharedPreferences("feen_prefs", 0).edit().putLong(key, c.getSharedPreferences("feen_prefs", 0).getLong(key, 0) + d).apply()
        }
        // lastTick moves forward even when nothing was recorded, so hidden or unfocused time is
        // dropped rather than added later.
        lastTick = now
    }
    fun setBody(content: ViewGroup) {
        body.removeAllViews()
        body.addView(content, FrameLayout.LayoutParams(-1, -1))
    }

    fun timeUp() {
        // over is set first, so neither the tick nor a later attach starts the clock again; the
        // overlay below is clickable so the game underneath no longer receives taps.
        over = true
        onTimeUp?.run()
        h.removeCallbacksAndMessages(null)
        val col = Ui.column(c).apply {
            gravity = Gravity.CENTER; setBackgroundColor(-301264352); isClickable = true
        }
        col.addView(Games.bigText(c, "⏰", 54f))
        col.addView(Ui.textC(c, Ui.t(c, "Time's up for today", "आजको समय सकियो"), 22f, 0xFFFFFFFF.toInt(), 800).apply { gravity = Gravity.CENTER }, Ui.mlp(c, 10))
        col.addView(Ui.textC(c, Ui.t(c, "Great break! Back to study now. This game opens again tomorrow.", "राम्रो ब्रेक! अब पढ्ने समय। यो खेल भोलि फेरि खुल्छ।"), 15f, -2827030, 400).apply { gravity = Gravity.CENTER; setPadding(Ui.dp(c, 30f), Ui.dp(c, 8f), Ui.dp(c, 30f), 0) })
        col.addView(Ui.button(c, Ui.t(c, "Back to games", "खेलमा फर्कनुहोस्"), true).apply {
            setPadding(Ui.dp(c, 28f), 0, Ui.dp(c, 28f), 0)
            setOnClickListener { s.close() }
        }, LinearLayout.LayoutParams(-2, -2).apply { topMargin = Ui.dp(c, 22f) })
        root.addView(col, FrameLayout.LayoutParams(-1, -1))
    }

    fun updatePill() {
        // The time left is 20 minutes minus the time used, with a floor of zero. Example: 65,000
        // ms used leaves 1,135,000 ms, shown as 18:55.
        val left = (20 * 60_000L - Games.usedMs(c, id)).coerceAtLeast(0)
        pill.text = String.format(Locale.US, "⏱ %d:%02d", left / 60000, (left / 1000) % 60)
    }
}
