package com.renrirel.knownuggetssdk.assetmanagement.data

import app.result.Result2
import com.renrirel.knownuggetssdk.assetmanagement.domain.Asset
import kotlinx.coroutines.flow.Flow

interface AssetRepository {
    suspend fun getAssetById(orgId: String, assetId: String): Asset?

    fun getAssets(): Flow<Result2>

    fun getAsset(assetId: String): Flow<Result2>

    suspend fun createOrUpdateAsset(asset: Asset): Result2

    suspend fun archiveAsset(assetId: String): Result2

    fun getAssetHistory(assetId: String): Flow<Result2>
}
