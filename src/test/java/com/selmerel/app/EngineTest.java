/*
 * Drives the Engine chat tab under Robolectric: each test launches or signs in, sends questions
 * through ask, advances the main looper, and then checks the screen text, saved preferences,
 * started intents or the clipboard. The ask helper is the shared path. It types into the chat box,
 * fires the keyboard's send action and returns whatever the screen shows afterwards. It taps the
 * Engine tab only while "Instant answers" is absent, so several asks in one test reuse the open
 * chat.
 */
package com.selmerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;

/** Engine chat. */
public class EngineTest extends AppTest {
    /** Opens the Engine tab (once) and sends the question as the keyboard's send key does. */
    private String ask(String q) {
        // "Instant answers" shows that the chat is already on screen; tapping Engine again is
        // skipped so earlier replies stay in view for later checks.
        if (!screenText().contains("Instant answers")) tapExact("Engine");
        java.util.List<View> f = new java.util.ArrayList<>();
        // Gathers every EditText under the window's decor view; the chat box is taken to be the
        // last one found in traversal order.
        all(activity.getWindow().getDecorView(), EditText.class, f);
        EditText input = (EditText) f.get(f.size() - 1);
        input.setText(q);
        // Firing IME_ACTION_SEND goes through the same editor-action path as the keyboard's send
        // key, not through a button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Replies and the pages they open come on delayed posts: let the looper's clock run.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The condition never holds, so this simply spends the whole 600 ms limit and lets work
        // posted in real time finish before the screen is read.
        waitFor(() -> false, 600);
        return screenText();
    }

    private SharedPreferences prefs() {
        // The same "feen_prefs" file holds the theme and language keys checked below, and the
        // test-guide flag that ExamTest writes.
        return activity.getSharedPreferences("feen_prefs", Context.MODE_PRIVATE);
    }

    @Test
    public void answersAQuestionFromItsHelpAndAnUnknownOneHonestly() {
        launch();
        String text = ask("What are the class timings?");
        assertTrue(text, text.contains("Morning classes run 6:30"));
        text = ask("How do I set a reminder?");
        assertTrue(text, text.contains("Open Reminders and tap Add reminder"));
        // Words that match nothing get the fallback reply, which carries the hand-over chips
        // tapped next.
        text = ask("zebra quantum violin");
        assertTrue(text, text.contains("Sorry, I don't have an answer for that yet."));
        // Its chips hand over to a person: the dialer with the office number.
        tap("Call LUMO  ›");
        android.content.Intent dial = shadowOf(activity).getNextStartedActivity();
        while (dial != null && !android.content.Intent.ACTION_DIAL.equals(dial.getAction())) dial = shadowOf(activity).getNextStartedActivity();
        assertEquals("tel:+15555550100", String.valueOf(dial.getData()));
        // A question of only spaces must not be sent.
        ask("   ");
        java.util.List<View> f = new java.util.ArrayList<>();
        all(activity.getWindow().getDecorView(), EditText.class, f);
        // The box still holds the three spaces afterwards, so the input was neither sent nor
        // cleared.
        assertEquals("a blank question is not sent", "   ", ((EditText) f.get(f.size() - 1)).getText().toString());
    }

    @Test
    public void mathsAnswersShowTheirSteps() {
        launch();
        // π × 7² = 49π ≈ 153.94, so the reply shows 153.9 together with the π step.
        String text = ask("area of a circle with radius 7");
        assertTrue(text, text.contains("153.9"));
        assertTrue(text, text.contains("π"));
        // Multiplication is done first: 3×4 = 12, then 12+12 = 24, and the reply writes * as ×.
        text = ask("12+3*4");
        assertTrue(text, text.contains("12+3×4 = 24"));
        // Taking 3 from both sides of 2x+3=11 gives 2x = 8, and dividing by 2 gives x = 4.
        text = ask("solve 2x+3=11");
        assertTrue(text, text.contains("2x = 8"));
        assertTrue(text, text.contains("x = 8 ÷ 2 = 4"));
        text = ask("78% grade");
        assertTrue(text, text.contains("78% → B+"));
        // The months come first and are not taken for the principal.
        text = ask("simple interest for 24 months on 5000 at 10%");
        // 24 months becomes 2 years, so (5000 × 2 × 10) ÷ 100 = 1000.
        assertTrue(text, text.contains("(5000 × 2 × 10) ÷ 100 = Rs 1000"));
        text = ask("80 to 100 % increase");
        // The change is 20 on a base of 80: 20 ÷ 80 × 100 = 25%.
        assertTrue(text, text.contains("Increase = (100 − 80) ÷ 80 × 100 = 25%"));
        // The Nepali word for cuboid holds the word for cube.
        text = ask("घनाभको आयतन 2 3 4");
        // The three numbers are read as length, breadth and height: 2 × 3 × 4 = 24.
        assertTrue(text, text.contains("l × b × h = 24"));
    }

