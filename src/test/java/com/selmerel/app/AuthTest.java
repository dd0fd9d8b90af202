/*
 * Drives the app's account flows through its screens, as a user would, against the local test
 * server that AppTest starts fresh for each test: sign-in with field checks, the busy button and
 * two-step code; forgot password; joining with student, parent and teacher codes; password change;
 * losing the session to another login; email verification; linking a child; sharing the parent
 * code; deleting the account; signing out; and showing or hiding the password. Each test begins
 * with launch() or signIn(), then taps and types with AppTest's helpers. It checks results on
 * screen, in toasts and dialogs, in activity.me(), or in the server's live "users" table through
 * user().
 */
package com.selmerel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-in and account jobs. */
public class AuthTest extends AppTest {

    /**
     * Reads the screen once, so every part is checked against the same snapshot, and a failure
     * prints that whole text.
     */
    private void assertShows(String... parts) {
        String text = screenText();
        for (String p : parts) assertTrue("missing \"" + p + "\" in:\n" + text, text.contains(p));
    }

    /**
     * Walks the whole window depth-first and keeps only visible views, so index n below counts
     * visible fields in screen order and a hidden field does not take a number.
     */
    private List<View> views(Class<?> type) {
        List<View> out = new ArrayList<>();
        all(activity.getWindow().getDecorView(), type, out);
        return out;
    }

    /**
     * Unlike type(), an index past the last visible field throws IndexOutOfBoundsException here
     * rather than an AssertionError with the screen text.
     */
    private EditText field(int n) {
        return (EditText) views(EditText.class).get(n);
    }

    /** The last visible button reading exactly this (found before tapping, to watch its busy state). */
    private Button button(String label) {
        Button hit = null;
        // The loop keeps overwriting hit, so when several buttons share the label, the one drawn
        // last wins.
        for (View v : views(Button.class)) if (((Button) v).getText().toString().equals(label)) hit = (Button) v;
        assertNotNull("no button " + label + " on:\n" + screenText(), hit);
        return hit;
    }

    private String toast() {
        // String.valueOf turns a missing toast (null) into the text "null", so the contains()
        // checks in the tests fail instead of throwing.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    private void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> user(String email) {
        // A linear scan of the server's live users list; null when no row has that email, which
        // the delete test relies on.
        for (Map<String, Object> u : (List<Map<String, Object>>) server.data().get("users"))
            if (email.equals(u.get("email"))) return u;
        return null;
    }

    private void openSignIn() {
        // Unlike signIn(), this does not mark the role guides as seen first.
        launch();
        tapExact("Sign in");
    }

    @Test
    public void signInChecksFieldsShowsBusyAndServerErrors() {
        openSignIn();
        // Both fields are empty here, so the login check must be the first one to fail.
        tapExact("Sign in");
        assertShows("Enter your email or username.");
        type(0, "asha@school.test");
        tapExact("Sign in");
        assertShows("Enter your password.");
        type(1, "wrong-password");
        Button signIn = button("Sign in");
        // performClick does not run the main looper, so the reply cannot have arrived yet and the
        // busy state below is still visible.
        signIn.performClick();
        assertEquals("Please wait…", signIn.getText().toString());
        assertFalse(signIn.isEnabled());
        waitForText("Email or password is wrong.");
        assertShows("Email or password is wrong.");
        // Once the error reply is handled, the same button must read "Sign in" again and be
        // enabled, or a failed sign-in would leave the form stuck.
        assertEquals("Sign in", signIn.getText().toString());
        assertTrue(signIn.isEnabled());
        assertNull(activity.me());
        // An empty login the server itself refuses (422) shows its message too.
        type(0, "   nobody@school.test");
        type(1, "student123");
        tapExact("Sign in");
        waitForText("Email or password is wrong.");
        // The right password signs in: welcome toast, the account stored, the password field cleared.
        type(0, "asha@school.test");
        type(1, "student123");
        tapExact("Sign in");
        // The correct password leads to a stored account within 8 s; toast() is read only after
        // settle() so the welcome toast has been posted.
        assertTrue(waitFor(() -> activity.me() != null, 8000));
        settle();
        assertTrue(toast(), toast().contains("Welcome Asha!"));
        assertEquals("asha@school.test", activity.me().optString("email"));
    }

