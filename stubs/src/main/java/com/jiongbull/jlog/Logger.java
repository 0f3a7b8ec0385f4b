// Stand-in for JLog's Logger (not on Maven Central): logs to android.util.Log and, when built with
// setWriteToFile(true), appends the levels listed by setLogLevelsForFile to a daily file under
// <external files dir or files dir>/<logDir>/<prefix><yyyy-MM-dd>.log.
package com.jiongbull.jlog;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Logger {
    private final Context context;
    private final String tag;
    private final boolean debug;
    private final boolean writeToFile;
    private final String logDir;
    private final String prefix;
    private final List<String> fileLevels;

    private Logger(Builder b) {
        context = b.context;
        tag = b.tag;
        debug = b.debug;
        writeToFile = b.writeToFile;
        logDir = b.logDir;
        prefix = b.prefix;
        fileLevels = b.fileLevels;
    }

    public void i(String msg) {
        log(Log.INFO, "INFO", tag, msg);
    }

    public void i(String tag, String msg) {
        log(Log.INFO, "INFO", tag, msg);
    }

    public void e(String tag, String msg) {
        log(Log.ERROR, "ERROR", tag, msg);
    }

    private void log(int priority, String level, String tag, String msg) {
        if (debug || priority >= Log.WARN) Log.println(priority, tag, String.valueOf(msg));
        if (writeToFile && fileLevels.contains(level)) writeFile(level, tag, msg);
    }

    private synchronized void writeFile(String level, String tag, String msg) {
        File base = context.getExternalFilesDir(null);
        if (base == null) base = context.getFilesDir();
        File dir = new File(base, logDir);
        if (!dir.exists() && !dir.mkdirs()) return;
        Date now = new Date();
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now);
        try (FileWriter w = new FileWriter(new File(dir, prefix + day + ".log"), true)) {
            w.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (Exception e) {
            Log.w("JLog", "write failed: " + e);
        }
    }

    public static class Builder {
        private final Context context;
        private final String tag;
        private boolean debug = true;
        private boolean writeToFile;
        private String logDir = "jlog";
        private String prefix = "";
        private List<String> fileLevels = new ArrayList<>();

        private Builder(Context context, String tag) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            this.tag = tag;
        }

        public static Builder newBuilder(Context context, String tag) {
            return new Builder(context, tag);
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setLogDir(String logDir) {
            this.logDir = logDir;
            return this;
        }

        public Builder setWriteToFile(boolean writeToFile) {
            this.writeToFile = writeToFile;
            return this;
        }

        public Builder setLogLevelsForFile(List<String> levels) {
            this.fileLevels = levels == null ? new ArrayList<String>() : levels;
            return this;
        }

        public Builder setLogPrefix(String prefix) {
            this.prefix = prefix == null ? "" : prefix;
            return this;
        }

        public Logger build() {
            return new Logger(this);
        }
    }
}
