package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;

// An entry of a payload's nuggetIds list.
public class NuggetItem implements Serializable {


    public NuggetItem() {
    }
}
