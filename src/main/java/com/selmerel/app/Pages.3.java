/*
 * Builds pieces of the app's screens from the shared Ui helpers: a single-choice dialog, a titled
 * card for charts, a colored legend dot, the exam countdown section and a styled text field. The
 * exam section reads the stored exam name and date through the screen's prefs and writes both back
 * when a date is picked. Text fields scale their size by the stored text_zoom setting, so all
 * fields follow the same zoom steps.
 */
package com.selmerel.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.thefeenclasses.app.R;
import java.text.DateFormat;
import java.util.concurrent.TimeUnit;

// UI helpers for a chart card, a single-choice picker dialog, a colored dot with a label,
// the exam countdown section, and a styled text field builder.
public abstract class Pages {
    /**
     * Dismisses the dialog right after handing the tapped index to pick, so each call gives at
     * most one choice; current is the index checked when the dialog opens.
     */
    public static void choose(Screen screen,String title,String[]items,int current,Pick pick){new MaterialAlertDialogBuilder(screen.c)
            .setTitle(title).setSingleChoiceItems(items,current,(d,w)->{pick.picked(w);d.dismiss();}).show();}
    /**
     * Returns the card with only the title and subtitle added, so callers can append their chart
     * below.
     */
    public static LinearLayout chartCard(MainActivity activity,String title,String subtitle){var card=Ui.card(activity);card.setPadding(Ui.dp(activity,18),Ui.dp(activity,16),Ui.dp(activity,18),Ui.dp(activity,16));card.addView(Ui.text(activity,title,16.5f,R.color.on_surface,700));card.addView(Ui.text(activity,subtitle,13f,R.color.on_surface_muted,600),Ui.mlp(activity,2));return card;}
    /**
     * A 10dp square with 5dp corner radius draws as a full circle; neighbouring views sit 12dp
     * past the single-line label.
     */
    public static LinearLayout dot(int color,MainActivity activity,String label){var row=Ui.row(activity);row.setGravity(Gravity.CENTER_VERTICAL);var dot=new View(activity);dot.setBackground(Ui.rounded(color,Ui.dp(activity,5)));row.addView(dot,new LinearLayout.LayoutParams(Ui.dp(activity,10),Ui.dp(activity,10)));var text=Ui.text(activity,label,12f,R.color.on_surface_muted,600);text.setSingleLine(true);var p=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);p.leftMargin=Ui.dp(activity,5);p.rightMargin=Ui.dp(activity,12);row.addView(text,p);return row;}
    /**
     * Adds 1 to the whole days left, so 36 hours out shows 2 and any time left today shows 1; a
     * date at or before now shows the add-exam badge instead. The picker gets the stored date as
     * its start value, and its callback saves the field's text at that moment together with the
     * chosen date.
     */
    public static void exam(Screen screen,LinearLayout page){var a=screen.c;screen.subHeader(page,Ui.t(a,"Exam countdown","परीक्षा काउन्टडाउन"),Ui.t(a,"Know exactly how many days are left","कति दिन बाँकी छ थाहा पाउनुहोस्"));var card=Ui.card(a);card.setGravity(Gravity.CENTER_HORIZONTAL);card.setPadding(Ui.dp(a,20),Ui.dp(a,28),Ui.dp(a,20),Ui.dp(a,24));var prefs=screen.prefs;long d=prefs.examDate();SharedPreferences p=(SharedPreferences)prefs.sp;if(d>System.currentTimeMillis()){long days=TimeUnit.MILLISECONDS.toDays(d-System.currentTimeMillis())+1;var n=Ui.textC(a,String.valueOf(days),76,Ui.accentText(a),800);card.addView(n);Ui.pop(n);card.addView(Ui.text(a,Ui.t(a,"days to ","दिन बाँकी: ")+p.getString("exam_name",""),18,R.color.on_surface,700));card.addView(Ui.text(a,DateFormat.getDateInstance(DateFormat.FULL).format(d),14,R.color.on_surface_muted,400),Ui.mlp(a,6));}else{card.addView(Ui.badge(a,R.drawable.ic_event,0xFF8E5BD6,0xFFFFFFFF,60));card.addView(Ui.text(a,Ui.t(a,"Add your next exam","अर्को परीक्षा थप्नुहोस्"),18,R.color.on_surface,700),Ui.mlp(a,14));}page.addView(card,Ui.mlp(a,20));var input=Ui.card(a);input.setPadding(Ui.dp(a,14),Ui.dp(a,6),Ui.dp(a,14),Ui.dp(a,6));EditText name=field(a,Ui.t(a,"Exam name, e.g. SEE 2083","परीक्षाको नाम, जस्तै SEE २०८३"),16,600);name.setText(p.getString("exam_name",""));name.setSingleLine(true);input.addView(name,new LinearLayout.LayoutParams(-1,Ui.dp(a,52)));page.addView(input,Ui.mlp(a,14));var pick=Ui.button(a,Ui.t(a,"Choose the date","मिति छान्नुहोस्"),true);pick.setOnClickListener(v->screen.picker(Ui.t(a,"Exam date","परीक्षाको मिति"),d,when->{((SharedPreferences)prefs.sp).edit().putString("exam_name",name.getText().toString()).putLong("exam_date",when).apply();Ui.toast(a,Ui.t(a,"Exam date saved","परीक्षाको मिति सेभ भयो"));}));page.addView(pick,Ui.mlp(a,14));}
    /**
     * Maps zoom in steps: up to 90 gives 0.92, up to 100 gives 1, up to 115 gives 1.1, above that
     * 1.2; at 110 a 16sp field becomes 17.6sp, and an unset zoom counts as 100.
     */
    public static EditText field(Context context,String hint,float size,int weight){var field=new EditText(context);field.setHint(hint);field.setBackground(null);Ui.privateKeyboard(field);field.setTypeface(Ui.font(context,weight));int zoom=context.getSharedPreferences("feen_prefs",Context.MODE_PRIVATE).getInt("text_zoom",100);field.setTextSize(TypedValue.COMPLEX_UNIT_SP,size*(zoom<=90?.92f:zoom<=100?1f:zoom<=115?1.1f:1.20f));field.setTextColor(ContextCompat.getColor(context,R.color.on_surface));field.setHintTextColor(ContextCompat.getColor(context,R.color.on_surface_muted));field.setPadding(Ui.dp(context,4),Ui.dp(context,6),Ui.dp(context,4),Ui.dp(context,6));return field;}
}
