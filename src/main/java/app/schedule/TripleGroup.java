/*
 * Bundles a Priority, a StringPair and a wildcard item list. The list is stored as passed and not
 * copied.
 */
package app.schedule;

import java.util.List;

public final class TripleGroup {
    public final Priority priority;
    public final StringPair pair;
    public final List<?> items;

    public TripleGroup(Priority priority, StringPair pair, List<?> items) {
        this.priority = priority;
        this.pair = pair;
        this.items = items;
    }
}
