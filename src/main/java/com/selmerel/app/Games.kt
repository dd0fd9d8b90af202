/*
 * A Snake game view on a 16-column grid whose row count follows the view height. Swipes set a
 * pending direction, and a Runnable posted on sh.h every 150 ms applies it, moves the head with
 * wrap-around, grows on food or drops the tail, and redraws. The body list (head at index 0),
 * food, score and the running and dead flags are shared state. start() launches the loop, and a
 * collision clears running so the loop stops.
 */
/*
 * Builds the games hub and runs the quick built-in games: memory pairs, a timed quiz,
 * multiplication tables and word unscrambling, plus the start screen of the sprint. Each game
 * draws by replacing the Shell's body with new views. Round state lives in one-element arrays that
 * the click listeners capture. A round moves on by posting the next question or round on the
 * Shell's handler, never by looping. At the end of a round a game calls saveBest and then result.
 * result adds the round to a JSON history in shared preferences and offers a replay Runnable or
 * the way back to the hub. The hub reads the same preferences for each game's best score and daily
 * played time, and the quiz and sprint take their first level from studentClass through band.
 */
package com.selmerel.app

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.thefeenclasses.app.R
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.Random
import kotlin.math.abs
import org.json.JSONArray
import org.json.JSONObject

/**
 * The games hub and the simple built-in games. Each game draws into a [Shell], which supplies
 * the body, the handler and the way back to the hub.
 */
object Games {

    // Each entry: id, English name, Nepali name, English description, Nepali description,
    // section index, row colour, mark.
    @JvmField
    val LIST: Array<Array<Any>> = arrayOf(
        arrayOf<Any>("solo", "My Test Challenge",
            "\u092e\u0947\u0930\u094b \u091f\u0947\u0938\u094d\u091f \u091a\u094d\u092f\u093e\u0932\u0947\u0928\u094d\u091c",
            "From your own class tests",
            "\u0906\u092b\u094d\u0928\u0948 \u0915\u0915\u094d\u0937\u093e\u0915\u093e \u091f\u0947\u0938\u094d\u091f\u092c\u093e\u091f",
            3, -15758196, "\ud83c\udfaf"),
        arrayOf<Any>("mistakes", "Fix My Mistakes",
            "\u092e\u0947\u0930\u093e \u0917\u0932\u094d\u0924\u0940 \u0938\u091a\u094d\u092f\u093e\u090a",
            "Your own missed Self-test questions",
            "Self-test \u092e\u093e \u091b\u0941\u091f\u0947\u0915\u093e \u0906\u092b\u094d\u0928\u0948 \u092a\u094d\u0930\u0936\u094d\u0928",
            3, -4685798, "\ud83d\udd01"),
        arrayOf<Any>("duel", "Play a Classmate",
            "\u0938\u093e\u0925\u0940\u0938\u0901\u0917 \u0916\u0947\u0932",
            "Live MCQ match, online",
            "\u0905\u0928\u0932\u093e\u0907\u0928 \u0932\u093e\u0907\u092d MCQ",
            3, -2075014, "\u2694\ufe0f"),
        arrayOf<Any>("sprint", "Maths Sprint",
            "\u0917\u0923\u093f\u0924 \u0938\u094d\u092a\u094d\u0930\u093f\u0928\u094d\u091f",
            "Quick sums against the clock",
            "\u0918\u0921\u0940\u0938\u0901\u0917 \u091b\u093f\u091f\u094b \u0939\u093f\u0938\u093e\u092c",
            0, -1535701, "\u26a1"),
        arrayOf<Any>("target", "Number Target",
            "\u0928\u092e\u094d\u092c\u0930 \u091f\u093e\u0930\u094d\u0917\u0947\u091f",
            "Join 4 numbers to hit the target",
            "\u096a \u0928\u092e\u094d\u092c\u0930 \u091c\u094b\u0921\u0947\u0930 \u091f\u093e\u0930\u094d\u0917\u0947\u091f \u092a\u0941\u0930\u094d\u200d\u092f\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d",
            0, -15758196, "\ud83c\udfaf"),
        arrayOf<Any>("tables", "Table Master",
            "\u091f\u0947\u092c\u0932 \u092e\u093e\u0938\u094d\u091f\u0930",
            "Multiplication tables, 3 lives",
            "\u0917\u0941\u0923\u0928 \u0924\u093e\u0932\u093f\u0915\u093e, \u0969 \u092e\u094c\u0915\u093e",
            0, -12747815, "\u2716\ufe0f"),
        arrayOf<Any>("words", "Word Builder",
            "\u0936\u092c\u094d\u0926 \u092c\u0928\u093e\u0909",
            "Unscramble the word",
            "\u0905\u0915\u094d\u0937\u0930 \u092e\u093f\u0932\u093e\u090f\u0930 \u0936\u092c\u094d\u0926 \u092c\u0928\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d",
            1, -15293574, "\ud83d\udd24"),
        arrayOf<Any>("quiz", "Quiz Rush",
            "\u0915\u094d\u0935\u093f\u091c \u0930\u0938",
            "10 quick questions",
            "\u0967\u0966 \u091b\u093f\u091f\u094b \u092a\u094d\u0930\u0936\u094d\u0928",
            1, -7447594, "\ud83e\udde0"),
        arrayOf<Any>("memory", "Memory Match",
            "\u092e\u0947\u092e\u094b\u0930\u0940 \u092e\u094d\u092f\u093e\u091a",
            "Find the pairs",
            "\u092e\u093f\u0932\u094d\u0926\u094b \u091c\u094b\u0921\u0940 \u092a\u0924\u094d\u0924\u093e \u0932\u0917\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d",
            2, -2991298, "\ud83e\udde9"),
        arrayOf<Any>("snake", "Snake",
            "\u0938\u094d\u0928\u0947\u0915",
            "Swipe, eat and grow",
            "\u0938\u094d\u0935\u093e\u0907\u092a \u0917\u0930\u0947\u0930 \u091a\u0932\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d",
            2, -14269589, "\ud83d\udc0d"),
        arrayOf<Any>("ludo", "Ludo",
            "\u0932\u0941\u0921\u094b",
            "Vs phone or friends on one phone",
            "\u092b\u094b\u0928 \u0935\u093e \u0938\u093e\u0925\u0940\u0938\u0901\u0917 \u090f\u0909\u091f\u0948 \u092b\u094b\u0928\u092e\u093e",
            4, -2078648, "\ud83c\udfb2"),
        arrayOf<Any>("sudoku", "Sudoku",
            "\u0938\u0941\u0921\u094b\u0915\u0941",
            "Fill 1 to 9, three levels",
            "\u0967 \u0926\u0947\u0916\u093f \u096f \u092d\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d",
            2, -12747815, "\ud83d\udd22"),
        arrayOf<Any>("chess", "Chess",
            "\u091a\u0947\u0938",
            "Play the phone or a friend on one phone",
            "\u092b\u094b\u0928 \u0935\u093e \u0938\u093e\u0925\u0940\u0938\u0901\u0917 \u090f\u0909\u091f\u0948 \u092b\u094b\u0928\u092e\u093e",
            4, -14269589, "\u265e"),
        arrayOf<Any>("ttt", "Noughts & Crosses",
            "\u0915\u094d\u0930\u0938 \u0930 \u0917\u094b\u0932\u094b",
            "Three in a line wins",
            "\u0924\u0940\u0928 \u092e\u093f\u0932\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d",
            4, -15293574, "\u2b55"),
        arrayOf<Any>("four", "Four in a Row",
            "\u091a\u093e\u0930 \u0932\u093e\u0907\u0928",
            "Drop discs, line up four",
            "\u091a\u093e\u0930 \u092e\u093f\u0932\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d",
            4, -1005508, "\ud83d\udfe1"),
    )

    /**
     * One shared generator for every random pick in this object: distractors, products, words and
     * letter order. It uses the default seed, so sequences differ between runs.
     */
    @JvmField
    val RND = Random()

    /** Sprint difficulty, -1 until picked from the student's class. */
    @JvmField
    var sprintLevel = -1

