/*
 * Implements many small tasks as one Runnable, choosing the behaviour by classId and casting
 * target to the type that case needs. Callers pick the case when they build the object: for
 * example, id 10 with a BooleanArray sets a stop flag, and id 8 with a ValueAnimator starts it.
 * Each run only touches its own target, and the class keeps no state besides the two fields. A
 * wrong pairing of id and target fails with a ClassCastException when run() is called.
 */
package com.selmerel.app

import android.animation.ValueAnimator
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.textfield.TextInputLayout

class GamesMiscTask(
    private val classId: Int,
    private val target: Any?
) : Runnable {
    override fun run() {
        when (classId) {
            0 -> (target as Games.SnakeView).running = false
            1 -> (target as AppCompatActivity).invalidateOptionsMenu()
            7 -> Ui.open((target as Screen).a)
            8 -> (target as ValueAnimator).start()
            9 -> (target as EngineScreen).let { screen ->
                screen.scroller.smoothScrollTo(0, screen.thread.height)
            }
            10 -> (target as BooleanArray)[0] = true
            11 -> {
                val view: View = target as FrameLayout
                // Alpha is reset after hiding, so the next time the view is shown it starts fully
                // opaque.
                view.visibility = View.GONE
                view.alpha = 1f
            }
            13 -> (target as MainActivity.ConnectivityWatcher).activity.setOffline(false)
            14 -> (target as GradientDrawable).setColor(0x26FFFFFF)
            15 -> {
                // The scroll happens only if the row's direct parent is a ScrollView; any other
                // parent is ignored.
                val parent = (target as LinearLayout).parent as View?
                if (parent is ScrollView) {
                    parent.fullScroll(View.FOCUS_DOWN)
                }
            }
            16 -> (target as VPlayer).fit()
            17 -> (target as CarouselLayoutManager).requestLayout()
            // The view's context provides the InputMethodManager, which is asked to show the soft
            // keyboard for this view.
            18 -> (target as View).let { view ->
                ContextCompat.getSystemService(view.context, InputMethodManager::class.java)!!
                    .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
            }
            // The layout must have an edit text, or the !! throws.
            22 -> (target as TextInputLayout).editText!!.requestLayout()
            else -> {}
        }
    }
}
