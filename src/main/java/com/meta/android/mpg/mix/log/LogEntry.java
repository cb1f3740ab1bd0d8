/*
 * Holds the fields of one log record and formats them as a comma-separated line. The line starts
 * with a timestamp taken when toString runs, not when the entry was built.
 */
package com.meta.android.mpg.mix.log;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import com.meta.android.mpg.mix.util2.StringUtils;

public final class LogEntry {
    public String module;
    public String userId;
    public String eventType;
    public String action;
    public String extra1;
    public String extra2;
    public String extra3;

    public LogEntry(String module, String userId, String eventType, String action, String extra1, String extra2, String extra3) {
        this.module = module;
        this.userId = userId;
        this.eventType = eventType;
        this.action = action;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.extra3 = extra3;
    }

    @Override
    public final String toString() {
        // Millisecond timestamp with no separators, 17 digits long.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        Calendar calendar = Calendar.getInstance();
        StringBuffer result = new StringBuffer(sdf.format(calendar.getTime()))
                .append("," + module).append("," + userId).append("," + eventType).append("," + action);
        // Extras of 20 or more characters keep only their first 20, so a 26-letter string keeps
        // its first 20 letters. Shorter extras pass unchanged.
        result.append("," + ((!StringUtils.isEmpty(extra1) && extra1.length() >= 20) ? extra1.substring(0, 20) : extra1));
        result.append("," + ((!StringUtils.isEmpty(extra2) && extra2.length() >= 20) ? extra2.substring(0, 20) : extra2));
        result.append("," + ((!StringUtils.isEmpty(extra3) && extra3.length() >= 20) ? extra3.substring(0, 20) : extra3));
        return result.toString();
    }
}
