/*
 * Holds resource identifiers as static int fields, grouped into nested classes by kind:
 * attributes, colors, dimensions, drawables, view ids, an integer, layouts, a string, styles and
 * styleables. The nested classes have no logic and share no state. Other code reads each value by
 * field name. The styleable group pairs int arrays of identifiers with index fields that name
 * positions in those arrays, so a lookup reads array[index]. Several attr values appear again
 * inside styleable arrays, which ties the two groups together.
 */
package androidx.webkit;

/**
 * Cannot be instantiated. This class and every nested class have a private constructor, so only
 * the static fields are usable.
 */
public final class R_2 {
    private R_2() {
    }
    
    /**
     * Attribute identifiers. Several of these values also appear in the styleable arrays; for
     * example, alpha's value 2130968635 sits at position 3 of ColorStateListItem.
     */
    public static final class attr {
        private attr() {
        }
        
        /**
         * Like every field in this document, alpha is a static int with no final modifier. That
         * makes it not a compile-time constant, so it cannot be used as a switch case label or an
         * annotation value.
         */
        public static int alpha = 2130968635;
        public static int font = 2130969246;
        public static int fontProviderAuthority = 2130969248;
        public static int fontProviderCerts = 2130969249;
        public static int fontProviderFetchStrategy = 2130969251;
        public static int fontProviderFetchTimeout = 2130969252;
        public static int fontProviderPackage = 2130969253;
        public static int fontProviderQuery = 2130969254;
        public static int fontStyle = 2130969257;
        public static int fontVariationSettings = 2130969258;
        public static int fontWeight = 2130969259;
        public static int ttcIndex = 2130970196;
    }
    
    /**
     * Color identifiers. The four values are not consecutive: after 2131100768 the next is
     * 2131100804.
     */
    public static final class color {
        private color() {
        }
        
        public static int notification_action_color_filter = 2131100767;
        public static int notification_icon_bg_color = 2131100768;
        public static int ripple_material_light = 2131100804;
        public static int secondary_text_default_material_light = 2131100807;
    }
    
    /**
     * Dimension identifiers rise in name order, from 2131165284 for the first compat_ field to
     * 2131166279 for the last. There is a large gap between the compat_ run and the notification_
     * run.
     */
    public static final class dimen {
        private dimen() {
        }
        
        public static int compat_button_inset_horizontal_material = 2131165284;
        public static int compat_button_inset_vertical_material = 2131165285;
        public static int compat_button_padding_horizontal_material = 2131165286;
        public static int compat_button_padding_vertical_material = 2131165287;
        public static int compat_control_corner_material = 2131165288;
        public static int compat_notification_large_icon_max_height = 2131165289;
        public static int compat_notification_large_icon_max_width = 2131165290;
        public static int notification_action_icon_size = 2131166265;
        public static int notification_action_text_size = 2131166266;
        public static int notification_big_circle_margin = 2131166267;
        public static int notification_content_margin_start = 2131166268;
        public static int notification_large_icon_height = 2131166269;
        public static int notification_large_icon_width = 2131166270;
        public static int notification_main_column_padding_top = 2131166271;
        public static int notification_media_narrow_margin = 2131166272;
        public static int notification_right_icon_size = 2131166273;
        public static int notification_right_side_padding_top = 2131166274;
        public static int notification_small_icon_background_padding = 2131166275;
        public static int notification_small_icon_size_as_large = 2131166276;
        public static int notification_subtext_size = 2131166277;
        public static int notification_top_pad = 2131166278;
        public static int notification_top_pad_large_text = 2131166279;
    }
    
    /**
     * Drawable values rise with the names but skip numbers. notification_icon_background is
     * 2131231996 and notification_template_icon_bg is 2131231998, so one id cannot be worked out
     * from its neighbour's.
     */
    public static final class drawable {
        private drawable() {
        }
        
        public static int notification_action_background = 2131231989;
        public static int notification_bg = 2131231990;
        public static int notification_bg_low = 2131231991;
        public static int notification_bg_low_normal = 2131231992;
        public static int notification_bg_low_pressed = 2131231993;
        public static int notification_bg_normal = 2131231994;
        public static int notification_bg_normal_pressed = 2131231995;
        public static int notification_icon_background = 2131231996;
        public static int notification_template_icon_bg = 2131231998;
        public static int notification_template_icon_low_bg = 2131231999;
        public static int notification_tile_bg = 2131232000;
        public static int notify_panel_notification_icon_bg = 2131232001;
    }
    
    /**
     * View and tag identifiers, listed in name order. Values rise with that order but skip many
     * numbers, such as from 2131361871 to 2131361884.
     */
    public static final class id {
        private id() {
        }
        
