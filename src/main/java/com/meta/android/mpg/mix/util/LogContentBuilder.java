package com.meta.android.mpg.mix.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads one log file as the text that goes to the log collector.
 */
public class LogContentBuilder {

    /**
     * The file's lines as written; a file that cannot be read gives "".
     */
    public static String build(String dir, String file) {
        StringBuilder content = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(new File(dir, file)));
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line, the last one too, ends with '\n', whatever line break the file used.
                // For example, "\r\n" becomes "\n".
                content.append(line).append('\n');
            }
        } catch (IOException e) {
            // A failure partway through also drops what was already read: the result is "", not
            // partial text.
            return "";
        } finally {
            if (reader != null) {
                try {
                    // A failure to close is ignored; the text read so far is still returned.
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return content.toString();
    }
}
