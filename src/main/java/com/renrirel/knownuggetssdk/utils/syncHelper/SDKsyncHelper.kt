/*
 * Copies organization settings into local storage under the "Knownuggets" store, for other code to
 * read later by key. syncConfig hands the work to ConfigsSyncHelper, while syncPreference waits
 * for the mirrored Preferences task and passes each section of the result to a matching save
 * method. Each save method first checks that its section is a HashMap and then writes the keys it
 * finds. For missing keys, some save methods keep the previously stored value, and others reset it
 * to a default. Most save methods catch their own exceptions, so a malformed section does not stop
 * the sections after it.
 */
package com.renrirel.knownuggetssdk.utils.syncHelper

import android.content.Context
import com.renrirel.knownuggetssdk.assetmanagement.ui.create.AssetFieldConfig
import com.renrirel.knownuggetssdk.fbHelpers.incidentreporting.ConfigsSyncHelper
import com.renrirel.knownuggetssdk.lms.views.certificates.CertificateTemplateHelper
import com.renrirel.knownuggetssdk.modelClasses.Preferences
import com.renrirel.knownuggetssdk.utils.MediaBaseUrlWrapper
import com.renrirel.knownuggetssdk.utils.PreferenceMirrorHelper
import com.renrirel.knownuggetssdk.utils.SharePrefUtils
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getBoolean
import com.renrirel.knownuggetssdk.utils.ktUtils.KtExtension.Companion.getLong

/**
 * Holds only a companion object of static-style helpers and the SyncCallback interface, so callers
 * never need an instance.
 */
class SDKsyncHelper {

