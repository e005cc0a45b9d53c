/*
 * Holds a name, a ScaleKind and three Doubles. The two optional Doubles get no special treatment:
 * like every other field, they are stored as passed and may be null.
 */
package app.geo;

public final class Five {
    public final String name;
    public final ScaleKind scale;
    public final Double value;
    public final Double firstOptional;
    public final Double secondOptional;

    public Five(String name, ScaleKind scale, Double value, Double firstOptional,
            Double secondOptional) {
        this.name = name;
        this.scale = scale;
        this.value = value;
        this.firstOptional = firstOptional;
        this.secondOptional = secondOptional;
    }
}