    /** Quiz questions per class band: question, right answer, then three wrong ones. */
    @JvmField
    val QUIZ: Array<Array<Array<String>>> = arrayOf(
        arrayOf(
            arrayOf("How many days are there in a week?", "7", "5", "6", "8"),
            arrayOf("How many months are there in a year?", "12", "10", "11", "13"),
            arrayOf("What is the capital of Nepal?", "Kathmandu", "Pokhara", "Biratnagar", "Butwal"),
            arrayOf("What is the highest mountain in the world?", "Mount Everest (Sagarmatha)",
                "Kanchenjunga", "Annapurna", "Dhaulagiri"),
            arrayOf("What is the national flower of Nepal?", "Rhododendron (Lali Gurans)", "Rose", "Lotus",
                "Sunflower"),
            arrayOf("What is the national bird of Nepal?", "Danphe", "Crow", "Peacock", "Sparrow"),
            arrayOf("How many legs does an insect have?", "6", "4", "8", "10"),
            arrayOf("What do plants need from the sky to make food?", "Sunlight", "Moonlight", "Wind", "Snow"),
            arrayOf("Water turns into ___ when it freezes.", "Ice", "Steam", "Sand", "Oil"),
            arrayOf("Which of these is a vowel?", "E", "B", "K", "T"),
            arrayOf("What is the opposite of \"hot\"?", "Cold", "Warm", "Big", "Fast"),
            arrayOf("Which planet do we live on?", "Earth", "Mars", "Venus", "Jupiter"),
            arrayOf("25 + 15 = ?", "40", "35", "45", "30"),
            arrayOf("How many sides does a triangle have?", "3", "4", "5", "6")),
        arrayOf(
            arrayOf("What is the chemical formula of water?", "H\u2082O", "CO\u2082", "O\u2082", "NaCl"),
            arrayOf("What is the SI unit of force?", "Newton", "Joule", "Watt", "Pascal"),
            arrayOf("What is the largest organ of the human body?", "Skin", "Heart", "Liver", "Brain"),
            arrayOf("How do green plants make their food?", "Photosynthesis", "Respiration", "Digestion",
                "Evaporation"),
            arrayOf("The angles of a triangle add up to\u2026", "180\u00b0", "90\u00b0", "270\u00b0", "360\u00b0"),
            arrayOf("What is the square root of 144?", "12", "14", "11", "16"),
            arrayOf("What is the smallest prime number?", "2", "1", "3", "0"),
            arrayOf("Which part of a cell controls its activities?", "Nucleus", "Cell wall", "Cytoplasm", "Vacuole"),
            arrayOf("At sea level, pure water boils at\u2026", "100 \u00b0C", "90 \u00b0C", "50 \u00b0C", "120 \u00b0C"),
            arrayOf("Which gas do we breathe out more of than we breathe in?", "Carbon dioxide", "Oxygen",
                "Nitrogen", "Hydrogen"),
            arrayOf("What is the longest river in Nepal?", "Karnali", "Koshi", "Gandaki", "Bagmati"),
            arrayOf("Which word means the same as \"rapid\"?", "Fast", "Slow", "Heavy", "Quiet"),
            arrayOf("\u03c0 (pi) is about\u2026", "3.14", "2.71", "1.41", "4.13"),
            arrayOf("What is 15% of 200?", "30", "15", "20", "35")),
        arrayOf(
            arrayOf("Ohm's law says\u2026", "V = IR", "P = IV\u00b2", "V = I/R", "R = VI"),
            arrayOf("What is the SI unit of power?", "Watt", "Joule", "Newton", "Volt"),
            arrayOf("What is the atomic number of carbon?", "6", "12", "8", "4"),
            arrayOf("If 2x + 3 = 11, then x = ?", "4", "3", "5", "7"),
            arrayOf("Acceleration due to gravity on Earth is about\u2026", "9.8 m/s\u00b2", "8.9 m/s\u00b2",
                "10.8 m/s\u00b2", "6.7 m/s\u00b2"),
            arrayOf("The pH of pure water is\u2026", "7", "0", "14", "1"),
            arrayOf("The area of a circle is\u2026", "\u03c0r\u00b2", "2\u03c0r", "\u03c0d", "2\u03c0r\u00b2"),
            arrayOf("The speed of light in vacuum is about\u2026", "3 \u00d7 10\u2078 m/s", "3 \u00d7 10\u2076 m/s",
                "3 \u00d7 10\u2075 m/s", "3 \u00d7 10\u00b9\u2070 m/s"),
            arrayOf("Who is called the father of genetics?", "Gregor Mendel", "Charles Darwin", "Isaac Newton",
                "Louis Pasteur"),
            arrayOf("The interior angles of a quadrilateral add up to\u2026", "360\u00b0", "180\u00b0", "540\u00b0",
                "270\u00b0"),
            arrayOf("Which of these metals is the most reactive?", "Potassium", "Iron", "Copper", "Gold"),
            arrayOf("Which blood cells help fight infection?", "White blood cells", "Red blood cells", "Platelets",
                "Plasma"),
            arrayOf("Passive voice of \"She writes a letter\":", "A letter is written by her.",
                "A letter was written by her.", "A letter is wrote by her.", "She is written a letter."),
            arrayOf("sin\u00b2\u03b8 + cos\u00b2\u03b8 = ?", "1", "0", "2", "tan \u03b8")),
        arrayOf(
            arrayOf("d/dx (sin x) = ?", "cos x", "\u2212cos x", "sin x", "tan x"),
            arrayOf("\u222b (1/x) dx = ?", "ln|x| + C", "x\u00b2 + C", "1/x\u00b2 + C", "e\u02e3 + C"),
            arrayOf("What is the SI unit of electric charge?", "Coulomb", "Ampere", "Volt", "Ohm"),
            arrayOf("Avogadro's number is about\u2026", "6.022 \u00d7 10\u00b2\u00b3", "6.022 \u00d7 10\u00b2\u00b2",
                "3.0 \u00d7 10\u2078", "9.8 \u00d7 10\u00b2\u00b3"),
            arrayOf("The accounting equation is\u2026", "Assets = Liabilities + Capital",
                "Assets = Capital \u2212 Liabilities", "Capital = Assets + Liabilities",
                "Liabilities = Assets + Capital"),
            arrayOf("By the law of demand, when price rises, quantity demanded usually\u2026", "Falls", "Rises",
                "Stays the same", "Doubles"),
            arrayOf("The hybridisation of carbon in methane (CH\u2084) is\u2026", "sp\u00b3", "sp\u00b2", "sp",
                "dsp\u00b2"),
            arrayOf("Kinetic energy = ?", "\u00bdmv\u00b2", "mgh", "mv", "ma"),
            arrayOf("Which account normally has a debit balance?", "Drawings", "Capital", "Creditors", "Loan"),
            arrayOf("log\u2081\u2080 1000 = ?", "3", "2", "4", "10"),
            arrayOf("How many moles are in 18 g of water?", "1", "2", "0.5", "18"),
            arrayOf("Depreciation is a ___ expense.", "Non-cash", "Cash", "Personal", "Capital receipt"),
            arrayOf("Who gave the theory of relativity?", "Albert Einstein", "Isaac Newton", "Niels Bohr",
                "Max Planck"),
            arrayOf("The first law of thermodynamics is about conservation of\u2026", "Energy", "Mass", "Momentum",
                "Charge")),
    )

    /** Quiz class band, -1 until picked from the student's class. */
    @JvmField
    var quizBand = -1

    /** Word Builder words per level: the word and its hint. */
    @JvmField
    val WORDS: Array<Array<Array<String>>> = arrayOf(
        arrayOf(
            arrayOf("APPLE", "A red or green fruit"), arrayOf("HOUSE", "A place where a family lives"),
            arrayOf("WATER", "We drink it every day"), arrayOf("TIGER", "A big striped wild cat"),
            arrayOf("CHAIR", "You sit on it"), arrayOf("PLANT", "It grows in soil"),
            arrayOf("SCHOOL", "Where you learn"), arrayOf("PENCIL", "You write and draw with it"),
            arrayOf("RIVER", "Flowing water"), arrayOf("CLOUD", "White and fluffy, in the sky"),
            arrayOf("GREEN", "The colour of leaves"), arrayOf("MANGO", "A sweet summer fruit")),
        arrayOf(
            arrayOf("SCIENCE", "The study of nature by experiment"), arrayOf("PLANET", "Earth is one"),
            arrayOf("OXYGEN", "The gas we need to breathe"), arrayOf("NUMBER", "1, 2, 3 \u2026"),
            arrayOf("ENERGY", "The ability to do work"), arrayOf("MAGNET", "It pulls iron"),
            arrayOf("FRACTION", "Like \u00bd or \u00be"), arrayOf("VOLCANO", "A mountain that can erupt"),
            arrayOf("GRAVITY", "It pulls things to the ground"), arrayOf("LIBRARY", "A room full of books"),
            arrayOf("CLIMATE", "Weather over many years"), arrayOf("HISTORY", "The study of the past")),
        arrayOf(
            arrayOf("ELECTRON", "A negative particle in an atom"), arrayOf("MOLECULE", "Two or more atoms joined"),
            arrayOf("EQUATION", "A maths statement with ="), arrayOf("ECONOMICS", "The study of money and choices"),
            arrayOf("PARALLEL", "Lines that never meet"), arrayOf("VELOCITY", "Speed in a direction"),
            arrayOf("NUTRITION", "Food for health and growth"), arrayOf("INTEGRAL", "The opposite of a derivative"),
            arrayOf("HYPOTHESIS", "An idea to test"), arrayOf("DEMOCRACY", "Rule by the people"),
            arrayOf("CATALYST", "Speeds up a reaction"), arrayOf("BALANCE", "Debit and credit sides equal")),
    )

