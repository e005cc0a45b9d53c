/*
 * A name, a Double value and a Range2. Nothing checks that the value lies within the range.
 */
package app.geo;

public final class Stat {
    public final String name;
    public final Double value;
    public final Range2 range;

    public Stat(String name, Double value, Range2 range) {
        this.name = name;
        this.value = value;
        this.range = range;
    }
}
