/*
 * Keeps app state in one of two backing stores, chosen by which constructor runs:
 * SharedPreferences for settings, bookmarks, the study log and PIN state, or a private file
 * holding an encrypted JSON array of notes. Every method casts sp to the type it expects, so
 * calling a settings method on a file-backed instance, or a notes method on a preferences-backed
 * one, throws ClassCastException. Notes are read by all() (read file, decrypt, parse, sort) and
 * saved by save() and delete(), which rebuild the array and pass it to write(). Encryption uses
 * one AES-GCM key that key() creates once in the Android Keystore and then reuses.
 */
package com.selmerel.app;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Settings stored in regular SharedPreferences (Activity constructor),
 * or notes stored in an encrypted file (Context constructor).
 */
public final class Prefs {
    /**
     * The entries pair by index with ACCENT_NAMES, and accent() clamps its result to indexes 0
     * through 9, which covers all ten entries.
     */
    public static final int[] ACCENTS = {
        -1005508, -13664019, -15293574, -2075014, -8626945,
        -16725776, -8465631, -53613, -5157377, -34278
    };
    public static final String[] ACCENT_NAMES = {
        "FEEN Gold", "Ocean", "Emerald", "Rose", "Violet",
        "Neon Cyan", "Neon Lime", "Neon Pink", "Neon Purple", "Neon Orange"
    };

    /**
     * Holds either a File or a SharedPreferences, and only the constructor overload decides which.
     */
    public final Object sp;
    /** The app's preferences, whichever constructor ran (pull-to-refresh drops cached replies here). */
    public final SharedPreferences root;

    /**
     * Java picks the most specific overload, so passing an Activity always selects the preferences
     * constructor and never this one.
     */
    public Prefs(Context c) {
        sp = new File(c.getFilesDir(), "notes.bin");
        root = c.getSharedPreferences("feen_prefs", Context.MODE_PRIVATE);
    }

    public Prefs(Activity c) {
        sp = c.getSharedPreferences("feen_prefs", Activity.MODE_PRIVATE);
        root = (SharedPreferences) sp;
    }

    public boolean premium() {
        return ((SharedPreferences) sp).getBoolean("premium", false);
    }
    public String lang() {
        return ((SharedPreferences) sp).getString("lang", "en");
    }
    public int dailyGoal() {
        return ((SharedPreferences) sp).getInt("daily_goal", 60);
    }
    public long examDate() {
        return ((SharedPreferences) sp).getLong("exam_date", 0);
    }

