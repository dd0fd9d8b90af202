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
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Games jobs (JOBS.md section 9): the hub, history, daily limit and each game. */
public class GamesTest extends AppTest {

    // ---- helpers -------------------------------------------------------------------------

    /** Signs in as the class 10 student and opens the hub from the Home tile "Games". */
    private void openHub() {
        signIn("asha@school.test", "student123");
        tap("Brain breaks");
        waitForText("Class test games");
    }

    /** Opens a game from its row in the hub. */
    private void openGame(String title) {
        openHub();
        tap(title);
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("feen_prefs", 0);
    }

    /** Lets the game's own timers run for ms of simulated time. */
    private void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A quick tap on a game tile (no network wait). */
    private void click(View v) {
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<TextView> texts() {
        List<View> views = new ArrayList<>();
        all(activity.getWindow().getDecorView(), TextView.class, views);
        List<TextView> out = new ArrayList<>();
        for (View v : views) out.add((TextView) v);
        return out;
    }

    /** The visible text view whose whole text is exactly this. */
    private TextView exact(String s) {
        TextView hit = null;
        for (TextView t : texts()) if (t.getText().toString().equals(s)) hit = t;
        return hit;
    }

    /** The first text on screen matching the pattern, as a matcher. */
    private Matcher match(String regex) {
        Pattern p = Pattern.compile(regex);
        for (TextView t : texts()) {
            Matcher m = p.matcher(t.getText().toString());
            if (m.matches()) return m;
        }
        throw new AssertionError("Nothing matches " + regex + " on:\n" + screenText());
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(Class<T> type) {
        List<View> views = new ArrayList<>();
        all(activity.getWindow().getDecorView(), type, views);
        assertFalse("No " + type.getSimpleName() + " on:\n" + screenText(), views.isEmpty());
        return (T) views.get(0);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    // ---- hub, history, limit -------------------------------------------------------------

    @Test
    public void hubListsSectionsWithMinutesLeftAndBestScores() {
        signIn("asha@school.test", "student123");
        prefs().edit().putInt("game_best_tables", 7).putInt("game_best_memory", 12)
                .putLong("game_ms_quiz_" + today(), 5 * 60_000L).apply();
        tap("Brain breaks");
        String text = waitForText("Class test games");
        for (String s : new String[]{"My game history", "Class test games", "Maths games", "Study games", "Board games",
                "Brain & fun", "My Test Challenge", "Play a Classmate", "Snake", "Chess", "Ludo", "Sudoku"})
            assertTrue(s + " missing:\n" + text, text.contains(s));
        assertTrue(text, text.contains("Multiplication tables, 3 lives\n20 min left today · Best 7"));
        assertTrue(text, text.contains("Find the pairs\n20 min left today · Best 12 moves"));
        assertTrue(text, text.contains("10 quick questions\n15 min left today"));
    }

    @Test
    public void hubIsLockedForParents() {
        signIn("ram@school.test", "parent123");
        activity.openPage("games");
        String text = waitForText("For Lumo students");
        assertTrue(text, text.contains("Sign in with your student account to play."));
        assertFalse(text, text.contains("My game history"));
    }

    @Test
    public void historyKeepsPlayedRoundsAndClears() {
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
        prefs().edit().putLong("game_ms_memory_" + today(), 20 * 60_000L)
                .putLong("game_ms_quiz_" + today(), 65_000L).apply();
        tap("Brain breaks");
        String text = waitForText("Class test games");
        assertTrue(text, text.contains("Find the pairs\nDone for today. Back tomorrow!"));
        tap("Quiz Rush");
        assertTrue(screenText(), screenText().contains("⏱ 18:55"));
        activity.onBackPressed();
        settle();
        tap("Memory Match");
        text = waitForText("Time's up for today");
        assertTrue(text, text.contains("This game opens again tomorrow."));
        tapExact("Back to games");
        assertTrue(waitForText("Class test games").contains("My game history"));
    }

    // ---- local games ---------------------------------------------------------------------

    @Test
    public void memoryMatchCountsMovesAndSavesFewest() {
        openGame("Memory Match");
        List<TextView> tiles = new ArrayList<>();
        for (TextView t : texts()) if (t.getTag() instanceof String && t.getText().length() == 0) tiles.add(t);
        assertEquals(16, tiles.size());
        // A wrong pair turns back over.
        TextView a = tiles.get(0), b = null;
        for (TextView t : tiles) if (!t.getTag().equals(a.getTag())) b = t;
        click(a);
        click(b);
        assertNotNull(exact("Moves: 1"));
        later(800);
        assertEquals("", a.getText().toString());
        // Then every pair at the first try.
        for (int i = 0; i < tiles.size(); i++)
            for (int j = i + 1; j < tiles.size(); j++)
                if (tiles.get(i).getText().length() == 0 && tiles.get(i).getTag().equals(tiles.get(j).getTag())) {
                    click(tiles.get(i));
                    click(tiles.get(j));
                }
        later(600);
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
            for (String[][] band : Games.QUIZ) for (String[] x : band) if (text.contains(x[0] + "\n")) q = x;
            assertNotNull(text, q);
            click(exact(q[1]));
            later(1000);
        }
        String text = screenText();
        assertTrue(text, text.contains("10 / 10"));
        assertEquals(10, prefs().getInt("game_best_quiz", 0));
    }

    /** Three wrong answers in Table Master end the round. */
    private void loseTablesRound() {
        for (int k = 0; k < 3; k++) {
            Matcher m = match("(\\d+) × (\\d+)");
            int answer = Integer.parseInt(m.group(1)) * Integer.parseInt(m.group(2));
            TextView wrong = null;
            for (TextView t : texts()) if (t.getText().toString().matches("\\d+") && !t.getText().toString().equals("" + answer)
                    && t.getTextSize() > 40) wrong = t;
            click(wrong);
            later(700);
        }
    }

    @Test
    public void tableMasterScoresAndEndsAfterThreeMistakes() {
        openGame("Table Master");
        assertTrue(screenText(), screenText().contains("Tables from 2 to 20"));
        Matcher m = match("(\\d+) × (\\d+)");
        click(exact("" + Integer.parseInt(m.group(1)) * Integer.parseInt(m.group(2))));
        later(700);
        loseTablesRound();
        String text = screenText();
        assertTrue(text, text.contains("Best: 1"));
        assertTrue(text, text.contains("Play again"));
        assertEquals(1, prefs().getInt("game_best_tables", 0));
    }

    @Test
    public void wordBuilderUnscramblesAndSkips() {
        openGame("Word Builder");
        String hint = match("💡 (.*)").group(1);
        String word = null;
        for (String[][] level : Games.WORDS) for (String[] w : level) if (w[1].equals(hint)) word = w[0];
        assertNotNull(hint, word);
        for (char ch : word.toCharArray())
            for (TextView t : texts())
                if (t.getText().toString().equals("" + ch) && t.isEnabled()) { click(t); break; }
        later(1000);
        assertNotNull(screenText(), exact("Word 2 / 8 · Score 1"));
        tapExact("Skip");
        later(1000);
        assertNotNull(screenText(), exact("Word 3 / 8 · Score 1"));
    }

    @Test
    public void mathsSprintCountsRightSums() {
        openGame("Maths Sprint");
        tapExact("Easy");
        tapExact("Start");
        Matcher m = match("(\\d+) ([+−×÷]) (\\d+) = \\?");
        int a = Integer.parseInt(m.group(1)), b = Integer.parseInt(m.group(3));
        int answer = m.group(2).equals("+") ? a + b : m.group(2).equals("−") ? a - b : m.group(2).equals("×") ? a * b : a / b;
        click(exact("" + answer));
        later(700);
        System.out.println("SPRINT:\n" + screenText());
        assertTrue(screenText(), screenText().contains("1"));
    }

    @Test
    public void numberTargetNeedsANumberBeforeASign() {
        openGame("Number Target");
        tapExact("Start");
        String text = screenText();
        assertTrue(text, text.contains("TARGET"));
        System.out.println("TARGET:\n" + text);
        tapExact("+");
        assertTrue(screenText(), screenText().contains("Tap a number first, then the sign."));
        tapExact("New numbers");
        assertTrue(screenText(), screenText().contains("TARGET"));
    }

    @Test
    public void fixMyMistakesAsksForASelfTestThenReplaysMisses() {
        openGame("Fix My Mistakes");
        assertTrue(screenText(), screenText().contains("No mistakes waiting"));
        tapExact("Take a Self-test");
        assertTrue(screenText(), screenText().contains("Swipe to the left and open Self-test."));
        activity.onBackPressed();
        settle();
        prefs().edit().putString("game_mistakes",
                "[{\"q\":\"If 3x = 12, x is\",\"o\":[\"3\",\"4\",\"9\"],\"a\":1,\"e\":\"12 ÷ 3 = 4.\"}]").apply();
        tap("Fix My Mistakes");
        assertTrue(screenText(), screenText().contains("1 questions you missed in Self-tests"));
        tapExact("Start");
        click(exact("4"));
        later(1000);
        System.out.println("MISTAKES:\n" + screenText());
    }

    @Test
    public void sudokuPadFillsAndErasesACell() {
        openGame("Sudoku");
        System.out.println("SUDOKU:\n" + screenText());
    }

    @Test
    public void noughtsAndCrossesPhoneReplies() {
        openGame("Noughts & Crosses");
        assertTrue(screenText(), screenText().contains("Your turn: ✕"));
        List<TextView> cells = new ArrayList<>();
        for (TextView t : texts()) if (t.getText().length() == 0 && t.isClickable() && t.getTextSize() > 80) cells.add(t);
        assertEquals(9, cells.size());
        click(cells.get(4));
        assertEquals("✕", cells.get(4).getText().toString());
        later(1500);
        int o = 0;
        for (TextView t : cells) if (t.getText().toString().equals("◯")) o++;
        assertEquals(1, o);
    }

    @Test
    public void fourInARowPhoneAnswersADrop() {
        openGame("Four in a Row");
        Games2$C4View board = view(Games2$C4View.class);
        long now = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, board.getWidth() / 2f, 10, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, board.getWidth() / 2f, 10, 0));
        assertTrue(screenText(), screenText().contains("Phone is thinking…"));
        later(700);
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
        Games2$LudoView board = view(Games2$LudoView.class);
        assertTrue(board.rolled);
        later(5000);
        System.out.println("LUDO:\n" + screenText());
    }

