/*
 * The sign-in and join actions the auth pages call from their buttons: sign in, the two-step code,
 * the password-reset request, the join-code check, the email code, creating the account and
 * changing the password. Each one hands its views to the listener that checks the fields and
 * posts the request, and runs it at once, so a tap behaves the same whichever way it is wired.
 */
package com.selmerel.app;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

public abstract class Auth {

    /** Sign-in form: login, password holder, error line, busy button (ActionClickListener variant 0). */
    public static void signIn(EditText login, EditText[] passwords, MarkText error, MainActivity activity,
            MaterialButton button, String label, Screen screen, MainActivity host) {
        new ActionClickListener(login, passwords, error, activity, button, label, screen, host).onClick(button);
    }

    /** Two-step code at sign-in (AuthSharedClicks branch 0). */
    public static void verifyTwoFa(TextView code, MarkText error, MainActivity activity, View verify,
            String label, Screen screen) {
        new AuthSharedClicks(code, error, activity, verify, label, screen, 0).onClick(verify);
    }

    /** Forgot password: posts the login and shows the office text or the server message. */
    public static void requestReset(EditText login, MarkText error, MainActivity activity, MaterialButton send,
            String label, MarkText info, LinearLayout infoRow, MaterialButton call, ImageView icon, MainActivity host) {
        new AuthResetClick(login, error, activity, send, label, info, infoRow, call, icon, host).onClick(send);
    }

    /** Join stage 1: checks the FEEN join code (AuthSubmitListener action 0). */
    public static void checkCode(EditText code, MarkText error, MainActivity activity, MaterialButton button,
            String label, Screen screen, MainActivity next) {
        new AuthSubmitListener(code, error, activity, button, label, screen, next).onClick(button);
    }

    /** Join stage 2: asks for the email code, at most once a minute (AuthTapListener action 0). */
    public static void sendEmailCode(EditText email, MarkText error, MainActivity activity, long[] lastSent,
            MarkText hint, MaterialButton button, EditText name, boolean[] codeSent, EditText code) {
        new AuthTapListener(email, error, activity, lastSent, hint, button, name, codeSent, code).onClick(button);
    }

    /** Join stage 2: checks the form and creates the account (SignUpClickListener). */
    public static void createAccount(EditText name, EditText email, EditText mobile, EditText[] password,
            EditText[] confirm, MarkText error, MainActivity activity, boolean[] codeSent, EditText emailCode,
            EditText school, boolean parent, String[] relation, CheckBox agree, MaterialButton button, String label,
            String[] stream, CheckBox news, Screen screen, MainActivity host) {
        new SignUpClickListener(name, email, mobile, password, confirm, error, activity, codeSent, emailCode, school,
                parent, relation, agree, button, label, stream, news, screen, host).onClick(button);
    }

    /** Change password page (AuthSubmitListener action 2). */
    public static void changePassword(EditText current, EditText fresh, EditText again, MainActivity activity,
            MarkText error, Screen screen, MaterialButton button) {
        new AuthSubmitListener(current, fresh, again, activity, error, screen, button).onClick(button);
    }
}
