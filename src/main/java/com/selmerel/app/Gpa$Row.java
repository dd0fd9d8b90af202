/*
 * Holds one GPA subject row: its name, picked letter index and input views.
 */
package com.selmerel.app;

import android.widget.EditText;

public final class Gpa$Row {
    public String name;
    public int letter;
    public MarkText grade;
    public EditText value;
    public EditText credit;
}
