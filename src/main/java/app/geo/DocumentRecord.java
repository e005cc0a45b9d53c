/*
 * Immutable record of twenty-one fields: fourteen nullable Boolean flags, a SingleRef, a ZoneType,
 * a SizeRecord, a Quad, a RegionKind and two strings. Nothing is validated or copied, and each
 * constructor argument goes into the field of the same name.
 */
package app.geo;

public final class DocumentRecord {
    public final Boolean firstFlag;
    public final SingleRef ref;
    public final ZoneType zone;
    public final SizeRecord size;
    public final Boolean secondFlag;
    public final Boolean thirdFlag;
    public final Boolean fourthFlag;
    public final Boolean fifthFlag;
    public final Boolean sixthFlag;
    public final Boolean seventhFlag;
    public final Boolean eighthFlag;
    public final Boolean ninthFlag;
    public final Boolean tenthFlag;
    public final Quad quad;
    public final Boolean eleventhFlag;
    public final Boolean twelfthFlag;
    public final Boolean thirteenthFlag;
    public final Boolean fourteenthFlag;
    /**
     * This enum field may be null, so check for null before reading its code.
     */
    public final RegionKind region;
    public final String firstText;
    public final String secondText;

    /**
     * The flags are split around ref, zone, size and quad. That makes firstFlag argument one,
     * secondFlag argument five, tenthFlag argument thirteen and eleventhFlag argument fifteen. A
     * Boolean shifted one place still compiles, so keep call sites in exactly this order.
     */
    public DocumentRecord(Boolean firstFlag, SingleRef ref, ZoneType zone, SizeRecord size,
            Boolean secondFlag, Boolean thirdFlag, Boolean fourthFlag, Boolean fifthFlag,
            Boolean sixthFlag, Boolean seventhFlag, Boolean eighthFlag, Boolean ninthFlag,
            Boolean tenthFlag, Quad quad, Boolean eleventhFlag, Boolean twelfthFlag,
            Boolean thirteenthFlag, Boolean fourteenthFlag, RegionKind region, String firstText,
            String secondText) {
        this.firstFlag = firstFlag;
        this.ref = ref;
        this.zone = zone;
        this.size = size;
        this.secondFlag = secondFlag;
        this.thirdFlag = thirdFlag;
        this.fourthFlag = fourthFlag;
        this.fifthFlag = fifthFlag;
        this.sixthFlag = sixthFlag;
        this.seventhFlag = seventhFlag;
        this.eighthFlag = eighthFlag;
        this.ninthFlag = ninthFlag;
        this.tenthFlag = tenthFlag;
        this.quad = quad;
        this.eleventhFlag = eleventhFlag;
        this.twelfthFlag = twelfthFlag;
        this.thirteenthFlag = thirteenthFlag;
        this.fourteenthFlag = fourteenthFlag;
        this.region = region;
        this.firstText = firstText;
        this.secondText = secondText;
    }
}
