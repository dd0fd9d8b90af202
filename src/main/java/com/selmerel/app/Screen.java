/*
 * Builds and navigates the pages of one app screen inside a single FrameLayout, keeping a back
 * stack of page names next to a parallel stack of scroll offsets. push, onBack and toRoot record
 * or restore that history and then call show, which asks buildView for the new page and slides it
 * in over the old one. buildView builds notes, the calculator and games directly in code; every
 * other page goes into a scroll column filled by Pages or by the subclass's build. The field
 * current points at that column's ScrollView and is null for the code-built pages, so refresh,
 * push and the scroll restore only save or restore a position for scrollable pages.
 */
package com.selmerel.app;

import android.view.Gravity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.thefeenclasses.app.R;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONObject;

/** A screen that builds pages and keeps its own navigation stack. */
public abstract class Screen {

    /**
     * Set from the constructor argument, the same activity object as c.
     */
    public final MainActivity a;
    public final MainActivity c;
    /**
     * One Prefs instance per screen; refresh reads its sp store to check the reduce_motion flag.
     */
    public final Prefs prefs;

    public final FrameLayout box;                  // current page, plus the outgoing one while animating
    /**
     * Page names to return to, most recent first; push and onBack always move it together with
     * scrolls, so both stacks stay the same depth.
     */
    public final ArrayDeque<String> stack = new ArrayDeque<>();
    public final ArrayDeque<Integer> scrolls = new ArrayDeque<>();  // Y to restore on back
    /**
     * Name of the page being shown; show sets it before building, so the build and activityUpdates
     * already see the new name.
     */
    public String page = "root";
    public int pendingY = -1;                      // scroll to restore once built
    /**
     * Set only when the page is built as a scroll column; code-built pages leave it null, so no
     * scroll position is saved or restored for them.
     */
    public ScrollView current;
    /** Run once when the shown page is left, before the next one is built (the note editor's save). */
    public Runnable leave;

    /**
     * Fills the column for this screen's own pages, including "root"; buildView calls it for any
     * page that Pages does not handle.
     */
    public abstract void build(String page, LinearLayout c);

    /**
     * a and c get the same activity, and the FrameLayout is created once here and reused for every
     * page.
     */
    public Screen(MainActivity a) {
        this.a = a;
        this.c = a;
        this.prefs = new Prefs(a);
        this.box = new FrameLayout(a);
    }

