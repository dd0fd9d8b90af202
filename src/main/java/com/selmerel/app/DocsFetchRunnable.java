/*
 * A Runnable that carries one of two background jobs, chosen by classId according to which
 * constructor built it. Job 0 downloads a document with the WebView session cookie into a temp
 * file, turns it into stripped text, one downsampled image or up to twelve PDF page bitmaps,
 * deletes the file and posts the result through Docs.MAIN. Job 1 fetches payment QR bytes through
 * PayQr.fetch, decodes them at a reduced sample size and posts through PayQr.MAIN. Both hand their
 * results to DocsTask.
 */
package com.selmerel.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

public final /* synthetic */ class DocsFetchRunnable implements Runnable {
    /**
     * 0 selects the document viewer and 1 the payment QR; run sends every non-zero value to the QR
     * branch.
     */
    public final /* synthetic */ int classId;
    public final /* synthetic */ String f$0;
    /**
     * A File in the viewer job and an ImageView in the QR job.
     */
    public final /* synthetic */ Object f$1;
    /**
     * Target width in pixels for the viewer; in the QR job, the least size each side may shrink
     * to.
     */
    public final /* synthetic */ int f$2;
    public final /* synthetic */ LinearLayout f$3;
    public final /* synthetic */ LinearLayout f$4;
    public final /* synthetic */ MainActivity f$5;
    /**
     * A Screen in the viewer job and a MaterialButton in the QR job.
     */
    public final /* synthetic */ Object f$6;

    public /* synthetic */ DocsFetchRunnable(String str, int i, LinearLayout linearLayout, LinearLayout linearLayout2, ImageView imageView, MaterialButton materialButton, MainActivity mainActivity) {
        this.classId = 1;
        this.f$0 = str;
        this.f$2 = i;
        this.f$3 = linearLayout;
        this.f$4 = linearLayout2;
        this.f$1 = imageView;
        this.f$6 = materialButton;
        this.f$5 = mainActivity;
    }

    @Override
    public final void run() {
        switch (this.classId) {
            case 0: {
                // Document viewer: download with the session cookie into a private
                // temp file, then show it as text, PDF pages or an image.
                String url = Net.target(this.f$0);
                File tmp = (File) this.f$1;
                ArrayList<Bitmap> pages = new ArrayList<>();
                // A one-element holder; it stays null unless the response was text.
                String[] text = new String[1];
                // Null on success, otherwise the thrown message, which can itself be null.
                String ErrorMessage;

                HttpURLConnection c = null;
                try {
                    c = (HttpURLConnection) new URL(url).openConnection();
                    c.setConnectTimeout(10000);
                    c.setReadTimeout(30000);
                    // Sends the WebView's cookies for this URL so the download runs in the
                    // signed-in session.
                    String cookie = CookieManager.getInstance().getCookie(url);
                    if (cookie != null) {
                        c.setRequestProperty("Cookie", cookie);
                    }
                    c.setRequestProperty("X-FEEN-App", "1");
                    // Any status other than 200 fails the whole job before anything is written.
                    if (c.getResponseCode() != 200) {
                        throw new IOException("status " + c.getResponseCode());
                    }
                    // A missing content type becomes empty, which matches neither text nor pdf and
                    // so falls to the PDF-by-URL or image path.
                    String contentType = c.getContentType() == null ? "" : c.getContentType();
                    try (InputStream in = c.getInputStream();
                            FileOutputStream out = new FileOutputStream(tmp)) {
                        byte[] buf = new byte[16384];
                        int total = 0;
                        while (true) {
                            int n = in.read(buf);
                            if (n <= 0) {
                                break;
                            }
                            total += n;
                            // Checked before writing, so the chunk that crosses the limit is never
                            // stored: after 915 full reads total is 14,991,360, and one more full
                            // read makes 15,007,744 and throws.
                            if (total > 15000000) {
                                throw new IOException("too big");
                            }
                            out.write(buf, 0, n);
                        }
                    }
                    c.disconnect();
                    String mime = contentType;
                    if (mime.contains("html") || mime.startsWith("text/")) {
                        // Text is shown read-only, with scripts, styles and head stripped.
                        byte[] bytes = new byte[((int) tmp.length())];
                        try (FileInputStream fin = new FileInputStream(tmp)) {
                            int off = 0;
                            while (off < bytes.length) {
                                int n = fin.read(bytes, off, bytes.length - off);
                                if (n <= 0) {
                                    break;
                                }
                                off += n;
                            }
                        }
                        // Decoded as UTF-8 whatever charset the server named; a block is removed
                        // only when it has a matching closing tag, matched case-insensitively and
                        // across lines.
                        text[0] = new String(bytes, "UTF-8").replaceAll("(?is)<(script|style|head)\\b.*?</\\1>", "");
                    } else if (!mime.contains("pdf") && !url.toLowerCase(Locale.ROOT).contains(".pdf")) {
                        // An image: decode, downscaling by powers of two (at most 64) for memory.
                        BitmapFactory.Options o = new BitmapFactory.Options();
                        o.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(tmp.getPath(), o);
                        int scale = 1;
                        // Only width is considered. Example with width 984 and a 4000-pixel-wide
                        // image: 2000 and 1000 both stay at least 984, so scale reaches 4, then
                        // 500 falls short and decoding yields about 1000 pixels wide.
                        while (scale < 64 && o.outWidth / (scale * 2) >= this.f$2) {
                            scale *= 2;
                        }
                        o.inJustDecodeBounds = false;
                        o.inSampleSize = scale;
                        Bitmap b = BitmapFactory.decodeFile(tmp.getPath(), o);
                        // An undecodable image leaves pages empty while ErrorMessage stays null.
                        if (b != null) {
                            pages.add(b);
                        }
                    } else {
                        // PdfRenderer needs a seekable file descriptor; closing the renderer closes it.
                        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(tmp, ParcelFileDescriptor.MODE_READ_ONLY);
                                PdfRenderer renderer = new PdfRenderer(fd)) {
                            // At most the first twelve pages are rendered.
                            for (int p = 0; p < Math.min(renderer.getPageCount(), 12); p++) {
                                try (PdfRenderer.Page page = renderer.openPage(p)) {
                                    // Fit the target width, keeping the page's aspect ratio.
                                    int w = this.f$2;
                                    // Example: a 612 by 792 page at width 984 gives 792 / 612 *
                                    // 984, about 1273 pixels high; the Math.max guards avoid
                                    // dividing by zero and a zero-height bitmap.
                                    int h = Math.max(1, (int) ((float) page.getHeight() / Math.max(1, page.getWidth()) * (float) w));
                                    Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                                    // -1 is opaque white in ARGB.
                                    bmp.eraseColor(-1); // pages can be transparent
                                    // With no clip or transform the page fills the whole bitmap;
                                    // mode 1 renders for display.
                                    page.render(bmp, null, null, 1);
                                    pages.add(bmp);
                                }
                            }
                        }
                    }
                    ErrorMessage = null;
                } catch (Throwable t) {
                    ErrorMessage = t.getMessage();
                } finally {
                    // Runs on success and failure alike, so the downloaded document does not stay
                    // in the cache directory.
                    tmp.delete();
                    if (c != null) {
                        c.disconnect();
                    }
                }
                Docs.MAIN.post(new DocsTask(this.f$3, this.f$4, pages, text, this.f$5, (Screen) this.f$6, ErrorMessage));
                return;
            }
            default: {
                // Payment QR: fetch and decode, downscaled while both sides stay at least the target size.
                byte[] bytes = PayQr.fetch(this.f$0);
                Bitmap bitmap;
                if (bytes != null) {
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    int scale = 1;
                    bounds.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bounds);
                    while (true) {
                        int next = scale * 2;
                        // Stops before either side would drop below f$2. Example with a 1200 by
                        // 1200 image and target 300: 600 passes, then 300 passes for scale 4, and
                        // 150 stops the loop.
                        if (bounds.outWidth / next < this.f$2 || bounds.outHeight / next < this.f$2) {
                            break;
                        }
                        scale = next;
                    }
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inSampleSize = scale;
                    // Fresh options do a full decode; this can still return null for unreadable
                    // bytes.
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, o);
                } else {
                    bitmap = null;
                }
                PayQr.MAIN.post(new DocsTask(this.f$3, this.f$4, bitmap, (ImageView) this.f$1,
                        (MaterialButton) this.f$6, this.f$5, 3));
                return;
            }
        }
    }

    /**
     * The viewer-job constructor that Docs.build uses; it sets classId to 0.
     */
    public /* synthetic */ DocsFetchRunnable(String str, File file, int i, LinearLayout linearLayout, LinearLayout linearLayout2, MainActivity mainActivity, Screen screen) {
        this.classId = 0;
        this.f$0 = str;
        this.f$1 = file;
        this.f$2 = i;
        this.f$3 = linearLayout;
        this.f$4 = linearLayout2;
        this.f$5 = mainActivity;
        this.f$6 = screen;
    }
}
