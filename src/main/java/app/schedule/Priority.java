/*
 * Priorities with integer codes from LOW at 0 to HIGH at 2.
 */
package app.schedule;

public enum Priority {
    LOW(0), NORMAL(1), HIGH(2);

    public final int code;

    Priority(int code) {
        this.code = code;
    }
}
