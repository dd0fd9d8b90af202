/*
 * Maps a kind code to one navigation step on screen or on its activity a: switching tabs, pushing
 * a route string, going back, opening a guide, or refreshing.
 */
package com.selmerel.app;

import android.view.View;

import org.json.JSONObject;

public final class TestNavClick implements View.OnClickListener {
    /**
     * Kinds 1 and 10 both go back, and unknown codes refresh. TestsResult uses kind 0 for its
     * empty-list card.
     */
    public final int classId;
    public final Screen screen;

    public TestNavClick(final int classId, final Screen screen) {
        this.classId = classId;
        this.screen = screen;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.classId) {
            case 0: {
                this.screen.a.showTab(3, true);
                return;
            }
            case 2: {
                this.screen.push("t:request");
                return;
            }
            case 4: {
                this.screen.push("t:notes");
                return;
            }
            case 5: {
                this.screen.push("t:tip");
                return;
            }
            case 6: {
                this.screen.push("p:password");
                return;
            }
            case 1: {
                this.screen.a.goBack();
                return;
            }
            case 10: {
                this.screen.a.goBack();
                return;
            }
            case 11: {
                this.screen.a.showTab(1, true);
                return;
            }
            case 8: {
                this.screen.push("testguide");
                return;
            }
            case 9: {
                final Screen screen = this.screen;
                // With no signed-in user, the guide is shown for role guest; otherwise it uses the
                // role field, defaulting to student.
                final JSONObject me = screen.a.me();
                Ui.appGuide(screen.a, (me == null) ? "guest" : me.optString("role", "student"), false);
                return;
            }
            case 3: {
                // Ui.groups is set to null before the refresh, so the refreshed screen does not
                // reuse its old value.
                Ui.groups = null;
                this.screen.refresh();
                return;
            }
            case 7: {
                // Only a signed-in user (me() not null) gets the tests route; everyone else is
                // sent to sign-in.
                if (this.screen.a.me() != null) {
                    this.screen.push("p:tests");
                }
                else {
                    this.screen.a.openSignIn();
                }
                return;
            }
            default: {
                this.screen.refresh();
                return;
            }
        }
    }
}
