/*
 * Callback that receives a chosen time as h24 and min.
 */
package com.selmerel.app;

public interface TimePick$Done {
    void done(int h24, int min);
}
