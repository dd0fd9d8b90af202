/*
 * Keeps the state behind four dashboard callbacks in one object: a host activity, a page screen
 * and two untyped slots, first and second. What the slots hold depends on which constructor built
 * the instance. done reads first as a JSONObject entry and second as Prefs. got draws into the
 * LinearLayout in second and falls back to the test id string in first. granted reads first as a
 * CompoundButton and second as Prefs, while pick reads second as a String array and first as
 * Prefs. Calling a callback on an instance built for another one fails at the cast.
 */
package com.selmerel.app;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.thefeenclasses.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

/** Callbacks used by the dashboard and its pages; each constructor serves one of the callbacks. */
public final class DashboardCallbacks implements TimePick.Done, Pages.Pick, MainActivity.Granted, Portal.Got {
	public final MainActivity host;
	public final Object first;
	public final Object second;
	public final Screen pageScreen;
	public DashboardCallbacks(CompoundButton button, MainActivity mainActivity, Prefs prefs, Screen screen) {
		this.first = button;
		this.host = mainActivity;
		this.second = prefs;
		this.pageScreen = screen;
	}

	public DashboardCallbacks(LinearLayout layout, MainActivity mainActivity, String testId, Screen screen) {
		this.second = layout;
		this.host = mainActivity;
		this.first = testId;
		this.pageScreen = screen;
	}

	public DashboardCallbacks(MainActivity mainActivity, JSONObject entry, Prefs prefs, Screen screen) {
		this.host = mainActivity;
		this.first = entry;
		this.second = prefs;
		this.pageScreen = screen;
	}

	/**
	 * General form for slot types the other constructors do not cover, such as the Prefs and
	 * String array that pick casts to.
	 */
	public DashboardCallbacks(Object first, Object second, MainActivity mainActivity, Screen screen) {
		this.first = first;
		this.second = second;
		this.host = mainActivity;
		this.pageScreen = screen;
	}

	@Override
	public final void done(int hour, int minute) {
		MainActivity mainActivity = this.host;
		// Runs with the picked time and asks for a subject in a single-line field. The hour and
		// minute are only handed on, together with the entry, Prefs and screen, to the Add
		// button's handler, which reads the field when pressed.
		EditText addField = Pages.field(mainActivity, Ui.t(mainActivity, "Subject or chapter", "विषय वा पाठ"), 16.0f, 600);
		addField.setSingleLine(true);
		FrameLayout frameLayout = new FrameLayout(mainActivity);
		frameLayout.setPadding(Ui.dp(mainActivity, 22.0f), Ui.dp(mainActivity, 8.0f), Ui.dp(mainActivity, 22.0f), 0);
		frameLayout.addView(addField);
		MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(mainActivity);
		materialAlertDialogBuilder.setTitle(Ui.t(mainActivity, "What will you study?", "के पढ्ने?"));
		materialAlertDialogBuilder.setView(frameLayout);
		materialAlertDialogBuilder.setPositiveButton(Ui.t(mainActivity, "Add", "\u0925\u092a\u094d\u0928\u0941\u0939\u094b\u0938\u094d"), new PlannerSaveClick(addField, (JSONObject) this.first, hour, minute, (Prefs) this.second, this.pageScreen));
		materialAlertDialogBuilder.setNegativeButton(Ui.t(mainActivity, "Cancel", "रद्द"), null);
		materialAlertDialogBuilder.show();
		// Posted to the field's queue so it runs after the dialog has been shown and the field
		// attached.
		addField.post(new PagesShowKeyboardRunnable(addField, this.pageScreen, 1));
	}