    @Test
    public void whatsNewComesFromTheServer() {
        // A class 10 lesson dated later is one lesson ahead.
        row("lessons", 84).put("created_at", java.time.OffsetDateTime.now().plusDays(3).toString());
        launch();
        String text = ask("what's new");
        // The reply waits for the server, then comes on a delayed post: run both clocks.
        long end = System.currentTimeMillis() + 8000;
        // Polls for up to 8 s of wall time, alternating later(300) with a 100 ms wait, until the
        // reply header appears.
        while (!screenText().contains("Always-on updates") && System.currentTimeMillis() < end) {
            later(300);
            waitFor(() -> false, 100);
        }
        text = screenText();
        assertTrue(text, text.contains("Always-on updates from LUMO:"));
        // 12 class 10 bank questions, 7 of them already asked in self-tests.
        assertTrue(text, text.contains("Exam radar: 12 questions, 58% repeat rate") && text.contains("• 1 lessons in the list"));
        // The server's HTML anchors must be turned into spans, never shown as raw tags.
        assertFalse(text, text.contains("<a href"));
        // Its links open their site pages through the engine's actions.
        android.widget.TextView reply = (android.widget.TextView) find("Always-on updates");
        android.text.Spanned sp = (android.text.Spanned) reply.getText();
        // Clicks every ClickableSpan whose covered text is exactly "Open →", as a user tapping
        // that link would.
        for (android.text.style.ClickableSpan link : sp.getSpans(0, sp.length(), android.text.style.ClickableSpan.class))
            if (sp.subSequence(sp.getSpanStart(link), sp.getSpanEnd(link)).toString().equals("Open →")) link.onClick(reply);
        settle();
        assertTrue(activity.webOpen);
        // The link must open the in-app web view at the chapter-wise tests page for that lesson's
        // class and chapter.
        assertTrue(shadowOf(activity.web).getLastLoadedUrl(), shadowOf(activity.web).getLastLoadedUrl().endsWith("/chapter-wise-tests?class=class-11-science&chapter=chapter-1-scientific-method-and-measurement"));
    }

    @Test
    public void formulaLookupFindsBuiltInFormulas() {
        launch();
        String text = ask("formula for area of a circle");
        assertTrue(text, text.contains("Area of a circle:  πr²"));
        assertTrue(text, text.contains("All formulas"));
    }

    @Test
    public void quickNoteIsSavedPrivately() {
        launch();
        String text = ask("note: revise chapter 3 tonight");
        assertTrue(text, text.contains("Saved in your private notes"));
        // The first saved note's body holds the text after "note:", without the prefix.
        assertEquals("revise chapter 3 tonight", new Prefs((Context) activity).all().optJSONObject(0).optString("body"));
        tap("Open notes");
        assertTrue(screenText(), screenText().contains("revise chapter 3 tonight"));
    }

    @Test
    public void chatReminderIsAddedAndCanBeUndone() {
        launch();
        // Granted before asking, so the reminder is added with notification posting allowed.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        String text = ask("remind me to drink water in 30 minutes");
        assertTrue(text, text.contains("Done ✓ I'll remind you: \"Drink water\""));
        // One entry after the reminder is added; the same count drops to zero after Undo.
        assertEquals(1, Ui.all(activity).size());
        tap("Undo");
        // The removal reply comes on a posted message, so the looper's clock runs a second before
        // the check.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        settle();
        assertTrue(screenText(), screenText().contains("Reminder removed."));
        assertEquals(0, Ui.all(activity).size());
        text = ask("remind me to study");
        // With no time given, the engine asks for one instead of adding a reminder.
        assertTrue(text, text.contains("When should I remind you?"));
    }

