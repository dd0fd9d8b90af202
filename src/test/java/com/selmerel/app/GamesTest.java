/*
 * Drives the games screens end to end through the activity, signing in, tapping through the hub
 * and playing each game by reading and clicking text views. Small helpers find views by exact
 * text, by regex or by type. later() steps the scheduler in 200 ms slices until a condition holds,
 * so server replies can arrive between steps. Daily minutes, best scores and saved mistakes live
 * in the feen_prefs shared preferences: tests seed them before a screen is built and read them
 * back afterwards, and per-day keys end in today()'s date. Server-backed games are steered by
 * editing the server.data() maps directly while the screen polls.
 */
package com.selmerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Games jobs: the hub, history, daily limit and each game. */
public class GamesTest extends AppTest {

    // ---- helpers -------------------------------------------------------------------------

    /** Signs in as the class 10 student and opens the hub from the Home tile "Games". */
    private void openHub() {
        // Every game test starts from this signed-in student account, and waitForText blocks until
        // the hub's section title has rendered.
        signIn("asha@school.test", "student123");
        tap("Brain breaks");
        waitForText("Class test games");
    }

    /** Opens a game from its row in the hub. */
    private void openGame(String title) {
        // The hub must be fully shown before the game title is tapped, or the row is not there to
        // find.
        openHub();
        tap(title);
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. This file holds the best scores, per-day minutes and saved
     * mistakes that the tests below seed and check.
     */
    private SharedPreferences prefs() {
        return activity.getSharedPreferences("feen_prefs", 0);
    }

    /** A quick tap on a game tile (no network wait). */
    private void click(View v) {
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        // The loop above climbs from the view to its nearest clickable ancestor, because a tile
        // may take taps on a wrapping layout; if no ancestor is clickable, the topmost View
        // reached is clicked. Idling the main looper runs work the click posted but does not move
        // the clock, so delayed effects still need advance().
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Collects every TextView under the decor view in tree order, which exactAfter and
     * targetNumbers rely on when they take the texts that follow a label.
     */
    private List<TextView> texts() {
        List<View> views = new ArrayList<>();
        all(activity.getWindow().getDecorView(), TextView.class, views);
        List<TextView> out = new ArrayList<>();
        for (View v : views) out.add((TextView) v);
        return out;
    }

    /** The visible text view whose whole text is exactly this. */
    private TextView exact(String s) {
        // hit is overwritten on each match, so with several equal texts the last one in tree order
        // wins; null is returned when nothing matches.
        TextView hit = null;
        for (TextView t : texts()) if (t.getText().toString().equals(s)) hit = t;
        return hit;
    }

    /** The first text on screen matching the pattern, as a matcher. */
    private Matcher match(String regex) {
        // matches() needs the whole text to match, so "(\d+) × (\d+)" picks the bare question
        // text, not a longer text that merely contains a product.
        Pattern p = Pattern.compile(regex);
        for (TextView t : texts()) {
            Matcher m = p.matcher(t.getText().toString());
            if (m.matches()) return m;
        }
        // The failure message carries the whole screen text, showing what was visible instead.
        throw new AssertionError("Nothing matches " + regex + " on:\n" + screenText());
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(Class<T> type) {
        // Returns the first view of that type in tree order, and fails the test with the screen
        // text when there is none.
        List<View> views = new ArrayList<>();
        all(activity.getWindow().getDecorView(), type, views);
        assertFalse("No " + type.getSimpleName() + " on:\n" + screenText(), views.isEmpty());
        return (T) views.get(0);
    }

    /** Lets timers run in steps until the text shows (server replies come in between); false if never. */
    private boolean later(String text, long ms) {
        // This is a substring test on screenText, so a leading part of a status line is enough to
        // wait on.
        return later(() -> screenText().contains(text), ms);
    }

    /** The right option of a stand-in bank question shown on screen, or null. */
    @SuppressWarnings("unchecked")
    private String rightOptionOnScreen() {
        // A bank question counts as shown only when its text is followed by a newline in
        // screenText, which keeps a short question from matching as the start of a longer one.
        // answer is an index into options; for example, answer 1 with options [3, 4, 9] returns
        // "4".
        String text = screenText();
        for (Object o : (List<Object>) server.data().get("bank")) {
            java.util.Map<String, Object> q = (java.util.Map<String, Object>) o;
            if (text.contains(q.get("q") + "\n"))
                return String.valueOf(((List<Object>) q.get("options")).get(((Number) q.get("answer")).intValue()));
        }
        return null;
    }

    /** Lets timers run in steps until the condition holds; false if it never does. */
    private boolean later(java.util.function.BooleanSupplier cond, long ms) {
        // The deadline is wall-clock time, not scheduler time. Each pass moves the clock 200 ms,
        // then really sleeps 20 ms so replies handled on other threads can land. An interrupt ends
        // the wait with false, and after the deadline the condition is checked once more.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            advance(200);
            if (cond.getAsBoolean()) return true;
            try { Thread.sleep(20); } catch (InterruptedException e) { return false; }
        }
        return cond.getAsBoolean();
    }

    @SuppressWarnings("unchecked")
    private long bikashId() {
        // Finds the user row with the classmate's email in the server data and returns its id as a
        // long; the test fails when no such row exists.
        for (Object o : (List<Object>) server.data().get("users")) {
            java.util.Map<String, Object> u = (java.util.Map<String, Object>) o;
            if ("bikash@school.test".equals(u.get("email"))) return ((Number) u.get("id")).longValue();
        }
        throw new AssertionError("no bikash");
    }

    /** The 64 squares of the chess board on screen, a8 first. */
    private TextView[] chessCells() {
        // Any black rook glyph works as the anchor, because every square's text view shares the
        // rook's grandparent, the board. Squares run a8 first, so index = (8 − rank) × 8 + file.
        // For example, e2 is (8 − 2) × 8 + 4 = 52 and e4 is 36, the indices the chess tests tap.
        TextView rook = exact("♜");
        List<TextView> cells = new ArrayList<>();
        for (TextView t : texts()) if (t.getParent() != null && t.getParent().getParent() == rook.getParent().getParent()) cells.add(t);
        assertEquals(64, cells.size());
        return cells.toArray(new TextView[0]);
    }

    /**
     * Same yyyyMMdd form as the suffix of the per-day minute keys such as game_ms_quiz_<date>.
     * Locale.US keeps the digits Western whatever the device locale.
     */
    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    // ---- hub, history, limit -------------------------------------------------------------

    @Test
    public void hubListsSectionsWithMinutesLeftAndBestScores() {
        signIn("asha@school.test", "student123");
        // Prefs are seeded after sign-in but before the hub opens, so the hub reads them when it
        // builds its rows.
        prefs().edit().putInt("game_best_tables", 7).putInt("game_best_memory", 12)
                .putLong("game_ms_quiz_" + today(), 5 * 60_000L).apply();
        tap("Brain breaks");
        String text = waitForText("Class test games");
        for (String s : new String[]{"My game history", "Class test games", "Maths games", "Study games", "Board games",
                "Brain & fun", "My Test Challenge", "Play a Classmate", "Snake", "Chess", "Ludo", "Sudoku"})
            assertTrue(s + " missing:\n" + text, text.contains(s));
        // With no minutes used, the pill reads the full 20 min. The quiz, seeded with 5 × 60 000
        // ms used, shows 20 − 5 = 15 min left, and with no best stored it has no Best part.
        assertTrue(text, text.contains("Multiplication tables, 3 lives\n20 min left today · Best 7"));
        assertTrue(text, text.contains("Find the pairs\n20 min left today · Best 12 moves"));
        assertTrue(text, text.contains("10 quick questions\n15 min left today"));
    }

    @Test
    public void hubIsLockedForParents() {
        signIn("ram@school.test", "parent123");
        // Home offers no Games tile to a parent ...
        assertFalse(screenText(), screenText().contains("Brain breaks"));
        // ... and the page itself, as a game dialog's link opens it for them, is locked.
        activity.openPage("games");
        String text = waitForText("For Lumo students");
        assertTrue(text, text.contains("Sign in with your student account to play."));
        assertFalse(text, text.contains("My game history"));
    }

    @Test
    public void historyKeepsPlayedRoundsAndClears() {
        // Losing at once records a history row with score 0 and best 0.
        openGame("Table Master");
        loseTablesRound();
        tapExact("All games");
        tap("My game history");
        String text = waitForText("Game history");
        assertTrue(text, text.contains("Table Master\n0 · Best: 0"));
        tapExact("Clear history");
        text = waitForText("No games yet");
        assertFalse(text, text.contains("Table Master"));
    }

    @Test
    public void dailyLimitShowsPillAndTimeUpPanel() {
        signIn("asha@school.test", "student123");
        // Memory is given its full 20 minutes, so it is closed for the day. The quiz has 65 000 ms
        // used, which leaves 20:00 − 1:05 = 18:55 on its timer.
        prefs().edit().putLong("game_ms_memory_" + today(), 20 * 60_000L)
                .putLong("game_ms_quiz_" + today(), 65_000L).apply();
        tap("Brain breaks");
        String text = waitForText("Class test games");
        assertTrue(text, text.contains("Find the pairs\nDone for today. Back tomorrow!"));
        // A spent game is refused from the hub.
        tap("Memory Match");
        assertTrue(screenText(), screenText().contains("Time's up for this game today."));
        assertFalse(screenText(), screenText().contains("Moves: 0"));
        // A game whose minutes run out while it is open closes with the time-up panel.
        tap("Quiz Rush");
        assertTrue(screenText(), screenText().contains("⏱ 18:55"));
        // The stored usage is raised to the whole limit while the game is open; moving the clock
        // past one second lets the game's ticking check see it and close with the time-up panel.
        prefs().edit().putLong("game_ms_quiz_" + today(), 20 * 60_000L).apply();
        advance(1100);
        text = screenText();
        assertTrue(text, text.contains("Time's up for today"));
        assertTrue(text, text.contains("This game opens again tomorrow."));
        assertTrue(text, text.contains("⏱ 0:00"));
        tapExact("Back to games");
        assertTrue(waitForText("Class test games").contains("My game history"));
    }

    // ---- local games ---------------------------------------------------------------------

    @Test
    public void memoryMatchCountsMovesAndSavesFewest() {
        openGame("Memory Match");
        List<TextView> tiles = new ArrayList<>();
        // Face-down tiles are empty text views tagged with a String. Equal tags form a pair, so 16
        // tiles make 8 pairs.
        for (TextView t : texts()) if (t.getTag() instanceof String && t.getText().length() == 0) tiles.add(t);
        assertEquals(16, tiles.size());
        // A wrong pair turns back over.
        TextView a = tiles.get(0), b = null;
        // Picks a tile with a different tag, so the first move is a sure mismatch.
        for (TextView t : tiles) if (!t.getTag().equals(a.getTag())) b = t;
        click(a);
        click(b);
        assertNotNull(exact("Moves: 1"));
        // After 800 ms the mismatched pair has turned face down again.
        advance(800);
        assertEquals("", a.getText().toString());
        // Then every pair at the first try.
        for (int i = 0; i < tiles.size(); i++)
            for (int j = i + 1; j < tiles.size(); j++)
                if (tiles.get(i).getText().length() == 0 && tiles.get(i).getTag().equals(tiles.get(j).getTag())) {
                    // Only still-hidden tiles are paired, so each of the 8 pairs costs exactly one
                    // move.
                    click(tiles.get(i));
                    click(tiles.get(j));
                }
        // One wrong move plus 8 right ones gives 9 moves, which beats the empty best and is saved.
        advance(600);
        String text = screenText();
        assertTrue(text, text.contains("9 moves"));
        assertTrue(text, text.contains("New best score!"));
        assertEquals(9, prefs().getInt("game_best_memory", 0));
    }

    @Test
    public void quizRushScoresTenRightAnswers() {
        openGame("Quiz Rush");
        tapExact("Class 9–10");
        tapExact("Start");
        for (int i = 0; i < 10; i++) {
            String text = screenText();
            String[] q = null;
            // Searches every band of Games.QUIZ for the row whose question text, followed by a
            // newline, is on screen, then taps that row's entry 1, which the 10 / 10 result shows
            // to be the right answer.
            for (String[][] band : Games.QUIZ) for (String[] x : band) if (text.contains(x[0] + "\n")) q = x;
            assertNotNull(text, q);
            click(exact(q[1]));
            // One second lets the answer feedback pass and the next question show.
            advance(1000);
        }
        String text = screenText();
        assertTrue(text, text.contains("10 / 10"));
        assertEquals(10, prefs().getInt("game_best_quiz", 0));
    }

    /** Three wrong answers in Table Master end the round. */
    private void loseTablesRound() {
        // Reads the shown product, then picks any digit-only text that is not the answer and whose
        // size lies between 16 and 40 px, which keeps to the answer buttons. Three wrong picks end
        // the round.
        for (int k = 0; k < 3; k++) {
            Matcher m = match("(\\d+) × (\\d+)");
            int answer = Integer.parseInt(m.group(1)) * Integer.parseInt(m.group(2));
            TextView wrong = null;
            for (TextView t : texts()) if (t.getText().toString().matches("\\d+") && !t.getText().toString().equals("" + answer)
                    && t.getTextSize() < 40 && t.getTextSize() > 16) wrong = t;
            click(wrong);
            // Each answer needs 700 ms before the next question appears.
            advance(700);
        }
    }

    @Test
    public void tableMasterScoresAndEndsAfterThreeMistakes() {
        openGame("Table Master");
        assertTrue(screenText(), screenText().contains("Tables from 2 to 20"));
        Matcher m = match("(\\d+) × (\\d+)");
        // One right answer comes first, so the round ends with score 1, which becomes the stored
        // best.
        click(exact("" + Integer.parseInt(m.group(1)) * Integer.parseInt(m.group(2))));
        advance(700);
        loseTablesRound();
        String text = screenText();
        assertTrue(text, text.contains("Best: 1"));
        assertTrue(text, text.contains("Play again"));
        assertEquals(1, prefs().getInt("game_best_tables", 0));
    }

    @Test
    public void wordBuilderUnscramblesAndSkips() {
        openGame("Word Builder");
        // The hint after the bulb matches entry 1 of a Games.WORDS row, and entry 0 of that row is
        // the word to build.
        String hint = match("💡 (.*)").group(1);
        String word = null;
        for (String[][] level : Games.WORDS) for (String[] w : level) if (w[1].equals(hint)) word = w[0];
        assertNotNull(hint, word);
        // For each letter, the first enabled letter tile under 30 px with that letter is tapped;
        // break moves on to the next letter, so a repeated letter takes a separate tile.
        for (char ch : word.toCharArray())
            for (TextView t : texts())
                if (t.getText().toString().equals("" + ch) && t.isEnabled() && t.getTextSize() < 30) { click(t); break; }
        // A right word gives Word 2 / 8 with score 1; Skip then moves on without scoring.
        advance(1000);
        assertNotNull(screenText(), exact("Word 2 / 8 · Score 1"));
        tapExact("Skip");
        advance(1000);
        assertNotNull(screenText(), exact("Word 3 / 8 · Score 1"));
    }

    @Test
    public void mathsSprintCountsRightSums() {
        openGame("Maths Sprint");
        tapExact("Easy");
        tapExact("Start");
        // The minus, times and divide signs are Unicode glyphs, not ASCII. The answer follows the
        // shown operator, with integer division for ÷.
        Matcher m = match("(\\d+) ([+−×÷]) (\\d+) = \\?");
        int a = Integer.parseInt(m.group(1)), b = Integer.parseInt(m.group(3));
        int answer = m.group(2).equals("+") ? a + b : m.group(2).equals("−") ? a - b : m.group(2).equals("×") ? a * b : a / b;
        click(exact("" + answer));
        advance(700);
        // Only the score reads exactly "1" after one right sum. The timer may have ticked once, so
        // either 60s or 59s is accepted.
        assertNotNull(screenText(), exact("1"));
        assertTrue(screenText(), screenText().contains("⏱ 60s") || screenText().contains("⏱ 59s"));
    }

    @Test
    public void numberTargetNeedsANumberBeforeASign() {
        openGame("Number Target");
        tapExact("Start");
        // The sign label has two spaces on each side; tapping it before any number gives the hint
        // text.
        tapExact("  +  ");
        assertTrue(screenText(), screenText().contains("Tap a number first, then the sign."));
        List<TextView> nums = targetNumbers();
        assertEquals(4, nums.size());
        int a = Integer.parseInt(nums.get(0).getText().toString()), b = Integer.parseInt(nums.get(1).getText().toString());
        // The target is the text view that comes right after the TARGET label.
        int target = Integer.parseInt(exactAfter("TARGET").getText().toString());
        click(nums.get(0));
        click(exact("  +  "));
        click(nums.get(1));
        // If the two numbers make the target, the round is over. Otherwise they become one tile
        // with their sum, leaving 3 tiles, and Start over brings back all 4.
        if (a + b != target) {
            nums = targetNumbers();
            assertEquals(3, nums.size());
            boolean made = false;
            for (TextView t : nums) made |= t.getText().toString().equals("" + (a + b));
            assertTrue(screenText(), made);
            tapExact("Start over");
            assertEquals(4, targetNumbers().size());
        }
        tapExact("New numbers");
        assertTrue(screenText(), screenText().contains("TARGET"));
    }

    private TextView exactAfter(String label) {
        List<TextView> all = texts();
        // Returns the text view right after the label in tree order, and fails when the label is
        // missing or comes last.
        for (int i = 0; i < all.size() - 1; i++) if (all.get(i).getText().toString().equals(label)) return all.get(i + 1);
        throw new AssertionError(label);
    }

    /** The number tiles of Number Target (after the target itself). */
    private List<TextView> targetNumbers() {
        List<TextView> all = texts(), out = new ArrayList<>();
        // Number tiles are the run of digit-only texts right after the target; the run stops at
        // the first text that is not a number.
        int at = all.indexOf(exactAfter("TARGET"));
        for (int i = at + 1; i < all.size() && all.get(i).getText().toString().matches("\\d+"); i++) out.add(all.get(i));
        return out;
    }

    @Test
    public void fixMyMistakesAsksForASelfTestThenReplaysMisses() {
        openGame("Fix My Mistakes");
        // With no saved mistakes, the game offers a self-test; its button only tells the way
        // there.
        assertTrue(screenText(), screenText().contains("No mistakes waiting"));
        tapExact("Take a Self-test");
        assertTrue(screenText(), screenText().contains("Swipe to the left and open Self-test."));
        activity.onBackPressed();
        settle();
        // Saved mistakes are a JSON list in prefs. Here a is 1, the index of "4" among the
        // options, which is the option tapped below.
        prefs().edit().putString("game_mistakes",
                "[{\"q\":\"If 3x = 12, x is\",\"o\":[\"3\",\"4\",\"9\"],\"a\":1,\"e\":\"12 ÷ 3 = 4.\"}]").apply();
        tap("Fix My Mistakes");
        assertTrue(screenText(), screenText().contains("1 questions you missed in Self-tests"));
        tapExact("Start");
        click(exact("4"));
        advance(1000);
        // A Next button may show after the last answer; tapping it reaches the result.
        if (find("Next") != null) tapExact("Next");
        String text = screenText();
        // One right answer still leaves the question to fix. A second right answer in a later
        // round clears it and adds one to game_mistakes_fixed.
        assertTrue(text, text.contains("1 / 1"));
        assertTrue(text, text.contains("1 left to fix"));
        // Right a second time: the question is fixed for good.
        tapExact("Play again");
        tapExact("Start");
        click(exact("4"));
        advance(1000);
        if (find("Next") != null) tapExact("Next");
        assertTrue(screenText(), screenText().contains("0 left to fix"));
        assertEquals(1, prefs().getInt("game_mistakes_fixed", 0));
    }

    @Test
    public void sudokuPadFillsAndErasesACell() {
        openGame("Sudoku");
        List<TextView> cells = new ArrayList<>();
        // Sudoku cells are clickable texts between 15 and 20 px, and all 81 must be found; the
        // last empty one in tree order is chosen.
        for (TextView t : texts()) if (t.isClickable() && t.getTextSize() > 15 && t.getTextSize() < 20) cells.add(t);
        assertEquals(81, cells.size());
        TextView cell = null;
        for (TextView t : cells) if (t.getText().length() == 0) cell = t;
        // A digit already given in the cell's row is a conflict and shows in red.
        String taken = null;
        // The cell's parent is its row, so any digit already in that row clashes when entered.
        android.view.ViewGroup row = (android.view.ViewGroup) cell.getParent();
        for (int i = 0; i < row.getChildCount(); i++) {
            String v = ((TextView) row.getChildAt(i)).getText().toString();
            if (!v.isEmpty()) taken = v;
        }
        // Selects the empty cell and enters the clashing digit from the pad. The cell takes the
        // asserted conflict colour, and the backspace key clears it.
        click(cell);
        click(exact(taken));
        assertEquals(taken, cell.getText().toString());
        assertEquals(-2991298, cell.getCurrentTextColor());
        click(exact("⌫"));
        assertEquals("", cell.getText().toString());
    }

    @Test
    public void noughtsAndCrossesPhoneReplies() {
        openGame("Noughts & Crosses");
        assertTrue(screenText(), screenText().contains("Your turn: ✕"));
        List<TextView> cells = new ArrayList<>();
        // Board cells are empty clickable texts larger than 40 px; index 4 of the nine is the
        // centre.
        for (TextView t : texts()) if (t.getText().length() == 0 && t.isClickable() && t.getTextSize() > 40) cells.add(t);
        assertEquals(9, cells.size());
        click(cells.get(4));
        assertEquals("✕", cells.get(4).getText().toString());
        // The phone replies after a delay; after 1.5 s exactly one nought is expected.
        advance(1500);
        int o = 0;
        for (TextView t : cells) if (t.getText().toString().equals("◯")) o++;
        assertEquals(1, o);
    }

    @Test
    public void fourInARowPhoneAnswersADrop() {
        openGame("Four in a Row");
        C4View board = view(C4View.class);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the board's horizontal middle, near its top, drop a disc. The phone
        // answers within 700 ms, so two non-zero entries are expected in board.g.
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, board.getWidth() / 2f, 10, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, board.getWidth() / 2f, 10, 0));
        assertTrue(screenText(), screenText().contains("Phone is thinking…"));
        advance(700);
        assertTrue(screenText(), screenText().contains("Player 1 (gold)"));
        int discs = 0;
        for (int[] row : board.g) for (int v : row) if (v != 0) discs++;
        assertEquals(2, discs);
    }

