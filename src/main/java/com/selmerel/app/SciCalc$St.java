/*
 * Mutable calculator state; ans is the value that SciCalc$$ExternalSyntheticLambda11 saves to
 * preferences on dismiss.
 */
package com.selmerel.app;

public final class SciCalc$St {
    public StringBuilder e;
    public boolean second, deg;
    public double ans;
    public boolean justDone;
}
