/*
 * Robolectric tests that drive the app screen by screen against a local test server, reading and
 * editing the lists in server.data() to seed posts and to check what was stored. Each test starts
 * with launch() or signIn(), taps by visible text, waits for text to appear, then asserts on
 * screen text, started intents, toasts, dialogs or server rows. Some tests stop the server partway
 * through, so the later screens can only use data cached earlier. One test resets the static
 * Feed.fetchedAt to act like a new process, because statics survive between activities in the same
 * JVM.
 */
package com.selmerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.VideoView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Blog, feed and admission jobs. */
public class BlogTest extends AppTest {

    /** Opens the full blog from Learn, as a guest does. */
    private void openBlog() {
        launch();
        tapExact("Learn");
        tapExact("Blog");
        waitForText("Open the full blog");
        tap("Open the full blog");
        // Waiting for a post title rather than the heading makes sure the first page of posts has
        // loaded before callers assert on it.
        waitForText("SEE results: 42 students");
    }

    /** Opens a post from a card on the Home "Latest" row. */
    private void openPost(String title) {
        launch();
        waitForText(title);
        tap(title);
        // The share button exists only on the reader, so seeing it means the post page is drawn.
        waitForText("Share with a friend");
    }

    @Test
    public void newsListPagesAndFiltersByCategory() {
        openBlog();
        String text = screenText();
        assertTrue(text, text.contains("Blog & Journal"));
        // Four posts a page: the fifth comes with "Show more posts".
        assertFalse(text, text.contains("Maths olympiad"));
        tap("Show more posts");
        text = waitForText("Maths olympiad");
        assertTrue(text, text.contains("Maths olympiad"));
        // A category chip reloads from page 1 with only that category.
        tapExact("Events");
        // Polls for up to 5000 ms until the older News post is gone; reading the screen right away
        // could still show the list from before the reload.
        waitFor(() -> !screenText().contains("SEE results"), 5000);
        text = screenText();
        assertTrue(text, text.contains("Science fair winners"));
        assertFalse(text, text.contains("SEE results"));
        // A category whose first page comes back empty shows only its own cached posts.
        ((java.util.List<?>) server.data().get("posts")).removeIf(p -> "Study".equals(((java.util.Map<?, ?>) p).get("category")));
        tapExact("Study");
        waitFor(() -> !screenText().contains("Science fair winners"), 5000);
        assertTrue(screenText(), screenText().contains("Five study tips") && !screenText().contains("SEE results"));
    }

    @Test
    public void newsListShowsCachedPostsWhenTheServerFails() {
        launch();
        waitForText("SEE results");          // the Home row keeps the feed
        // The server stops only after the Home row has loaded the feed, so the blog list below can
        // only come from that stored copy.
        server.stop();
        tapExact("Learn");
        tapExact("Blog");
        tap("Open the full blog");
        String text = waitForText("SEE results");
        assertTrue(text, text.contains("Science fair winners"));
    }

    @Test
    public void articleReaderDrawsThePostNativelyWithReadNext() {
        openPost("Five study tips before exams");
        String text = screenText();
        // Finding a numbered body line in the screen text shows the post body was laid out as app
        // text, not loaded into a web page.
        assertTrue(text, text.contains("1. Study in 25-minute blocks."));
        assertTrue(text, text.contains("Read next"));
        assertTrue(text, text.contains("Save for later"));
        // Read next opens another post natively.
        tap("Science fair winners");
        text = waitForText("solar cooker");
        assertTrue(text, text.contains("The winning team built a solar cooker."));
    }

    @Test
    public void articleNotInTheAppOpensOnTheWeb() {
        launch();
        // A site post link (from a notice, the Engine or the web page) opens the native reader first.
        activity.openWeb("https://school.example/blog/no-such-post");
        // The 404 sends the reader back and the link opens in the app's web page.
        waitFor(() -> shadowOf(activity.web).getLastLoadedUrl() != null, 5000);
        assertEquals("https://school.example/blog/no-such-post", shadowOf(activity.web).getLastLoadedUrl());
    }

