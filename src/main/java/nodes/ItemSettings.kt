package nodes

/** Settings that a request source carries. */
class ItemSettings
