/*
 * Holds one result record: an _id string and a classificationType string. The underscored
 * accessors get_id and set_id keep the bean property name _id.
 */
package com.renrirel.knownuggetssdk.modelClasses;

public class Hit {

    private String _id;
    private String classificationType;

    public Hit() {
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getClassificationType() {
        return classificationType;
    }

    public void setClassificationType(String classificationType) {
        this.classificationType = classificationType;
    }
}
