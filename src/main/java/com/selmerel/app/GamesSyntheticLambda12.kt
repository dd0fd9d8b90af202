/*
 * Implements many small tasks as one Runnable, choosing the behaviour by classId and casting
 * target to the type that case needs. Callers pick the case when they build the object: for
 * example, id 10 with a BooleanArray sets a stop flag, and id 8 with a ValueAnimator starts it.
 * Each run only touches its own target, and the class keeps no state besides the two fields. A
 * wrong pairing of id and target fails with a ClassCastException when run() is called.
 */
package com.selmerel.app

import android.animation.ValueAnimator
import android.app.Activity
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Trace
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.activity.ComponentActivity.ReportFullyDrawnExecutorApi16Impl
import androidx.activity.ComponentDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityRecreator
import androidx.core.app.`ActivityRecreator$1`
import androidx.core.content.ContextCompat
import androidx.core.graphics.TypefaceCompat
import androidx.core.util.Preconditions
import androidx.emoji2.text.FontRequestEmojiCompatConfig.FontRequestMetadataLoader
import androidx.emoji2.text.MetadataRepo
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.loader.app.LoaderManagerImpl
import androidx.viewpager2.widget.FakeDrag
import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.sidesheet.SideSheetBehavior.StateSettlingTracker
import com.google.android.material.textfield.ClearTextEndIconDelegate
import com.google.android.material.textfield.DropdownMenuEndIconDelegate
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.timepicker.RadialViewGroup

