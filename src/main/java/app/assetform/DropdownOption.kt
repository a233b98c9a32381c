package app.assetform

/** One choice of a dropdown: the value reported on selection and the label shown. */
data class DropdownOption(val value: String, val label: String)
