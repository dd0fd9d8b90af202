/*
 * Routes a content section either to a single-document viewer or to the signed-in student's
 * document list, building into the LinearLayout the caller passes. For a doc: section it adds a
 * header and a spinner, then starts a background thread that downloads, renders and posts results
 * back through MAIN. Any other section requests JSON through Net.getJson with a callback. The
 * viewer reads pending and pendingTitle, so a caller must set them before routing to a doc:
 * section.
 */
package com.selmerel.app;

import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

import com.thefeenclasses.app.R;

import java.io.File;

/**
 * Lets the student open their own documents inside the app while signed in.
 *
 * Documents are view-only: they are never handed to an external reader. The
 * file is downloaded with the session cookie into a private temp file,
 * rendered in-app (PdfRenderer pages, a decoded image or stripped text) and
 * deleted again.
 */
public abstract class Docs {
    /**
     * The worker thread posts its finished pages, text or error to the main looper through this
     * handler, so views are only touched on the UI thread.
     */
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** URL of the document to show in the viewer. */
    public static String pending;
    /** Title for {@link #pending}, shown as the viewer header. */
    public static String pendingTitle;

    /**
     * Section router. A {@code doc:} section is the viewer for {@link #pending};
     * anything else is the list of my documents.
     */
    public static void build(LinearLayout content, Screen s, String section) {
        MainActivity a = s.c;
        // Only this prefix selects the viewer; any other string, including an empty one, shows the
        // list.
        if (section.startsWith("doc:")) {
            section.substring(4);
            String url = pending;
            String title = pendingTitle;
            s.subHeader(content,
                    title == null ? Ui.t(a, "Document", "कागजात") : title,
                    Ui.t(a, "View only", "हेर्न मात्र"));
            LinearLayout holder = Ui.column(a);
            content.addView(holder);
            // With no pending URL there is nothing to download, so a prompt to reopen the document
            // replaces the spinner path.
            if (url == null) {
                holder.addView(Ui.empty(R.drawable.ic_shield, a,
                        Ui.t(a, "Go back and open the document again.",
                            "पछाडि गएर फेरि खोल्नुहोस्।")),
                    Ui.mlp(a, 12));
            } else {
                LinearLayout spinner = Ui.spinner(a);
                holder.addView(spinner, Ui.mlp(a, 30));
                // The screen width in pixels, less a margin from Ui.dp. The worker renders PDF
                // pages at exactly this width and downsamples images toward it.
                int width = a.getResources().getDisplayMetrics().widthPixels
                        - Ui.dp(a, 32.0F);
                // Each open uses its own cache file name; the worker deletes it once
                // rendering ends or fails.
                File tmp = new File(a.getCacheDir(), "doc-view-" + System.nanoTime() + ".tmp");
                // This constructor, taking a File, builds the document-viewer job, which runs off
                // the main thread under the name app-doc.
                new Thread(new DocsFetchRunnable(url, tmp, width, holder, spinner, a, s),
                        "app-doc").start();
            }
        } else {
            // ── List of my documents ───────────────────────────────────────────
            s.subHeader(content,
                    Ui.t(a, "My documents", "मेरा कागजात"),
                    Ui.t(a, "View only", "हेर्न मात्र"));
            LinearLayout holder = Ui.column(a);
            content.addView(holder);
            // The spinner is added first and left in holder for the callback to handle.
            LinearLayout spinner = Ui.spinner(a);
            holder.addView(spinner, Ui.mlp(a, 30));

            Net.getJson("https://school.example/api/app/me/documents",
                    new DocsResult(0, holder, spinner, a, s));
        }
    }

}
