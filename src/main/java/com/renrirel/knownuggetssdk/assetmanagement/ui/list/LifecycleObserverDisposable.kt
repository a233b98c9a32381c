/*
 * Undoes a lifecycle observer registration when the owning Compose effect is disposed, by removing
 * the observer from the owner's lifecycle.
 */
package com.renrirel.knownuggetssdk.assetmanagement.ui.list

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class LifecycleObserverDisposable(
    private val owner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        owner.lifecycle.removeObserver(observer)
    }
}
