/*
 * Shows a bottom-sheet filter for assets by category, sub-category, location and maintenance
 * status, keeps the choices in SessionStore, and runs the matching Firestore query. showFilter
 * inflates the layout, and initViews wires the dropdown handlers, starts the category and location
 * loads, and refills the fields from SessionStore. Each dropdown opens an ItemFilterDialog whose
 * listener writes the choice into a text view and the selection fields. Saving copies those values
 * into SessionStore, reports them to FilterViewCallback2, then queries assets and forwards the
 * results through the same callback. Reset clears SessionStore at once and sets onResetCalled, so
 * the next save or dismissal reports a reset.
 */
package app.session

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.util.Pair
import app.dialog.ItemFilterDialog
import bolts.Task
import com.google.firebase.Timestamp
import com.google.firebase.firestore.Query
import com.renrirel.knownuggetssdk.KnowNuggetsSDK
import com.renrirel.knownuggetssdk.R
import com.renrirel.knownuggetssdk.assetmanagement.data.AssetCategoryRepository
import com.renrirel.knownuggetssdk.assetmanagement.domain.AssetCategory
import com.renrirel.knownuggetssdk.assetmanagement.domain.AssetSubCategory
import com.renrirel.knownuggetssdk.assetmanagement.domain.SubCategory
import com.renrirel.knownuggetssdk.customViews.filterView.FilterView
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.ConfigsSyncHelper
import com.renrirel.knownuggetssdk.modelClasses.ConfigLocation
import com.renrirel.knownuggetssdk.utils.DataUtils
import firestore.provider.FirestoreProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Date

/**
 * Asset-specific filter sheet built on FilterView; it reuses the inherited sheet, location list
 * and reset flag and adds category, sub-category and status dropdowns whose values persist in
 * SessionStore between showings.
 */
class AssetFilterView(context: Context) : FilterView(context) {

    private var tvCategory: TextView? = null
    private var tvSubCategory: TextView? = null
    private var tvInsuranceStatus: TextView? = null
    private var etLocation: EditText? = null
    private var rlCategoryDropDown: ConstraintLayout? = null
    private var rlSubCategoryDropDown: ConstraintLayout? = null
    private var rlLocationDropDown: ConstraintLayout? = null
    private var rlInsuranceStatusDropDown: ConstraintLayout? = null
    private var filterCallback: FilterViewCallback2? = null

    /**
     * Id of the chosen category; onSaveClicked prefers it over selectedCategory when writing the
     * category id to SessionStore.
     */
    private var selectedCategoryId: String? = null

    /**
     * Categories from the last successful load in loadCategories; the category picker lists them
     * sorted by name.
     */
    private var categories: List<AssetCategory> = emptyList()
    /**
     * Same categories keyed by categoryName, so a name saved in SessionStore can be mapped back to
     * its category; with duplicate names the last one loaded wins, per associateBy.
     */
    private var categoriesByName: Map<String, AssetCategory> = emptyMap()
    /**
     * One-element holder for the current category; onSubCategoryClick refuses to open the
     * sub-category picker while it is null.
     */
    private val selectedCategory = arrayOfNulls<AssetCategory>(1)

    /**
     * Sub-categories of the current category; onSaveClicked resolves the chosen sub-category's id
     * from this list by matching its displayed name.
     */
    private var subCategories: List<SubCategory> = emptyList()
    private val selectedSubCategory = arrayOfNulls<AssetSubCategory>(1)

    override fun getLayout(): Int = R.layout.view_asset_filter

