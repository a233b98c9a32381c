package assetmanagement.ui.create

// ───────────────────────────────────────────────────────────────────────────────────────────
// Currency Registry
// Sorted alphabetically by ISO currency code for consistent ordering.
// ───────────────────────────────────────────────────────────────────────────────────────────

/**
 * Represents an ISO 4217 currency.
 *
 * @param code    ISO 4217 currency code (e.g., "USD", "EUR")
 * @param name    Full currency name (e.g., "US Dollar")
 * @param symbol  Currency symbol (e.g., "$", "€")
 * @param country Country or region name (e.g., "United States")
 */
data class Currency(
    val code: String,
    val name: String,
    val symbol: String,
    val country: String
)
