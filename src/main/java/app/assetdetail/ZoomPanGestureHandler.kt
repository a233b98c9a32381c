/*
 * Turns multi-touch transform gestures into scale and offset states owned by the caller: as a
 * pointer input handler it runs detectTransformGestures and passes each event to
 * applyTransformGesture.
 */
package app.assetdetail

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class ZoomPanGestureHandler(
    private val scale: MutableState<Float>,
    private val offsetX: MutableState<Float>,
    private val offsetY: MutableState<Float>) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTransformGestures { centroid, pan, zoom, rotation ->
            applyTransformGesture(scale, offsetX, offsetY, centroid, pan, zoom, rotation)
        }
    }

    private fun applyTransformGesture(
        scale: MutableState<Float>,
        offsetX: MutableState<Float>,
        offsetY: MutableState<Float>,
        centroid: Offset,
        pan: Offset,
        zoom: Float,
        rotation: Float
    ) {
        // Zoom is a per-event factor, so it multiplies the current scale, clamped to 1..5; for
        // example 4 × 1.5 = 6 becomes 5.
        val newScale = (scale.value * zoom).coerceIn(1f, 5f)
        scale.value = newScale

        // Pan adds up only while zoomed in; back at scale 1 both offsets reset to 0, so the
        // content returns to its resting position.
        if (scale.value > 1f) {
            offsetX.value = offsetX.value + pan.x
            offsetY.value = offsetY.value + pan.y
        } else {
            offsetX.value = 0f
            offsetY.value = 0f
        }
    }
}