    @Test
    public void videoTileOpensALoopingPlayer() {
        openPost("Science fair winners");
        // The ▶ tile is in the Science fair post's body and opens a player dialog.
        tapExact("▶");
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no player", d);
        assertTrue(d.isShowing());
        List<View> videos = new java.util.ArrayList<>();
        // all() collects every VideoView under the dialog's decor view into the list; exactly one
        // is expected.
        all(d.getWindow().getDecorView(), VideoView.class, videos);
        assertEquals(1, videos.size());
        VideoView video = (VideoView) videos.get(0);
        assertTrue(shadowOf(video).getVideoURIString(), shadowOf(video).getVideoURIString().endsWith("/media/blog/fair.mp4"));
        // A tap closes the player.
        ((View) video.getParent()).performClick();
        settle();
        assertFalse(d.isShowing());
        // A video that cannot play closes with a note.
        tapExact("▶");
        Dialog again = ShadowDialog.getLatestDialog();
        List<View> players = new java.util.ArrayList<>();
        all(again.getWindow().getDecorView(), VideoView.class, players);
        // Calls the player's registered error listener directly with what = 1
        // (MediaPlayer.MEDIA_ERROR_UNKNOWN), since the shadow video never fails by itself.
        shadowOf((VideoView) players.get(0)).getOnErrorListener().onError(null, 1, 0);
        settle();
        assertFalse(again.isShowing());
        assertEquals("This animation could not play right now.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savePostThenFindItInLearnSavedAndShare() {
        openPost("Five study tips before exams");
        tap("Save for later");
        // Only checks that some toast appeared, not its wording.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast() != null);
        // Share hands the system chooser a text with the post.
        tap("Share with a friend");
        // getNextStartedActivity returns the next recorded intent; the chooser carries the real
        // send intent under EXTRA_INTENT, whose text must include the post's slug.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("study-tips-exams"));

        tapExact("Learn");
        tapExact("Saved");
        String text = waitForText("Five study tips");
        assertTrue(text, text.contains("Five study tips before exams"));
        // The row's ✕ removes it.
        View row = find("Five study tips before exams");
        List<View> close = new java.util.ArrayList<>();
        // Climbs from the title's view through its parents until a clickable ImageView turns up
        // among the descendants, dropping images that cannot be clicked; the first one left is
        // treated as the row's ✕.
        while (close.isEmpty()) {
            row = (View) row.getParent();
            all(row, android.widget.ImageView.class, close);
            close.removeIf(v -> !v.isClickable());
        }
        close.get(0).performClick();
        settle();
        text = screenText();
        assertFalse(text, text.contains("Five study tips before exams"));
    }

    @Test
    public void studentFindsSavedPostsUnderYouSavedPages() {
        openPost("Five study tips before exams");
        tap("Save for later");
        // The guest activity is destroyed before signIn, so the saved post must outlive that
        // activity to show under the student's Saved pages.
        controller.pause().stop().destroy();
        signIn("asha@school.test", "student123");
        tapExact("You");
        tap("Saved pages");
        String text = waitHere("Five study tips before exams");
        assertTrue(text, text.contains("Five study tips before exams"));
        // The class chip leads back to her Virtual Class.
        tapHere("For your class");
        text = waitHere("Virtual Class");
        assertFalse(text, text.contains("Five study tips before exams"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void feedIsKeptAndFilteredToTheStudentsClass() {
        // A post limited to classes ["9"], copied into a LinkedHashMap because Map.of is
        // immutable, then inserted at index 0 so it comes first in the feed.
        Map<String, Object> camp = new java.util.LinkedHashMap<>(Map.of("slug", "class9-camp", "title", "Class 9 science camp",
                "category", "News", "date", "2026-12-01", "classes", List.of("9"), "excerpt", "", "body_html", "<p>Camp.</p>"));
        ((List<Object>) server.data().get("posts")).add(0, camp);
        // A guest's Home row shows every post, poster cards with their category.
        launch();
        String text = waitForText("Class 9 science camp");
        assertTrue(text, text.contains("Class 9 science camp"));
        assertTrue(text, text.contains("EVENTS"));
        signIn("asha@school.test", "student123");
        // The next start of the app (a new process) fetches the feed for Asha's class 10 only.
        controller.pause().stop().destroy();
        // Zeroing the static lets waitFor detect the new fetch by its turning positive.
        Feed.fetchedAt = 0;
        launch();
        waitFor(() -> Feed.fetchedAt > 0, 5000);
        // The fetched feed is stored under "feed" in the "feen_prefs" preferences (mode 0 is
        // MODE_PRIVATE); a class 10 slug must be there and the class 9 slug must not.
        String feed = activity.getSharedPreferences("feen_prefs", 0).getString("feed", "");
        assertTrue(feed, feed.contains("study-tips-exams"));
        assertFalse(feed, feed.contains("class9-camp"));
        // Within ten minutes the feed is not fetched again.
        long at = Feed.fetchedAt;
        tapExact("Learn");
        tapExact("Home");
        // Leaving Home and coming back leaves fetchedAt unchanged, so Home reused the stored feed.
        assertEquals(at, Feed.fetchedAt);
    }

    @Test
    public void exploreShowsTheDiscoveries() {
        signIn("asha@school.test", "student123");
        tap("Explore");
        String text = waitForText("Why is the sky blue?");
        assertTrue(text, text.contains("Why is the sky blue?"));
    }

    @Test
    public void admissionEnquiryChecksTheFieldsAndIsStored() {
        launch();
        tapExact("Admission");
        waitForText("Send enquiry");
        tapExact("Send enquiry");
        // The checks run in order: name first, then class, then stream, with one message shown for
        // each failed check.
        assertTrue(screenText(), screenText().contains("Enter the student's name."));
        type(0, "Sagar Rai");
        type(1, "Hari Rai");
        // The phone is typed with dashes, and the test expects the form to get past the phone to
        // the class check.
        type(2, "98-4123-4567");
        tapExact("Send enquiry");
        assertTrue(screenText(), screenText().contains("Choose the class."));
        tapExact("11");
        tapExact("Send enquiry");
        // The stream is asked for only because class 11 was picked; the offline test below uses
        // class 5 and gets no stream message.
        assertTrue(screenText(), screenText().contains("Choose the stream for Class 11 or 12."));
        tapExact("Science");
        tapExact("Send enquiry");
        String text = waitForText("ENQ-");
        assertTrue(text, text.contains("ENQ-"));
        List<?> stored = (List<?>) server.data().get("enquiries");
        // The newest enquiry is the last row; its referenceCode must be the ENQ- code shown on
        // screen.
        Map<?, ?> row = (Map<?, ?>) stored.get(stored.size() - 1);
        assertEquals("Sagar Rai", row.get("studentName"));
        assertEquals("Science", row.get("stream"));
        assertTrue(text, text.contains(String.valueOf(row.get("referenceCode"))));
    }

    @Test
    public void admissionEnquiryOfflineKeepsTheForm() {
        launch();
        tapExact("Admission");
        type(0, "Sagar Rai");
        type(2, "9841234567");
        // Class 5 needs no stream, so once the server stops, the network is the only thing that
        // can fail.
        tapExact("5");
        server.stop();
        tapExact("Send enquiry");
        String text = waitForText("No internet connection");
        assertTrue(text, text.contains("No internet connection. Connect and try again."));
        // The button is enabled again after the failure, so the filled form can be sent again.
        assertTrue(find("Send enquiry").isEnabled());
    }

    @Test
    public void articleOfflineOffersToTryAgain() {
        launch();
        // The card must be listed before the server stops; opening the post then needs the network
        // and fails.
        waitForText("Five study tips");
        server.stop();
        tap("Five study tips before exams");
        String text = waitForText("No internet connection");
        assertTrue(text, text.contains("No internet connection. Connect and try again."));
        assertTrue(text, text.contains("Try again"));
    }

    @Test
    public void programmePageLeadsToTheEnquiryAndTheOffice() {
        launch();
        tapExact("Learn");
        tap("Science classes");
        String text = screenText();
        assertTrue(text, text.contains("Physics"));
        tap("Call");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // Call on a programme page starts ACTION_DIAL, so the number is only filled in, not
        // called.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
    }

    @Test
    public void contactActionsHandTheHostDialerWhatsAppAndMap() {
        launch();
        tapExact("Call");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The same number appears three ways: as a tel: URI for the dialer, prefixed with 977 in
        // the wa.me chat link, and as the latitude,longitude pair for the map.
        assertEquals("tel:9800000000", dial.getDataString());
        tapExact("WhatsApp");
        Intent wa = shadowOf(activity).getNextStartedActivity();
        assertTrue(String.valueOf(wa), wa.getDataString().contains("wa.me/9779800000000"));
        tapExact("Visit");
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertTrue(String.valueOf(map), map.getDataString().contains("27.7000,85.3000"));
    }

    @Test
    public void helpReportNeedsTenLettersThenGivesATicket() {
        signIn("asha@school.test", "student123");
        tapExact("You");
        tap("Help and report a problem");
        // "broken" has six letters, under the ten the form asks for, so nothing is sent.
        type(0, "broken");
        tap("Send to");
        assertTrue(screenText(), screenText().contains("at least 10 letters"));
        type(0, "The results page shows the wrong marks.");
        tap("Send to");
        // Polls the server for up to 10 s until a reports list exists, then checks that the first
        // report holds the full message.
        waitFor(() -> server.data().get("reports") != null, 10000);
        List<?> reports = (List<?>) server.data().get("reports");
        assertNotNull(screenText() + "\n--dialog:\n" + dialogText() + ShadowToast.getTextOfLatestToast(), reports);
        assertEquals("The results page shows the wrong marks.", ((Map<?, ?>) reports.get(0)).get("message"));
        // R-1 is the reference for the first report, shown in a dialog once the server answers.
        waitFor(() -> dialogText().contains("R-1"), 5000);
        assertTrue(dialogText(), dialogText().contains("R-1"));
    }
}
