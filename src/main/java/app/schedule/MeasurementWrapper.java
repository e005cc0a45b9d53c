/*
 * Wraps a single Measurement reference, which may be null.
 */
package app.schedule;

public final class MeasurementWrapper {
    public final Measurement measurement;

    public MeasurementWrapper(Measurement measurement) {
        this.measurement = measurement;
    }
}
