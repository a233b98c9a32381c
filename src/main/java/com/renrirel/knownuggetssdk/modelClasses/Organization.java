/*
 * Carries an organization's name, color, type, a scoobyOrgId string and its nested Preferences as
 * plain bean properties with no logic, and every field stays null until set.
 */
package com.renrirel.knownuggetssdk.modelClasses;

public class Organization {

    private String name;
    private String color;
    private String organizationType;
    private String scoobyOrgId;
    /**
     * This is a nested object, so code must check it for null before reading the organization's
     * preferences from it.
     */
    private Preferences preferences;

    public Organization() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getOrganizationType() {
        return organizationType;
    }

    public void setOrganizationType(String organizationType) {
        this.organizationType = organizationType;
    }

    public String getScoobyOrgId() {
        return scoobyOrgId;
    }

    public void setScoobyOrgId(String scoobyOrgId) {
        this.scoobyOrgId = scoobyOrgId;
    }

    public Preferences getPreferences() {
        return preferences;
    }

    public void setPreferences(Preferences preferences) {
        this.preferences = preferences;
    }
}
