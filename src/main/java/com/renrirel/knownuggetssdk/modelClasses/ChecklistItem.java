/*
 * Holds one checklist entry: a name and a ticked flag. It is Serializable, so it can be passed
 * whole, and its fields start null and false until the setters run.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

public class ChecklistItem implements Serializable {

    private String name;
    private boolean checked;

    public ChecklistItem() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
