/*
 * Builds two screens from one class: with classId 0 a home hub that depends on the user's role,
 * and otherwise a personal "You" tab. build picks the screen from classId. The hub path reads the
 * account JSON from a.me() and branches first on signed-out, then on the "role" field, adding
 * cards and grids whose rows call go with a route name. Both paths share profile for the gradient
 * header and section for headings, and the hub ends with account unless it returned early. onShown
 * refreshes the account on the hub only and calls rebuild when that succeeds, so the hub is
 * redrawn from fresh JSON.
 */
package com.selmerel.app;

import android.view.Gravity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.thefeenclasses.app.R;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/** Hub tab - role-aware; also builds the You tab when classId is not 0. */
public final class HubScreen extends Screen {
	
	/**
	 * Appends hub views to layout in one of three shapes. With no account it shows a sign-in
	 * pitch. Students get a page that starts with tests. Then every role gets a profile header,
	 * role-specific grids and the account card. Every branch navigates
	 * only through route strings passed to go, and counts and links come only from the JSON
	 * already held in me.
	 */
	private void buildHub(String s, LinearLayout layout) {
		        // Read once. Every branch below uses this snapshot, so newer data appears only
		        // after onShown's refresh triggers a rebuild.
		        JSONObject me = a.me();
		        // Added before any role check, so signed-out users and the non-student roles keep
		        // this header; the student branch clears it again.
		        layout.addView(Ui.largeHeader(c, Ui.t(c, "Your LUMA account", "तपाईंको LUMA खाता"), "My LUMA"), Ui.mlp(c, 8));
		        // Signed-out path. It builds the whole page from fixed text and returns before any
		        // field of me is read, since me is null here.
		        if (me == null) {
		         LinearLayout hero = Ui.column(c);
		         // Uses the same three-stop gradient, 26dp radius and TL_BR orientation as the
		         // profile header, so the signed-out card matches the signed-in one.
		         hero.setBackground(Ui.gradient(new int[]{-15853010, -15061688, -14005126}, Ui.dp(c, 26), GradientDrawable.Orientation.TL_BR));
		         int hp = Ui.dp(c, 22);
		         hero.setPadding(hp, hp, hp, hp);
		         hero.addView(Ui.markTile(c, 56));
		         MarkText ht = Ui.textC(c, Ui.t(c, "Your classes, in your pocket", "तपाईंको कक्षा, तपाईंको हातमा"), 22, 0xFFFFFFFF, 800);
		         hero.addView(ht, Ui.mlp(c, 16));
		         TextView hb = Ui.textC(c, Ui.t(c, "Sign in to take tests, see homework, assignments, attendance and results, and chat with your class.", "लगइन गरेर टेस्ट दिनुहोस्, गृहकार्य, असाइनमेन्ट, हाजिरी र नतिजा हेर्नुहोस्, कक्षासँग कुरा गर्नुहोस्।"), 14, -2827030, 400);
		         hero.addView(hb, Ui.mlp(c, 6));
		         MaterialButton signin = Ui.button(c, Ui.t(c, "Sign in", "लगइन"), true);
		         // This button and the teacher portal row below both route to "login". The join
		         // button and the new-teacher row both route to "join", so one sign-up flow serves
		         // every role.
		         signin.setOnClickListener((View v) -> { go("login"); });
		         hero.addView(signin, Ui.mlp(c, 18));
		         MaterialButton joinBtn = Ui.button(c, Ui.t(c, "New? Join with your LUMA code", "नयाँ? LUMA कोडले जोडिनुहोस्"), false);
		         // A translucent white tint with white text marks this as the secondary action on
		         // the gradient, beside the filled sign-in button.
		         joinBtn.setBackgroundTintList(ColorStateList.valueOf(0x22FFFFFF));
		         joinBtn.setTextColor(0xFFFFFFFF);
		         joinBtn.setOnClickListener((View v) -> { go("join"); });
		         hero.addView(joinBtn, Ui.mlp(c, 10));
		         layout.addView(hero, Ui.mlp(c, 14));

		         LinearLayout be = Ui.card(c);
		         // The three numbered rows pass null for both the trailing view and the click
		         // handler, so they are fixed instructions with no navigation.
		         be.addView(Ui.listRow(c, R.drawable.ic_key, -1535701, Ui.t(c, "1. Get your code", "१. कोड लिनुहोस्"), Ui.t(c, "The LUMA office gives each student, parent and teacher a one-time code.", "LUMA अफिसले एक पटकको कोड दिन्छ।"), null, null));
		         be.addView(Ui.divider(c));
		         be.addView(Ui.listRow(c, R.drawable.ic_verified, -12747815, Ui.t(c, "2. Verify your email", "२. इमेल प्रमाणित गर्नुहोस्"), Ui.t(c, "Open the link LUMA sends to your Gmail.", "Gmail मा आएको लिंक खोल्नुहोस्।"), null, null));
		         be.addView(Ui.divider(c));
		         be.addView(Ui.listRow(c, R.drawable.ic_shield, -15293574, Ui.t(c, "3. Get approved", "३. स्वीकृति पाउनुहोस्"), Ui.t(c, "The office approves you and you get the Verified tick.", "अफिसले स्वीकृत गरेपछि Verified चिन्ह आउँछ।"), null, null));
		         layout.addView(be, Ui.mlp(c, 14));

		         layout.addView(section(Ui.t(c, "For teachers", "शिक्षकका लागि")));
		         LinearLayout bt = Ui.card(c);
		         bt.addView(Ui.listRow(c, R.drawable.ic_school, -15293574, Ui.t(c, "Teacher portal", "शिक्षक पोर्टल"), Ui.t(c, "Sign in with your teacher account: attendance, tests, homework, notices", "शिक्षक खाताले लगइन: हाजिरी, टेस्ट, गृहकार्य, सूचना"), null, (View v) -> { go("login"); }));
		         bt.addView(Ui.divider(c));
		         bt.addView(Ui.listRow(c, R.drawable.ic_key, -1535701, Ui.t(c, "New teacher? Join with your code", "नयाँ शिक्षक? कोडले जोडिनुहोस्"), Ui.t(c, "Use the teacher code from the LUMA office", "LUMA अफिसबाट पाएको शिक्षक कोड"), null, (View v) -> { go("join"); }));
		         layout.addView(bt);

		         TextView shared = Ui.text(c, Ui.t(c, "One account works in this app and on both LUMA websites.", "एउटै खाता यो एप र दुवै LUMA वेबसाइटमा चल्छ।"), 12.5f, R.color.on_surface_muted, 400);
		         // Gravity 17 is Gravity.CENTER, which centres the footer note under the cards.
		         shared.setGravity(Gravity.CENTER);
		         shared.setPadding(0, Ui.dp(c, 14), 0, 0);
		         layout.addView(shared);
		         // Returning here keeps the account card, with its sign-out and password rows, off
		         // the signed-out page.
		         return;
		        }
		        // A missing role field is treated as "student", so an account without a role gets
		        // the student layout.
		        String role = me.optString("role", "student");

		        if ("student".equals(role)) {
		         // Clears everything added so far, including the header from the top of the
		         // method, so the student hub opens with the tests list instead.
		         layout.removeAllViews();
		         // Ui.tests fills the cleared layout first. The More label and the results card
		         // are appended after whatever it adds.
		         Ui.tests(this, layout, true);

		         LinearLayout results = Ui.card(c);
		         results.addView(Ui.listRow(c, R.drawable.ic_chart, -2991298, Ui.t(c, "Results and marksheet", "नतिजा र मार्कसिट"), Ui.t(c, "All your marks and MCQ scores", "सबै अंक र MCQ स्कोर"), null, (View v) -> { go("results"); }));
		         results.addView(Ui.divider(c));
		         results.addView(Ui.listRow(c, R.drawable.ic_quiz, -8626945, Ui.t(c, "Self-test", "Self-test (आफैं जाँच)"), Ui.t(c, "Practice any chapter from your books, instant marks", "पुस्तकको जुनसुकै पाठ अभ्यास, तुरुन्त अंक"), null, (View v) -> { go("selftest"); }));
		         results.addView(Ui.divider(c));
		         results.addView(Ui.listRow(c, R.drawable.ic_help, -1535701, Ui.t(c, "How to take a test", "टेस्ट कसरी दिने"), Ui.t(c, "Simple steps in English and Nepali", "अंग्रेजी र नेपालीमा सजिला चरण"), null, (View v) -> { go("test_guide"); }));
		         layout.addView(Ui.sectionLabel(c, Ui.t(c, "More", "थप")), Ui.mlp(c, 20));
		         layout.addView(results, Ui.mlp(c, 6));

		         // Students then go on to the profile, link and grid code below (the default case)
		         // and the shared account card.
		        }

		        // Students reach this line below their tests; every other role starts here with the
		        // profile header.
		        layout.addView(profile(this, me), Ui.mlp(c, 14));

		        /* Account-linked people with optional manual-code fallback. */
		        boolean studentKid = "parent".equals(role), studentParent = "student".equals(role);
		        // Stays null when there is nothing to show, which makes the addView after this
		        // block a no-op.
		        ViewGroup idCard = null;
		        if (studentKid || studentParent) {
		         // Parents read "children" and others read "parents". org.json's optJSONArray
		         // returns null when the key is missing or is not an array, and the null checks
		         // below cover that case.
		         JSONArray linked = me.optJSONArray(studentKid ? "children" : "parents");
		         LinearLayout codeCard = null;
		         // Only the non-parent case asks Ui.parentCodes for a card. For parents codeCard
		         // stays null, so the block depends on the linked array alone.
		         if (!studentKid) codeCard = Ui.parentCodes(this, me);
		         // The column is built only when at least one link exists or a code card came
		         // back. With an empty array and no code card, nothing is added.
		         if ((linked != null && linked.length() > 0) || codeCard != null) {
		          idCard = Ui.column(c);
		          if (linked != null && linked.length() > 0) {
		           // The heading follows the same flag: "Linked children" for parents, "Linked
		           // parent" otherwise.
		           idCard.addView(section(studentKid ? Ui.t(c, "Linked children", "जोडिएका बच्चा") : Ui.t(c, "Linked parent", "जोडिएका अभिभावक")));
		           LinearLayout mine = Ui.card(c);
		           for (int u = 0; u < linked.length(); u++) {
		            JSONObject l = linked.optJSONObject(u);
		            // Null entries in the array are skipped and get neither a row nor a divider.
		            if (l == null) continue;
		            // A divider is added only when a row is already present, so dividers fall
		            // between rows and a skipped entry never leaves two in a row.
		            if (mine.getChildCount() > 0) mine.addView(Ui.divider(c));
		            String detail = "";
		            // The literal text "null" counts as no value, because optString can return
		            // that text for a JSON null. An empty class then leaves the row without a
		            // subtitle.
		            if (studentKid) { detail = l.optString("class", ""); if ("null".equals(detail)) detail = ""; }
		            else {
		             // A linked parent's subtitle is the relation. An empty or "null" relation
		             // falls back to the word Parent, so parent rows always have a subtitle.
		             detail = l.optString("relation", "");
		             if ("null".equals(detail) || detail.isEmpty()) detail = Ui.t(c, "Parent", "अभिभावक");
		            }
		            // Child rows open the "children" route. Parent rows get a null click handler
		            // and only display the person.
		            mine.addView(Ui.listRow(c,
		             studentKid ? R.drawable.ic_child : R.drawable.ic_person, -12747815,
		             l.optString("name"), detail.isEmpty() ? null : detail, null,
		             studentKid ? (View v) -> { go("children"); } : null));
		           }
		           // The note goes into the same card after a last divider, so it reads as the
		           // footer under the final person row.
		           TextView note = Ui.text(c, studentKid
		            ? Ui.t(c, "Your login and your child's login are separate, with their own passwords. The LUMA office links them, and only the office can change the link.", "तपाईं र बच्चाको लगइन छुट्टाछुट्टै छ, पासवर्ड पनि फरक। LUMA अफिसले जोड्छ, लिंक अफिसले मात्र बदल्न सक्छ।")
		            : Ui.t(c, "Your parent has a separate login and password, linked by the LUMA office. They can follow your tests, results and attendance.", "अभिभावकको छुट्टै लगइन र पासवर्ड छ, LUMA अफिसले जोडेको। उहाँले टेस्ट, नतिजा र हाजिरी हेर्न सक्नुहुन्छ।"),
		            12.5f, R.color.on_surface_muted, 400);
		           // 16dp side padding lines the note up with the list rows, and 14dp at the
		           // bottom closes the card.
		           note.setPadding(Ui.dp(c, 16), Ui.dp(c, 10),
		            Ui.dp(c, 16), Ui.dp(c, 14));
		           mine.addView(Ui.divider(c));
		           mine.addView(note);
		           idCard.addView(mine, Ui.mlp(c, 2));
		           // When links exist, the code card goes below the linked card with a wider gap.
		           if (codeCard != null) idCard.addView(codeCard, Ui.mlp(c, 14));
		          } else {
		           // Reached only when linked is empty or missing, and the outer condition then
		           // guarantees codeCard is not null.
		           idCard.addView(codeCard);
		          }
		         }
		        }

		        if (idCard != null) layout.addView(idCard, Ui.mlp(c, 4));

		        // A missing counts object becomes an empty one, so every counts.optInt below
		        // yields 0 instead of failing. For example, with no "exams_due" the parent tile
		        // reads "0 due".
		        JSONObject counts = me.optJSONObject("counts");
		        if (counts == null) counts = new JSONObject();
		        // Defaults to 0 when absent. A value of 0 or less hides the unread text in every
		        // row that shows it.
		        int unread = me.optInt("unread_messages");

		        // Roles are matched as exact strings, and anything other than parent, teacher or
		        // admin, students too, falls to the default case.
		        switch (role) {
		            case "parent": {
		                layout.addView(section(Ui.t(c, "Your children", "तपाईंका बच्चा")));
		                // A two-column grid of four tiles. The due subtitles append the raw count,
		                // so 0 reads "0 due" here, unlike the due() helper used in the default
		                // case.
		                View pg = Ui.grid(c, 2,
		                    Ui.tile(c, R.drawable.ic_child, -12747815, Ui.t(c, "Progress charts", "प्रगति चार्ट"), Ui.t(c, "Homework, tests, attendance, fees", "गृहकार्य, टेस्ट, हाजिरी, शुल्क"), (View v) -> { go("children"); }),
		                    Ui.tile(c, R.drawable.ic_quiz, -7447594, Ui.t(c, "Tests & results", "टेस्ट र नतिजा"), counts.optInt("exams_due") + Ui.t(c, " due", " बाँकी"), (View v) -> { go("exams"); }),
		                    Ui.tile(c, R.drawable.ic_book, -1535701, Ui.t(c, "Homework", "गृहकार्य"), counts.optInt("homework_due") + Ui.t(c, " due", " बाँकी"), (View v) -> { go("homework"); }),
		                    Ui.tile(c, R.drawable.ic_attendance, -15293574, Ui.t(c, "Attendance", "हाजिरी"), Ui.t(c, "Day by day", "दिनदिनै"), (View v) -> { go("attendance"); })
		                );
		                layout.addView(pg, Ui.mlp(c, 2));
		                /* Message + quick-jump cards for parent */
		                LinearLayout qj = Ui.card(c);
		                // The subtitle is null when nothing is unread, leaving a title-only row.
		                // With 3 unread it reads "3 unread".
		                qj.addView(Ui.listRow(c, R.drawable.ic_chat, ContextCompat.getColor(c, R.color.navy), Ui.t(c, "Message teachers", "शिक्षकलाई सन्देश"), unread > 0 ? unread + Ui.t(c, " unread", " नपढेका") : null, null, (View v) -> { go("chat"); }));
		                qj.addView(Ui.divider(c));
		                qj.addView(Ui.listRow(c, R.drawable.ic_bell, -2991298, Ui.t(c, "Alerts", "सूचना"), null, null, (View v) -> { go("notifications"); }));
		                qj.addView(Ui.divider(c));
		                qj.addView(Ui.listRow(c, R.drawable.ic_grid, -9748576, Ui.t(c, "Gallery", "ग्यालेरी"), Ui.t(c, "Your child's chapters as pictures", "बच्चाका च्यापटर चित्रमा"), null, (View v) -> { go("all_gallery"); }));
		                qj.addView(Ui.divider(c));
		                // Parents and the default case both have a pay row routing to "pay".
		                // Teachers and admins have none.
		                qj.addView(Ui.listRow(c, R.drawable.ic_key, -15293574, Ui.t(c, "Pay fees", "शुल्क तिर्नुहोस्"), Ui.t(c, "LUMA bank QR codes, save to your phone", "LUMA को बैंक QR, फोनमा सेभ गर्न मिल्ने"), null, (View v) -> { go("pay"); }));
		                layout.addView(qj, Ui.mlp(c, 14));
		                break;
		            }
		            case "teacher":
		            case "admin": {
		                layout.addView(section(Ui.t(c, "Teaching", "शिक्षण")));
		                /* Questions, results and homework live here. */
		                LinearLayout qTile = "admin".equals(role)
		                    /* Admin teaches AND adds questions */
		                    ? Ui.tile(c, R.drawable.ic_add, -1535701, Ui.t(c, "Create test", "टेस्ट बनाउनुहोस्"), Ui.t(c, "MCQ and long questions", "MCQ र लामो प्रश्न"), (View v) -> { go("teach_create"); })
		                    /* Teacher requests a test */
		                    : Ui.tile(c, R.drawable.ic_assignment, -1535701, Ui.t(c, "Request a test", "टेस्ट अनुरोध"), Ui.t(c, "The LUMA team prepares the questions", "प्रश्न LUMA टिमले बनाउँछ"), (View v) -> { go("assignments"); });
		                // The count appears only when at least one answer is waiting. For example,
		                // 5 gives "5 answers to check", while 0 falls back to the general
		                // subtitle.
		                String tasksSub = counts.optInt("to_check") > 0
		                    ? counts.optInt("to_check") + Ui.t(c, " answers to check", " उत्तर जाँच्न बाँकी")
		                    : Ui.t(c, "View questions, results", "प्रश्न र नतिजा हेर्नुहोस्");
		                // Six tiles in two columns. The attendance and discussion subtitles switch
		                // between a count and a plain prompt, the same way tasksSub does.
		                View tg = Ui.grid(c, 2, qTile,
		                    Ui.tile(c, R.drawable.ic_quiz, -7447594, Ui.t(c, "Tests & questions", "टेस्ट र प्रश्न"), tasksSub, (View v) -> { go("tests"); }),
		                    Ui.tile(c, R.drawable.ic_book, -12747815, Ui.t(c, "Homework", "गृहकार्य"), Ui.t(c, "Set work, see who finished", "काम दिनुहोस्, कसले सक्यो"), (View v) -> { go("homework"); }),
		                    Ui.tile(c, R.drawable.ic_attendance, -15293574, Ui.t(c, "Attendance", "हाजिरी"),
		                        counts.optInt("attendance_to_mark") > 0
		                            ? counts.optInt("attendance_to_mark") + Ui.t(c, " groups not marked today", " समूह आज बाँकी")
		                            : Ui.t(c, "Mark today's groups", "आजको हाजिरी"), (View v) -> { go("attendance"); }),
		                    Ui.tile(c, R.drawable.ic_campaign, -2991298, Ui.t(c, "Notices", "सूचना"), Ui.t(c, "Tell your classes", "कक्षालाई जानकारी"), (View v) -> { go("batch_notice"); }),
		                    Ui.tile(c, R.drawable.ic_chat, -14269589, Ui.t(c, "Discussion", "छलफल"), unread > 0 ? unread + Ui.t(c, " unread", " नपढेका") : Ui.t(c, "Your batch groups", "तपाईंका ब्याच समूह"), (View v) -> { go("chat"); })
		                );
		                layout.addView(tg, Ui.mlp(c, 2));

		                layout.addView(section(Ui.t(c, "Teach from", "यसबाट पढाउनुहोस्")));
		                // The first tile depends on role again: admins get video classes and
		                // teachers get the week planner. The other three tiles are the same for
		                // both.
		                View tg2 = Ui.grid(c, 2,
		                    "admin".equals(role)
		                        ? Ui.tile(c, R.drawable.ic_school, -4688878, Ui.t(c, "Video classes", "भिडियो कक्षा"), Ui.t(c, "Every class, chapter by chapter", "हरेक कक्षा, च्यापटरअनुसार"), (View v) -> { go("classes_chrome"); })
		                        : Ui.tile(c, R.drawable.ic_notes, -7447594, Ui.t(c, "Week planner", "हप्ताको योजना"), Ui.t(c, "What to teach, to which class", "के पढाउने, कुन कक्षालाई"), (View v) -> { go("lesson_plan"); }),
		                    Ui.tile(c, R.drawable.ic_grid, -9748576, Ui.t(c, "Gallery", "ग्यालेरी"), Ui.t(c, "Chapters as pictures", "च्यापटर चित्रमा"), (View v) -> { go("all_gallery"); }),
		                    Ui.tile(c, R.drawable.ic_formula, -15758196, Ui.t(c, "Formulas", "सूत्रहरू"), Ui.t(c, "Class-wise, with tricks", "कक्षाअनुसार, तरिकासहित"), (View v) -> { go("formulas"); }),
		                    Ui.tile(c, R.drawable.ic_book, -12747815, Ui.t(c, "Library", "पुस्तकालय"), Ui.t(c, "Books in the LUMA library", "LUMA पुस्तकालयका किताब"), (View v) -> { go("books"); })
		                );
		                layout.addView(tg2, Ui.mlp(c, 2));

		                /* Tool rows: reminders, then documents or the admin panel. */
		                LinearLayout tools = Ui.card(c);
		                // Reminders is the only row both roles always get, so each row after it
		                // adds its own leading divider.
		                tools.addView(Ui.listRow(c, R.drawable.ic_bell, -1535701,
		                        Ui.t(c, "Reminders", "रिमाइन्डर"),
		                        Ui.t(c, "Classes, checking, attendance", "कक्षा, जाँच, हाजिरी"),
		                        null, (View v) -> { go("reminders"); }));
		                // The teacher and admin checks are separate ifs. Since this case is
		                // reached only by those two roles, exactly one of them adds a row.
		                if ("teacher".equals(role)) {
		                    tools.addView(Ui.divider(c));
		                    tools.addView(Ui.listRow(c, R.drawable.ic_verified, -15293574,
		                            Ui.t(c, "My documents", "मेरा कागजात"),
		                            Ui.t(c, "CV, NID and citizenship · view only", "CV, NID र नागरिकता · हेर्न मात्र"),
		                            null, (View v) -> { go("teacher_docs"); }));
		                }
		                if ("admin".equals(role)) {
		                    tools.addView(Ui.divider(c));
		                    tools.addView(Ui.listRow(c, R.drawable.ic_shield, -4688878,
		                        Ui.t(c, "Admin panel", "एडमिन प्यानल"),
		                        Ui.t(c, "People, codes, approvals", "मानिस, कोड, स्वीकृति"), null, (View v) -> { go("admin"); }));
		                }
		                layout.addView(tools, Ui.mlp(c, 14));
		                break;
		            }
		            // Covers every role not matched above. It builds the progress card, study
		            // grid, communication card, break-time card and premium row, in that order.
		            default: {
		                LinearLayout prog = Ui.card(c);
		                prog.addView(Ui.listRow(c, R.drawable.ic_insights, -15293574,
		                    Ui.t(c, "My progress", "मेरो प्रगति"),
		                    Ui.t(c, "Charts: homework, tests, attendance, fees", "चार्ट: गृहकार्य, टेस्ट, हाजिरी, शुल्क"),
		                    null, (View v) -> { go("my_progress"); }));
		                prog.addView(Ui.divider(c));
		                prog.addView(Ui.listRow(c, R.drawable.ic_quiz, -7447594,
		                    Ui.t(c, "Test history", "टेस्ट इतिहास"),
		                    Ui.t(c, "Past tests and results", "पुरानो टेस्ट र नतिजा"),
		                    null, (View v) -> { go("my_tests"); }));
		                prog.addView(Ui.divider(c));
		                prog.addView(Ui.listRow(c, R.drawable.ic_key, -15293574,
		                    Ui.t(c, "Pay fees", "शुल्क तिर्नुहोस्"),
		                    Ui.t(c, "LUMA bank QR codes, save to your phone", "LUMA को बैंक QR, फोनमा सेभ गर्न मिल्ने"),
		                    null, (View v) -> { go("pay"); }));
		                layout.addView(prog, Ui.mlp(c, 12));

		                /* Study */
		                layout.addView(section(Ui.t(c, "Study", "पढाइ")));
		                // Uses due(), so a zero count reads "All done ✓" rather than "0 due".
		                View g = Ui.grid(c, 2,
		                    Ui.tile(c, R.drawable.ic_quiz, -7447594, Ui.t(c, "Exams & tests", "परीक्षा र टेस्ट"), due(counts.optInt("exams_due")), (View v) -> { go("exams"); }),
		                    Ui.tile(c, R.drawable.ic_book, -1535701, Ui.t(c, "Homework", "गृहकार्य"), due(counts.optInt("homework_due")), (View v) -> { go("homework"); }),
		                    Ui.tile(c, R.drawable.ic_assignment, -12747815, Ui.t(c, "Assignments", "असाइनमेन्ट"), due(counts.optInt("assignments_due")), (View v) -> { go("assignments"); }),
		                    Ui.tile(c, R.drawable.ic_attendance, -15293574, Ui.t(c, "Attendance", "हाजिरी"), Ui.t(c, "Present and absent days", "उपस्थित र अनुपस्थित"), (View v) -> { go("my_attendance"); }),
		                    Ui.tile(c, R.drawable.ic_chart, -2991298, Ui.t(c, "Results", "नतिजा"), Ui.t(c, "Marksheet and MCQ scores", "मार्कसिट र MCQ"), (View v) -> { go("results"); }),
		                    Ui.tile(c, R.drawable.ic_campaign, -14269589, Ui.t(c, "Notices", "सूचना"), Ui.t(c, "From LUMA and teachers", "LUMA र शिक्षकबाट"), (View v) -> { go("notices"); })
		                );
		                layout.addView(g, Ui.mlp(c, 2));

		                /* COMMUNICATION */
		                LinearLayout comm = Ui.card(c);
		                // The unread count is put in front of a longer subtitle; for example, 2
		                // gives "2 unread · classmates and teachers". With none, the row shows the
		                // invitation text.
		                comm.addView(Ui.listRow(c, R.drawable.ic_chat, ContextCompat.getColor(c, R.color.navy), Ui.t(c, "Discussion", "छलफल"), unread > 0 ? unread + Ui.t(c, " unread · classmates and teachers", " नपढेका · साथी र शिक्षक") : Ui.t(c, "Discuss with your class, ask the teacher", "कक्षासँग छलफल, शिक्षकलाई प्रश्न"), null, (View v) -> { go("chat"); }));
		                comm.addView(Ui.divider(c));
		                comm.addView(Ui.listRow(c, R.drawable.ic_event, -12747815, Ui.t(c, "My calendar", "मेरो क्यालेन्डर"), Ui.t(c, "Exams, homework, reminders and LUMA tests", "परीक्षा, गृहकार्य, रिमाइन्डर र LUMA टेस्ट"), null, (View v) -> { go("my_calendar"); }));
		                comm.addView(Ui.divider(c));
		                // The routine row passes null as its subtitle, so it shows only a title.
		                comm.addView(Ui.listRow(c, R.drawable.ic_calendar, -15293574, Ui.t(c, "Class routine", "कक्षा तालिका"), null, null, (View v) -> { go("routine"); }));
		                comm.addView(Ui.divider(c));
		                comm.addView(Ui.listRow(c, R.drawable.ic_school, -4688878, Ui.t(c, "Virtual class", "भर्चुअल कक्षा"), Ui.t(c, "Videos, pictures and notes by subject", "विषयअनुसार भिडियो, चित्र र नोट्स"), null, (View v) -> { go("classes_chrome"); }));
		                comm.addView(Ui.divider(c));
		                comm.addView(Ui.listRow(c, R.drawable.ic_grid, -9748576, Ui.t(c, "Gallery", "ग्यालेरी"), Ui.t(c, "Important chapters as pictures", "मुख्य च्यापटर चित्रमा"), null, (View v) -> { go("all_gallery"); }));
		                comm.addView(Ui.divider(c));
		                comm.addView(Ui.listRow(c, R.drawable.ic_book, -12747815, Ui.t(c, "Library", "पुस्तकालय"), Ui.t(c, "Borrow books, see due dates and fines", "किताब लैजानुहोस्, फिर्ता मिति र जरिवाना"), null, (View v) -> { go("books"); }));
		                layout.addView(comm, Ui.mlp(c, 14));

		                /* BREAK TIME - games & formulas */
		                layout.addView(section(Ui.t(c, "Break time", "ब्रेक")));
		                LinearLayout brk = Ui.card(c);
		                brk.addView(Ui.listRow(c, R.drawable.ic_games, -8626945,
		                    Ui.t(c, "Games", "खेल"),
		                    Ui.t(c, "Maths, study and brain games · 20 min each a day", "गणित, पढाइ र दिमागी खेल · दिनमा २० मिनेट"),
		                    null, (View v) -> { go("games"); }));
		                brk.addView(Ui.divider(c));
		                brk.addView(Ui.listRow(c, R.drawable.ic_formula, -15758196,
		                    Ui.t(c, "Formulas", "सूत्रहरू"),
		                    Ui.t(c, "Chapter by chapter, with tricks to remember", "च्यापटरअनुसार, याद गर्ने तरिकासहित"),
		                    null, (View v) -> { go("formulas"); }));
		                layout.addView(brk);

		                // Premium counts as active if the account field premium_unlocked is true
		                // or prefs.premium() reports it. profile uses the same test for its badge.
		                boolean premium = me.optBoolean("premium_unlocked") || prefs.premium();
		                LinearLayout k = Ui.card(c);
		                // The icon, title and subtitle all switch on premium, but the row always
		                // routes to "premium".
		                k.addView(Ui.listRow(c, premium ? R.drawable.ic_star : R.drawable.ic_key, Ui.accent(c),
		                    premium ? Ui.t(c, "LUMA Premium is active", "LUMA Premium सक्रिय छ") : Ui.t(c, "Unlock with LUMA code", "LUMA कोडले अनलक"),
		                    premium ? Ui.t(c, "Planner, insights and themes are yours", "Planner, insights र थिम तपाईंका") : Ui.t(c, "Study planner, progress insights, colour themes", "पढाइ योजना, प्रगति, रङका थिम"),
		                    null, (View v) -> { go("premium"); }));
		                layout.addView(k, Ui.mlp(c, 14));
		                break;
		            }
		        }

		        // The shared account card closes the page for every signed-in role.
		        account(layout);
	}

