package com.selmerel.app;

import android.text.style.UpdateAppearance;

// span marker: carries the colour drawn behind that span of the text
public final class MarkText$Mark implements UpdateAppearance { public final int color; public MarkText$Mark(int c) { color = c; } }
