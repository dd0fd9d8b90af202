/*
 * Declares a single no-argument callback, ready(), for implementers.
 */
package com.selmerel.app;

public interface Teacher$Ready { void ready(); }
