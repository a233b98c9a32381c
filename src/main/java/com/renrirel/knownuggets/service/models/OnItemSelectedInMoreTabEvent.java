/*
 * Immutable carrier of one module name string, set at construction and only read back.
 */
package com.renrirel.knownuggets.service.models;

public class OnItemSelectedInMoreTabEvent {
    private String moduleName;

    public OnItemSelectedInMoreTabEvent(String moduleName) {
        this.moduleName = moduleName;
    }

    public String getModuleName() {
        return moduleName;
    }
}
