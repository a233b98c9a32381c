/*
 * Renders the first asset-creation step as a scrollable form and keeps a local copy of each of its
 * ten values, seeded from the incoming state. Two one-time effects load categories from the
 * repository and active locations from the config sync helper. A sync effect copies state into the
 * local copies whenever state changes, and a category effect derives the category ID and
 * subcategory list from the category name. Each edit updates a local value, and once validation is
 * armed a push effect hands all ten values to onDataChange in one call. AssetFieldConfig decides
 * each field's visibility, whether it is mandatory and whether it is editable.
 */
package com.renrirel.knownuggetssdk.assetmanagement.ui.create

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import assetmanagement.ui.create.AssetCreationState
import assetform.DialogDropdown
import app.assetform.DropdownOption
import assetform.FormTextField
import bolts.Continuation
import bolts.Task
import com.renrirel.knownuggetssdk.AppResources
import com.renrirel.knownuggetssdk.assetmanagement.data.AssetCategoryRepository
import com.renrirel.knownuggetssdk.assetmanagement.domain.AssetCategory
import com.renrirel.knownuggetssdk.assetmanagement.domain.SubCategory
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.ConfigsSyncHelper
import com.renrirel.knownuggetssdk.modelClasses.ConfigLocation

/**
 * onDataChange receives, in this order: name, client asset ID, location name, location ID,
 * category name, category ID, subcategory name, subcategory ID, make and model, and serial number.
 */
