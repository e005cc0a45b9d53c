/*
 * Zone types with integer codes from URBAN at 0 to RURAL at 2.
 */
package app.geo;

public enum ZoneType {
    URBAN(0), SUBURBAN(1), RURAL(2);

    public final int code;

    ZoneType(int code) {
        this.code = code;
    }
}