    /** Daily play budget for each game: 20 minutes. */
    private val DAILY_GAME_MS = 20 * 60_000L

    /** Minutes left (rounded up) before today's 20-minute budget is spent. */
    @JvmStatic
    fun minutesLeft(ctx: Context, id: String): Int {
        // Budget minus today's played time. This goes negative once the budget is overspent, and
        // the clamp below turns that into 0.
        val left = DAILY_GAME_MS - usedMs(ctx, id)
        // Adding 59 999 before dividing rounds up. 30 000 ms left gives 1 minute, 60 001 ms gives
        // 2, and exactly 0 stays 0, which the hub treats as done for today.
        return ((left.coerceAtLeast(0L) + 59_999L) / 60_000L).toInt()
    }

    /** Only signed-in students and admins may play. */
    @JvmStatic
    fun allowed(a: MainActivity): Boolean {
        // A missing profile counts as signed out, so the hub shows the lock card.
        val me = a.me()
        // A profile without a logged_in key counts as signed in because the default is true. Only
        // an explicit false locks play.
        if (me == null || !me.optBoolean("logged_in", true)) return false
        // The role must match exactly. An absent role reads as empty and fails both tests.
        val role = me.optString("role", "")
        return "student" == role || "admin" == role
    }

    /** Best score saved for a game, 0 when there is none. */
    @JvmStatic
    fun best(context: Context, id: String): Int =
        context.getSharedPreferences("feen_prefs", 0).getInt("game_best_" + id, 0)

    /**
     * A centred, heavy heading used for the emoji marks, titles and scores on the start and end
     * screens.
     */
    @JvmStatic
    fun bigText(context: Context, s: String, size: Float): MarkText {
        val text = Ui.text(context, s, size, R.color.on_surface, 800)
        text.gravity = Gravity.CENTER
        return text
    }

    /** Four shuffled answers: the right one and three non-negative near misses. */
    @JvmStatic
    fun choices(answer: Int): ArrayList<Int> {
        // The right answer goes in first, so the loops below only ever add distractors that differ
        // from it.
        val list = ArrayList<Int>()
        list.add(answer)
        // Distractors are drawn within answer ± spread. The spread is one fifth of the answer but
        // never below 3. For example, 40 gives spread 8, so candidates run from 32 to 48, and 7
        // gives spread 3, so they run from 4 to 10.
        val spread = Math.max(3, Math.abs(answer) / 5)
        var tries = 0
        // Random draws can repeat or fall below zero, so up to 200 draws are allowed before
        // falling back to fixed picks.
        while (list.size < 4 && tries < 200) {
            tries++
            val n = RND.nextInt(spread * 2 + 1) - spread + answer
            // Rejects the answer itself, negatives and duplicates, so the four tiles always show
            // distinct numbers.
            if (n != answer && n >= 0 && !list.contains(n)) list.add(n)
        }
        // Fallback when the random draws did not fill the list: answer+1, answer+2 and so on.
        // These never equal the answer but can clash with an earlier random pick, hence the
        // contains check.
        var step = 1
        while (list.size < 4) {
            val n = answer + step
            if (!list.contains(n)) list.add(n)
            step++
        }
        // Shuffles so the right answer sits at a random index. Callers find it by comparing tile
        // text with the answer, not by position.
        Collections.shuffle(list)
        return list
    }

    /** Colours a tile green or red and animates it. */
    @JvmStatic
    fun flash(view: TextView, right: Boolean) {
        // Replaces the tile's background outright, so a tile that is reused must be given its
        // neutral background again before the next question, as tables does.
        view.background = Ui.rounded(if (right) -15293574 else -2991298, Ui.dp(view.context, 18.0f))
        // -1 as an ARGB int is opaque white, which stands out on either coloured fill.
        view.setTextColor(-1)
        // A right answer pops and a wrong one shakes.
        if (right) Ui.pop(view) else Ui.shake(view)
    }

    /** A large answer tile used by the quick games. */
    @JvmStatic
    fun option(context: Context, s: String): MarkText {
        val text = Ui.text(context, s, 20.0f, R.color.on_surface, 700)
        text.gravity = Gravity.CENTER
        // A 64 dp minimum height keeps a tile easy to tap even with a one-character answer.
        text.minHeight = Ui.dp(context, 64.0f)
        text.setPadding(Ui.dp(context, 8.0f), Ui.dp(context, 10.0f), Ui.dp(context, 8.0f), Ui.dp(context, 10.0f))
        text.background = Ui.rounded(ContextCompat.getColor(context, R.color.surface), Ui.dp(context, 18.0f))
        // Elevation is added only outside night mode.
        if (!Ui.night(context)) text.elevation = Ui.dp(context, 1.0f).toFloat()
        // Shrinks slightly while pressed.
        text.setOnTouchListener { v, e ->
            when (e.actionMasked) {
                // A press scales the tile to 97 % in 80 ms. Release or cancel restores it in 120
                // ms, so a drag off the tile still springs back.
                MotionEvent.ACTION_DOWN -> v.animate().scaleX(0.97f).scaleY(0.97f).setDuration(80L).start()
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                    v.animate().scaleX(1f).scaleY(1f).setDuration(120L).start()
            }
            // Returning false leaves the event unconsumed, so the click listener each game sets
            // still fires.
            false
        }
        return text
    }

