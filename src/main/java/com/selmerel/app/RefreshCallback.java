/*
 * Handles the end of a request by redrawing the screen. Kind 0 acts only on status 200, and then
 * also calls refreshMe on screen.a before the redraw. Any other kind redraws whatever the status
 * or body.
 */
package com.selmerel.app;


import org.json.JSONObject;

public final class RefreshCallback implements Net.Result {
    public final int kind;
    public final Screen screen;

    public RefreshCallback(int kind, Screen screen) {
        this.kind = kind;
        this.screen = screen;
    }

    @Override
    public final void done(int status, JSONObject body) {
        switch (kind) {
            case 0:
                // On success the account is read again before the screen redraws.
                if (status == 200) {
                    Screen screen = this.screen;
                    screen.a.refreshMe(new PermissionCallback(15, screen.a));
                    screen.refresh();
                }
                return;
            default:
                // Ignores both status and body, so a failed request also triggers a redraw.
                screen.refresh();
                return;
        }
    }
}
