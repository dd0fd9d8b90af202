/*
 * The school library's shared state: the book request written in the "Ask for a book" dialog,
 * kept here for the feedback page that sends it.
 */
package com.selmerel.app;

import org.json.JSONObject;

public final class Library {
    private Library() {}

    /** The last "Ask for a book" request ({what}), handed to the feedback page; null when none. */
    public static JSONObject proof;
}
