/*
 * A teacher's own documents (Docs.build).
 * Settings rows hand a new one to Screen.go, which opens the page it names.
 */
package com.selmerel.app;

public final class TeacherDocs {
    /** The page name Pages.build draws. */
    @Override
    public String toString() {
        return "docs";
    }
}