    /**
     * Order matters here: click handlers first, then the asynchronous category load, then the
     * synchronous restore, then the location load. Because the category coroutine is dispatched
     * rather than run inline, restoreFilters runs before it and may find no categories yet.
     */
    override fun initViews(view: View) {
        llLocationDropDown = view.findViewById<ConstraintLayout>(R.id.rlLocationDropDown)
        ivClose = view.findViewById<ImageView>(R.id.ivClose)
        tvReset = view.findViewById<TextView>(R.id.tvReset)
        tvSave = view.findViewById<TextView>(R.id.tvSave)
        tvCategory = view.findViewById(R.id.tvCategory)
        tvSubCategory = view.findViewById(R.id.tvSubCategory)
        tvLocation = view.findViewById<TextView>(R.id.tvLocation)
        tvInsuranceStatus = view.findViewById(R.id.tvInsuranceStatus)
        etLocation = view.findViewById(R.id.etLocation)
        rlCategoryDropDown = view.findViewById(R.id.rlCategoryDropDown)
        rlSubCategoryDropDown = view.findViewById(R.id.rlSubCategoryDropDown)
        rlLocationDropDown = view.findViewById(R.id.rlLocationDropDown)
        rlInsuranceStatusDropDown = view.findViewById(R.id.rlInsuranceStatusDropDown)
        setClickListener()
        loadCategories()
        restoreFilters()
        loadConfigLocations()
    }

    override fun setViewVisibilities() {
        // No-op: unused for asset filter
    }

    override fun setClickListener() {
        super.setClickListener()
        rlCategoryDropDown?.setOnClickListener { view -> onCategoryClick(view) }
        rlSubCategoryDropDown?.setOnClickListener { view -> onSubCategoryClick(view) }
        rlInsuranceStatusDropDown?.setOnClickListener { view -> onStatusClick(view) }
        rlLocationDropDown?.setOnClickListener { view -> onLocationClick(view) }
        tvReset?.setOnClickListener { view -> onResetClick(view) }
    }

    private fun setCategories(list: List<AssetCategory>) {
        this.categories = list
    }

    private fun setCategoriesByName(map: Map<String, AssetCategory>) {
        this.categoriesByName = map
    }

    private fun setSubCategories(list: List<SubCategory>) {
        this.subCategories = list
    }

    private fun setSelectedCategoryId(id: String?) {
        this.selectedCategoryId = id
    }

    /**
     * Puts an "all locations" entry with an empty id at the front, and only when the list is
     * non-empty and does not already contain an equal entry.
     */
    override fun addBlankLocation(locationList: ArrayList<ConfigLocation>?) {
        val allLocation = ConfigLocation().apply {
            id = ""
            name = context.getString(R.string.all_locations)
        }
        if (!locationList.isNullOrEmpty() && !locationList.contains(allLocation)) {
            locationList.add(0, allLocation)
        }
    }

