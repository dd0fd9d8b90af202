/*
 * Routes a picked string by kind. Kind 0 sets the Formulas class and resets its subject index,
 * kind 1 sets the VirtualClass class, and any other kind updates a VPlayer source before retrying
 * playback. The first two refresh the Screen passed as target.
 */
package com.selmerel.app;

import java.util.function.Consumer;

/** Receives a picked string: a formula class, a virtual-class class, or a player source. */
public final class SelectionConsumer implements Consumer {
    /**
     * target must be a Screen for kinds 0 and 1 and a VPlayer otherwise; a mismatch fails with
     * ClassCastException in accept.
     */
    private final int kind;
    private final Object target;

    public SelectionConsumer(int kind, Object target) { this.kind = kind; this.target = target; }

    @Override
    public final void accept(Object valO) {
        String val = (String) valO;
        switch (kind) {
            case 0: {   // pick
                Formulas.pickedClass = val;
                // The subject index resets because the new class brings its own subject list.
                Formulas.sSubject = 0;
                ((Screen) target).refresh();
                break;
            }
            case 1: {   // pick
                VirtualClass.pickedClass = val;
                ((Screen) target).refresh();
                break;
            }
            default: {   // onReady
                VPlayer self = (VPlayer) target;
                // Empty, null or "null" values keep the current source, but retryNow runs either
                // way.
                if (val != null && !val.isEmpty() && !"null".equals(val)) self.src = val;
                self.retryNow();
            }
        }
    }
}
