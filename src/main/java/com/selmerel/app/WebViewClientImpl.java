package com.selmerel.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.thefeenclasses.app.R;

// Routing inside the WebView: own pages stay in it, auth paths try the native
// sign-in first, blog and admission pages open natively; after each own page
// load a script adjusts the page and reports its test state.
final class WebViewClientImpl extends WebViewClient {
    private final MainActivity activity;

    WebViewClientImpl(MainActivity activity) { this.activity = activity; }

    /**
     * Returning true means the app took the link and the WebView does not load it; only own pages
     * can return false, either plain pages or ones that openNative declines.
     */
    @Override public boolean shouldOverrideUrlLoading(WebView v, WebResourceRequest req) {
        final Uri u = req.getUrl(); final MainActivity a = activity;
        String s = u.toString();
        // Retry reloads the last https URL recorded in onPageStarted, or the site root if none has
        // been recorded yet.
        if ("feenapp://retry".equals(s)) { a.web.loadUrl(a.lastUrl == null ? "https://academy.example/" : a.lastUrl); return true; }
        if (MainActivity.isOwn(u)) {
            // A missing path counts as the root, so a bare host and a host followed by "/" behave
            // the same.
            String path = u.getPath() == null ? "/" : u.getPath();
            // Bare domain while a page is open: close the page and go back to the first tab.
            if ((path.equals("/") || path.isEmpty()) && u.getQuery() == null && a.webOpen) {
                a.closeWebPage(true); a.showTab(0, true); return true;
            }
            boolean authPath = MainActivity.isAuthPath(path);
            if (authPath) {
                // Trailing slashes are stripped so "/login" and "/login/" both match; the empty
                // callback ignores whatever refreshMe reports.
                if (path.replaceAll("/+$", "").equals("/login")) a.refreshMe(t -> { });
                // Try the native sign-in first; if that fails, fall through.
                if (a.openNativeAuth(u)) return true;
            }
            // Blog posts, blog lists and /admission go native; if openNative returns false, the
            // WebView loads the page itself.
            if (Blog.isPost(u) || Blog.isList(u) || "/admission".equals(path)) return a.openNative(u);
            return false; // stays inside the WebView (own domain)
        }
        // Upgrade plain-http links to own pages to https.
        if ("http".equals(u.getScheme()) && MainActivity.isOwn(u.buildUpon().scheme("https").build())) {
            a.web.loadUrl(s.replaceFirst("^http:", "https:")); return true;
        }
        // intent: links open the matching app; anything else opens externally
        if ("intent".equals(u.getScheme())) {
            // The parsed intent is narrowed before launch: the browsable category is added and any
            // explicit component or selector is removed, so the system resolves the target from
            // the intent's action and data.
            try { Intent it = Intent.parseUri(s, Intent.URI_INTENT_SCHEME);
                  it.addCategory(Intent.CATEGORY_BROWSABLE);
                  it.setComponent(null); it.setSelector(null);
                  a.startActivity(it); }
            catch (Exception e) { Toast.makeText(a, R.string.no_app, Toast.LENGTH_SHORT).show(); }
        } else a.openExternally(u);
        // Both the intent branch and the external branch consume the link, even when the launch
        // failed and a toast was shown.
        return true;
    }