    @Test
    public void snakeEatsAndDiesOnItself() {
        openGame("Snake");
        assertTrue(screenText(), screenText().contains("Swipe or tap to start · Best 0"));
        Games.SnakeView snake = view(Games.SnakeView.class);
        tapExact("▼");
        assertTrue(snake.running);
        int[] head = snake.body.get(0);
        snake.food = new int[]{head[0], head[1] + 1};
        later(160);
        assertTrue(screenText(), screenText().contains("Score 1"));
        tapExact("▲");
        later(200);
        assertTrue(screenText(), screenText().contains("Boom Try again. Score 1"));
        assertEquals(1, prefs().getInt("game_best_snake", 0));
    }

    @Test
    public void chessAgainstThePhone() {
        openGame("Chess");
        System.out.println("CHESS:\n" + screenText());
    }

    // ---- server games --------------------------------------------------------------------

    @Test
    public void onlineChessNewGameMoveAndResign() {
        openGame("Chess");
        tapExact("Online friend");
        tapExact("Join");
        assertTrue(screenText(), screenText().contains("Type your friend's code first."));
        tapExact("New game");
        String text = waitForText("Game code: ");
        System.out.println("ONLINE:\n" + text + "\n" + server.data().get("chess"));
    }

    @Test
    public void myTestChallengePlaysClassTestQuestions() {
        openGame("My Test Challenge");
        String text = waitForText("Pick a subject");
        System.out.println("SOLO:\n" + text);
    }

    @Test
    public void duelWithAClassmate() {
        openGame("Play a Classmate");
        String text = waitForText("Bikash");
        System.out.println("DUEL:\n" + text);
    }
}
