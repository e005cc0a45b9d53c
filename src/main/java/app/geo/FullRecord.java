/*
 * Record of fourteen fields: three Doubles, a Range2, four flags, a Tag, a LabelRecord, a Point,
 * two strings and a ModeKind. Values are stored as passed, with no checks and no copies.
 */
package app.geo;

public final class FullRecord {
    public final Double firstValue;
    public final Range2 range;
    public final Boolean firstFlag;
    public final Boolean secondFlag;
    public final Boolean thirdFlag;
    public final Tag tag;
    public final LabelRecord label;
    public final Point point;
    public final Double secondValue;
    public final Boolean fourthFlag;
    public final Double thirdValue;
    public final String firstText;
    public final String secondText;
    public final ModeKind mode;

    /**
     * This Range2 and the one inside the LabelRecord are separate references. Nothing ties them
     * together or compares start against end. Because of repeated types, a Double or a Boolean out
     * of place still compiles.
     */
    public FullRecord(Double firstValue, Range2 range, Boolean firstFlag, Boolean secondFlag,
            Boolean thirdFlag, Tag tag, LabelRecord label, Point point, Double secondValue,
            Boolean fourthFlag, Double thirdValue, String firstText, String secondText,
            ModeKind mode) {
        this.firstValue = firstValue;
        this.range = range;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.thirdFlag = thirdFlag;
        this.tag = tag;
        this.label = label;
        this.point = point;
        this.secondValue = secondValue;
        this.fourthFlag = fourthFlag;
        this.thirdValue = thirdValue;
        this.firstText = firstText;
        this.secondText = secondText;
        this.mode = mode;
    }
}
