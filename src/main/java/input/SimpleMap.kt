package input

/** A plain mutable map with the given initial capacity. */
class SimpleMap(capacity: Int) : HashMap<String, Any>(capacity)
