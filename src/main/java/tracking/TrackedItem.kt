package tracking

import nodes.ItemSettings

/** A request source: the node keys from the requesting node up ([epochs]) and its settings. */
class TrackedItem(val epochs: List<String>, val settings: ItemSettings)