    /**
     * Fills the hub body. Users who may not play see a lock card; everyone else sees the history
     * row and then one card per section listing its games, each with minutes left and best score.
     */
    @JvmStatic
    fun page(screen: Screen, body: LinearLayout) {
        val c = screen.c
        screen.subHeader(body, Ui.t(c, "Games", "\u0916\u0947\u0932"),
            Ui.t(c, "Short brain breaks. Up to 20 minutes per game each day.",
                "\u091b\u094b\u091f\u094b \u092c\u094d\u0930\u0947\u0915\u0964 \u0939\u0930\u0947\u0915 \u0916\u0947\u0932 \u0926\u093f\u0928\u092e\u093e 20 \u092e\u093f\u0928\u0947\u091f\u0938\u092e\u094d\u092e\u0964"))

        // Returns right after the lock card, so no game row or history link is built for users who
        // may not play.
        if (!allowed(screen.a)) {
            val lock = Ui.card(c)
            lock.addView(Ui.listRow(c, R.drawable.ic_lock, ContextCompat.getColor(c, R.color.navy),
                Ui.t(c, "For Lumo students",
                    "Lumo \u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940\u0915\u093e \u0932\u093e\u0917\u093f"),
                Ui.t(c, "Sign in with your student account to play.",
                    "\u0916\u0947\u0932\u094d\u0928 \u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940 \u0916\u093e\u0924\u093e\u0932\u0947 \u0932\u0917\u0907\u0928 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964"),
                null, null))
            body.addView(lock, Ui.mlp(c, 16))
            return
        }
        // A label's index matches a game's section index (entry 5 of a LIST row), so labels[3]
        // heads the games whose section is 3.
        val labels = arrayOf(
            Ui.t(c, "Maths games", "\u0917\u0923\u093f\u0924 \u0916\u0947\u0932"),
            Ui.t(c, "Study games", "\u092a\u0922\u093e\u0907 \u0916\u0947\u0932"),
            Ui.t(c, "Brain & fun", "\u0926\u093f\u092e\u093e\u0917 \u0930 \u0930\u092e\u093e\u0907\u0932\u094b"),
            Ui.t(c, "Class test games", "\u0915\u0915\u094d\u0937\u093e \u091f\u0947\u0938\u094d\u091f \u0916\u0947\u0932"),
            Ui.t(c, "Board games", "\u092c\u094b\u0930\u094d\u0921 \u0916\u0947\u0932"))

        // The student's own game record.
        val hc = Ui.card(c)
        hc.addView(Ui.listRow(c, R.drawable.ic_insights, -14269589,
            Ui.t(c, "My game history", "\u092e\u0947\u0930\u094b \u0916\u0947\u0932 \u0907\u0924\u093f\u0939\u093e\u0938"),
            Ui.t(c, "Saved on this phone and in your account",
                "\u092b\u094b\u0928 \u0930 \u0916\u093e\u0924\u093e\u092e\u093e \u0938\u0947\u092d"),
            null) { screen.push("gamehistory") })
        body.addView(hc, Ui.mlp(c, 14))
        // Class test games first, then maths, study, board and brain games.
        val tabOrder = intArrayOf(3, 0, 1, 4, 2)
        // Each pass filters the whole of LIST for one section. A game therefore appears under
        // exactly one header, and games keep their LIST order within it.
        for (tabIdx in tabOrder) {
            val tab = tabIdx
            val header = Ui.text(c, labels[tab], 13f, R.color.on_surface_muted, 700)
            header.isAllCaps = true; header.letterSpacing = 0.06f
            header.setPadding(Ui.dp(c, 6f), 0, 0, 0)
            body.addView(header, Ui.mlp(c, 20))
            val card = Ui.card(c); var first = true
            for (g in LIST) {
                // LIST rows are Array<Any>, so each field is cast back to the type it was stored
                // as. A row with a wrong type would throw here.
                if (g[5] as Int != tab) continue
                // Dividers go only between rows, never before the first row of a card.
                if (!first) card.addView(Ui.divider(c)); first = false
                val id = g[0] as String
                // Both values are read from shared preferences each time the hub is built, so they
                // show play up to the moment of this build.
                val left = minutesLeft(c, id)
                val best = best(c, id)
                // The subtitle is the description, a newline, then either the minutes left or the
                // done-for-today line.
                var sub = Ui.t(c, g[3] as String, g[4] as String) + "\n" + if (left > 0)
                    left.toString() + Ui.t(c, " min left today",
                        " \u092e\u093f\u0928\u0947\u091f \u092c\u093e\u0901\u0915\u0940 \u0906\u091c") else
                    Ui.t(c, "Done for today. Back tomorrow!",
                        "\u0906\u091c\u0932\u093e\u0908 \u0938\u0915\u093f\u092f\u094b\u0964 \u092d\u094b\u0932\u093f \u092b\u0947\u0930\u093f!")
                // The best-score suffix is worded per game: a move count for memory, m:ss for
                // sudoku (its best is split as seconds), a win count for the board games and a
                // plain best for the rest. For example, a sudoku best of 125 shows as 2:05.
                if (best > 0) sub += " \u00b7 " + when (id) {
                    "memory" -> Ui.t(c, "Best ", "\u0909\u0924\u094d\u0915\u0943\u0937\u094d\u091f ") + best +
                        Ui.t(c, " moves", " \u091a\u093e\u0932")
                    "sudoku" -> Ui.t(c, "Fastest ", "\u091b\u093f\u091f\u094b ") +
                        "%d:%02d".format(Locale.US, best / 60, best % 60)
                    "ludo", "ttt", "four" -> Ui.t(c, "Wins ", "\u091c\u093f\u0924 ") + best
                    else -> Ui.t(c, "Best ", "\u0909\u0924\u094d\u0915\u0943\u0937\u094d\u091f ") + best
                }
                // Tapping a row hands only the game id to the Screen.
                val row = Ui.listRow(c, icon(id), g[6] as Int,
                    Ui.t(c, g[1] as String, g[2] as String), sub, null, GamesHubClick(screen.a, id, screen))
                // A spent game is only dimmed here. Its row keeps the same click listener as the
                // others.
                if (left <= 0) row.alpha = 0.55f
                card.addView(row)
            }
            body.addView(card, Ui.mlp(c, 8))
        }
        val note = Ui.text(c, Ui.t(c,
            "Study first, then play. Class test games are saved like practice tests and parents can see the score. Other games stay on this phone.",
            "\u092a\u0939\u093f\u0932\u0947 \u092a\u0922\u093e\u0907, \u0905\u0928\u093f \u0916\u0947\u0932\u0964 \u0915\u0915\u094d\u0937\u093e \u091f\u0947\u0938\u094d\u091f \u0916\u0947\u0932 \u0905\u092d\u094d\u092f\u093e\u0938 \u091f\u0947\u0938\u094d\u091f\u091c\u0938\u094d\u0924\u0948 \u0938\u0947\u092d \u0939\u0941\u0928\u094d\u091b \u0930 \u0905\u092d\u093f\u092d\u093e\u0935\u0915\u0932\u0947 \u0938\u094d\u0915\u094b\u0930 \u0926\u0947\u0916\u094d\u091b\u0928\u094d\u0964 \u0905\u0930\u0942 \u0916\u0947\u0932 \u092f\u0939\u0940 \u092b\u094b\u0928\u092e\u093e \u0930\u0939\u0928\u094d\u091b\u0964"),
            12.5f, R.color.on_surface_muted, 400)
        note.setPadding(Ui.dp(c, 6f), Ui.dp(c, 14f), Ui.dp(c, 6f), 0)
        body.addView(note)
    }

    /** The icon for a game's row. */
    @JvmStatic
    fun icon(id: String): Int = when (id) {
        "solo" -> R.drawable.ic_assignment
        "mistakes" -> R.drawable.ic_refresh
        "quiz" -> R.drawable.ic_quiz
        "words" -> R.drawable.ic_text
        "memory" -> R.drawable.ic_spark
        "duel" -> R.drawable.ic_groups
        "sprint" -> R.drawable.ic_speed
        "sudoku", "tables", "ttt" -> R.drawable.ic_grid
        "target" -> R.drawable.ic_flag
        else -> R.drawable.ic_games
    }

    // ---- Game history ------------------------------------------------------------------------

    /** Lists the saved game history, newest first. */
    @JvmStatic
    fun historyPage(screen: Screen, body: LinearLayout) {
        val c = screen.c
        screen.subHeader(body, Ui.t(c, "Game history", "\u0916\u0947\u0932 \u0907\u0924\u093f\u0939\u093e\u0938"),
            Ui.t(c, "Your last 60 games, kept on this phone with a safe copy in your account.",
                "\u092a\u091b\u093f\u0932\u094d\u0932\u093e 60 \u0916\u0947\u0932, \u092b\u094b\u0928\u092e\u093e \u0930 \u0916\u093e\u0924\u093e\u092e\u093e \u0938\u0941\u0930\u0915\u094d\u0937\u093f\u0924\u0964"))
        // Unreadable or non-array JSON falls back to an empty array, which shows the empty card
        // instead of failing.
        val arr = try {
            JSONArray(c.getSharedPreferences("feen_prefs", 0).getString("game_history", "[]"))
        } catch (_: Exception) { JSONArray() }
        if (arr.length() == 0) {
            val empty = Ui.card(c)
            empty.addView(Ui.listRow(c, R.drawable.ic_games, -8626945,
                Ui.t(c, "No games yet", "\u0905\u0939\u093f\u0932\u0947\u0938\u092e\u094d\u092e \u0916\u0947\u0932 \u091b\u0948\u0928"),
                Ui.t(c, "Play a game and it shows here.",
                    "\u0916\u0947\u0932 \u0916\u0947\u0932\u0947\u092a\u091b\u093f \u092f\u0939\u093e\u0901 \u0926\u0947\u0916\u093f\u0928\u094d\u091b\u0964"),
                null, null))
            body.addView(empty, Ui.mlp(c, 16))
            return
        }
        val card = Ui.card(c)
        // The US locale keeps month names and AM/PM in English whatever the device language. Times
        // use the device's default time zone.
        val df = SimpleDateFormat("d MMM, h:mm a", Locale.US)
        for (i in 0 until arr.length()) {
            // Skips entries that are not JSON objects.
            val o = arr.optJSONObject(i) ?: continue
            // Skips entries whose id matches no game in LIST, so fewer rows can show than are
            // stored.
            val g = LIST.firstOrNull { it[0] == o.optString("id") } ?: continue
            // Testing childCount rather than i keeps the first shown row free of a divider even
            // when earlier entries were skipped.
            if (card.childCount > 0) card.addView(Ui.divider(c))
            // The rows follow the stored order, which result keeps newest first. Each subtitle is
            // the saved summary line and then the time it was saved.
            card.addView(Ui.listRow(c, icon(g[0] as String),
                g[6] as Int,
                Ui.t(c, g[1] as String, g[2] as String),
                o.optString("t") + "\n" + df.format(Date(o.optLong("at"))),
                null, null))
        }
        body.addView(card, Ui.mlp(c, 16))
        val clear = Ui.button(c, Ui.t(c, "Clear history",
            "\u0907\u0924\u093f\u0939\u093e\u0938 \u092e\u0947\u091f\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d"), false)
        clear.setOnClickListener {
            // Only the history key is reset; best scores and daily play time stay. The reload
            // reads the empty array and shows the empty card.
            c.getSharedPreferences("feen_prefs", 0).edit().putString("game_history", "[]").apply()
            screen.refresh()
        }
        body.addView(clear, Ui.mlp(c, 14))
    }

    // ---- MEMORY MATCH ----------------------------------------------------

