/*
 * One Comparator whose kind value chooses among several unrelated orderings, each expecting its
 * own element type. Elements that don't match the type of the chosen kind fail with a
 * ClassCastException when cast.
 */
package com.selmerel.app;

import java.util.Comparator;

import org.json.JSONObject;

    public final class SortComparator implements Comparator {
        private final int kind;

        public SortComparator(int kind) {
            this.kind = kind;
        }

        @Override
        public final int compare(Object a, Object b) {
            switch (kind) {
                // Orders Object[] pairs by the Double at index 1 in descending order, so a score
                // of 0.9 sorts before 0.4.
                case 0: {
                    Object[] oa = (Object[]) a;
                    Object[] ob = (Object[]) b;
                    return Double.compare((Double) ob[1], (Double) oa[1]);
                }
                // Shorter arrays sort first, and equal-length arrays are compared byte by byte as
                // signed values, so 0x80 (which is -128) sorts before 0x01.
                case 1: {
                    byte[] ka = (byte[]) a;
                    byte[] kb = (byte[]) b;
                    if (ka.length == kb.length) {
                        for (int i = 0; i < ka.length; i++) {
                            if (ka[i] != kb[i]) return ka[i] - kb[i];
                        }
                        return 0;
                    }
                    return ka.length - kb.length;
                }
                // Pinned items come first, and within each group the larger "updated" value comes
                // first.
                case 2: {
                    JSONObject oa = (JSONObject) a;
                    JSONObject ob = (JSONObject) b;
                    int p = Boolean.compare(ob.optBoolean("pinned"), oa.optBoolean("pinned"));
                    return p == 0 ? Long.compare(ob.optLong("updated"), oa.optLong("updated")) : p;
                }
                // Ascending string order of "t", where a missing "t" reads as the empty string and
                // sorts first.
                case 3: {
                    JSONObject oa = (JSONObject) a;
                    JSONObject ob = (JSONObject) b;
                    return oa.optString("t").compareTo(ob.optString("t"));
                }
                // Earliest Ui.next value first.
                case 4: {
                    Reminders.R1 ra = (Reminders.R1) a;
                    Reminders.R1 rb = (Reminders.R1) b;
                    return Long.compare(Ui.next(ra), Ui.next(rb));
                }
                // Compares Ui.cls values as numbers, so "5" sorts before "10" even though the
                // strings would compare the other way. Values that fail to parse get 99 and fall
                // after ordinary numbers, and ties are ordered by name ignoring case.
                case 5: {
                    JSONObject a2 = (JSONObject) a;
                    JSONObject b2 = (JSONObject) b;
                    String ca = Ui.cls(a2), cb = Ui.cls(b2);
                    int ra2 = 99, rb2 = 99;
                    try {
                        ra2 = Integer.parseInt(ca);
                    } catch (Exception ignored) {}
                    try {
                        rb2 = Integer.parseInt(cb);
                    } catch (Exception ignored) {}
                    return ra2 != rb2 ? ra2 - rb2 : a2.optString("name").compareToIgnoreCase(b2.optString("name"));
                }
                // Plain string comparison of "date", which gives chronological order only for
                // fixed-width, most-significant-first formats.
                case 6: {
                    JSONObject oa = (JSONObject) a;
                    JSONObject ob = (JSONObject) b;
                    return oa.optString("date").compareTo(ob.optString("date"));
                }
                // Same as kind 0, but with a Float at index 1, highest first.
                case 7: {
                    Object[] oa = (Object[]) a;
                    Object[] ob = (Object[]) b;
                    return Float.compare((Float) ob[1], (Float) oa[1]);
                }
                // Longest first element first, so "abc" sorts before "ab".
                default: {
                    String[] sa = (String[]) a;
                    String[] sb = (String[]) b;
                    return sb[0].length() - sa[0].length();
                }
            }
        }
    }