class GamesSyntheticLambda12(
    private val classId: Int,
    private val target: Any?
) : Runnable {
    override fun run() {
        when (classId) {
            0 -> (target as Games.SnakeView).running = false
            1 -> (target as AppCompatActivity).invalidateOptionsMenu()
            2 -> {
                val impl = target as ReportFullyDrawnExecutorApi16Impl
                // The pending runnable is run once and then cleared, so a second run does nothing.
                val mRunnable = impl.mRunnable
                if (mRunnable != null) {
                    mRunnable.run()
                    impl.mRunnable = null
                }
            }
            3 -> ComponentDialog.`$r8$lambda$qrzmfDOyDuplJFtpJLozn3P9EZI`(target as ComponentDialog)
            4 -> (target as Activity).let { activity ->
                if (!activity.isFinishing) {
                    val sdk = Build.VERSION.SDK_INT
                    // From SDK 28 onward the plain recreate() is used. Older versions go through
                    // the ActivityRecreator reflection path.
                    if (sdk >= 28) {
                        activity.recreate()
                    } else {
                        // Relaunch through the ActivityThread by reflection; any failure falls back to recreate()
                        val needsRelaunch = sdk == 26 || sdk == 27
                        val relaunchMethod = ActivityRecreator.requestRelaunchActivityMethod
                        if ((!needsRelaunch || relaunchMethod != null) &&
                            (ActivityRecreator.performStopActivity2ParamsMethod != null ||
                                ActivityRecreator.performStopActivity3ParamsMethod != null)) {
                            try {
                                val token = ActivityRecreator.tokenField.get(activity)
                                if (token != null) {
                                    val mainThread = ActivityRecreator.mainThreadField.get(activity)
                                    if (mainThread != null) {
                                        val application = activity.application
                                        val callbacks = ActivityRecreator.LifecycleCheckCallbacks(activity)
                                        // The lifecycle callbacks are registered, and a task built
                                        // from them and the token is posted, before the relaunch
                                        // is attempted. This way the task is already queued when
                                        // the relaunch runs.
                                        application.registerActivityLifecycleCallbacks(callbacks)
                                        val mainHandler = ActivityRecreator.mainHandler
                                        mainHandler.post(`ActivityRecreator$1`(callbacks, 0, token))
                                        try {
                                            if (needsRelaunch) {
                                                relaunchMethod!!.invoke(mainThread, token, null, null, 0, false, null, null, false, false)
                                            } else {
                                                activity.recreate()
                                            }
                                        } catch (e: Throwable) {
                                            // The cleanup task is posted on the failure path too,
                                            // before the error is rethrown. The outer catch then
                                            // swallows the error and falls back to recreate().
                                            mainHandler.post(`ActivityRecreator$1`(application, callbacks, 1, false))
                                            throw e
                                        }
                                        mainHandler.post(`ActivityRecreator$1`(application, callbacks, 1, false))
                                        // Success returns here, which skips the final recreate().
                                        // A null token, a null main thread or any error reaches
                                        // the recreate() below instead.
                                        return
                                    }
                                }
                            } catch (ignored: Throwable) {
                            }
                        }
                        activity.recreate()
                    }
                }
            }
            5 -> (target as FontRequestMetadataLoader).let { loader ->
                synchronized(loader.mLock) {
                    // With no callback there is no one to deliver to, so the font is never
                    // fetched.
                    if (loader.mCallback == null) {
                        return
                    }
                }
                try {
                    val res = loader.retrieveFontInfo()
                    val resultCode = res.mResultCode
                    if (resultCode == 2) {
                        synchronized(loader.mLock) {
                        }
                    }
                    // Only result code 0 builds a repo. Any other code throws, and the catch below
                    // reports it through onFailed.
                    if (resultCode == 0) {
                        val repo = try {
                            Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                            val typeface = TypefaceCompat.sTypefaceCompatImpl.createFromFontInfo(loader.mContext, arrayOf(res), 0)
                            val buffer = androidx.tracing.Trace.mmap(loader.mContext, res.mUri)
                            // If either the typeface or the mapped buffer is missing, an exception
                            // is thrown. The finally blocks still close both trace sections, so
                            // begin and end calls stay paired.
                            if (buffer == null || typeface == null) {
                                throw RuntimeException("Unable to open file.")
                            }
                            try {
                                Trace.beginSection("EmojiCompat.MetadataRepo.create")
                                MetadataRepo(typeface, Preconditions.read(buffer))
                            } finally {
                                Trace.endSection()
                            }
                        } finally {
                            Trace.endSection()
                        }
                        // The callback is read and called under mLock, the same lock the early
                        // check used. cleanUp then runs on both the success and the failure path.
                        synchronized(loader.mLock) {
                            val callback = loader.mCallback
                            callback?.onLoaded(repo)
                        }
                        loader.cleanUp()
                    } else {
                        throw RuntimeException("fetchFonts result is not OK. (" + resultCode + ")")
                    }
                } catch (throwable: Throwable) {
                    synchronized(loader.mLock) {
                        val callback = loader.mCallback
                        callback?.onFailed(throwable)
                    }
                    loader.cleanUp()
                }
            }
            6 -> (target as ProcessLifecycleOwner).let { processLifecycleOwner ->
                if (processLifecycleOwner.resumedCounter == 0) {
                    processLifecycleOwner.pauseSent = true
                    processLifecycleOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                if (processLifecycleOwner.startedCounter == 0 && processLifecycleOwner.pauseSent) {
                    processLifecycleOwner.registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    processLifecycleOwner.stopSent = true
                }
            }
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
            12 -> ((target as FakeDrag).mScrollEventAdapter as LoaderManagerImpl).remove()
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
                ContextCompat.Api23Impl.getSystemService(view.context, InputMethodManager::class.java)
                    .showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
            }
            19 -> (target as StateSettlingTracker).let { tracker ->
                tracker.isContinueSettlingRunnablePosted = false
                val sideSheetBehavior = tracker.`this$0` as SideSheetBehavior<*>
                val viewDragHelper = sideSheetBehavior.viewDragHelper
                // While the drag helper is still settling, the tracker continues toward
                // targetState. Once it stops, and only if the state equals 2, the target state is
                // committed.
                if (viewDragHelper != null && viewDragHelper.continueSettling()) {
                    tracker.continueSettlingToState(tracker.targetState)
                } else if (sideSheetBehavior.state == 2) {
                    sideSheetBehavior.setStateInternal(tracker.targetState)
                }
            }
            20 -> (target as ClearTextEndIconDelegate).animateIcon(true)
            21 -> (target as DropdownMenuEndIconDelegate).let { dropdownMenuEndIconDelegate ->
                val autoCompleteTextView = dropdownMenuEndIconDelegate.autoCompleteTextView
                // The end icon's checked state and the dirty flag both follow whether the dropdown
                // popup is open.
                val isPopupShowing = autoCompleteTextView.isPopupShowing
                dropdownMenuEndIconDelegate.setEndIconChecked(isPopupShowing)
                dropdownMenuEndIconDelegate.dropdownPopupDirty = isPopupShowing
            }
            // The layout must have an edit text, or the !! throws.
            22 -> (target as TextInputLayout).editText!!.requestLayout()
            else -> (target as RadialViewGroup).updateLayoutParams()
        }
    }
}
