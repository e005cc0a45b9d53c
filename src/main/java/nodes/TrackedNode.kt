package nodes

/** A node whose [key] names it in a request source; [owner] holds its settings. */
class TrackedNode(val key: Key, val owner: Any?) {

    fun interface Key {
        fun text(): String
    }
}
