/*
 * Calendar months with zero-based codes: JANUARY is 0 and DECEMBER is 11, one less than the usual
 * month number.
 */
package app.schedule;

public enum Month {
    JANUARY(0), FEBRUARY(1), MARCH(2), APRIL(3), MAY(4), JUNE(5), JULY(6), AUGUST(7), SEPTEMBER(8),
    OCTOBER(9), NOVEMBER(10), DECEMBER(11);

    public final int code;

    Month(int code) {
        this.code = code;
    }
}
