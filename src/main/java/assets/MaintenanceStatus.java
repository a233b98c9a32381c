/*
 * Three maintenance states, each carrying a display label.
 */
package assets;

public enum MaintenanceStatus {
    UP_TO_DATE("Up to date"),
    DUE_SOON("Due soon"),
    OVERDUE("Overdue");

    private final String label;

    MaintenanceStatus(String label){
        this.label = label;
    }

}
