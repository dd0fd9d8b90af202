/*
 * Robolectric tests of the signed-in learning screens: virtual class lessons and their video
 * player, lesson notes, the picture gallery, the library and a teacher's documents. Tests change
 * the server's rows through rows() and row() before signing in, then drive the UI and check screen
 * text, dialogs, toasts, player fields, and the rows the app writes back (watch time, loans,
 * wishes). Watch-time tests move the clock with advance() and read the app's reports from the
 * watch rows. The document test runs with the PdfEngine shadow and feeds the viewer a hand-built
 * PDF.
 */
package com.selmerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import com.selmerel.stub.pdf.PdfEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Virtual class, gallery, library and documents. */
public class ClassTest extends AppTest {

    /**
     * Adds up the seconds of every watch row for user 1 and the given lesson whose "at" starts
     * with Ui.today(), so the total grows as reports arrive; rows of 60 and 20 seconds for lesson
     * 82 give 80.
     */
    private long watchedSeconds(long lesson) {
        long s = 0;
        for (Map<String, Object> w : rows("watch"))
            if (((Number) w.get("user")).longValue() == 1 && ((Number) w.get("lesson")).longValue() == lesson
                    && String.valueOf(w.get("at")).startsWith(Ui.today())) s += ((Number) w.get("seconds")).longValue();
        return s;
    }

    /**
     * Returns the first VPlayer in the activity's window and fails with the screen text when there
     * is none.
     */
    private VPlayer player() {
        List<View> players = new ArrayList<>();
        all(activity.getWindow().getDecorView(), VPlayer.class, players);
        assertFalse(screenText(), players.isEmpty());
        return (VPlayer) players.get(0);
    }