    @Test
    public void passwordDoneKeySubmits() {
        openSignIn();
        type(0, "asha@school.test");
        type(1, "student123");
        // Sends the keyboard's Done action to the password field (index 1) without tapping any
        // button; the account must still appear.
        field(1).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertTrue(waitFor(() -> activity.me() != null, 8000));
    }

    @Test
    public void twoStepCodeAtSignIn() {
        openSignIn();
        type(0, "admin@school.test");
        type(1, "admin12345");
        tapExact("Sign in");
        waitForText("Two-step sign-in");
        assertShows("Two-step sign-in", "Verify");
        assertNull(activity.me());
        // Five digits: no account is set, but no error text is asserted for this case.
        type(0, "12345");
        tapExact("Verify");
        assertNull(activity.me());
        type(0, "654321");
        tapExact("Verify");
        waitForText("That code is not right.");
        assertShows("That code is not right.");
        // The correct code typed with a space still signs in, so the space does not make the code
        // fail.
        type(0, "123 456");
        tapExact("Verify");
        assertTrue(screenText(), waitFor(() -> activity.me() != null, 8000));
        assertEquals("admin", activity.me().optString("role"));
    }

    @Test
    public void forgotPasswordCarriesTheLoginAndSendsTheRequest() {
        openSignIn();
        type(0, "asha@school.test");
        tap("Forgot password?");
        assertShows("Forgot your password?");
        // The login typed on the sign-in form is already filled in on the reset form.
        assertEquals("asha@school.test", field(0).getText().toString());
        // An empty login is refused before anything is sent.
        type(0, "");
        tapExact("Continue");
        assertShows("Enter your email or username");
        type(0, "asha@school.test");
        tapExact("Continue");
        waitForText("we have emailed a reset link");
        assertShows("If an account matches, we have emailed a reset link.", "Call NOVA office");
    }

    @Test
    public void joinWithAStudentCode() {
        launch();
        tapExact("Hub");
        tap("New? Join with your");
        assertShows("Join ");
        // A code that is not a join code is refused on the phone; a premium code too.
        type(0, "hello");
        tapExact("Continue");
        assertShows("That doesn't look like a FEEN code.");
        type(0, "feen-u-1234");
        // The lowercase input reads back in capitals straight after setText, with no tap in
        // between.
        assertEquals("FEEN-U-1234", field(0).getText().toString());
        tapExact("Continue");
        assertShows("This is a premium code, not a join code.");
        // The server refuses a code it does not know.
        type(0, "FEEN-S-99Z");
        tapExact("Continue");
        waitForText("wrong or already used");
        assertShows("This join code is wrong or already used.");
        type(0, "FEEN-S-10A");
        tapExact("Continue");
        waitForText("Create your account");
        assertShows("Create your account", "Student · Class 10 A", "School / college");
        // The form checks its fields in order before sending.
        tapExact("Create account");
        assertShows("Enter your full name.");
        type(0, "Nima Lama");
        type(1, "nima@school.test");
        type(2, "9800000011");
        type(3, "Sunrise School");
        type(4, "newpass123");
        // The confirmation differs from the password by one missing character.
        type(5, "newpass12");
        tapExact("Create account");
        assertShows("The two passwords don't match.");
        type(5, "newpass123");
        tapExact("Create account");
        assertShows("Please tick to agree");
        // The agree box is ticked with setChecked rather than a tap; only the checked state
        // matters to the form.
        for (View v : views(CheckBox.class)) if (((CheckBox) v).getText().toString().contains("agree")) ((CheckBox) v).setChecked(true);
        tapExact("Create account");
        assertTrue(screenText(), waitFor(() -> activity.me() != null, 8000));
        settle();
        assertEquals("Nima Lama", activity.me().optString("name"));
        Map<String, Object> u = user("nima@school.test");
        assertNotNull(u);
        assertEquals("Sunrise School", u.get("school"));
        // The accepted join code is no longer held in Ui.checkedCode once the account exists.
        assertEquals("", Ui.checkedCode);
    }

