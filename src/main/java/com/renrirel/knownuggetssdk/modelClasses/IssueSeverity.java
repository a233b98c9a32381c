/*
 * Holds a severity level as key, name, color and order, alongside a separate severity and
 * severityColor pair. The two sets sit side by side, and nothing here links name to severity or
 * color to severityColor, so each must be filled as the source data gives it.
 */
package com.renrirel.knownuggetssdk.modelClasses;

public class IssueSeverity {

    private String key;
    private String name;
    private String color;
    /**
     * A long that is 0 when unset, so sorting by it puts entries without an order first.
     */
    private long order;
    private String severity;
    private String severityColor;

    public IssueSeverity() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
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

    public long getOrder() {
        return order;
    }

    public void setOrder(long order) {
        this.order = order;
    }

    /** Name of the severity set on one issue (issues/progress/<issue>/issue_severity). */
    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    public String getSeverityColor() {
        return severityColor;
    }

    public void setSeverityColor(String severityColor) {
        this.severityColor = severityColor;
    }
}