	@Override
	public final void got(JSONObject result, JSONArray fallbackQuestions) {
		JSONArray questions;
		// Test details may be nested under "test"; when they are, title and id come from that
		// object, otherwise from the top-level keys given to Ui.str.
		Object test = result.opt("test");
		boolean hasTest = test instanceof JSONObject;
		String title;
		MainActivity mainActivity = this.host;
		if (hasTest) {
			title = Ui.str((JSONObject) test, "title");
		} else {
			title = Ui.str(result, "title", "test");
		}
		// No heading is added when the title is empty.
		boolean isEmpty = title.isEmpty();
		LinearLayout container = (LinearLayout) this.second;
		if (!isEmpty) {
			container.addView(Ui.text(mainActivity, title, 18.0f, R.color.on_surface, 700), Ui.mlp(mainActivity, 6));
		}
		if (result.optBoolean("awaiting_marks")) {
			container.addView(Ui.pill(mainActivity, Ui.t(mainActivity, "Written answers are being marked", "\u0932\u0947\u0916\u0947\u0915\u093e \u0909\u0924\u094d\u0924\u0930 \u091c\u093e\u0901\u091a \u0939\u0941\u0901\u0926\u0948\u091b"), 440237017, -12747815), new TestLayoutParams(4, mainActivity));
		}
		// -1 stands for a missing percent; the percent pill below needs percent >= 0, so a real 0
		// still shows "0%".
		double percent = result.has("percent") ? result.optDouble("percent") : -1.0d;
		LinearLayout scoreRow = Ui.row(mainActivity);
		// A score pill reads, for example, "7 / 10" with score 7 and total 10, or just "7" without
		// total, each number formatted by Ui.trim$1. Its colours still come from percent, which
		// may be -1.
		if (result.has("score")) {
			scoreRow.addView(Ui.pill(mainActivity, Ui.trim$1(result.optDouble("score")) + (result.has("total") ? " / " + Ui.trim$1(result.optDouble("total")) : ""), Ui.scoreBg(percent), Ui.scoreFg(percent)));
		}
		// The percent pill appears only when there is no score, after an 8dp blank spacer;
		// Math.round turns 66.6 into "67%".
		if (percent >= 0.0d && !result.has("score")) {
			scoreRow.addView(new View(mainActivity), new LinearLayout.LayoutParams(Ui.dp(mainActivity, 8.0f), 1));
			scoreRow.addView(Ui.pill(mainActivity, Math.round(percent) + "%", Ui.scoreBg(percent), Ui.scoreFg(percent)));
		}
		container.addView(scoreRow, Ui.mlp(mainActivity, 10));
		String testId = test instanceof JSONObject ? Ui.str((JSONObject) test, "id") : Ui.str(result, "test_id");
		// A missing id falls back to the id given to the constructor, so the practice button below
		// receives it.
		if (testId.isEmpty()) {
			testId = (String) this.first;
		}
		String practiceFrom = Ui.str(result, "practice_from");
		Screen screen = this.pageScreen;
		// Practice is offered only to non-parents, and only when practice_open is true or
		// practice_from parses to a positive time that has already passed.
		if (!Ui.isParent(screen) && (result.optBoolean("practice_open") || (!practiceFrom.isEmpty() && Exam.parseTime(practiceFrom) > 0 && System.currentTimeMillis() >= Exam.parseTime(practiceFrom)))) {
			View button = Ui.button(mainActivity, Ui.t(mainActivity, "Practice this test again", "यो टेस्ट फेरि अभ्यास गर्नुहोस्"), false);
			button.setOnClickListener(new NavClickListener(screen, testId, 6));
			container.addView(button, Ui.mlp(mainActivity, 12));
		}
		// Questions inside the result take precedence over the fallback array. With neither, or an
		// empty list, an empty-state notice ends the rendering after the header, score and
		// practice button.
		JSONArray ownQuestions = result.optJSONArray("questions");
		if (ownQuestions != null) {
			questions = ownQuestions;
		} else {
			questions = fallbackQuestions;
		}
		if (questions == null || questions.length() == 0) {
			container.addView(Ui.empty(R.drawable.ic_quiz, mainActivity, Ui.t(mainActivity, "Answers are not shown for this test yet.", "\u092f\u094b \u091f\u0947\u0938\u094d\u091f\u0915\u093e \u0909\u0924\u094d\u0924\u0930 \u0905\u091d\u0948 \u0926\u0947\u0916\u093e\u0907\u090f\u0915\u094b \u091b\u0948\u0928\u0964")), Ui.mlp(mainActivity, 14));
			return;
		}
		for (int i = 0; i < questions.length(); i++) {
			JSONObject question = questions.optJSONObject(i);
			// Non-object entries are skipped, but numbering still uses the index, so without n a
			// skipped entry leaves a gap in the numbers.
			if (question != null) {
				LinearLayout card = Ui.card(mainActivity);
				int dp = Ui.dp(mainActivity, 16.0f);
				card.setPadding(dp, dp, dp, dp);
				boolean written = "written".equals(Ui.str(question, "type"));
				boolean right = true;
				// A written question counts as right only when your_marks is above 0, with a
				// missing value read as 0. Other types use the correct flag, false when absent.
				if (written) {
					if (!(question.optDouble("your_marks", 0.0d) > 0.0d)) {
						right = false;
					}
				} else {
					right = question.optBoolean("correct");
				}
				LinearLayout header = Ui.row(mainActivity);
				MarkText text = Ui.text(mainActivity, "", 15.0f, R.color.on_surface, 700);
				// The number is n when present, else the 1-based position: the third entry without
				// n shows "3. ".
				text.setText(VirtualClass.tex(mainActivity, (question.has("n") ? question.optInt("n") : i + 1) + ". " + Ui.str(question, "question", "text")));
				UiShortcuts.m(0, -2, 1.0f, header, text);
				// Pill text for written questions is "Marking" while your_marks is null, else
				// "your/total" marks; other questions get a tick or a cross. Colours cover three
				// cases: right, wrong and marked, and written but unmarked. The last case reuses
				// the colours of the awaiting_marks notice.
				View pill = Ui.pill(mainActivity, written ? question.isNull("your_marks") ? Ui.t(mainActivity, "Marking", "\u091c\u093e\u0901\u091a \u0939\u0941\u0901\u0926\u0948") : Ui.trim$1(question.optDouble("your_marks")) + "/" + Ui.trim$1(question.optDouble("marks")) : right ? "✓" : "✗", right ? 437691258 : (!written || !question.isNull("your_marks")) ? 449993534 : 440237017, right ? -15293574 : (!written || !question.isNull("your_marks")) ? -2991298 : -12747815);
				header.addView(pill, new TestLayoutParams(5, mainActivity));
				card.addView(header);
				JSONArray options = question.optJSONArray("options");
				if (options != null) {
					for (int j = 0; j < options.length(); j++) {
						Object option = options.opt(j);
						// Plain options are lettered A, B, C... by position
						String key = option instanceof JSONObject ? Ui.str((JSONObject) option, "key", "id", "letter") : String.valueOf((char) (j + 65));
						// A plain option shows its own string value; an object option takes its
						// key and text from the listed fields.
						String label = option instanceof JSONObject ? Ui.str((JSONObject) option, "text", "label", "value") : String.valueOf(option);
						// An option matches the student's choice or the correct one either by key,
						// ignoring case, or by exact label text. Correct styling wins over chosen
						// styling, so a correctly chosen option is green with a tick.
						boolean chosen = key.equalsIgnoreCase(Ui.str(question, "your_option")) || label.equals(Ui.str(question, "your_option"));
						boolean correct = key.equalsIgnoreCase(Ui.str(question, "correct_option")) || label.equals(Ui.str(question, "correct_option"));
						MarkText optionText = Ui.text(mainActivity, "", 14.0f, correct ? R.color.success : chosen ? R.color.danger : R.color.on_surface, correct || chosen ? 700 : 400);
						optionText.setText(VirtualClass.texIf(mainActivity, key + ".  " + label + (correct ? "  ✓" : chosen ? "  ✗" : "")));
						optionText.setBackground(Ui.rounded(correct ? 337027962 : chosen ? 349330238 : 0, Ui.dp(mainActivity, 10.0f)));
						optionText.setPadding(Ui.dp(mainActivity, 10.0f), Ui.dp(mainActivity, 8.0f), Ui.dp(mainActivity, 10.0f), Ui.dp(mainActivity, 8.0f));
						// The first option gets a 10dp top margin to set it off from the header;
						// later ones get 4dp.
						card.addView(optionText, Ui.mlp(mainActivity, j == 0 ? 10 : 4));
					}
				}
				// Only written and numeric questions show the student's own answer; numeric ones
				// prefer your_value over your_answer. Its colour follows right.
				String answer = written ? Ui.str(question, "your_answer") : "numeric".equals(Ui.str(question, "type")) ? Ui.str(question, "your_value", "your_answer") : "";
				if (!answer.isEmpty()) {
					TextView answerText = Ui.text(mainActivity, "", 14.0f, right ? R.color.success : R.color.danger, 600);
					answerText.setText(VirtualClass.texIf(mainActivity, UiShortcuts.m(mainActivity, "Your answer: ", "तपाईंको उत्तर: ", new StringBuilder(), answer)));
					card.addView(answerText, Ui.mlp(mainActivity, 8));
				}
				String correctAnswer = Ui.str(question, "correct_answer", "right_answer");
				// The correct answer is shown only when the question was not answered right.
				if (!correctAnswer.isEmpty() && !right) {
					TextView correctText = Ui.text(mainActivity, "", 14.0f, R.color.success, 600);
					correctText.setText(VirtualClass.texIf(mainActivity, UiShortcuts.m(mainActivity, "Correct answer: ", "सही उत्तर: ", new StringBuilder(), correctAnswer)));
					card.addView(correctText, Ui.mlp(mainActivity, 4));
				}
				String feedback = Ui.str(question, "feedback", "explanation");
				if (!feedback.isEmpty()) {
					TextView feedbackText = Ui.text(mainActivity, "", 13.5f, R.color.on_surface_muted, 400);
					feedbackText.setLineSpacing(0.0f, 1.25f);
					feedbackText.setText(VirtualClass.texIf(mainActivity, feedback));
					card.addView(feedbackText, Ui.mlp(mainActivity, 6));
				}
				container.addView(card, Ui.mlp(mainActivity, 12));
			}
		}
	}

