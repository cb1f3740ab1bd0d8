package com.meta.android.mpg.mix.timelimit;

import android.content.Context;

import com.meta.android.mpg.mix.model.UserInfo;
import com.meta.android.mpg.mix.session.SessionManager;

import java.util.Calendar;

/**
 * The play time left to an under-age player: minors may play only on Friday, Saturday and Sunday
 * from 20:00 to 21:00 (the policy text of the limit dialog). Adults, and users whose age is not
 * known (not verified, or the info not loaded), have no limit.
 */
public class TimeLimitManager {
    private static final int START_HOUR = 20;
    private static final int END_HOUR = 21;

    /**
     * Private, so the Holder's instance is the only one.
     */
    private TimeLimitManager() {
    }

    /**
     * The rules need only the clock and the session's user info; the context is not kept.
     */
    public static TimeLimitManager getInstance(Context context) {
        return Holder.INSTANCE;
    }

    /**
     * Milliseconds the player may still play now: 0 outside the allowed hours, Long.MAX_VALUE where
     * no limit applies.
     */
    public long getRemainingMillis() {
        UserInfo info = SessionManager.getInstance().getRealNameInfo();
        // No info, an adult or an age of 0 or less means no known minor, so there is no limit.
        if (info == null || info.adult || info.age <= 0) {
            return Long.MAX_VALUE;
        }
        Calendar now = Calendar.getInstance();
        // Read through System.currentTimeMillis, the clock the rest of the SDK reads.
        now.setTimeInMillis(System.currentTimeMillis());
        int day = now.get(Calendar.DAY_OF_WEEK);
        boolean playDay = day == Calendar.FRIDAY || day == Calendar.SATURDAY || day == Calendar.SUNDAY;
        // Only the hour 20 counts, from 20:00:00.000 up to 20:59:59.999. At 21:00 the hour reads
        // 21 and 0 is returned.
        if (!playDay || now.get(Calendar.HOUR_OF_DAY) != START_HOUR) {
            return 0;
        }
        // The clone keeps now's date and zone. At 20:45:30.000 the result is 14 min 30 s, 870000
        // ms.
        Calendar end = (Calendar) now.clone();
        end.set(Calendar.HOUR_OF_DAY, END_HOUR);
        end.set(Calendar.MINUTE, 0);
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);
        return end.getTimeInMillis() - now.getTimeInMillis();
    }

    /**
     * Made on the first getInstance. Class initialisation makes this thread-safe without a lock.
     */
    private static class Holder {
        private static final TimeLimitManager INSTANCE = new TimeLimitManager();
    }
}