	/**
	 * Static so any Screen can reuse it. It builds a gradient row with an avatar on the left and
	 * the name, role and badges on the right. Avatar taps go to the "you" route of the given
	 * screen s. It reads only the passed JSON and s.prefs.
	 */
	public static LinearLayout profile(HubScreen s, JSONObject me) {
		        MainActivity c = s.c;
		        LinearLayout head = Ui.row(c);
		        head.setBackground(Ui.gradient(new int[]{-15853010, -15061688, -14005126}, Ui.dp(c, 26), GradientDrawable.Orientation.TL_BR));
		        head.setElevation(Ui.dp(c, 3));
		        int pa = Ui.dp(c, 18);
		        head.setPadding(pa, pa, pa, pa);

		        // An empty name shows the letter L in the avatar; a missing key falls back to the
		        // default literal.
		        String name = me.optString("name", "LUMA");
		        // The avatar is the first character upper-cased. It is used only when there is no
		        // picture URL.
		        MarkText av = Ui.textC(c, name.isEmpty() ? "L" : name.substring(0, 1).toUpperCase(), 24, ContextCompat.getColor(c, R.color.navy_dark), 800);
		        av.setGravity(Gravity.CENTER);
		        av.setBackground(Ui.rounded(Ui.accent(c), Ui.dp(c, 30)));
		        String dp = me.optString("avatar_png_url");
		        // An empty URL and the text "null" both mean no picture, so the letter avatar is
		        // used instead.
		        if (!dp.isEmpty() && !"null".equals(dp)) {
		         ImageView av2 = new ImageView(c);
		         av2.setBackground(Ui.rounded(0xFFFFFFFF, Ui.dp(c, 30)));
		         // Clipping to the outline of the rounded white background keeps the loaded
		         // picture inside the rounded shape. The 3dp padding leaves a white ring around
		         // it.
		         av2.setClipToOutline(true);
		         av2.setPadding(Ui.dp(c,3),Ui.dp(c,3),Ui.dp(c,3),Ui.dp(c,3));
		         // Net.image gets the 60dp size, which matches the 60x60 layout params used when
		         // the view is added below.
		         Net.image(c, dp, av2, Ui.dp(c, 60));
		            av2.setOnClickListener((View v) -> { s.go("you"); });
		         /* Dim the picture while it is pressed. */
		         av2.setOnTouchListener((View v, MotionEvent e) -> {
		          if (e.getAction() == MotionEvent.ACTION_DOWN) v.setAlpha(0.7f);
		          else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) v.setAlpha(1f);
		          return false;
		         });
		         head.addView(av2, new LinearLayout.LayoutParams(Ui.dp(c, 60), Ui.dp(c, 60)));
		        } else {
		         av.setOnClickListener((View v) -> { s.go("you"); });
		         head.addView(av, new LinearLayout.LayoutParams(Ui.dp(c, 60), Ui.dp(c, 60)));
		        }

