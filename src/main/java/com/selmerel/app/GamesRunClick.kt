/*
 * Runs the wrapped Runnable when the view is clicked. Both classId branches do the same thing.
 */
package com.selmerel.app

import android.view.View

class GamesRunClick(
    private val runnable: Runnable,
    private val classId: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (classId) {
            0 -> runnable.run()
            else -> runnable.run()
        }
    }
}
