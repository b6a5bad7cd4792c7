/*
 * Appends log lines to a file without blocking the caller. log drops null or empty text and starts
 * a new thread for each message to run writeLog. writeLog opens the file in append mode and
 * ignores any I/O failure, so lines from separate calls may land out of order.
 */
package app.util;

import app.init.AppSdkInit;

import java.io.File;
import java.io.FileWriter;

public final class FileLogger {
    public static final FileLogger instance = new FileLogger();

    public static final void log(String text, long time) {
        if (text == null || text.length() == 0) {
            return;
        }
        new Thread(() -> writeLog(time, text)).start();
    }

    /**
     * Appends a timestamped line to sports1.log in the app's files directory.
     */
    public static final void writeLog(long time, String text) {
        try {
            FileWriter writer = new FileWriter(new File(AppSdkInit.INSTANCE.getAppContext().getFilesDir(), "sports1.log"), true);
            writer.write(DateUtil.instance.formatTime(time) + "    " + text + " \n");
            writer.close();
        } catch (Exception e) {
        }
    }
}
