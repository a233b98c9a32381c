/*
 * Holds a fixed table of currencies and turns a three-letter currency code into a display symbol,
 * falling back to the code itself when the table has no entry. A lookup runs getSymbol, then
 * findByCode, then the currencies getter. The getter builds the full list of Currency values and
 * sorts it by code each time it is read. The object keeps no mutable state and needs no setup, so
 * its methods can be called in any order. The regional grouping in the source only organises the
 * literal: sortedBy reorders the result, so AED comes before USD whatever block each sits in.
 */
package assetmanagement.ui.create

/**
 * Registry providing access to ISO 4217 currencies.
 */
object CurrencyRegistry {

    /**
     * Currencies sorted alphabetically by currency code.
     * A new list is built on each access.
     */
    val currencies: List<Currency>
        get() = listOf(
            // ──────────────────────────────────────────────────────────────────────────
            // North America (natural grouping)
            // ──────────────────────────────────────────────────────────────────────────
            Currency("USD", "US Dollar", "$", "United States"),
            Currency("CAD", "Canadian Dollar", "C$", "Canada"),
            Currency("MXN", "Mexican Peso", "Mex$", "Mexico"),

            // ──────────────────────────────────────────────────────────────────────────
            // Latin America and the Caribbean (natural grouping)
            // ──────────────────────────────────────────────────────────────────────────
            Currency("BRL", "Brazilian Real", "R$", "Brazil"),
            Currency("ARS", "Argentine Peso", "$", "Argentina"),
            Currency("CLP", "Chilean Peso", "$", "Chile"),
            Currency("COP", "Colombian Peso", "$", "Colombia"),
            Currency("PEN", "Peruvian Sol", "S/", "Peru"),
            Currency("VES", "Venezuelan Bolivar", "Bs.", "Venezuela"),
            Currency("UYU", "Uruguayan Peso", "\$U", "Uruguay"),
            Currency("PYG", "Paraguayan Guarani", "₲", "Paraguay"),
            Currency("BOB", "Bolivian Boliviano", "Bs.", "Bolivia"),
            Currency("CRC", "Costa Rican Colon", "₡", "Costa Rica"),
            Currency("GTQ", "Guatemalan Quetzal", "Q", "Guatemala"),
            Currency("HNL", "Honduran Lempira", "L", "Honduras"),
            Currency("NIO", "Nicaraguan Cordoba", "C$", "Nicaragua"),
            Currency("PAB", "Panamanian Balboa", "B/.", "Panama"),
            Currency("DOP", "Dominican Peso", "RD$", "Dominican Republic"),
            Currency("JMD", "Jamaican Dollar", "J$", "Jamaica"),
            Currency("TTD", "Trinidad & Tobago Dollar", "TT$", "Trinidad and Tobago"),
            Currency("BBD", "Barbadian Dollar", "Bds$", "Barbados"),
            Currency("XCD", "East Caribbean Dollar", "EC$", "Eastern Caribbean"),

            // ──────────────────────────────────────────────────────────────────────────
            // Europe (natural grouping)
            // ──────────────────────────────────────────────────────────────────────────
            Currency("EUR", "Euro", "€", "European Union"),
            Currency("GBP", "British Pound", "£", "United Kingdom"),
            Currency("CHF", "Swiss Franc", "CHF", "Switzerland"),
            Currency("SEK", "Swedish Krona", "kr", "Sweden"),
            Currency("NOK", "Norwegian Krone", "kr", "Norway"),
            Currency("DKK", "Danish Krone", "kr", "Denmark"),
            Currency("ISK", "Icelandic Krona", "kr", "Iceland"),
            Currency("PLN", "Polish Zloty", "z\u0142", "Poland"),
            Currency("CZK", "Czech Koruna", "K\u010d", "Czech Republic"),
            Currency("HUF", "Hungarian Forint", "Ft", "Hungary"),
            Currency("RON", "Romanian Leu", "lei", "Romania"),
            Currency("BGN", "Bulgarian Lev", "\u043b\u0432", "Bulgaria"),
            Currency("HRK", "Croatian Kuna", "kn", "Croatia"),
            Currency("RSD", "Serbian Dinar", "\u0434\u0438\u043d", "Serbia"),
            Currency("RUB", "Russian Ruble", "₽", "Russia"),
            Currency("TRY", "Turkish Lira", "₺", "Turkey"),
            Currency("UAH", "Ukrainian Hryvnia", "₴", "Ukraine"),
            Currency("BYN", "Belarusian Ruble", "Br", "Belarus"),
            Currency("MDL", "Moldovan Leu", "L", "Moldova"),
            Currency("GEL", "Georgian Lari", "₾", "Georgia"),
            Currency("AMD", "Armenian Dram", "\u058f", "Armenia"),
            Currency("AZN", "Azerbaijani Manat", "₼", "Azerbaijan"),
            Currency("BAM", "Bosnia-Herzegovina Mark", "KM", "Bosnia and Herzegovina"),
            Currency("MKD", "Macedonian Denar", "\u0434\u0435\u043d", "North Macedonia"),
            Currency("ALL", "Albanian Lek", "L", "Albania"),

            // ──────────────────────────────────────────────────────────────────────────
            // Asia (natural grouping)
            // ──────────────────────────────────────────────────────────────────────────
            Currency("CNY", "Chinese Yuan", "¥", "China"),
            Currency("JPY", "Japanese Yen", "¥", "Japan"),
            Currency("INR", "Indian Rupee", "₹", "India"),
            Currency("KRW", "South Korean Won", "₩", "South Korea"),
            Currency("SGD", "Singapore Dollar", "S$", "Singapore"),
            Currency("HKD", "Hong Kong Dollar", "HK$", "Hong Kong"),
            Currency("TWD", "Taiwan Dollar", "NT$", "Taiwan"),
            Currency("MOP", "Macanese Pataca", "MOP$", "Macau"),
            Currency("THB", "Thai Baht", "\u0e3f", "Thailand"),
            Currency("MYR", "Malaysian Ringgit", "RM", "Malaysia"),
            Currency("IDR", "Indonesian Rupiah", "Rp", "Indonesia"),
            Currency("PHP", "Philippine Peso", "₱", "Philippines"),
            Currency("VND", "Vietnamese Dong", "₫", "Vietnam"),
            Currency("BND", "Brunei Dollar", "B$", "Brunei"),
            Currency("PKR", "Pakistani Rupee", "₨", "Pakistan"),
            Currency("BDT", "Bangladeshi Taka", "\u09f3", "Bangladesh"),
            Currency("LKR", "Sri Lankan Rupee", "Rs", "Sri Lanka"),
            Currency("NPR", "Nepalese Rupee", "Rs", "Nepal"),
            Currency("BTN", "Bhutanese Ngultrum", "Nu.", "Bhutan"),
            Currency("MVR", "Maldivian Rufiyaa", "Rf", "Maldives"),
            Currency("AFN", "Afghan Afghani", "\u060b", "Afghanistan"),
            Currency("MMK", "Myanmar Kyat", "K", "Myanmar"),
            Currency("KHR", "Cambodian Riel", "\u17db", "Cambodia"),
            Currency("LAK", "Lao Kip", "₭", "Laos"),
            Currency("MNT", "Mongolian Tugrik", "₮", "Mongolia"),
            Currency("KZT", "Kazakhstani Tenge", "₸", "Kazakhstan"),
            Currency("UZS", "Uzbekistani Som", "so'm", "Uzbekistan"),
            Currency("TJS", "Tajikistani Somoni", "\u0405\u041c", "Tajikistan"),
            Currency("KGS", "Kyrgyzstani Som", "\u0441", "Kyrgyzstan"),
            Currency("TMT", "Turkmenistani Manat", "m", "Turkmenistan"),

            // ──────────────────────────────────────────────────────────────────────────
            // Middle East (natural grouping)
            // ──────────────────────────────────────────────────────────────────────────
            Currency("AED", "UAE Dirham", "\u062f.\u0625", "United Arab Emirates"),
            Currency("SAR", "Saudi Riyal", "\ufdfc", "Saudi Arabia"),
            Currency("QAR", "Qatari Riyal", "\ufdfc", "Qatar"),
            Currency("KWD", "Kuwaiti Dinar", "\u062f.\u0643", "Kuwait"),
            Currency("BHD", "Bahraini Dinar", "\u062f.\u0628", "Bahrain"),
            Currency("OMR", "Omani Rial", "\ufdfc", "Oman"),
            Currency("ILS", "Israeli Shekel", "₪", "Israel"),
            Currency("JOD", "Jordanian Dinar", "\u062f.\u0627", "Jordan"),
            Currency("LBP", "Lebanese Pound", "\u0644.\u0644", "Lebanon"),
            Currency("SYP", "Syrian Pound", "£S", "Syria"),
            Currency("IQD", "Iraqi Dinar", "\u0639.\u062f", "Iraq"),
            Currency("YER", "Yemeni Rial", "\ufdfc", "Yemen"),
            Currency("EGP", "Egyptian Pound", "£", "Egypt"),
            Currency("LYD", "Libyan Dinar", "\u0644.\u062f", "Libya"),
            Currency("SDG", "Sudanese Pound", "\u062c.\u0633.", "Sudan"),
            Currency("IRR", "Iranian Rial", "\ufdfc", "Iran"),

            // ──────────────────────────────────────────────────────────────────────────
            // Africa (natural grouping)
            // ──────────────────────────────────────────────────────────────────────────
            Currency("ZAR", "South African Rand", "R", "South Africa"),
            Currency("NGN", "Nigerian Naira", "₦", "Nigeria"),
            Currency("KES", "Kenyan Shilling", "KSh", "Kenya"),
            Currency("GHS", "Ghanaian Cedi", "₵", "Ghana"),
            Currency("TZS", "Tanzanian Shilling", "TSh", "Tanzania"),
            Currency("UGX", "Ugandan Shilling", "USh", "Uganda"),
            Currency("RWF", "Rwandan Franc", "FRw", "Rwanda"),
            Currency("ETB", "Ethiopian Birr", "Br", "Ethiopia"),
            Currency("MAD", "Moroccan Dirham", "\u062f.\u0645.", "Morocco"),
            Currency("DZD", "Algerian Dinar", "\u062f.\u062c", "Algeria"),
            Currency("TND", "Tunisian Dinar", "\u062f.\u062a", "Tunisia"),
            Currency("XOF", "West African CFA Franc", "CFA", "West African States"),
            Currency("XAF", "Central African CFA Franc", "FCFA", "Central African States"),
            Currency("AOA", "Angolan Kwanza", "Kz", "Angola"),
            Currency("MZN", "Mozambican Metical", "MT", "Mozambique"),
            Currency("ZMW", "Zambian Kwacha", "ZK", "Zambia"),
            Currency("BWP", "Botswanan Pula", "P", "Botswana"),
            Currency("NAD", "Namibian Dollar", "N$", "Namibia"),
            Currency("SZL", "Swazi Lilangeni", "L", "Eswatini"),
            Currency("LSL", "Lesotho Loti", "L", "Lesotho"),
            Currency("MWK", "Malawian Kwacha", "MK", "Malawi"),
            Currency("MGA", "Malagasy Ariary", "Ar", "Madagascar"),
            Currency("MUR", "Mauritian Rupee", "₨", "Mauritius"),
            Currency("SCR", "Seychellois Rupee", "₨", "Seychelles"),
            Currency("GMD", "Gambian Dalasi", "D", "Gambia"),
            Currency("SLL", "Sierra Leonean Leone", "Le", "Sierra Leone"),
            Currency("LRD", "Liberian Dollar", "L$", "Liberia"),
            Currency("GNF", "Guinean Franc", "FG", "Guinea"),
            Currency("SOS", "Somali Shilling", "Sh", "Somalia"),
            Currency("DJF", "Djiboutian Franc", "Fdj", "Djibouti"),
            Currency("ERN", "Eritrean Nakfa", "Nfk", "Eritrea"),
            Currency("BIF", "Burundian Franc", "FBu", "Burundi"),
            Currency("CDF", "Congolese Franc", "FC", "DR Congo"),
            Currency("CVE", "Cape Verdean Escudo", "$", "Cape Verde"),
            Currency("STN", "Sao Tome and Principe Dobra", "Db", "Sao Tome and Principe"),

            // ──────────────────────────────────────────────────────────────────────────
            // Oceania (natural grouping)
            // ──────────────────────────────────────────────────────────────────────────
            Currency("AUD", "Australian Dollar", "A$", "Australia"),
            Currency("NZD", "New Zealand Dollar", "NZ$", "New Zealand"),
            Currency("FJD", "Fijian Dollar", "FJ$", "Fiji"),
            Currency("PGK", "Papua New Guinean Kina", "K", "Papua New Guinea"),
            Currency("SBD", "Solomon Islands Dollar", "SI$", "Solomon Islands"),
            Currency("VUV", "Vanuatu Vatu", "VT", "Vanuatu"),
            Currency("WST", "Samoan Tala", "WS$", "Samoa"),
            Currency("TOP", "Tongan Pa\u02bbanga", "T$", "Tonga"),
            Currency("XPF", "CFP Franc", "₣", "French Pacific Territories"),
        ).sortedBy { it.code }

