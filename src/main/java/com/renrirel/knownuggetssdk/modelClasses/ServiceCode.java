/*
 * Pairs a service code string with a list of turbo-charge type names; both are plain bean
 * properties with no logic, and both stay null until set.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.util.List;

public class ServiceCode {

    private String serviceCode;
    private List<String> turboChargeTypes;

    public ServiceCode() {
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public List<String> getTurboChargeTypes() {
        return turboChargeTypes;
    }

    public void setTurboChargeTypes(List<String> turboChargeTypes) {
        this.turboChargeTypes = turboChargeTypes;
    }
}