        public static int accessibility_action_clickable_span = 2131361839;
        /**
         * Names sort as strings, so the suffix number does not follow the value.
         * accessibility_custom_action_1 is 2131361841 and _10 is 2131361842, while _2 only comes
         * at 2131361852, right after _19.
         */
        public static int accessibility_custom_action_0 = 2131361840;
        public static int accessibility_custom_action_1 = 2131361841;
        public static int accessibility_custom_action_10 = 2131361842;
        public static int accessibility_custom_action_11 = 2131361843;
        public static int accessibility_custom_action_12 = 2131361844;
        public static int accessibility_custom_action_13 = 2131361845;
        public static int accessibility_custom_action_14 = 2131361846;
        public static int accessibility_custom_action_15 = 2131361847;
        public static int accessibility_custom_action_16 = 2131361848;
        public static int accessibility_custom_action_17 = 2131361849;
        public static int accessibility_custom_action_18 = 2131361850;
        public static int accessibility_custom_action_19 = 2131361851;
        public static int accessibility_custom_action_2 = 2131361852;
        public static int accessibility_custom_action_20 = 2131361853;
        public static int accessibility_custom_action_21 = 2131361854;
        public static int accessibility_custom_action_22 = 2131361855;
        public static int accessibility_custom_action_23 = 2131361856;
        public static int accessibility_custom_action_24 = 2131361857;
        public static int accessibility_custom_action_25 = 2131361858;
        public static int accessibility_custom_action_26 = 2131361859;
        public static int accessibility_custom_action_27 = 2131361860;
        public static int accessibility_custom_action_28 = 2131361861;
        public static int accessibility_custom_action_29 = 2131361862;
        public static int accessibility_custom_action_3 = 2131361863;
        public static int accessibility_custom_action_30 = 2131361864;
        public static int accessibility_custom_action_31 = 2131361865;
        public static int accessibility_custom_action_4 = 2131361866;
        public static int accessibility_custom_action_5 = 2131361867;
        public static int accessibility_custom_action_6 = 2131361868;
        public static int accessibility_custom_action_7 = 2131361869;
        public static int accessibility_custom_action_8 = 2131361870;
        public static int accessibility_custom_action_9 = 2131361871;
        public static int action_container = 2131361884;
        public static int action_divider = 2131361887;
        public static int action_image = 2131361889;
        public static int action_text = 2131361906;
        public static int actions = 2131361907;
        public static int async = 2131361955;
        public static int blocking = 2131362045;
        public static int chronometer = 2131362161;
        public static int dialog_button = 2131362426;
        public static int forever = 2131362666;
        public static int icon = 2131362746;
        public static int icon_group = 2131362747;
        public static int info = 2131362769;
        public static int italic = 2131362793;
        public static int line1 = 2131363037;
        public static int line3 = 2131363039;
        public static int normal = 2131363437;
        public static int notification_background = 2131363446;
        public static int notification_main_column = 2131363448;
        public static int notification_main_column_container = 2131363449;
        public static int right_icon = 2131363704;
        public static int right_side = 2131363706;
        /**
         * The tag_ values run consecutively from 2131364030 to 2131364033, then jump to 2131364038
         * and later 2131364041.
         */
        public static int tag_accessibility_actions = 2131364030;
        public static int tag_accessibility_clickable_spans = 2131364031;
        public static int tag_accessibility_heading = 2131364032;
        public static int tag_accessibility_pane_title = 2131364033;
        public static int tag_screen_reader_focusable = 2131364038;
        public static int tag_transition_group = 2131364041;
        public static int tag_unhandled_key_event_manager = 2131364042;
        public static int tag_unhandled_key_listeners = 2131364043;
        public static int text = 2131364059;
        public static int text2 = 2131364060;
        public static int time = 2131364093;
        public static int title = 2131364101;
    }
    
    /**
     * A single integer identifier, the only entry in this group.
     */
    public static final class integer {
        private integer() {
        }
        
        public static int status_bar_notification_info_maxnum = 2131427404;
    }
    
    /**
     * Layout identifiers. notification_action and notification_action_tombstone are consecutive,
     * while custom_dialog sits well below the notification_ values.
     */
    public static final class layout {
        private layout() {
        }
        
        public static int custom_dialog = 2131558639;
        public static int notification_action = 2131558979;
        public static int notification_action_tombstone = 2131558980;
        public static int notification_template_custom_big = 2131558988;
        public static int notification_template_icon_group = 2131558989;
        public static int notification_template_part_chronometer = 2131558993;
        public static int notification_template_part_time = 2131558994;
    }
    
    public static final class string {
        private string() {
        }
        
        public static int status_bar_notification_info_overflow = 2131953281;
    }
    
    /**
     * Style identifiers. The TextAppearance values are 2132017744, 745, 747, 750 and 752, so none
     * can be found by adding one to its neighbour.
     */
    public static final class style {
        private style() {
        }
        
