package com.selmerel.app;

/** Result callback (true = granted). */
public interface MainActivity$Granted { void granted(boolean ok); }
