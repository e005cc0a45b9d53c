/*
 * Two strings and a Range2, stored as passed. The range's start and end are never compared.
 */
package app.geo;

public final class LabelRecord {
    public final String firstText;
    public final String secondText;
    public final Range2 range;

    public LabelRecord(String firstText, String secondText, Range2 range) {
        this.firstText = firstText;
        this.secondText = secondText;
        this.range = range;
    }
}