    /**
     * Find a currency by its ISO 4217 code.
     *
     * @param code ISO 4217 currency code
     * @return Currency if found, null otherwise
     */
    fun findByCode(code: String): Currency? {
        // Each call reads the currencies getter, which rebuilds and re-sorts the whole table, then
        // scans it in order and returns the first entry whose code equals the argument exactly.
        // The match is case-sensitive, so "usd" finds nothing and yields null, while "USD" yields
        // the US Dollar entry. There is no trimming either, so " EUR" misses. Callers that look up
        // many codes at once go through a fresh list on every call, since nothing is cached
        // between calls.
        return currencies.find { it.code == code }
    }

    /**
     * Get the currency symbol for a given currency code.
     *
     * @param code ISO 4217 currency code
     * @return Currency symbol string (e.g., "$", "€", "£"), or the code itself if not found
     */
    fun getSymbol(code: String): String {
        // Returns the symbol of the matching entry, or the code unchanged when findByCode returns
        // null. For example, "EUR" gives "€" and "JPY" gives "¥". An unknown "XYZ" gives "XYZ",
        // and a lower-case "eur" gives "eur", because the lookup is exact. Symbols are not unique
        // across the table: "$" belongs to USD, ARS, CLP, COP and CVE, and "¥" to both CNY and
        // JPY. The output therefore cannot be mapped back to a single code, and callers that must
        // tell such currencies apart need the code as well.
        return findByCode(code)?.symbol ?: code
    }
}
