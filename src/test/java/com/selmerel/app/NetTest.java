/*
 * Checks the Net request helpers against the local test server that the shared AppTest fixture
 * provides, looking at status codes, parsed JSON bodies and the thread each reply arrives on.
 * Every request goes through call, which hands a Net.Result callback to the request, waits until
 * the callback records a status, and then asserts that the reply ran on the main looper's thread.
 * A successful login makes the later calls in the same test act as that user. Some tests change
 * shared state directly, such as the XSRF-TOKEN cookie in CookieManager or the feen.server system
 * property, and then check how the request helpers cope.
 */
package com.selmerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Test;

/** Net's own rules, through the stand-in server. */
public class NetTest extends AppTest {
    private static final String API = "https://academy.example/api/app/";

    /** Sends a request and waits for its reply on the main thread: {status, body}. */
    private Object[] call(Consumer<Net.Result> send) {
        // Slot 0 holds the status code, slot 1 the body and slot 2 whether the callback ran on the
        // main thread. A null in slot 0 means no reply has come yet, because a boxed status is
        // never null once it has been set.
        Object[] got = new Object[3];
        send.accept((code, body) -> {
            got[0] = code;
            got[1] = body;
            got[2] = Thread.currentThread() == android.os.Looper.getMainLooper().getThread();
        });
        // If waitFor gives up within its 8000 limit before slot 0 is filled, the test fails with
        // "no reply".
        assertTrue("no reply", waitFor(() -> got[0] != null, 8000));
        assertEquals("replies arrive on the main thread", true, got[2]);
        return got;
    }

    private Object[] login(String login, String password) throws Exception {
        return call(cb -> Net.postJson(API + "login", json("login", login, "password", password), cb));
    }

    /**
     * Builds a JSONObject from alternating keys and values, so json("data", "one") gives
     * {"data":"one"}. An odd number of arguments ends in an ArrayIndexOutOfBoundsException, and a
     * key that is not a String ends in a ClassCastException; both are caught and rethrown as an
     * AssertionError.
     */
    private static JSONObject json(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return o;
    }

    @Test
    public void getAndPostRoundTripWithTheSessionCookie() throws Exception {
        assertEquals(200, login("asha@school.test", "student123")[0]);
        Object[] me = call(cb -> Net.getJson(API + "me", cb));
        assertEquals(200, me[0]);
        assertTrue(String.valueOf(me[1]), ((JSONObject) me[1]).optString("name").contains("Asha"));

        // The backup payload is sent as a JSON string rather than a nested object, so the GET
        // below must return exactly the same text under "data".
        assertEquals(200, call(cb -> Net.postJson(API + "backup", json("data", "{\"notes\":1}"), cb))[0]);
        Object[] back = call(cb -> Net.getJson(API + "backup", cb));
        assertEquals("{\"notes\":1}", ((JSONObject) back[1]).optString("data"));
    }

    @Test
    public void deleteRemovesTheRow() throws Exception {
        assertEquals(200, login("sita@school.test", "teacher123")[0]);
        Object[] made = call(cb -> Net.postJson(API + "teacher/notes", json("title", "Bring the charts"), cb));
        // Creating a note answers 201, not 200. The reply body is used as the failure message so
        // that a mismatch shows what the server said.
        assertEquals(String.valueOf(made[1]), 201, made[0]);
        long id = ((JSONObject) made[1]).optLong("id");
        assertEquals(200, call(cb -> Net.send(API + "teacher/notes/" + id, "DELETE", null, cb))[0]);
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> notes = (List<Map<String, Object>>) server.data().get("teacher_notes");
        for (Map<String, Object> n : notes) assertTrue(((Number) n.get("id")).longValue() != id);
    }

    @Test
    public void expiredTokenIsPostedOnceMore() throws Exception {
        assertEquals(200, login("asha@school.test", "student123")[0]);
        // Replaces the XSRF-TOKEN cookie with a value the server rejects; Net.postJson passes the
        // resulting 419 straight back to the caller.
        CookieManager.getInstance().setCookie(server.origin() + "/", "XSRF-TOKEN=stale-page-token");
        assertEquals(419, call(cb -> Net.postJson(API + "backup", json("data", "one"), cb))[0]);

        // The cookie is made stale again before Ui.post. Unlike Net.postJson, Ui.post must end
        // with 200, and the backup read afterwards must hold the new value "two".
        CookieManager.getInstance().setCookie(server.origin() + "/", "XSRF-TOKEN=stale-page-token");
        Object[] r = call(cb -> Ui.post(API + "backup", json("data", "two"), cb));
        assertEquals(200, r[0]);
        assertEquals("two", ((JSONObject) call(cb -> Net.getJson(API + "backup", cb))[1]).optString("data"));
    }

    @Test
    public void signedOutElsewhereReachesCheckSessionAndSignIn() throws Exception {
        signIn("asha@school.test", "student123");
        // The same account signs in on another phone: this session ends.
        HttpURLConnection other = (HttpURLConnection) new URL(server.origin() + "/api/app/login").openConnection();
        other.setRequestMethod("POST");
        other.setDoOutput(true);
        other.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = other.getOutputStream()) {
            out.write("{\"login\":\"asha@school.test\",\"password\":\"student123\"}".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, other.getResponseCode());

        tapExact("Homework");   // the page's load answers 401
        // A null activity.me() shows that the 401 from the page load signed the user out. settle
        // lets the move to the sign-in page finish before the page is checked.
        assertTrue("signed out", waitFor(() -> activity.me() == null, 8000));
        settle();
        assertEquals("signin", activity.screens[activity.current].page);
    }

    @Test
    public void nonJsonBodyAndNoConnection() {
        // An image URL returns 200 with a null body, so a reply that is not JSON is not turned
        // into an error status.
        Object[] png = call(cb -> Net.getJson("https://academy.example/media/blog/see-1.png", cb));
        assertEquals(200, png[0]);
        assertNull(png[1]);

        // A host other than the school server gets -1, the same code as a failed connection.
        Object[] foreign = call(cb -> Net.getJson("https://other-site.example/api/app/me", cb));
        assertEquals(-1, foreign[0]);

        System.setProperty("feen.server", "http://127.0.0.1:1");   // nothing listens there
        Object[] off = call(cb -> Net.getJson(API + "me", cb));
        assertEquals(-1, off[0]);
        assertNull(off[1]);
    }
}