    // Categories dialog
    private fun showCategoryPicker() {
        // A sorted copy is handed to the dialog, so sorting never reorders the stored categories
        // list.
        val associatedList = ArrayList(categories.sortedWith(compareBy { it.categoryName }))
        try {
            // The casts sit inside the try: a context that is not an Activity or AppCompatActivity
            // throws ClassCastException, which is caught and printed, and no dialog is shown.
            if (!(context as Activity).isFinishing) {
                val itemFilterDialog = ItemFilterDialog()
                itemFilterDialog.setFilterEnabled(true)
                itemFilterDialog.setItems(associatedList)
                itemFilterDialog.setListener(object : ItemFilterDialog.OnItemSelectedListener {
                    override fun onItemSelected(item: Any) {
                        if (item is AssetCategory) {
                            selectedCategory[0] = item
                            setSelectedCategoryId(item.categoryId)
                            tvCategory?.text = item.categoryName
                            // A new category replaces the sub-category list and blanks the
                            // sub-category text, because the old sub-category belonged to the
                            // previous category.
                            setSubCategories(item.subcategories)
                            tvSubCategory?.text = ""
                            // Full alpha on Reset plus clearing onResetCalled means a choice after
                            // Reset cancels that pending reset, so Save stores values again.
                            tvReset?.alpha = 1f
                            onResetCalled = false
                        }
                    }

                    // Clearing resets the selection and text but leaves tvReset's alpha and
                    // onResetCalled as they were.
                    override fun onClearSelectionClicked() {
                        selectedCategory[0] = null
                        setSelectedCategoryId(null)
                        tvCategory?.text = ""
                        setSubCategories(emptyList())
                        tvSubCategory?.text = ""
                    }
                })
                (context as AppCompatActivity).supportFragmentManager
                    .let { itemFilterDialog.show(it, "CategoryListDialog") }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Sub-categories dialog
    private fun showSubCategoryPicker() {
        // Only the name is kept when a sub-category is picked; its id is looked up at save time
        // from subCategories.
        val associatedList = ArrayList(subCategories.sortedWith(compareBy { it.name }))
        try {
            if (!(context as Activity).isFinishing) {
                val itemFilterDialog = ItemFilterDialog()
                itemFilterDialog.setFilterEnabled(true)
                itemFilterDialog.setItems(associatedList)
                itemFilterDialog.setListener(object : ItemFilterDialog.OnItemSelectedListener {
                    override fun onItemSelected(item: Any) {
                        if (item is SubCategory) {
                            tvSubCategory?.text = item.name
                            tvReset?.alpha = 1f
                            onResetCalled = false
                        }
                    }
                    override fun onClearSelectionClicked() {
                        tvSubCategory?.text = ""
                    }
                })
                (context as AppCompatActivity).supportFragmentManager
                    .let { itemFilterDialog.show(it, "SubCategoryListDialog") }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Location dialog
    private fun showLocationPicker() {
        // Entries with an empty id, such as the one addBlankLocation inserts, are left out, so the
        // dialog shows only real locations.
        val associatedList = ArrayList(mLocationList.filter { it.id.isNotEmpty() })
        try {
            if (!(context as Activity).isFinishing) {
                val itemFilterDialog = ItemFilterDialog()
                itemFilterDialog.setFilterEnabled(true)
                itemFilterDialog.setItems(associatedList)
                itemFilterDialog.setListener(object : ItemFilterDialog.OnItemSelectedListener {
                    override fun onItemSelected(item: Any) {
                        if (item is ConfigLocation) {
                            selectedLocation[0] = item
                            tvLocation?.text = item.name
                            tvReset?.alpha = 1f
                            onResetCalled = false
                        }
                    }
                    override fun onClearSelectionClicked() {
                        selectedLocation[0] = null
                        tvLocation?.text = ""
                    }
                })
                (context as AppCompatActivity).supportFragmentManager
                    .let { itemFilterDialog.show(it, "LocationListDialog") }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Status dialog
    private fun showStatusPicker() {
        val associatedList = ArrayList<String>(getStatusOptions())
        try {
            if (!(context as Activity).isFinishing) {
                val itemFilterDialog = ItemFilterDialog()
                // Search is turned off since the list is the four fixed strings from
                // getStatusOptions.
                itemFilterDialog.setFilterEnabled(false)
                itemFilterDialog.setItems(associatedList)
                itemFilterDialog.setListener(object : ItemFilterDialog.OnItemSelectedListener {
                    override fun onItemSelected(item: Any) {
                        if (item is String) {
                            tvInsuranceStatus?.text = item
                            tvReset?.alpha = 1f
                            onResetCalled = false
                        }
                    }
                    override fun onClearSelectionClicked() {
                        tvInsuranceStatus?.text = ""
                    }
                })
                (context as AppCompatActivity).supportFragmentManager
                    .let { itemFilterDialog.show(it, "MaintenanceStatusListDialog") }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * These localized strings are also what queryAssets matches against to choose a date range, so
     * the two lists must stay in step.
     */
    fun getStatusOptions(): ArrayList<String> = arrayListOf(
        context.getString(R.string.overdue),
        context.getString(R.string.due_soon),
        context.getString(R.string.due_later),
        context.getString(R.string.unknown)
    )

    /**
     * Each call inflates a fresh layout and rebinds every view field, so the sheet always reopens
     * from the values saved in SessionStore.
     */
    fun showFilter(nuggetId: String?, isFormSearch: Boolean, filterCallback: FilterViewCallback2) {
        // A null nuggetId keeps whatever id was set before.
        nuggetId?.let { this.nuggetId = it }
        setIssueType(getIssueType())
        this.filterCallback = filterCallback
        // Form search is honoured only while ConfigsSyncHelper.tempQuerySearch is true; otherwise
        // it is forced to false.
        this.isFormSearch = if (ConfigsSyncHelper.tempQuerySearch) isFormSearch else false
        onResetCalled = false
        val activity = context as Activity
        val view = activity.layoutInflater.inflate(getLayout(), null)
        initViews(view)
        showBottomSheet(activity, view)
        // onDismiss decides whether closing the sheet counts as applying a reset.
        filterBottomSheet?.setOnDismissListener { dialog -> onDismiss(dialog) }
    }

    private fun onCategoryClick(view: View) {
        // The map stays empty until loadCategories succeeds, and also when the load returns no
        // categories, so both cases show the loading toast.
        if (categoriesByName.isEmpty()) {
            Toast.makeText(context, "Loading categories...", Toast.LENGTH_SHORT).show()
            return
        }
        showCategoryPicker()
    }

    private fun onSubCategoryClick(view: View) {
        // Sub-categories depend on a chosen category; a category that has none gets the "No
        // subcategories" toast instead of an empty dialog.
        if (selectedCategory[0] == null) {
            Toast.makeText(context, "Please select a category first", Toast.LENGTH_SHORT).show()
            return
        }
        if (subCategories.isEmpty()) {
            Toast.makeText(context, "No subcategories available", Toast.LENGTH_SHORT).show()
            return
        }
        showSubCategoryPicker()
    }

    private fun onStatusClick(view: View) {
        showStatusPicker()
    }

    private fun onLocationClick(view: View) {
        // mLocationList is filled only by buildLocationList once the config locations arrive.
        if (mLocationList.isEmpty()) {
            Toast.makeText(context, "Loading locations...", Toast.LENGTH_SHORT).show()
            return
        }
        showLocationPicker()
    }

    /**
     * SessionStore is cleared right away; the flag then makes the next Save or dismissal report
     * isReset = true to the callback.
     */
    private fun onResetClick(view: View) {
        onResetCalled = true
        resetFilterData()
        tvReset?.alpha = 0.3f
    }

    /**
     * Only the displayed text is blanked; the selection fields and SessionStore keep their values.
     */
    private fun clearTextFields() {
        tvCategory?.text = ""
        tvSubCategory?.text = ""
        tvInsuranceStatus?.text = ""
        tvLocation?.text = ""
    }

    private fun onDismiss(dialog: DialogInterface) {
        // After Reset with no later selection, any way of closing the sheet reports the reset
        // through onSaveClicked.
        // Otherwise closing only clears the displayed text, and the values saved earlier in
        // SessionStore stay.
        if (!onResetCalled) clearTextFields() else onSaveClicked()
    }

    fun loadCategories() {
        // Launched on the main dispatcher, so the body starts after initViews returns and the
        // result is applied on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                val context = this@AssetFilterView.context
                val repository = AssetCategoryRepository()
                val result: Result<List<AssetCategory>> =
                    repository.getAllCategories(context)

                // State is applied only when the host activity is not finishing or destroyed; a
                // context that is not an Activity makes both safe casts null, and the load
                // proceeds.
                if ((context as? Activity)?.isFinishing != true &&
                    (context as? Activity)?.isDestroyed != true
                ) {
                    result
                        .onSuccess { categories ->
                            setCategories(categories)
                            setCategoriesByName(categories.associateBy { it.categoryName })
                            Log.d("AssetFilterView", "Successfully loaded ${categoriesByName.size} categories")
                            // The category name saved under SessionStore.getUserId is matched to a
                            // loaded category; this completes the selection that restoreFilters
                            // could not resolve before the categories arrived.
                            val savedCategoryName = SessionStore.getUserId()
                            if (savedCategoryName != null) {
                                val category = categoriesByName[savedCategoryName]
                                setSubCategories(category?.subcategories ?: emptyList())
                                // The resolved category id is written back with
                                // SessionStore.setEmail, which stores null when the saved name
                                // matches no loaded category.
                                SessionStore.setEmail(category?.categoryId)
                                selectedCategory[0] = category
                                setSelectedCategoryId(category?.categoryId)
                            }
                        }
                        .onFailure { error ->
                            Log.e("AssetFilterView", "Failed to load categories: ${error.message}")
                            // A failed Result shows a toast, while an exception thrown while
                            // loading is only logged below.
                            Toast.makeText(context, "Failed to load categories", Toast.LENGTH_SHORT).show()
                        }
                }
            } catch (e: Exception) {
                Log.e("AssetFilterView", "Error fetching categories", e)
            }
        }
    }

    /**
     * Refills text from SessionStore and brightens tvReset for each saved value, so Reset looks
     * active whenever any filter is stored.
     */
    private fun restoreFilters() {
        val savedCategoryName = SessionStore.getUserId()
        if (savedCategoryName != null) {
            tvCategory?.text = savedCategoryName
            val category = categoriesByName[savedCategoryName]
            setSubCategories(category?.subcategories ?: emptyList())
            // A copy of the found category is stored; with no categories loaded yet it stays null
            // until loadCategories fills it.
            selectedCategory[0] = category?.let { AssetCategory(it.categoryId, it.categoryName, it.subcategories) }
            setSelectedCategoryId(category?.categoryId)
            tvReset?.alpha = 1f
        }
        val savedSubCategoryName = SessionStore.getDisplayName()
        if (savedSubCategoryName != null) {
            tvSubCategory?.text = savedSubCategoryName
            tvReset?.alpha = 1f
        }
        val savedStatus = SessionStore.getAccountName()
        if (savedStatus != null) {
            tvInsuranceStatus?.text = savedStatus
            tvReset?.alpha = 1f
        }
        SessionStore.getConfigLocation()?.let {
            selectedLocation[0] = it
            tvLocation?.text = it.name
            tvReset?.alpha = 1f
        }
    }

    private fun loadConfigLocations() {
        // The results are built in the bolts continuation, on whatever thread that task uses.
        CoroutineScope(Dispatchers.IO).launch {
            ConfigsSyncHelper.getConfigLocations(context)?.continueWith { task ->
                buildLocationList(task)
            }
        }
    }

    /**
     * Expects a map from location id to a field map. Entries without a string name, with an empty
     * name, with isActive false or with a null key are skipped; a missing isActive counts as
     * active.
     */
    private fun buildLocationList(task: Task<*>) {
        val configLocations = task.result as HashMap<String?, Any?>? ?: return
        val associatedList = ArrayList<ConfigLocation>()
        configLocations.forEach { (key, value) ->
            val locationMap = value as? HashMap<String, Any?> ?: return@forEach
            val name = locationMap["name"] as? String ?: return@forEach
            val isActive = locationMap["isActive"] as? Boolean ?: true
            if (name.isNotEmpty() && isActive) {
                val locationInfo = ConfigLocation().apply {
                    this.name = name
                    id = key ?: return@forEach
                }
                if (!associatedList.contains(locationInfo)) associatedList.add(locationInfo)
            }
        }
        // The list is sorted by name, then replaces mLocationList in place; for example, active
        // entries named "Warehouse" and "Annex" end up as Annex, Warehouse.
        associatedList.sortWith { first, second -> first.name.compareTo(second.name) }
        mLocationList.clear()
        mLocationList.addAll(associatedList)
    }

    /**
     * Clears every selection, the inherited location list, SessionStore and all text, but leaves
     * the loaded categories and mLocationList, so the dropdowns still work after a reset.
     */
    override fun resetFilterData() {
        subCategories = emptyList()
        selectedCategory[0] = null
        selectedSubCategory[0] = null
        selectedLocation[0] = null
        locationList.clear()
        SessionStore.reset()
        tvCategory?.text = ""
        tvSubCategory?.text = ""
        tvLocation?.text = ""
        tvInsuranceStatus?.text = ""
    }

    /**
     * With onResetCalled false the sheet's values are saved and applied; with it true the earlier
     * reset is reported instead.
     */
    override fun onSaveClicked() {
        if (!onResetCalled) {
            // SessionStore is written before the sheet is dismissed, so the text cleared by
            // onDismiss cannot change what is saved.
            SessionStore.setConfigLocation(selectedLocation[0])
            SessionStore.setAccountName(tvInsuranceStatus?.text.toString().takeIf { it.isNotEmpty() })
            SessionStore.setUserId(tvCategory?.text.toString().takeIf { it.isNotEmpty() })
            SessionStore.setEmail(selectedCategoryId ?: selectedCategory?.get(0)?.categoryId)
            SessionStore.setDisplayName(tvSubCategory?.text.toString().takeIf { it.isNotEmpty() })
            // The sub-category id is found by name; for example, text "Pumps" matching a
            // SubCategory with id "s1" stores "s1", and text matching no entry stores null.
            SessionStore.setLanguageCode(subCategories.firstOrNull { it.name == tvSubCategory?.text.toString() }?.id)
            filterBottomSheet?.dismiss()
            // If every field is empty, saving counts as a reset: SessionStore is cleared and the
            // callback gets empty ids with isReset = true, and no query is run.
            if (SessionStore.getEmail().isNullOrEmpty() &&
                SessionStore.getUserId().isNullOrEmpty() &&
                SessionStore.getLanguageCode().isNullOrEmpty() &&
                SessionStore.getDisplayName().isNullOrEmpty() &&
                selectedLocation[0] == null &&
                SessionStore.getAccountName().isNullOrEmpty()
            ) {
                SessionStore.reset()
                filterCallback?.onSaveClicked(true)
                filterCallback?.onAssetFilterApplied("", "", "", "", isReset = true)
            } else {
                // The callback hears onSaveClicked before onAssetFilterApplied; the asset results
                // follow later, once the query finishes.
                filterCallback?.onSaveClicked(false)
                filterCallback?.onAssetFilterApplied(
                    SessionStore.getEmail()              ?: "",  // 1 categoryId
                    SessionStore.getLanguageCode()       ?: "",  // 2 subCategoryId
                    selectedLocation[0]?.id              ?: "",  // 3 locationId
                    SessionStore.getAccountName()        ?: "",  // 4 status
                    isReset = false
                )
                context?.let { ctx ->
                    queryAssets(
                        context           = ctx,
                        categoryId        = SessionStore.getEmail()         ?: "",
                        subCategoryId     = SessionStore.getLanguageCode()  ?: "",
                        locationId        = selectedLocation[0]?.id         ?: "",
                        maintenanceStatus = SessionStore.getAccountName()   ?: "",
                        searchText        = SessionStore.getTenantName()    ?: "",
                        filterCallback    = object : FilterCallback {
                            override fun onFilterDataReceived(arrayList: ArrayList<*>) {
                                filterCallback?.onFilterRPCDataReceived(arrayList)
                            }
                            override fun onFilteredDataCancelled() {
                                filterCallback?.onFilteredDataCancelled()
                            }
                        }
                    )
                }
            }
        } else {
            // The flag is cleared before dismiss so that onDismiss takes its clearing branch and
            // does not call onSaveClicked again.
            SessionStore.reset()
            onResetCalled = false
            filterBottomSheet?.dismiss()
            filterCallback?.onSaveClicked(true)
            filterCallback?.onAssetFilterApplied("", "", "", "", isReset = true)
        }
    }

    /**
     * Starts from the organization's active assets, adds an equality filter for each non-empty id
     * and, for a known status, a nextMaintenanceDate range, then filters by searchText on the
     * client.
     */
    private fun queryAssets(
        context: Context,
        categoryId: String,
        subCategoryId: String,
        locationId: String,
        maintenanceStatus: String,
        searchText: String,
        filterCallback: FilterCallback
    ) {
        val organizationId: String = DataUtils.getOrganization(context)
        val firestore = FirestoreProvider.getFirestore(KnowNuggetsSDK.getInstance().getFirebaseApp())
        // With no Firestore instance the request is reported as cancelled instead of being run.
        if (firestore == null) {
            filterCallback.onFilteredDataCancelled()
            return
        }
        var query: Query = firestore.collection("clientOrganizations")
            .document(organizationId)
            .collection("assets")
            .whereEqualTo("isActive", true)

        // Apply category filter if selected
        if (categoryId.isNotEmpty()) {
            query = query.whereEqualTo("categoryId", categoryId)
        }

        // Apply subcategory filter if selected
        if (subCategoryId.isNotEmpty()) {
            query = query.whereEqualTo("subCategoryId", subCategoryId)
        }

        // Apply location filter if selected
        if (locationId.isNotEmpty()) {
            query = query.whereEqualTo("currentLocationId", locationId)
        }

        // Compute date boundaries for maintenance status
        if (maintenanceStatus.isNotEmpty()) {
            val now = Timestamp.now()
            // Thirty days ahead in milliseconds: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 added to
            // the current time.
            val in30Days = Timestamp(Date(System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000))
            // Status text that matches none of the four localized strings adds no date filter, so
            // all dates are returned.
            when (maintenanceStatus) {
                context.getString(R.string.overdue) ->
                    query = query.whereLessThan("nextMaintenanceDate", now)
                // Due soon means from now to thirty days ahead, both ends included; due later
                // starts strictly after that.
                context.getString(R.string.due_soon) ->
                    query = query
                        .whereGreaterThanOrEqualTo("nextMaintenanceDate", now)
                        .whereLessThanOrEqualTo("nextMaintenanceDate", in30Days)
                context.getString(R.string.due_later) ->
                    query = query.whereGreaterThan("nextMaintenanceDate", in30Days)
                // Unknown matches documents whose nextMaintenanceDate is stored as null.
                context.getString(R.string.unknown) ->
                    query = query.whereEqualTo("nextMaintenanceDate", null)
            }
        }

        query.get()
            .addOnSuccessListener { snapshot ->
                val arrayList = ArrayList<Map<String, Any?>>()
                snapshot.documents.forEach { doc ->
                    val map = doc.data?.toMutableMap() ?: return@forEach
                    // The document id is stored under "id", replacing any "id" field in the
                    // document data.
                    map["id"] = doc.id
                    // searchText is matched case-insensitively as a substring of name,
                    // serialNumber or clientAssetId; for example, "pm-1" keeps an asset whose
                    // clientAssetId is "PM-104". Missing fields count as empty strings.
                    if (searchText.isNotEmpty()) {
                        val name   = map["name"]           as? String ?: ""
                        val sn     = map["serialNumber"]   as? String ?: ""
                        val assetId = map["clientAssetId"] as? String ?: ""
                        val matches = name.contains(searchText, ignoreCase = true) ||
                                sn.contains(searchText, ignoreCase = true) ||
                                assetId.contains(searchText, ignoreCase = true)
                        if (!matches) return@forEach
                    }
                    arrayList.add(map)
                }
                Log.d("AssetFilterView", "Found ${arrayList.size} assets matching filters")
                filterCallback.onFilterDataReceived(arrayList)
            }
            .addOnFailureListener { error ->
                Log.e("AssetFilterView", "Error querying assets: ${error.message}")
                // A failed query reaches the caller as onFilteredDataCancelled, the same as a
                // missing Firestore instance.
                filterCallback.onFilteredDataCancelled()
            }
    }

    /**
     * Date ranges do not apply to assets, so this override does nothing.
     */
    override fun setDefaultDateRange(startEndTimeStamp: Array<Pair<Long, Long>>) = Unit

    /**
     * Receives save results from this sheet: onSaveClicked and onAssetFilterApplied fire on each
     * save or reset, with empty ids and isReset = true on a reset, and after a non-reset save
     * exactly one of onFilterRPCDataReceived or onFilteredDataCancelled follows once the Firestore
     * query ends.
     */
    interface FilterViewCallback2 {
        fun onSaveClicked(isReset: Boolean)
        fun onAssetFilterApplied(
            categoryId: String,
            subCategoryId: String,
            locationId: String,
            status: String,
            isReset: Boolean
        )
        fun onFilterRPCDataReceived(arrayList: ArrayList<*>)
        fun onFilteredDataCancelled()
    }
}
