package com.renrirel.knownuggetssdk.assetmanagement.ui.create

import com.google.firebase.Timestamp

/**
 * Global field-level configuration for Add/Edit Asset screen.
 *
 * If a key is absent from fieldOverrides the default code (getDefaultFieldCode) is used.
 */

object AssetFieldConfig {

    /**
     * Declaration order differs from code order. from() matches on code, never on ordinal.
     */
    enum class FieldMode(val code: Int) {
        CREATE_ONLY(1),
        CREATE_EDIT(3),
        CREATE_EDIT_MANDATORY(4),
        CREATE_ONLY_MANDATORY(2),
        HIDDEN(5);

        companion object {
            /**
             * A null or unknown code, e.g. 7, becomes CREATE_EDIT. toInt keeps only the low 32
             * bits, so 4294967299 (2^32 + 3) also maps to CREATE_EDIT.
             */
            fun from(code: Long?): FieldMode =
                values().find { code != null && it.code == code.toInt() }
                    ?: CREATE_EDIT
        }
    }

    data class FieldUiState(
        val isVisible: Boolean,
        val isEditable: Boolean,
        val isMandatory: Boolean
    )

    /**
     * Per-field overrides keyed by the Asset fieldName string.
     *
     * When this map contains a key, the value takes precedence over the fallbacks below.
     * When a key is absent, the fallback value from getDefaultFieldCode is used.
     */
    private var fieldOverrides: HashMap<String, Long?>? = null

    fun getFieldOverrides(): HashMap<String, Long?>? = fieldOverrides

    fun setFieldOverrides(overrides: HashMap<String, Long?>?) {
        fieldOverrides = overrides
    }

    /**
     * An override wins over the default. Any exception while reading overrides falls back to the
     * default code.
     */
    fun getFieldMode(fieldKey: String): FieldMode {
        try {
            val code = fieldOverrides?.get(fieldKey) ?: getDefaultFieldCode(fieldKey)
            return FieldMode.from(code)
        } catch (e: Exception) {
            return FieldMode.from(getDefaultFieldCode(fieldKey))
        }
    }


    /**
     * When editing, CREATE_ONLY fields stay visible but read-only.
     */
    fun getUiState(mode: FieldMode, isEditMode: Boolean): FieldUiState =
        when (mode) {
            FieldMode.CREATE_ONLY ->
                FieldUiState(
                    isVisible = true,
                    isEditable = !isEditMode,
                    isMandatory = false
                )

            FieldMode.CREATE_ONLY_MANDATORY ->
                FieldUiState(
                    isVisible = true,
                    isEditable = !isEditMode,
                    isMandatory = true
                )

            FieldMode.CREATE_EDIT ->
                FieldUiState(
                    isVisible = true,
                    isEditable = true,
                    isMandatory = false
                )

            FieldMode.CREATE_EDIT_MANDATORY ->
                FieldUiState(
                    isVisible = true,
                    isEditable = true,
                    isMandatory = true
                )

            // Hidden fields are never mandatory, and the validators below return true for them.
            FieldMode.HIDDEN ->
                FieldUiState(
                    isVisible = false,
                    isEditable = false,
                    isMandatory = false
                )
        }

    /**
     * Hardcoded fallbacks — used for any field NOT present in fieldOverrides.
     */
    fun getDefaultFieldCode(fieldKey: String): Long = when (fieldKey) {
        "clientAssetId"                         -> 2L  // CREATE_ONLY_MANDATORY
        "name", "currentLocation", "category"   -> 4L  // CREATE_EDIT_MANDATORY
        else                                    -> 3L  // CREATE_EDIT
    }

    // ────────────────────────────────────────────────────────────────────────────
    // Validation helpers for mandatory checks
    // ────────────────────────────────────────────────────────────────────────────

    /** String fields – blank means invalid when mandatory */
    fun isStringValid(value: String, fieldKey: String): Boolean = when (getFieldMode(fieldKey)) {
        // The validators ignore edit mode, so a CREATE_ONLY_MANDATORY field is still required when
        // editing. Whitespace-only strings count as blank.
        FieldMode.CREATE_ONLY_MANDATORY, FieldMode.CREATE_EDIT_MANDATORY ->
            !value.isBlank()
        else -> true
    }


    fun isTimestampValid(value: Timestamp?, fieldKey: String): Boolean =
        when (getFieldMode(fieldKey)) {
            FieldMode.CREATE_ONLY_MANDATORY,
            FieldMode.CREATE_EDIT_MANDATORY -> value != null
            else -> true
        }

    /** Numeric fields – null means invalid when mandatory */
    fun isFloatValid(value: Float?, fieldKey: String): Boolean = when (getFieldMode(fieldKey)) {
        // Only null fails; 0f is a valid value.
        FieldMode.CREATE_ONLY_MANDATORY, FieldMode.CREATE_EDIT_MANDATORY ->
            value != null
        else -> true
    }

    /** List fields – empty counts as invalid when mandatory */
    fun isListValid(value: List<*>?, fieldKey: String): Boolean = when (getFieldMode(fieldKey)) {
        // Both null and an empty list fail when the field is mandatory.
        FieldMode.CREATE_ONLY_MANDATORY, FieldMode.CREATE_EDIT_MANDATORY ->
            !value.isNullOrEmpty()
        else -> true
    }

}
