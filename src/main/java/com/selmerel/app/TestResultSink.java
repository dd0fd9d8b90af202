/*
 * A Net.Result that PracticeClick passes, as kind 0, for its practice post. done branches on the
 * kind and returns without touching the reply or any view.
 */
package com.selmerel.app;

import java.util.Set;

import org.json.JSONObject;

// Callback whose reply is not used.
public final class TestResultSink implements Net.Result
{
    public final int classId;

    public TestResultSink(int classId)
	{
        this.classId = classId;
    }

    @Override
    public final void done(int code, JSONObject data) {
        switch (this.classId) {
            case 0:
                break;
            case 1: {
                Set<?> all = VPlayer.ALL;
                break;
            }
            default: {
                String str = VirtualClass.pickedClass;
                return;
            }
        }
    }
}
