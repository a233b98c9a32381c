package com.renrirel.knownuggetssdk.modelClasses;

import java.util.List;

public class HotwordCollection {

    private List<Hotword> hotwords;

    public HotwordCollection() {
    }

    public List<Hotword> getHotwords() {
        return hotwords;
    }

    public void setHotwords(List<Hotword> hotwords) {
        this.hotwords = hotwords;
    }

    /** The value stored for the hotword with this key, or null when the user has none. */
    public String getValueByKey(String key) {
        if (hotwords != null) {
            for (Hotword hotword : hotwords) {
                if (hotword != null && key != null && key.equals(hotword.getKey())) {
                    return hotword.getValue();
                }
            }
        }
        return null;
    }
}
