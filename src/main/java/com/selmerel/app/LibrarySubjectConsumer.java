/*
 * Subject-picker callback that stores the chosen subject as the shared filter and then refreshes
 * the screen so the list is redrawn.
 */
package com.selmerel.app;

import java.util.function.Consumer;

public final /* synthetic */ class LibrarySubjectConsumer implements Consumer {
    public final /* synthetic */ MainActivity f$0;
    public final /* synthetic */ Screen f$1;

    public /* synthetic */ LibrarySubjectConsumer(MainActivity mainActivity, Screen screen) {
        this.f$0 = mainActivity;
        this.f$1 = screen;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        String str = (String) obj;
        // Choosing the localized "All" label stores an empty string, which the list code treats as
        // no subject filter. Any other label is stored as the filter unchanged.
        Ui.subjectFilter = str.equals(Ui.t(this.f$0, "All", "सबै")) ? "" : str;
        this.f$1.refresh();
    }
}
