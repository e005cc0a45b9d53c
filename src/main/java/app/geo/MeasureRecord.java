/*
 * Name, value, two flags and two Long counts, ordered name, flag, value, count, flag, count.
 * Nothing checks the counts for sign or null, and swapped Longs or Booleans still compile.
 */
package app.geo;

public final class MeasureRecord {
    public final String name;
    public final Boolean firstFlag;
    public final Double value;
    public final Long firstCount;
    public final Boolean secondFlag;
    public final Long secondCount;

    public MeasureRecord(String name, Boolean firstFlag, Double value, Long firstCount,
            Boolean secondFlag, Long secondCount) {
        this.name = name;
        this.firstFlag = firstFlag;
        this.value = value;
        this.firstCount = firstCount;
        this.secondFlag = secondFlag;
        this.secondCount = secondCount;
    }
}
