/*
 * Reads two bundled JSON assets into memory when constructed and supplies the text-normalizing
 * helpers used to build precomputed match data for each answer. The assets are engine.json and
 * app_help.json, and they yield stop words, answer records, two chip lists and a posts array.
 * Every answer passes through load, which stores normalized keys and stemmed question words next
 * to the raw fields. Answers from app_help.json are added before those from engine.json, so they
 * come first in list order.
 */
package com.selmerel.app;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

    public final class Engine {
        /**
         * One answer record, in which nkeys is index-aligned with keys and qText is the set of
         * stemmed words taken from q.
         */
        public static final class Answer {
            public String id;
            public String q;
            public String ne;
            public String a;
            public boolean offerForm;

            public String[] keys;
            public final ArrayList<String[]> links = new ArrayList<>();
            public String[] nkeys;
            public HashSet<String> qText;
        }

        public final ArrayList<Answer> answers = new ArrayList<>();
        public final ArrayList<String> siteChips = new ArrayList<>();
        public final ArrayList<String> appChips = new ArrayList<>();
        public final HashSet<String> stop = new HashSet<>();
        /**
         * Never null, because the constructor substitutes an empty array when parsing fails or no
         * posts exist.
         */
        public final JSONArray posts;
        // Common romanized Nepali words
        public static final Pattern ROMAN_NE = Pattern.compile("\\b(kaha|kahaa|kati|cha|chha|xa|ho|hajur|garne|garnu|paisa|samaya|bihana|beluka|bharna|padhaucha|padhaunu|kun|kasari|malai|mero|ma|euta|sakincha|milcha|huncha|vayo|bhayo|tapai|timi|kata|kina|garum|parcha)\\b");

        public Engine(MainActivity m) {
            JSONArray p;
            try {
                JSONObject e = new JSONObject(asset(m, "engine.json")), a = new JSONObject(asset(m, "app_help.json"));
                JSONArray st = e.optJSONArray("stop");
                if (st != null)
                    for (int i = 0; i < st.length();)
                        stop.add(st.optString(i++));
                // The app_help answers are loaded first, so they occupy the lower indexes of the
                // answers list.
                load(a.optJSONArray("answers"));
                load(e.optJSONArray("answers"));
                JSONArray c = e.optJSONArray("chips");
                if (c != null)
                    for (int i = 0; i < c.length();)
                        siteChips.add(c.optString(i++));
                c = a.optJSONArray("chips");
                if (c != null)
                    for (int i = 0; i < c.length();)
                        appChips.add(c.optString(i++));
                p = e.optJSONArray("posts");
            } catch (Exception ig) {
                // Any failure leaves the lists holding whatever was added before it, but posts
                // always ends up as an empty array.
                p = null;
            }
            posts = p == null ? new JSONArray() : p;
        }

        /**
         * Reads a whole asset as one string through Net.read with a limit of 4_000_000, and
         * try-with-resources closes the stream even on error.
         */
        public static String asset(Context m, String n) throws IOException {
            try (InputStream in = m.getAssets().open(n)) {
                return Net.read(in, 4_000_000);
            }
        }

        /**
         * Lowercases with the ROOT locale, applies NFC and deletes apostrophes. It then turns
         * everything except letters, marks, digits, plus signs, whitespace, dots and hyphens into
         * spaces and collapses the whitespace. For example, "What's the Fee?" becomes "whats the
         * fee".
         */
        public static String norm(String s) {
            return Normalizer.normalize(s.toLowerCase(Locale.ROOT), Normalizer.Form.NFC)
                    .replaceAll("[\u2019']", "")
                    .replaceAll("[^\\p{L}\\p{M}\\p{N}+\\s.-]", " ")
                    .replaceAll("\\s+", " ")
                    .trim();
        }

        /**
         * Drops one trailing s from words longer than 3 characters, so "fees" becomes "fee", while
         * "class" and "bus" stay unchanged.
         */
        public static String stem(String w) {
            return w.length() > 3 && w.endsWith("s") && !w.endsWith("ss") ? w.substring(0, w.length() - 1) : w;
        }

        public static ArrayList<String> words(String s) {
            ArrayList<String> o = new ArrayList<>();
            for (String p : norm(s).split(" ")) {
                // Strips the leading and trailing dots and hyphens that norm keeps, so "-v1.2."
                // becomes "v1.2", and the empty token that blank input produces is skipped.
                p = p.replaceAll("^[.-]+|[.-]+$", "");
                if (!p.isEmpty())
                    o.add(p);
            }
            return o;
        }

        public final void load(JSONArray a) {
            if (a == null)
                return;
            for (int j = 0; j < a.length(); j++) {
                JSONObject o = a.optJSONObject(j);
                Answer x = new Answer();
                x.id = o.optString("id");
                x.q = o.optString("q");
                x.a = o.optString("a");
                // When "ne" is absent it falls back to the text of a.
                x.ne = o.optString("ne", x.a);
                x.offerForm = o.optBoolean("offerForm");
                JSONArray ks = o.optJSONArray("keys");
                // A missing "keys" array gives a zero-length array, so the loops below do nothing.
                x.keys = new String[ks == null ? 0 : ks.length()];
                for (int i = 0; i < x.keys.length;)
                    x.keys[i] = ks.optString(i++);
                JSONArray ls = o.optJSONArray("links");
                if (ls != null)
                    for (int i = 0; i < ls.length();)
                        x.links.add(new String[]{ls.optJSONObject(i).optString("label"), ls.optJSONObject(i++).optString("href")});
                x.nkeys = new String[x.keys.length];
                for (int i = 0; i < x.keys.length;)
                    x.nkeys[i] = norm(x.keys[i++]);
                x.qText = new HashSet<>();
                // Stems are stored so that query words stemmed the same way can be tested by set
                // membership.
                for (String w : words(x.q))
                    x.qText.add(stem(w));
                answers.add(x);
            }
        }
    }
