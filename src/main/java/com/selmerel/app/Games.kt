/*
 * A Snake game view on a 16-column grid whose row count follows the view height. Swipes set a
 * pending direction, and a Runnable posted on sh.h every 150 ms applies it, moves the head with
 * wrap-around, grows on food or drops the tail, and redraws. The body list (head at index 0),
 * food, score and the running and dead flags are shared state. start() launches the loop, and a
 * collision clears running so the loop stops.
 */
package com.selmerel.app

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

class Games {

    // ---------- Snake ----------
    @SuppressLint("ViewConstructor")
    class SnakeView(val sh: Shell) : View(sh.c) {
        val accent = Ui.accent(sh.c)
        val grid = if (Ui.night(sh.c)) 0xFF111A2B.toInt() else 0xFFE9EEF6.toInt()
        val foodColor = 0xFFD25B3E.toInt()
        /**
         * ndx and ndy hold the swipe direction until the next tick copies them into dx and dy, so
         * only the last swipe within a tick counts.
         */
        var rows = 22; val body = ArrayList<IntArray>(); var dx = 1; var dy = 0; var ndx = 1; var ndy = 0
        var food = intArrayOf(10, 10); var dead = false; var running = false; var score = 0; var scoreView: MarkText? = null
        val p = Paint(Paint.ANTI_ALIAS_FLAG); val rf = RectF()

        // One game tick: move the snake, grow on food, stop when it hits itself.
        val step: Runnable = object : Runnable {
            override fun run() {
                if (!running) return
                dx = ndx; dy = ndy
                val h = body[0]
                // Adding the width or row count before the modulo keeps the result non-negative:
                // x=0 moving left gives (0-1+16)%16 = 15.
                val nx = (h[0] + dx + 16) % 16; val ny = (h[1] + dy + rows) % rows
                if (body.any { it[0] == nx && it[1] == ny }) {
                    running = false; dead = true; invalidate()
                    scoreView?.text = Ui.t(sh.c, "Boom Try again. Score ", "बम दोबारा. स्कोर ") + score; return
                }
                body.add(0, intArrayOf(nx, ny))
                // Eating keeps the new head and skips removing the tail, so the length grows by
                // one.
                if (nx == food[0] && ny == food[1]) { score++; scoreView?.text = Ui.t(sh.c, "Score ", "स्कोर ") + score; placeFood() }
                else body.removeAt(body.size - 1)
                invalidate(); sh.h.postDelayed(this, 150)
            }
        }

        init {
            // rows are recalculated from the real view height in onSizeChanged
            reset()
        }

        fun reset() {
            body.clear(); for (i in 0 until 4) body.add(intArrayOf(5 - i, 8))
            ndx = 1; dx = 1; ndy = 0; dy = 0; score = 0; dead = false; placeFood()
        }

        fun placeFood() {
            // Gives up after 500 random tries and leaves food where it was if no free cell turns
            // up.
            for (t in 0 until 500) {
                val fx = RND.nextInt(16); val fy = RND.nextInt(rows)
                if (body.none { it[0] == fx && it[1] == fy }) { food = intArrayOf(fx, fy); break }
            }
        }

        fun start() {
            if (sh.over) return
            if (dead) reset()
            scoreView?.let { it.text = Ui.t(sh.c, "Score ", "स्कोर ") + score }
            // Removing pending callbacks first keeps a repeated start() from running two loops at
            // once.
            running = true; sh.h.removeCallbacks(step); sh.h.postDelayed(step, 150)
        }

        override fun onSizeChanged(w: Int, h: Int, ow: Int, oh: Int) {
            val cell = w / 16f
            // For example, w=320 gives 20px cells, and h=500 then gives 25 rows, never fewer than
            // 10.
            rows = maxOf(10, (h / cell).toInt())
            // Any size change resets the board, so a game in progress is discarded.
            reset()
        }

        override fun onDraw(c: Canvas) {
            val cell = width / 16f
            p.color = grid; val r = rf; r.set(0f, 0f, width.toFloat(), rows * cell); c.drawRoundRect(r, cell * 0.6f, cell * 0.6f, p)
            p.color = foodColor; c.drawCircle(food[0] * cell + cell / 2, food[1] * cell + cell / 2, cell * 0.38f, p)
            for (i in body.indices) {
                // The head uses the accent colour, and other segments keep its RGB with alpha
                // 0xCC.
                p.color = if (i == 0) accent else (accent and 0x00FFFFFF) or 0xCC000000.toInt()
                val pad = cell * 0.08f; val seg = body[i]
                r.set(seg[0] * cell + pad, seg[1] * cell + pad, (seg[0] + 1) * cell - pad, (seg[1] + 1) * cell - pad)
                c.drawRoundRect(r, cell * 0.3f, cell * 0.3f, p)
            }
            if (dead) {
                p.color = 0xAA0B1220.toInt(); r.set(0f, 0f, width.toFloat(), rows * cell); c.drawRoundRect(r, cell * 0.6f, cell * 0.6f, p)
            }
        }

        var downX = 0f; var downY = 0f
        override fun onTouchEvent(e: MotionEvent): Boolean {
            when (e.action) {
                MotionEvent.ACTION_DOWN -> { downX = e.x; downY = e.y; return true }
                MotionEvent.ACTION_UP -> {
                    val dx = e.x - downX; val dy = e.y - downY
                    // Movement under 24px on both axes is a tap that only starts a stopped game.
                    // Otherwise the larger axis picks the direction.
                    if (abs(dx) < 24 && abs(dy) < 24) { if (!running) start(); return true }
                    if (abs(dx) > abs(dy)) { ndx = if (dx > 0) 1 else -1; ndy = 0 } else { ndx = 0; ndy = if (dy > 0) 1 else -1 }
                    if (!running) start(); return true
                }
            }
            return true
        }
    }
}
