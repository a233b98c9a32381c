/*
 * Fields an asset can be described by, each carrying a display label.
 */
package assets;

public enum AssetField {
    NAME("Name"),
    SERIAL("Serial number"),
    CATEGORY("Category"),
    CURRENT_LOCATION("Current location"),
    CREATED_AT("Created date");

    private final String label;

    AssetField(String label){
        this.label = label;
    }
}
