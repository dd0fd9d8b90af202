/*
 * Builds the Pay fees section by asking the server for the payment QR details and showing a
 * spinner until they arrive. It then shows either an error line, or the QR image with the receiver
 * name, a step guide and a note about the receiver. The QR image itself is downloaded by fetch on
 * a background thread and decoded there. It is handed back to the main thread through MAIN and
 * applied only if the image view is still attached.
 */
package com.selmerel.app;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.thefeenclasses.app.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * In-app QR payment: the QR image is fetched from the server and drawn
 * natively on the Pay fees page.
 */
public abstract class PayQr {

/**
 * Handler on the main looper; background work posts its view changes through it.
 */
public static final Handler MAIN = new Handler(Looper.getMainLooper());

/** Downloads the bytes at the URL with the app's cookies; null on error, a non-200 reply or more than 8 MB. */
public static byte[] fetch(String url) {
    // Also rejects the literal text null, which optString gives for a JSON null value.
    if (url == null || url.isEmpty() || "null".equals(url)) return null;
    try {
        HttpURLConnection c = (HttpURLConnection) new URL(Net.target(url)).openConnection();
        try {
        c.setConnectTimeout(10000);
        c.setReadTimeout(20000);
        c.setUseCaches(false);
        // Cookies come from the WebView cookie store, so the request carries the same session as
        // the app's web pages.
        String cookie = CookieManager.getInstance().getCookie(url);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        c.setRequestProperty("X-FEEN-App", "1");
        // Any status other than 200, such as 404 or 500, yields null.
        if (c.getResponseCode() != 200) { c.disconnect(); return null; }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[16384];
            int n, total = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                // The running total is checked before writing, so the buffer never holds more than
                // 8,000,000 bytes; a 9 MB image returns null once the sum passes that.
                total += n; if (total > 8000000) return null;
                out.write(buf, 0, n); }
        }
        return out.toByteArray();
        } finally { c.disconnect(); }
    } catch (Exception e) { return null; }
}

/** Build the in-app QR block: loads the QR details from the server, then
 *  shows the QR image and a step guide. */
