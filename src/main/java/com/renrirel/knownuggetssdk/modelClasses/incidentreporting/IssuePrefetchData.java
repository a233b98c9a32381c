/*
 * Plain holder filled through its setters; each of the three fields stays null until set.
 */
package com.renrirel.knownuggetssdk.modelClasses.incidentreporting;

import com.renrirel.knownuggetssdk.modelClasses.IssueSeverity;

import java.util.ArrayList;

// The organization's issue severities and the default one (name and colour).
public class IssuePrefetchData {

    /**
     * Set independently of the list: nothing here checks that defaultSeverity names an entry of
     * severityArrayList or that defaultSeverityColor matches that entry's colour.
     */
    private String defaultSeverity;
    private String defaultSeverityColor;
    private ArrayList<IssueSeverity> severityArrayList;

    public IssuePrefetchData() {
    }

    public String getDefaultSeverity() {
        return defaultSeverity;
    }

    public void setDefaultSeverity(String defaultSeverity) {
        this.defaultSeverity = defaultSeverity;
    }

    public String getDefaultSeverityColor() {
        return defaultSeverityColor;
    }

    public void setDefaultSeverityColor(String defaultSeverityColor) {
        this.defaultSeverityColor = defaultSeverityColor;
    }

    /**
     * Returns the held list itself, so changes made by a caller show here.
     */
    public ArrayList<IssueSeverity> getSeverityArrayList() {
        return severityArrayList;
    }

    public void setSeverityArrayList(ArrayList<IssueSeverity> severityArrayList) {
        this.severityArrayList = severityArrayList;
    }
}