    @Test
    public void joinAsAParentWithTheEmailCode() {
        launch();
        tapExact("Hub");
        tap("New? Join with your");
        type(0, "FEEN-P-MAYA");
        tapExact("Continue");
        waitForText("Create your account");
        assertShows("Parent of Maya Rai", "Send code", "Mother");
        // The code needs an email first.
        tapExact("Send code");
        // Field 1 is still empty, so the code request is refused before sending.
        assertShows("Enter a valid email address first.");
        type(1, "gita@school.test");
        tapExact("Send code");
        waitForText("Code sent to gita@school.test");
        assertShows("Code sent to gita@school.test");
        // A second request within the minute waits.
        tapExact("Send code again");
        assertShows("You can ask again in");
        // The refused second request sent nothing, so the server's sent_codes list still holds
        // exactly one entry.
        assertEquals(1, ((List<?>) server.data().get("sent_codes")).size());
        type(0, "Gita Rai");
        // Field 2 holds the emailed code; the account later shows verified true, so the server
        // accepted this code.
        type(2, "246810");
        type(3, "9800000022");
        // The relation is picked by tapping its option, and the server stores it as "relation".
        tapExact("Mother");
        type(4, "parentpass1");
        type(5, "parentpass1");
        for (View v : views(CheckBox.class)) if (((CheckBox) v).getText().toString().contains("agree")) ((CheckBox) v).setChecked(true);
        tapExact("Create account");
        assertTrue(screenText(), waitFor(() -> activity.me() != null, 8000));
        Map<String, Object> u = user("gita@school.test");
        assertEquals("Mother", u.get("relation"));
        assertEquals(Boolean.TRUE, u.get("verified"));
    }

    @Test
    public void useADifferentCodeGoesBackToTheCodeForm() {
        launch();
        tapExact("Hub");
        tap("New? Join with your");
        type(0, "FEEN-T-9B");
        tapExact("Continue");
        waitForText("Create your account");
        tap("Use a different code");
        assertShows("Your NOVA code");
        assertFalse(screenText(), screenText().contains("Create your account"));
    }

    @Test
    public void afterSignInAsksForAnAvatar() {
        signIn("bikash@school.test", "student123");
        // A condition that is never true makes waitFor run the looper for the full 800 ms, giving
        // the avatar prompt time to appear after sign-in.
        waitFor(() -> false, 800);
        assertShows("avatar");
    }

    @Test
    public void afterSignInAsksForANewPassword() {
        signIn("maya@school.test", "student123");
        // The password prompt is announced in a toast straight after sign-in, and then the change
        // form is shown.
        assertTrue(toast(), toast().contains("Please set a new password"));
        assertShows("Change password");
    }

    @Test
    public void changePasswordChecksAndSaves() {
        signIn("asha@school.test", "student123");
        tapExact("Hub");
        tap("Change password");
        assertShows("Change password");
        tapExact("Save new password");
        assertShows("Enter your current password.");
        type(0, "student123");
        // Both new fields match but have only five characters, so the length rule is what fails.
        type(1, "short");
        type(2, "short");
        tapExact("Save new password");
        assertShows("Use at least 8 characters.");
        type(1, "newpassword1");
        type(2, "newpassword2");
        tapExact("Save new password");
        assertShows("The new passwords don't match.");
        // The new passwords now match, so only the server's check of the current password can
        // fail.
        type(0, "wrongpass");
        type(2, "newpassword1");
        tapExact("Save new password");
        waitForText("current password is not right");
        assertShows("Your current password is not right.");
        type(0, "student123");
        tapExact("Save new password");
        // Waits until the server's stored password changes, because the save runs on a worker
        // thread.
        waitFor(() -> "newpassword1".equals(user("asha@school.test").get("password")), 5000);
        assertEquals("newpassword1", user("asha@school.test").get("password"));
    }

