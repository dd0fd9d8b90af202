/*
 * Packs one of several deferred jobs into a Runnable: kind fixes which job runs, and the four
 * Object fields carry its inputs, which run casts back to their real types. The jobs are:
 * recomputing the GPA summary, counting answers in a classroom round, drawing follow-up chips
 * after a chatbot reply, rebuilding the formula and notes lists, and finishing a timed game.
 * Others make a JSON HTTP call and post the result to the main thread, show a debounced save
 * indicator, build the class group chips, and load the teacher planner. Callers must pass objects
 * of the types their kind casts to, or run throws ClassCastException.
 */
package com.selmerel.app;

import android.view.Gravity;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.thefeenclasses.app.R;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TaskRunnable implements Runnable {
    public final Object target;
    public final Object activity;
    public final Object data;
    public final Object extra;
    public final int kind;

    /**
     * The four constructors differ only in argument order. Each maps its arguments onto target,
     * activity, data and extra, so a caller must know which slot its kind reads. This constructor
     * and the next one store a MainActivity in activity.
     */
    public TaskRunnable(Object obj, MainActivity mainActivity, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.target = obj;
        this.activity = mainActivity;
        this.data = obj2;
        this.extra = obj3;
    }

    public TaskRunnable(Object obj, Object obj2, MainActivity mainActivity, Object obj3, int i) {
        this.kind = i;
        this.target = obj;
        this.activity = mainActivity;
        this.data = obj2;
        this.extra = obj3;
    }

    /**
     * Here the fourth argument goes into activity with no type check. That lets activity hold a
     * value that is not an activity, such as the Net.Result callback that kind 5 casts it to.
     */
    public TaskRunnable(Object obj, Object obj2, Object obj3, Object obj4, int i) {
        this.kind = i;
        this.target = obj;
        this.data = obj2;
        this.extra = obj3;
        this.activity = obj4;
    }

    /**
     * Always builds kind 1: target holds the rows to count, extra a one-element filter array, and
     * data the text view that shows the count.
     */
    public TaskRunnable(ArrayList list, String[] strArr, MarkText markText, MainActivity mainActivity) {
        this.kind = 1;
        this.target = list;
        this.extra = strArr;
        this.data = markText;
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i2 = this.kind;
        Object obj2 = this.extra;
        Object obj3 = this.activity;
        Object obj4 = this.data;
        Object obj5 = this.target;
        switch (i2) {
            case 0: {
                double d = 0.0d;
                double d2 = 0.0d;
                int i3 = 0;
                // Sums credit-weighted grade points over all rows. A row whose credit is blank,
                // unparsable or not positive still shows its grade letter but adds nothing to the
                // totals.
                for (Gpa.Row gpa$Row : (ArrayList<Gpa.Row>) obj5) {
                    double m2 = 0.0d;
                    try {
                        // Credit text that cannot be parsed stays 0.0, which the positive-credit
                        // check further down leaves out.
                        m2 = Double.parseDouble(gpa$Row.credit.getText().toString().trim());
                    } catch (Exception e) {
                    }
                    int i;
                    // In marks mode the grade comes from the marks field. In letter mode it comes
                    // from the letter picked through the chooser that DialogClickListener kind 0
                    // opens.
                    if (Ui.byMarks) {
                        String obj6 = UiShortcuts.m(gpa$Row.value);
                        // An empty marks field shows a dash and skips the row entirely, so the row
                        // counts toward neither credits nor subjects.
                        if (obj6.isEmpty()) {
                            gpa$Row.grade.setText("–");
                            continue;
                        }
                        double marks = 0.0d;
                        try {
                            marks = Double.parseDouble(obj6.trim());
                        } catch (Exception e) {
                        }
                        // Marks are clamped to 0..100, so "105" scores as 100 and unparsable text
                        // scores as 0.
                        double max = Math.max(0.0d, Math.min(100.0d, marks));
                        // first grade whose minimum the marks reach, else the lowest grade
                        i = 7;
                        // The scan stops at the first index whose Ui.MIN threshold is met, so the
                        // table's order decides the grade. Eight entries are read, matching index
                        // 7 as the fallback.
                        for (int i5 = 0; i5 < 8; i5++) {
                            if (max >= Ui.MIN[i5]) {
                                i = i5;
                                break;
                            }
                        }
                    } else {
                        i = gpa$Row.letter;
                    }
                    gpa$Row.grade.setText(Ui.LETTERS[i]);
                    if (!(m2 <= 0.0d)) {
                        d2 += Ui.POINT[i] * m2;
                        d += m2;
                        i3++;
                    }
                }
                MarkText markText2 = (MarkText) obj4;
                MarkText textView = (MarkText) obj2;
                MainActivity mainActivity = (MainActivity) obj3;
                // The GPA is total points over total credits, rounded to two places. For example,
                // credits 3 and 5 with points 4 and 3 give 27/8 = 3.375, Math.round(337.5) gives
                // 338, and the result is 3.38. Both d and i3 are checked, so a zero credit total
                // never divides.
                if (!(d <= 0.0d) && i3 != 0) {
                    double round = Math.round((d2 / d) * 100.0d) / 100.0d;
                    markText2.setText(String.format(Locale.US, "%.2f", Double.valueOf(round)));
                    // Ui.t picks between the two language strings for the activity. letterForGpa
                    // turns the rounded value back into a letter for the subtitle.
                    textView.setText(Ui.t(mainActivity, "Grade " + Ui.letterForGpa(round) + " · " + i3 + " subjects", "ग्रेड " + Ui.letterForGpa(round) + " · " + i3 + " विषय"));
                    Ui.pop(markText2);
                    return;
                }
                // When no positive credit was counted, the summary falls back to a dash and a
                // prompt to enter marks.
                markText2.setText("–");
                textView.setText(Ui.t(mainActivity, "Enter your marks below", "तल अंक लेख्नुहोस्"));
                return;
            }
            case 1: {
                int i6 = 0;
                int i7 = 0;
                for (String[] strArr2 : (ArrayList<String[]>) obj5) {
                    String[] strArr = (String[]) obj2;
                    // An empty filter in extra[0] counts every row; otherwise only rows whose
                    // field 1 equals the filter count. Among those, rows not marked "absent" add
                    // to the total, and rows whose field 0 is in Classroom.asked add to the
                    // answered count.
                    if (strArr[0].isEmpty() || strArr[0].equals(strArr2[1])) {
                        if (!"absent".equals(strArr2[2])) {
                            i6++;
                        }
                        if (Classroom.asked.contains(strArr2[0])) {
                            i7++;
                        }
                    }
                }
                MarkText markText3 = (MarkText) obj4;
                StringBuilder sb = new StringBuilder();
                // Example: four matching rows, one of them absent and two already asked, read "2
                // of 3 have answered this round". The second-language sentence puts the total
                // first and the answered count second.
                sb.append(i7);
                sb.append(" of ");
                sb.append(i6);
                sb.append(" have answered this round · absent students are skipped");
                String sb2 = sb.toString();
                StringBuilder sb3 = new StringBuilder();
                sb3.append("यो पालोमा ");
                sb3.append(i6);
                sb3.append(" मध्ये ");
                sb3.append(i7);
                sb3.append(" जनाले उत्तर दिए · अनुपस्थितलाई छोडिन्छ");
                markText3.setText(Ui.t((MainActivity) obj3, sb2, sb3.toString()));
                return;
            }
            case 2: {
                EngineScreen engineScreen = (EngineScreen) obj5;
                Engine.Answer engine$Answer = (Engine.Answer) obj4;
                // The reply is stored before it is drawn, because the chip block below reads
                // engineScreen.lastAns to choose the follow-up chips.
                engineScreen.lastAns = engine$Answer;
                engineScreen.bot((String) obj2, engine$Answer, true);
                // An answer with id "more" returns right after drawing the reply, so the existing
                // chip block stays in place.
                if (engine$Answer != null && "more".equals(engine$Answer.id)) {
                    return;
                }
                View view = engineScreen.moreRow;
                // Only one chip block is kept. The previous one is removed if it still sits in the
                // thread, and the new one is saved as moreRow at the end.
                if (view != null && view.getParent() == engineScreen.thread) {
                    engineScreen.thread.removeView(engineScreen.moreRow);
                }
                ArrayList<String> arrayList = new ArrayList<>();
                ArrayList arrayList2 = new ArrayList();
                // Builds the "Also ask" list. Teachers get their teacher chips plus a fixed
                // location question. Everyone else gets a what's-new chip, the engine's app chips,
                // then any site chips not already present. The loop below then drops the question
                // just asked, ignoring case.
                if (engineScreen.teacher()) {
                    arrayList2.addAll(engineScreen.teacherChips());
                    arrayList2.add("Where is Nova?");
                } else {
                    arrayList2.add(Ui.t(engineScreen.c, "What's new", "नयाँ के छ"));
                    arrayList2.addAll(engineScreen.a.engine().appChips);
                    Iterator it = ((ArrayList) engineScreen.a.engine().siteChips).iterator();
                    while (it.hasNext()) {
                        String str3 = (String) it.next();
                        if (!arrayList2.contains(str3)) {
                            arrayList2.add(str3);
                        }
                    }
                }
                String question = (String) obj3;
                Iterator it2 = arrayList2.iterator();
                while (it2.hasNext()) {
                    String str4 = (String) it2.next();
                    if (!str4.equalsIgnoreCase(question)) {
                        arrayList.add(str4);
                    }
                }
                LinearLayout linearLayout = Ui.column(engineScreen.c);
                Engine.Answer engine$Answer2 = engineScreen.lastAns;
                ArrayList arrayList3 = new ArrayList();
                // The "Ask next" list depends on the last answer's id, and an unknown or missing
                // id gives none. For teachers it is filtered by
                // FeeTextPredicate. It is then always filtered by the
                // lambda built from the question.
                if (engine$Answer2 != null && engine$Answer2.id != null) {
                    if ("fees".equals(engine$Answer2.id)) {
                        Collections.addAll(arrayList3, Ui.t(engineScreen.c, "Science fees", "विज्ञान शुल्क"), Ui.t(engineScreen.c, "Management fees", "व्यवस्थापन शुल्क"), Ui.t(engineScreen.c, "Class 10 SEE fees", "कक्षा १० SEE शुल्क"), Ui.t(engineScreen.c, "Group discount", "समूह छुट"), Ui.t(engineScreen.c, "Pay fees", "शुल्क तिर्नुहोस्"));
                    } else if ("science".equals(engine$Answer2.id)) {
                        Collections.addAll(arrayList3, Ui.t(engineScreen.c, "Physics only", "भौतिक मात्र"), Ui.t(engineScreen.c, "PCM", "PCM"), Ui.t(engineScreen.c, "Class timings", "कक्षा समय"));
                    } else if ("classes".equals(engine$Answer2.id) || "admission".equals(engine$Answer2.id)) {
                        Collections.addAll(arrayList3, Ui.t(engineScreen.c, "Science", "विज्ञान"), Ui.t(engineScreen.c, "Management", "व्यवस्थापन"), Ui.t(engineScreen.c, "Class 10 SEE", "कक्षा १० SEE"), Ui.t(engineScreen.c, "Class timings", "कक्षा समय"));
                    } else if ("timing".equals(engine$Answer2.id)) {
                        Collections.addAll(arrayList3, Ui.t(engineScreen.c, "Morning classes", "बिहानका कक्षा"), Ui.t(engineScreen.c, "Evening classes", "बेलुकाका कक्षा"), Ui.t(engineScreen.c, "Where is Nova?", "Nova कहाँ छ?"));
                    } else if ("location".equals(engine$Answer2.id)) {
                        Collections.addAll(arrayList3, Ui.t(engineScreen.c, "Class timings", "कक्षा समय"), Ui.t(engineScreen.c, "Contact", "सम्पर्क"));
                    } else if ("management".equals(engine$Answer2.id)) {
                        Collections.addAll(arrayList3, Ui.t(engineScreen.c, "Accounts", "लेखा"), Ui.t(engineScreen.c, "Business Maths", "व्यावसायिक गणित"), Ui.t(engineScreen.c, "Class timings", "कक्षा समय"));
                    }
                    if (engineScreen.teacher()) {
                        arrayList3.removeIf(new FeeTextPredicate());
                    }
                }
                arrayList3.removeIf(new EqualsIgnoreCasePredicate(question));
                // addChipRow appends to engineScreen.thread, so thread points at the new column
                // while the chips are added and is restored afterwards. The column is then
                // attached to the real thread. Without this swap the chip rows would land directly
                // in the conversation instead of inside the removable block.
                LinearLayout linearLayout2 = engineScreen.thread;
                engineScreen.thread = linearLayout;
                // The "Ask next" heading appears only when that list has chips. "Also ask" is
                // always added, even when its list is empty.
                if (!arrayList3.isEmpty()) {
                    linearLayout.addView(Ui.text(engineScreen.c, Ui.t(engineScreen.c, "Ask next", "अब सोध्नुहोस्"), 11.5f, R.color.on_surface_muted, 700), Ui.mlp(engineScreen.c, 12));
                    engineScreen.addChipRow(arrayList3);
                }
                linearLayout.addView(Ui.text(engineScreen.c, Ui.t(engineScreen.c, "Also ask", "यो पनि सोध्नुहोस्"), 11.5f, R.color.on_surface_muted, 700), Ui.mlp(engineScreen.c, 12));
                engineScreen.addChipRow(arrayList);
                engineScreen.thread = linearLayout2;
                linearLayout2.addView(linearLayout);
                engineScreen.moreRow = linearLayout;
                engineScreen.scrollDown();
                return;
            }
            case 3: {
                LinearLayout linearLayout3 = (LinearLayout) obj5;
                // Rebuilds the chapter list from scratch on every run, reading the trimmed,
                // lowercased search text from Formulas.query.
                linearLayout3.removeAllViews();
                String lowerCase = Formulas.query.trim().toLowerCase(Locale.ROOT);
                MainActivity mainActivity = (MainActivity) obj3;
                int i8 = 0;
                int i9 = 0;
                while (true) {
                    JSONArray jSONArray = (JSONArray) obj4;
                    if (jSONArray == null || i8 >= jSONArray.length()) {
                        break;
                    }
                    JSONObject optJSONObject = jSONArray.optJSONObject(i8);
                    if (optJSONObject != null) {
                        ViewGroup card;
                        // With no query, every chapter is listed, expanded or collapsed according
                        // to whether "subject:name" is in Formulas.openCh. That set is created on
                        // first use. The first chapter is added to it automatically until
                        // Formulas.touched is set.
                        if (lowerCase.isEmpty()) {
                            String str5 = Formulas.sSubject + ":" + optJSONObject.optString("name");
                            if (Formulas.openCh == null) {
                                Formulas.openCh = new HashSet<>();
                            }
                            if (i8 == 0 && !Formulas.touched) {
                                Formulas.openCh.add(str5);
                            }
                            if (Formulas.openCh.contains(str5)) {
                                card = Formulas.chapter(mainActivity, optJSONObject, lowerCase, new ChapterToggle(str5, (Runnable[]) obj2, 0));
                            } else {
                                // A collapsed chapter shows a count such as "1 formula" or "3
                                // formulas", plus a focus marker when its focus is "high". Its row
                                // runs the lambda built from the key, the runnable holder and 1.
                                ChapterToggle chapterToggle = new ChapterToggle(str5, (Runnable[]) obj2, 1);
                                JSONArray optJSONArray = optJSONObject.optJSONArray("formulas");
                                int length = optJSONArray == null ? 0 : optJSONArray.length();
                                StringBuilder sb4 = new StringBuilder();
                                sb4.append(length);
                                sb4.append(Ui.t(mainActivity, length == 1 ? " formula" : " formulas", " सूत्र"));
                                String sb5 = sb4.toString();
                                if ("high".equals(optJSONObject.optString("focus"))) {
                                    StringBuilder sb6 = new StringBuilder();
                                    sb6.append(sb5);
                                    sb6.append(Ui.t(mainActivity, "  ·  ★ Focus a lot", "  ·  ★ धेरै ध्यान"));
                                    sb5 = sb6.toString();
                                }
                                card = Ui.card(mainActivity);
                                ImageView chevron = new ImageView(mainActivity);
                                chevron.setImageResource(R.drawable.ic_chevron);
                                chevron.setColorFilter(ContextCompat.getColor(mainActivity, R.color.on_surface_muted));
                                card.addView(Ui.listRow(mainActivity, R.drawable.ic_formula, -15758196, optJSONObject.optString("name"), sb5, chevron, new SharedClickActions(1, chapterToggle)));
                            }
                        } else if (i9 >= 12) {
                            break;
                        } else {
                            card = Formulas.chapter(mainActivity, optJSONObject, lowerCase, null);
                        }
                        if (card != null) {
                            linearLayout3.addView(card, Ui.mlp(mainActivity, lowerCase.isEmpty() ? 10 : 14));
                            i9++;
                        }
                    }
                    i8++;
                }
                // When no card was added, the message depends on whether a query is present: a
                // "coming soon" note without one, a "no match" note with one.
                if (i9 == 0) {
                    linearLayout3.addView(Ui.empty(R.drawable.ic_formula, mainActivity, lowerCase.isEmpty() ? Ui.t(mainActivity, "Formulas for this subject are coming soon.", "यो विषयका सूत्र छिट्टै आउँदैछन्।") : Ui.t(mainActivity, "No formula matches that.", "त्यस्तो सूत्र भेटिएन।")), Ui.mlp(mainActivity, 14));
                    return;
                }
                return;
            }
            case 4: {
                boolean[] zArr = (boolean[]) obj5;
                // The flag array makes this finish step run at most once, even if the runnable is
                // posted more than once.
                if (zArr[0]) {
                    return;
                }
                zArr[0] = true;
                int i10 = ((int[]) obj4)[0];
                MainActivity mainActivity2 = (MainActivity) obj3;
                // saveBest runs before best is read, so the best shown already includes this
                // score. Its return value is passed on to result.
                boolean saveBest = Games.saveBest(i10, mainActivity2, "sprint");
                String score = ((int[]) obj4)[0] + Ui.t(mainActivity2, " correct", " सही");
                String best = Ui.t(mainActivity2, "Best: ", "उत्कृष्ट: ") + Games.best(mainActivity2, "sprint");
                Games.Shell shell = (Games.Shell) obj2;
                shell.setBody(Games.result(shell, score, best, saveBest, new GamesRestartRunnable(shell, 3)));
                return;
            }
            case 5: {
                String str6 = (String) obj5;
                String str7 = (String) obj4;
                JSONObject jSONObject = (JSONObject) obj2;
                HttpURLConnection connection = null;
                JSONObject jSONObject3 = null;
                int responseCode = 0;
                try {
                    // The host check happens before any connection is opened. A URL outside the
                    // app's own hosts goes straight to the catch and reports -1.
                    if (!Net.ownHost(str6)) {
                        throw new IllegalArgumentException("not a Nova url");
                    }
                    connection = (HttpURLConnection) new URL(str6).openConnection();
                    connection.setRequestMethod(str7);
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(15000);
                    // Redirects are not followed, so a 3xx response comes back as its own status
                    // code and no other host is contacted.
                    connection.setInstanceFollowRedirects(false);
                    connection.setRequestProperty("Accept", "application/json");
                    connection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
                    connection.setRequestProperty("X-FEEN-App", "1");
                    connection.setRequestProperty("X-FEEN-Math", "tex");
                    connection.setRequestProperty("User-Agent", "NovaApp/4.4.1 Pro (Android)");
                    // The cookie comes from the WebView CookieManager, so these requests share the
                    // web login. The XSRF header is the URL-decoded value that Net.cookie extracts
                    // from that cookie string.
                    String cookie = CookieManager.getInstance().getCookie(str6);
                    if (cookie != null) {
                        connection.setRequestProperty("Cookie", cookie);
                        String cookie2 = Net.cookie(cookie);
                        if (cookie2 != null) {
                            connection.setRequestProperty("X-XSRF-TOKEN", URLDecoder.decode(cookie2, "UTF-8"));
                        }
                    }
                    // A body is sent only when a JSON object is given, written as UTF-8. The
                    // stream is closed on both success and failure, and a failure while closing is
                    // attached as suppressed.
                    if (jSONObject != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json");
                        OutputStream outputStream = connection.getOutputStream();
                        try {
                            outputStream.write(jSONObject.toString().getBytes(StandardCharsets.UTF_8));
                        } catch (Throwable th) {
                            try {
                                outputStream.close();
                            } catch (Throwable th2) {
                                th.addSuppressed(th2);
                            }
                            throw th;
                        }
                        outputStream.close();
                    }
                    responseCode = connection.getResponseCode();
                    try {
                        CookieManager instance = CookieManager.getInstance();
                        boolean z2 = false;
                        // Every Set-Cookie header, matched case-insensitively, is stored back
                        // against the same URL. flush runs only when at least one cookie was
                        // stored.
                        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                            if (entry.getKey() != null && "set-cookie".equalsIgnoreCase(entry.getKey()) && entry.getValue() != null) {
                                for (String str8 : entry.getValue()) {
                                    instance.setCookie(str6, str8);
                                    z2 = true;
                                }
                            }
                        }
                        if (z2) {
                            instance.flush();
                        }
                        // A status of 400 or above reads the error stream, which may be null. The
                        // body read is given a limit of 2000000.
                        InputStream inputStream = responseCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
                        String read = "";
                        if (inputStream != null) {
                            read = Net.read(inputStream, 2000000);
                        }
                        String contentType = connection.getContentType();
                        // The body is parsed only when the content type mentions json and the body
                        // is not empty. An HTML error page therefore yields a null object
                        // alongside the real status.
                        if (contentType != null && contentType.contains("json") && !read.isEmpty()) {
                            jSONObject3 = new JSONObject(read);
                        }
                    } catch (Exception unused) {
                        // the status code is still reported when the body can't be read
                        if (responseCode == 0) {
                            responseCode = -1;
                        }
                    }
                } catch (Exception unused2) {
                    // Any failure before a status is known reports -1. This covers a refused host,
                    // a timeout and a failed getResponseCode.
                    responseCode = -1;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // The callback always runs on the main thread through Net.MAIN, exactly once per
                // call. It receives the status and a possibly null object.
                Handler handler = Net.MAIN;
                final int status = responseCode;
                final JSONObject reply = jSONObject3;
                handler.post(() -> ((Net.Result) obj3).done(status, reply));
                return;
            }
            case 6: {
                LinearLayout linearLayout4 = (LinearLayout) obj5;
                linearLayout4.removeAllViews();
                MainActivity mainActivity3 = (MainActivity) obj3;
                Prefs prefs = (Prefs) obj4;
                // Rebuilds the notes list. The lowercased Pages.notesQuery is matched against the
                // title and body joined by a space.
                JSONArray all = prefs.all();
                String lowerCase2 = Pages.notesQuery.toLowerCase(Locale.ROOT);
                int i11 = 0;
                for (int i12 = 0; i12 < all.length(); i12++) {
                    final JSONObject optJSONObject2 = all.optJSONObject(i12);
                    if (lowerCase2.isEmpty() || (optJSONObject2.optString("title") + " " + optJSONObject2.optString("body")).toLowerCase(Locale.ROOT).contains(lowerCase2)) {
                        final Screen screen = (Screen) obj2;
                        MainActivity c = screen.c;
                        LinearLayout row = Ui.row(c);
                        row.setBackground(Ui.rounded(ContextCompat.getColor(c, R.color.surface), Ui.dp(c, 20.0f)));
                        if (!Ui.night(c)) {
                            row.setElevation(Ui.dp(c, 1.0f));
                        }
                        row.setGravity(48);
                        // A missing or zero color falls back to the divider color for the side
                        // stripe.
                        int optInt = optJSONObject2.optInt("color", 0);
                        View view2 = new View(c);
                        if (optInt == 0) {
                            optInt = ContextCompat.getColor(c, R.color.divider);
                        }
                        view2.setBackground(Ui.rounded(optInt, Ui.dp(c, 3.0f)));
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Ui.dp(c, 5.0f), -1);
                        layoutParams.setMargins(Ui.dp(c, 10.0f), Ui.dp(c, 14.0f), 0, Ui.dp(c, 14.0f));
                        row.addView(view2, layoutParams);
                        LinearLayout column = Ui.column(c);
                        column.setPadding(Ui.dp(c, 12.0f), Ui.dp(c, 14.0f), Ui.dp(c, 14.0f), Ui.dp(c, 14.0f));
                        String trim = optJSONObject2.optString("title").trim();
                        String trim2 = optJSONObject2.optString("body").trim();
                        LinearLayout row2 = Ui.row(c);
                        // The heading is the title. With no title it is the body's first line, and
                        // with neither it is an "Empty note" label.
                        TextView text = Ui.text(c, trim.isEmpty() ? trim2.isEmpty() ? Ui.t(c, "Empty note", "खाली नोट") : trim2.split("\n")[0] : trim, 16.0f, R.color.on_surface, 700);
                        text.setMaxLines(1);
                        text.setEllipsize(TextUtils.TruncateAt.END);
                        row2.addView(text, new LinearLayout.LayoutParams(0, -2, 1.0f));
                        if (optJSONObject2.optBoolean("pinned")) {
                            ImageView imageView = new ImageView(c);
                            imageView.setImageResource(R.drawable.ic_pin);
                            imageView.setImageTintList(ColorStateList.valueOf(Ui.accentText(c)));
                            row2.addView(imageView, new LinearLayout.LayoutParams(Ui.dp(c, 18.0f), Ui.dp(c, 18.0f)));
                        }
                        column.addView(row2);
                        // The body preview appears only when both title and body exist, because a
                        // note without a title already uses its body as the heading.
                        if (!trim2.isEmpty() && !trim.isEmpty()) {
                            TextView text2 = Ui.text(c, trim2, 13.5f, R.color.on_surface_muted, 400);
                            text2.setMaxLines(2);
                            text2.setEllipsize(TextUtils.TruncateAt.END);
                            column.addView(text2, Ui.mlp(c, 4));
                        }
                        // Shows a relative time with one-minute resolution, such as "5 minutes
                        // ago", computed from the note's updated timestamp in milliseconds.
                        String charSequence = DateUtils.getRelativeTimeSpanString(optJSONObject2.optLong("updated"), System.currentTimeMillis(), 60000L).toString();
                        column.addView(Ui.text(c, charSequence, 11.5f, R.color.on_surface_muted, 600), Ui.mlp(c, 6));
                        row.addView(column, new LinearLayout.LayoutParams(0, -2, 1.0f));
                        Ui.ripple(row);
                        row.setOnTouchListener(new PressFeedbackTouch(0));
                        final String optString = optJSONObject2.optString("id");
                        // A click hands the note id to the screen through
                        // NavClickListener. A long press passes the activity, prefs,
                        // id and screen to PagesNoteDeleteLongClick.
                        row.setOnClickListener(new NavClickListener(screen, optString, 4));
                        row.setOnLongClickListener(new PagesNoteDeleteLongClick(c, prefs, optString, screen));
                        // The first row gets a smaller top margin (6) than the rows after it (10).
                        linearLayout4.addView(row, Ui.mlp(mainActivity3, i11 == 0 ? 6 : 10));
                        i11++;
                    }
                }
                if (i11 == 0) {
                    LinearLayout card2 = Ui.card(mainActivity3);
                    card2.setGravity(Gravity.CENTER_HORIZONTAL);
                    card2.setPadding(Ui.dp(mainActivity3, 24.0f), Ui.dp(mainActivity3, 30.0f), Ui.dp(mainActivity3, 24.0f), Ui.dp(mainActivity3, 30.0f));
                    card2.addView(Ui.badge(mainActivity3, R.drawable.ic_notes, -12747815, -1, 56));
                    // If notes are stored but none match, the empty card says so. If there are no
                    // notes at all, it invites the user to write a first one.
                    TextView emptyText = Ui.text(mainActivity3, all.length() == 0 ? Ui.t(mainActivity3, "Write your first note: a formula, a doubt for class, or today's plan.", "पहिलो नोट लेख्नुहोस्: सूत्र, कक्षामा सोध्ने प्रश्न वा आजको योजना।") : Ui.t(mainActivity3, "No notes match your search.", "खोजसँग मिल्ने नोट छैन।"), 14.5f, R.color.on_surface_muted, 400);
                    emptyText.setGravity(Gravity.CENTER);
                    card2.addView(emptyText, Ui.mlp(mainActivity3, 14));
                    linearLayout4.addView(card2, Ui.mlp(mainActivity3, 10));
                    return;
                }
                return;
            }
            // Debounces saving: each call cancels every pending message on this handler, shows
            // "Saving…" and reposts the save 700 ms later. Typing in a burst therefore saves once,
            // 700 ms after the last change. Passing null clears everything queued on that handler,
            // not only this save.
            case 7:
                ((Handler) obj5).removeCallbacksAndMessages(null);
                ((MarkText) obj4).setText(Ui.t((MainActivity) obj3, "Saving…", "सेभ हुँदैछ…"));
                ((Handler) obj5).postDelayed((Runnable) obj2, 700L);
                return;
            case 8: {
                LinearLayout linearLayout5 = (LinearLayout) obj5;
                linearLayout5.removeAllViews();
                if (Ui.groups == null || Ui.groups.length() == 0) {
                    linearLayout5.addView(Ui.empty(R.drawable.ic_groups, (MainActivity) obj3, Ui.t((MainActivity) obj3, "You have no class groups yet. The Nova office adds you to your classes.", "तपाईंको कक्षा समूह अहिले छैन। Nova अफिसले कक्षामा थप्छ।")));
                    return;
                }
                boolean z3 = false;
                // If the stored Ui.group is not among the groups, the first group becomes
                // selected, so exactly one chip is highlighted.
                for (int i13 = 0; i13 < Ui.groups.length(); i13++) {
                    if (Ui.groups.optJSONObject(i13).optInt("id") == Ui.group) {
                        z3 = true;
                    }
                }
                if (!z3) {
                    Ui.group = Ui.groups.optJSONObject(0).optInt("id");
                }
                HorizontalScrollView horizontalScrollView = new HorizontalScrollView((MainActivity) obj3);
                horizontalScrollView.setHorizontalScrollBarEnabled(false);
                LinearLayout row3 = Ui.row((MainActivity) obj3);
                for (int i14 = 0; i14 < Ui.groups.length(); i14++) {
                    JSONObject optJSONObject3 = Ui.groups.optJSONObject(i14);
                    int optInt2 = optJSONObject3.optInt("id");
                    String optString2 = optJSONObject3.optString("subject");
                    // The label gets " · subject" only when the subject is non-empty and not the
                    // text "null", which optString returns for a JSON null.
                    View chip = Ui.chip((MainActivity) obj3, optJSONObject3.optString("name") + (!optString2.isEmpty() && !"null".equals(optString2) ? " · ".concat(optString2) : ""), optInt2 == Ui.group);
                    // Kind 7 falls through to ChoiceClickListener's default branch, which sets
                    // Ui.group to this id and refreshes.
                    chip.setOnClickListener(new ChoiceClickListener(optInt2, 7, (Screen) obj4));
                    LinearLayout.LayoutParams wrapLayoutParams = Ui.wlp((MainActivity) obj3, 0);
                    wrapLayoutParams.rightMargin = Ui.dp((MainActivity) obj3, 8.0f);
                    row3.addView(chip, wrapLayoutParams);
                }
                horizontalScrollView.addView(row3);
                // ready runs only after the chips are built and the selection is settled. The
                // branch for no groups returns without calling it.
                linearLayout5.addView(horizontalScrollView);
                ((Teacher.Ready) obj2).ready();
                return;
            }
            default: {
                // Shows a spinner, then requests the teacher planner from Ui.day(0) to Ui.day(7).
                // The response lambda receives the container, the spinner, the activity, the
                // screen and the runnable holder.
                LinearLayout linearLayout6 = (LinearLayout) obj5;
                linearLayout6.removeAllViews();
                MainActivity mainActivity4 = (MainActivity) obj3;
                LinearLayout spinner = Ui.spinner(mainActivity4);
                linearLayout6.addView(spinner);
                StringBuilder sb8 = new StringBuilder();
                sb8.append("https://nova.example/api/app/teacher/planner?from=");
                sb8.append(Ui.day(0));
                sb8.append("&to=");
                Screen screen2 = (Screen) obj4;
                sb8.append(Ui.day(7));
                Net.getJson(sb8.toString(), new ExamCallback(linearLayout6, spinner, mainActivity4, screen2, (Runnable[]) obj2));
                return;
            }
        }
    }
}