    @Test
    public void ludoRollsDiceAndPhonesPlay() {
        openGame("Ludo");
        assertTrue(screenText(), screenText().contains("Your turn: roll the dice"));
        tapExact("Roll dice");
        LudoView board = view(LudoView.class);
        assertTrue(board.rolled);
        // ⚀ is the one-pip die face, so next to the roll button it may show only when dice is 1.
        assertFalse(screenText(), screenText().contains("⚀\nRoll dice") && board.dice != 1);
        // Without a six nothing can leave home: the turn passes to the phone, which rolls by itself.
        if (board.dice != 6) {
            // Without a six, the turn passes to the phone players: "Your turn" first disappears,
            // then comes back within 10 s with rolled reset to false.
            assertTrue(screenText(), later(() -> !screenText().contains("Your turn"), 3000));
            assertTrue(screenText(), later("Your turn: roll the dice", 10000));
            assertFalse(board.rolled);
        } else {
            // With a six, the player is either asked to pick a glowing piece or already has one
            // out of home, shown by pos[0][0] ≥ 0.
            assertTrue(screenText(), later("Tap a glowing piece", 2000) || board.pos[0][0] >= 0);
        }
    }

    @Test
    public void snakeEatsAndDiesOnItself() {
        openGame("Snake");
        assertTrue(screenText(), screenText().contains("Swipe or tap to start · Best 0"));
        Games.SnakeView snake = view(Games.SnakeView.class);
        // The first arrow tap starts the game. Food one step from the head along the second
        // coordinate lies in the path of the down move, so after one 160 ms step the score is 1.
        tapExact("▼");
        assertTrue(snake.running);
        int[] head = snake.body.get(0);
        snake.food = new int[]{head[0], head[1] + 1};
        advance(160);
        assertTrue(screenText(), screenText().contains("Score 1"));
        // Food moves to a corner, out of the way. Up straight after down does not end the game;
        // then left, up and right turn the snake back into its own body, ending it with score 1,
        // which is also saved as the best.
        snake.food = new int[]{0, 0};
        tapExact("▲");
        advance(150);
        assertTrue(screenText(), snake.running && !screenText().contains("Boom"));
        tapExact("◀");
        advance(150);
        tapExact("▲");
        advance(150);
        tapExact("▶");
        advance(150);
        assertTrue(screenText(), screenText().contains("Boom Try again. Score 1"));
        assertEquals(1, prefs().getInt("game_best_snake", 0));
    }

