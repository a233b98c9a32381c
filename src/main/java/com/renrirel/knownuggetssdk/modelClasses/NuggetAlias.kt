package com.renrirel.knownuggetssdk.modelClasses

class NuggetAlias {
    /**
     * Read-only and initialised empty, while type can be reassigned.
     */
    val nuggetID: String = ""
    var type: String = ""
}
