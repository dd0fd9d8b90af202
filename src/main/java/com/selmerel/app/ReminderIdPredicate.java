/*
 * Tests whether an item, cast to Reminders.R1, has the id held in f$0. An item of any other type
 * throws ClassCastException. Both values of classId run the same id comparison.
 */
package com.selmerel.app;

import java.util.function.Predicate;

public final /* synthetic */ class ReminderIdPredicate implements Predicate {
    public final /* synthetic */ int classId;
    public final /* synthetic */ int f$0;

    public /* synthetic */ ReminderIdPredicate(int id, int classId) {
        this.classId = classId;
        this.f$0 = id;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object item) {
        Reminders.R1 reminder = (Reminders.R1) item;
        switch (this.classId) {
            case 0:
                return reminder.id == this.f$0;
            default:
                return reminder.id == this.f$0;
        }
    }
}
