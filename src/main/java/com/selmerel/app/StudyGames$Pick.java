/*
 * Called with the chosen option and the answer buttons, which are then passed on to Ui.reveal.
 */
package com.selmerel.app;

import java.util.ArrayList;

public interface StudyGames$Pick {
    void pick(String option, ArrayList buttons);
}
