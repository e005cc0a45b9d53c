/*
 * Weekdays with codes from MONDAY at 0 to SUNDAY at 6, so the week starts on Monday.
 */
package app.schedule;

public enum Weekday {
    MONDAY(0), TUESDAY(1), WEDNESDAY(2), THURSDAY(3), FRIDAY(4), SATURDAY(5), SUNDAY(6);

    public final int code;

    Weekday(int code) {
        this.code = code;
    }
}