    @Test
    public void openXGoesToThePageForTheRole() {
        signIn("asha@school.test", "student123");
        ask("open homework");
        // The second element of the last history entry holds the engine's reply text.
        assertEquals("Opening Homework.", EngineScreen.history.get(EngineScreen.history.size() - 1)[1]);
        // Waits up to 2 s for the move away from the chat: either the current screen index leaves
        // 2 or the chat text is gone.
        waitFor(() -> activity.current != 2 || !screenText().contains("Instant answers"), 2000);
        assertTrue(screenText(), screenText().contains("Homework"));
        assertFalse(screenText(), screenText().contains("Instant answers"));
    }

    @Test
    public void themeAndLanguageCanBeSetFromTheChat() {
        launch();
        String text = ask("dark mode please");
        assertTrue(text, text.contains("Switching to dark mode"));
        // Dark mode is stored as theme 2 and also set as the process-wide default night mode.
        assertEquals(2, prefs().getInt("theme", 0));
        assertEquals(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES, androidx.appcompat.app.AppCompatDelegate.getDefaultNightMode());
        // AppCompatDelegate's default night mode is static for the whole process, so it is reset
        // here to keep later tests from inheriting dark mode.
        androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        text = ask("switch to nepali");
        assertTrue(text, text.contains("एपको भाषा नेपाली भयो"));
        // Nepali is stored under the language key as "ne".
        assertEquals("ne", prefs().getString("lang", ""));
    }

    @Test
    public void suggestionChipsAskTheirQuestionAndAnswersCanBeCopied() {
        launch();
        tapExact("Engine");
        // The chip sends its own question; the 900 ms wait lets the delayed reply arrive.
        tapExact("Class timings");
        waitFor(() -> false, 900);
        View answer = find("Morning classes run 6:30");
        assertTrue(screenText(), answer != null);
        // A long press on the answer copies its text and shows "Copied".
        answer.performLongClick();
        settle();
        ClipboardManager cb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(cb.getPrimaryClip().getItemAt(0).getText().toString().contains("Morning classes run 6:30"));
        assertTrue(screenText(), screenText().contains("Copied"));
    }

    @Test
    public void voiceTypingFillsTheQuestion() {
        launch();
        tapExact("Engine");
        java.util.List<View> f = new java.util.ArrayList<>();
        all(activity.getWindow().getDecorView(), EditText.class, f);
        EditText input = (EditText) f.get(f.size() - 1);
        ((android.view.ViewGroup) input.getParent()).getChildAt(0).performClick();
        android.content.Intent speech = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(android.speech.RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        // Recognition is requested in the en-IN locale.
        assertEquals("en-IN", speech.getStringExtra(android.speech.RecognizerIntent.EXTRA_LANGUAGE));
        java.util.ArrayList<String> heard = new java.util.ArrayList<>();
        heard.add("what are the fees");
        // Feeds back a recognizer result with a single candidate, which must land in the question
        // box.
        shadowOf(activity).receiveResult(speech, android.app.Activity.RESULT_OK,
                new android.content.Intent().putStringArrayListExtra(android.speech.RecognizerIntent.EXTRA_RESULTS, heard));
        settle();
        assertEquals("what are the fees", input.getText().toString());
    }

    @Test
    public void liveHelpOffersWhatsAppTeacherAndCall() {
        launch();
        tapExact("Engine");
        tapExact("● Live");
        View sheet = dialog();
        String text = textOf(sheet);
        assertTrue(text, text.contains("Chat on WhatsApp"));
        assertTrue(text, text.contains("Sign in first"));
        // While signed out, asking a teacher leads to the sign-in screen and away from the chat.
        tapIn(sheet, "Ask your teacher");
        assertTrue(screenText(), screenText().contains("Sign in"));
        assertFalse(screenText(), screenText().contains("Instant answers"));
    }
}
