/*
 * Contract for the asset store: listing, single reads and history come back as flows of
 * RepoResult, while saving and archiving are one-shot suspend calls, each returning one
 * RepoResult.
 */
package com.renrirel.knownuggetssdk.assetmanagement.data

import app.result.RepoResult
import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset
import kotlinx.coroutines.flow.Flow

interface AssetRepository {
    suspend fun getAssetById(orgId: String, assetId: String): Asset?

    fun getAssets(): Flow<RepoResult>

    fun getAsset(assetId: String): Flow<RepoResult>

    suspend fun createOrUpdateAsset(asset: Asset): RepoResult

    suspend fun archiveAsset(assetId: String): RepoResult

    fun getAssetHistory(assetId: String): Flow<RepoResult>
}
