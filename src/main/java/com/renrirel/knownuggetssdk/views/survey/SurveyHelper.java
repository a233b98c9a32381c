package com.renrirel.knownuggetssdk.views.survey;

import com.renrirel.knownuggetssdk.MapUtils2;

import java.util.HashMap;
import java.util.Map;

// Indexes a survey's sections by their sectionId, the id that initSection and nextSectionID name.
public class SurveyHelper {

    public SurveyHelper() {
    }

    /**
     * Entries that are not maps are skipped; a section without its own sectionId keeps the key it
     * is stored under.
     */
    public static HashMap<String, HashMap<String, Object>> getSectionsMap(HashMap<String, Object> sections) {
        HashMap<String, HashMap<String, Object>> sectionsMap = new HashMap<>();
        if (sections == null) {
            return sectionsMap;
        }
        for (Map.Entry<String, Object> entry : sections.entrySet()) {
            if (entry.getValue() instanceof HashMap) {
                HashMap<String, Object> section = (HashMap<String, Object>) entry.getValue();
                String sectionId = MapUtils2.getStringFromMap(section, "sectionId");
                sectionsMap.put(!sectionId.isEmpty() ? sectionId : entry.getKey(), section);
            }
        }
        return sectionsMap;
    }
}
