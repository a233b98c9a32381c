/*
 * Turns an index into transform(items[index]), so an option list can feed index-based list
 * callbacks.
 */
package app.assetform

class IndexedItemMapper(
    private val transform: (DropdownOption) -> Any?,
    private val items: List<DropdownOption>
) : (Int) -> Any? {
    private fun mapItem(index: Int): Any? = transform(items[index])
    override fun invoke(p1: Int): Any? = mapItem(p1)
}