    @JvmStatic
    fun memory(shell: Shell) {
        // Eight symbols, each placed twice, make the 16 tiles of a 4 by 4 grid.
        val ss = arrayOf("\u269b\ufe0f", "\ud83e\uddea", "\ud83d\udcd0", "\ud83d\udd2d", "\ud83e\uddf2",
            "\ud83c\udf0d", "\ud83d\udca1", "\ud83e\uddec")
        val list = ArrayList<String>()
        for (i in 0 until 8) {
            val s = ss[i]
            list.add(s)
            list.add(s)
        }
        Collections.shuffle(list)
        // One-element arrays give the tile listeners shared, mutable counters. All sixteen tiles
        // of one board share these four.
        val moves = intArrayOf(0)
        val pairs = intArrayOf(0)
        // open[0] holds the first face-up tile of the current attempt, or null when no tile is
        // waiting for its partner.
        val open = arrayOfNulls<TextView>(2)
        // busy blocks taps while a mismatched pair is showing, so a third tile cannot open before
        // both turn back.
        val busy = booleanArrayOf(false)
        val c = shell.c
        val layout = Ui.column(c)
        layout.gravity = Gravity.CENTER_HORIZONTAL
        val movesText = Ui.text(c, Ui.t(c, "Moves: 0", "\u091a\u093e\u0932: \u0966"), 15.0f,
            R.color.on_surface_muted, 700)
        layout.addView(movesText, Ui.mlp(c, 18))
        val grid = Ui.column(c)
        for (i in 0 until 4) {
            val row = Ui.row(c)
            for (j in 0 until 4) {
                val sym = list[i * 4 + j]
                // Tiles start blank. Empty text is how the code tells a face-down tile from a
                // face-up or matched one.
                val tile = Ui.textC(c, "", 30.0f, -1, 800)
                tile.gravity = Gravity.CENTER
                tile.background = Ui.gradient(intArrayOf(-14730394, -16051680), Ui.dp(c, 16.0f),
                    GradientDrawable.Orientation.TL_BR)
                // The tag keeps the symbol, so a match can be checked from the first tile alone.
                tile.tag = sym
                // Width 0 with weight 1 splits each row into four equal tiles.
                val params = LinearLayout.LayoutParams(0, Ui.dp(c, 78.0f), 1.0f)
                params.setMargins(Ui.dp(c, 5.0f), Ui.dp(c, 5.0f), Ui.dp(c, 5.0f), Ui.dp(c, 5.0f))
                row.addView(tile, params)
                tile.setOnClickListener {
                    // Ignores taps during the mismatch pause and on any tile already showing a
                    // symbol. Matched tiles keep their symbol and so stay inert.
                    if (busy[0] || tile.text.isNotEmpty()) return@setOnClickListener
                    tile.text = sym
                    // First tile of an attempt: leave it open and wait for the second.
                    if (open[0] == null) {
                        open[0] = tile
                        return@setOnClickListener
                    }
                    val firstTile = open[0]!!
                    open[0] = null
                    // A move counts each completed pair of flips, not each tap.
                    moves[0]++
                    movesText.text = Ui.t(c, "Moves: " + moves[0], "\u091a\u093e\u0932: " + moves[0])
                    // Compares the first tile's stored symbol with this tile's symbol.
                    if (firstTile.tag == sym) {
                        pairs[0]++
                        Ui.pop(firstTile)
                        Ui.pop(tile)
                        // Finding all eight pairs ends the round. The fewest possible moves is
                        // therefore 8.
                        if (pairs[0] == ss.size) {
                            // saveBest runs before best() is read below, so the end screen already
                            // shows a new record.
                            val isBest = saveBest(moves[0], c, "memory")
                            // The last pair stays visible for 500 ms before the end screen
                            // replaces the board.
                            shell.h.postDelayed({
                                shell.setBody(result(shell,
                                    Ui.t(c, moves[0].toString() + " moves", moves[0].toString() + " \u091a\u093e\u0932"),
                                    Ui.t(c, "Best: ", "\u0909\u0924\u094d\u0915\u0943\u0937\u094d\u091f: ") + best(c, "memory"),
                                    isBest, Runnable { memory(shell) }))
                            }, 500L)
                        }
                    } else {
                        // Turn both cards back after a short look.
                        busy[0] = true
                        // After 700 ms both tiles are blanked, which turns them face down again,
                        // and taps are allowed again.
                        shell.h.postDelayed({
                            firstTile.text = ""
                            tile.text = ""
                            busy[0] = false
                        }, 700L)
                    }
                }
            }
            grid.addView(row)
        }
        layout.addView(grid, Ui.mlp(c, 14))
        shell.setBody(layout)
    }

    // ---- QUIZ RUSH -------------------------------------------------------