        public static int TextAppearance_Compat_Notification = 2132017744;
        public static int TextAppearance_Compat_Notification_Info = 2132017745;
        public static int TextAppearance_Compat_Notification_Line2 = 2132017747;
        public static int TextAppearance_Compat_Notification_Time = 2132017750;
        public static int TextAppearance_Compat_Notification_Title = 2132017752;
        public static int Widget_Compat_NotificationActionContainer = 2132018166;
        public static int Widget_Compat_NotificationActionText = 2132018167;
    }
    
    /**
     * Each int[] here lists identifiers in ascending numeric order. Each int field named
     * Array_attr gives that attribute's position in Array, and a reader indexes the array with
     * that field.
     */
    public static final class styleable {
        private styleable() {
        }
        
        /**
         * Five entries, addressed by index fields that are not in name order.
         * ColorStateListItem_lStar is 4, which holds 2130969400, while ColorStateListItem_alpha is
         * 3, which holds 2130968635, the same value as attr.alpha.
         */
        public static int[] ColorStateListItem = {16843173, 16843551, 16844359, 2130968635, 2130969400};
        public static int ColorStateListItem_alpha = 3;
        public static int ColorStateListItem_android_alpha = 1;
        public static int ColorStateListItem_android_color = 0;
        public static int ColorStateListItem_android_lStar = 2;
        public static int ColorStateListItem_lStar = 4;
        /**
         * Eight entries, matched by FontFamily_ index fields 0 to 7. Position 0 holds 2130969248,
         * equal to attr.fontProviderAuthority, and position 6 holds 2130969254, equal to
         * attr.fontProviderQuery, which is the slot FontFamily_fontProviderQuery points at.
         */
        public static int[] FontFamily = {2130969248, 2130969249, 2130969250, 2130969251, 2130969252, 2130969253,
                2130969254, 2130969255};
        /**
         * Ten entries. The android_-prefixed index fields cover positions 0 to 4. The unprefixed
         * ones cover 5 to 9, which hold the same values as attr.font, fontStyle,
         * fontVariationSettings, fontWeight and ttcIndex, in that order.
         */
        public static int[] FontFamilyFont = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969246, 2130969257,
                2130969258, 2130969259, 2130970196};
        /**
         * The android_ index fields do not follow name order: fontWeight is 1, ttcIndex is 3 and
         * fontVariationSettings is 4. Each slot has to be taken from its own field rather than
         * inferred from a neighbour.
         */
        public static int FontFamilyFont_android_font = 0;
        public static int FontFamilyFont_android_fontStyle = 2;
        public static int FontFamilyFont_android_fontVariationSettings = 4;
        public static int FontFamilyFont_android_fontWeight = 1;
        public static int FontFamilyFont_android_ttcIndex = 3;
        public static int FontFamilyFont_font = 5;
        public static int FontFamilyFont_fontStyle = 6;
        public static int FontFamilyFont_fontVariationSettings = 7;
        public static int FontFamilyFont_fontWeight = 8;
        public static int FontFamilyFont_ttcIndex = 9;
        public static int FontFamily_fontProviderAuthority = 0;
        public static int FontFamily_fontProviderCerts = 1;
        public static int FontFamily_fontProviderFallbackQuery = 2;
        public static int FontFamily_fontProviderFetchStrategy = 3;
        public static int FontFamily_fontProviderFetchTimeout = 4;
        public static int FontFamily_fontProviderPackage = 5;
        public static int FontFamily_fontProviderQuery = 6;
        public static int FontFamily_fontProviderSystemFontFamily = 7;
        /**
         * Twelve entries. The GradientColor_ index fields below name every position from 0 to 11
         * exactly once.
         */
        public static int[] GradientColor = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265,
                16843275, 16844048, 16844049, 16844050, 16844051};
        /**
         * Position 0 holds 16843173, the same value as position 0 of ColorStateListItem. Both
         * groups read that identifier at 0 through a field ending in android_color.
         */
        public static int[] GradientColorItem = {16843173, 16844052};
        public static int GradientColorItem_android_color = 0;
        public static int GradientColorItem_android_offset = 1;
        /**
         * These index fields are listed by name, not by position; startColor is 0 and endColor is
         * 1, but the two are separated by several other fields.
         */
        public static int GradientColor_android_centerColor = 7;
        public static int GradientColor_android_centerX = 3;
        public static int GradientColor_android_centerY = 4;
        public static int GradientColor_android_endColor = 1;
        public static int GradientColor_android_endX = 10;
        public static int GradientColor_android_endY = 11;
        public static int GradientColor_android_gradientRadius = 5;
        public static int GradientColor_android_startColor = 0;
        public static int GradientColor_android_startX = 8;
        public static int GradientColor_android_startY = 9;
        public static int GradientColor_android_tileMode = 6;
        public static int GradientColor_android_type = 2;
    }
}