public static void build(Screen screen, LinearLayout parent) { MainActivity c = screen.c;
    screen.subHeader(parent,
            Ui.t(c, "Pay fees", "शुल्क तिर्नुहोस्"),
            Ui.t(c, "Scan with your bank or wallet app", "बैंक वा वालेट एपले स्क्यान गर्नुहोस्"));
    LinearLayout box = Ui.column(c);
    parent.addView(box);
    LinearLayout spin = Ui.spinner(c);
    box.addView(spin, Ui.mlp(c, 30));
    // The fee due and the bank QR codes to pay it (DocsResult kind 3) go below the school QR.
    LinearLayout fees = Ui.column(c);
    parent.addView(fees);
    LinearLayout feeSpin = Ui.spinner(c);
    fees.addView(feeSpin, Ui.mlp(c, 14));
    Net.getJson(Ui.withChild(screen, "https://classes.example/api/app/fees"), new DocsResult(3, fees, feeSpin, c, screen));
    Net.getJson("https://classes.example/api/app/pay-qr", j -> {
        // The spinner is hidden on every outcome, before any branch returns.
        spin.setVisibility(View.GONE);
        // A null reply means the request failed; the message is added and nothing else is built.
        if (j == null) {
            TextView err = Ui.text(c, Ui.t(c, "Couldn't load the QR. Check your connection and tap pull-to-refresh.", "QR लोड भएन। इन्टरनेट जाँच गरी तलतिर तान्नुहोस्।"), 14.5f, R.color.on_surface_muted, 400);
            err.setGravity(Gravity.CENTER);
            box.addView(err, Ui.mlp(c, 20));
            return; }
        // A reply without a receiver is treated as no QR being offered.
        if (j.optString("receiver", "").isEmpty()) {
            TextView err = Ui.text(c, Ui.t(c, "Payment QR isn't available right now. Try again later.", "हाल भुक्तानी QR उपलब्ध छैन। पछि फेरि प्रयास गर्नुहोस्।"), 14.5f, R.color.on_surface_muted, 400);
            err.setGravity(Gravity.CENTER);
            box.addView(err, Ui.mlp(c, 20));
            return; }
        ImageView qr = new ImageView(c);
        qr.setAdjustViewBounds(true);
        LinearLayout.LayoutParams qp = Ui.mlp(c, 0);
        qp.gravity = Gravity.CENTER_HORIZONTAL;
        // The image view is added before the download starts, so it keeps its place above the name
        // and steps however long the fetch takes.
        box.addView(qr, qp);
        // The image is downloaded off the main thread, then shown if the page is still open.
        new Thread(() -> {
            byte[] b = fetch(j.optString("qr_url"));
            // decodeByteArray returns null for bytes that are not an image, so a bad download and
            // a failed decode both end in the error icon.
            android.graphics.Bitmap bmp = b != null ? android.graphics.BitmapFactory.decodeByteArray(b, 0, b.length) : null;
            // The page may have been left during the download; a detached view is not touched.
            MAIN.post(() -> { if (!qr.isAttachedToWindow()) return;
                if (bmp != null) {
                    qr.setImageBitmap(bmp);
                    qr.setContentDescription(Ui.t(c, "Khalti payment QR for " + j.optString("receiver"), "Khalti भुक्तानी QR — " + j.optString("receiver")));
                } else qr.setImageResource(android.R.drawable.stat_notify_error); });
        }).start();
        // receiver_label overrides the default caption when the server sends it.
        TextView name = Ui.text(c, j.optString("receiver_label", Ui.t(c, "QR available for bookstore", "बुकस्टोरको लागि QR उपलब्ध")), 15.5f, R.color.feen_ink, 700);
        name.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams np = Ui.mlp(c, 10);
        np.gravity = Gravity.CENTER_HORIZONTAL;
        box.addView(name, np);
        // Plain-language, step-by-step steps.
        TextView steps = Ui.text(c,
                "ℹ️  " + Ui.t(c, "How to donate:", "कसरी सहयोग गर्ने:"), 14, R.color.on_surface, 700);
        steps.setPadding(0, Ui.dp(c, 16), 0, Ui.dp(c, 6));
        box.addView(steps);
        String step1 = Ui.t(c, "1. Press and hold the QR code, then tap Save image (or take a screenshot of this screen).", "१. QR कोडमा लामो थिच्नुहोस्, त्यसपछि Save image मा ट्याप गर्नुहोस् (वा यो स्क्रिनको स्क्रिनसट लिनुहोस्)।");
        String step2 = Ui.t(c, "2. Open Khalti (or your bank app) → Scan QR. Don't have Khalti yet? Tap Install to open Google Play.", "२. Khalti (वा बैंक एप) → Scan QR खोल्नुहोस्। Khalti छैन? Install थिचेर Google Play खोल्नुहोस्।");
        String step3 = Ui.t(c, "3. Choose the photo from your gallery (not camera).", "३. क्यामेरा होइन, ग्यालरीबाट फोटो रोज्नुहोस्।");
        String step4 = Ui.t(c, "4. Before you pay: this QR belongs to “" + j.optString("receiver", "Sample Classes") + "”. Below, enter BOTH the bookseller’s name you shared and their phone number — then let them verify you’re showing them the right code.",
                "४. तिर्नु अघि: यो QR “" + j.optString("receiver", "Sample Classes") + "” को हो। तलमा पसलका पसलको नाम र फोन दुवै हाल्नुहोस् — त्यसपछि तिनले सहि कोड देखाइएको जाँच गर्न दिनुहोस।");
        String step5 = Ui.t(c, "5. Come back here and complete the payment steps — then upload your receipt screenshot below.", "५. यहाँ फर्केर भुक्तानीका चरण पूरा गर्नुहोस् — त्यसपछि तलको रिसिट स्क्रिनसट अपलोड गर्नुहोस्।");
        TextView more = Ui.text(c, "", 13.5f, R.color.on_surface_muted, 400);
        // The five steps are joined with newlines into one text view.
        more.setText(step1 + "\n" + step2 + "\n" + step3 + "\n" + step4 + "\n" + step5);
        box.addView(more);
        { String receiver = j.optString("receiver", "Sample Classes");
            TextView lock = Ui.text(c,
                    "🔒 " + Ui.t(c, "For your protection, this QR belongs to “" + receiver + "” only. Always verify the bookseller — if anyone asks you to pay a different name or number, don't proceed and tell Mr. Sample Teacher.", "तपाईंको सुरक्षाका लागि, यो QR केवल “" + receiver + "” को हो। सधैं पसल प्रमाणित गर्नुहोस् — अरु नाम वा नम्बरमा भुक्तानी माग्यो भने, अगाडि नबढ्नुहोस् र Mr. Sample Teacher लाई भन्नुहोस्।"),
                    13, R.color.on_surface_muted, 400);
            LinearLayout.LayoutParams lp = Ui.mlp(c, 10);
            box.addView(lock, lp); }
    });
}
}
