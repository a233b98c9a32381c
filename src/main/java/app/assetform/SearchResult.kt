package app.assetform

/** One option of DialogDropdown: the key reported on selection and the label shown and searched. */
data class SearchResult(val key: String, val label: String)