    @Override public void onPageStarted(WebView v, String url, Bitmap favicon) {
        final MainActivity a = activity;
        // Remember the last https URL for retry; own auth pages with a native page are handed to the
        // native sign-in instead of loading; otherwise show the loader after a delay.
        if (url != null && url.startsWith("https://")) a.lastUrl = url;
        // The auth check applies only while a web page is open; when webOpen is false, auth URLs
        // keep loading in the WebView.
        if (url != null && url.startsWith("https://") && a.webOpen) {
            Uri pu = Uri.parse(url);
            if (MainActivity.isOwn(pu) && MainActivity.hasNativeAuth(pu.getPath() == null ? "" : pu.getPath())) {
                // Stopping first keeps the auth page from rendering behind the native sign-in.
                v.stopLoading();
                if (pu.getPath().replaceAll("/+$", "").equals("/login")) a.refreshMe(t -> { });
                // defer out of the page-started callback to a fresh post
                v.post(() -> { if (a.isFinishing() || a.isDestroyed()) return; a.openNativeAuth(pu); }); return;
            }
        }
        a.updateSecure();
        // The loader appears only if the load is still running after 450 ms. The earlier pending
        // post is cancelled first so that repeated starts do not stack, and during pull-to-refresh
        // the swipe spinner is used instead.
        if (url != null && url.startsWith("https://") && !a.swipe.isRefreshing()) {
            a.ui.removeCallbacks(a.showLoader);
            if (a.loader != null && a.loader.getVisibility() != View.VISIBLE) a.ui.postDelayed(a.showLoader, 450);
        }
    }
    @Override public void onPageCommitVisible(WebView v, String url) {
        // Reveal the page once it's committed.
        final MainActivity a = activity;
        a.loaderOff();
        // Fades in only when something earlier left the WebView translucent; an opaque view is
        // left as it is.
        if (a.web.getAlpha() < 1f) a.web.animate().alpha(1f).setDuration(220).start();
    }

