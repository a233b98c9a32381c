/*
 * Keeps session values, a cached asset list and an id-keyed asset map in one process-wide
 * singleton, with no persistence and no locking. Callers store values through setters or public
 * vars and read them back later. hasSessionData, hasAssetList and hasAssets report whether
 * anything is stored. reset, also reached through clear, wipes most of this state in one call.
 */
package app.session

import com.renrirel.knownuggetssdk.modelClasses.ConfigLocation

/**
 * In-memory holder for session values and cached assets.
 */
object SessionStore {
    private var userId: String? = null
    private var email: String? = null
    private var displayName: String? = null
    private var languageCode: String? = null
    private var accountName: String? = null
    private var tenantName: String? = null
    private var configLocation: ConfigLocation? = null
    /**
     * The list is star-projected, so elements read back from it are typed Any?.
     */
    private var assetList: ArrayList<*>? = null
    /**
     * This is a public var, unlike most fields here; reset still sets it back to false, along with
     * authToken.
     */
    var syncPending: Boolean = false
    var authToken: String? = null
    private var hasEditedAsset: Boolean = false
    private var editedAssetId: String? = null
    private var shouldScrollToTop: Boolean = false
    /**
     * Keeps insertion order, and putAsset with an existing id replaces the earlier asset in place.
     */
    private val assets = LinkedHashMap<String, Any>()
    var debugMode: Boolean = false

    /**
     * Returns true as soon as any one value is non-empty; tenantName is not checked, and an empty
     * string counts as unset.
     */
    fun hasSessionData(): Boolean =
        !email.isNullOrEmpty() ||
        !userId.isNullOrEmpty() ||
        !languageCode.isNullOrEmpty() ||
        !displayName.isNullOrEmpty() ||
        !accountName.isNullOrEmpty() ||
        configLocation != null

    /**
     * A null list and an empty list both give false.
     */
    fun hasAssetList(): Boolean = !assetList.isNullOrEmpty()
    fun hasAssets(): Boolean = assets.isNotEmpty()

    fun putAsset(assetId: String, asset: Any) {
        assets[assetId] = asset
    }

    fun clearAssets() {
        assets.clear()
    }

    /**
     * Returns null for an id that was never put, or that was removed by clearAssets or reset.
     */
    fun getAsset(assetId: String): Any? = assets[assetId]

    fun getUserId(): String? = userId
    fun setUserId(value: String?) { userId = value }
    fun getEmail(): String? = email
    fun setEmail(value: String?) { email = value }
    fun getDisplayName(): String? = displayName
    fun setDisplayName(value: String?) { displayName = value }
    fun getLanguageCode(): String? = languageCode
    fun setLanguageCode(value: String?) { languageCode = value }
    fun getAccountName(): String? = accountName
    fun setAccountName(value: String?) { accountName = value }
    fun getTenantName(): String? = tenantName
    fun setTenantName(value: String?) { tenantName = value }
    fun getConfigLocation(): ConfigLocation? = configLocation
    fun setConfigLocation(value: ConfigLocation?) { configLocation = value }
    fun getAssetList(): ArrayList<*>? = assetList
    fun setAssetList(value: ArrayList<*>?) { assetList = value }

    // The asset filter saves the status text through setAccountName and the sub-category name
    // through setDisplayName.
    fun getInsuranceStatus(): String? = accountName
    fun getSubCategoryName(): String? = displayName

    fun hasEditedAsset(): Boolean = hasEditedAsset
    fun setHasEditedAsset(value: Boolean) { hasEditedAsset = value }
    fun getEditedAssetId(): String? = editedAssetId
    fun setEditedAssetId(value: String?) { editedAssetId = value }
    fun shouldScrollToTop(): Boolean = shouldScrollToTop
    fun setShouldScrollToTop(value: Boolean) { shouldScrollToTop = value }

    /**
     * An alias that only delegates to reset.
     */
    fun clear() = reset()

    // Clears the session values and cached assets; the debug flag and the edited-asset and
    // scroll-to-top markers stay.
    fun reset() {
        userId = null
        email = null
        displayName = null
        languageCode = null
        accountName = null
        tenantName = null
        configLocation = null
        assetList = null
        syncPending = false
        authToken = null
        assets.clear()
    }
}
