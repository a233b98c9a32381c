package com.renrirel.knownuggetssdk.modelClasses

class NuggetAlias {
    /**
     * Initialised empty and, like type, can be reassigned.
     */
    var nuggetID: String = ""
    var type: String = ""
}
