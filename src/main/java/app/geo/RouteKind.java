/*
 * Two route preferences, where FASTEST has code 0 and SHORTEST has code 1.
 */
package app.geo;

public enum RouteKind {
    FASTEST(0), SHORTEST(1);

    public final int code;

    RouteKind(int code) {
        this.code = code;
    }
}