    @Test
    public void chessAgainstThePhone() {
        openGame("Chess");
        assertTrue(screenText(), screenText().contains("Your move (white)"));
        TextView[] cells = chessCells();
        // White's e2 pawn (index 52) moves to e4 (index 36), and e2 is left empty.
        String pawn = cells[52].getText().toString();
        click(cells[52]);
        click(cells[36]);
        assertEquals(pawn, cells[36].getText().toString());
        assertEquals("", cells[52].getText().toString());
        assertTrue(screenText(), later("Your move (white)", 5000));
        // Black starts on indices 0–15, ranks 8 and 7. After the phone's reply, 15 pieces remain
        // there, so its move took one piece off those ranks.
        int black = 0;
        for (int i = 0; i < 16; i++) if (cells[i].getText().length() > 0) black++;
        assertEquals(15, black);
    }

    // ---- server games --------------------------------------------------------------------

    @Test
    public void onlineChessNewGameMoveAndResign() {
        openGame("Chess");
        tapExact("Online friend");
        tapExact("Join");
        // Join with an empty code is refused before any request; an unknown code then comes back
        // from the server as not found.
        assertTrue(screenText(), screenText().contains("Type your friend's code first."));
        type(0, "nope12");
        tapExact("Join");
        assertTrue(screenText(), waitForText("No game with that code").contains("No game with that code"));
        tapExact("New game");
        String text = waitForText("Game code: ");
        assertTrue(text, text.contains("Waiting for your friend to join with this code…"));
        // The game just created is the last row of the server's chess list, and its code must be
        // the one shown.
        @SuppressWarnings("unchecked") List<java.util.Map<String, Object>> games = (List<java.util.Map<String, Object>>) server.data().get("chess");
        java.util.Map<String, Object> game = games.get(games.size() - 1);
        assertTrue(text, text.contains("Game code: " + game.get("code")));
        // The friend joins; the 2 s poll shows it.
        game.put("black", bikashId());
        game.put("status", "playing");
        assertTrue(screenText(), later("Your move (you are white)", 6000));
        TextView[] cells = chessCells();
        click(cells[52]);
        click(cells[36]);
        assertTrue(screenText(), later("Friend's move…", 5000));
        // The server board uses the same a8-first index, so index 36, e4, holds the white pawn
        // "P".
        assertEquals("P", ((List<?>) game.get("board")).get(36));
        tapExact("Resign");
        assertTrue(dialogText(), dialogText().contains("Resign this game?"));
        // Resigning goes through a confirm dialog, after which the server row is ended.
        tapInDialog("Resign");
        assertTrue(screenText(), later("Your friend won (resigned)", 5000));
        assertEquals("ended", game.get("status"));
        // Join a friend's game by its code.
        java.util.Map<String, Object> theirs = new java.util.LinkedHashMap<>(game);
        theirs.putAll(java.util.Map.of("id", 999L, "code", "JOIN42", "white", bikashId(), "black", 0L, "status", "waiting"));
        theirs.put("board", new ArrayList<>((List<?>) game.get("board")));
        games.add(theirs);
        tapExact("Online friend");
        // The lowercase code still joins JOIN42, and joining sets that row to playing with this
        // player as black.
        type(0, "join42");
        tapExact("Join");
        text = waitForText("you are black");
        assertTrue(text, text.contains("Game code: JOIN42"));
        assertEquals("playing", theirs.get("status"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void myTestChallengePlaysClassTestQuestions() {
        openGame("My Test Challenge");
        String text = waitForText("Pick a subject");
        assertTrue(text, text.contains("Mathematics"));
        tap("Mathematics");
        // An answer the server refuses is not graded: the same question comes back.
        List<Object> solo = (List<Object>) server.data().get("solo");
        List<Object> games = new ArrayList<>(solo);
        solo.clear();
        click(exact(rightOptionOnScreen()));
        text = waitForText("Something went wrong (404).");
        assertTrue(text, text.contains("Something went wrong (404)."));
        solo.addAll(games);
        tap("Try again");
        int n = 0;
        // Answers each shown question rightly, at most 12 times, waiting up to 6 s for the screen
        // to change after each. The final score must then read n / n and show 100.
        while (n < 12 && rightOptionOnScreen() != null) {
            click(exact(rightOptionOnScreen()));
            n++;
            String before = screenText();
            later(() -> !screenText().equals(before), 6000);
        }
        later("Play again", 6000);
        text = screenText();
        assertTrue(text, text.contains(n + " / " + n));
        assertTrue(text, text.contains("100"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void classTestPracticeNeedsThreeQuestionsInASubject() {
        // The bank is cut to three maths questions, enough for the subject to be listed.
        List<Object> bank = (List<Object>) server.data().get("bank");
        List<Object> maths = new ArrayList<>();
        for (Object q : bank) if ("Mathematics".equals(((java.util.Map<String, Object>) q).get("subject"))) maths.add(q);
        bank.removeAll(maths.subList(3, maths.size()));
        openGame("My Test Challenge");
        String text = waitForText("Pick a subject");
        assertTrue(text, text.contains("Mathematics\n3 questions · Class 10 A"));
        // The bank shrinks before the start: the server refuses with 422.
        bank.remove(maths.get(2));
        tap("Mathematics");
        text = waitForText("Not enough questions");
        assertTrue(text, text.contains("Try another subject."));
        tapExact("Back");
        text = waitForText("Pick a subject");
        assertTrue(text, text.contains("Mathematics\n2 questions · Class 10 A"));
        // Fewer than three questions: the subject is shown but does not start a game.
        tap("Mathematics");
        assertTrue(screenText(), screenText().contains("Pick a subject"));
        assertTrue(server.data().get("solo") == null || ((List<?>) server.data().get("solo")).isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void duelInviteFromAClassmateIsAcceptedUnlessExpired() {
        // computeIfAbsent makes sure the duels list exists before invites are added to it.
        List<Object> duels = (List<Object>) server.data().computeIfAbsent("duels", k -> new ArrayList<>());
        java.util.Map<String, Object> old = invite(901L);
        duels.add(old);
        openGame("Play a Classmate");
        waitForText("invited you");
        // The invite expires on the server after the screen has listed it, so accepting it gives
        // the expired message.
        old.put("status", "expired");
        tap("invited you");
        assertTrue(screenText(), screenText().contains("That invite has expired."));
        // A fresh invite appears through the screen's polling within 20 s. Accepting it starts at
        // question 1 / 3 and sets its server status to playing.
        duels.add(invite(902L));
        assertTrue(screenText(), later("invited you", 20000));
        tap("invited you");
        assertTrue(screenText(), later("1 / 3", 6000));
        assertNotNull(screenText(), rightOptionOnScreen());
        assertEquals("playing", ((java.util.Map<String, Object>) duels.get(1)).get("status"));
    }

    /** A stand-in duel row: Bikash invites Asha to three maths questions. */
    private java.util.Map<String, Object> invite(long id) {
        // The row sends the invite from the classmate's id to user id 1, with three bank question
        // ids and an empty answers map. created_at is now, in ISO offset form.
        java.util.Map<String, Object> d = new java.util.LinkedHashMap<>();
        d.put("id", id);
        d.put("from", bikashId());
        d.put("to", 1L);
        d.put("status", "invited");
        d.put("questions", new ArrayList<>(List.of(301L, 302L, 303L)));
        d.put("answers", new java.util.LinkedHashMap<>());
        d.put("created_at", java.time.OffsetDateTime.now().format(java.time.format.DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        return d;
    }

    @Test
    public void serverGameRetriesAfterAFailedLoad() {
        openHub();
        // A broken store makes the stand-in answer 500.
        Object batches = server.data().put("batches", new ArrayList<>(List.of("broken")));
        tap("My Test Challenge");
        String text = waitForText("Could not load");
        assertTrue(text, text.contains("Something went wrong (500)."));
        server.data().put("batches", batches);
        tapExact("Try again");
        assertTrue(waitForText("Pick a subject").contains("Mathematics"));
    }

    @Test
    public void duelWithAClassmate() {
        openGame("Play a Classmate");
        String text = waitForText("Bikash");
        tap("Bikash");
        int n = 0;
        // Waits for a question, then answers rightly up to 7 times. Each time it waits for a new
        // screen that shows either the next question or the result.
        later(() -> rightOptionOnScreen() != null, 6000);
        while (n < 7 && rightOptionOnScreen() != null) {
            String head = screenText();
            click(exact(rightOptionOnScreen()));
            n++;
            later(() -> !screenText().equals(head) && (rightOptionOnScreen() != null || screenText().contains("Play again")), 8000);
        }
        assertEquals(7, n);
        assertTrue(screenText(), later("Play again", 8000));
        text = screenText();
        // After 7 right answers, the result must read 7 : 5 and You won!.
        assertTrue(text, text.contains("7 : 5"));
        assertTrue(text, text.contains("You won!"));
    }
}
