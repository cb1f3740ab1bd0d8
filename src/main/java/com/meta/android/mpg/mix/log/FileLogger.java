/*
 * Appends one-line log records to a single file whose directory, name and line prefix are static
 * fields set by configure. log turns a message or a throwable's stack trace into an entry and
 * hands it to write. write joins the prefix and the entries with ", " and keeps the file near 50
 * KB by starting over when the next line would exceed the limit. Every method is static
 * synchronized, so configuration and writes share the class lock and never interleave. Nothing is
 * written until configure supplies a non-empty file name and prefix, and all I/O exceptions are
 * swallowed.
 */
package com.meta.android.mpg.mix.log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import com.meta.android.mpg.mix.util2.StringUtils;

public final class FileLogger {

    public static String logDir = "";

    public static String logPrefix = "";

    public static String logFileName = "";

    /**
     * @param dir      保存log的目录
     * @param fileName log文件名
     */
    public static synchronized void configure(String dir, String fileName, String prefix) {
        logDir = dir;
        logFileName = fileName;
        logPrefix = prefix;
    }

    public static synchronized void log(String log) {
        List<String> logs = new ArrayList<>();
        logs.add(log);
        write(logs);
    }

    /**
     * A null throwable still writes a line, with an empty entry after the prefix.
     */
    public static synchronized void log(Throwable throwable) {
        List<String> logs = new ArrayList<>();
        String exceptionStr = "";
        if (throwable != null) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            exceptionStr = sw.toString();
        }
        logs.add(exceptionStr);
        write(logs);
    }

    public static synchronized void write(List<String> logs) {
        // An unconfigured or partly configured logger drops the entries without notice.
        if (StringUtils.isEmpty(logFileName) || StringUtils.isEmpty(logPrefix)) {
            return;
        }
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(logPrefix);
        for (String log : logs) {
            // Example: prefix "P" and entries "a" and "b" give "P, a, b" followed by a newline.
            stringBuffer.append(", " + log);
        }
        stringBuffer.append("\n");

        File dir = null;
        File logFile = null;
        try {
            dir = new File(logDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            logFile = new File(logDir, logFileName);
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            long length = logFile.length();
            // The limit is 51,200. With a 51,000-long file and a 300-character line the sum is
            // 51,300, so the file is reopened without append and truncated to hold just this line.
            // At or under the limit, the line is appended instead.
            if (length + stringBuffer.length() <= 50 * 1024L) {
                try (FileWriter fw = new FileWriter(logFile, true)) {
                    fw.write(stringBuffer.toString());
                    fw.flush();
                }
            } else {
                try (FileWriter fw = new FileWriter(logFile)) {
                    fw.write(stringBuffer.toString());
                    fw.flush();
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }
}
