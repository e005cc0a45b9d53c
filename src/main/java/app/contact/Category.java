/*
 * Contact categories with integer codes from PERSONAL at 0 to OTHER at 2.
 */
package app.contact;

public enum Category {
    PERSONAL(0), WORK(1), OTHER(2);

    public final int code;

    Category(int code) {
        this.code = code;
    }
}
