/*
 * Runs a chat-style assistant screen with three parts: a header whose live chip opens a help
 * sheet, a scrolling thread of bubbles, and an input bar with voice and send buttons. Every
 * question goes through ask(), which tries fixed rules in a set order: handoff and enquiry words,
 * the what's-new fetch, fee tables, teacher routes and Skills. If none of these applies, it scores
 * the engine's stored answers by keywords. reply() records each answer in the static history and
 * bot() draws it a moment later, and chips under an answer feed their targets back into act().
 * Because history is static, rebuilding the view replays every earlier turn without animation.
 */
package com.selmerel.app;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.speech.RecognizerIntent;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.thefeenclasses.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class EngineScreen extends Screen {

    // keep the conversation for the whole app session
    public static final ArrayList<Object[]> history = new ArrayList<>();
    /**
     * Created by buildView("root"). bot(), me(), chips() and addChipRow() all add to it, so they
     * must not run before the view is built.
     */
    public LinearLayout thread;
    public EditText input;
    public ScrollView scroller;
    /**
     * Set to each question as ask() starts, before any rule is tried.
     */
    public String lastAsked;
    /**
     * Assigned only when a delayed reply is actually drawn, so it can trail history by up to one
     * posting delay.
     */
    public Engine.Answer lastAns = null;
    public LinearLayout moreRow;
    public EngineScreen(MainActivity a){ super(a); }

    /**
     * Handles only the "root" key and passes every other key to the superclass. Views are stacked
     * in this order: header, the scroller with weight 1 so it takes the leftover height, then the
     * input bar.
     */
    @Override public final ViewGroup buildView(String key){
        if(!"root".equals(key)) return super.buildView(key);
        MainActivity h = c;
        LinearLayout wrap=Ui.column(h);

        // branded header (logo + live tag)
        LinearLayout hdr=Ui.row(h); hdr.setPadding(Ui.dp(h,16),Ui.dp(h,12),Ui.dp(h,16),Ui.dp(h,10));
        ImageView logo=new ImageView(h); logo.setImageResource(R.drawable.engine_logo);
        logo.setContentDescription("LUMO Engine");
        hdr.addView(logo,new LinearLayout.LayoutParams(Ui.dp(h,46),Ui.dp(h,46)));
        LinearLayout ht=Ui.column(h);
        TextView name=Ui.text(h,"LUMO Engine",20,R.color.on_surface,800); name.setSingleLine(true);
        // Text shrinks from 20 sp down to 14 sp in 1 sp steps so the name fits the fixed 28dp row.
        // On O_MR1 and later this goes through TextViewCompat. On older versions it works only if
        // the widget implements AutoSizeableTextView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
            androidx.core.widget.TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(name, 14, 20, 1, TypedValue.COMPLEX_UNIT_SP);
        else if (name instanceof androidx.core.widget.AutoSizeableTextView)
            ((androidx.core.widget.AutoSizeableTextView) name).setAutoSizeTextTypeUniformWithConfiguration(14, 20, 1, TypedValue.COMPLEX_UNIT_SP);
        ht.addView(name,new LinearLayout.LayoutParams(-1,Ui.dp(h,28)));
        TextView tag=Ui.text(h,Ui.t(h,"Instant answers · English & नेपाली", "तुरुन्त उत्तर · English र नेपाली"),12.5f,R.color.on_surface_muted,600);
        tag.setMaxLines(2);
        ht.addView(tag);
        LinearLayout.LayoutParams htp=new LinearLayout.LayoutParams(0,-2,1); htp.leftMargin=Ui.dp(h,12);
        hdr.addView(ht,htp);
        TextView live=Ui.chip(h,"● "+Ui.t(h,"Live", "लाइभ"),false);
        live.setTextColor(ContextCompat.getColor(h,R.color.success));
        // Builds a fresh bottom sheet on every tap, with three routes: the whatsapp() handoff, the
        // teacher chat, and the dialer via call(). Each row dismisses the sheet before acting.
        live.setOnClickListener(v->{
            Ui.tap(v);
            BottomSheetDialog d=new BottomSheetDialog(a);
            MainActivity h2=c;
            LinearLayout s=Ui.column(h2); s.setPadding(Ui.dp(h2,18),Ui.dp(h2,12),Ui.dp(h2,18),Ui.dp(h2,26));
            View grab=new View(h2); grab.setBackground(Ui.rounded(ContextCompat.getColor(h2,R.color.divider),Ui.dp(h2,3)));
            LinearLayout.LayoutParams gp=new LinearLayout.LayoutParams(Ui.dp(h2,40),Ui.dp(h2,5)); gp.gravity=Gravity.CENTER_HORIZONTAL;
            s.addView(grab,gp);
            s.addView(Ui.text(h2,Ui.t(h2,"Live help from LUMO", "LUMO बाट लाइभ सहयोग"),22,R.color.on_surface,800),Ui.mlp(h2,16));
            s.addView(Ui.text(h2,Ui.t(h2,"Talk to a real person at the LUMO office or your teacher.", "LUMO अफिस वा आफ्नो शिक्षकसँग सिधै कुरा गर्नुहोस्।"),14,R.color.on_surface_muted,400),Ui.mlp(h2,4));
            LinearLayout card=Ui.card(h2);
            card.setBackground(Ui.rounded(ContextCompat.getColor(h2,R.color.surface_raised),Ui.dp(h2,20)));
            card.setElevation(0);
            card.addView(Ui.listRow(h2,R.drawable.ic_chat,0xFF25A35A,Ui.t(h2,"Chat on WhatsApp", "WhatsApp मा कुरा"),Ui.t(h2,"LUMO office replies in office hours", "अफिस समयमा जवाफ"),null,v2->{d.dismiss();whatsapp(Ui.t(c,"Hello LUMO, I need help with ", "नमस्ते LUMO, मलाई सहयोग चाहियो: "));}));
            card.addView(Ui.divider(h2));
            // Captured when the sheet is built, so the teacher row's subtitle and its action
            // (messages page or sign-in) reflect the sign-in state at that moment.
            boolean loggedIn=a.me()!=null;
            card.addView(Ui.listRow(h2,R.drawable.ic_teacher,ContextCompat.getColor(h2,R.color.navy),Ui.t(h2,"Ask your teacher", "शिक्षकलाई सोध्नुहोस्"),Ui.t(h2,loggedIn?"Text chat in the LUMO portal":"Sign in first", loggedIn?"LUMO पोर्टलमा टेक्स्ट च्याट":"पहिले लगइन गर्नुहोस्"),null,v2->{d.dismiss();if(loggedIn)a.openPage("p:messages");else a.openSignIn();}));
            card.addView(Ui.divider(h2));
            card.addView(Ui.listRow(h2,R.drawable.ic_phone,0xFF2E7D5B,Ui.t(h2,"Call LUMO", "LUMO लाई फोन"),"555-555-0100",null,v2->{d.dismiss();call();}));
            s.addView(card,Ui.mlp(h2,16));
            d.setContentView(s); d.show();
        });
        hdr.addView(live);
        wrap.addView(hdr);

        scroller=new ScrollView(h); scroller.setFillViewport(true);
        scroller.setVerticalScrollBarEnabled(false);
        thread=Ui.column(h); thread.setPadding(Ui.dp(h,14),Ui.dp(h,6),Ui.dp(h,14),Ui.dp(h,18));
        // A height of 0 with weight 1 lets the scroller fill the space between the header and the
        // input bar.
        scroller.addView(thread); wrap.addView(scroller,new LinearLayout.LayoutParams(-1,0,1));

        LinearLayout bar=Ui.row(h); bar.setPadding(Ui.dp(h,12),Ui.dp(h,8),Ui.dp(h,12),Ui.dp(h,10)); bar.setBackgroundColor(ContextCompat.getColor(h,R.color.surface_alt));
        LinearLayout pill=Ui.row(h); pill.setBackground(Ui.rounded(ContextCompat.getColor(h,R.color.surface),Ui.dp(h,26)));
        // Only the elevation depends on day mode; the padding call after it always runs.
        if(!Ui.night(h)) pill.setElevation(Ui.dp(h,2)); pill.setPadding(Ui.dp(h,6),Ui.dp(h,4),Ui.dp(h,6),Ui.dp(h,4));
        ImageView mic=round(R.drawable.ic_mic,false); mic.setOnClickListener(v->{Ui.tap(v);
            Intent it=new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            it.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // Asks for Nepal Nepali when the app language is "ne"; otherwise it asks for Indian
            // English.
            it.putExtra(RecognizerIntent.EXTRA_LANGUAGE,"ne".equals(a.prefs.lang())?"ne-NP":"en-IN");
            it.putExtra(RecognizerIntent.EXTRA_PROMPT,Ui.t(a,"Ask LUMO Engine", "LUMO Engine लाई सोध्नुहोस्"));
            // The callback is set before launching the recognizer. It only fills the field and
            // moves the cursor to the end, so the user still has to send. If no recognizer exists
            // it is cleared again, so no stale callback stays behind.
            a.voiceCb=(p,t)->{input.setText(t);input.setSelection(t.length());};
            try{ a.startActivityForResult(it,42); }
            catch(ActivityNotFoundException e){ a.voiceCb=null;
                Toast.makeText(a,Ui.t(a,"Voice typing is not available on this phone.", "यो फोनमा भ्वाइस टाइपिङ छैन।"),Toast.LENGTH_SHORT).show(); }
        });
        pill.addView(mic);
        // input that closes the keyboard and releases focus on back
        input=new EngineInput(this,h); input.setHint(Ui.t(h,"Ask anything about LUMO or the app…", "LUMO वा एपबारे सोध्नुहोस्…"));
        input.setBackground(null); Ui.privateKeyboard(input); input.setTypeface(Ui.font(h,400)); input.setTextSize(TypedValue.COMPLEX_UNIT_SP,15.5f);
        input.setTextColor(ContextCompat.getColor(h,R.color.on_surface)); input.setHintTextColor(ContextCompat.getColor(h,R.color.on_surface_muted));
        input.setInputType(android.text.InputType.TYPE_CLASS_TEXT|android.text.InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setImeOptions(EditorInfo.IME_ACTION_SEND); input.setMaxLines(4);
        // The IME send action trims the text and ignores a blank result. It clears the field
        // before calling ask(), and it returns true even for blank input so the keyboard's send
        // never falls through to default handling.
        input.setOnEditorActionListener(new EnterKeyListener(3, this));
        pill.addView(input,new LinearLayout.LayoutParams(0,-2,1));
        ImageView send=round(R.drawable.ic_send,true); send.setOnClickListener(v->{Ui.tap(v);
            // Same rule as the IME send action, so tapping the button and pressing send on the
            // keyboard behave identically.
            String q=input.getText().toString().trim(); if(!q.isEmpty()){input.setText("");ask(q);} });
        pill.addView(send); bar.addView(pill,new LinearLayout.LayoutParams(-1,-2)); wrap.addView(bar);

        // On the very first build the greeting is stored and then drawn with animation. Because
        // history then holds exactly one entry, bot() also adds the suggestion chips. On later
        // builds every stored turn is redrawn with fresh=false, so nothing animates.
        if(history.isEmpty()){
            String hi=Ui.t(h,
                "Hi! I'm LUMO Engine. Ask about LUMO classes or the app, type a sum (12+3×4), change % to NEB grade, set a reminder or say \"open calculator\". Instant, in English or नेपाली.",
                "नमस्ते! म LUMO Engine हुँ। LUMO कक्षा वा एपबारे सोध्नुहोस्, हिसाब लेख्नुहोस् (12+3×4), % लाई NEB ग्रेडमा बदल्नुहोस्, रिमाइन्डर राख्नुहोस् वा \"calculator खोल\" भन्नुहोस्।");
            history.add(new Object[]{"bot",hi,null}); bot(hi,null,true);
        } else { for(Object[] t:history)
            if("me".equals(t[0])) me((String)t[1],false); else bot((String)t[1],(Engine.Answer)t[2],false);
            if(history.size()<=1) chips(); scrollDown(); }
        return wrap;
    }

    /**
     * Draws one assistant bubble plus any link chips taken from the answer. Long press copies the
     * full text to the clipboard, and any clipboard failure is swallowed. fresh controls only the
     * entrance animation.
     */
    public final void bot(String full, Engine.Answer ans, boolean fresh){
        MainActivity h = c;
        LinearLayout col=Ui.column(h);
        TextView tv=Ui.text(h,full,15f,R.color.on_surface,400);
        // The what's-new bullets end with <a href="/..."> links: they show as links, and a tap
        // hands the path to act().
        if(full.contains("<a href=")){
            SpannableStringBuilder sp=new SpannableStringBuilder(Html.fromHtml(full.trim().replace("\n","<br>"),Html.FROM_HTML_MODE_LEGACY));
            for(URLSpan u:sp.getSpans(0,sp.length(),URLSpan.class)){
                sp.setSpan(new ClickableSpan(){ @Override public void onClick(View v){ act(u.getURL()); } },sp.getSpanStart(u),sp.getSpanEnd(u),0);
                sp.removeSpan(u); }
            tv.setText(sp); tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
        tv.setOnLongClickListener(v->{ try{ ((ClipboardManager)h.getSystemService(Context.CLIPBOARD_SERVICE))
            .setPrimaryClip(ClipData.newPlainText("LUMO Engine", full)); a.snack(Ui.t(h,"Copied", "कपी भयो")); }catch(Exception ignored){} return true; });
        tv.setBackground(bubble(ContextCompat.getColor(h,R.color.bubble_bot),false));
        if(!Ui.night(h)) tv.setElevation(Ui.dp(h,1)); tv.setPadding(Ui.dp(h,14),Ui.dp(h,11),Ui.dp(h,14),Ui.dp(h,11));
        col.addView(tv,new LinearLayout.LayoutParams(-2,-2));

        List<String[]> chips=new ArrayList<>();
        if(ans!=null){
            // For a "blog" answer the chips come from the cached feed instead of the answer's
            // links. It shows at most the first three posts, or fewer if the cache is shorter,
            // followed by an "All posts" tab link.
            if("blog".equals(ans.id)){
                org.json.JSONArray arr=Feed.cached(h,a.engine());
                for(int i=0;i<Math.min(3,arr.length());i++){ org.json.JSONObject o=arr.optJSONObject(i);
                    // Long titles are cut so chips stay compact. For example, a 40-character title
                    // keeps its first 32 characters plus an ellipsis. A title of exactly 34
                    // characters stays whole.
                    String t=o.optString("title"); if(t.length()>34) t=t.substring(0,32)+"…"; chips.add(new String[]{t,o.optString("url")}); }
                chips.add(new String[]{Ui.t(h,"All posts", "सबै पोस्ट"),"tab:learn:blog"});
            } else chips.addAll(ans.links);
            // offerForm adds the enquiry link after all other chips, whatever the answer type.
            if(ans.offerForm) chips.add(new String[]{Ui.t(h,"Fill the enquiry", "सोधपुछ भर्नुहोस्"),"https://academy.example/admission"});
        }
        if(!chips.isEmpty()){
            LinearLayout cc=Ui.column(h);
            for(String[] c:chips){
                TextView chip=Ui.chip(h,c[0]+"  ›",false); chip.setTextColor(Ui.accentText(h));
                // Each chip hands its second element, the target, to act(). Targets use prefixes
                // such as ask:, page:, tab:, action: or a path.
                chip.setOnClickListener(v->act(c[1]));
                LinearLayout.LayoutParams p=new LinearLayout.LayoutParams(-2,-2); p.topMargin=Ui.dp(h,6); cc.addView(chip,p);
            }
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(-2,-2); lp.topMargin=Ui.dp(h,2); col.addView(cc,lp);
        }
        // The 40dp right margin keeps assistant bubbles off the right edge, mirroring the 56dp
        // left margin on user bubbles.
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(-2,-2); lp.topMargin=Ui.dp(h,12); lp.rightMargin=Ui.dp(h,40);
        thread.addView(col,lp); if(fresh){ enter(col); }
        // reply() adds to history before the delayed draw. So after the first question the size is
        // already above one, and the chips appear only under the greeting.
        if(fresh && history.size()==1) chips();        // first open: also show suggestion chips
        scrollDown();
    }

    /** Suggestion chips so a new visitor knows what to ask. */
    public final void chips(){
        MainActivity h=c;
        TextView hint=Ui.text(h,Ui.t(h,"Try asking", "यसरी सोध्नुहोस्"),12,R.color.on_surface_muted,700);
        thread.addView(hint,Ui.mlp(h,18));
        if(teacher()){
            List<String> t=teacherChips();
            // teacherChips() always returns eight labels, so subList(0,4) is always in range.
            addChipRow(t.subList(0,4)); addChipRow(t.subList(4,t.size()));
            return;
        }
        List<String> app=new ArrayList<>(); app.add(Ui.t(h,"What's new", "नयाँ के छ"));
        app.addAll(a.engine().appChips);
        addChipRow(app);
        addChipRow(a.engine().siteChips);
    }

    /**
     * Each label doubles as the question, because tapping a chip calls ask() with the label text
     * itself.
     */
    public final void addChipRow(List<String> labels){
        MainActivity h=c;
        HorizontalScrollView hs=new HorizontalScrollView(h); hs.setHorizontalScrollBarEnabled(false);
        LinearLayout r=Ui.row(h);
        for(String s:labels){
            TextView c=Ui.chip(h,s,false); c.setOnClickListener(v->ask(s));
            LinearLayout.LayoutParams p=Ui.wlp(h,0); p.rightMargin=Ui.dp(h,8); r.addView(c,p);
        }
        hs.addView(r);
        LinearLayout.LayoutParams lp=Ui.mlp(h,8);
        // The negative side margins cancel the thread's 14dp padding so the row can scroll edge to
        // edge. The matching padding, with clipping turned off, keeps the first chip lined up with
        // the bubbles at rest.
        lp.leftMargin=-Ui.dp(h,14); lp.rightMargin=-Ui.dp(h,14); hs.setPadding(Ui.dp(h,14),0,Ui.dp(h,14),0);
        hs.setClipToPadding(false);
        thread.addView(hs,lp);
    }

    public final boolean teacher(){
        // With no signed-in user the role is empty, so the result is false. Admins are treated the
        // same as teachers.
        org.json.JSONObject me=a.me(); String r=me!=null?me.optString("role"):"";
        return "teacher".equals(r)||"admin".equals(r);
    }
    public final ArrayList<String> teacherChips(){
        MainActivity h=c;
        return new ArrayList<>(java.util.Arrays.asList(
            Ui.t(h,"What's new", "नयाँ के छ"),
            Ui.t(h,"Take attendance", "हाजिरी लिनुहोस्"),
            Ui.t(h,"Tests to check", "जाँच्नुपर्ने टेस्ट"),
            Ui.t(h,"My classes today", "आजका कक्षा"),
            Ui.t(h,"Student progress", "विद्यार्थी प्रगति"),
            Ui.t(h,"Post a study tip", "पढाइ टिप पठाउनुहोस्"),
            Ui.t(h,"Request a test", "टेस्ट माग्नुहोस्"),
            Ui.t(h,"Discussion", "छलफल")));
    }

    /**
     * The rules are tried in a fixed order and the first match returns. The user bubble is drawn
     * at once, and later rules only add replies.
     */
    public final void ask(String q){
        lastAsked=q; history.add(new Object[]{"me",q,null}); me(q,true);
        String ql=q.toLowerCase(Locale.ROOT);
        MainActivity h=c; MainActivity a=this.a;

        // Live humans: WhatsApp handoff, or route enquiries to the form.
        if(ql.contains("whatsapp")){
            reply(Ui.t(h,"Opening WhatsApp with a message to the LUMO office. They reply during office hours.",
                      "LUMO अफिसलाई WhatsApp खोल्दैछु। अफिस समयमा जवाफ आउँछ।"), null);
            whatsapp(Ui.t(h,"Hello LUMO, ", "नमस्ते LUMO, "));
            return;
        }
        if(ql.contains("enquiry") || ql.contains("inquiry") || ql.contains("सोधपुछ")){
            reply(Ui.t(h,"Opening the admission enquiry form. It takes a minute, and the office calls you back.",
                      "भर्ना सोधपुछ फार्म खोल्दैछु। एक मिनेट लाग्छ, अफिसले फोन गर्छ।"), null);
            a.openWeb("https://academy.example/admission");
            return;
        }
        // ── Fee questions first ──────────────────────────────────────────
        // Nepali when the question has Devanagari, romanized Nepali, or the app language is Nepali.
        boolean deva=false;
        // Any character in the Devanagari block U+0900 to U+097F makes the reply Nepali.
        for(char ch:q.toCharArray()) if(ch>='\u0900' && ch<='\u097f'){ deva=true; break; }
        boolean ne=deva||Engine.ROMAN_NE.matcher(q.toLowerCase(Locale.ROOT)).find()||"ne".equals(prefs.lang());
        // This reply chooses its language from the app setting alone (wn), not from the ne flag
        // computed above. The lines are built in the network callback, and each bullet ends with
        // an inline anchor tag pointing to a site path.
        if(ql.matches(".*(what'?s new|whats new|new chapter|new material|नयाँ के|naya k|new in).*")){
            boolean wn="ne".equals(prefs.lang());
            Net.getJson("https://academy-api.example/api/app/whats-new", (st,r)->{ boolean ok=st==200&&r!=null;
                StringBuilder sb=new StringBuilder(wn?"अविरल अपडेटहरू:\n":"Always-on updates from LUMO:\n");
                if(ok){
                    // Sections with zero counts, a missing object, or an empty cycle string are
                    // skipped. On success the header line can therefore stand alone.
                    if(r.optInt("questions")>0)
                        sb.append("• ").append(r.optInt("questions")).append(wn?" प्रश्नहरू स्वचालित रूपमा नयाँ अध्यायमा समाहित, अन्तर्दृष्टिसहित<a href=\"/chapter-wise-tests?class=class-11-science&chapter=chapter-1-scientific-method-and-measurement\">चाखनु →</a>"
                                :" questions auto-bundled into new chapters, spot the patterns with the insights card<a href=\"/chapter-wise-tests?class=class-11-science&chapter=chapter-1-scientific-method-and-measurement\">Open →</a>").append("\n");
                    org.json.JSONObject p=r.optJSONObject("paper");
                    if(p!=null) sb.append("• ").append(wn?"परीक्षा जार:":"Exam radar:").append(" ").append(p.optInt("questions")).append(wn?" प्रश्नहरू, ":" questions, ").append(p.optInt("confidence")).append(wn?"% पुनरावर्तन दर<a href=\"/predicted-questions?class=class-11-science\">हेर्नुहोस् →</a>":"% repeat rate<a href=\"/predicted-questions?class=class-11-science\">See it →</a>").append("\n");
                    if(r.optInt("lessonAhead")>0)
                        sb.append("• ").append(r.optInt("lessonAhead")).append(wn?" पाठ्यांशहरू सूचीमा राखिएका": " lessons in the list ready to ship exactly when answer keys confirm").append("\n");
                    org.json.JSONObject rk=r.optJSONObject("rank");
                    if(rk!=null && rk.optInt("students")>0)
                        sb.append("• ").append(wn?"तपाईं ":"You are #").append(rk.optInt("yourRank")).append(wn?" / ":" of ").append(rk.optInt("students")).append(wn?" विद्यार्थीमा":" students share your target").append("\n");
                    if(!r.optString("cycle").isEmpty())
                        sb.append("• ").append(wn?"पछि आउँदैछ: ":"Also live: ").append(r.optString("cycle")).append(wn?"<a href=\"/predicted-questions\">अगाडि हेर्नुहोस् →</a>":"<a href=\"/predicted-questions\">See →</a>").append("\n");
                } else sb.append("• ").append(wn?"अनुक्रम हरेक घण्टा अपडेट हुन्छ<a href=\"/chapter-wise-tests?class=class-11-science&chapter=chapter-1-scientific-method-and-measurement\">चाखनु →</a>":"Question banks and the radar update every hour<a href=\"/chapter-wise-tests?class=class-11-science&chapter=chapter-1-scientific-method-and-measurement\">Live now →</a>").append("\n");
                reply(sb.toString(),null);
            }); return;
        }
        if(!teacher()){
            // Each row holds a regex, then the English text, then the Nepali text. matches() must
            // cover the whole string, hence the wrapping .*. The first matching row wins. For
            // example, "what is the science fee?" matches row one.
            final String[][] FEE=new String[][]{
              {".*(science fee|विज्ञान शुल्क|pcm fee|physics fee).*",
               "Class 11-12 Science, monthly: Physics only Rs 5,000. Physics + Chemistry Rs 6,000. Physics + Chemistry + Maths (PCM) Rs 7,000.",
               "कक्षा ११-१२ विज्ञान, मासिक: भौतिक मात्र रु ५,०००। भौतिक + रसायन रु ६,०००। PCM रु ७,०००।"},
              {".*(management fee|व्यवस्थापन शुल्क|accounts fee|account fee).*",
               "Class 11-12 Management, monthly: Accounts Rs 5,000. Accounts + Economics Rs 6,000. Accounts + Economics + Business Maths Rs 7,000.",
               "कक्षा ११-१२ व्यवस्थापन, मासिक: लेखा रु ५,०००। लेखा + अर्थशास्त्र रु ६,०००। लेखा + अर्थशास्त्र + व्यावसायिक गणित रु ७,०००।"},
              {".*(class 10 see fee|see fee|कक्षा १० see शुल्क|class 10 fee).*",
               "Class 10 SEE, monthly: Science + Compulsory Maths + Optional Maths Rs 5,500. With English Rs 6,000. Nepali and English medium.",
               "कक्षा १० SEE, मासिक: विज्ञान + गणित + ऐच्छिक गणित रु ५,५००। अंग्रेजीसहित रु ६,०००। नेपाली र अंग्रेजी माध्यम।"},
              {".*(group discount|समूह छुट).*",
               "When 3 or 4 students join together, each one gets 25% off their own monthly fee.",
               "३ वा ४ जना सँगै भर्ना हुँदा हरेकलाई आफ्नो मासिक शुल्कमा २५% छुट।"},
            };
            // Only non-teachers reach this table. Each match also attaches a link to the pay page.
            for(String[] f:FEE) if(ql.matches(f[0])){
                Engine.Answer fa=new Engine.Answer(); fa.id="fees"; fa.links.add(new String[]{Ui.t(h,"Open Pay fees", "शुल्क तिर्ने पेज"),"page:payqr"});
                reply(ne?f[2]:f[1],fa); return; }
        }
        // The pattern also matches "qr" anywhere in the question, so "qr code" routes to the pay
        // page too.
        if(!teacher() && ql.matches(".*(pay fee|pay my fee|शुल्क तिर्|fee tir|qr).*")){
            Engine.Answer pa=new Engine.Answer(); pa.id="pay"; pa.links.add(new String[]{Ui.t(h,"Open Pay fees", "शुल्क तिर्ने पेज"),"page:payqr"});
            reply(ne?"शुल्क तिर्ने QR पेज खोल्दैछु। तिरेपछि अफिसमा भन्नुहोस्।":
                      "Opening the Pay fees QR page. Tell the office after you pay.",pa); return;
        }
        // ── Teacher workspace assistant ──────────────────────────────────
        // Routes to the right teacher panel, opened shortly after the reply.
        if(teacher()){
            // Each row holds alternatives, a page target, the English text, then the Nepali text.
            // The alternatives are wrapped as .*(alt).*, and rows are checked top-down. So "check
            // attendance" opens attendance, because row one is checked before the "check" row.
            final String[][] TE=new String[][]{
              {"attendance|हाजिरी|hajiri","page:t:attend","Opening attendance for your batches.","तपाईंका ब्याचको हाजिरी खोल्दैछु।"},
              {"tests to check|check|जाँच|marking|mark","page:t:tests","Opening your tests to check.","जाँच्नुपर्ने टेस्ट खोल्दैछु।"},
              {"classes today|routine|my classes|आजका कक्षा|plan","page:t:plan","Opening today's classes and plan.","आजका कक्षा र योजना खोल्दैछु।"},
              {"student progress|progress|प्रगति","page:t:progress","Opening your students' progress (your batches only).","तपाईंका विद्यार्थीको प्रगति खोल्दैछु।"},
              {"study tip|tip|टिप","page:t:tip","Opening today's study tip for your class Discussion.","कक्षा छलफलका लागि पढाइ टिप खोल्दैछु।"},
              {"request a test|request|माग","page:t:request","Opening the test request form.","टेस्ट माग्ने फार्म खोल्दैछु।"},
              {"discussion|छलफल|chat|message","page:p:messages","Opening your class Discussion.","कक्षा छलफल खोल्दैछु।"},
            };
            for(String[] t:TE) if(ql.matches(".*("+t[0]+").*")){
                Engine.Answer ta=new Engine.Answer(); ta.id="teacher"; ta.links.add(new String[]{Ui.t(h,"Open", "खोल्नुहोस्"),t[1]});
                reply(ne?t[3]:t[2],ta);
                final String open=t[1];
                LinearLayout thr=thread;
                // The page opens 700 ms later, and only if the screen still has the same thread,
                // is attached, and the current tab index is still 2. A rebuilt or left screen
                // therefore never jumps.
                a.ui.postDelayed(()->{ if(thr==thread && thr.isAttachedToWindow()
                    && this.a.current==2) act(open); },700);
                return;
            }
            // A teacher's fee questions get a redirecting reply with no links, instead of the
            // student fee tables.
            if(ql.matches(".*(fee|fees|शुल्क|shulka|paisa|price|cost|monthly|rs\\b|रकम).*")){
                Engine.Answer fa=new Engine.Answer(); fa.id="teacher-fee";
                reply(ne?"शुल्कको विवरण विद्यार्थी र अभिभावकका लागि हो, अफिसले हेर्छ। तपाईंका लागि: हाजिरी, जाँच्नुपर्ने टेस्ट, आजका कक्षा, विद्यार्थी प्रगति।":
                          "Fee details are for students and parents; the office handles them. For you: attendance, tests to check, today's classes and student progress.",fa);
                return;
            }
        }
        // ── Skills: calculator / reminders — offline, before matching ─────
        Skills.Reply sk=null; try{ sk=Skills.answer(a,prefs,q,ne); }catch(Exception ignored){}
        if(sk!=null){
            Engine.Answer ska=new Engine.Answer(); ska.id="skill"; ska.links.addAll(sk.links);
            reply((String)sk.text,ska);
            final String open=(String)sk.open;
            if(open!=null){ LinearLayout thr=thread;
                // Uses the same 700 ms guarded auto-open as the teacher routes, and only when the
                // skill supplies a target.
                a.ui.postDelayed(()->{ if(thr==thread && thr.isAttachedToWindow()
                    && this.a.current==2) act(open); },700); }
            return;
        }
        // ── Offline matcher ──────────────────────────────────────────────
        Engine eng=a.engine(); String s=" "+Engine.norm(q)+" "; List<String> qt=new ArrayList<>();
        for(String t:Engine.words(q)) if(!eng.stop.contains(t)) qt.add(Engine.stem(t));
        // Detects a class number of one or two digits, such as "grade 11" or "kaksha 10", which
        // later boosts answers with a matching "class N" key.
        Matcher cm=Pattern.compile("\\b(?:class|grade|kaksha)\\s*(\\d{1,2})\\b").matcher(s);
        String wantClass=cm.find()?cm.group(1):null;
        List<Object[]> scored=new ArrayList<>();
        // Scoring per answer: +6 for each phrase key found, +3 for each single-word key whose stem
        // equals a token, and +1.5 when both are at least 4 characters and one is a prefix of the
        // other. Each token found in the answer's question text adds +1, and a matching class key
        // adds +3 once. Answers below 3 are dropped.
        for(Engine.Answer ans:eng.answers){ double sc2=0;
            for(String k:ans.nkeys){ if(k.contains(" ")){ if(s.contains(" "+k+" ")) sc2+=6; }
                else { String ks=Engine.stem(k); for(String t:qt){
                    if(t.equals(ks)) sc2+=3; else if(t.length()>=4 && ks.length()>=4 && (t.startsWith(ks)||ks.startsWith(t))) sc2+=1.5; } } }
            for(String t:qt) if(ans.qText.contains(t)) sc2+=1;
            if(wantClass!=null) for(String k:ans.nkeys) if(k.equals("class "+wantClass)){ sc2+=3; break; }
            if(sc2>=3) scored.add(new Object[]{ans,sc2}); }
        scored.sort((x,y)->Double.compare((Double)y[1],(Double)x[1]));
        List<Engine.Answer> picks=new ArrayList<>();
        // The list is sorted by score, highest first. The top answer is always kept. Others need
        // at least 70% of the top score and at least 4 points, up to three picks. With a top of 10
        // the others need 7. With a top of 5 the floor of 4 applies.
        if(!scored.isEmpty()){ double top=(Double)scored.get(0)[1]; for(Object[] p:scored) if(picks.isEmpty()||((Double)p[1]>=top*0.7 && (Double)p[1]>=4)) { if(picks.size()<3) picks.add((Engine.Answer)p[0]); } }
        // This can empty the list, or remove the best pick, so a teacher then gets the next pick
        // or the no-answer reply.
        if(teacher()){ picks.removeIf(ans->"fees".equals(ans.id)||"admission".equals(ans.id)); }
        // The no-answer reply offers the messaging handoff and a dial link as chips.
        if(picks.isEmpty()){
            Engine.Answer none=new Engine.Answer(); none.id="none";
            none.links.add(new String[]{"WhatsApp LUMO","action:whatsapp"});
            none.links.add(new String[]{Ui.t(h,"Call LUMO", "फोन गर्नुहोस्"),"tel:+15555550100"});
            reply(ne?"माफ गर्नुहोस्, यसको जवाफ मसँग अहिले छैन। LUMO अफिसलाई सिधै सोध्न सक्नुहुन्छ, वा अर्को तरिकाले सोध्नुहोस्।":
                    "Sorry, I don't have an answer for that yet. You can ask the LUMO office directly, or try asking another way.",none);
            return;
        }
        Engine.Answer best=picks.get(0);
        reply(ne?best.ne:best.a,best);
        // Extra picks become "ask:" chips under a separate reply. Tapping one re-asks using that
        // answer's question text.
        if(picks.size()>1){ Engine.Answer rel=new Engine.Answer(); rel.id="more";
            for(int j=1;j<picks.size();j++) rel.links.add(new String[]{picks.get(j).q,"ask:"+picks.get(j).q});
            reply(ne?"यी पनि हेर्नुहोस्:":"You might also mean:",rel); }
    }

    /** Runs a chip/link action: a question, a web page, an app page, a tab or a built-in action. */
    public final void act(String s){
        MainActivity a=this.a;
        // A re-ask returns before the keyboard is hidden, because ask() only adds bubbles.
        if(s.startsWith("ask:")){ ask(s.substring(4)); return; }
        try{ View f=a.getCurrentFocus();
            if(f!=null) ((InputMethodManager)a.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(f.getWindowToken(),0);
        }catch(Exception ignored){}
        if(s.startsWith("url:")){ a.openWeb(s.substring(4)); return; }
        if(s.startsWith("page:")){ a.openPage(s.substring(5)); return; }
        if(s.startsWith("tab:")){
            // For example, "tab:learn:blog" selects tab 1 with sub-key "blog". Unknown names fall
            // to tab 0, and a missing third part passes null.
            String[] p=s.split(":");
            int tab="hub".equals(p[1])?3:"learn".equals(p[1])?1:"you".equals(p[1])?4:0;
            // The previous tab is remembered only when actually switching away, so returnTab is
            // not overwritten by a same-tab link.
            int cur=a.current; if(tab!=cur) a.returnTab=cur;
            a.switchTab(p.length>2?p[2]:null,tab);
            return;
        }
        MainActivity h=c;
        if(s.startsWith("action:undo-reminder:")){
            // The reminder id is whatever follows the 21-character prefix. A non-numeric id or a
            // removal failure is swallowed silently, with no reply.
            try{ Ui.remove(Integer.parseInt(s.substring(21)),h);
                reply(Ui.t(h,"Reminder removed.", "रिमाइन्डर हटाइयो।"),null); }catch(Exception ignored){}
            return;
        }
        if("action:apply-theme".equals(s)){
            // The stored theme value 1 forces light, 2 forces dark, and any other value follows
            // the system.
            int t=((SharedPreferences)a.prefs.sp).getInt("theme",0);
            AppCompatDelegate.setDefaultNightMode(t==1?AppCompatDelegate.MODE_NIGHT_NO
                :t==2?AppCompatDelegate.MODE_NIGHT_YES:AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            return;
        }
        if("action:refresh-tabs".equals(s)){ a.refreshAllTabs(); return; }
        if("action:update".equals(s)){ Updater.check(a); return; }
        if("action:whatsapp".equals(s)){ whatsapp(Ui.t(h,"Hello LUMO, ", "नमस्ते LUMO, ")); return; }
        if(s.startsWith("tel:")){ openIntent(new Intent(Intent.ACTION_DIAL,Uri.parse(s))); return; }
        // Site-relative paths such as those in the what's-new bullets are opened under the site
        // base.
        if(s.startsWith("/")){ a.openWeb("https://academy.example".concat(s)); return; }
        // Targets matching no prefix are ignored silently.
        if(s.startsWith("https://")) a.openWeb(s);
    }

    /** Append one bot turn to the history, then show it after a short delay. */
    public final void reply(String full, Engine.Answer ans){
        // History is updated immediately. Drawing is always posted, with a 260 ms delay when
        // motion is on and 0 otherwise. This keeps several replies from one ask() in order, behind
        // the user bubble.
        history.add(new Object[]{"bot",full,ans});
        thread.postDelayed(new TaskRunnable(this,ans,full,lastAsked,2),
            Ui.motion(c)?260:0);
    }

    public final void enter(View v){
        // With motion off the view appears at once. With motion on it fades in from transparent
        // while sliding up 12dp over 280 ms.
        MainActivity h=c; if(!Ui.motion(h)) return;
        v.setAlpha(0f); v.setTranslationY(Ui.dp(h,12));
        v.animate().alpha(1).translationY(0).setDuration(280).start();
    }

    public final void me(String full, boolean fresh){
        MainActivity h = c;
        // User bubbles use white bold text, align to the end, and keep a 56dp left margin.
        TextView tv=Ui.textC(h,full,15f,0xFFFFFFFF,600);
        tv.setBackground(bubble(ContextCompat.getColor(h,R.color.bubble_me),true));
        tv.setPadding(Ui.dp(h,14),Ui.dp(h,10),Ui.dp(h,14),Ui.dp(h,10));
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(-2,-2); lp.gravity=Gravity.END;
        lp.topMargin=Ui.dp(h,12); lp.leftMargin=Ui.dp(h,56); thread.addView(tv,lp);
        if(fresh) enter(tv);
        scrollDown();
    }
    public final GradientDrawable bubble(int color, boolean me){
        GradientDrawable gd=new GradientDrawable(); gd.setColor(color);
        MainActivity h=c; float r=Ui.dp(h,20),t=Ui.dp(h,6);
        // The radii go in pairs for top-left, top-right, bottom-right and bottom-left. User
        // bubbles get a small 6dp bottom-right corner, and assistant bubbles get a small
        // bottom-left one, as a tail toward the speaker.
        gd.setCornerRadii(me?new float[]{r,r,r,r,t,t,r,r}:new float[]{r,r,r,r,r,r,t,t}); return gd;
    }
    public final ImageView round(int icon,boolean send){
        MainActivity h = c;
        ImageView b=new ImageView(h); b.setImageResource(icon);
        // The send icon is white when a custom accent is set (accent() not 0), and dark navy
        // otherwise. The mic icon uses the muted color.
        b.setImageTintList(ColorStateList.valueOf(send?(prefs.accent()!=0?0xFFFFFFFF:ContextCompat.getColor(h,R.color.navy_dark)):ContextCompat.getColor(h,R.color.on_surface_muted)));
        // A radius of 21dp on a 42dp button makes the accent background a circle.
        if(send) b.setBackground(Ui.rounded(Ui.accent(h),Ui.dp(h,21)));
        int p=Ui.dp(h,10); b.setPadding(p,p,p,p); b.setLayoutParams(new LinearLayout.LayoutParams(Ui.dp(h,42),Ui.dp(h,42)));
        b.setOnTouchListener(Ui.press()); return b;
    }
    /**
     * The 60 ms delay lets newly added bubbles finish layout before the scroll reaches the bottom.
     * It is skipped when the view has not been built.
     */
    public final void scrollDown(){ if(scroller!=null) scroller.postDelayed(()->scroller.fullScroll(View.FOCUS_DOWN),60); }

    /**
     * Left empty because buildView builds the whole root view itself.
     */
    @Override public final void build(String key, LinearLayout root){}
}