    @Test
    public void virtualClassHomeShowsLessonCardsAndLocksPremium() {
        signIn("asha@school.test", "student123");
        tapExact("Learn");
        String text = waitForText("Solving linear equations");
        // Only class 10 lessons appear for the student; the class 9 lesson is absent, and a
        // premium lesson answers a tap with a toast.
        assertTrue(text, text.contains("VIDEO  ·  NEW") && text.contains("9:00") && text.contains("Angles in a triangle"));
        assertFalse(text, text.contains("Newton's first law"));   // class 9 lesson
        tap("Quadratic formula tricks");
        assertEquals("Premium lesson", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void staffPickAClassOnTheVirtualClassHome() {
        signIn("admin@school.test", "admin12345");
        tapExact("Learn");
        String text = waitForText("Solving linear equations");
        // Staff see one chip per class plus counts, e.g. 3 lessons with 1 new for Class 10;
        // picking Class 9 swaps the list to its single lesson.
        assertTrue(text, text.contains("Class 10") && text.contains("Class 9") && text.contains("3 lessons  ·  1 new"));
        tapExact("Class 9");
        text = waitForText("Newton's first law");
        assertTrue(text, text.contains("1 lesson  ·  1 new") && !text.contains("Solving linear equations"));
    }

    @Test
    public void lessonPageWithPracticeAndWatchTimeReports() {
        signIn("asha@school.test", "student123");
        tapExact("Learn");
        waitForText("Angles in a triangle");
        tap("Angles in a triangle");
        String text = waitForText("Angle sum");
        assertTrue(text, text.contains("Angle sum") && text.contains("Draw a line parallel"));
        // The window gets focus before the clock moves; then 15 steps of 5000 ms advance 75 s, and
        // at least 60 s must have been reported.
        controller.windowFocusChanged(true);
        for (int i = 0; i < 15; i++) advance(5000);
        settle();
        waitFor(() -> watchedSeconds(82) >= 60, 3000);
        assertTrue("watched " + watchedSeconds(82), watchedSeconds(82) >= 60);
        // Leaving the lesson sends the time counted since the last report.
        long reported = watchedSeconds(82);
        // Another 20 s pass without a report check; pressing back must send that remainder, so the
        // total rises above the earlier figure.
        for (int i = 0; i < 4; i++) advance(5000);
        activity.onBackPressed();
        settle();
        waitFor(() -> watchedSeconds(82) > reported, 3000);
        assertTrue("watched " + watchedSeconds(82), watchedSeconds(82) > reported);
    }

    @Test
    public void lessonNotesRenderAsBlocks() {
        // The body mixes HTML headings, bold labels, a table and an ordered list with **bold**,
        // ==marked== and $\frac{1}{2}$ inline markup, then plain lines with "* " bullets after
        // newlines.
        row("lessons", 82).put("body_html", "<h3>Angle sum</h3><p><b>Answer:</b> 180 degrees</p><p><b>Hint:</b> use parallel lines</p>"
                + "<p>Key point: the sum never changes.</p><table><tr><th>Triangle</th><th>Sum</th></tr><tr><td>Right</td><td>180</td></tr></table>"
                + "<ol><li>Draw</li><li>Measure</li></ol><p>A **bold** step and ==marked== words, $\\frac{1}{2}$.</p>"
                + "\nCell parts:\n* cytoplasm\n* ribosome\n\nPlant only:\n* cell wall");
        signIn("asha@school.test", "student123");
        tapExact("Learn");
        waitForText("Angles in a triangle");
        tap("Angles in a triangle");
        String text = waitForText("Angle sum");
        // Bold labels keep their words, list items are numbered, inline markers are dropped, the
        // fraction shows as 1/2, and "* " bullets become "• ".
        assertTrue(text, text.contains("Answer: 180 degrees\nHint: use parallel lines\nKey point: the sum never changes."));
        assertTrue(text, text.contains("1. Draw\n2. Measure") && text.contains("A bold step and marked words, 1/2."));
        // Markdown bullets keep one line each.
        assertTrue(text, text.contains("Cell parts:\n• cytoplasm\n• ribosome\nPlant only:\n• cell wall"));
        assertFalse(text, text.contains("**") || text.contains("==") || text.contains("<"));
        // A table row keeps its cells side by side.
        assertEquals(find("Triangle").getParent(), find("Sum").getParent());
        CharSequence step = ((android.widget.TextView) find("A bold step")).getText();
        android.text.style.StyleSpan[] bold = ((android.text.Spanned) step).getSpans(0, step.length(), android.text.style.StyleSpan.class);
        // The first StyleSpan in the step must cover exactly the word "bold", so the ** markers
        // became styling rather than being stripped alone.
        assertTrue(step.toString(), bold.length > 0 && step.subSequence(((android.text.Spanned) step).getSpanStart(bold[0]), ((android.text.Spanned) step).getSpanEnd(bold[0])).toString().equals("bold"));
    }

    @Test
    public void lessonPracticeGivesInstantFeedback() {
        signIn("asha@school.test", "student123");
        tapExact("Learn");
        waitForText("Solving linear equations");
        tap("Solving linear equations");
        String text = waitForText("Solve x + 5 = 9");
        assertTrue(text, text.contains("Move terms"));
        // The test taps option B and expects the correct-answer mark straight away, with no submit
        // step.
        tap("B.");
        assertTrue(screenText(), screenText().contains("✓ Correct."));
    }

    @Test
    public void subjectLessonsByChapter() {
        signIn("asha@school.test", "student123");
        tapExact("Learn");
        // The home's subject tiles: lessons per subject and how many are new.
        String text = waitForText("3 lessons  ·  1 new");
        assertTrue(text, text.contains("Mathematics") && text.contains("1 lesson  ·  1 new"));
        tapExact("Mathematics");
        text = waitForText("Geometry");
        assertTrue(text, text.contains("Algebra") && text.contains("Solving linear equations") && text.contains("Angles in a triangle"));
        assertFalse(text, text.contains("Parts of a cell"));   // Science
        tap("Angles in a triangle");
        assertTrue(screenText(), waitForText("Angle sum").contains("Draw a line parallel"));
    }

    @Test
    public void videoPlayerFullscreenWithWatermarkRotateAndClose() {
        signIn("asha@school.test", "student123");
        tapExact("Learn");
        waitForText("Solving linear equations");
        tap("Solving linear equations");
        waitForText("Solve x + 5 = 9");
        String text = screenText();
        // The watermark shows the student's name and number; full screen adds a third part to that
        // line.
        assertTrue(text, text.contains("▶") && text.contains("Asha Karki · 9800000001"));
        VPlayer inline = player();
        assertTrue(inline.src, inline.src.contains("/media/vc/81.mp4"));
        tapExact("⛶");
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        // FLAG_SECURE on the full-screen dialog's window blocks screenshots and screen recording
        // of the video.
        assertTrue((full.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        String inFull = dialogText();
        assertTrue(inFull, inFull.contains("Asha Karki · 9800000001 · Nova"));
        int before = activity.getRequestedOrientation();
        tapInDialog("⟳");
        assertTrue(activity.getRequestedOrientation() != before);
        tapInDialog("✕");
        assertFalse(full.isShowing());
        // Rotating changes the requested orientation; closing puts it back to UNSPECIFIED and
        // leaves the inline player still attached.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertNotNull(inline.getParent());
    }

    @Test
    public void videoErrorRetriesWithAFreshLink() {
        signIn("asha@school.test", "student123");
        tapExact("Learn");
        waitForText("Solving linear equations");
        tap("Solving linear equations");
        waitForText("Solve x + 5 = 9");
        VPlayer p = player();
        String first = p.src;
        // The host makes the video surface; the stand-in stream can't be played here, so it fails.
        p.onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        p.begin();
        settle();
        waitFor(() -> p.failed, 3000);
        assertTrue(p.failed);
        assertEquals("↻", p.play.getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("tap ↻ to try again"));
        // After a failure the play button shows ↻; tapping it must fetch a new src carrying a
        // ?token= query.
        p.play.performClick();
        waitFor(() -> !first.equals(p.src), 5000);
        assertFalse(first.equals(p.src));
        assertTrue(p.src, p.src.contains("/media/vc/81.mp4?token="));
    }

    @Test
    public void galleryAndAPictureSet() {
        signIn("asha@school.test", "student123");
        tapExact("Home");
        tapExact("Gallery");
        String text = waitForText("Plant and animal cells");
        // Each set lists how many pictures it holds; tapping Details opens that set's chapter
        // notes.
        assertTrue(text, text.contains("Circle theorems") && text.contains("2 pictures"));
        tap("Plant and animal cells");
        text = waitForText("Plant cell");
        assertTrue(text, text.contains("Animal cell") && text.contains("Pictures are for your own study."));
        assertTrue(text, text.contains("Chapter details"));
        tap("Details");
        text = screenText();
        assertTrue(text, text.contains("Cell wall, chloroplasts, large vacuole."));
    }

    @Test
    public void librarySearchChipsAndBorrow() {
        signIn("asha@school.test", "student123");
        tap("Borrow a book");
        String text = waitForText("Basic Mathematics 10");
        assertTrue(text, text.contains("Muna Madan") && text.contains("A Brief History of Time"));
        tapExact("Science");
        text = screenText();
        // The Science chip keeps only science books, hiding the two authors of the other titles.
        assertTrue(text, text.contains("Stephen Hawking") && !text.contains("R. Adhikari") && !text.contains("Laxmi Prasad Devkota"));
        tapExact("All");
        // All is tapped first so the search covers every book; "zzzz" matches nothing, and "Basic"
        // leaves only the maths title.
        type(0, "zzzz");
        settle();
        assertTrue(screenText(), screenText().contains("No book matches that."));
        type(0, "Basic");
        settle();
        assertTrue(screenText(), screenText().contains("R. Adhikari") && !screenText().contains("Stephen Hawking"));
        tapExact("Borrow");
        assertTrue(dialogText(), dialogText().contains("Borrow this book?"));
        tapInDialog("Yes, borrow");
        // The test expects 3 loans after a single borrow, so the seed data already holds 2.
        waitFor(() -> rows("loans").size() == 3, 5000);
        assertEquals(3, rows("loans").size());
        assertTrue(screenText(), waitForText("Request sent").contains("Request sent"));
    }

    @Test
    public void askForABookThatIsNotThere() {
        signIn("asha@school.test", "student123");
        tap("Borrow a book");
        waitForText("Ask for a book that is not here");
        tapExact("Ask for a book that is not here");
        assertTrue(dialogText(), dialogText().contains("Ask for a book"));
        // A one-letter title is turned down: the dialog stays open and the wishes list keeps its
        // single seeded row.
        typeInDialog(0, "A");
        tapInDialog("Send");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, rows("wishes").size());
        typeInDialog(0, "Sapiens");
        typeInDialog(1, "Yuval Noah Harari");
        tapInDialog("Send");
        waitFor(() -> rows("wishes").size() == 2, 5000);
        Map<String, Object> wish = rows("wishes").get(1);
        assertEquals("Sapiens", wish.get("title"));
        assertEquals("Yuval Noah Harari", wish.get("author"));
        String text = waitForText("Sapiens");
        assertTrue(text, text.contains("Books I asked for") && text.contains("Sapiens"));
    }

    @Test
    @Config(shadows = PdfEngine.class)
    public void documentViewerShowsTextPicturesAndPdfPages() {
        // A document row whose content is an image in base64, added for user 4, who the test
        // expects on the document list after signing in.
        Map<String, Object> photo = new HashMap<>(Map.of("id", 93L, "user", 4L, "type", "photo", "kind", "image", "label", "Photo",
                "content", "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="));
        rows("documents").add(photo);
        // A 14-page PDF of 300 x 600 pt pages: the viewer draws the first twelve at its width.
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n2 0 obj << /Type /Pages /Count 14 >> endobj\n");
        for (int i = 0; i < 14; i++) pdf.append(i + 3).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 300 600] >> endobj\n");
        rows("documents").add(new HashMap<>(Map.of("id", 94L, "user", 4L, "type", "nid", "kind", "pdf", "label", "National ID",
                "content", java.util.Base64.getEncoder().encodeToString(pdf.append("%%EOF").toString().getBytes()))));
        signIn("sita@school.test", "teacher123");
        tapExact("Classes");
        tapExact("My documents");
        waitForText("Citizenship");
        tapExact("CV");
        String text = waitForText("M.Sc. Mathematics");
        // A text document shows its content with a view-only note.
        assertTrue(text, text.contains("M.Sc. Mathematics. Teaching since 2070 BS.") && text.contains("View only"));
        activity.onBackPressed();
        settle();
        waitForText("Photo");
        tapExact("Photo");
        // The picture can show up after the page opens, so the test polls up to 5 s for any
        // ImageView holding a bitmap.
        waitFor(() -> {
            List<View> images = new ArrayList<>();
            all(activity.getWindow().getDecorView(), ImageView.class, images);
            for (View v : images) if (((ImageView) v).getDrawable() instanceof BitmapDrawable) return true;
            return false;
        }, 5000);
        List<View> images = new ArrayList<>();
        all(activity.getWindow().getDecorView(), ImageView.class, images);
        boolean shown = false;
        for (View v : images) if (((ImageView) v).getDrawable() instanceof BitmapDrawable) shown = true;
        assertTrue(screenText(), shown);
        assertFalse(screenText(), screenText().contains("Could not open this document"));
        activity.onBackPressed();
        settle();
        tapExact("National ID");
        List<android.graphics.Bitmap> pages = new ArrayList<>();
        waitFor(() -> {
            pages.clear();
            List<View> views = new ArrayList<>();
            all(here(), ImageView.class, views);
            for (View v : views) if (((ImageView) v).getDrawable() instanceof BitmapDrawable) pages.add(((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap());
            // A page keeps its 1:2 shape at the viewer's width; the page's other pictures differ.
            pages.removeIf(b -> b.getHeight() != 2 * b.getWidth() || b.getWidth() < 100);
            return !pages.isEmpty();
        }, 5000);
        // Twelve of the fourteen pages must be drawn.
        assertEquals(screenText(), 12, pages.size());
    }

    @Test
    public void documentThatIsNotThereShowsAnError() {
        signIn("sita@school.test", "teacher123");
        tapExact("Classes");
        tapExact("My documents");
        waitForText("Citizenship");
        // Clearing the rows after the list is shown means opening Citizenship finds nothing on the
        // server and shows the error text.
        rows("documents").clear();
        tapExact("Citizenship");
        String text = waitForText("Could not open this document. Please try again.");
        assertTrue(text, text.contains("Could not open this document. Please try again."));
    }
}
