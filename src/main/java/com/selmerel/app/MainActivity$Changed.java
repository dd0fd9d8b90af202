package com.selmerel.app;

/** Callback for an on/off change. */
public interface MainActivity$Changed { void changed(boolean on); }
