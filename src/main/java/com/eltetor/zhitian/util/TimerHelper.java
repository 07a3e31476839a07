/*
 * Checks a minute-of-day value against hour-long windows starting at 5:30, 11:50 and 20:00, and
 * detects the first call on each new day for a preference key.
 */
package com.eltetor.zhitian.util;

public class TimerHelper {
    private static final int START_TIME_MORNING = 5 * 60 + 30;//5:30
    private static final int PERIOD = 60;
    private static final int START_TIME_AFTERNOON = 11 * 60 + 50;//11:50
    private static final int START_TIME_NIGHT = 20 * 60;//20:00

    public static boolean isMorning(int time) {
        // The start is inclusive and the end exclusive, so 6:29 (389) passes and 6:30 (390) fails.
        return (time >= START_TIME_MORNING && time < START_TIME_MORNING + PERIOD);
    }

    public static boolean isAfternoon(int time) {
        return (time >= START_TIME_AFTERNOON && time < START_TIME_AFTERNOON + PERIOD);
    }

    public static boolean isNight(int time) {
        return (time >= START_TIME_NIGHT && time < START_TIME_NIGHT + PERIOD);
    }

    public static boolean isTheSameDay(int day, String key) {
        // A missing key reads as -1, so the first call for a day stores it and returns false, and
        // repeat calls that day return true.
        if (day == PreferencesLoader.getDay(MyApplication.getContext(), key, -1)) {
            return true;
        } else {
            PreferencesLoader.putDay(MyApplication.getContext(), key, day);
            return false;
        }
    }
}