    @Test
    public void sessionEndsWhenTheAccountSignsInElsewhere() throws Exception {
        signIn("asha@school.test", "student123");
        // A second login straight over HTTP, outside the app, makes the server end the app's
        // session.
        HttpURLConnection c = (HttpURLConnection) new URL(server.origin() + "/api/app/login").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.getOutputStream().write("{\"login\":\"asha@school.test\",\"password\":\"student123\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals(200, c.getResponseCode());
        // Moving to Hub makes the app contact the server again, and the app signs out when that
        // request is refused.
        tapExact("Hub");
        assertTrue(waitFor(() -> activity.me() == null, 5000));
        settle();
        String d = dialogText();
        assertTrue(d, d.contains("Signed in on another device"));
        // The dialog button leads back to the sign-in form.
        tapInDialog("Sign in here");
        assertShows("Sign in to NOVA");
    }

    @Test
    public void verifyEmailFromTheDashboard() {
        signIn("bikash@school.test", "student123");
        tapExact("Home");
        waitForText("Verify your email");
        tapExact("Send me a code");
        waitFor(() -> Boolean.TRUE.equals(user("bikash@school.test").get("email_code_sent")), 5000);
        // The failure message joins the screen, dialog and toast text to show where the flow
        // stopped.
        assertEquals(screenText() + dialogText() + toast(), Boolean.TRUE, user("bikash@school.test").get("email_code_sent"));
        settle();
        String d = dialogText();
        assertTrue(d, !d.isEmpty());
        // The dialog's first field takes the code; the verified flag on the server confirms it was
        // accepted.
        typeInDialog(0, "246810");
        positive();
        waitFor(() -> Boolean.TRUE.equals(user("bikash@school.test").get("verified")), 5000);
        assertEquals(screenText() + dialogText() + toast(), Boolean.TRUE, user("bikash@school.test").get("verified"));
    }

    @Test
    public void parentLinksAnotherChild() {
        signIn("ram@school.test", "parent123");
        tapExact("Home");
        tap("Add another child");
        typeInDialog(0, "FEEN-C-BIKASH");
        positive();
        waitFor(() -> toast().contains("linked") || screenText().contains("linked"), 5000);
        // Afterwards the parent's children list on the server holds two entries.
        assertEquals(screenText() + dialogText() + toast(), 2, ((List<?>) user("ram@school.test").get("children")).size());
    }

    @Test
    public void studentSendsTheParentCode() {
        signIn("asha@school.test", "student123");
        tapExact("Hub");
        waitForText("FEEN-C-ASHA10");
        tap("Send the code to your parent");
        // The first started activity is the share chooser; the real send intent sits in its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertNotNull(chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT), send.getStringExtra(Intent.EXTRA_TEXT).contains("FEEN-C-ASHA10"));
    }

    @Test
    public void deleteAccountNeedsDelete() {
        signIn("bikash@school.test", "student123");
        tapExact("Hub");
        tap("Delete my account");
        // Any confirmation word other than DELETE is refused: the user row is still there
        // afterwards.
        typeInDialog(0, "delete me");
        positive();
        assertNotNull(user("bikash@school.test"));
        typeInDialog(0, "DELETE");
        positive();
        waitFor(() -> user("bikash@school.test") == null, 5000);
        assertNull(screenText() + dialogText() + toast(), user("bikash@school.test"));
        waitFor(() -> activity.me() == null, 5000);
        assertNull(activity.me());
        // After deletion the app is signed out and the last dialog tells the user the data is
        // gone.
        assertTrue(dialogText(), dialogText().contains("Your account and its data have been deleted."));
    }

    @Test
    public void signOutThenJoinStillOpens() {
        signIn("asha@school.test", "student123");
        tapExact("Hub");
        tapExact("Sign out");
        // It asks first.
        assertTrue(dialogText(), dialogText().contains("Sign out?"));
        assertNotNull(activity.me());
        positive();
        waitFor(() -> activity.me() == null, 5000);
        settle();
        // Back on the signed-out Hub; its join row still opens the code form.
        assertShows("Your classes, in your pocket");
        tap("New? Join with your");
        assertShows("Your NOVA code");
    }

    @Test
    public void showHidePassword() {
        openSignIn();
        EditText pw = field(1);
        // The password field starts masked; each tap on Show or Hide swaps the transformation and
        // the button's label.
        assertTrue(pw.getTransformationMethod() instanceof PasswordTransformationMethod);
        tapExact("Show");
        assertFalse(pw.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertShows("Hide");
        tapExact("Hide");
        assertTrue(pw.getTransformationMethod() instanceof PasswordTransformationMethod);
    }
}
