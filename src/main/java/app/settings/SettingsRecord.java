/*
 * Two flags and a wildcard map. Keys and values have no fixed type, so readers must cast them, and
 * the map is kept as passed.
 */
package app.settings;

import java.util.Map;

public final class SettingsRecord {
    public final Boolean firstFlag;
    public final Boolean secondFlag;
    public final Map<?, ?> values;

    public SettingsRecord(Boolean firstFlag, Boolean secondFlag, Map<?, ?> values) {
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.values = values;
    }
}
