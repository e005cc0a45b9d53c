/*
 * Four TimeValues plus a Tag and a text. The fourth time comes after the text in both the fields
 * and the constructor, so it is the sixth argument, not the fourth, and a misplaced time still
 * compiles.
 */
package app.geo;

public final class HeaderRecord {
    public final TimeValue firstTime;
    public final TimeValue secondTime;
    public final TimeValue thirdTime;
    public final Tag tag;
    public final String text;
    public final TimeValue fourthTime;

    public HeaderRecord(TimeValue firstTime, TimeValue secondTime, TimeValue thirdTime, Tag tag,
            String text, TimeValue fourthTime) {
        this.firstTime = firstTime;
        this.secondTime = secondTime;
        this.thirdTime = thirdTime;
        this.tag = tag;
        this.text = text;
        this.fourthTime = fourthTime;
    }
}
