package com.renrirel.knownuggetssdk.bus.events

/**
 *  Event for passing upload progress information back to the publisher
 */
class UploadProgressEvent(var progress : Long = 0, val isFailed: Boolean = false, var isVideo : Boolean = false, var isCancelled : Boolean = false) {
    constructor(progress : Long, isFailed : Boolean, isVideo : Boolean) : this(progress, isFailed, isVideo, false)
    /**
     * This calls the primary constructor with named arguments, so progress is 0 and isFailed stays
     * false.
     */
    constructor(isVideo : Boolean, isCancelled : Boolean) : this(progress = 0, isCancelled = isCancelled, isVideo = isVideo)
}
