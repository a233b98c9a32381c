package app.session

import com.renrirel.knownuggetssdk.modelClasses.ConfigLocation

/**
 * In-memory holder for session values and cached assets.
 */
object SessionStore {
    var userId: String? = null
    var email: String? = null
    var displayName: String? = null
    var languageCode: String? = null
    var accountName: String? = null
    var tenantName: String? = null
    var configLocation: ConfigLocation? = null
    var assetList: ArrayList<Any>? = null
    var syncPending: Boolean = false
    var authToken: String? = null
    /**
     * Keeps insertion order; putting an existing id replaces its value but keeps its original
     * position.
     */
    private val assets = LinkedHashMap<String, Any>()
    var debugMode: Boolean = false

    /**
     * Only these fields count as session data, so a store holding just tenantName, assetList,
     * syncPending or authToken reports false.
     */
    fun hasSessionData(): Boolean =
        !email.isNullOrEmpty() ||
        !userId.isNullOrEmpty() ||
        !languageCode.isNullOrEmpty() ||
        !displayName.isNullOrEmpty() ||
        !accountName.isNullOrEmpty() ||
        configLocation != null

    /**
     * False for both a null list and an empty one.
     */
    fun hasAssetList(): Boolean = !assetList.isNullOrEmpty()
    fun hasAssets(): Boolean = assets.isNotEmpty()

    fun putAsset(assetId: String, asset: Any) {
        assets[assetId] = asset
    }

    fun clearAssets() {
        assets.clear()
    }

    fun getAsset(assetId: String): Any? = assets[assetId]

    // Clears everything except the debug flag.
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