@Composable
fun AssetCreationStep1(
    state: AssetCreationState,
    isEditMode: Boolean = false,
    onDataChange: (String, String, String, String, String, String,String,String,String, String) -> Unit
) {
    val scrollState = rememberScrollState()
    val context = LocalContext.current

    // These local copies are seeded from state only once. Later state changes reach them only
    // through the sync effect below, and user edits write here first.
    var name by remember { mutableStateOf(state.name) }
    var clientAssetId by remember { mutableStateOf(state.clientAssetId) }
    var currentLocation by remember { mutableStateOf(state.currentLocation) }
    var currentLocationId by remember { mutableStateOf(state.currentLocationId) }
    var category by remember { mutableStateOf(state.category) }
    var categoryId by remember { mutableStateOf(state.categoryId) }
    var subCategory by remember { mutableStateOf(state.subCategory) }
    var subCategoryId by remember { mutableStateOf(state.subCategoryId) }
    var makeAndModel by remember { mutableStateOf(state.makeAndModel) }
    var serialNumber by remember { mutableStateOf(state.serialNumber) }

    var categories by remember { mutableStateOf<List<AssetCategory>>(emptyList()) }
    // Keyed by category name, because state carries the name; with duplicate names, associateBy
    // keeps the last category.
    var categoriesMap by remember { mutableStateOf<Map<String?, AssetCategory?>>(emptyMap()) }
    // Holds the subcategories of the selected category. It is rebuilt from categoriesMap whenever
    // the category name resolves, and emptied when the category is cleared.
    var subCategories by remember { mutableStateOf<List<SubCategory>>(emptyList()) }
    var locations by remember { mutableStateOf<List<ConfigLocation>>(emptyList()) }
    var locationsLoaded by remember { mutableStateOf(false) }
    val focusManager = LocalFocusManager.current
    // Starts true so the category effect waits for the first load; it is cleared on success, on
    // failure and on a caught exception.
    var categoriesLoading by remember { mutableStateOf(true) }

    // Data is only pushed to the parent once validation is armed (immediately in create mode, after edit data is loaded in edit mode)
    var validationArmed by remember { mutableStateOf(false) }

    // On Next, name moves focus to the client ID and make/model moves it to serial number, while
    // client ID and serial number clear focus instead.
    val nameFocusRequester = remember { FocusRequester() }

    val clientIdFocusRequester = remember { FocusRequester() }

    // Focus requesters for make/model and serial number
    val makeModelFocus = remember { FocusRequester() }

    val serialFocus = remember { FocusRequester() }
    // -----------------------------------
    // CATEGORY AND SUB-CATEGORY
    // -----------------------------------
    LaunchedEffect(Unit) {
        try {
            // getAllCategories returns a Result, and exceptions thrown outside it are caught
            // below, so a failed load leaves the category dropdown without options.
            val result = AssetCategoryRepository().getAllCategories(context)
            result.onSuccess { fetched ->
                categories = fetched
                // For example, a state category "Vehicles" finds its entry here, and from that
                // entry its ID and subcategories.
                categoriesMap = fetched.associateBy { it.categoryName }
                // Seeds the subcategory list for a category already present when the load
                // finishes; the category effect also runs afterwards, because categoriesLoading
                // changes.
                if (category.isNotEmpty()) {
                    subCategories = categoriesMap[category]?.subcategories ?: emptyList()
                }
                categoriesLoading = false
            }
            result.onFailure {
                // The flag is cleared on failure too. With an empty map, the category-change
                // effect leaves categoryId and the subcategory as they are.
                categoriesLoading = false
            }
        } catch (e: Exception) {
            // Error loading categories
            categoriesLoading = false
        }
    }

    // -----------------------------------
    // LOCATIONS
    // -----------------------------------
    LaunchedEffect(Unit) {
        // A null task leaves the location list empty for the life of this composable, since this
        // effect runs only once.
        val locationsTask = ConfigsSyncHelper.getConfigLocations(context)
        locationsTask?.continueWith(object : Continuation<HashMap<String, Any>?, Void?> {
            override fun then(task: Task<HashMap<String, Any>?>): Void? {
                if (task.result != null) {
                    val hashMap = task.result as HashMap<String, Any?>?
                    val locs = java.util.ArrayList<ConfigLocation>()
                    if (hashMap != null) {
                        // Each entry is one location: the key becomes its ID, and the nested map
                        // supplies its name and active flag; entries whose value is not a map are
                        // skipped.
                        for ((key, value) in hashMap) {
                            if (value is HashMap<*, *>) {
                                val locationName = value["name"] as? String
                                // A missing or non-Boolean isActive counts as active, so only an
                                // explicit false, or a missing or empty name, drops the entry.
                                val isActiveVal = value["isActive"] as? Boolean ?: true
                                if (!locationName.isNullOrEmpty() && isActiveVal) {
                                    val location = ConfigLocation()
                                    location.name = locationName
                                    location.id = key
                                    locs.add(location)
                                }
                            }
                        }
                    }
                    // Sorted with LocationNameComparator, so the dropdown lists locations by name.
                    if (locs.size > 1) locs.sortWith(LocationNameComparator())
                    locations = locs
                    locationsLoaded = true

                    // Once the list arrives, a non-empty state location overwrites any location
                    // picked while loading.
                    if (state.currentLocation.isNotEmpty()) {
                        currentLocation = state.currentLocation
                        currentLocationId = state.currentLocationId
                    }
                }

                return null
            }
        })
    }

    // -----------------------------------
    // SYNC INPUTS FROM EDIT STATE
    // -----------------------------------
    LaunchedEffect(
        state.name,
        state.clientAssetId,
        state.currentLocation,
        state.currentLocationId,
        state.category,
        state.categoryId,
        state.subCategory,
        state.subCategoryId,
        state.makeAndModel,
        state.serialNumber
    ) {
        // Runs on first composition and whenever any state field changes, overwriting every local
        // value, unsaved edits included, with the state's values.
        name = state.name
        clientAssetId = state.clientAssetId
        currentLocation = state.currentLocation
        currentLocationId = state.currentLocationId
        category = state.category
        categoryId = state.categoryId
        subCategory = state.subCategory
        subCategoryId = state.subCategoryId
        makeAndModel = state.makeAndModel
        serialNumber = state.serialNumber

        // if category exists, rebuild subcategories
        if (categoriesMap.isNotEmpty() && state.category.isNotEmpty()) {
            subCategories =
                categoriesMap[state.category]?.subcategories ?: emptyList()
        }

        // Edit mode: arm validation once edit data is loaded
        if (isEditMode) {
            // Edit mode waits for the first state with any filled field, so the empty values shown
            // before edit data arrives are not pushed to the parent; nothing here resets the flag
            // once it is set.
            if (state.name.isNotEmpty() ||
                state.clientAssetId.isNotEmpty() ||
                state.currentLocation.isNotEmpty() ||
                state.category.isNotEmpty() ||
                state.subCategory.isNotEmpty() ||
                state.makeAndModel.isNotEmpty() ||
                state.serialNumber.isNotEmpty() ||
                validationArmed
            ) {
                validationArmed = true
            }
        } else {
            // Create mode
            validationArmed = true
        }
    }

    // -----------------------------------
    // CATEGORY CHANGE LOGIC
    // -----------------------------------
    LaunchedEffect(category, categoriesLoading) {
        // Only rebuild subcategories once the initial category load is complete
        if (!categoriesLoading && categoriesMap.isNotEmpty() && category.isNotEmpty()) {
            // A name missing from the map yields no category, so categoryId and the subcategory
            // list become empty and the subcategory is then cleared. The effect is keyed on
            // categoriesLoading too, so a category set before the load finished is resolved once
            // the load completes.
            val currentCategory = categoriesMap[category]
            subCategories = currentCategory?.subcategories ?: emptyList()
            categoryId = currentCategory?.categoryId ?: ""

            // Keeps the subcategory only if its name is in the new list. For example, with
            // subcategory "Truck" set, switching category keeps it and takes its ID only if the
            // new category also lists "Truck"; otherwise both name and ID are cleared.
            val validSub = subCategories.any { it.name == subCategory }
            if (!validSub) {
                subCategory = ""
                subCategoryId = ""
            } else {
                subCategoryId = subCategories.first { it.name == subCategory }.id ?: ""
            }
        }
    }

    // -----------------------------------
    // PUSH DATA ONCE VALIDATION IS ARMED
    // -----------------------------------
    LaunchedEffect(
        validationArmed,
        name, clientAssetId, currentLocation, currentLocationId,
        category, categoryId, subCategory, subCategoryId, makeAndModel, serialNumber
    ) {
        // Fires on every change to any local value, keystrokes included. If the parent writes
        // these values back into state, the sync effect reassigns equal strings, which
        // mutableStateOf's default equality policy treats as no change, so the two effects do not
        // loop.
        if (validationArmed) {
            onDataChange(
                name, clientAssetId, currentLocation, currentLocationId,
                category, categoryId, subCategory,subCategoryId, makeAndModel, serialNumber
            )
        }
    }

    // -----------------------------------
    // FIELD VISIBILITY
    // -----------------------------------
    val nameMode = AssetFieldConfig.getFieldMode("name")
    // Each field's mode is looked up by its key, and getUiState combines it with isEditMode into
    // the isMandatory, isVisible and isEditable flags used below.
    val clientIdMode = AssetFieldConfig.getFieldMode("clientAssetId")
    val currentLocationMode = AssetFieldConfig.getFieldMode("currentLocation")
    val categoryMode = AssetFieldConfig.getFieldMode("category")
    val subCategoryMode = AssetFieldConfig.getFieldMode("subCategory")
    val makeAndModelMode = AssetFieldConfig.getFieldMode("makeAndModel")
    val serialNumberMode = AssetFieldConfig.getFieldMode("serialNumber")

    val nameUi = AssetFieldConfig.getUiState(nameMode, isEditMode)
    val clientIdUi = AssetFieldConfig.getUiState(clientIdMode, isEditMode)
    val currentLocationUi = AssetFieldConfig.getUiState(currentLocationMode, isEditMode)
    val categoryUi = AssetFieldConfig.getUiState(categoryMode, isEditMode)
    val subCategoryUi = AssetFieldConfig.getUiState(subCategoryMode, isEditMode)
    val makeAndModelUi = AssetFieldConfig.getUiState(makeAndModelMode, isEditMode)
    val serialNumberUi = AssetFieldConfig.getUiState(serialNumberMode, isEditMode)


    // -----------------------------------
    // UI
    // -----------------------------------
    Column(
        modifier = Modifier
            .verticalScroll(scrollState)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(5.dp)
    ) {
        Text(
            text = stringResource(AppResources.string.asset_information),
            fontWeight = FontWeight.Bold,
            fontSize = 17.sp
        )
        Text(
            text = stringResource(AppResources.string.new_asset_info),
            color = Color.Gray,
            fontSize = 15.sp,
            style = MaterialTheme.typography.bodyMedium.copy(
                fontWeight = FontWeight.Light
            )
        )

        // The value is trimmed only on Next, not on each keystroke or when focus leaves in another
        // way.
        FormTextField(
            label = stringResource(AppResources.string.asset_name),
            value = name,
            onValueChange = { name = it },
            isMandatory = nameUi.isMandatory,
            placeholder = stringResource(AppResources.string.enter_asset_name),
            modifier = Modifier.focusRequester(nameFocusRequester),
            isVisible = nameUi.isVisible,
            isEnabled = nameUi.isEditable,
            onNext = {
                name = name.trim()
                clientIdFocusRequester.requestFocus()
            }
        )

        FormTextField(
            label = stringResource(AppResources.string.asset_id),
            value = clientAssetId,
            onValueChange = { clientAssetId = it },
            isMandatory = clientIdUi.isMandatory,
            placeholder = "Enter Asset ID",
            modifier = Modifier.focusRequester(clientIdFocusRequester),
            isLastField = false,
            isVisible = clientIdUi.isVisible,
            isEnabled = clientIdUi.isEditable,
            onNext = {
                clientAssetId = clientAssetId.trim()
                focusManager.clearFocus()
            }
        )

        // Options pair each location's ID with its name. Selecting one stores the ID and looks the
        // name up again, falling back to an empty name if the ID is not in the list.
        DialogDropdown(
            label = stringResource(AppResources.string.current_location),
            options = locations.map { DropdownOption(it.id, it.name) },
            selectedId = currentLocationId,
            placeholder = stringResource(AppResources.string.select_current_location),
            isMandatory = currentLocationUi.isMandatory,
            isVisible = currentLocationUi.isVisible,
            isEnabled = currentLocationUi.isEditable,
            isClearable = true,
            onItemSelected = {
                currentLocationId = it
                currentLocation = locations.find { loc -> loc.id == it }?.name ?: ""
            },
            onClear = {
                currentLocationId = ""
                currentLocation = ""
            }
        )

        // Selecting sets both name and ID, and the name change triggers the category effect, which
        // keeps or clears the subcategory. Clearing resets the subcategory directly, because the
        // category effect skips an empty category name.
        DialogDropdown(
            label = stringResource(AppResources.string.category),
            options = categories.map { DropdownOption(it.categoryId, it.categoryName) },
            selectedId = categoryId,
            placeholder = stringResource(AppResources.string.select_category),
            isMandatory = categoryUi.isMandatory,
            isVisible = categoryUi.isVisible,
            isEnabled = categoryUi.isEditable,
            isClearable = true,
            onItemSelected = {
                categoryId = it
                category = categories.find { cat -> cat.categoryId == it }?.categoryName ?: ""
            },
            onClear = {
                categoryId = ""
                category = ""
                subCategories = emptyList()
                subCategoryId = ""
                subCategory = ""
            }
        )

        // Disabled until a category ID is set, so a subcategory can only be picked from the chosen
        // category's list.
        DialogDropdown(
            label = stringResource(AppResources.string.sub_category),
            options = subCategories.map { DropdownOption(it.id, it.name) },
            selectedId = subCategoryId,
            placeholder = stringResource(AppResources.string.select_sub_category),
            isMandatory = subCategoryUi.isMandatory,
            isVisible = subCategoryUi.isVisible,
            isEnabled = subCategoryUi.isEditable && categoryId.isNotEmpty(),
            isClearable = true,
            onItemSelected = {
                subCategoryId = it
                subCategory = subCategories.find { sub -> sub.id == it }?.name ?: ""
            },
            onClear = {
                subCategoryId = ""
                subCategory = ""
            }
        )

        FormTextField(
            label = stringResource(AppResources.string.make_and_model),
            value = makeAndModel,
            onValueChange = { makeAndModel = it },
            isMandatory = makeAndModelUi.isMandatory,
            placeholder = stringResource(AppResources.string.enter_make_and_model),
            modifier = Modifier.focusRequester(makeModelFocus),
            isVisible = makeAndModelUi.isVisible,
            isEnabled = makeAndModelUi.isEditable,
            onNext = {
                makeAndModel = makeAndModel.trim()
                serialFocus.requestFocus()
            }
        )

        // Next trims the value and clears focus, ending keyboard navigation through the form.
        FormTextField(
            label = stringResource(AppResources.string.serial_number),
            value = serialNumber,
            onValueChange = { serialNumber = it },
            isMandatory = serialNumberUi.isMandatory,
            placeholder = stringResource(AppResources.string.enter_serial_number),
            modifier = Modifier.focusRequester(serialFocus),
            isLastField = true,
            isVisible = serialNumberUi.isVisible,
            isEnabled = serialNumberUi.isEditable,
            onNext = {
                serialNumber = serialNumber.trim()
                focusManager.clearFocus()
            }
        )
        // Adds 100dp of scrollable blank space below the last field.
        Spacer(modifier = Modifier.height(100.dp))

    }
}
