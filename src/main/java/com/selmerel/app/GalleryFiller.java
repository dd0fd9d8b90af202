/*
 * Builds the body of a screen from a JSON reply; it serves both Gallery.Got and VirtualClass.Got.
 * classId 0 renders a gallery set: a title, optional intro, numbered image cards with an
 * optional watermark and collapsible details, optional chapter notes, and a notice. Any other id
 * renders a subject: lessons grouped by chapter, or a flat list with chapter headings. Both modes
 * set the title in the header's second child when that child is a TextView, and add views to body
 * in order.
 */
package com.selmerel.app;

import android.view.Gravity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.thefeenclasses.app.R;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GalleryFiller implements Gallery.Got, VirtualClass.Got {
    public final int classId;
    public final LinearLayout f$0;
    public final MainActivity f$1;
    public final LinearLayout f$2;
    public final Screen f$3;

    /**
     * The order of arguments differs from the field order: body is stored in f$2 and the activity
     * in f$1.
     */
    public GalleryFiller(int classId, LinearLayout header, LinearLayout body, MainActivity mainActivity, Screen screen) {
        this.classId = classId;
        this.f$0 = header;
        this.f$1 = mainActivity;
        this.f$2 = body;
        this.f$3 = screen;
    }

    @Override // com.selmerel.app.Gallery.Got
    public final void got(JSONObject json) {
        Screen screen = this.f$3;
        LinearLayout body = this.f$2;
        ViewGroup header = this.f$0;
        switch (this.classId) {
            case 0:
                JSONObject set = json.optJSONObject("set");
                if (set == null) {
                    // Accepts both a wrapped reply {"set": {...}} and a bare set object.
                    set = json;
                }
                View childAt = header.getChildAt(1);
                if (childAt instanceof TextView) {
                    ((TextView) childAt).setText(VirtualClass.tex(this.f$1, set.optString("title")));
                }
                MainActivity mainActivity = this.f$1;
                // Content width is the screen width less 16dp on each side. It sizes images, notes
                // and lesson cards alike.
                int width = mainActivity.getResources().getDisplayMetrics().widthPixels - Ui.dp(mainActivity, 32.0f);
                // The set's value wins, and the top-level value is the fallback.
                int expiresIn = set.optInt("image_expires_in", json.optInt("image_expires_in", 0));
                if (expiresIn > 300) {
                    // Runs the posted task two minutes before the stated lifetime ends, and only
                    // when the lifetime is over 300 seconds. For example, 900 gives a delay of 780
                    // seconds, or 780000 ms, and 300 or less schedules nothing.
                    body.postDelayed(() -> { if (body.isAttachedToWindow()) screen.refresh(); }, (expiresIn - 120) * 1000L);
                }
                String watermark = set.optString("watermark");
                String introHtml = set.optString("intro_html");
                // The string "null" is treated the same as an empty value here and in the later
                // checks, so a JSON null adds no section.
                if (!introHtml.isEmpty() && !"null".equals(introHtml)) {
                    VirtualClass.notes(width, mainActivity, body, introHtml);
                }
                JSONArray items = set.optJSONArray("items");
                if (items != null) {
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.optJSONObject(i);
                        if (item != null) {
                            LinearLayout column = Ui.column(mainActivity);
                            LinearLayout row = Ui.row(mainActivity);
                            row.setGravity(Gravity.CENTER_VERTICAL);
                            // The badge shows the item's own "n", or its 1-based position when "n"
                            // is missing.
                            MarkText number = Ui.textC(mainActivity, String.valueOf(item.optInt("n", i + 1)), 13.0f, -1, 800);
                            number.setGravity(Gravity.CENTER);
                            number.setBackground(Ui.rounded(-1535701, Ui.dp(mainActivity, 13.0f)));
                            row.addView(number, new LinearLayout.LayoutParams(Ui.dp(mainActivity, 26.0f), Ui.dp(mainActivity, 26.0f)));
                            TextView title = Ui.text(mainActivity, "", 16.0f, R.color.on_surface, 800);
                            title.setText(VirtualClass.tex(mainActivity, item.optString("title")));
                            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                            titleParams.leftMargin = Ui.dp(mainActivity, 10.0f);
                            row.addView(title, titleParams);
                            column.addView(row);
                            FrameLayout frame = new FrameLayout(mainActivity);
                            frame.setBackground(Ui.rounded(-528159, Ui.dp(mainActivity, 16.0f)));
                            frame.setClipToOutline(true);
                            int imageWidth = item.optInt("width", 1080);
                            int imageHeight = item.optInt("height", 1350);
                            // The box height keeps the image's aspect ratio at content width. For
                            // example, with 1080x1350 and a width of 1000 px the height is
                            // round(1.25 × 1000) = 1250. A width of 0 or less falls back to the
                            // same 1.25 ratio, which also matches the default size.
                            int height = imageWidth > 0 ? Math.round((float) imageHeight / imageWidth * width) : Math.round(width * 1.25f);
                            ImageView image = new ImageView(mainActivity);
                            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            String alt = item.optString("alt");
                            if (!alt.isEmpty() && !"null".equals(alt)) {
                                image.setContentDescription(alt);
                            }
                            Net.image(mainActivity, item.optString("image_url"), image, width);
                            frame.addView(image, new FrameLayout.LayoutParams(-1, height));
                            // When present, the watermark is placed over the bottom-end corner of
                            // each image frame (gravity 8388693), 12dp from the side and 10dp from
                            // the bottom.
                            if (watermark != null && !watermark.isEmpty() && !"null".equals(watermark)) {
                                TextView mark = Ui.textC(mainActivity, watermark.concat(" · LUMEN"), 12.0f, 1895825407, 700);
                                mark.setShadowLayer(3.0f, 0.0f, 0.0f, 1426063360);
                                FrameLayout.LayoutParams markParams = new FrameLayout.LayoutParams(-2, -2, 8388693);
                                markParams.setMargins(0, 0, Ui.dp(mainActivity, 12.0f), Ui.dp(mainActivity, 10.0f));
                                frame.addView(mark, markParams);
                            }
                            column.addView(frame, new TestLayoutParams(height, 28, mainActivity));
                            String detailsHtml = item.optString("details_html");
                            if (!detailsHtml.isEmpty() && !"null".equals(detailsHtml)) {
                                LinearLayout details = Ui.column(mainActivity);
                                // The details start hidden (8, GONE). The one-element open array
                                // holds the expanded state, which the click listener can change.
                                details.setVisibility(View.GONE);
                                MarkText toggle = Ui.textC(mainActivity, Ui.t(mainActivity, "Details (व्याख्या)  ▾", "व्याख्या (Details)  ▾"), 14.5f, -1, 800);
                                toggle.setGravity(Gravity.CENTER);
                                toggle.setBackground(Ui.gradient(new int[]{-14996145, -12963974}, Ui.dp(mainActivity, 22.0f), GradientDrawable.Orientation.LEFT_RIGHT));
                                toggle.setOnTouchListener(new PressFeedbackTouch(0));
                                boolean[] open = {false};
                                toggle.setOnClickListener(new ExamRowClickListener(open, mainActivity, details, detailsHtml, width, toggle));
                                column.addView(toggle, new TestLayoutParams(Ui.dp(mainActivity, 44.0f), 29, mainActivity));
                                column.addView(details);
                            }
                            body.addView(column, Ui.mlp(mainActivity, 16));
                        }
                    }
                }
                String chapterDetails = set.optString("chapter_details_html");
                if (!chapterDetails.isEmpty() && !"null".equals(chapterDetails)) {
                    // Chapter notes come after all items, under their own section label.
                    body.addView(Ui.sectionLabel(mainActivity, Ui.t(mainActivity, "Chapter details", "च्याप्टरको व्याख्या")), Ui.mlp(mainActivity, 24));
                    VirtualClass.notes(width, mainActivity, body, chapterDetails);
                }
                String notice = set.optString("notice");
                // When the set gives no notice, a built-in bilingual default is shown.
                TextView noticeView = Ui.text(mainActivity, (notice.isEmpty() || "null".equals(notice)) ? Ui.t(mainActivity, "For LUMEN students, parents and teachers only. Screenshots and downloads are blocked.", "LUMEN का विद्यार्थी, अभिभावक र शिक्षकका लागि मात्र। स्क्रिनसट र डाउनलोड बन्द छ।") : notice, 12.5f, R.color.on_surface_muted, 600);
                noticeView.setGravity(Gravity.CENTER);
                body.addView(noticeView, Ui.mlp(mainActivity, 22));
                return;
            default:
                // "subject" may be an object whose name is read, or a plain string.
                Object subjectValue = json.opt("subject");
                String subject;
                if (subjectValue instanceof JSONObject) {
                    subject = ((JSONObject) subjectValue).optString("name");
                } else {
                    subject = json.optString("subject");
                }
                if (!subject.isEmpty()) {
                    View titleView = header.getChildAt(1);
                    if (titleView instanceof TextView) {
                        ((TextView) titleView).setText(subject);
                    }
                }
                AppCompatActivity appCompatActivity = this.f$1;
                int cardWidth = appCompatActivity.getResources().getDisplayMetrics().widthPixels - Ui.dp(appCompatActivity, 32.0f);
                JSONArray chapters = json.optJSONArray("chapters");
                // When the chapters array is empty it counts as missing, and the flat items path
                // below is used instead.
                if (chapters != null && chapters.length() > 0) {
                    for (int i = 0; i < chapters.length(); i++) {
                        JSONObject chapter = chapters.optJSONObject(i);
                        if (chapter != null) {
                            // The heading is "number. name" when "number" is present, and the
                            // plain name otherwise. The name falls back to "title" when "name" is
                            // missing.
                            body.addView(Ui.sectionLabel(appCompatActivity, (chapter.has("number") ? chapter.optString("number") + ". " : "") + chapter.optString("name", chapter.optString("title"))), Ui.mlp(appCompatActivity, 16));
                            JSONArray lessons = chapter.optJSONArray("lessons");
                            if (lessons == null) {
                                // Lessons are read from "lessons", or from "items" when that is
                                // missing.
                                lessons = chapter.optJSONArray("items");
                            }
                            if (lessons == null || lessons.length() == 0) {
                                // A chapter with no lessons still gets its heading, followed by a
                                // padded placeholder card.
                                LinearLayout card = Ui.card(appCompatActivity);
                                int padding = Ui.dp(appCompatActivity, 14.0f);
                                card.setPadding(padding, padding, padding, padding);
                                card.addView(Ui.text(appCompatActivity, Ui.t(appCompatActivity, "Coming soon: video, audio and explanation", "छिट्टै आउँदै: भिडियो, अडियो र व्याख्या"), 14.0f, R.color.on_surface_muted, 600));
                                body.addView(card, Ui.mlp(appCompatActivity, 8));
                            } else {
                                for (int j = 0; j < lessons.length(); j++) {
                                    JSONObject lesson = lessons.optJSONObject(j);
                                    if (lesson != null) {
                                        body.addView(VirtualClass.card(screen, lesson, cardWidth), Ui.mlp(appCompatActivity, 10));
                                    }
                                }
                            }
                        }
                    }
                } else {
                    JSONArray lessonItems = json.optJSONArray("items");
                    if (lessonItems == null || lessonItems.length() == 0) {
                        // With no chapters and no items, a single empty-state view is the whole
                        // body.
                        body.addView(Ui.empty(R.drawable.ic_book, appCompatActivity, Ui.t(appCompatActivity, "Nothing here yet.", "अहिले यहाँ केही छैन।")), Ui.mlp(appCompatActivity, 14));
                        return;
                    }
                    // Items carry their chapter name; a heading is added whenever it changes.
                    String lastChapter = null;
                    for (int i = 0; i < lessonItems.length(); i++) {
                        JSONObject lesson = lessonItems.optJSONObject(i);
                        if (lesson != null) {
                            String chapterName = lesson.optString("chapter");
                            // Headings follow runs, not distinct names. For example, chapters A,
                            // A, B, A give the headings A, B and A again. Items with no chapter
                            // name never start a heading.
                            if (!chapterName.isEmpty() && !"null".equals(chapterName) && !chapterName.equals(lastChapter)) {
                                body.addView(Ui.sectionLabel(appCompatActivity, chapterName), Ui.mlp(appCompatActivity, 16));
                                lastChapter = chapterName;
                            }
                            body.addView(VirtualClass.card(screen, lesson, cardWidth), Ui.mlp(appCompatActivity, 10));
                        }
                    }
                    return;
                }
                return;
        }
    }
}
