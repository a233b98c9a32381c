package app.assetform

/**
 * Content type for lazy list items: always null.
 */
object IgnoreArgument : (Any?) -> Nothing? {
    /**
     * Every item gets the same null content type, so all items count as one type.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
