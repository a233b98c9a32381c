/*
 * Models one quiz or form question together with the user's answer state. The authored definition
 * (type, text, options, scoring, checkbox limits, rating scale, audio, hotspots, time limit) sits
 * beside fields the app fills while answering, such as selected options, typed answers and a
 * selected index. All of it is a plain bean with no validation, so nothing here checks that a
 * choice count falls between checkBoxMin and checkBoxMax or that selectedIndex lies within
 * options.
 */
package com.renrirel.knownuggetssdk.modelClasses;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Java serialization writes the answer state along with the definition. Rating is Serializable
 * too, and the values inside conditionMap, audio and hotspots must be serializable as well.
 */
public class QuestionItem implements Serializable {

    private String type;
    private String text;
    private String title;
    private String description;
    private String imageURL;
    private String answer;
    /**
     * The order is a plain int defaulting to 0, so an unset order sorts the same as an explicit
     * first position.
     */
    private int order;
    private boolean scored;
    private boolean isRandomiseOption;
    private boolean autoPlayAudio;
    /**
     * Both limits default to 0 when not set, and nothing here checks that checkBoxMin is at most
     * checkBoxMax.
     */
    private int checkBoxMin;
    private int checkBoxMax;
    /**
     * Four fixed option fields sit beside the options list, and nothing here copies one into the
     * other, so code must know which form a question uses.
     */
    private String option_1;
    private String option_2;
    private String option_3;
    private String option_4;
    private ArrayList<String> options;
    /**
     * This is an untyped map of condition data, and its keys and value types are not checked here.
     */
    private HashMap<String, Object> conditionMap;
    /**
     * Unlike options, this starts as an empty list, so a new question can collect selections
     * without a null check; setUserOptions can still put null back.
     */
    private ArrayList<String> userOptions = new ArrayList<>();
    /**
     * This index is a String, unlike selectedIndex, and the two are separate fields that nothing
     * keeps in step.
     */
    private String userOptionIndex;
    private String userAnswer;
    /**
     * This map also starts empty and is keyed by string, so a second put for the same key replaces
     * the earlier answer.
     */
    private HashMap<String, String> userAnswers = new HashMap<>();
    private String userRating;
    /**
     * The index defaults to 0, which is also the first option's index, so a question with no
     * selection yet looks as if option 0 was chosen.
     */
    private int selectedIndex;
    /**
     * This flag starts false on every new instance, and nothing in this class sets it.
     */
    private boolean initialized;
    /**
     * The rating is null until set, so read its bounds only after a null check.
     */
    private Rating rating;
    private ArrayList<Object> audio;
    private ArrayList<Object> hotspots;
    /**
     * The limit defaults to 0 when unset, the same value as a zero-second limit.
     */
    private long timeInSec;

    public QuestionItem() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isScored() {
        return scored;
    }

    public void setScored(boolean scored) {
        this.scored = scored;
    }

    /**
     * The is prefix is stripped from isIsRandomiseOption, which gives the property name
     * isRandomiseOption.
     */
    public boolean isIsRandomiseOption() {
        return isRandomiseOption;
    }

    public void setIsRandomiseOption(boolean isRandomiseOption) {
        this.isRandomiseOption = isRandomiseOption;
    }

    public boolean isAutoPlayAudio() {
        return autoPlayAudio;
    }

    public void setAutoPlayAudio(boolean autoPlayAudio) {
        this.autoPlayAudio = autoPlayAudio;
    }

    public int getCheckBoxMin() {
        return checkBoxMin;
    }

    public void setCheckBoxMin(int checkBoxMin) {
        this.checkBoxMin = checkBoxMin;
    }

    public int getCheckBoxMax() {
        return checkBoxMax;
    }

    public void setCheckBoxMax(int checkBoxMax) {
        this.checkBoxMax = checkBoxMax;
    }

    public String getOption_1() {
        return option_1;
    }

    public void setOption_1(String option_1) {
        this.option_1 = option_1;
    }

    public String getOption_2() {
        return option_2;
    }

    public void setOption_2(String option_2) {
        this.option_2 = option_2;
    }

    public String getOption_3() {
        return option_3;
    }

    public void setOption_3(String option_3) {
        this.option_3 = option_3;
    }

    public String getOption_4() {
        return option_4;
    }

    public void setOption_4(String option_4) {
        this.option_4 = option_4;
    }

    public ArrayList<String> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<String> options) {
        this.options = options;
    }

    public HashMap<String, Object> getConditionMap() {
        return conditionMap;
    }

    public void setConditionMap(HashMap<String, Object> conditionMap) {
        this.conditionMap = conditionMap;
    }

    public ArrayList<String> getUserOptions() {
        return userOptions;
    }

    public void setUserOptions(ArrayList<String> userOptions) {
        this.userOptions = userOptions;
    }

    public String getUserOptionIndex() {
        return userOptionIndex;
    }

    public void setUserOptionIndex(String userOptionIndex) {
        this.userOptionIndex = userOptionIndex;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public HashMap<String, String> getUserAnswers() {
        return userAnswers;
    }

    public void setUserAnswers(HashMap<String, String> userAnswers) {
        this.userAnswers = userAnswers;
    }

    public String getUserRating() {
        return userRating;
    }

    public void setUserRating(String userRating) {
        this.userRating = userRating;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public Rating getRating() {
        return rating;
    }

    public void setRating(Rating rating) {
        this.rating = rating;
    }

    /** Narration entries (maps with a "url"); the first one is played. */
    public ArrayList<Object> getAudio() {
        return audio;
    }

    public void setAudio(ArrayList<Object> audio) {
        this.audio = audio;
    }

    /** Hotspot zones of the question image, one list of {x, y} points per zone. */
    public ArrayList<Object> getHotspots() {
        return hotspots;
    }

    public void setHotspots(ArrayList<Object> hotspots) {
        this.hotspots = hotspots;
    }

    /** Seconds allowed for the question in a timed quiz. */
    public long getTimeInSec() {
        return timeInSec;
    }

    public void setTimeInSec(long timeInSec) {
        this.timeInSec = timeInSec;
    }

    /** Scale of a rating question and the labels of its two ends. */
    public static class Rating implements Serializable {

        /**
         * Both bounds default to 0, so an unset scale has no range, and nothing checks that
         * minRating is at most maxRating.
         */
        private int minRating;
        private int maxRating;
        private String labelMinRating;
        private String labelMaxRating;

        public Rating() {
        }

        public int getMinRating() {
            return minRating;
        }

        public void setMinRating(int minRating) {
            this.minRating = minRating;
        }

        public int getMaxRating() {
            return maxRating;
        }

        public void setMaxRating(int maxRating) {
            this.maxRating = maxRating;
        }

        public String getLabelMinRating() {
            return labelMinRating;
        }

        public void setLabelMinRating(String labelMinRating) {
            this.labelMinRating = labelMinRating;
        }

        public String getLabelMaxRating() {
            return labelMaxRating;
        }

        public void setLabelMaxRating(String labelMaxRating) {
            this.labelMaxRating = labelMaxRating;
        }
    }
}