    @Override public void onReceivedError(WebView v, WebResourceRequest req, WebResourceError e) {
        // Subresource failures such as images or scripts are ignored; only a failed main document
        // switches to the offline page.
        if (!req.isForMainFrame()) return;
        final MainActivity a = activity; a.loaderOff();
        // Offline page from the assets, recoloured for night mode.
        final boolean night = Ui.night(a);
        String html;
        // If the asset can't be read, the fallback is the plain word Offline, which the night
        // replacements leave unchanged.
        try { html = Engine.asset(a, "offline.html"); } catch (Exception ex) { html = "Offline"; }
        // The replacements are exact text matches, so they only take effect if offline.html
        // contains these declarations verbatim.
        if (night) html = html.replace("background:#FFFDF5", "background:#0A0F19")
                              .replace("color:#1a2d48", "color:#EEF2F8")
                              .replace("color:#41506a", "color:#98A5BA");
        // The data load is not https, so onPageStarted leaves lastUrl alone and retry still
        // targets the page that failed.
        a.web.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        a.webTitle.setText(Ui.t(a, "You're offline", "इन्टरनेट छैन"));
    }
    @Override public void onPageFinished(WebView v, String url) {
        final MainActivity a = activity; a.loaderOff(); a.swipe.setRefreshing(false);
        a.web.animate().alpha(1f).setDuration(180).start();
        // Persists cookies to storage after every finished page.
        CookieManager.getInstance().flush();
        // The blank page that closing loads is committed only now, so the closed page's entry
        // is dropped here; a page opened meanwhile keeps its history.
        if (!a.webOpen && "about:blank".equals(url)) a.web.clearHistory();
        // On own pages: adjust the page's chrome and protection, tick "remember me",
        // and read back the page's test attributes.
        if (url != null && MainActivity.isOwn(Uri.parse(url))) {
            // isPrivate picks the script variant: public pages lose the site chrome, and private
            // ones keep it but block selecting and copying.
            final boolean privPage = MainActivity.isPrivate(url);
            // Every injected style carries an id that is checked first, so running the script
            // again on the same document adds nothing twice; a page with data-feen-keep-chrome
            // keeps its header and footer.
            final String appHideCss = "(function(){try{var d=document,h=d.documentElement;"
                + "h.classList.add('feen-in-app');h.classList.add('feen-android');"
                + (privPage ? "" :
                // public pages: hide the site's header/footer and app banners
                "if(!h.hasAttribute('data-feen-keep-chrome')&&!d.getElementById('feen-app-css')){"
                + "var s=d.createElement('style');s.id='feen-app-css';"
                + "s.textContent='body>header,header.sticky,body>div>header,#root>header,footer,[data-feen-get-app],.feen-engine-launcher,[data-app-hide],[data-app-only],[data-share-row]{display:none!important}';"
                + "d.head.appendChild(s);}")
                // private pages keep the site chrome but drop the portal link to the main site
                + (privPage ?
                "if(!d.getElementById('feen-portal-css')){var pc=d.createElement('style');pc.id='feen-portal-css';pc.textContent='nav[aria-label=Portal] a[href$=\"academy.example\"],nav[aria-label=Portal] a[href$=\"academy.example/\"]{display:none!important}';d.head.appendChild(pc);}"
                : "")
                // no long-press save sheet or drag on media anywhere
                + "if(!d.getElementById('feen-img-css')){var g=d.createElement('style');g.id='feen-img-css';"
                + "g.textContent='img,picture,svg,video{-webkit-touch-callout:none!important;-webkit-user-drag:none!important;user-drag:none!important}';"
                + "d.head.appendChild(g);}"
                // private pages: block selection, copy, cut, context menu and drag,
                // except in input fields
                + (privPage ? "if(!d.getElementById('feen-priv-css')){var q=d.createElement('style');q.id='feen-priv-css';"
                  + "q.textContent='body *:not(input):not(textarea):not(select):not([contenteditable]){-webkit-user-select:none!important;user-select:none!important}';"
                  + "d.head.appendChild(q);['copy','cut','contextmenu','dragstart'].forEach(function(e){"
                  + "d.addEventListener(e,function(ev){var t=ev.target;if(!(t&&(t.tagName==='TEXTAREA'||t.tagName==='INPUT'||t.isContentEditable)))ev.preventDefault();},true);});}"
                  : "");
            // The remember checkbox is ticked only once per document, and the data-feen-set flag
            // stops later runs from re-ticking it after the user clears it. The function returns a
            // JSON string, or '{}' when there is no body or the script throws.
            final String js = appHideCss
                + "var rm=d.querySelector('input[type=checkbox][name=remember]');"
                + "if(rm&&!rm.dataset.feenSet){rm.checked=true;rm.dataset.feenSet='1';}"
                + "var b=d.body;if(!b)return '{}';return JSON.stringify({"
                + "test:b.getAttribute('data-feen-test')||'',"
                + "ends:b.getAttribute('data-feen-test-ends-at')||'',"
                + "title:b.getAttribute('data-feen-test-title')||''});"
                + "}catch(e){return '{}'}})()";
            // The callback receives the script's return value encoded as JSON, so a returned
            // string arrives quoted and escaped.
            a.web.evaluateJavascript(js, s -> {
                // s is a JSON string literal ("{...}") — strip the quotes to get the inner JSON
                try {
                    if (s == null || "null".equals(s)) return;
                    // Example: a script result of {"test":"high"} arrives as
                    // "{\"test\":\"high\"}", and dropping the outer quotes and unescaping \" gives
                    // back {"test":"high"}.
                    String inner = s.substring(1, s.length() - 1)
                        .replace("\\\"","\"").replace("\\\\","\\");
                    org.json.JSONObject o = new org.json.JSONObject(inner);
                    String t = o.optString("test","");
                    // Only "medium" and "high" count as a running test; any other value, including
                    // an empty one, clears the state.
                    if ("medium".equals(t) || "high".equals(t)) {
                        String ends = o.optString("ends","");
                        // ends must be an ISO-8601 instant, or Instant.parse throws and the catch
                        // clears the state; an empty ends passes 0 as the end time.
                        long endsMs = ends.isEmpty() ? 0 : java.time.Instant.parse(ends).toEpochMilli();
                        a.setTestState(endsMs, o.optString("title",""));
                    } else {
                        a.clearTestState();
                    }
                } catch (Exception e) { a.clearTestState(); }
            });
        }
        // Non-https loads, such as the offline data page, do not change the title here.
        if (url != null && url.startsWith("https://")) a.webTitle.setText(MainActivity.cleanTitle(a.web.getTitle()));
    }
    @Override public void doUpdateVisitedHistory(WebView v, String url, boolean isReload) {
        final MainActivity a = activity;
        // drop the history once the first real page after a reset is reached
        if (a.clearHistoryNext && url != null && url.startsWith("https://")) {
            // The flag is cleared first so that only the first https entry after a reset triggers
            // this; clearHistory keeps the current entry, so this page becomes the start of the
            // back stack.
            a.clearHistoryNext = false; a.web.clearHistory();
        }
        // Runs on every history update, including reloads, so the secure and save indicators
        // follow the current URL.
        a.updateSecure();
        a.updateSaveIcon();
    }
}
