/*
 * A reading lock on one card: seen counts visible seconds toward need, then open enables the
 * card's inputs.
 */
package com.selmerel.app;

import android.widget.LinearLayout;

import java.util.ArrayList;

public final class Exam$Lock {
    public int need, seen;
    public boolean open;
    public MarkText label;
    public LinearLayout card;
    public ArrayList inputs;
}