    // ---- Focus timer & study log (streak) ----
    public int focusMinutes() {
        SharedPreferences p = (SharedPreferences) sp;
        if (p.getBoolean("focus_auto", false)) {
            int left = dailyGoal() - minutesOn(System.currentTimeMillis());
            // Example: goal 60 with 22 minutes logged gives left 38, then 38/5 = 7.6, which rounds
            // to 8, giving 40, within 15..60. With left 3, round(0.6) gives 5, raised to 15. Once
            // the goal is met (left <= 0), the session is 25.
            return left > 0 ? Math.max(15, Math.min(60, Math.round(left / 5f) * 5)) : 25;
        }
        return p.getInt("focus_min", 25);
    }
    public int minutesOn(long t) {
        // Looks up minutes by the yyyyMMdd key of t in the default time zone, and returns 0 for
        // days with no entry.
        return studyLog().optInt(day(t), 0);
    }
    public int focusDoneToday() {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        SharedPreferences p = (SharedPreferences) sp;
        // A stored count from an earlier day reads as 0. Nothing is written here, so the stale
        // count stays until it is next written.
        return today.equals(p.getString("focus_day", "")) ? p.getInt("focus_count", 0) : 0;
    }
    public static String day(long t) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(t));
    }
    public JSONObject studyLog() {
        try {
            // Malformed stored JSON yields an empty log instead of an exception, so callers see
            // zero minutes.
            return new JSONObject(((SharedPreferences) sp).getString("study_log", "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    // ---- Saved pages / bookmarks ----
    public JSONArray saved() {
        try {
            return new JSONArray(((SharedPreferences) sp).getString("saved", "[]"));
        } catch (Exception e) {
            return new JSONArray();
        }
    }
    public boolean isSaved(String url) {
        JSONArray a = saved();
        for (int i = 0; i < a.length(); i++) if (url.equals(a.optJSONObject(i).optString("u"))) return true;
        return false;
    }
    /** Adds/removes a bookmark; returns true = now saved. */
    public boolean toggleSaved(String url, String title) {
        // Rebuilds the list without any entry whose "u" matches, so all duplicates of the URL are
        // removed at once. When none matched, the URL is appended with its title (falling back to
        // the URL) and the current time.
        JSONArray a = saved();
        JSONArray out = new JSONArray();
        boolean found = false;
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (url.equals(o.optString("u"))) found = true; else out.put(o);
        }
        if (!found) {
            try {
                out.put(new JSONObject().put("u", url).put("t", title != null ? title : url)
                    .put("d", System.currentTimeMillis()));
            } catch (Exception ignored) {}
        }
        ((SharedPreferences) sp).edit().putString("saved", out.toString()).apply();
        // True means the URL was added, false means it was removed.
        return !found;
    }

    // ---- My display name ----
    public String me() {
        return ((SharedPreferences) sp).getString("me", "");
    }
    public void setMe(String name) {
        ((SharedPreferences) sp).edit().putString("me", name == null ? "" : name).apply();
    }

    // ---- Data saver flag ----
    public boolean dataSaver() {
        return ((SharedPreferences) sp).getBoolean("data_saver", false);
    }

    public int accent() {
        int a = ((SharedPreferences) sp).getInt("accent", 0);
        // Example: a stored 3 without premium returns 0, a stored 12 with premium returns 9, and a
        // negative value returns 0.
        if (a > 0 && !premium()) return 0; // non-default accents require premium
        return Math.max(0, Math.min(9, a));
    }

    /** Set by all() when the notes file exists but could not be read this time. */
    private boolean readFailed;

    public JSONArray all() {
        readFailed = false;
        File f = (File) sp;
        try {
            if (!f.exists()) return new JSONArray();
            byte[] buf;
            try (FileInputStream in = new FileInputStream(f)) {
                // Sizes the buffer from the file length and loops because a single read may return
                // fewer bytes than requested.
                int len = (int) f.length(), off = 0, r;
                buf = new byte[len];
                while (off < len && (r = in.read(buf, off, len - off)) > 0) off += r;
            }
            String plain = decrypt(new String(buf, StandardCharsets.UTF_8));
            JSONArray arr = new JSONArray(plain);
            return sorted(arr);
        } catch (Exception e) {
            // Any failure ends here and gives an empty list, whether the key is missing, GCM
            // authentication fails or the JSON is bad. The flag keeps save() and delete() from
            // writing over the stored notes after a keystore or I/O error; content that no key
            // opens (a wrong key's tag, bad Base64 or bad JSON) is still written over.
            readFailed = !(e instanceof BadPaddingException || e instanceof org.json.JSONException
                    || e instanceof IllegalArgumentException);
            return new JSONArray();
        }
    }

    public void save(JSONObject n) {
        JSONArray a = all();
        if (readFailed) return;
        JSONArray out = new JSONArray();
        String id = n.optString("id");
        // Drops every note sharing the incoming id. An absent id reads as "", which also matches
        // stored notes that have no id.
        for (int i = 0; i < a.length(); i++) if (!id.equals(a.optJSONObject(i).optString("id"))) out.put(a.optJSONObject(i));
        // This stamp changes the caller's object, and it is what puts the note first once all()
        // sorts by "updated".
        try { n.put("updated", System.currentTimeMillis()); } catch (Exception ignored) {}
        out.put(n);
        write(out);
    }

    public void delete(String id) {
        JSONArray a = all();
        if (readFailed) return;
        JSONArray out = new JSONArray();
        for (int i = 0; i < a.length(); i++) if (!id.equals(a.optJSONObject(i).optString("id"))) out.put(a.optJSONObject(i));
        write(out);
    }

    public JSONObject get(String id) {
        JSONArray a = all();
        // Returns an object from a fresh read, so changes to it are not stored unless passed to
        // save().
        for (int i = 0; i < a.length(); i++) if (id.equals(a.optJSONObject(i).optString("id"))) return a.optJSONObject(i);
        return null;
    }

    // ---- days-streak: consecutive study days ----
    public int streak() {
        JSONObject log = studyLog();
        long t = System.currentTimeMillis();
        // If nothing is logged yet today, counting starts from yesterday. With today 0 and the two
        // previous days above 0, the streak is 2 and not 0.
        if (log.optInt(day(t), 0) == 0) t -= 86_400_000L; // allow today to be still empty
        int n = 0;
        // Steps back in fixed 24-hour intervals and stops at the first day with no minutes logged.
        while (log.optInt(day(t), 0) > 0) { n++; t -= 86_400_000L; }
        return n;
    }

    public static JSONArray sorted(JSONArray in) {
        ArrayList<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < in.length(); i++) items.add(in.optJSONObject(i));
        // Newest first by "updated", with notes lacking it treated as 0 and placed last. List.sort
        // is stable, so tied notes keep their stored order.
        items.sort((a, b) -> Long.compare(b.optLong("updated", 0), a.optLong("updated", 0)));
        JSONArray out = new JSONArray();
        for (JSONObject o : items) out.put(o);
        return out;
    }

    public void write(JSONArray a) {
        File f = (File) sp;
        try {
            // The full ciphertext goes to a sibling .tmp file first, so the existing notes file is
            // only replaced by renameTo after the write completes. Exceptions are swallowed and
            // the old file stays in place.
            File tmp = new File(f.getPath() + ".tmp");
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(encrypt(a.toString()).getBytes(StandardCharsets.UTF_8));
            }
            tmp.renameTo(f);
        } catch (Exception ignored) {}
    }

    private static final String KEY_ALIAS = "feen_notes_key";

    public static SecretKey key() throws IOException, InvalidAlgorithmParameterException, KeyStoreException,
    NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException {
        // The keystore needs load(null) before lookups. An existing alias returns the stored key,
        // so all notes always use the same key.
        KeyStore ks = KeyStore.getInstance("AndroidKeyStore"); ks.load(null);
        if (ks.containsAlias(KEY_ALIAS)) {
            return ((KeyStore.SecretKeyEntry) ks.getEntry(KEY_ALIAS, null)).getSecretKey();
        }
        KeyGenerator kg = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
        // Allows only GCM with no padding for both encryption and decryption, matching the
        // transformation used by encrypt() and decrypt().
        kg.init(new KeyGenParameterSpec.Builder(KEY_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256).build());
        return kg.generateKey();
    }

    public static String encrypt(String plain) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
    KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        c.init(Cipher.ENCRYPT_MODE, key());
        // The cipher picks a fresh IV on each init, and doFinal returns the ciphertext with the
        // GCM tag appended.
        byte[] iv = c.getIV(), ct = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        // The stored form is base64(IV) + ":" + base64(ciphertext). Base64 output never contains a
        // colon, so the separator is unambiguous.
        return Base64.encodeToString(iv, Base64.NO_WRAP) + ":" + Base64.encodeToString(ct, Base64.NO_WRAP);
    }

    public static String decrypt(String stored) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException,
    KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The limit of 2 splits at the first colon only.
        String[] p = stored.split(":", 2);
        Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
        // A 128-bit tag length is required for decryption, and tampered or wrong-key data makes
        // doFinal throw an AEADBadTagException.
        c.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, Base64.decode(p[0], Base64.NO_WRAP)));
        return new String(c.doFinal(Base64.decode(p[1], Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    // ---- PIN lock support ----
    public boolean hasPin() {
        // A PIN counts as set exactly when a hash is stored, whatever its value.
        return ((SharedPreferences) sp).contains("pin_hash");
    }

    public long lockedForMs() {
        // Gives the milliseconds left in the lockout, or 0 once it has passed or was never set.
        return Math.max(0, ((SharedPreferences) sp).getLong("pin_locked_until", 0) - System.currentTimeMillis());
    }

    public static String hash(String pin, byte[] salt) {
        try {
            // Runs PBKDF2 with HMAC-SHA1 over 120,000 iterations and yields 256 bits, which hex()
            // turns into 64 characters. The same pin and salt always give the same string.
            PBEKeySpec spec = new PBEKeySpec(pin.toCharArray(), salt, 120_000, 256);
            return hex(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        // %02x formats a Byte as unsigned, so -1 becomes "ff" and 10 becomes "0a". Each byte
        // therefore adds exactly two lowercase digits.
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    // ==== settings setters (settings page, PIN lock) ====
    private SharedPreferences.Editor edit() {
        return ((SharedPreferences) sp).edit();
    }
    /** false forgets the PIN (hasPin reads the stored hash); true is set by PinScreen storing one. */
    public void setHasPin(boolean on) {
        if (!on) setPin(null);
    }
    /** null removes the PIN with its salt and failure count. */
    public void setPin(String pin) {
        if (pin == null) {
            edit().remove("pin_hash").remove("pin_salt").remove("pin_fails").remove("pin_locked_until").apply();
            return;
        }
        byte[] salt = new byte[16];
        new java.security.SecureRandom().nextBytes(salt);
        edit().putString("pin_salt", hex(salt)).putString("pin_hash", hash(pin, salt)).putInt("pin_fails", 0).apply();
    }
    public void setLockDelay(int seconds) { edit().putInt("lock_delay", seconds).apply(); }
    public void setPrivacyScreen(boolean on) { edit().putBoolean("privacy_screen", on).apply(); }
    public void setDailyGoal(int minutes) { edit().putInt("daily_goal", minutes).apply(); }
    /** 0 same as phone, 1 light, 2 dark. */
    public int theme() { return Math.max(0, Math.min(2, ((SharedPreferences) sp).getInt("theme", 0))); }
    public void setTheme(int theme) { edit().putInt("theme", theme).apply(); }
    public void setDarkPages(boolean on) { edit().putBoolean("dark_pages", on).apply(); }
    public void setLang(String lang) { edit().putString("lang", lang).apply(); }

    // ==== shell: focus, language ====
    /** A fixed focus length (minutes); choosing one turns "Auto" off. */
    public void setFocusMinutes(int minutes) {
        edit().putInt("focus_min", minutes).putBoolean("focus_auto", false).apply();
    }

    /** The app language as an ISO code ("en" or "ne"). */
    public void setIso(String iso) { edit().putString("lang", iso).apply(); }

    /** Stores one setting under its key (settings choosers). */
    public static void set(Prefs p, String key, String value) { p.root.edit().putString(key, value).apply(); }

    public static void set(Prefs p, String key, int value) { p.root.edit().putInt(key, value).apply(); }
}
