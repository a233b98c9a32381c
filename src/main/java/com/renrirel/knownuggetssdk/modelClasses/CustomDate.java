/*
 * Carries one date in three forms: a plain string, a formatted string and a java.util.Date.
 * Nothing here keeps them in step, so whoever fills the object must set all three from the same
 * moment.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.util.Date;

public class CustomDate {

    private String plainDate;
    private String formattedDate;
    private Date date;

    public CustomDate() {
    }

    public String getPlainDate() {
        return plainDate;
    }

    public void setPlainDate(String plainDate) {
        this.plainDate = plainDate;
    }

    public String getFormattedDate() {
        return formattedDate;
    }

    public void setFormattedDate(String formattedDate) {
        this.formattedDate = formattedDate;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