		        LinearLayout info = Ui.column(c);
		        LinearLayout nameRow = Ui.row(c);
		        MarkText nm = Ui.textC(c, name, 19, 0xFFFFFFFF, 800);
		        nm.setMaxLines(1); nm.setEllipsize(TextUtils.TruncateAt.END);
		        // Created with weight 1 and width 0, then reset to weight 0 and width -2
		        // (WRAP_CONTENT). The name then takes only the width of its text, and the seal
		        // sits right after it.
		        LinearLayout.LayoutParams nlp = new LinearLayout.LayoutParams(0, -2, 1f);
		        nlp.weight = 0f;
		        nlp.width = -2;
		        nameRow.addView(nm, nlp);
		        if (me.optBoolean("verified")) {
		         ImageView seal = new ImageView(c);
		         // The seal receives the role string, with the same "student" default used
		         // elsewhere in this method.
		         seal.setImageDrawable(new VerifiedSeal(me.optString("role", "student")));
		         seal.setContentDescription(Ui.t(c, "Verified by LUMA", "LUMA द्वारा प्रमाणित"));
		         // Tapping the seal calls Pages.verifiedCheck with the same account JSON.
		         seal.setOnClickListener((View v) -> Pages.verifiedCheck(c, me));
		         LinearLayout.LayoutParams slp = new LinearLayout.LayoutParams(Ui.dp(c, 24), Ui.dp(c, 24));
		         slp.leftMargin = Ui.dp(c, 12);
		         // After each layout of the row, the listener below limits the name's width to the
		         // row width minus the seal width and its 12dp left margin, never below 0. For
		         // example, a 600px row, a 72px seal and a 36px margin leave 492px, and longer
		         // names are cut with an ellipsis.
		         nameRow.addView(seal, slp);
		            /* Keep the name short enough to leave room for the seal. */
		            nameRow.addOnLayoutChangeListener((View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) -> { nm.setMaxWidth(Math.max(0, v.getWidth() - seal.getWidth() - ((LinearLayout.LayoutParams) seal.getLayoutParams()).leftMargin)); });
		            nameRow.addOnLayoutChangeListener(new HubSealAlignListener(nm, seal, 0));
		        }
		        info.addView(nameRow);
		        String role = me.optString("role", "student");
		        // Any unknown or missing role is labelled Student. The admin label is a single
		        // literal with no Nepali form.
		        String roleName = "teacher".equals(role) ? Ui.t(c, "Teacher", "शिक्षक") : "parent".equals(role) ? Ui.t(c, "Parent", "अभिभावक") : "admin".equals(role) ? "Admin" : Ui.t(c, "Student", "विद्यार्थी");
		        String cls = me.optString("class", "");
		        // As with linked children, the text "null" counts as empty, so no " · " separator
		        // or class is added.
		        if ("null".equals(cls)) cls = "";
		        info.addView(Ui.textC(c, roleName + (cls.isEmpty() ? "" : " · " + cls), 13.5f, -2827030, 600), Ui.mlp(c, 2));
		        /* Premium badge */
		        if (me.optBoolean("premium_unlocked") || s.prefs.premium()) {
		         // The badge shares the hub's premium test. Wrap-content params (-2, -2) size it
		         // to its text instead of the full column width.
		         MarkText badge = Ui.textC(c, "★ LUMA Premium", 11.5f, ContextCompat.getColor(c, R.color.navy_dark), 700);
		         badge.setBackground(Ui.rounded(Ui.accent(c), Ui.dp(c, 10)));
		         badge.setPadding(Ui.dp(c, 8), Ui.dp(c, 3), Ui.dp(c, 8), Ui.dp(c, 3));
		         LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(-2, -2);
		         bp.topMargin = Ui.dp(c, 8);
		         info.addView(badge, bp);
		        }
		        // Width 0 with weight 1 gives the info column all the space left after the 60dp
		        // avatar.
		        LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(0, -2, 1);
		        ip.leftMargin = Ui.dp(c, 14);
		        head.addView(info, ip);
		        return head;
	}

	/**
	 * Subtitle for a count: a positive n gives, for example, "4 due", and 0 or a negative value
	 * gives "All done ✓". lockSub below puts "Premium · " in front of a subtitle unless
	 * prefs.premium() is true, as in "Premium · Your week, hour by hour".
	 */
	public String due(int n) { return n > 0 ? n + Ui.t(c, " due", " बाँकी") : Ui.t(c, "All done ✓", "सबै सकियो ✓"); }
	/* Label for a locked preview row */
	public String lockSub(String sub) { return prefs.premium() ? sub : Ui.t(c, "Premium · ", "प्रिमियम · ") + sub; }

	/**
	 * Appends the Account heading, a card of account actions and a closing note. Its role checks
	 * read MainActivity.role(prefs.me()) rather than the me JSON used by buildHub, so they follow
	 * what prefs holds.
	 */
	public void account(LinearLayout layout) {
		        layout.addView(section(Ui.t(c, "Account", "खाता")));
		        LinearLayout mine = Ui.card(c);
		        mine.addView(Ui.listRow(c, R.drawable.ic_person, -7447594, Ui.t(c, "Avatar", "अवतार"), Ui.t(c, "Choose how you look in LUMA", "LUMA मा आफ्नो रूप छान्नुहोस्"), null, (View v) -> { go("avatar_avatar"); }));
		        mine.addView(Ui.divider(c));
		        mine.addView(Ui.listRow(c, R.drawable.ic_key, -13730469, Ui.t(c, "Change password", "पासवर्ड बदल्नुहोस्"), null, null, (View v) -> { go("change_password"); }));
		        mine.addView(Ui.divider(c));
		        // Only admins get the two-step sign-in row. It adds its own trailing divider so
		        // the next row stays separated.
		        if ("admin".equals(MainActivity.role(prefs.me()))) {
		         mine.addView(Ui.listRow(c, R.drawable.ic_shield, -12747815, Ui.t(c, "Two-step sign-in", "दुई चरणको लगइन"), Ui.t(c, "Extra safety with an authenticator app", "Authenticator एपले थप सुरक्षा"), null, (View v) -> { go("mfa"); }));
		         mine.addView(Ui.divider(c));
		        }
		        /* Test guide for everyone but students. */
		        if (!"student".equals(MainActivity.role(prefs.me()))) {
		         mine.addView(Ui.listRow(c, R.drawable.ic_help, -1535701, Ui.t(c, "How to take a test", "टेस्ट कसरी दिने"), Ui.t(c, "Simple steps in English and Nepali", "अंग्रेजी र नेपालीमा सजिला चरण"), null, (View v) -> { go("test_guide"); }));
		         mine.addView(Ui.divider(c));
		        }
		        // The version text here is a fixed literal, repeated in the You tab's updates row
		        // and footer, so all three must change together.
		        mine.addView(Ui.listRow(c, R.drawable.ic_info, -15293574, Ui.t(c, "All app features", "एपका सबै सुविधा"), "Version 4.4.1 Pro", null, (View v) -> { go("all_features"); }));
		        mine.addView(Ui.divider(c));
		        // Sign out asks first; once the server answers, the sign-in is cleared and the hub
		        // shows its signed-out page.
		        mine.addView(Ui.listRow(c, R.drawable.ic_logout, ContextCompat.getColor(c, R.color.danger), Ui.t(c, "Sign out", "साइन आउट"), null, null, (View v) -> { go("sign_out"); }));
		        // Every role except admin gets the delete-account row. Its divider comes first
		        // because the sign-out row above has no trailing divider.
		        if (!"admin".equals(MainActivity.role(prefs.me()))) {
		         mine.addView(Ui.divider(c));
		         mine.addView(Ui.listRow(c, R.drawable.ic_lock, ContextCompat.getColor(c, R.color.danger), Ui.t(c, "Delete my account", "मेरो खाता मेटाउनुहोस्"), Ui.t(c, "Ask LUMA to delete your account and data", "खाता र डेटा मेटाउन LUMA लाई अनुरोध"), null, (View v) -> { go("delete_account"); }));
		        }
		        layout.addView(mine);
		        TextView note = Ui.text(c, Ui.t(c, "Name and email are locked after verification. The LUMA office can change them on request.", "प्रमाणित भएपछि नाम र इमेल लक हुन्छ। LUMA अफिसले अनुरोधमा बदलिदिन्छ।"), 12, R.color.on_surface_muted, 400);
		        note.setPadding(Ui.dp(c, 14), Ui.dp(c, 10), Ui.dp(c, 14), 0);
		        layout.addView(note);
	}

	/**
	 * classId 0 builds the hub. Any other value builds the You tab inline below. That tab also
	 * works signed out: it shows a not-signed-in title and skips the profile header.
	 */
	@Override
	public final void build(String q, LinearLayout layout) {
		switch (classId) {
			case 0 -> buildHub(q, layout);
			default -> {
		        JSONObject me = a.me();
		        // The large title is the account name when signed in and a not-signed-in label
		        // otherwise. "You" is passed as the second, smaller label.
		        layout.addView(Ui.largeHeader(c, me != null ? me.optString("name") : Ui.t(c, "Not signed in", "लगइन गरिएको छैन"), Ui.t(c, "You", "तपाईं")), Ui.mlp(c, 8));
		        if (me != null) layout.addView(profile(this, me), Ui.mlp(c, 12));
		        /* Glanceable daily stats */
		        LinearLayout insights = new LinearLayout(c);
		        // Each of the three stat tiles gets Ui.weight(c, 4). Equal weights split the row
		        // into even thirds.
		        insights.addView(stat("🔥", String.valueOf(prefs.streak()), Ui.t(c, "day streak", "दिन लगातार")), Ui.weight(c, 4));
		        insights.addView(stat("⏱", String.valueOf(prefs.minutesOn(System.currentTimeMillis())), Ui.t(c, "min today", "मिनेट आज")), Ui.weight(c, 4));
		        // The notes count is the length of all() on a new Prefs built from c, not on the
		        // shared prefs field.
		        insights.addView(stat("📝", String.valueOf(new Prefs((Context) c).all().length()), Ui.t(c, "notes", "नोट्स")), Ui.weight(c, 4));
		        insights.setPadding(-Ui.dp(c, 4), 0, -Ui.dp(c, 4), 0);
		        layout.addView(insights, Ui.mlp(c, 12));
		        layout.addView(Ui.sectionLabel(c, Ui.t(c, "My tools", "मेरा साधन")));
		        LinearLayout tools = Ui.card(c);
		        tools.addView(Ui.listRow(c, R.drawable.ic_notes, -12747815, Ui.t(c, "Notes", "नोट्स"), Ui.t(c, "Private and encrypted on this phone", "यही फोनमा निजी र इन्क्रिप्टेड"), null, (View v) -> { go("you_notes"); }));
		        tools.addView(Ui.divider(c));
		        // The focus and saved-page subtitles show raw counts, so zero reads "0 sessions
		        // today" or "0 saved".
		        tools.addView(Ui.listRow(c, R.drawable.ic_timer, -1535701, Ui.t(c, "Focus timer", "फोकस टाइमर"), prefs.focusDoneToday() + Ui.t(c, " sessions today", " सत्र आज"), null, (View v) -> { go("focus"); }));
		        tools.addView(Ui.divider(c));
		        // The name stored under "exam_name" is shown only when examDate() is positive;
		        // otherwise the row prompts for a date. A date saved without a name gives an empty
		        // subtitle.
		        tools.addView(Ui.listRow(c, R.drawable.ic_event, -7447594, Ui.t(c, "Exam countdown", "परीक्षा काउन्टडाउन"), prefs.examDate() > 0 ? ((SharedPreferences) prefs.sp).getString("exam_name", "") : Ui.t(c, "Set your exam date", "मिति राख्नुहोस्"), null, (View v) -> { go("exam_countdown"); }));
		        tools.addView(Ui.divider(c));
		        // The planner, insights and achievements subtitles go through lockSub and gain the
		        // Premium prefix while premium is off.
		        tools.addView(Ui.listRow(c, R.drawable.ic_calendar, -15293574, Ui.t(c, "Study planner", "पढाइ योजना"), lockSub(Ui.t(c, "Your week, hour by hour", "हप्ताको योजना")), null, (View v) -> { go("planner"); }));
		        tools.addView(Ui.divider(c));
		        tools.addView(Ui.listRow(c, R.drawable.ic_insights, -2991298, Ui.t(c, "Progress insights", "प्रगति विश्लेषण"), lockSub(Ui.t(c, "Your last 7 days of study", "पछिल्ला ७ दिनको पढाइ")), null, (View v) -> { go("insights"); }));
		        tools.addView(Ui.divider(c));
		        tools.addView(Ui.listRow(c, R.drawable.ic_star, -1535701, Ui.t(c, "Achievements", "उपलब्धि"), lockSub(Ui.t(c, "Badges for streaks and focus", "streak र फोकसका ब्याज")), null, (View v) -> { go("achievements"); }));
		        tools.addView(Ui.divider(c));
		        tools.addView(Ui.listRow(c, R.drawable.ic_bookmark, -4688878, Ui.t(c, "Saved pages", "सेभ गरिएका पेज"), prefs.saved().length() + Ui.t(c, " saved", " सेभ"), null, (View v) -> { go("saved"); }));
		        layout.addView(tools);
		        layout.addView(Ui.sectionLabel(c, "LUMA Premium"));
		        LinearLayout substatus = Ui.card(c);
		        // Only prefs.premium() decides this card, unlike the hub's premium row, which also
		        // accepts the account's premium_unlocked field.
		        substatus.addView(Ui.listRow(c, prefs.premium() ? R.drawable.ic_star : R.drawable.ic_key, Ui.accent(c), prefs.premium() ? Ui.t(c, "Premium is active", "प्रिमियम सक्रिय छ") : Ui.t(c, "Unlock with LUMA code", "LUMA कोडले अनलक"), prefs.premium() ? Ui.t(c, "Thank you for learning with LUMA", "LUMA सँग पढ्नुभएकोमा धन्यवाद") : Ui.t(c, "Get your code from the LUMA office", "LUMA अफिसबाट कोड लिनुहोस्"), null, (View v) -> { go("premium"); }));
		        layout.addView(substatus);
		        layout.addView(Ui.sectionLabel(c, Ui.t(c, "App", "एप")));
		        LinearLayout app = Ui.card(c);
		        // Pages.securityResults supplies the pass flags, and the loop reads the first
		        // eight, so the array must hold at least eight entries.
		        boolean[] sc = Pages.securityResults(c, prefs);
		        int sOk = 0; for (int i = 0; i < 8; i++) if (sc[i]) sOk++;
		        int[] shown = {sOk, 8};
		        // When all eight pass, the row uses the first colour; anything less uses the
		        // second. For example, 6 passing shows "6/8 checks passed".
		        app.addView(Ui.listRow(c, R.drawable.ic_verified, shown[0] == shown[1] ? -15293574 : -1535701, Ui.t(c, "Security check-up", "सुरक्षा जाँच"), shown[0] + "/" + shown[1] + Ui.t(c, " checks passed", " जाँच पास"), null, (View v) -> { go("security_checkup"); }));
		        app.addView(Ui.divider(c));
		        // The reminder subtitle shows the count when it is above zero, as in "2 set", and
		        // a list of reminder kinds otherwise.
		        int rn = Ui.all(c).size();
		        app.addView(Ui.listRow(c, R.drawable.ic_bell, -1535701, Ui.t(c, "Reminders", "रिमाइन्डर"), rn > 0 ? rn + Ui.t(c, " set", " राखिएको") : Ui.t(c, "Homework, tests, classes, fees", "गृहकार्य, टेस्ट, कक्षा, शुल्क"), null, (View v) -> { go("reminders"); }));
		        app.addView(Ui.divider(c));
		        app.addView(Ui.listRow(c, R.drawable.ic_settings, -10785916, Ui.t(c, "Settings", "सेटिङ"), Ui.t(c, "PIN, theme, text size, reminders, privacy", "PIN, थिम, अक्षर, रिमाइन्डर, गोपनीयता"), null, (View v) -> { go("settings"); }));
		        app.addView(Ui.divider(c));
		        app.addView(Ui.listRow(c, R.drawable.ic_update, -13730469, Ui.t(c, "Check for updates", "अपडेट जाँच्नुहोस्"), Ui.t(c, "Version ", "संस्करण ") + "4.4.1 Pro", null, (View v) -> { go("updates"); }));
		        app.addView(Ui.divider(c));
		        app.addView(Ui.listRow(c, R.drawable.ic_info, -12747815, Ui.t(c, "App guide", "एप गाइड"), Ui.t(c, "Where everything is, and how a test works", "के कहाँ छ, र टेस्ट कसरी हुन्छ"), null, (View v) -> { go("app_guide"); }));
		        app.addView(Ui.divider(c));
		        app.addView(Ui.listRow(c, R.drawable.ic_help, -1535701, Ui.t(c, "Help and report a problem", "सहयोग र समस्या रिपोर्ट"), Ui.t(c, "Tell the LUMA office, or ask LUMA Engine", "LUMA अफिसलाई भन्नुहोस्, वा LUMA Engine लाई सोध्नुहोस्"), null, (View v) -> { go("help"); }));
		        app.addView(Ui.divider(c));
		        app.addView(Ui.listRow(c, R.drawable.ic_share, -12747815, Ui.t(c, "Share the LUMA app", "LUMA एप सेयर गर्नुहोस्"), null, null, (View v) -> { go("share"); }));
		        app.addView(Ui.divider(c));
		        app.addView(Ui.listRow(c, R.drawable.ic_lock, -12747815, Ui.t(c, "Privacy policy", "गोपनीयता नीति"), Ui.t(c, "What LUMA keeps and why", "LUMA ले के राख्छ र किन"), null, (View v) -> { go("privacy"); }));
		        app.addView(Ui.divider(c));
		        app.addView(Ui.listRow(c, R.drawable.ic_shield, -9748522, Ui.t(c, "Terms of use", "प्रयोगका नियम"), Ui.t(c, "Who can use the app, and for how long", "एप कसले, कहिलेसम्म चलाउने"), null, (View v) -> { go("terms"); }));
		        app.addView(Ui.divider(c));
		        // The subtitle is the legal_name string resource, not a translated pair.
		        app.addView(Ui.listRow(c, R.drawable.ic_info, ContextCompat.getColor(c, R.color.navy), Ui.t(c, "About LUMA", "LUMA बारे"), c.getString(R.string.legal_name), null, (View v) -> { go("you_about"); }));
		        layout.addView(app);

		        /* Footer with the app name and copyright. */
		        LinearLayout owner = Ui.column(c);
		        owner.setGravity(Gravity.CENTER_HORIZONTAL);
		        owner.addView(Ui.markTile(c, 44));
		        // The footer year is read from Calendar at build time, so it follows the device
		        // clock.
		        TextView copy = Ui.text(c,
		         "The LUMA Academy 4.4.1 Pro\n© " + Calendar.getInstance().get(Calendar.YEAR) + " Lumen Academy Group (LUMA)\n"
		          + Ui.t(c, "All rights reserved. Copying is not allowed.", "सर्वाधिकार सुरक्षित। सार्न पाइँदैन।"),
		         12, R.color.on_surface_muted, 400);
		        copy.setGravity(Gravity.CENTER);
		        owner.addView(copy, Ui.mlp(c, 10));
		        layout.addView(owner, Ui.mlp(c, 28));
			}
		}
	}

	/**
	 * Only the hub refreshes when shown; the You tab does nothing. rebuild runs only when ok is
	 * true, so a failed refresh leaves the current page in place.
	 */
	@Override
	public void onShown() {
		switch (classId) {
			case 0 -> {
				/* Refresh the signed-in user when the hub is shown. */
				a.refreshMe((boolean ok, int code, JSONObject d) -> { if (ok) rebuild(); });
			}
			default -> { }
		}
	}

	/**
	 * Section heading at 19sp and weight 800, with 24dp above and 10dp below. It is used for the
	 * headings between cards on both tabs.
	 */
	public MarkText section(String t) {
		        MarkText h = Ui.text(c, t, 19, R.color.on_surface, 800);
		        h.setPadding(Ui.dp(c, 4), Ui.dp(c, 24), 0, Ui.dp(c, 10));
		        return h;
	}

	/**
	 * Builds one stat tile with a value line above a smaller label. When Ui.iconFor returns 0, the
	 * emoji stays as text before the value with no gap. Otherwise an icon view comes first and the
	 * value gets a 6dp left margin. For example, an unmapped "🔥" with value 5 shows "🔥 5".
	 */
	public LinearLayout stat(String icon, String value, String label) {
		        LinearLayout s = Ui.column(c);
		        s.setGravity(Gravity.CENTER);
		        s.setBackground(Ui.rounded(ContextCompat.getColor(c, R.color.surface), Ui.dp(c, 18)));
		        // Elevation is added only when Ui.night(c) is false.
		        if (!Ui.night(c)) s.setElevation(Ui.dp(c, 1));
		        s.setPadding(Ui.dp(c, 6), Ui.dp(c, 12), Ui.dp(c, 6), Ui.dp(c, 12));
		        int gl = Ui.iconFor(icon);
		        LinearLayout vline = Ui.row(c);
		        vline.setGravity(Gravity.CENTER);
		        if (gl != 0) vline.addView(Ui.statIcon(gl, 20, c));
		        TextView v = Ui.text(c, (gl == 0 ? icon + " " : "") + value, 19, R.color.on_surface, 800);
		        v.setGravity(Gravity.CENTER);
		        LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(-2, -2);
		        vlp.leftMargin = Ui.dp(c, gl == 0 ? 0 : 6);
		        vline.addView(v, vlp);
		        s.addView(vline);
		        TextView l = Ui.text(c, label, 11.5f, R.color.on_surface_muted, 600);
		        l.setGravity(Gravity.CENTER);
		        s.addView(l);
		        return s;
	}

	/** 0 builds the hub, any other value the You tab. */
	public final int classId;
	

	/**
	 * Runs the action a Hub or You row names: the Hub rows through HubLearnerClick
	 * (learner and parent pages) and HubTeachAccountClick (teaching and account), the You rows
	 * through YouScreenClickListener. A name can mean a teacher page for staff and a learner page
	 * for everyone else.
	 */
	public final void go(String key) {
		String role = MainActivity.role(prefs.me());
		boolean staff = "teacher".equals(role) || "admin".equals(role);
		int hub = -1, teach = -1, you = -1;
		switch (key) {
			case "results": hub = 0; break;
			case "exams": hub = 1; break;
			case "selftest": hub = 2; break;
			case "homework": if (staff) teach = 3; else hub = 3; break;
			case "attendance": if (staff) teach = 4; else hub = 4; break;
			case "chat": if (staff) teach = 6; else hub = 5; break;
			case "notifications": hub = 6; break;
			case "all_gallery": if (staff) teach = 0; else hub = 7; break;
			case "pay": hub = 8; break;
			case "children": case "my_progress": hub = 9; break;
			case "classes_chrome": hub = 11; break;
			case "my_tests": hub = 13; break;
			case "test_guide": if (staff) teach = 16; else hub = 14; break;
			case "assignments": if (staff) teach = 1; else hub = 16; break;
			case "my_attendance": hub = 17; break;
			case "notices": hub = 19; break;
			case "my_calendar": hub = 21; break;
			case "lesson_plan": hub = 22; break;
			case "routine": hub = 23; break;
			case "teach_create": hub = 26; break;
			case "books": if (staff) teach = 20; else hub = 27; break;
			case "games": hub = 28; break;
			case "formulas": if (staff) teach = 12; else hub = 29; break;
			case "tests": teach = 2; break;
			case "batch_notice": teach = 5; break;
			case "premium": teach = 7; break;
			case "join": teach = 9; break;
			case "login": teach = 10; break;
			case "avatar_avatar": teach = 13; break;
			case "change_password": teach = 14; break;
			case "mfa": teach = 15; break;
			case "all_features": teach = 17; break;
			case "sign_out": teach = 18; break;
			case "delete_account": teach = 19; break;
			case "reminders": if (classId == 0) teach = 22; else you = 8; break;
			case "teacher_docs": teach = 23; break;
			case "admin": teach = 24; break;
			case "you_notes": you = 0; break;
			case "exam_countdown": you = 1; break;
			case "planner": you = 2; break;
			case "insights": you = 3; break;
			case "achievements": you = 4; break;
			case "saved": you = 5; break;
			case "security_checkup": you = 7; break;
			case "settings": you = 9; break;
			case "updates": you = 10; break;
			case "app_guide": you = 11; break;
			case "help": you = 12; break;
			case "share": you = 13; break;
			case "privacy": you = 14; break;
			case "terms": you = 15; break;
			case "you_about": you = 16; break;
			case "focus": you = 17; break;
			case "you": a.showTab(4, true); return;
			case "hub": toRoot(); refresh(); return;
			default: push(key); return;
		}
		if (hub >= 0) new HubLearnerClick(this, hub).onClick(null);
		else if (teach >= 0) new HubTeachAccountClick(this, teach).onClick(null);
		else new YouScreenClickListener(this, you).onClick(null);
	}

	/**
	 * Stores the tab selector after the superclass is set up. classId is final, so an instance
	 * keeps one tab for its whole life, and build and onShown switch on it every time.
	 */
	public HubScreen(int classId, MainActivity hostActivity){
		
		super(hostActivity);
		this.classId = classId;
	}
}
