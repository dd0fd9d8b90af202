/*
 * Handles uncaught exceptions. It writes a short plain-text report to private app storage and then
 * always hands the error to the handler that was default before it. The report has an app tag
 * line, the maker, model and Android release with API level, the current time, and the full stack
 * trace.
 */
package com.selmerel.app;

import android.content.Context;
import android.os.Build;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final FeenApp app;
    public final Thread.UncaughtExceptionHandler defaultHandler;

    public CrashHandler(FeenApp feenApp, Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        this.app = feenApp;
        this.defaultHandler = uncaughtExceptionHandler;
    }

    // Saves a crash report to last_crash.txt, then passes the error on to the previous handler.
    @Override // java.lang.Thread.UncaughtExceptionHandler
    public final void uncaughtException(Thread thread, Throwable throwable) {
        Context context = this.app;
        try {
            StringWriter stringWriter = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stringWriter));
            String report = "LUMEN 4.4.1 Pro (60) lumen\n" + Build.MANUFACTURER + " " + Build.MODEL + " · Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n" + new Date() + "\n\n" + stringWriter;
            // The cut is by characters, so the UTF-8 file can be longer than 6000 bytes when the
            // text contains non-ASCII characters.
            if (report.length() > 6000) {
                report = report.substring(0, 6000);
            }
            // Mode 0 is private and overwrites, so the file only ever holds the most recent crash.
            FileOutputStream stream = context.openFileOutput("last_crash.txt", 0);
            try {
                stream.write(report.getBytes("UTF-8"));
            } catch (Throwable writeError) {
                try {
                    stream.close();
                } catch (Throwable closeError) {
                    writeError.addSuppressed(closeError);
                }
                throw writeError;
            }
            stream.close();
        } catch (Throwable unused) {
        }
        // Every failure while writing is swallowed above, so this hand-off still happens. When
        // there was no earlier handler, this method just returns.
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = this.defaultHandler;
        if (uncaughtExceptionHandler != null) {
            uncaughtExceptionHandler.uncaughtException(thread, throwable);
        }
    }
}
