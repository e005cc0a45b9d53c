/*
 * Groups a CurveSegment, a DocumentRecord and eight wildcard lists, and stores each list reference
 * as passed.
 */
package app.geo;

import java.util.List;

public final class TableRecord {
    public final CurveSegment curve;
    public final DocumentRecord document;
    public final List<?> firstItems;
    public final List<?> secondItems;
    public final List<?> thirdItems;
    public final List<?> fourthItems;
    public final List<?> fifthItems;
    public final List<?> sixthItems;
    public final List<?> seventhItems;
    public final List<?> eighthItems;

    /**
     * Only position tells the eight lists apart, so swapping two of them compiles. List<?> fixes
     * no element type, so elements must be cast when read.
     */
    public TableRecord(CurveSegment curve, DocumentRecord document, List<?> firstItems,
            List<?> secondItems, List<?> thirdItems, List<?> fourthItems, List<?> fifthItems,
            List<?> sixthItems, List<?> seventhItems, List<?> eighthItems) {
        this.curve = curve;
        this.document = document;
        this.firstItems = firstItems;
        this.secondItems = secondItems;
        this.thirdItems = thirdItems;
        this.fourthItems = fourthItems;
        this.fifthItems = fifthItems;
        this.sixthItems = sixthItems;
        this.seventhItems = seventhItems;
        this.eighthItems = eighthItems;
    }
}
