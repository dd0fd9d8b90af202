/*
 * The GPA calculator page (marks or letter grades per subject, credit-weighted, NEB scale) and the
 * attendance month view that shares its callbacks. The sum itself runs in TaskRunnable kind 0;
 * letter picks go through DialogClickListener kind 0 and GpaCallbacks kind 0.
 */
package com.selmerel.app;

import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.thefeenclasses.app.R;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

public final class Gpa {
    /**
     * Holds one GPA subject row: its name, picked letter index and input views.
     */
    public static final class Row {
        public String name;
        public int letter;
        public MarkText grade;
        public EditText value;
        public EditText credit;
    }

    static final String[][] SUBJECTS = {{"English", "अंग्रेजी"}, {"Nepali", "नेपाली"}, {"Mathematics", "गणित"},
            {"Science", "विज्ञान"}, {"Social Studies", "सामाजिक"}, {"Optional Maths", "ऐच्छिक गणित"}};

    /** Page "gpa": mode chips, the summary card and one row per subject. */
    public static void page(Screen s, LinearLayout root) {
        MainActivity a = s.c;
        s.subHeader(root, Ui.t(a, "GPA calculator", "GPA क्यालकुलेटर"), Ui.t(a, "NEB grading, credit-weighted", "NEB ग्रेडिङ, क्रेडिटअनुसार"));
        LinearLayout modes = Ui.row(a);
        MarkText marks = Ui.chip(a, Ui.t(a, "By marks", "अंकबाट"), Ui.byMarks);
        marks.setOnClickListener(new ActionClickListener(0, s));
        MarkText letters = Ui.chip(a, Ui.t(a, "By letter grade", "ग्रेडबाट"), !Ui.byMarks);
        letters.setOnClickListener(new ActionClickListener(29, s));
        modes.addView(marks, Ui.wlp(a, 0));
        modes.addView(letters, Ui.wlp(a, 8));
        root.addView(modes, Ui.mlp(a, 12));
        LinearLayout sum = Ui.card(a);
        sum.setGravity(Gravity.CENTER_HORIZONTAL);
        sum.setPadding(Ui.dp(a, 18), Ui.dp(a, 18), Ui.dp(a, 18), Ui.dp(a, 18));
        MarkText gpa = Ui.textC(a, "–", 48, Ui.accentText(a), 800);
        MarkText sub = Ui.text(a, "", 14, R.color.on_surface_muted, 600);
        sum.addView(gpa);
        sum.addView(sub);
        root.addView(sum, Ui.mlp(a, 14));
        ArrayList<Row> rows = new ArrayList<>();
        TaskRunnable task = new TaskRunnable(rows, gpa, a, sub, 0);
        LinearLayout list = Ui.card(a);
        list.setPadding(Ui.dp(a, 14), Ui.dp(a, 8), Ui.dp(a, 14), Ui.dp(a, 8));
        for (String[] n : SUBJECTS) {
            Row r = new Row();
            r.name = Ui.t(a, n[0], n[1]);
            LinearLayout line = Ui.row(a);
            line.setGravity(Gravity.CENTER_VERTICAL);
            line.addView(Ui.text(a, r.name, 15, R.color.on_surface, 600), new LinearLayout.LayoutParams(0, -2, 1));
            r.value = Pages.field(a, Ui.t(a, "Marks", "अंक"), 15, 600);
            r.value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            r.value.addTextChangedListener(new FieldWatcher(0, task));
            if (Ui.byMarks) line.addView(r.value, new LinearLayout.LayoutParams(Ui.dp(a, 70), -2));
            r.grade = Ui.chip(a, Ui.LETTERS[0], false);
            if (!Ui.byMarks) r.grade.setOnClickListener(new DialogClickListener(s, r, r.grade, task, 0));
            line.addView(r.grade, Ui.wlp(a, 8));
            r.credit = Pages.field(a, Ui.t(a, "Credit", "क्रेडिट"), 15, 600);
            r.credit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            r.credit.setText("4");
            r.credit.addTextChangedListener(new FieldWatcher(0, task));
            line.addView(r.credit, new LinearLayout.LayoutParams(Ui.dp(a, 60), -2));
            list.addView(line, Ui.mlp(a, 4));
            rows.add(r);
        }
        root.addView(list, Ui.mlp(a, 14));
        task.run();
    }

    /** Attendance month view (page "p:attend"): stats, month grid and legend from the reply. */
    public static void fillAttendance(MainActivity c, LinearLayout body, Calendar month, JSONObject data) {
        new GpaCallbacks(c, body, month, 1).got(data, null);
    }
}