	@Override
	public final void granted(boolean allowed) {
		// A refusal turns the switch back off. On approval a time picker opens at the saved
		// reminder time, or 18:00 when none is stored.
		if (!allowed) {
			((CompoundButton) this.first).setChecked(false);
			return;
		}
		MainActivity mainActivity = this.host;
		Ui.show(mainActivity, Ui.t(mainActivity, "Study reminder time", "पढ्ने समय"), ((SharedPreferences) ((Prefs) this.second).sp).getInt("reminder_h", 18), ((SharedPreferences) ((Prefs) this.second).sp).getInt("reminder_m", 0), new GpaCallbacks((Prefs) this.second, mainActivity, this.pageScreen, 4));
	}

	@Override
	public final void pick(int index) {
		// The option picked by index must parse as an integer; otherwise NumberFormatException is
		// thrown before anything is saved. apply updates the in-memory preferences at once, so the
		// refreshes that follow read the new goal.
		int goal = Integer.parseInt(((String[]) this.second)[index]);
		((SharedPreferences) ((Prefs) this.first).sp).edit().putInt("daily_goal", goal).apply();
		MainActivity mainActivity = this.host;
		Screen screen = this.pageScreen;
		// Other screens are refreshed first, then this one.
		mainActivity.refreshOthers(screen);
		screen.refresh();
	}
}
