package com.zensadex.beaconstac.models;

/**
 * Model class for Rule.
 */
public class MRule {
    private int id;
    private int dwellTime;
    private int event;
    private String name;

    //Constructor to create MRule object
    public MRule(MSRule mRule) {
        id = mRule.getId();
        dwellTime = mRule.getDwellTime();
        event = mRule.getEvent();
        name = mRule.getName();
    }

    //Getter for Dwell Time
    public int getDwellTime() {
        return dwellTime;
    }

    //Getter for Event
    public String getEvent() {
        // Only 1 maps to "Campon". Every other value, including 0 or an unknown code, reads as
        // "Beacon Exit".
        return event == 1 ? "Campon" : "Beacon Exit";
    }

    //Get for ID
    public int getId() {
        return id;
    }

    //Getter for Name
    public String getName() {
        return name;
    }
}
