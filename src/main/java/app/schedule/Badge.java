/*
 * Two flags with a Long count, all boxed. Nothing bounds the count or rejects null.
 */
package app.schedule;

public final class Badge {
    public final Boolean firstFlag;
    public final Boolean secondFlag;
    public final Long count;

    public Badge(Boolean firstFlag, Boolean secondFlag, Long count) {
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.count = count;
    }
}