    /**
     * Builds one page. Notes, the calculator and games are built in code;
     * every other page goes into a scrollable column.
     */
    public ViewGroup buildView(String p) {
        System.nanoTime();
        ViewGroup custom = null;
        // Note pages carry the note id after the five-character "note:" prefix; the id "new" opens
        // an empty note.
        if (p != null && p.startsWith("note:")) {
            String id = p.substring(5);
            Prefs notes = new Prefs((Context) c);
            // When there is no stored note, existing stays null and the new note gets a random
            // UUID and empty fields, so the first save creates it under that id.
            JSONObject existing = "new".equals(id) ? null : notes.get(id);
            JSONObject note = new JSONObject();
            try {
                note.put("id", existing != null ? existing.optString("id") : UUID.randomUUID().toString());
                note.put("title", existing != null ? existing.optString("title") : "");
                note.put("body", existing != null ? existing.optString("body") : "");
                note.put("color", existing != null ? existing.optInt("color") : 0);
                note.put("pinned", existing != null && existing.optBoolean("pinned"));
            } catch (Exception e) {}
            Handler handler = new Handler(Looper.getMainLooper());
            // A one-element array so the lambdas and text watchers below can change the flag; it
            // is set on every edit and cleared by save, so save writes nothing when nothing has
            // changed.
            boolean[] dirty = {false};
            MarkText status = Ui.text(c, existing != null ? Ui.t(c, "Saved", "\u0938\u0947\u092d \u092d\u092f\u094b") : "",
                    12, R.color.on_surface_muted, 600);
            // Writes the note back once something changed.
            Runnable save = () -> {
                if (!dirty[0]) return;
                dirty[0] = false;
                notes.save(note);
                status.setText(Ui.t(c, "Saved", "\u0938\u0947\u092d \u092d\u092f\u094b"));
            };
            LinearLayout notePage = Ui.column(c);
            LinearLayout header = Ui.row(c);
            header.setPadding(Ui.dp(c, 16), Ui.dp(c, 12), Ui.dp(c, 16), Ui.dp(c, 4));
            header.addView(Ui.iconButton(c, R.drawable.ic_back_ios, v -> {
                // Removing the queued save first and then running it at once writes the latest
                // text before onBack tears the page down.
                handler.removeCallbacks(save);
                save.run();
                onBack();
            }));
            LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(0, -2, 1f);
            statusParams.leftMargin = Ui.dp(c, 12);
            header.addView(status, statusParams);
            // The listener is replaced just below, because it has to refer to pin itself.
            ImageView pin = Ui.iconButton(c, R.drawable.ic_pin, v -> {});
            pin.setImageTintList(ColorStateList.valueOf(note.optBoolean("pinned") ? Ui.accentText(c)
                    : ContextCompat.getColor(c, R.color.on_surface_muted)));
            pin.setOnClickListener(v -> {
                try {
                    note.put("pinned", !note.optBoolean("pinned"));
                } catch (Exception e) {}
                pin.setImageTintList(ColorStateList.valueOf(note.optBoolean("pinned") ? Ui.accentText(c)
                        : ContextCompat.getColor(c, R.color.on_surface_muted)));
                // Pin and colour changes save straight away instead of going through schedule.
                dirty[0] = true;
                save.run();
            });
            header.addView(pin);
            ImageView delete = Ui.iconButton(c, R.drawable.ic_delete, v -> {
                // Clearing dirty before the delete matters: the detach listener runs save when the
                // page leaves, and without this the deleted note would be written again.
                handler.removeCallbacks(save);
                dirty[0] = false;
                notes.delete(note.optString("id"));
                onBack();
            });
            LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(Ui.dp(c, 44), Ui.dp(c, 44));
            deleteParams.leftMargin = Ui.dp(c, 8);
            header.addView(delete, deleteParams);
            notePage.addView(header);

            LinearLayout colors = Ui.row(c);
            colors.setPadding(Ui.dp(c, 18), Ui.dp(c, 8), Ui.dp(c, 18), 0);
            // Each dot captures its palette colour; a click stores it and restyles every dot,
            // marking as selected only those whose colour equals the one chosen.
            int[] palette = Pages.NOTE_COLORS;
            View[] dots = new View[palette.length];
            for (int i = 0; i < palette.length; i++) {
                int color = palette[i];
                View dot = new View(c);
                dots[i] = dot;
                LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(Ui.dp(c, 26), Ui.dp(c, 26));
                dotParams.rightMargin = Ui.dp(c, 10);
                colors.addView(dot, dotParams);
                dot.setOnClickListener(v -> {
                    try {
                        note.put("color", color);
                    } catch (Exception e) {}
                    for (int j = 0; j < dots.length; j++) {
                        Pages.styleDot(c, dots[j], Pages.NOTE_COLORS[j], Pages.NOTE_COLORS[j] == color);
                    }
                    dirty[0] = true;
                    save.run();
                });
                // Initial style: the dot matching the stored colour shows as selected; a new note
                // has colour 0, so it only shows a selection if 0 is in the palette.
                Pages.styleDot(c, dot, color, color == note.optInt("color"));
            }
            notePage.addView(colors);

            ScrollView editor = new ScrollView(c);
            editor.setFillViewport(true);
            LinearLayout form = Ui.column(c);
            form.setPadding(Ui.dp(c, 16), Ui.dp(c, 8), Ui.dp(c, 16), Ui.dp(c, 40));
            EditText title = Pages.field(c, Ui.t(c, "Title", "\u0936\u0940\u0930\u094d\u0937\u0915"), 26f, 800);
            title.setText(note.optString("title"));
            title.setInputType(16385);
            form.addView(title);
            EditText body = Pages.field(c,
                    Ui.t(c, "Start writing\u2026",
                            "\u0932\u0947\u0916\u094d\u0928 \u0938\u0941\u0930\u0941 \u0917\u0930\u094d\u0928\u0941\u0939\u094b\u0938\u094d\u2026"),
                    16.5f, 400);
            body.setText(note.optString("body"));
            body.setInputType(147457);
            body.setGravity(48);
            body.setMinLines(12);
            body.setLineSpacing(0f, 1.3f);
            form.addView(body, Ui.mlp(c, 6));
            editor.addView(form);
            // Zero height with weight 1 makes the editor take all the height left under the header
            // and the colour row.
            notePage.addView(editor, new LinearLayout.LayoutParams(-1, 0, 1f));
            // Each edit shows "Saving…" and queues the save 700 ms after the last change;
            // leaving the page drops the queued save and saves at once.
            Runnable schedule = new TaskRunnable(handler, status, c, save, 7);
            title.addTextChangedListener(new FieldWatcher(2, new PagesNoteTextListener(note, dirty, schedule, 0)));
            body.addTextChangedListener(new FieldWatcher(2, new PagesNoteTextListener(note, dirty, schedule, 1)));
            notePage.addOnAttachStateChangeListener(new PagesNoteDetachListener(handler, save));
            leave = save;
            // Only a new note gets focus and the keyboard; the call is posted so it runs after the
            // field is attached.
            if (existing == null) {
                title.post(() -> {
                    title.requestFocus();
                    InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) imm.showSoftInput(title, InputMethodManager.SHOW_IMPLICIT);
                });
            }
            custom = notePage;
        } else if ("calculator".equals(p)) {
            // The engine holds all calculator state; the views below only send key presses to it
            // and redraw from what it reports.
            Calculator.Engine engine = new Calculator.Engine();
            LinearLayout calc = Ui.column(c);
            calc.setBackgroundColor(-16315628);
            int pad = Ui.dp(c, 16);
            calc.setPadding(pad, Ui.dp(c, 8), pad, Ui.dp(c, 18));
            LinearLayout top = Ui.row(c);
            MarkText back = Ui.text(c, "\u2039  " + Ui.t(c, "Back", "\u092a\u091b\u093e\u0921\u093f"),
                    16, R.color.on_surface, 600);
            back.setTextColor(-1005508);
            back.setPadding(Ui.dp(c, 6), Ui.dp(c, 10), Ui.dp(c, 12), Ui.dp(c, 10));
            back.setOnClickListener(v -> onBack());
            top.addView(back);
            top.addView(new View(c), new LinearLayout.LayoutParams(0, 1, 1f));
            MarkText basic = Ui.textC(c, Ui.t(c, "Basic", "\u0938\u093e\u0927\u093e\u0930\u0923"), 13.5f, -15462390,
                    700);
            basic.setPadding(Ui.dp(c, 14), Ui.dp(c, 7), Ui.dp(c, 14), Ui.dp(c, 7));
            basic.setBackground(Ui.rounded(-1005508, Ui.dp(c, 16)));
            MarkText scientific = Ui.textC(c,
                    Ui.t(c, "Scientific", "\u0938\u093e\u0907\u0928\u094d\u091f\u093f\u092b\u093f\u0915"), 13.5f, -1,
                    700);
            scientific.setPadding(Ui.dp(c, 14), Ui.dp(c, 7), Ui.dp(c, 14), Ui.dp(c, 7));
            scientific.setOnClickListener(v -> SciCalc.show(c));
            LinearLayout modes = Ui.row(c);
            modes.setBackground(Ui.rounded(-14932424, Ui.dp(c, 18)));
            modes.setPadding(Ui.dp(c, 3), Ui.dp(c, 3), Ui.dp(c, 3), Ui.dp(c, 3));
            modes.addView(basic);
            modes.addView(scientific);
            top.addView(modes);
            calc.addView(top);
            // Reopen the scientific mode if it was the last one used.
            if ("sci".equals(c.getSharedPreferences("feen_misc", Context.MODE_PRIVATE).getString("calc_mode", ""))) {
                calc.post(() -> SciCalc.show(c));
            }
            MarkText history = Ui.text(c, "", 20, R.color.on_surface, 400);
            history.setTextColor(-1996488705);
            history.setGravity(8388693);
            history.setSingleLine(true);
            history.setEllipsize(TextUtils.TruncateAt.START);
            // A weighted spacer pushes the history line, the result and the keypad to the bottom
            // of the screen.
            calc.addView(new View(c), new LinearLayout.LayoutParams(-1, 0, 1f));
            history.setPadding(Ui.dp(c, 8), 0, Ui.dp(c, 8), 0);
            calc.addView(history, new LinearLayout.LayoutParams(-1, -2));
            TextView result = new TextView(c);
            result.setTypeface(Ui.font(c, 400));
            result.setTextColor(-1);
            result.setGravity(8388693);
            result.setSingleLine(true);
            result.setIncludeFontPadding(false);
            result.setContentDescription(Ui.t(c, "Result", "\u0928\u0924\u093f\u091c\u093e"));
            result.setPadding(Ui.dp(c, 8), 0, Ui.dp(c, 8), Ui.dp(c, 14));
            calc.addView(result, new LinearLayout.LayoutParams(-1, -2));
            String[][] keys = {{"AC", "\u00b1", "%", "\u00f7"}, {"7", "8", "9", "\u00d7"}, {"4", "5", "6", "-"},
                    {"1", "2", "3", "+"}, {"0", ".", "="}};
            ArrayList<TextView> operators = new ArrayList<>();
            TextView[] clear = new TextView[1];
            // One-element holders because the button listeners are created before render and the
            // AC button exist; render[0] is assigned after the loop and before any click can
            // happen.
            Runnable[] render = new Runnable[1];
            FrameLayout keypad = new FrameLayout(c);
            LinearLayout grid = Ui.column(c);
            keypad.addView(grid);
            calc.addView(keypad, new LinearLayout.LayoutParams(-1, -2));
            int gap = Ui.dp(c, 13);
            int widthPixels = c.getResources().getDisplayMetrics().widthPixels;
            // Key size is the smaller of 84dp and a quarter of the width left after padding and
            // three gaps. For example, at density 3 on a 1080px screen: pad 48, gap 39, (1080 - 96
            // - 117) / 4 = 216, and 84dp is 252, so size is 216.
            int size = Math.min(Ui.dp(c, 84), (widthPixels - pad * 2 - gap * 3) / 4);
            for (int i = 0; i < 5; i++) {
                String[] row = keys[i];
                LinearLayout line = new LinearLayout(c);
                line.setGravity(Gravity.CENTER_HORIZONTAL);
                for (String key : row) {
                    // The "0" key spans two columns plus one gap (216 * 2 + 39 = 471px in the
                    // example above), so the last row still lines up with four keys.
                    boolean wide = key.equals("0");
                    boolean op = "\u00f7\u00d7-+=".contains(key);
                    boolean fn = key.equals("AC") || key.equals("\u00b1") || key.equals("%");
                    TextView button = new TextView(c);
                    button.setText(key.equals("-") ? "\u2212" : key);
                    button.setTypeface(Ui.font(c, 600));
                    float f = size;
                    // Text size is in pixels and scales with the key; with size 216, operators get
                    // about 99px, function keys about 78px and digits about 91px.
                    button.setTextSize(0, f * (op ? 0.46f : fn ? 0.36f : 0.42f));
                    button.setGravity(wide ? 8388627 : 17);
                    if (wide) {
                        button.setPadding((int) (0.38f * f), 0, 0, 0);
                    }
                    int fill = op ? -1005508 : fn ? -5655354 : -14932424;
                    button.setTextColor(op || !fn ? -1 : -16051164);
                    GradientDrawable background = new GradientDrawable();
                    background.setColor(fill);
                    background.setCornerRadius(f / 2f);
                    button.setBackground(background);
                    // The tag keeps the plain key string, using "-" and not the displayed minus
                    // sign, and it is what the engine and the operator highlight compare against.
                    button.setTag(key);
                    button.setContentDescription(key.equals("\u00f7") ? "divide"
                            : key.equals("\u00d7") ? "multiply"
                            : key.equals("-") ? "minus" : key.equals("\u00b1") ? "plus minus" : key);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wide ? size * 2 + gap : size,
                            size);
                    // Operator keys end each row, so they get no right margin and the rows stay
                    // centred.
                    params.setMargins(0, 0, op ? 0 : gap, gap);
                    line.addView(button, params);
                    if ("\u00f7\u00d7-+".contains(key)) {
                        operators.add(button);
                    }
                    if (key.equals("AC")) {
                        clear[0] = button;
                    }
                    // Press feedback.
                    button.setOnTouchListener((v, e) -> {
                        int action = e.getActionMasked();
                        if (action == MotionEvent.ACTION_DOWN) {
                            v.setAlpha(0.7f);
                        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                            v.setAlpha(1f);
                        }
                        // Returning false lets the click listener still receive the tap.
                        return false;
                    });
                    button.setOnClickListener(new DocsSharedClicks(c, engine, render, 2));
                }
                grid.addView(line);
            }
            // Redraws from the engine: the AC key reads "C" once there is input, and only the
            // operator whose tag equals the engine's pending operator is selected.
            render[0] = new PagesRunnable(engine, result, clear, operators, history);
            // Swiping across the result deletes the last digit.
            float[] downX = new float[1];
            // A horizontal move larger than the system touch slop between down and up counts as a
            // swipe and removes one character; returning true takes every touch on the result, so
            // shorter taps do nothing.
            result.setOnTouchListener(new Calculator.SwipeListener(downX, c, engine, render));
            // First draw, so the display shows the engine's start state before any key is pressed.
            render[0].run();
            custom = calc;
        } else if (p != null && p.startsWith("game:")) {
            String id = p.substring(5);
            Object[] game = null;
            // Scans the whole list without stopping, so if an id appears twice the last entry
            // wins.
            for (Object[] g : Games.LIST) {
                if (g[0].equals(id)) {
                    game = g;
                }
            }
            // An unknown id or a failed Games.allowed check leaves custom null, so the page falls
            // through to the scroll-column path below.
            if (game != null && Games.allowed(a)) {
                Games.Shell shell = new Games.Shell(this, id, Ui.t(c, (String) game[1], (String) game[2]));
                FrameLayout root = shell.root;
                // With no minutes left the shell shows its time-up state and none of the game
                // builders run.
                if (Games.minutesLeft(c, id) <= 0) {
                    shell.timeUp();
                } else {
                    switch (id) {
                        case "mistakes":
                            MistakeAndTargetGames.mistakes(shell);
                            break;
                        case "memory":
                            Games.memory(shell);
                            break;
                        case "sprint":
                            Games.sprintStart(shell);
                            break;
                        case "sudoku":
                            BoardGames.sudoku(shell);
                            break;
                        case "tables":
                            Games.tables(shell);
                            break;
                        case "target":
                            MistakeAndTargetGames.target(shell);
                            break;
                        case "ttt":
                            BoardGames.ttt(shell);
                            break;
                        case "duel":
                            Ui.matchId = 0L;
                            Ui.duelLobby(shell);
                            break;
                        case "four":
                            BoardGames.four(shell);
                            break;
                        case "ludo":
                            BoardGames.ludo(shell);
                            break;
                        case "quiz":
                            Games.quizStart(shell);
                            break;
                        case "solo":
                            Ui.solo(shell);
                            break;
                        case "chess":
                            Ui.play(shell);
                            break;
                        case "snake": {
                            MainActivity sc = shell.c;
                            LinearLayout column = Ui.column(sc);
                            MarkText score = Ui.text(sc,
                                    Ui.t(sc, "Swipe or tap to start \u00b7 Best ",
                                            "\u0938\u094d\u0935\u093e\u0907\u092a \u0935\u093e \u0925\u093f\u091a\u0947\u0930 \u0938\u0941\u0930\u0941 \u00b7 \u0909\u0924\u094d\u0915\u0943\u0937\u094d\u091f ")
                                            + Games.best(sc, "snake"), 14, R.color.on_surface_muted, 700);
                            score.setGravity(Gravity.CENTER);
                            column.addView(score, Ui.mlp(sc, 12));
                            Games.SnakeView snake = new Games.SnakeView(shell);
                            snake.scoreView = score;
                            // When the time runs out, the shell stops the snake.
                            shell.onTimeUp = () -> snake.stop();
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, 0, 1f);
                            params.topMargin = Ui.dp(sc, 10);
                            column.addView(snake, params);
                            LinearLayout arrows = Ui.row(sc);
                            arrows.setGravity(Gravity.CENTER);
                            String[] labels = {"\u25c0", "\u25b2", "\u25bc", "\u25b6"};
                            // Each pair is a column and row step in the same order as the arrow
                            // labels: left, up, down, right.
                            int[][] directions = {{-1, 0}, {0, -1}, {0, 1}, {1, 0}};
                            for (int i = 0; i < 4; i++) {
                                MarkText arrow = Games.option(sc, labels[i]);
                                int[] direction = directions[i];
                                arrow.setOnClickListener(v -> snake.turn(direction[0], direction[1]));
                                arrow.setMinHeight(0);
                                arrow.setPadding(0, 0, 0, 0);
                                LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(0,
                                        Ui.dp(sc, 58), 1f);
                                arrowParams.setMargins(Ui.dp(sc, 5), Ui.dp(sc, 10), Ui.dp(sc, 5), Ui.dp(sc, 6));
                                arrows.addView(arrow, arrowParams);
                            }
                            column.addView(arrows);
                            shell.setBody(column);
                            snake.setMinimumHeight(Ui.dp(sc, 200));
                            break;
                        }
                        case "words":
                            Games.words(0, 0, shell);
                            break;
                        default:
                            break;
                    }
                }
                custom = root;
            }
        }
        // Code-built pages clear current, so refresh and push treat them as having no scroll
        // position.
        if (custom != null) { current = null; return custom; }

        ScrollView s = new ScrollView(c);
        s.setFillViewport(true);
        s.setClipToPadding(false);
        s.setVerticalScrollBarEnabled(false);
        LinearLayout column = Ui.column(c);
        int pad = Ui.dp(c, 16);
        column.setPadding(pad, Ui.dp(c, 8), pad, Ui.dp(c, 36));
        s.addView(column);
        // Pages gets first chance at every page except "root", which always goes to this screen's
        // build.
        if (builders.containsKey(p)) builders.get(p).accept(this, column);
        else if (!"root".equals(p) && Pages.handles(p)) Pages.build(column, this, p);
        else build(p, column);
        current = s;
        if (Ui.motion(c)) Ui.stagger(column);      // skipped when motion is off
        return s;
    }

    /** Hook for subclasses; does nothing by default. */
    public void onShown() {}

    /** Rebuilds the visible page in place, keeping the scroll position. */
    public final void refresh() {
        // The offset is captured before the rebuild, because removing the views loses it.
        int y = current != null ? current.getScrollY() : 0;
        boolean was = ((SharedPreferences) prefs.sp).getBoolean("reduce_motion", false);
        if (page == null) page = "root";
        box.removeAllViews();
        current = null;
        box.addView(buildView(page));
        // Refresh is a state change, not navigation: rows appear at once
        // and the scroll position is kept.
        if (current != null) {
            // When reduce_motion is off, buildView has just started the row stagger, so each row's
            // animation is cancelled and reset here to show the rebuilt page fully drawn at once.
            if (!was) {
                View page = current.getChildAt(0);
                for (int i = 0; i < ((ViewGroup) page).getChildCount(); i++) {
                    View row = ((ViewGroup) page).getChildAt(i);
                    row.animate().cancel();
                    row.setAlpha(1f);
                    row.setTranslationY(0f);
                }
            }
            // Posted because the new ScrollView has no layout yet and would ignore an immediate
            // scroll.
            ScrollView sv = current; sv.post(() -> sv.scrollTo(0, y));
        }
    }

    // --- Navigation -----------------------------------------------------

    public final void push(String p) {
        // Drops any scroll restore still pending so it cannot apply to the page being opened.
        pendingY = -1;
        stack.push(page);
        // Saves the outgoing page's offset, or 0 for code-built pages, at the same depth as its
        // name on stack.
        scrolls.push(current != null ? current.getScrollY() : 0);
        show(p, true);
    }

    /** Returns true if there is anywhere to pop to. */
    public final boolean onBack() {
        // An empty stack means this screen is at its start page; the false result lets the caller
        // handle back itself.
        if (stack.isEmpty()) return false;
        // The scroll stack should never run out before the page stack, but an empty one falls back
        // to the top.
        int y = scrolls.isEmpty() ? 0 : scrolls.pop();
        pendingY = y;
        show(stack.pop(), false);
        // The scroll is requested twice: here after layout, and again through pendingY if
        // contentReady is called once the page content is ready.
        if (current != null) { ScrollView sv = current; sv.post(() -> sv.scrollTo(0, y)); }
        return true;
    }

    /** Back to this screen's root. */
    public final void toRoot() {
        stack.clear();
        scrolls.clear();
        // Already at root, the page is kept and simply scrolls back to the top.
        if (!"root".equals(page)) show("root", false);
        else if (current != null) current.smoothScrollTo(0, 0);
    }

    /** Applies a saved scroll position once the freshly built page is ready. */
    public final void contentReady() {
        // Reads and clears pendingY so each saved offset is applied at most once; 0 and -1 both
        // mean there is nothing to restore.
        int y = pendingY;
        pendingY = -1;
        if (y > 0 && current != null) {
            View v = current;
            v.post(() -> ((ScrollView) v).scrollTo(0, y));
        }
    }

    /**
     * Builds the target page and slides it in over the outgoing one,
     * which is removed once the animation ends.
     */
    public final void show(String p, boolean forward) {
        if (leave != null) leave.run();
        leave = null;
        page = p;
        current = null;  // the build must not see the outgoing page
        View incoming = buildView(p);
        // Only the top child is animated out; any older page still sliding out is removed by its
        // own end action.
        final View outgoing = box.getChildCount() > 0
                ? box.getChildAt(box.getChildCount() - 1) : null;
        box.addView(incoming, new FrameLayout.LayoutParams(-1, -1));
        activityUpdates();

        // The very first page has nothing to replace, so it appears without animation.
        if (outgoing == null) return;

        if (!Ui.motion(c)) {           // the outgoing page stays only to animate
            box.removeView(outgoing);
            return;
        }

        // Before box has been laid out its width is 0, so 400dp is used as the slide distance.
        int w = box.getWidth() == 0 ? Ui.dp(c, 400) : box.getWidth();
        // Forward pages slide in from a full width to the right; back moves bring the earlier page
        // in from a quarter width to the left, partly faded. With w = 1080 that is 1080px or
        // -270px.
        incoming.setTranslationX(forward ? w : -w * 0.25f);
        incoming.setAlpha(forward ? 1f : 0.6f);
        incoming.animate().translationX(0f).alpha(1f)
                .setDuration(320L).setInterpolator(new DecelerateInterpolator(2f)).start();
        outgoing.animate().translationX(forward ? -w * 0.25f : w).alpha(forward ? 0.5f : 1f)
                .setDuration(320L).setInterpolator(new DecelerateInterpolator(2f))
                .withEndAction(() -> box.removeView(outgoing))
                .start();
    }

    /**
     * Runs after every page change; the Ui.enter step is skipped while another of the activity's
     * screens is in front.
     */
    private void activityUpdates() {
        // Re-evaluate the secure flag for the new page.
        a.updateSecure();

        // Only when this screen is the active one.
        if (a.screens != null && a.screens[a.current] == this) {
            Ui.enter(a, page, this);
        }
    }

    // --- Shared building blocks ----------------------------------------

    /** Starts an intent, showing a toast if no app can handle it. */
    public final void openIntent(Intent i) {
        try {
            c.startActivity(i);
        } catch (Exception e) {
            Toast.makeText(c, R.string.no_app, Toast.LENGTH_SHORT).show();
        }
    }

    public final void call() {
        openIntent(new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:+15550100000")));
    }

    /**
     * Uri.encode escapes the message so spaces and symbols reach the chat link intact as its text
     * parameter.
     */
    public final void whatsapp(String message) {
        openIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(
                "https://wa.me/15550100000"
                        + "?text=" + Uri.encode(message))));
    }

    /**
     * The parameter c shadows the field, so ctx holds the activity and c is the column to add to;
     * a null subtitle leaves out the second line.
     */
    public final void subHeader(LinearLayout c, String title, String subtitle) {
        MainActivity ctx = this.c;
        LinearLayout header = Ui.row(ctx);
        header.addView(Ui.iconButton(ctx, R.drawable.ic_back_ios, v -> onBack()));
        c.addView(header, Ui.mlp(ctx, 4));
        c.addView(Ui.text(ctx, title, 30, R.color.on_surface, 800), Ui.mlp(ctx, 14));
        if (subtitle != null) {
            c.addView(Ui.text(ctx, subtitle, 14, R.color.on_surface_muted, 400),
                    Ui.mlp(ctx, 4));
        }
    }

    /**
     * Opens the named page (e.g. "settings"); when that page is already shown it is redrawn
     * instead, so a settings change shows at once.
     */
    public final void go(Object target) {
        String p = String.valueOf(target);
        if (p.equals(page)) refresh();
        else push(p);
    }

    // --- Names the pages use for the navigation above -------------------------------------

    /** Opens a named page of this screen ("premium", ...). */
    public final class Tabs {
        public void bookmark(String p) { go(p); }
    }

    public final Tabs tabs = new Tabs();

    /** Rebuilds the visible page (same as refresh). */
    public final void rebuild() { refresh(); }

    /** Sign-in, join, terms and the like, opened from a page of this screen. */
    public final void goPage(String p) { go(p); }

    /** Opens (or redraws) a sub page such as "focus", "premium" or "progress". */
    public final void openSub(String p) { go(p); }

    /** Opens a named page; the second argument is unused (null). */
    public final void navigate(String p, Object unused) { go(p); }

    /** Back one page; at the start page the activity goes back. */
    public final void back() {
        if (!onBack()) a.goBack();
    }

    public final void pop() { back(); }

    public final void callOffice() { call(); }

    public final void openWhatsApp() { whatsapp(Ui.t(c, "Hello, ", "\u0928\u092e\u0938\u094d\u0924\u0947, ")); }

    /** Pages pushed with their own builder, by name. */
    public final java.util.HashMap<String, java.util.function.BiConsumer<Screen, LinearLayout>> builders = new java.util.HashMap<>();

    /** Pushes a page drawn by the given builder (e.g. the next step of a guide). */
    public final void push(String title, java.util.function.BiConsumer<Screen, LinearLayout> builder) {
        String p = "page:" + title;
        builders.put(p, builder);
        push(p);
    }
}
