package nodes

/** The owner of tracked nodes and the settings of what they request. */
open class NodeOwner(val settings: ItemSettings)
