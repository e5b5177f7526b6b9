package com.mopub.common.util;

import android.support.annotation.Nullable;

public class Numbers {
    private Numbers() {}

    /**
     * Float division, then ceiling: 1001 ms becomes 1.001, which gives 2; 1000 ms gives 1 and 0 ms
     * gives 0.
     */
    public static long convertMillisecondsToSecondsRoundedUp(long milliseconds) {
        return Math.round(Math.ceil(milliseconds / 1000f));
    }

    /**
     * Utility method that takes a possibly null {@code Object} and parses it to a {@code Double}.
     *
     * Acceptable values for parsing include {@code Number}s and {@code String}s.
     *
     * @param doubleObject the object to parse into a double.
     * @return a {@code Double} derived from the passed in {@code Object}.
     * @throws ClassCastException if the Object cannot be converted to a {@code Double}.
     */
    public static Double parseDouble(@Nullable Object doubleObject) throws ClassCastException {
        Double returnDouble;
        if (doubleObject instanceof Number) {
            returnDouble = ((Number) doubleObject).doubleValue();
        } else if (doubleObject instanceof String) {
            try {
                returnDouble = Double.valueOf((String) doubleObject);
            } catch (NumberFormatException e) {
                // Unparseable strings are rethrown as ClassCastException, so callers handle a
                // single exception type for every failure.
                throw new ClassCastException("Unable to parse " + doubleObject + " as double.");
            }
        } else {
            // Null also lands here, since instanceof is false for null.
            throw new ClassCastException("Unable to parse " + doubleObject + " as double.");
        }

        return returnDouble;
    }
}
