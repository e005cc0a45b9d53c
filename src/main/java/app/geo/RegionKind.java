/*
 * Region levels with integer codes from CITY at 0 to COUNTRY at 2.
 */
package app.geo;

public enum RegionKind {
    CITY(0), STATE(1), COUNTRY(2);

    public final int code;

    RegionKind(int code) {
        this.code = code;
    }
}