    @JvmStatic
    fun quizQuestion(shell: Shell, list: List<Array<String>>, i: Int, score: Int) {
        // Shows question i, or the end screen once i passes the last question. Each tap or timeout
        // calls this again with i + 1 and the updated score, so a round is a chain of posted
        // calls.
        val c = shell.c
        if (i >= list.size) {
            // The score counts right answers out of list.size, which is 10 with the current
            // question sets.
            val isBest = saveBest(score, c, "quiz")
            shell.setBody(result(shell, score.toString() + " / " + list.size,
                Ui.t(c, "Best: ", "\u0909\u0924\u094d\u0915\u0943\u0937\u094d\u091f: ") + best(c, "quiz"), isBest,
                Runnable { quizStart(shell) }))
            return
        }
        val ss = list[i]
        val group = Ui.column(c)
        val top = Ui.row(c)
        val position = Ui.text(c, (i + 1).toString() + " / " + list.size, 14.0f, R.color.on_surface_muted, 700)
        // Starts at 20 to match the 20-second deadline below. QuizTimer rewrites it on every tick.
        val count = Ui.textC(c, "20", 14.0f, Ui.accentText(c), 700)
        top.addView(position, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f))
        top.addView(count)
        group.addView(top, Ui.mlp(c, 18))
        val indicator = LinearProgressIndicator(c, null)
        // Progress shows the questions already finished, so the first question shows an empty bar.
        indicator.max = list.size
        indicator.progress = i
        indicator.setIndicatorColor(Ui.accent(c))
        indicator.trackCornerRadius = Ui.dp(c, 4.0f)
        group.addView(indicator, Ui.mlp(c, 8))
        group.addView(Ui.text(c, ss[0], 21.0f, R.color.on_surface, 700), Ui.mlp(c, 26))
        val answers = ArrayList<String>()
        // Entries 1 to 4 are the right answer and three wrong ones. The shuffle hides which is
        // right, and checks compare tile text with entry 1.
        for (k in 1..4) answers.add(ss[k])
        Collections.shuffle(answers)
        val tiles = ArrayList<TextView>()
        // done is shared by the four tiles and the timer. Whichever sets it first ends the
        // question, so a tap after the timeout, or a timeout after a tap, does nothing.
        val done = booleanArrayOf(false)
        // The deadline is an absolute clock time, so the countdown stays correct even if timer
        // posts run late.
        val deadline = System.currentTimeMillis() + 20000L
        for (s in answers) {
            val view = option(c, s)
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.5f)
            view.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            view.setPadding(Ui.dp(c, 18.0f), Ui.dp(c, 14.0f), Ui.dp(c, 18.0f), Ui.dp(c, 14.0f))
            tiles.add(view)
            group.addView(view, Ui.mlp(c, 10))
        }
        for (view in tiles) {
            view.setOnClickListener {
                if (done[0]) return@setOnClickListener
                done[0] = true
                // The right tile is found by its text, which relies on the four answer strings of
                // a question being distinct.
                val right = view.text.toString() == ss[1]
                flash(view, right)
                // After a wrong tap, the right tile is also flashed so the student sees the
                // answer.
                if (!right) for (t in tiles) if (t.text.toString() == ss[1]) flash(t, true)
                // After 900 ms the next question is built. The score goes up by one only for a
                // right answer.
                shell.h.postDelayed({ quizQuestion(shell, list, i + 1, if (right) score + 1 else score) }, 900L)
            }
        }
        // The ScrollView lets long questions and answers fit small screens.
        val scroll = ScrollView(c)
        scroll.addView(group)
        shell.setBody(scroll)
        // The first timer tick runs on a later handler pass, after the new body is in place.
        shell.h.post(QuizTimer(done, shell, deadline, tiles, ss, list, i, score, count))
    }

    /**
     * Start screen of the quiz. It guesses the class band once from the student's class, offers
     * one chip per band and, on Start, draws up to ten random questions from the chosen band.
     */
    @JvmStatic
    fun quizStart(shell: Shell) {
        // quizBand lives in the object, so a chosen band carries over to later rounds. It is
        // guessed from the class only while it is still -1.
        if (quizBand < 0) quizBand = band(studentClass(shell.s.a))
        val c = shell.c
        val layout = Ui.column(c)
        layout.gravity = Gravity.CENTER
        layout.addView(bigText(c, "\ud83e\udde0", 56.0f))
        layout.addView(bigText(c, Ui.t(c, "10 questions \u00b7 20 s each",
            "\u0967\u0966 \u092a\u094d\u0930\u0936\u094d\u0928 \u00b7 \u0968\u0966 \u0938\u0947\u0915\u0947\u0928\u094d\u0921"),
            24.0f), Ui.mlp(c, 6))
        val chips = Ui.row(c)
        chips.gravity = Gravity.CENTER
        // Chip i covers the classes of band i, so these labels must follow the ranges in band().
        val ss = arrayOf("1\u20135", "6\u20138", "9\u201310", "11\u201312")
        for (i in 0 until 4) {
            val chip = Ui.chip(c, Ui.t(c, "Class ", "\u0915\u0915\u094d\u0937\u093e ") + ss[i], i == quizBand)
            chip.setOnClickListener {
                // Picking a chip rebuilds the whole start screen so the selection redraws.
                quizBand = i
                quizStart(shell)
            }
            val params = LinearLayout.LayoutParams(-2, -2)
            params.setMargins(Ui.dp(c, 3.0f), 0, Ui.dp(c, 3.0f), 0)
            chips.addView(chip, params)
        }
        val scroll = HorizontalScrollView(c)
        scroll.isHorizontalScrollBarEnabled = false
        scroll.addView(chips)
        layout.addView(scroll, Ui.mlp(c, 18))
        val start = Ui.button(c, Ui.t(c, "Start", "\u0938\u0941\u0930\u0941 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d"), true)
        start.setOnClickListener {
            // Copies the band's questions, so the shuffle never reorders QUIZ itself.
            val pool = ArrayList(QUIZ[quizBand].toList())
            Collections.shuffle(pool)
            // Takes the first ten after shuffling, or all of them if a band has fewer. Each band
            // here has 14, so four questions sit out each round. The sublist is copied so the
            // round holds its own list.
            quizQuestion(shell, ArrayList(pool.subList(0, Math.min(10, pool.size))), 0, 0)
        }
        val params = LinearLayout.LayoutParams(Ui.dp(c, 220.0f), -2)
        params.topMargin = Ui.dp(c, 22.0f)
        layout.addView(start, params)
        shell.setBody(layout)
    }

    // ---- Shared end screen and scores ------------------------------------

    /** The end screen of a round; also adds the round to the game history. */
    @JvmStatic
    fun result(shell: Shell, s: String, s1: String?, isBest: Boolean, runnable: Runnable): LinearLayout {
        val c = shell.c
        // History entries are tagged with the Shell's game id, which historyPage later looks up in
        // LIST.
        val id = shell.id
        // The summary line is the main text plus only the first line of s1. For example, "7 / 10"
        // with "Best: 9" becomes "7 / 10 · Best: 9".
        val line = s + (if (s1 != null && s1.isNotEmpty()) " \u00b7 " + s1.split("\n")[0] else "")
        // Any failure while reading or writing the history is swallowed, so the end screen still
        // shows.
        try {
            val prefs = c.getSharedPreferences("feen_prefs", 0)
            val old = JSONArray(prefs.getString("game_history", "[]"))
            // The new entry goes first and the old ones follow, so the stored list is newest
            // first.
            val history = JSONArray()
            history.put(JSONObject().put("id", id).put("t", line).put("at", System.currentTimeMillis()))
            var k = 0
            // Copies old entries until the new array holds 60. With 60 already stored, the oldest
            // one falls off.
            while (k < old.length() && history.length() < 60) {
                history.put(old.get(k))
                k++
            }
            prefs.edit().putString("game_history", history.toString()).apply()
        } catch (_: Exception) {
        }
        val layout = Ui.column(c)
        layout.gravity = Gravity.CENTER
        layout.addView(bigText(c, if (isBest) "\ud83c\udfc6" else "\ud83c\udf89", 60.0f))
        layout.addView(bigText(c, s, 30.0f), Ui.mlp(c, 8))
        // When isBest is true, a new-best note goes on a second line under the subtitle.
        val view = Ui.text(c, s1 + (if (isBest) "\n" + Ui.t(c, "New best score!",
            "\u0928\u092f\u093e\u0901 \u0909\u0924\u094d\u0915\u0943\u0937\u094d\u091f \u0938\u094d\u0915\u094b\u0930!") else ""),
            15.0f, R.color.on_surface_muted, 600)
        view.gravity = Gravity.CENTER
        layout.addView(view, Ui.mlp(c, 6))
        val again = Ui.button(c, Ui.t(c, "Play again",
            "\u092b\u0947\u0930\u093f \u0916\u0947\u0932\u094d\u0928\u0941\u0939\u094b\u0938\u094d"), true)
        // Replay runs whatever the game passed in, which rebuilds that game from scratch.
        again.setOnClickListener { runnable.run() }
        val params = LinearLayout.LayoutParams(Ui.dp(c, 220.0f), -2)
        params.topMargin = Ui.dp(c, 24.0f)
        layout.addView(again, params)
        val all = Ui.button(c, Ui.t(c, "All games", "\u0938\u092c\u0948 \u0916\u0947\u0932"), false)
        // Leaves through the Shell, back to the hub.
        all.setOnClickListener { shell.exit() }
        val params1 = LinearLayout.LayoutParams(Ui.dp(c, 220.0f), -2)
        params1.topMargin = Ui.dp(c, 10.0f)
        layout.addView(all, params1)
        return layout
    }

    /** Saves the score if it beats the best; fewer is better for memory and sudoku. */
    @JvmStatic
    fun saveBest(score: Int, context: Context, id: String): Boolean {
        // Reads the stored best first. A stored 0 means no record, whichever direction wins.
        val best = best(context, id)
        // For these two ids a lower score is better.
        val lowerWins = "memory" == id || "sudoku" == id
        // When lower wins, any score beats an empty record; when higher wins, the score must be
        // strictly higher, so a tie never counts. For example, a memory best of 12 is beaten by
        // 10, but a quiz best of 7 is not beaten by 7.
        val isNew = if (lowerWins) best == 0 || score < best else score > best
        // A score of 0 is never stored or reported as new, which keeps 0 free to mean no record.
        if (isNew && score > 0) {
            context.getSharedPreferences("feen_prefs", 0).edit().putInt("game_best_" + id, score).apply()
        }
        return isNew && score > 0
    }

    // ---- MATHS SPRINT ----------------------------------------------------

    @JvmStatic
    fun sprintStart(shell: Shell) {
        // The level is taken from the class only once. After that, the chip the student picked
        // sticks.
        if (sprintLevel < 0) {
            val classBand = band(studentClass(shell.s.a))
            // Bands 0 to 2 map to Easy, Medium and Hard, and band 3 also maps to Hard. For
            // example, class 7 is band 1, so it starts on Medium.
            sprintLevel = Math.min(2, if (classBand == 3) 2 else classBand)
        }
        val levels = arrayOfNulls<String>(3)
        val c = shell.c
        val layout = Ui.column(c)
        layout.gravity = Gravity.CENTER
        layout.addView(bigText(c, "\u26a1", 56.0f))
        layout.addView(bigText(c, Ui.t(c, "60 seconds. Go!",
            "\u096c\u0966 \u0938\u0947\u0915\u0947\u0928\u094d\u0921\u0964 \u0938\u0941\u0930\u0941!"), 26.0f),
            Ui.mlp(c, 6))
        val view = Ui.text(c, Ui.t(c, "Tap the right answer. Each one is a point.",
            "\u0938\u0939\u0940 \u0909\u0924\u094d\u0924\u0930 \u0925\u093f\u091a\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964 \u0939\u0930\u0947\u0915\u092e\u093e \u090f\u0915 \u0905\u0902\u0915\u0964"),
            14.5f, R.color.on_surface_muted, 400)
        view.gravity = Gravity.CENTER
        layout.addView(view, Ui.mlp(c, 4))
        val chips = Ui.row(c)
        chips.gravity = Gravity.CENTER
        levels[0] = Ui.t(c, "Easy", "\u0938\u091c\u093f\u0932\u094b")
        levels[1] = Ui.t(c, "Medium", "\u092e\u0927\u094d\u092f\u092e")
        levels[2] = Ui.t(c, "Hard", "\u0915\u0920\u093f\u0928")
        for (i in 0 until 3) {
            // The chip for the current level is drawn as selected.
            val chip = Ui.chip(c, levels[i], i == sprintLevel)
            chip.setOnClickListener {
                // Picking a level stores it and rebuilds the screen to show the new selection.
                sprintLevel = i
                sprintStart(shell)
            }
            val params = LinearLayout.LayoutParams(-2, -2)
            params.setMargins(Ui.dp(c, 4.0f), 0, Ui.dp(c, 4.0f), 0)
            chips.addView(chip, params)
        }
        layout.addView(chips, Ui.mlp(c, 18))
        val start = Ui.button(c, Ui.t(c, "Start", "\u0938\u0941\u0930\u0941 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d"), true)
        // Start is handed to the Shell, which starts the round for this game.
        start.setOnClickListener { shell.start() }
        val params = LinearLayout.LayoutParams(Ui.dp(c, 220.0f), -2)
        params.topMargin = Ui.dp(c, 22.0f)
        layout.addView(start, params)
        shell.setBody(layout)
    }

    /** The student's class number from 1 to 12, or 0 when unknown. */
    @JvmStatic
    fun studentClass(activity: MainActivity): Int {
        val me = activity.me() ?: return 0
        // Every non-digit becomes a space, then the ends are trimmed. For example, "Class 10 B"
        // becomes "10".
        val s = me.optString("class", "").replace(Regex("[^0-9]"), " ").trim()
        if (s.isEmpty()) return 0
        return try {
            // Only the first number counts. Values outside 1 to 12, and numbers too large for Int
            // (which throw), both give 0.
            val n = s.split(Regex("\\s+"))[0].toInt()
            if (n in 1..12) n else 0
        } catch (_: Exception) {
            0
        }
    }

    // ---- TABLE MASTER ----------------------------------------------------

    @JvmStatic
    fun tables(shell: Shell) {
        // Band 2 and above (class 9 or higher) practise tables 2 to 20. Everyone else, including
        // an unknown class, gets 2 to 12.
        val max = if (band(studentClass(shell.s.a)) >= 2) 20 else 12
        // Lives and score sit in one-element arrays so the round Runnable and the posted lambdas
        // can change them.
        val lives = intArrayOf(3)
        val score = intArrayOf(0)
        val c = shell.c
        val layout = Ui.column(c)
        layout.gravity = Gravity.CENTER_HORIZONTAL
        val hearts = Ui.text(c, "\u2764\ufe0f\u2764\ufe0f\u2764\ufe0f", 18.0f, R.color.on_surface, 700)
        val scoreText = Ui.textC(c, "0", 15.0f, Ui.accentText(c), 700)
        val top = Ui.row(c)
        top.addView(hearts, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f))
        top.addView(scoreText)
        layout.addView(top, Ui.mlp(c, 18))
        val question = bigText(c, "", 48.0f)
        // A fixed 150 dp height stops the tiles from moving when the question text changes.
        layout.addView(question, LinearLayout.LayoutParams(-1, Ui.dp(c, 150.0f)))
        val views = arrayOfNulls<TextView>(4)
        val grid = Ui.column(c)
        for (i1 in 0 until 2) {
            val row = Ui.row(c)
            for (i2 in 0 until 2) {
                val tile = option(c, "")
                // views holds the four tiles in reading order, and tile k shows choice k.
                views[i1 * 2 + i2] = tile
                val params = LinearLayout.LayoutParams(0, Ui.dp(c, 76.0f), 1.0f)
                params.setMargins(Ui.dp(c, 6.0f), Ui.dp(c, 6.0f), Ui.dp(c, 6.0f), Ui.dp(c, 6.0f))
                row.addView(tile, params)
            }
            grid.addView(row)
        }
        layout.addView(grid)
        val note = Ui.text(c, Ui.t(c, "Tables from 2 to " + max + ". Three mistakes and the round ends.",
            "\u0968 \u0926\u0947\u0916\u093f " + max +
                " \u0938\u092e\u094d\u092e\u0915\u093e \u0924\u093e\u0932\u093f\u0915\u093e\u0964 \u0969 \u0917\u0932\u094d\u0924\u0940\u092e\u093e \u0916\u0947\u0932 \u0938\u0915\u093f\u0928\u094d\u091b\u0964"),
            13.0f, R.color.on_surface_muted, 400)
        note.gravity = Gravity.CENTER
        layout.addView(note, Ui.mlp(c, 14))
        shell.setBody(layout)
        // Each round asks one product; the holder lets a round start the next one.
        val rounds = arrayOfNulls<Runnable>(1)
        val round = Runnable {
            // a is uniform from 2 to max, because nextInt(max - 1) gives 0 to max - 2. With max
            // 12, a runs from 2 to 12. b runs from 1 to 10.
            val a = 2 + RND.nextInt(max - 1)
            val b = 1 + RND.nextInt(10)
            val answer = a * b
            question.text = a.toString() + " \u00d7 " + b
            val opts = choices(answer)
            for (k in 0 until 4) {
                val tile = views[k]!!
                tile.text = opts[k].toString()
                // Resets each tile's background and text colour, undoing the previous round's
                // flash.
                tile.background = Ui.rounded(ContextCompat.getColor(c, R.color.surface), Ui.dp(c, 18.0f))
                tile.setTextColor(ContextCompat.getColor(c, R.color.on_surface))
                // Listeners are set again every round, so each one captures this round's answer.
                tile.setOnClickListener {
                    // Clearing all four listeners on the first tap accepts exactly one answer per
                    // question.
                    for (t in views) t!!.setOnClickListener(null)
                    val right = tile.text.toString() == answer.toString()
                    flash(tile, right)
                    if (right) {
                        score[0]++
                        scoreText.text = score[0].toString()
                    } else {
                        // A wrong tap costs a life. The hearts are then redrawn one per remaining
                        // life, which leaves an empty text at 0.
                        lives[0]--
                        hearts.text = "\u2764\ufe0f".repeat(lives[0])
                    }
                    // After 600 ms the round either ends, if no lives are left, or asks the next
                    // product.
                    shell.h.postDelayed({
                        if (lives[0] <= 0) {
                            val isBest = saveBest(score[0], c, "tables")
                            shell.setBody(result(shell, score[0].toString(),
                                Ui.t(c, "Best: ", "\u0909\u0924\u094d\u0915\u0943\u0937\u094d\u091f: ") + best(c, "tables"),
                                isBest, Runnable { tables(shell) }))
                        } else {
                            rounds[0]!!.run()
                        }
                    }, 600L)
                }
            }
        }
        // The holder must be filled before the first run, because the delayed call after the first
        // tap reads it.
        rounds[0] = round
        round.run()
    }

    /** Milliseconds this game has been played today. */
    @JvmStatic
    fun usedMs(ctx: Context, id: String): Long = ctx.getSharedPreferences("feen_prefs", 0).getLong(
        "game_ms_" + id + "_" + SimpleDateFormat("yyyyMMdd", Locale.US).format(Date()), 0)

    // ---- WORD BUILDER ----------------------------------------------------

    @JvmStatic
    fun words(i: Int, score: Int, shell: Shell) {
        val s = shell.s
        val classBand = band(studentClass(s.a))
        // Band 0 uses the first word list, band 1 the second, and bands 2 and 3 the third. For
        // example, an unknown class is band 1, so it gets level 1.
        val level = Math.min(2, if (classBand == 0) 0 else if (band(studentClass(s.a)) == 1) 1 else 2)
        val c = shell.c
        // Eight words make a round. After the eighth, the end screen shows the score out of 8.
        if (i >= 8) {
            val isBest = saveBest(score, c, "words")
            shell.setBody(result(shell, score.toString() + " / 8",
                Ui.t(c, "Best: ", "\u0909\u0924\u094d\u0915\u0943\u0937\u094d\u091f: ") + best(c, "words"),
                isBest, Runnable { words(0, 0, shell) }))
            return
        }
        val pool = WORDS[level]
        // Each word is drawn with replacement, so a round can repeat a word.
        val pick = pool[RND.nextInt(pool.size)]
        val word = pick[0]
        val letters = ArrayList<Char>()
        for (ch in word.toCharArray()) letters.add(ch)
        // Shuffle until the letters no longer spell the word.
        while (true) {
            Collections.shuffle(letters)
            // A single letter cannot be reordered, so the loop stops here rather than spinning.
            if (letters.size <= 1) break
            val builder = StringBuilder()
            for (ch in letters) builder.append(ch)
            // The loop ends on the first order that differs from the word. Repeated letters only
            // need the spelled string to differ.
            if (builder.toString() != word) break
        }
        val layout = Ui.column(c)
        layout.gravity = Gravity.CENTER_HORIZONTAL
        layout.addView(Ui.text(c,
            Ui.t(c, "Word ", "\u0936\u092c\u094d\u0926 ") + (i + 1) + " / 8 \u00b7 " +
                Ui.t(c, "Score ", "\u0938\u094d\u0915\u094b\u0930 ") + score, 14.0f, R.color.on_surface_muted, 700),
            Ui.mlp(c, 18))
        val hint = Ui.text(c, "\ud83d\udca1 " + pick[1], 17.0f, R.color.on_surface, 600)
        hint.gravity = Gravity.CENTER
        layout.addView(hint, Ui.mlp(c, 24))
        val answer = bigText(c, "", 34.0f)
        answer.letterSpacing = 0.18f
        answer.minHeight = Ui.dp(c, 70.0f)
        layout.addView(answer, Ui.mlp(c, 16))
        // typed collects the tapped letters in tap order.
        val typed = StringBuilder()
        val tiles = ArrayList<TextView>()
        val grid = Ui.column(c)
        // Words of up to 7 letters sit on one row; longer ones wrap five to a row. For example,
        // HYPOTHESIS (10 letters) makes two rows of five.
        val perRow = if (word.length > 7) 5 else word.length
        var row: LinearLayout? = null
        for (k in letters.indices) {
            // A new row starts every perRow tiles. Because k starts at 0, row is always set before
            // the first tile is added.
            if (k % perRow == 0) {
                val next = Ui.row(c)
                next.gravity = Gravity.CENTER
                grid.addView(next)
                row = next
            }
            val tile = option(c, letters[k].toString())
            tile.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22.0f)
            val params = LinearLayout.LayoutParams(Ui.dp(c, 54.0f), Ui.dp(c, 58.0f))
            params.setMargins(Ui.dp(c, 4.0f), Ui.dp(c, 4.0f), Ui.dp(c, 4.0f), Ui.dp(c, 4.0f))
            row!!.addView(tile, params)
            tiles.add(tile)
        }
        layout.addView(grid, Ui.mlp(c, 14))
        val buttons = Ui.row(c)
        buttons.gravity = Gravity.CENTER
        val clear = Ui.button(c, Ui.t(c, "Clear", "\u092e\u0947\u091f\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d"), false)
        val skip = Ui.button(c, Ui.t(c, "Skip", "\u091b\u094b\u0921\u094d\u0928\u0941\u0939\u094b\u0938\u094d"), false)
        val params = LinearLayout.LayoutParams(0, -2, 1.0f)
        params.setMargins(Ui.dp(c, 6.0f), 0, Ui.dp(c, 6.0f), 0)
        buttons.addView(clear, params)
        // A copy of the same params gives both buttons equal weight and margins.
        buttons.addView(skip, LinearLayout.LayoutParams(params))
        layout.addView(buttons, Ui.mlp(c, 22))
        // done ends input for this word once it is skipped or fully spelled. Clear and the tiles
        // ignore taps afterwards.
        val done = booleanArrayOf(false)
        clear.setOnClickListener {
            if (done[0]) return@setOnClickListener
            // Clear empties the answer and enables every tile again, so the student can restart
            // the word.
            typed.setLength(0)
            answer.text = ""
            for (t in tiles) {
                t.isEnabled = true
                t.alpha = 1f
            }
        }
        skip.setOnClickListener {
            if (done[0]) return@setOnClickListener
            done[0] = true
            // Skip shows the word and moves on with the score unchanged.
            answer.text = word
            shell.h.postDelayed({ words(i + 1, score, shell) }, 900L)
        }
        for (tile in tiles) {
            tile.setOnClickListener {
                // A disabled tile has already been used, so each tile adds its letter at most once
                // per attempt.
                if (done[0] || !tile.isEnabled) return@setOnClickListener
                typed.append(tile.text)
                tile.isEnabled = false
                tile.alpha = 0.35f
                answer.text = typed.toString()
                // The answer is judged only when every tile has been used, since the typed length
                // then equals the word length.
                if (typed.length == word.length) {
                    done[0] = true
                    // Compares whole strings, so a repeated letter may come from either of its
                    // tiles.
                    val right = typed.toString() == word
                    flash(answer, right)
                    shell.h.postDelayed({ words(i + 1, if (right) score + 1 else score, shell) }, 900L)
                }
            }
        }
        // The ScrollView keeps the button row reachable on short screens when a long word wraps.
        val scroll = ScrollView(c)
        scroll.addView(layout)
        shell.setBody(scroll)
    }

    /** Class band: 0 for classes 1-5, 1 for 6-8 or unknown, 2 for 9-10, 3 for 11-12. */
    @JvmStatic
    fun band(classNumber: Int): Int {
        if (classNumber <= 0) return 1
        if (classNumber <= 5) return 0
        if (classNumber <= 8) return 1
        // Everything above 10 is band 3. studentClass never passes a number above 12.
        return if (classNumber <= 10) 2 else 3
    }

    /** Counts down a quiz question and reveals the answer when time runs out. */
    private class QuizTimer(val done: BooleanArray, val shell: Shell, val deadline: Long,
        val tiles: List<TextView>, val question: Array<String>, val questions: List<Array<String>>,
        val i: Int, val score: Int, val count: TextView) : Runnable {
        /**
         * Stops as soon as done is set, so a tapped question ends its timer on the next tick. The
         * seconds left are truncated, so 19 999 ms shows 19.
         */
        override fun run() { if (done[0]) return; val left = ((deadline - System.currentTimeMillis()) / 1000L).coerceAtLeast(0)
            count.text = left.toString()
            // For the last five seconds the count switches to a fixed warning colour.
            count.setTextColor(if (left <= 5) 0xFFC0392B.toInt() else Ui.accentText(shell.c))
            // On timeout, every tile gets its neutral background back and the right one is
            // flashed. The next question then follows after 900 ms with the score unchanged.
            if (left <= 0) { done[0] = true; for (t in tiles) t.background = Ui.rounded(ContextCompat.getColor(shell.c, R.color.surface), Ui.dp(shell.c, 18f)); Games.flash(tiles.first { it.text.toString() == question[1] }, true)
            shell.h.postDelayed({ quizQuestion(shell, questions, i + 1, score) }, 900L); return }
            // Ticks every 500 ms, so the whole-second display is never more than about half a
            // second behind.
            shell.h.postDelayed(this, 500L) }
    }

    // ---------- Snake ----------
    @SuppressLint("ViewConstructor")
    class SnakeView(@JvmField val sh: Shell) : View(sh.c) {
        val accent = Ui.accent(sh.c)
        val grid = if (Ui.night(sh.c)) 0xFF111A2B.toInt() else 0xFFE9EEF6.toInt()
        val foodColor = 0xFFD25B3E.toInt()
        /**
         * ndx and ndy hold the swipe direction until the next tick copies them into dx and dy, so
         * only the last swipe within a tick counts.
         */
        @JvmField var rows = 22; @JvmField val body = ArrayList<IntArray>(); @JvmField var dx = 1; @JvmField var dy = 0; @JvmField var ndx = 1; @JvmField var ndy = 0
        @JvmField var food = intArrayOf(10, 10); @JvmField var dead = false; @JvmField var running = false; @JvmField var score = 0; @JvmField var scoreView: MarkText? = null
        val p = Paint(Paint.ANTI_ALIAS_FLAG); val rf = RectF()

        // One game tick: move the snake, grow on food, stop when it hits itself.
        val step: Runnable = object : Runnable {
            override fun run() {
                if (!running) return
                if (ndx != -dx || ndy != -dy) { dx = ndx; dy = ndy }
                val h = body[0]
                // Adding the width or row count before the modulo keeps the result non-negative:
                // x=0 moving left gives (0-1+16)%16 = 15.
                val nx = (h[0] + dx + 16) % 16; val ny = (h[1] + dy + rows) % rows
                if (body.any { it[0] == nx && it[1] == ny }) {
                    running = false; dead = true; invalidate(); saveBest(score, sh.c, "snake")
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

        // Stops the loop (time up); the board stays as it is.
        fun stop() { running = false; sh.h.removeCallbacks(step) }

        // Arrow buttons: same as a swipe in that direction.
        fun turn(x: Int, y: Int) { ndx = x; ndy = y; if (!running) start() }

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

    /*
     * Wraps a game screen in a frame with a back button, a title and a countdown pill, and it limits
     * each game to 20 minutes of play per day. While the root view is attached, a BreakCheckRunnable
     * with id 0 runs once a second on the main-thread Handler h. Each run calls flush to add the
     * elapsed visible, focused time to a per-game, per-day counter in shared preferences, then
     * refreshes the pill. When the limit is reached, timeUp sets over, stops every callback on h and
     * covers the screen with a closing panel.
     */
    class Shell(@JvmField val s: Screen, @JvmField val id: String, title: String) {
        @JvmField val c: MainActivity = s.c
        @JvmField val h = Handler(Looper.getMainLooper())
        @JvmField val root: FrameLayout
        @JvmField val body: FrameLayout
        @JvmField val pill: MarkText
        @JvmField var lastTick = 0L
        @JvmField var over = false
        @JvmField var onTimeUp: Runnable? = null
        /**
         * This is the tick loop that is started on attach and that re-posts itself on h every second
         * until over is set.
         */
        @JvmField val tick = BreakCheckRunnable(0, this)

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
                addView(Ui.iconButton(c, R.drawable.ic_back_ios) { s.onBack() })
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
        fun setBody(content: View) {
            body.removeAllViews()
            body.addView(content, FrameLayout.LayoutParams(-1, -1))
        }

        // "All games" on the end screen: back to the hub.
        fun exit() { s.onBack() }

        // Start button of a start screen: only the sprint has one (GamesMenuClick id 0).
        fun start() { GamesMenuClick(this, 0).onClick(root) }

        // Presence reply of the duel lobby (PagesRefresher kind 2), drawn by ResultCallback kind 2.
        fun use(active: BooleanArray, shell: Shell, scroll: ScrollView, invites: LinearLayout, a: MainActivity,
                list: LinearLayout, poll: Array<Runnable?>, code: Int, json: JSONObject?) =
            ResultCallback(active, shell, scroll, invites, a, list, poll, 2).done(code, json)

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
                setOnClickListener { s.onBack() }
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
}
