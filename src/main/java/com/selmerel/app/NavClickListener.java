/*
 * Click handler shared by many views, where classId picks one action and value is that action's
 * only argument. Most ids build a route by putting a tag in front of value and push it onto the
 * screen. Ids 7, 9, 15 and 17 go through screen.a instead. Ids 2 and 10 store value in a Ui static
 * and refresh. Id 0 builds a fullscreen video dialog. The two constructors differ only in argument
 * order and set the same fields.
 */
package com.selmerel.app;

import android.app.Dialog;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.VideoView;

public final class NavClickListener implements View.OnClickListener {
    // selects which click action this instance performs
    public final int classId;
    public final Screen screen;
    /**
     * For id 0 this is parsed as the video URI. For the other ids it is appended to a route prefix
     * or passed on unchanged as a link or book id.
     */
    public final String value;

    public NavClickListener(Screen screen, String str, int i) {
        this.classId = i;
        this.screen = screen;
        this.value = str;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.classId) {
            case 0:
                Screen screen = this.screen;
                MainActivity mainActivity = screen.c;
                // The black container centres the video at full width and wrapped height (gravity
                // 17 is center). A 40 dp spinner sits over it until the prepared listener runs.
                FrameLayout frameLayout = new FrameLayout(mainActivity);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -2, 17);
                frameLayout.setBackgroundColor(-16777216);
                VideoView videoView = new VideoView(mainActivity);
                frameLayout.addView(videoView, layoutParams);
                ProgressBar progressBar = new ProgressBar(mainActivity);
                FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(Ui.dp(mainActivity, 40.0f), Ui.dp(mainActivity, 40.0f), 17);
                frameLayout.addView(progressBar, layoutParams2);
                Dialog dialog = new Dialog(mainActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                dialog.setContentView(frameLayout);
                if (dialog.getWindow() != null) {
                    Ui.fit(dialog.getWindow(), -16777216);
                }
                // The container click, prepare and error handlers each receive the dialog,
                // spinner, view or activity they act on. They are all attached before the URI is
                // set and the dialog shown, so preparation started below reports to them.
                frameLayout.setOnClickListener(new BlogDialogCloseClick(dialog, 0));
                videoView.setOnPreparedListener(new BlogVideoPreparedListener(progressBar, videoView));
                videoView.setOnErrorListener(new BlogVideoErrorListener(dialog, mainActivity));
                // Dismiss listener id 0 stops playback however the dialog closes.
                dialog.setOnDismissListener(new DismissListener(videoView, 0));
                videoView.setVideoURI(Uri.parse(this.value));
                dialog.show();
                return;
            case 1:
                Extras.request(this.screen, "book_id", this.value, null);
                return;
            case 2:
                // The choice is kept in a Ui static so it outlives this listener, and refresh then
                // redraws the screen.
                Ui.pickedClass = this.value;
                this.screen.refresh();
                return;
            case 3:
                Screen screen2 = this.screen;
                // Routes are prefix plus value; for example, value 42 pushes gallery:42.
                StringBuilder sb = new StringBuilder("gallery:");
                sb.append(this.value);
                screen2.push(sb.toString());
                return;
            case 4:
                Ui.tap(view);
                Screen screen3 = this.screen;
                StringBuilder sb2 = new StringBuilder("note:");
                sb2.append(this.value);
                screen3.push(sb2.toString());
                return;
            case 5:
                Screen screen4 = this.screen;
                StringBuilder sb3 = new StringBuilder("p:thread:");
                sb3.append(this.value);
                screen4.push(sb3.toString());
                return;
            case 6:
                Screen screen5 = this.screen;
                StringBuilder sb4 = new StringBuilder("p:practice:");
                sb4.append(this.value);
                screen5.push(sb4.toString());
                return;
            case 7:
                // The link text goes to openFeenLink on screen.a rather than being pushed onto
                // this screen.
                this.screen.a.openFeenLink(this.value);
                return;
            case 8:
                Screen screen6 = this.screen;
                StringBuilder sb5 = new StringBuilder("p:result:");
                sb5.append(this.value);
                screen6.push(sb5.toString());
                return;
            case 9:
                this.screen.a.openWeb(this.value);
                return;
            case 10:
                Ui.tap(view);
                Ui.subject = this.value;
                this.screen.refresh();
                return;
            case 11:
                Screen screen7 = this.screen;
                StringBuilder sb6 = new StringBuilder("selftest:");
                sb6.append(this.value);
                screen7.push(sb6.toString());
                return;
            case 12:
                Screen screen8 = this.screen;
                StringBuilder sb7 = new StringBuilder("t:review:");
                sb7.append(this.value);
                screen8.push(sb7.toString());
                return;
            case 13:
                Screen screen9 = this.screen;
                StringBuilder sb8 = new StringBuilder("t:mark:");
                sb8.append(this.value);
                screen9.push(sb8.toString());
                return;
            case 14:
                Screen screen10 = this.screen;
                StringBuilder sb9 = new StringBuilder("t:test:");
                sb9.append(this.value);
                screen10.push(sb9.toString());
                return;
            case 15:
                Screen screen11 = this.screen;
                StringBuilder sb10 = new StringBuilder("selftest:student:");
                sb10.append(this.value);
                // The prefix is like id 11's with student: added, but the route is opened through
                // openPage on screen.a instead of being pushed.
                screen11.a.openPage(sb10.toString());
                return;
            case 16:
                Screen screen12 = this.screen;
                StringBuilder sb11 = new StringBuilder("t:student:");
                sb11.append(this.value);
                screen12.push(sb11.toString());
                return;
            case 17:
                Screen screen13 = this.screen;
                StringBuilder sb12 = new StringBuilder("p:practice:");
                sb12.append(this.value);
                // This is the same p:practice: route as id 6, but it is opened through screen.a's
                // openPage rather than pushed.
                screen13.a.openPage(sb12.toString());
                return;
            case 18:
                Screen screen14 = this.screen;
                StringBuilder sb13 = new StringBuilder("vc:item:");
                sb13.append(this.value);
                screen14.push(sb13.toString());
                return;
            default:
                // Catch-all for every id not listed above; it pushes vc: plus value.
                Screen screen15 = this.screen;
                StringBuilder sb14 = new StringBuilder("vc:");
                sb14.append(this.value);
                screen15.push(sb14.toString());
                return;
        }
    }

    /**
     * Alternate argument order with the same effect; the choice of constructor does not change
     * behaviour.
     */
    public NavClickListener(String str, Screen screen, int i) {
        this.classId = i;
        this.value = str;
        this.screen = screen;
    }
}
