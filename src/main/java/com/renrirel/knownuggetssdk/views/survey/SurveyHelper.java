package com.renrirel.knownuggetssdk.views.survey;

import com.google.gson.Gson;
import com.renrirel.knownuggetssdk.HashMapUtils;
import com.renrirel.knownuggetssdk.modelClasses.QuestionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Indexes a survey's sections by their sectionId, the id that initSection and nextSectionID name.
public class SurveyHelper {

    private static final Gson GSON = new Gson();

    public SurveyHelper() {
    }

    /**
     * Entries that are not maps are skipped; a section without its own sectionId keeps the key it
     * is stored under. A section's questions, read from the database as maps, are turned into
     * QuestionItems in place, which the survey pages read them as.
     */
    public static HashMap<String, HashMap<String, Object>> getSectionsMap(HashMap<String, Object> sections) {
        HashMap<String, HashMap<String, Object>> sectionsMap = new HashMap<>();
        if (sections == null) {
            return sectionsMap;
        }
        for (Map.Entry<String, Object> entry : sections.entrySet()) {
            if (entry.getValue() instanceof HashMap) {
                HashMap<String, Object> section = (HashMap<String, Object>) entry.getValue();
                if (section.get("questions") instanceof List) {
                    ArrayList<Object> questions = new ArrayList<>();
                    for (Object question : (List) section.get("questions")) {
                        questions.add(question instanceof Map ? GSON.fromJson(GSON.toJson(question), QuestionItem.class) : question);
                    }
                    section.put("questions", questions);
                }
                String sectionId = HashMapUtils.getStringFromMap(section, "sectionId");
                sectionsMap.put(!sectionId.isEmpty() ? sectionId : entry.getKey(), section);
            }
        }
        return sectionsMap;
    }
}
