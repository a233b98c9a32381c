package com.renrirel.knownuggetssdk.bus.events

import android.graphics.Bitmap
import android.net.Uri

/**
 *  Event for returning media back to caller
 */
data class MediaPickerEvent(
    var uriList: ArrayList<Uri>,
    var bitmapList: ArrayList<Bitmap>,
    var isSingleImage : Boolean = false
)
