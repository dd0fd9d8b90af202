/*
 * Declares an abstract class with no fields or methods.
 */
package com.selmerel.app;

public abstract class TimePickApiHelper {}