    companion object {

        /**
         * Makes four ConfigsSyncHelper calls in a fixed order: root-level config,
         * organization-level config, default URLs, then the organization fetch.
         */
        fun syncConfig(context: Context) {
            ConfigsSyncHelper.cacheConfigUnderRootLevel(context)
            ConfigsSyncHelper.cacheConfigUnderOrganizationLevel(context)
            ConfigsSyncHelper.cacheDefaultUrls(context)
            ConfigsSyncHelper.fetchOrganization(context)
        }

        fun syncPreference(context: Context) {
            // The continuation runs after the mirrored-preferences task finishes and writes only
            // when the task has a non-null result; nothing is written otherwise and no value is
            // returned to the caller.
            PreferenceMirrorHelper.getMirroredPreferences(context)
                .continueWith { task ->
                    if (task.result != null) {
                        val result: Preferences = task.result
                        val preventScreenShot: Boolean = result.preventScreenShot
                        // consumePercentLMS must already be a Long; any other type makes this cast
                        // throw outside any try, which skips every write below in this block.
                        val consumePercentLMS = result.consumePercentLMS as Long
                        SharePrefUtils.set(
                            context,
                            "Knownuggets",
                            "kn_prevent_screen_shot",
                            preventScreenShot
                        )
                        SharePrefUtils.set(
                            context,
                            "Knownuggets",
                            "kn_consumed_percent",
                            consumePercentLMS
                        )

                        SharePrefUtils.set(
                            context,
                            "Knownuggets",
                            "kn_disable_eta",
                            result.disableETA
                        )

                        // Each of these section savers catches its own exceptions, so a bad form
                        // section still lets the bites, social, asset and certificate sections be
                        // stored.
                        saveFormConfig(result.formConfig, context)
                        saveBitesConfig(result.bitesConfig, context)
                        saveSocialConfig(result.socialConfig, context)
                        saveAssetConfig(result.assetConfig, context)
                        saveCertificatesConfig(result.certificate, context, null)
                        // The media proxy URL goes into the in-memory wrapper here and is also
                        // persisted as kn_base_url below.
                        MediaBaseUrlWrapper.setMediaBaseUrl(result.mediaProxyURL)
                        MediaBaseUrlWrapper.setForceReverseProxy(result.forceMediaProxy)
                        saveCategories(result.isCategory, context)

                        SharePrefUtils.set(
                            context,
                            "Knownuggets",
                            "kn_base_url",
                            result.mediaProxyURL
                        )
                    }
                }
        }

        /**
         * Writes only the keys that are present, so an absent autoSaveTimer or disableAutoSave
         * leaves whatever value was stored before; a section that is not a HashMap writes nothing.
         */
        fun saveFormConfig(formConfig: Any, context: Context) {
            try {
                if (formConfig is HashMap<*, *>) {
                    if (formConfig.containsKey("autoSaveTimer")) {
                        // The value is read with the getLong helper, passing 0L as the default.
                        SharePrefUtils.set(
                            context, "Knownuggets",
                            "form_auto_save_timer",
                            (formConfig as? HashMap<String, Any>)?.getLong("autoSaveTimer", 0L)
                        )
                    }

                    if (formConfig.containsKey("disableAutoSave")) {
                        // The key form_auto_save holds the disableAutoSave flag, so true here
                        // means auto-save is off; the == true turns a null from the safe call into
                        // false.
                        SharePrefUtils.set(
                            context, "Knownuggets",
                            "form_auto_save",
                            (formConfig as? HashMap<String, Any>)?.getBoolean("disableAutoSave", false) == true
                        )
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Only keys that are present are written, and each value must already have the exact type
         * cast here. For example, if imageConsume arrives as an Int, its cast throws and the catch
         * ends the method, so videoConsume and bitesInFeed are not stored either.
         */
        fun saveBitesConfig(bitesConfig: Any, context: Context) {
            try {
                if (bitesConfig is HashMap<*, *>) {
                    if (bitesConfig.containsKey("imageConsume")) {
                        SharePrefUtils.set(
                            context, "Knownuggets",
                            "kn_image_consume",
                            bitesConfig.get("imageConsume") as Long
                        )
                    }

                    if (bitesConfig.containsKey("videoConsume")) {
                        SharePrefUtils.set(
                            context, "Knownuggets",
                            "kn_video_consume",
                            bitesConfig.get("videoConsume") as Long
                        )
                    }

                    if (bitesConfig.containsKey("bitesInFeed")) {
                        SharePrefUtils.set(
                            context, "Knownuggets",
                            "kn_bites_in_feed",
                            bitesConfig.get("bitesInFeed") as Boolean
                        )
                    }

                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Unlike the form and bites sections, a missing key resets its stored value to a default:
         * false for timedConsume and socialFeed, and -1L for mediaConsumeSeconds. A section that
         * is not a HashMap changes nothing.
         */
        fun saveSocialConfig(socialConfig: Any, context: Context) {
            try {
                if (socialConfig is HashMap<*, *>) {
                    if (socialConfig.containsKey("timedConsume")) {
                        SharePrefUtils.set(
                            context, "Knownuggets",
                            "kn_social_timed_consume",
                            socialConfig.get("timedConsume") as Boolean
                        )
                    } else {
                        SharePrefUtils.set(
                            context, "Knownuggets",
                            "kn_social_timed_consume",
                            false
                        )
                    }

                    if (socialConfig.containsKey("socialFeed")) {
                        SharePrefUtils.set(
                            context, "Knownuggets",
                            "kn_social_feed",
                            socialConfig.get("socialFeed") as Boolean
                        )
                    } else {
                        SharePrefUtils.set(
                            context, "Knownuggets",
                            "kn_social_feed",
                            false
                        )
                    }

                    if (socialConfig.containsKey("mediaConsumeSeconds")) {
                        SharePrefUtils.set(
                            context, "Knownuggets",
                            "kn_social_media_consume",
                            socialConfig.get("mediaConsumeSeconds") as Long
                        )
                    } else {
                        // -1L is the value stored when the section has no mediaConsumeSeconds key.
                        SharePrefUtils.set(
                            context, "Knownuggets",
                            "kn_social_media_consume",
                            -1L
                        )
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Replaces the asset field overrides with the section's assetFieldConfig map, or clears
         * them with null when the key is absent. The cast is unchecked, so the entry types are not
         * verified here.
         */
        fun saveAssetConfig(assetConfig: Any, context: Context) {
            try {
                if (assetConfig is HashMap<*, *>) {
                    if (assetConfig.containsKey("assetFieldConfig")) {
                        AssetFieldConfig.setFieldOverrides(
                            assetConfig.get(
                                "assetFieldConfig"
                            ) as HashMap<String, Long?>
                        )
                    } else {
                        AssetFieldConfig.setFieldOverrides(null)
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Stores the generate flag, the template URL, the active template version and the optional
         * params. The callback fires only after the flag is written.
         */
        fun saveCertificatesConfig(
            certificateConfig: Any,
            context: Context,
            syncCallback: SyncCallback?
        ) {
            try {
                if (certificateConfig is HashMap<*, *>) {
                    if (certificateConfig.containsKey("shouldGenerate")) {
                        SharePrefUtils.set(
                            context, "Knownuggets",
                            "kn_certificate_generate",
                            certificateConfig.get("shouldGenerate") as Boolean
                        )
                    } else {
                        SharePrefUtils.set(
                            context, "Knownuggets",
                            "kn_certificate_generate",
                            false
                        )
                    }
                    // Fires once the flag is stored, whether or not shouldGenerate is present. It
                    // does not fire when the cast fails, or when this is called from
                    // syncPreference, which passes a null callback.
                    syncCallback?.onSyncSuccess()

                    // The URL is written only when present; otherwise the earlier stored URL
                    // stays.
                    if (certificateConfig.containsKey("url")) {
                        SharePrefUtils.set(
                            context, "Knownuggets",
                            "kn_certificate_url",
                            certificateConfig.get("url") as String
                        )
                    }

                    // Only a valid template version is kept; anything else is stored as empty
                    val activeVersion = (certificateConfig["activeVersion"] as? String ?: "").let { v ->
                        if (CertificateTemplateHelper.isValidVersion(v)) v else ""
                    }
                    // The version is always written, so a missing or invalid activeVersion
                    // overwrites an earlier one with an empty string.
                    SharePrefUtils.set(
                        context, "Knownuggets",
                        "kn_certificate_active_version",
                        activeVersion
                    )
                    if (activeVersion.isNotEmpty()) {
                        // Fetch the template; the result is ignored and failures are only logged
                        try {
                            CertificateTemplateHelper
                                .getTemplateHtml(context, activeVersion) { }
                        } catch (e: Exception) { e.printStackTrace() }
                    }

                    // Without a params key, the stored cN, dC and uN values are left as they were.
                    // Each inner key is also written only when present.
                    if (certificateConfig.containsKey("params")) {
                        // The cast is unchecked, so a value that is not a String is only noticed
                        // by code that reads these keys later.
                        val params = certificateConfig["params"] as HashMap<String, String>
                        if (params.containsKey("cN")) {
                            SharePrefUtils.set(
                                context, "Knownuggets",
                                "kn_certificate_cn",
                                params["cN"]
                            )
                        }
                        if (params.containsKey("dC")) {
                            SharePrefUtils.set(
                                context, "Knownuggets",
                                "kn_certificate_dc",
                                params["dC"]
                            )
                        }
                        if (params.containsKey("uN")) {
                            SharePrefUtils.set(
                                context, "Knownuggets",
                                "kn_certificate_un",
                                params["uN"]
                            )
                        }
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Any value that is not a Boolean, null included, is stored as false. For example, an
         * isCategory of "true" as a String gives false.
         */
        fun saveCategories(categories: Any, context: Context) {
            if (categories is Boolean) {
                SharePrefUtils.set(context, "Knownuggets", "kn_categories", categories)
            } else {
                SharePrefUtils.set(context, "Knownuggets", "kn_categories", false)
            }
        }

        /**
         * Only a String is stored; any other value leaves the previous kn_analytics_db untouched.
         * syncPreference does not call this method.
         */
        fun saveAnalyticsDB(analyticsConfig: Any, context: Context) {
            if (analyticsConfig is String) {
                SharePrefUtils.set(
                    context,
                    "Knownuggets",
                    "kn_analytics_db",
                    analyticsConfig
                )
            }
        }
    }

    /**
     * Implemented by callers of saveCertificatesConfig, which calls onSyncSuccess after it writes
     * the certificate-generate flag.
     */
    interface SyncCallback {
        fun onSyncSuccess()
    }
}
