/*
 * Builds the views of one app screen into a given LinearLayout, chosen only by a page name string.
 * Pages.build tests the name against a fixed order of groups and returns after the first match:
 * the first four Ui.PAGES entries, names Blog claims, "p:" portal pages, the guide and tour, "vc"
 * virtual class pages, gallery, library, docs, payqr, names Extras claims, "t:" names, names Ui
 * claims, and a last switch of plain names. Most data pages add a header and an empty body column
 * first, then start Net.getJson, Ui.load or VirtualClass.load, whose callback fills that body
 * later. Input state that click lambdas must change lives in one-element arrays, and values shared
 * between pages, such as Ui.lastLogin, Ui.checkedCode, Ui.child and Ui.pickedClass, live in static
 * fields of Ui.
 */
package com.selmerel.app;
import android.net.Uri;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.thefeenclasses.app.R;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import org.json.JSONObject;

/**
 * Holds only static page builders, so every page is reached through Pages.build or through the
 * helpers it calls with the same layout and screen.
 */
public abstract class Pages {

    /**
     * Appends the views for name to layout, taking the host activity, navigation, headers and
     * office actions from screen. Nothing in layout is cleared first, so the page is added below
     * whatever layout already holds. Each branch finishes by returning or breaking, so exactly one
     * group builds, or none if no test matches.
     */
    public static void build(LinearLayout layout, Screen screen, String name) {
        boolean authPage = false;
        // Only indexes 0 to 3 of Ui.PAGES are read, so Ui.PAGES must have at least four entries or
        // this loop throws ArrayIndexOutOfBoundsException. equals with a null argument returns
        // false, so a null name passes this loop and falls through to the later tests.
        for (int i = 0; i < 4; i++) {
            if (Ui.PAGES[i].equals(name)) {
                authPage = true;
                break;
            }
        }
        // A name found among those four entries always returns after the switch, even when no case
        // matches it, so such a name never reaches any later handler.
        if (authPage) {
            switch (name) {
                // Password reset page. The login field starts with Ui.lastLogin, which the sign-in
                // page's forgot link stores from the typed login, so a user who started typing
                // there does not have to type again.
                case "forgot": {
                    MainActivity c = screen.hostActivity;
                    Ui.header(screen, layout,
                            Ui.t(c, "Forgot your password?",
                            "\u092a\u093e\u0938\u0935\u0930\u094d\u0921 \u092c\u093f\u0930\u094d\u0938\u0928\u0941\u092d\u092f\u094b?"),
                            Ui.t(c, "Enter your email or username and we'll tell you how to get back in.",
                            "\u0907\u092e\u0947\u0932 \u0935\u093e \u092f\u0941\u091c\u0930\u0928\u0947\u092e \u0932\u0947\u0916\u094d\u0928\u0941\u0939\u094b\u0938\u094d, \u092b\u0947\u0930\u093f \u0915\u0938\u0930\u0940 \u0932\u0917\u0907\u0928 \u0917\u0930\u094d\u0928\u0947 \u092c\u0924\u093e\u0909\u0901\u091b\u094c\u0902\u0964"));
                    LinearLayout form = Ui.card(c);
                    int pad = Ui.dp(c, 18.0F);
                    form.setPadding(pad, pad, pad, pad);
                    form.addView(Ui.label(c,
                            Ui.t(c, "Email or username",
                            "\u0907\u092e\u0947\u0932 \u0935\u093e \u092f\u0941\u091c\u0930\u0928\u0947\u092e")));
                    EditText login = Ui.input(33, c, "you@gmail.com");
                    login.setText(Ui.lastLogin);
                    form.addView(login, Ui.fieldLp(c, 6));
                    MarkText error = Ui.errorText(c);
                    form.addView(error, Ui.mlp(c, 10));
                    // The info row starts hidden and holds a badge and a text; the text gets zero
                    // width with weight 1, so it takes all width the badge leaves, and top gravity
                    // keeps the badge level with the first line when the text wraps.
                    LinearLayout infoRow = Ui.row(c);
                    infoRow.setGravity(48);
                    infoRow.setVisibility(8);
                    ImageView infoIcon = Ui.badge(c, R.drawable.ic_info, -12747815, -1, 34);
                    infoRow.addView(infoIcon);
                    MarkText infoText = Ui.text(c, "", 14.0F, R.color.on_surface, 600);
                    LinearLayout.LayoutParams infoLp = new LinearLayout.LayoutParams(0, -2, 1.0F);
                    infoLp.leftMargin = Ui.dp(c, 10.0F);
                    infoRow.addView(infoText, infoLp);
                    form.addView(infoRow, Ui.mlp(c, 10));
                    String continueLabel = Ui.t(c, "Continue",
                            "\u0905\u0917\u093e\u0921\u093f \u092c\u0922\u094d\u0928\u0941\u0939\u094b\u0938\u094d");
                    MaterialButton next = Ui.button(c, continueLabel, true);
                    form.addView(next, Ui.mlp(c, 14));
                    MaterialButton call = Ui.button(c,
                            Ui.t(c, "Call NOVA office",
                            "NOVA \u0905\u092b\u093f\u0938\u092e\u093e \u092b\u094b\u0928 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d"),
                            false);
                    // The call button starts hidden like the info row. Nothing in this builder
                    // shows either of them; both are only handed to Auth.requestReset below.
                    call.setVisibility(8);
                    call.setOnClickListener(v -> screen.callOffice());
                    form.addView(call, Ui.mlp(c, 10));
                    layout.addView(form, Ui.mlp(c, 22));
                    // activity is screen.activity while c is screen.hostActivity; both are read
                    // once here so the click lambda captures fixed values.
                    MainActivity activity = screen.activity;
                    // The click passes Auth.requestReset the login field, the error text, the
                    // button together with its original label string, and the hidden info text,
                    // info row, call button and badge.
                    next.setOnClickListener(v -> Auth.requestReset(login, error, c, next, continueLabel, infoText,
                            infoRow, call, infoIcon, activity));
                    layout.addView(Ui.link(c,
                            Ui.t(c, "Back to sign in",
                            "\u0932\u0917\u0907\u0928\u092e\u093e \u092b\u0930\u094d\u0915\u0928\u0941\u0939\u094b\u0938\u094d"),
                            v -> screen.goPage("signin")), Ui.mlp(c, 10));
                    break;
                }
                // Sign-in page: login field, password field, error text, Sign in button and a
                // forgot link, followed by a join card and a note below the form.
                case "signin": {
                    MainActivity c = screen.hostActivity;
                    Ui.header(screen, layout,
                            Ui.t(c, "Sign in to NOVA", "NOVA \u092e\u093e \u0932\u0917\u0907\u0928"),
                            Ui.t(c, "Students, parents and teachers use the same sign-in.",
                            "\u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940, \u0905\u092d\u093f\u092d\u093e\u0935\u0915 \u0930 \u0936\u093f\u0915\u094d\u0937\u0915 \u0938\u092c\u0948\u0915\u094b \u090f\u0909\u091f\u0948 \u0932\u0917\u0907\u0928\u0964"));
                    LinearLayout form = Ui.card(c);
                    int pad = Ui.dp(c, 18.0F);
                    form.setPadding(pad, pad, pad, pad);
                    form.addView(Ui.label(c,
                            Ui.t(c, "Email or username",
                            "\u0907\u092e\u0947\u0932 \u0935\u093e \u092f\u0941\u091c\u0930\u0928\u0947\u092e")));
                    EditText login = Ui.input(33, c, Ui.t(c, "you@gmail.com", "you@gmail.com"));
                    login.setText(Ui.lastLogin);
                    // The login field's IME option is set to move on to the next field, and the
                    // password field below gets the done action, whose press is routed to the Sign
                    // in button.
                    login.setImeOptions(5);
                    form.addView(login, Ui.fieldLp(c, 6));
                    form.addView(Ui.label(c, Ui.t(c, "Password", "\u092a\u093e\u0938\u0935\u0930\u094d\u0921")),
                            Ui.mlp(c, 14));
                    // One-element holder so Ui.password can hand back the EditText it builds
                    // inside the container it returns. The next statements dereference
                    // passwordBox[0], so Ui.password must fill it or they throw
                    // NullPointerException.
                    EditText[] passwordBox = new EditText[1];
                    form.addView(Ui.password(c, passwordBox,
                            Ui.t(c, "Your password",
                            "\u0924\u092a\u093e\u0908\u0902\u0915\u094b \u092a\u093e\u0938\u0935\u0930\u094d\u0921")),
                            Ui.fieldLp(c, 6));
                    passwordBox[0].setImeOptions(6);
                    MarkText error = Ui.errorText(c);
                    form.addView(error, Ui.mlp(c, 10));
                    String signInLabel = Ui.t(c, "Sign in",
                            "\u0932\u0917\u0907\u0928 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d");
                    MaterialButton signIn = Ui.button(c, signInLabel, true);
                    form.addView(signIn, Ui.mlp(c, 14));
                    form.addView(Ui.link(c,
                            Ui.t(c, "Forgot password?",
                            "\u092a\u093e\u0938\u0935\u0930\u094d\u0921 \u092c\u093f\u0930\u094d\u0938\u0928\u0941\u092d\u092f\u094b?"),
                            v -> {
                                // Carry what was typed over to the reset page.
                                Ui.lastLogin = login.getText().toString().trim();
                                screen.goPage("forgot");
                            }), Ui.mlp(c, 4));
                    layout.addView(form, Ui.mlp(c, 22));
                    MainActivity activity = screen.activity;
                    // Auth.signIn receives the holder array instead of the field, plus the error
                    // text, the button with its label string, screen and activity.
                    signIn.setOnClickListener(v -> Auth.signIn(login, passwordBox, error, c, signIn, signInLabel,
                            screen, activity));
                    // Any editor action on the password field, whatever its actionId or event,
                    // clicks Sign in and returns true, which tells the keyboard the action was
                    // consumed.
                    passwordBox[0].setOnEditorActionListener((v, actionId, event) -> {
                        signIn.performClick();
                        return true;
                    });
                    // The join row navigates with activity.goPage, while the other links on this
                    // page use screen.goPage.
                    ViewGroup joinCard = Ui.card(c);
                    joinCard.addView(Ui.listRow(c, R.drawable.ic_key, -1535701,
                            Ui.t(c, "New to NOVA? Join with your code",
                            "\u0928\u092f\u093e\u0901 \u0939\u0941\u0928\u0941\u0939\u0941\u0928\u094d\u091b? \u0915\u094b\u0921\u0932\u0947 \u091c\u094b\u0921\u093f\u0928\u0941\u0939\u094b\u0938\u094d"),
                            Ui.t(c, "Use the one-time code from the NOVA office",
                            "NOVA \u0905\u092b\u093f\u0938\u092c\u093e\u091f \u092a\u093e\u090f\u0915\u094b \u090f\u0915 \u092a\u091f\u0915\u0915\u094b \u0915\u094b\u0921"),
                            null, v -> activity.goPage("join")));
                    layout.addView(joinCard, Ui.mlp(c, 14));
                    TextView note = Ui.text(c,
                            Ui.t(c,
                            "You stay signed in on this phone until you sign out. One account works in this app and on both NOVA websites.",
                            "\u0938\u093e\u0907\u0928 \u0906\u0909\u091f \u0928\u0917\u0930\u0947\u0938\u092e\u094d\u092e \u092f\u094b \u092b\u094b\u0928\u092e\u093e \u0932\u0917\u0907\u0928 \u0930\u0939\u0928\u094d\u091b\u0964 \u090f\u0909\u091f\u0948 \u0916\u093e\u0924\u093e \u092f\u094b \u090f\u092a \u0930 \u0926\u0941\u0935\u0948 NOVA \u0935\u0947\u092c\u0938\u093e\u0907\u091f\u092e\u093e \u091a\u0932\u094d\u091b\u0964"),
                            12.5F, R.color.on_surface_muted, 400);
                    note.setGravity(17);
                    note.setPadding(Ui.dp(c, 10.0F), Ui.dp(c, 16.0F), Ui.dp(c, 10.0F), 0);
                    layout.addView(note);
                    break;
                }
                // Two-stage join page keyed on Ui.checkedCode. An empty code builds only the code
                // entry form; any other value builds the account form for that code. Title and
                // description are chosen first because Ui.header adds its views before the card.
                case "join": {
                    MainActivity c = screen.hostActivity;
                    boolean noCode = Ui.checkedCode.isEmpty();
                    String titleEn;
                    String titleNe;
                    if (!noCode) {
                        titleEn = "Create your account";
                        titleNe = "\u0906\u092b\u094d\u0928\u094b \u0916\u093e\u0924\u093e \u092c\u0928\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d";
                    } else {
                        titleEn = "Join NOVA";
                        titleNe = "NOVA \u092e\u093e \u091c\u094b\u0921\u093f\u0928\u0941\u0939\u094b\u0938\u094d";
                    }
                    String title = Ui.t(c, titleEn, titleNe);
                    String describe;
                    if (!noCode) {
                        // A non-empty Ui.checkedDescribe overrides the role text. Otherwise
                        // Ui.checkedRole picks it: "teacher" gives the teacher line, "parent" the
                        // parent line, and any other value, including an empty one, the general
                        // line. checkedRole must be non-null here because equals is called on it.
                        if (!Ui.checkedDescribe.isEmpty()) {
                            describe = Ui.checkedDescribe;
                        } else {
                            String role = Ui.checkedRole;
                            describe = !role.equals("teacher")
                                    ? !role.equals("parent")
                                    ? Ui.t(c, "Code accepted. Now set your name, email and password.",
                                    "\u0915\u094b\u0921 \u0920\u093f\u0915 \u091b\u0964 \u0905\u092c \u0928\u093e\u092e, \u0907\u092e\u0947\u0932 \u0930 \u092a\u093e\u0938\u0935\u0930\u094d\u0921 \u0930\u093e\u0916\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964")
                                    : Ui.t(c, "Parent account. Your child is linked by the NOVA office.",
                                    "\u0905\u092d\u093f\u092d\u093e\u0935\u0915 \u0916\u093e\u0924\u093e\u0964 \u0924\u092a\u093e\u0908\u0902\u0915\u094b \u092c\u091a\u094d\u091a\u093e NOVA \u0905\u092b\u093f\u0938\u0932\u0947 \u091c\u094b\u0921\u094d\u091b\u0964")
                                    : Ui.t(c, "Teacher account. Set your name, email and password.",
                                    "\u0936\u093f\u0915\u094d\u0937\u0915 \u0916\u093e\u0924\u093e\u0964 \u0928\u093e\u092e, \u0907\u092e\u0947\u0932 \u0930 \u092a\u093e\u0938\u0935\u0930\u094d\u0921 \u0930\u093e\u0916\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964");
                        }
                    } else {
                        describe = Ui.t(c,
                                "Enter the one-time code the NOVA office gave you. It starts with NOVA-.",
                                "NOVA \u0905\u092b\u093f\u0938\u0932\u0947 \u0926\u093f\u090f\u0915\u094b \u090f\u0915 \u092a\u091f\u0915\u0915\u094b \u0915\u094b\u0921 \u0939\u093e\u0932\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964 \u092f\u094b NOVA- \u092c\u093e\u091f \u0938\u0941\u0930\u0941 \u0939\u0941\u0928\u094d\u091b\u0964");
                    }
                    Ui.header(screen, layout, title, describe);
                    LinearLayout form = Ui.card(c);
                    int pad = Ui.dp(c, 18.0F);
                    form.setPadding(pad, pad, pad, pad);
                    // error is created once, before the branch, and added in exactly one of the
                    // two stages. A View can have only one parent, so adding it in both would
                    // throw IllegalStateException.
                    MarkText error = Ui.errorText(c);
                    MainActivity activity = screen.activity;
                    if (noCode) {
                        form.addView(Ui.label(c,
                                Ui.t(c, "Your NOVA code",
                                "\u0924\u092a\u093e\u0908\u0902\u0915\u094b NOVA \u0915\u094b\u0921")));
                        // Code field prefilled from Ui.pendingCode, with a little letter spacing
                        // so the dashed groups in the hint are easy to read.
                        EditText codeInput = Ui.input(528385, c, "NOVA-XXXX-XXXX-XXXX");
                        codeInput.setLetterSpacing(0.05F);
                        codeInput.setText(Ui.pendingCode);
                        codeInput.setImeOptions(6);
                        // Keeps the code in capitals as it is typed.
                        codeInput.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence text, int start, int before, int count) {
                            }

                            @Override
                            public void afterTextChanged(Editable text) {
                                // Locale.US keeps upper-casing independent of the device language,
                                // so a typed i always becomes I. Example: typing "nova-ab12"
                                // leaves "NOVA-AB12" in the field.
                                String upper = text.toString().toUpperCase(Locale.US);
                                // Only rewrites when upper-casing changed something, so text
                                // already in capitals does nothing and the cycle ends.
                                if (!upper.equals(text.toString())) {
                                    // The watcher detaches itself before setText because setText
                                    // fires afterTextChanged again, then re-attaches. The cursor
                                    // goes to the end, so a small letter typed in the middle also
                                    // moves the cursor to the end.
                                    codeInput.removeTextChangedListener(this);
                                    codeInput.setText(upper);
                                    codeInput.setSelection(upper.length());
                                    codeInput.addTextChangedListener(this);
                                }
                            }
                        });
                        form.addView(codeInput, Ui.fieldLp(c, 6));
                        form.addView(error, Ui.mlp(c, 10));
                        String continueLabel = Ui.t(c, "Continue",
                                "\u0905\u0917\u093e\u0921\u093f \u092c\u0922\u094d\u0928\u0941\u0939\u094b\u0938\u094d");
                        MaterialButton next = Ui.button(c, continueLabel, true);
                        form.addView(next, Ui.mlp(c, 14));
                        layout.addView(form, Ui.mlp(c, 22));
                        // Auth.checkCode gets the code field, error, button with its label string,
                        // screen and activity; any editor action on the field clicks the same
                        // button.
                        next.setOnClickListener(v -> Auth.checkCode(codeInput, error, c, next, continueLabel,
                                screen, activity));
                        codeInput.setOnEditorActionListener((v, actionId, event) -> {
                            next.performClick();
                            return true;
                        });
                        layout.addView(Ui.link(c,
                                Ui.t(c, "Already have an account? Sign in",
                                "\u092a\u0939\u093f\u0932\u0947 \u0928\u0948 \u0916\u093e\u0924\u093e \u091b? \u0932\u0917\u0907\u0928"),
                                v -> activity.goPage("signin")), Ui.mlp(c, 10));
                        // Leaving the switch here means the account form below is built only when
                        // Ui.checkedCode is not empty.
                        break;
                    }
                    // Shows the accepted code as a chip with a check mark in front, centred in its
                    // own row above the fields.
                    MarkText codeChip = Ui.chip(c, "\u2713 ".concat(Ui.checkedCode), true);
                    LinearLayout chipRow = Ui.row(c);
                    chipRow.setGravity(17);
                    chipRow.addView(codeChip);
                    form.addView(chipRow);
                    // Exact match on "parent". isParent changes the name hint, forces the relation
                    // question even when Ui.needs("relation") is false, and is passed on to
                    // Auth.createAccount.
                    boolean isParent = "parent".equals(Ui.checkedRole);
                    form.addView(Ui.label(c,
                            Ui.t(c, "Full name", "\u092a\u0942\u0930\u093e \u0928\u093e\u092e")), Ui.mlp(c, 14));
                    String nameHintEn;
                    String nameHintNe;
                    if (isParent) {
                        nameHintEn = "Your name";
                        nameHintNe = "\u0924\u092a\u093e\u0908\u0902\u0915\u094b \u0928\u093e\u092e";
                    } else {
                        nameHintEn = "As in school records";
                        nameHintNe = "\u0935\u093f\u0926\u094d\u092f\u093e\u0932\u092f\u0915\u094b \u0930\u0947\u0915\u0930\u094d\u0921\u092e\u093e \u091c\u0938\u094d\u0924\u0948";
                    }
                    EditText fullName = Ui.input(8289, c, Ui.t(c, nameHintEn, nameHintNe));
                    form.addView(fullName, Ui.fieldLp(c, 6));
                    form.addView(Ui.label(c, Ui.t(c, "Email", "\u0907\u092e\u0947\u0932")), Ui.mlp(c, 14));
                    EditText email = Ui.input(33, c, "you@gmail.com");
                    form.addView(email, Ui.fieldLp(c, 6));
                    // emailCode is always created and always passed to createAccount, but it is
                    // added to the form only when Ui.checkedVerify is true. The LengthFilter stops
                    // input after 6 characters.
                    EditText emailCode = Ui.input(2, c,
                            Ui.t(c, "6-digit code from your email",
                            "\u0907\u092e\u0947\u0932\u092e\u093e \u0906\u090f\u0915\u094b \u096c \u0905\u0902\u0915\u0915\u094b \u0915\u094b\u0921"));
                    emailCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                    MarkText codeHint = Ui.text(c, "", 12.5F, R.color.on_surface_muted, 600);
                    // codeSent starts false. Besides createAccount, only Auth.sendEmailCode
                    // receives it, and only when verification is on, so with verification off it
                    // stays false.
                    boolean[] codeSent = {false};
                    // Verification stage: a Send code button, the code field below it (added
                    // hidden), and a hint. lastSent starts at 0 and is shared between clicks of
                    // this one button through the lambda.
                    if (Ui.checkedVerify) {
                        MaterialButton sendCode = Ui.button(c,
                                Ui.t(c, "Send code",
                                "\u0915\u094b\u0921 \u092a\u0920\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d"),
                                false);
                        form.addView(sendCode, Ui.mlp(c, 8));
                        form.addView(emailCode, Ui.fieldLp(c, 6));
                        emailCode.setVisibility(8);
                        form.addView(codeHint, Ui.mlp(c, 4));
                        codeHint.setText(Ui.t(c, "We send a code to this email. You need it to create the account.",
                                "\u092f\u094b \u0907\u092e\u0947\u0932\u092e\u093e \u0915\u094b\u0921 \u092a\u0920\u093e\u0907\u0928\u094d\u091b\u0964 \u0916\u093e\u0924\u093e \u092c\u0928\u093e\u0909\u0928 \u092f\u094b \u091a\u093e\u0939\u093f\u0928\u094d\u091b\u0964"));
                        long[] lastSent = {0L};
                        sendCode.setOnClickListener(v -> Auth.sendEmailCode(email, error, c, lastSent, codeHint,
                                sendCode, fullName, codeSent, emailCode));
                    }
                    form.addView(Ui.label(c,
                            Ui.t(c, "Mobile number",
                            "\u092e\u094b\u092c\u093e\u0907\u0932 \u0928\u092e\u094d\u092c\u0930")), Ui.mlp(c, 14));
                    EditText mobile = Ui.input(3, c, "98XXXXXXXX");
                    form.addView(mobile, Ui.fieldLp(c, 6));
                    // school stays null when Ui.needs("school") is false, and createAccount then
                    // receives that null.
                    EditText school;
                    if (Ui.needs("school")) {
                        form.addView(Ui.label(c,
                                Ui.t(c, "School / college",
                                "\u0935\u093f\u0926\u094d\u092f\u093e\u0932\u092f / \u0915\u0932\u0947\u091c")),
                                Ui.mlp(c, 14));
                        school = Ui.input(8193, c,
                                Ui.t(c, "Your school's name",
                                "\u0924\u092a\u093e\u0908\u0902\u0915\u094b \u0935\u093f\u0926\u094d\u092f\u093e\u0932\u092f\u0915\u094b \u0928\u093e\u092e"));
                        form.addView(school, Ui.fieldLp(c, 6));
                    } else {
                        school = null;
                    }
                    // relation and stream are one-element holders handed to Ui.choices and later
                    // to createAccount; each keeps "" when its question is not shown.
                    String[] relation = {""};
                    if (Ui.needs("relation") || isParent) {
                        form.addView(Ui.label(c,
                                Ui.t(c, "You are the student's",
                                "\u0924\u092a\u093e\u0908\u0902 \u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940\u0915\u094b")),
                                Ui.mlp(c, 14));
                        // Two parallel arrays of three: fixed English words, and the Ui.t labels
                        // that depend on the chosen language.
                        form.addView(Ui.choices(c, new String[]{"Mother", "Father", "Guardian"},
                                new String[]{Ui.t(c, "Mother", "\u0906\u092e\u093e"),
                                Ui.t(c, "Father", "\u092c\u0941\u092c\u093e"),
                                Ui.t(c, "Guardian", "\u0905\u092d\u093f\u092d\u093e\u0935\u0915")}, relation),
                                Ui.mlp(c, 8));
                    }
                    String[] stream = {""};
                    if (Ui.needs("stream")) {
                        form.addView(Ui.label(c,
                                Ui.t(c, "Stream (Class 11-12, optional)",
                                "\u0938\u0902\u0915\u093e\u092f (\u0915\u0915\u094d\u0937\u093e \u0967\u0967-\u0967\u0968, \u0910\u091a\u094d\u091b\u093f\u0915)")),
                                Ui.mlp(c, 14));
                        // Here both arrays carry the same English words, so the stream choices
                        // read the same in either language.
                        form.addView(Ui.choices(c, new String[]{"Science", "Management", "Humanities"},
                                new String[]{"Science", "Management", "Humanities"}, stream), Ui.mlp(c, 8));
                    }
                    form.addView(Ui.label(c, Ui.t(c, "Password", "\u092a\u093e\u0938\u0935\u0930\u094d\u0921")),
                            Ui.mlp(c, 14));
                    // Same holder pattern as on the sign-in page, once for the new password and
                    // once for its confirmation; createAccount receives both arrays.
                    EditText[] passwordBox = new EditText[1];
                    form.addView(Ui.password(c, passwordBox,
                            Ui.t(c, "At least 8 characters",
                            "\u0915\u092e\u094d\u0924\u0940\u092e\u093e \u096e \u0905\u0915\u094d\u0937\u0930")),
                            Ui.fieldLp(c, 6));
                    EditText[] confirmBox = new EditText[1];
                    form.addView(Ui.password(c, confirmBox,
                            Ui.t(c, "Type it again",
                            "\u092b\u0947\u0930\u093f \u0932\u0947\u0916\u094d\u0928\u0941\u0939\u094b\u0938\u094d")),
                            Ui.fieldLp(c, 10));
                    TextView tip = Ui.text(c,
                            Ui.t(c, "Use a mix of letters, numbers and a symbol. Don't use your name or email.",
                            "\u0905\u0915\u094d\u0937\u0930, \u0905\u0902\u0915 \u0930 \u091a\u093f\u0928\u094d\u0939 \u092e\u093f\u0938\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d\u0964 \u0928\u093e\u092e \u0935\u093e \u0907\u092e\u0947\u0932 \u0928\u0930\u093e\u0916\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964"),
                            12.5F, R.color.on_surface_muted, 400);
                    tip.setPadding(Ui.dp(c, 4.0F), 0, 0, 0);
                    form.addView(tip, Ui.mlp(c, 6));
                    CheckBox agree = Ui.check(c,
                            Ui.t(c, "I agree to NOVA's terms and privacy policy",
                            "\u092e NOVA \u0915\u093e \u0928\u093f\u092f\u092e \u0930 \u0917\u094b\u092a\u0928\u0940\u092f\u0924\u093e \u0928\u0940\u0924\u093f\u092e\u093e \u0938\u0939\u092e\u0924 \u091b\u0941"));
                    form.addView(agree, Ui.mlp(c, 12));
                    // Terms and privacy links sit in one row right under the agree box and open
                    // their pages through screen.goPage.
                    ViewGroup links = Ui.row(c);
                    links.addView(Ui.link(c,
                            Ui.t(c, "Read terms",
                            "\u0928\u093f\u092f\u092e \u092a\u0922\u094d\u0928\u0941\u0939\u094b\u0938\u094d"),
                            v -> screen.goPage("terms")));
                    links.addView(Ui.link(c,
                            Ui.t(c, "Read privacy policy",
                            "\u0917\u094b\u092a\u0928\u0940\u092f\u0924\u093e \u0928\u0940\u0924\u093f \u092a\u0922\u094d\u0928\u0941\u0939\u094b\u0938\u094d"),
                            v -> screen.goPage("privacy")));
                    form.addView(links);
                    CheckBox news = Ui.check(c,
                            Ui.t(c, "Send me NOVA news and study tips (optional)",
                            "NOVA \u0938\u092e\u093e\u091a\u093e\u0930 \u0930 \u092a\u0922\u093e\u0907 \u0938\u0941\u091d\u093e\u0935 \u092a\u0920\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d (\u0910\u091a\u094d\u091b\u093f\u0915)"));
                    form.addView(news, Ui.mlp(c, 2));
                    // In this stage the error text is placed just above Create account, after the
                    // checkboxes.
                    form.addView(error, Ui.mlp(c, 10));
                    String createLabel = Ui.t(c, "Create account",
                            "\u0916\u093e\u0924\u093e \u092c\u0928\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d");
                    MaterialButton create = Ui.button(c, createLabel, true);
                    form.addView(create, Ui.mlp(c, 14));
                    layout.addView(form, Ui.mlp(c, 22));
                    // createAccount receives every field and holder built above, including a
                    // possibly null school, the codeSent flag and both checkboxes, in this fixed
                    // argument order.
                    create.setOnClickListener(v -> Auth.createAccount(fullName, email, mobile, passwordBox,
                            confirmBox, error, c, codeSent, emailCode, school, isParent, relation, agree, create,
                            createLabel, stream, news, screen, activity));
                    layout.addView(Ui.link(c,
                            Ui.t(c, "Use a different code",
                            "\u0905\u0930\u094d\u0915\u094b \u0915\u094b\u0921 \u092a\u094d\u0930\u092f\u094b\u0917 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d"),
                            v -> {
                                // Clearing Ui.checkedCode before reloading join makes noCode true,
                                // so the page rebuilds as the code entry form.
                                Ui.checkedCode = "";
                                screen.goPage("join");
                            }), Ui.mlp(c, 10));
                    break;
                }
                // Second sign-in step: one centred code field with larger text and wide letter
                // spacing, and a Verify button that Auth.verifyTwoFa receives along with its label
                // string and screen.
                case "signin2fa": {
                    MainActivity c = screen.hostActivity;
                    Ui.header(screen, layout,
                            Ui.t(c, "Two-step sign-in",
                            "\u0926\u0941\u0908 \u091a\u0930\u0923\u0915\u094b \u0932\u0917\u0907\u0928"),
                            Ui.t(c,
                            "Open your authenticator app and enter the 6-digit code. You can also use a backup code.",
                            "Authenticator \u090f\u092a \u0916\u094b\u0932\u0947\u0930 \u096c \u0905\u0902\u0915\u0915\u094b \u0915\u094b\u0921 \u0939\u093e\u0932\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964 Backup code \u092a\u0928\u093f \u091a\u0932\u094d\u091b\u0964"));
                    LinearLayout form = Ui.card(c);
                    int pad = Ui.dp(c, 18.0F);
                    form.setPadding(pad, pad, pad, pad);
                    TextView codeInput = Ui.input(524289, c, "123 456");
                    codeInput.setGravity(17);
                    codeInput.setTextSize(22.0F);
                    codeInput.setLetterSpacing(0.2F);
                    codeInput.setImeOptions(6);
                    form.addView(codeInput, Ui.fieldLp(c, 0));
                    MarkText error = Ui.errorText(c);
                    form.addView(error, Ui.mlp(c, 10));
                    String verifyLabel = Ui.t(c, "Verify",
                            "\u092a\u094d\u0930\u092e\u093e\u0923\u093f\u0924 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d");
                    View verify = Ui.button(c, verifyLabel, true);
                    form.addView(verify, Ui.mlp(c, 14));
                    layout.addView(form, Ui.mlp(c, 22));
                    verify.setOnClickListener(v -> Auth.verifyTwoFa(codeInput, error, c, verify, verifyLabel, screen));
                    // Any editor action submits, as on the sign-in page.
                    codeInput.setOnEditorActionListener((v, actionId, event) -> {
                        verify.performClick();
                        return true;
                    });
                    break;
                }
                // A name from the first four Ui.PAGES entries that matches no case builds nothing,
                // yet still returns below.
                default:
                    break;
            }
            return;
        }

        // Names Blog claims: "admission" and "blog" get their own pages, and every other claimed
        // name is read as a single post.
        if (Blog.handles(name)) {
            if (name.equals("admission")) {
                MainActivity c = screen.hostActivity;
                screen.subHeader(layout,
                        Ui.t(c, "Admission enquiry",
                        "\u092d\u0930\u094d\u0928\u093e \u0938\u094b\u0927\u092a\u0941\u091b"),
                        Ui.t(c, "Tell us about the student. The NOVA office will call you back.",
                        "\u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940\u092c\u093e\u0930\u0947 \u092c\u0924\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d\u0964 NOVA \u0905\u092b\u093f\u0938\u0932\u0947 \u092b\u094b\u0928 \u0917\u0930\u094d\u091b\u0964"));
                LinearLayout form = Ui.card(c);
                int pad = Ui.dp(c, 18.0F);
                form.setPadding(pad, pad, pad, pad);
                form.addView(Ui.formLabel(c,
                        Ui.t(c, "Student's name",
                        "\u0935\u093f\u0926\u094d\u092f\u093e\u0930\u094d\u0925\u0940\u0915\u094b \u0928\u093e\u092e")));
                EditText studentName = Ui.formInput(8193, c, Ui.t(c, "Full name", "\u092a\u0942\u0930\u093e \u0928\u093e\u092e"));
                form.addView(studentName, Ui.lp(c));
                form.addView(Ui.formLabel(c,
                        Ui.t(c, "Parent or guardian (optional)",
                        "\u0905\u092d\u093f\u092d\u093e\u0935\u0915 (\u0910\u091a\u094d\u091b\u093f\u0915)")),
                        Ui.mlp(c, 14));
                EditText guardian = Ui.formInput(8193, c, Ui.t(c, "Name", "\u0928\u093e\u092e"));
                form.addView(guardian, Ui.lp(c));
                form.addView(Ui.formLabel(c,
                        Ui.t(c, "Phone number", "\u092b\u094b\u0928 \u0928\u092e\u094d\u092c\u0930")), Ui.mlp(c, 14));
                EditText phone = Ui.formInput(3, c, "98XXXXXXXX");
                form.addView(phone, Ui.lp(c));
                form.addView(Ui.formLabel(c, Ui.t(c, "Class", "\u0915\u0915\u094d\u0937\u093e")), Ui.mlp(c, 14));
                // Form state read by the click handlers: studentClass and stream start empty,
                // while time starts as "Any time", so a preferred time is present even if none is
                // tapped.
                String[] studentClass = {""};
                String[] stream = {""};
                String[] time = {"Any time"};
                LinearLayout streamBox = Ui.column(c);
                LinearLayout firstRow = Ui.row(c);
                ViewGroup secondRow = Ui.row(c);
                // Twelve class chips are kept in classChips so Extras.pickClass sees all of them;
                // the array is full before any chip can be tapped.
                TextView[] classChips = new TextView[12];
                // Classes 1-6 on the first row, 7-12 on the second.
                for (int number = 1; number <= 12; number++) {
                    MarkText chip = Ui.chip(c, String.valueOf(number), false);
                    chip.setGravity(17);
                    // picked copies the loop counter because a lambda can only capture effectively
                    // final locals.
                    int picked = number;
                    chip.setOnClickListener(v -> Extras.pickClass(studentClass, picked, classChips, streamBox));
                    classChips[number - 1] = chip;
                    // Zero width with weight 1 gives the six chips in each row equal widths at a
                    // fixed 42dp height.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, Ui.dp(c, 42.0F), 1.0F);
                    // Every chip except the last in each row gets a 6dp right gap. Example: number
                    // 4 gives 4 % 6 = 4, so a gap; numbers 6 and 12 give 0, so none.
                    if (number % 6 != 0) {
                        params.rightMargin = Ui.dp(c, 6.0F);
                    }
                    (number <= 6 ? firstRow : secondRow).addView(chip, params);
                }
                form.addView(firstRow, Ui.mlp(c, 8));
                form.addView(secondRow, Ui.mlp(c, 6));
                // The stream box starts hidden; it is passed to Extras.pickClass and
                // Admission.send.
                streamBox.setVisibility(8);
                streamBox.addView(Ui.formLabel(c, Ui.t(c, "Stream", "\u0938\u0902\u0915\u093e\u092f")), Ui.mlp(c, 14));
                streamBox.addView(Ui.choices(c, new String[]{"Science", "Management", "Humanities"}, stream), Ui.mlp(c, 8));
                form.addView(streamBox);
                form.addView(Ui.formLabel(c,
                        Ui.t(c, "Preferred time", "\u092e\u0928 \u092a\u0930\u094d\u0928\u0947 \u0938\u092e\u092f")),
                        Ui.mlp(c, 14));
                form.addView(Ui.choices(c, new String[]{"Morning", "Day", "Evening", "Any time"}, time), Ui.mlp(c, 8));
                form.addView(Ui.formLabel(c,
                        Ui.t(c, "Message (optional)",
                        "\u0938\u0928\u094d\u0926\u0947\u0936 (\u0910\u091a\u094d\u091b\u093f\u0915)")), Ui.mlp(c, 14));
                // Multi-line message: at least three lines, text starting at the top, and wider
                // padding than the single-line fields.
                EditText message = Ui.formInput(147457, c,
                        Ui.t(c, "Subjects, questions\u2026",
                        "\u0935\u093f\u0937\u092f, \u092a\u094d\u0930\u0936\u094d\u0928\u2026"));
                message.setSingleLine(false);
                message.setMinLines(3);
                message.setGravity(48);
                message.setPadding(Ui.dp(c, 16.0F), Ui.dp(c, 14.0F), Ui.dp(c, 16.0F), Ui.dp(c, 14.0F));
                LinearLayout.LayoutParams messageLp = new LinearLayout.LayoutParams(-1, -2);
                messageLp.topMargin = Ui.dp(c, 6.0F);
                form.addView(message, messageLp);
                // This error text is built inline at 13.5 in the danger colour instead of through
                // Ui.errorText, and starts hidden.
                MarkText error = Ui.text(c, "", 13.5F, R.color.danger, 600);
                error.setVisibility(8);
                form.addView(error, Ui.mlp(c, 10));
                String sendLabel = Ui.t(c, "Send enquiry",
                        "\u0938\u094b\u0927\u092a\u0941\u091b \u092a\u0920\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d");
                MaterialButton send = Ui.button(c, sendLabel, true);
                form.addView(send, Ui.mlp(c, 14));
                layout.addView(form, Ui.mlp(c, 18));
                // done starts hidden. Admission.send receives both form and done, along with every
                // field, holder and the first class row.
                LinearLayout done = Ui.card(c);
                done.setGravity(1);
                done.setPadding(pad, Ui.dp(c, 24.0F), pad, Ui.dp(c, 24.0F));
                done.setVisibility(8);
                layout.addView(done, Ui.mlp(c, 18));
                send.setOnClickListener(v -> Admission.send(error, studentName, phone, c, studentClass, firstRow,
                        stream, streamBox, send, guardian, time, message, sendLabel, form, done));
                LinearLayout contact = Ui.card(c);
                contact.addView(Ui.listRow(c, R.drawable.ic_phone, -15293574,
                        Ui.t(c, "Call the NOVA office", "NOVA \u0905\u092b\u093f\u0938\u092e\u093e \u092b\u094b\u0928"),
                        "9800000000 \u00b7 5:30 AM \u2013 9:30 PM", null, v -> screen.callOffice()));
                contact.addView(Ui.listRow(c, R.drawable.ic_chat, -14298266, "WhatsApp",
                        Ui.t(c, "Message us your questions",
                        "\u092a\u094d\u0930\u0936\u094d\u0928 \u092a\u0920\u093e\u0909\u0928\u0941\u0939\u094b\u0938\u094d"),
                        null, v -> screen.openWhatsApp()));
                layout.addView(contact, Ui.mlp(c, 14));
            } else if (name.equals("blog")) {
                MainActivity c = screen.hostActivity;
                screen.subHeader(layout,
                        Ui.t(c, "Blog & Journal", "\u092c\u094d\u0932\u0917 \u0930 \u091c\u0930\u094d\u0928\u0932"),
                        Ui.t(c, "Study tips, exam guides and news from NOVA",
                        "\u092a\u0922\u093e\u0907 \u0938\u0941\u091d\u093e\u0935, \u092a\u0930\u0940\u0915\u094d\u0937\u093e \u0917\u093e\u0907\u0921 \u0930 NOVA \u0915\u093e \u0916\u092c\u0930"));

                // The category row sits in a horizontal scroll view without a scroll bar, so any
                // number of categories stays on one line. Blog.loadPage receives that row and the
                // body column, starting at page 1.
                LinearLayout catRow = Ui.row(c);
                HorizontalScrollView hs = new HorizontalScrollView(c);
                hs.setHorizontalScrollBarEnabled(false);
                hs.addView(catRow);
                layout.addView(hs, Ui.mlp(c, 14));

                LinearLayout body = Ui.column(c);
                layout.addView(body, Ui.mlp(c, 4));
                Blog.loadPage(screen, body, catRow, 1);
            } else {
                // Everything after the first five characters of name is the post link, used both
                // as the Blog.CACHE key and in the request.
                String link = name.substring(5);
                MainActivity c = screen.hostActivity;
                ViewGroup bar = Ui.row(c);
                bar.addView(Ui.iconButton(c, R.drawable.ic_back_ios,
                    v -> screen.back()));
                layout.addView(bar, Ui.mlp(c, 4));
                LinearLayout body = Ui.column(c);
                layout.addView(body);

                // A cached post fills the body at once and its title seeds heading; a miss shows a
                // spinner 60dp down and fetches the post.
                JSONObject cached = (JSONObject) Blog.CACHE.get(link);
                // heading is a one-element holder passed to Blog.showPost; on a cache hit it
                // already holds the title.
                String[] heading = {""};
                if (cached != null) {
                    heading[0] = cached.optString("title");
                    Blog.fill(screen, body, cached, link);
                } else {
                    LinearLayout load = Blog.spinner(c);
                    body.addView(load, Ui.mlp(c, 60));
                    Uri u = Uri.parse(link);
                    // slug is the last path segment of the link, or "" when there is none.
                    // Example: a link ending in /blog/exam-tips gives "exam-tips". Slug and full
                    // link are both escaped with Uri.encode before going into the query.
                    String slug = u.getLastPathSegment() == null ? "" : u.getLastPathSegment();
                    // The post endpoint is derived from the feed endpoint.
                    Net.getJson("https://site.example/api/public/app-feed".replace("app-feed", "app-post")
                            .replace("/api/app/feed", "/api/app/post") + "?slug=" + Uri.encode(slug) + "&url="
                            + Uri.encode(link),
                            (status, data) -> Blog.showPost(body, load, link, heading, screen, c, status, data));
                }
            }
            return;
        }

        // Portal pages carry a "p:" prefix, and rest is the name without it. The forms that carry
        // an id are tested before the switch of plain names.
        if (name != null && name.startsWith("p:")) {
            String rest = name.substring(2);
            if (rest.startsWith("result:")) {
                // "result:" has 7 characters, so "p:result:42" gives testId "42". The id is
                // escaped with Uri.encode before it goes into the path.
                String testId = rest.substring(7);
                MainActivity c = screen.hostActivity;
                screen.subHeader(layout,
                        Ui.t(c, "Test review",
                        "\u091f\u0947\u0938\u094d\u091f \u0938\u092e\u0940\u0915\u094d\u0937\u093e"), null);
                LinearLayout body = Ui.column(c);
                layout.addView(body);
                Ui.load(screen, body,
                    Ui.withChild(screen,
                        "https://portal.example/api/app/student/tests/" + Uri.encode(testId) + "/result"), null,
                    data -> Dashboard.fillReview(body, c, testId, screen, data));
            } else if (rest.startsWith("thread:")) {
                // "thread:" also has 7 characters; the remainder goes straight to Ui.thread.
                Ui.thread(layout, screen, rest.substring(7));
            } else if (rest.startsWith("take:")) {
                // "take:" has 5 characters, so "p:take:42" gives "42". This page has no
                // sub-header; Exam.showPaper gets the body and the spinner.
                String testId = rest.substring(5);
                MainActivity c = screen.hostActivity;
                LinearLayout body = Ui.column(c);
                layout.addView(body);
                LinearLayout load = Ui.spinner(c);
                body.addView(load);
                Net.getJson("https://portal.example/api/app/student/tests/" + Uri.encode(testId) + "/paper?reading=1",
                        (status, data) -> Exam.showPaper(body, load, screen, testId, c, status, data));
            } else if (rest.startsWith("practice:")) {
                // "practice:" has 9 characters, so "p:practice:42" gives "42".
                String testId = rest.substring(9);
                MainActivity c = screen.hostActivity;
                screen.subHeader(layout, Ui.t(c, "Practice", "\u0905\u092d\u094d\u092f\u093e\u0938"),
                        Ui.t(c, "Try the same test again. Your real mark does not change.",
                        "\u0909\u0939\u0940 \u091f\u0947\u0938\u094d\u091f \u092b\u0947\u0930\u093f \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964 \u0924\u092a\u093e\u0908\u0902\u0915\u094b \u0935\u093e\u0938\u094d\u0924\u0935\u093f\u0915 \u0905\u0902\u0915 \u092c\u0926\u0932\u093f\u0901\u0926\u0948\u0928\u0964"));
                LinearLayout body = Ui.column(c);
                layout.addView(body);
                LinearLayout load = Ui.spinner(c);
                body.addView(load, Ui.mlp(c, 30));
                Net.getJson("https://portal.example/api/app/student/tests/" + Uri.encode(testId) + "/practice",
                        (status, data) -> Exam.showPractice(body, load, screen, c, testId, status, data));
            } else switch (rest) {
                case "alerts":   Ui.notices(screen, layout, true); break;
                case "assign":   Ui.homework(layout, screen, "assignment"); break;
                case "attend": {
                    MainActivity c = screen.hostActivity;
                    screen.subHeader(layout, Ui.t(c, "Attendance", "\u0939\u093e\u091c\u093f\u0930\u0940"),
                            Ui.t(c, "Day by day, month by month",
                            "\u0926\u093f\u0928\u0926\u093f\u0928\u0948, \u092e\u0939\u093f\u0928\u093e\u092e\u0939\u093f\u0928\u093e"));
                    Ui.childSwitcher(screen, layout);
                    // month starts as now. A saved Ui.attendMonth in yyyy-MM form replaces it with
                    // the first day of that month, because SimpleDateFormat sets fields the
                    // pattern lacks to their defaults.
                    Calendar month = Calendar.getInstance();
                    if (!Ui.attendMonth.isEmpty()) {
                        try {
                            month.setTime(new SimpleDateFormat("yyyy-MM", Locale.US).parse(Ui.attendMonth));
                        } catch (Exception e) {
                            // An unreadable saved month leaves the current month.
                        }
                    }
                    Locale locale = Locale.US;
                    // monthKey is the yyyy-MM form sent in the request. The title uses full month
                    // name and year in Locale.US, so month names are English in either language.
                    String monthKey = new SimpleDateFormat("yyyy-MM", locale).format(month.getTime());
                    LinearLayout bar = Ui.row(c);
                    bar.setGravity(16);
                    // Back and forward buttons hand the same month Calendar to Portal.shiftMonth
                    // with -1 and +1.
                    bar.addView(Ui.iconButton(c, R.drawable.ic_back_ios,
                            v -> Portal.shiftMonth(month, screen, -1)));
                    TextView monthTitle = Ui.text(c,
                            new SimpleDateFormat("MMMM yyyy", locale).format(month.getTime()), 18.0F,
                            R.color.on_surface, 800);
                    monthTitle.setGravity(17);
                    bar.addView(monthTitle, new LinearLayout.LayoutParams(0, -2, 1.0F));
                    bar.addView(Ui.iconButton(c, R.drawable.ic_chevron,
                            v -> Portal.shiftMonth(month, screen, 1)));
                    layout.addView(bar, Ui.mlp(c, 14));
                    LinearLayout body = Ui.column(c);
                    layout.addView(body);
                    Ui.load(screen, body,
                            Ui.withChild(screen,
                            "https://portal.example/api/app/student/attendance?month=" + monthKey), "attend",
                            data -> Gpa.fillAttendance(c, body, month, data));
                    break;
                }
                case "avatar": {
                    MainActivity c = screen.hostActivity;
                    // few comes from Ui.needsAvatar on the profile from screen.activity.me() and
                    // only picks the hint text.
                    boolean few = Ui.needsAvatar(screen.activity.me());
                    String title = Ui.t(c, "Choose your avatar",
                            "\u0906\u092b\u094d\u0928\u094b \u0905\u0935\u0924\u093e\u0930 \u091b\u093e\u0928\u094d\u0928\u0941\u0939\u094b\u0938\u094d");
                    String hintEn;
                    String hintNe;
                    if (few) {
                        hintEn = "Pick one to finish your profile. It shows to your teachers, class and family instead of a photo.";
                        hintNe = "\u092a\u094d\u0930\u094b\u092b\u093e\u0907\u0932 \u092a\u0942\u0930\u093e \u0917\u0930\u094d\u0928 \u090f\u0909\u091f\u093e \u091b\u093e\u0928\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964 \u092b\u094b\u091f\u094b\u0915\u094b \u0938\u091f\u094d\u091f\u093e \u0936\u093f\u0915\u094d\u0937\u0915, \u0915\u0915\u094d\u0937\u093e \u0930 \u092a\u0930\u093f\u0935\u093e\u0930\u0932\u0947 \u092f\u0939\u0940 \u0926\u0947\u0916\u094d\u0928\u0941\u0939\u0941\u0928\u094d\u091b\u0964";
                    } else {
                        hintEn = "Shown on your profile and in class chats";
                        hintNe = "\u092a\u094d\u0930\u094b\u092b\u093e\u0907\u0932 \u0930 \u0915\u0915\u094d\u0937\u093e \u091a\u094d\u092f\u093e\u091f\u092e\u093e \u0926\u0947\u0916\u093f\u0928\u094d\u091b";
                    }
                    screen.subHeader(layout, title, Ui.t(c, hintEn, hintNe));
                    LinearLayout body = Ui.column(c);
                    layout.addView(body);
                    Ui.load(screen, body, "https://portal.example/api/app/avatars", null,
                            data -> Portal.fillAvatars(body, c, screen, data));
                    break;
                }
                case "homework": Ui.homework(layout, screen, "homework"); break;
                case "messages": {
                    MainActivity c = screen.hostActivity;
                    JSONObject me = screen.activity.me();
                    // A null profile gives an empty role, which counts as not a student. Parents
                    // count as students here, so both get the single class-group hint, and the
                    // flag is passed to Portal.fillThreads.
                    String role = me != null ? me.optString("role") : "";
                    boolean student = "student".equals(role) || "parent".equals(role);
                    String title = Ui.t(c, "Discussion", "\u091b\u0932\u092b\u0932");
                    String hintEn;
                    String hintNe;
                    if (student) {
                        hintEn = "Your class group: teacher notes and class talk";
                        hintNe = "\u0924\u092a\u093e\u0908\u0902\u0915\u094b \u0915\u0915\u094d\u0937\u093e \u0938\u092e\u0942\u0939: \u0936\u093f\u0915\u094d\u0937\u0915\u0915\u093e \u0928\u094b\u091f \u0930 \u0915\u0915\u094d\u0937\u093e \u091b\u0932\u092b\u0932";
                    } else {
                        hintEn = "Your class groups";
                        hintNe = "\u0924\u092a\u093e\u0908\u0902\u0915\u093e \u0915\u0915\u094d\u0937\u093e \u0938\u092e\u0942\u0939";
                    }
                    screen.subHeader(layout, title, Ui.t(c, hintEn, hintNe));
                    LinearLayout body = Ui.column(c);
                    layout.addView(body);
                    Ui.load(screen, body, "https://portal.example/api/app/messages", "messages",
                            data -> Portal.fillThreads(student, body, c, layout, screen, data));
                    break;
                }
                case "tests":    Ui.tests(screen, layout, false); break;
                case "results": {
                    MainActivity c = screen.hostActivity;
                    screen.subHeader(layout, Ui.t(c, "Results", "\u0928\u0924\u093f\u091c\u093e"),
                            Ui.t(c, "Marksheet and test scores",
                            "\u092e\u093e\u0930\u094d\u0915\u0938\u093f\u091f \u0930 \u091f\u0947\u0938\u094d\u091f\u0915\u093e \u0905\u0902\u0915"));
                    Ui.childSwitcher(screen, layout);
                    LinearLayout body = Ui.column(c);
                    layout.addView(body);
                    Ui.load(screen, body,
                            Ui.withChild(screen, "https://portal.example/api/app/student/results"), "results",
                            data -> Portal.fillResults(body, c, screen, data));
                    break;
                }
                case "password": {
                    MainActivity c = screen.hostActivity;
                    screen.subHeader(layout,
                            Ui.t(c, "Change password",
                            "\u092a\u093e\u0938\u0935\u0930\u094d\u0921 \u092c\u0926\u0932\u094d\u0928\u0941\u0939\u094b\u0938\u094d"),
                            Ui.t(c, "Use a strong password you don't use anywhere else.",
                            "\u0905\u0930\u0942 \u0915\u0924\u0948 \u092a\u094d\u0930\u092f\u094b\u0917 \u0928\u0917\u0930\u0947\u0915\u094b \u092c\u0932\u093f\u092f\u094b \u092a\u093e\u0938\u0935\u0930\u094d\u0921 \u0930\u093e\u0916\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964"));
                    LinearLayout form = Ui.card(c);
                    int pad = Ui.dp(c, 18.0F);
                    form.setPadding(pad, pad, pad, pad);
                    // Three password fields from Ui.pw, each 54dp high, the last two with a 10dp
                    // top gap. Auth.changePassword receives all three with the error text, screen
                    // and the Save button.
                    EditText cur = Ui.pw(c,
                            Ui.t(c, "Current password",
                            "\u0939\u093e\u0932\u0915\u094b \u092a\u093e\u0938\u0935\u0930\u094d\u0921"));
                    EditText pw1 = Ui.pw(c,
                            Ui.t(c, "New password",
                            "\u0928\u092f\u093e\u0901 \u092a\u093e\u0938\u0935\u0930\u094d\u0921"));
                    EditText pw2 = Ui.pw(c,
                            Ui.t(c, "New password again",
                            "\u0928\u092f\u093e\u0901 \u092a\u093e\u0938\u0935\u0930\u094d\u0921 \u092b\u0947\u0930\u093f"));
                    form.addView(cur, new LinearLayout.LayoutParams(-1, Ui.dp(c, 54.0F)));
                    LinearLayout.LayoutParams pw1Lp = new LinearLayout.LayoutParams(-1, Ui.dp(c, 54.0F));
                    pw1Lp.topMargin = Ui.dp(c, 10.0F);
                    form.addView(pw1, pw1Lp);
                    LinearLayout.LayoutParams pw2Lp = new LinearLayout.LayoutParams(-1, Ui.dp(c, 54.0F));
                    pw2Lp.topMargin = Ui.dp(c, 10.0F);
                    form.addView(pw2, pw2Lp);
                    MarkText err = Ui.text(c, "", 13.5F, R.color.danger, 600);
                    err.setVisibility(8);
                    form.addView(err, Ui.mlp(c, 10));
                    MaterialButton save = Ui.button(c,
                            Ui.t(c, "Save new password",
                            "\u0928\u092f\u093e\u0901 \u092a\u093e\u0938\u0935\u0930\u094d\u0921 \u0938\u0947\u092d"),
                            true);
                    form.addView(save, Ui.mlp(c, 14));
                    layout.addView(form, Ui.mlp(c, 18));
                    save.setOnClickListener(v -> Auth.changePassword(cur, pw1, pw2, c, err, screen, save));
                    break;
                }
                case "notices":  Ui.notices(screen, layout, false); break;
                default:
                    break;
            }
            return;
        }

        // "testguide" and "tour" both go to Ui.buildSpecial with the name.
        if ("testguide".equals(name) || "tour".equals(name)) { Ui.buildSpecial(layout, screen, name); return; }
        // Virtual class names: exact "vc", "vc:time", "vc:item:<id>", and any other "vc:<id>" as a
        // lesson list. The specific forms are tested first, so "vc:time" always opens the study
        // time page.
        if (name != null && (name.equals("vc") || name.startsWith("vc:"))) {
            if (name.equals("vc")) {
                VirtualClass.home(screen, layout, false);
            } else if (name.equals("vc:time")) {
                MainActivity c = screen.hostActivity;
                screen.subHeader(layout, Ui.t(c, "Study time", "\u092a\u0922\u093e\u0907 \u0938\u092e\u092f"),
                        Ui.t(c, "Videos watched and notes read in the Virtual Class",
                        "\u092d\u0930\u094d\u091a\u0941\u0905\u0932 \u0915\u0915\u094d\u0937\u093e\u092e\u093e \u0939\u0947\u0930\u0947\u0915\u093e \u092d\u093f\u0921\u093f\u092f\u094b \u0930 \u092a\u0922\u0947\u0915\u093e \u0928\u094b\u091f\u094d\u0938"));
                LinearLayout body = Ui.column(c);
                layout.addView(body);
                VirtualClass.load(screen, body, "https://portal.example/api/app/progress",
                        data -> Classroom.fillStudyTime(c, body, data));
            } else if (name.startsWith("vc:item:")) {
                // "vc:item:" has 8 characters, so "vc:item:abc" gives "abc".
                String id = name.substring(8);
                AppCompatActivity c = screen.hostActivity;
                ViewGroup bar = Ui.row(c);
                bar.addView(Ui.iconButton(c, R.drawable.ic_back_ios,
                    v -> screen.back()));
                layout.addView(bar, Ui.mlp(c, 4));
                LinearLayout body = Ui.column(c);
                layout.addView(body);
                // played is the screen width in pixels minus 32dp, passed to fillItem. Example: a
                // 1080 px wide screen where Ui.dp(c, 32) returns 96 gives 984.
                int played = c.getResources().getDisplayMetrics().widthPixels - Ui.dp(c, 32.0F);
                // url is built once and passed both to the loader and to fillItem.
                String url = "https://portal.example/api/app/virtual-class/item/" + Uri.encode(id);
                VirtualClass.load(screen, body, url,
                        data -> VirtualClass.fillItem(screen, body, url, played, data));
            } else {
                // substring(3) drops "vc:", so "vc:math" gives the id "math".
                String id = name.substring(3);
                MainActivity c = screen.hostActivity;
                screen.subHeader(layout, Ui.t(c, "Lessons", "\u092a\u093e\u0920"), null);
                LinearLayout body = Ui.column(c);
                layout.addView(body);
                VirtualClass.load(screen, body,
                        "https://portal.example/api/app/virtual-class/" + Uri.encode(id),
                        data -> Gallery.fillLessons(layout, body, c, screen, data));
            }
            return;
        }
        if (name != null && (name.equals("gallery") || name.startsWith("gallery:"))) {
            if (name.equals("gallery")) {
                MainActivity c = screen.hostActivity;
                screen.subHeader(layout, Ui.t(c, "Gallery", "\u0917\u094d\u092f\u093e\u0932\u0947\u0930\u0940"),
                        Ui.t(c, "Important chapters as pictures, with details",
                        "\u092e\u0941\u0916\u094d\u092f \u091a\u094d\u092f\u093e\u092a\u094d\u091f\u0930 \u091a\u093f\u0924\u094d\u0930\u092e\u093e, \u0935\u094d\u092f\u093e\u0916\u094d\u092f\u093e\u0938\u0939\u093f\u0924"));
                LinearLayout body = Ui.column(c);
                layout.addView(body);
                JSONObject me = screen.activity.me();
                String role = me != null ? me.optString("role") : "";
                // A parent with non-zero Ui.child gets the child parameter; a teacher or admin
                // with non-null Ui.pickedClass gets the class parameter; everyone else, including
                // a signed-out user with an empty role, gets the plain list. The middle test
                // groups as (not teacher and not admin) or no picked class. Example: role
                // "teacher" and pickedClass "10A" give class=10A; a parent with child 0 gets the
                // plain list.
                String url = "parent".equals(role) && Ui.child != 0
                        ? "https://portal.example/api/app/gallery?child=" + Ui.child
                        : !"teacher".equals(role) && !"admin".equals(role) || Ui.pickedClass == null
                        ? "https://portal.example/api/app/gallery"
                        : "https://portal.example/api/app/gallery?class=" + Uri.encode(Ui.pickedClass);
                MainActivity host = screen.hostActivity;
                LinearLayout spinner = Ui.spinner(host);
                body.addView(spinner, Ui.mlp(host, 40));
                // Exam.showLoaded gets the spinner and a callback that receives the json for
                // Portal.fillGallery.
                Net.getJson(url, (status, data) -> Exam.showLoaded(body, spinner,
                        json -> Portal.fillGallery(screen, c, body, json), screen, host, status, data));
            } else {
                // "gallery:" has 8 characters. The id is escaped into the path, and only a parent
                // with a non-zero Ui.child adds the child parameter.
                String id = name.substring(8);
                MainActivity c = screen.hostActivity;
                screen.subHeader(layout, Ui.t(c, "Gallery", "\u0917\u094d\u092f\u093e\u0932\u0947\u0930\u0940"),
                        null);
                LinearLayout body = Ui.column(c);
                layout.addView(body);
                String base = "https://portal.example/api/app/gallery/" + Uri.encode(id);
                JSONObject me = screen.activity.me();
                String url = me != null && "parent".equals(me.optString("role")) && Ui.child != 0
                        ? base + "?child=" + Ui.child : base;
                MainActivity host = screen.hostActivity;
                LinearLayout spinner = Ui.spinner(host);
                body.addView(spinner, Ui.mlp(host, 40));
                Net.getJson(url, (status, data) -> Exam.showLoaded(body, spinner,
                        json -> Gallery.fillGallery(layout, body, c, screen, json), screen, host, status, data));
            }
            return;
        }
        if ("library".equals(name)) {
            MainActivity c = screen.hostActivity;
            screen.subHeader(layout, Ui.t(c, "Library", "\u092a\u0941\u0938\u094d\u0924\u0915\u093e\u0932\u092f"),
                    Ui.t(c, "Borrow books from the NOVA library",
                    "NOVA \u092a\u0941\u0938\u094d\u0924\u0915\u093e\u0932\u092f\u092c\u093e\u091f \u0915\u093f\u0924\u093e\u092c \u0932\u0948\u091c\u093e\u0928\u0941\u0939\u094b\u0938\u094d"));
            LinearLayout body = Ui.column(c);
            layout.addView(body);
            JSONObject me = screen.activity.me();
            // Without a profile the library shows a sign-in prompt and button, then returns before
            // any request.
            if (me == null) {
                body.addView(Ui.empty(R.drawable.ic_book, c,
                        Ui.t(c, "Sign in to see the library.",
                        "\u092a\u0941\u0938\u094d\u0924\u0915\u093e\u0932\u092f \u0939\u0947\u0930\u094d\u0928 \u0938\u093e\u0907\u0928 \u0907\u0928 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u0964")),
                        Ui.mlp(c, 14));
                View go = Ui.button(c, Ui.t(c, "Sign in", "\u0938\u093e\u0907\u0928 \u0907\u0928"), true);
                go.setOnClickListener(v -> screen.goPage("signin"));
                body.addView(go, Ui.mlp(c, 12));
                return;
            }
            String role = me.optString("role");
            // Only a parent with non-zero Ui.child appends the child parameter. Example: child 7
            // gives ?child=7; any other role gets the bare path.
            String url = "https://portal.example/api/app/library"
                    + ("parent".equals(role) && Ui.child != 0 ? "?child=" + Ui.child : "");
            LinearLayout spinner = Ui.spinner(c);
            body.addView(spinner, Ui.mlp(c, 40));
            Net.getJson(url, (status, data) -> Exam.showLibrary(body, spinner, screen, role, c, status, data));
            return;
        }
        // Both the "docs" list and any "doc:" name go to Docs.build with the full name.
        if ("docs".equals(name) || (name != null && name.startsWith("doc:"))) {
            Docs.build(layout, screen, name);
            return;
        }
        if ("payqr".equals(name)) { PayQr.build(screen, layout); return; }
        // Extras and Ui each decide which names they take; Extras is asked first, so a name both
        // accept goes to Extras.
        if (Extras.handles(name)) { Extras.build(layout, screen, name); return; }
        if (name != null && name.startsWith("t:")) {
            Ui.buildTagged(layout, screen, name);
            return;
        }
        if (Ui.handles(name)) { Ui.build(layout, screen, name); return; }
        // Remaining fixed names map to local builders or other classes, and unknown names build
        // nothing. name must be non-null here, since a switch on a null String throws
        // NullPointerException.
        switch (name) {
            case "achievements": achievements(screen, layout); break;
            case "textsize":     textSize(screen, layout);    break;
            case "progress":     progress(screen, layout);    break;
            case "gamehistory":  Games.historyPage(screen, layout); break;
            case "planner":      planner(screen, layout);     break;
            case "premium":      premium(screen, layout);     break;
            case "gpa":          Ui.page(screen, layout);     break;
            case "exam":         exam(screen, layout);        break;
            case "focus":        focus(screen, layout);       break;
            case "games":        Games.page(screen, layout);  break;
            case "notes":        notes(screen, layout);       break;
            case "twofa":        twoFa(screen, layout);       break;
            case "formulas":     Formulas.page(screen, layout); break;
            case "insights":     insights(screen, layout);    break;
            case "security":     securityCheck(screen, layout); break;
            case "reminders":    Ui.reminderPage(screen, layout); break;
            case "settings":     settings(screen, layout);    break;
            default:
                break;
        }
    }

}
