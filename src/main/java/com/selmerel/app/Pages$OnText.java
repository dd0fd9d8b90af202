/*
 * Callback that receives one piece of text.
 */
package com.selmerel.app;

public
interface Pages$OnText { void text(String s); }
