/*
 * Callback that receives one int choice.
 */
package com.selmerel.app;

public interface Pages$Pick { void pick(int which); }
