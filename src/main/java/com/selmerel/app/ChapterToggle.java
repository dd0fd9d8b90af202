/*
 * Re-renders the formula list after opening or closing one chapter. Kind 0 removes its key from
 * Formulas.openCh and any other kind adds it; both set Formulas.touched, so searches stop
 * auto-opening chapters.
 */
package com.selmerel.app;

public final class ChapterToggle implements Runnable {
    private final int kind;
    private final String key;
    /**
     * Shared one-slot holder whose element must hold the render Runnable before run is called;
     * openCh must also exist, which that render creates.
     */
    private final Runnable[] runnables;

    public ChapterToggle(String key, Runnable[] runs, int kind) {
        this.kind = kind; this.key = key; this.runnables = runs;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {   // collapse
                Formulas.touched = true;
                Formulas.openCh.remove(key);
                runnables[0].run();
                break;
            }
            default: {   // expand
                Formulas.touched = true;
                Formulas.openCh.add(key);
                runnables[0].run();
                break;
            }
        }
    }
}
