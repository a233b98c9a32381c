/*
 * Shared string names, mostly lowercase keys plus PREFS_NAME and KNOW_SDK. As interface fields
 * they are public static final compile-time constants, inlined into callers, so changing a value
 * requires recompiling every user.
 */
package com.renrirel.knownuggets.service.constants;

public interface Constants {
    String KNOW_SDK = "KNOW_SDK";
    String PREFS_NAME = "Knownuggets";
    String ID_TOKEN = "id_token";
    String ORG_LIST = "org_list";
    String ORG_ID = "org_id";
    String ORG_NAME = "org_name";
    String API_KEY = "api_key";
    String APP_ID = "app_id";
    /**
     * Unlike its neighbours this value is camelCase, so anything matching it by text must use
     * "projectId".
     */
    String PROJECT_ID = "projectId";
    String STORAGE = "storage";
    String DB_URL = "db_url";
    String PHONE_NUMBER = "phone_number";
    String ADMIN_TOKEN = "admin_token";
    String CLAIMS = "claims";
    String GOOGLE_API_KEY = "google_api_key";
    String SENDER_ID = "sender_id";
    /**
     * The text under INACTIVE_ALL_ORG_ID is "active_all_org_id", so anything reading that key by
     * its literal string must use this exact spelling.
     */
    String INACTIVE_ALL_ORG_ID = "active_all_org_id";
    String ALL_ORG_ID = "all_org_id";
    String ALL_ORG_NAME = "all_org_name";
    String ALL_USR_NAME = "all_usr_name";
    String PRIMARY_ORG_KEY = "primary_org";
    String ALL_TAB_CONTENTS = "all_tab_contents";
    String KN_PREVENT_SCREEN_SHOT = "kn_prevent_screen_shot";
    String PERM = "perm";
    String KN_CRED = "kn_cred";
    String KN_IS_KIOSK = "kn_is_kiosk";
    String ENV_ID = "env_id";
    String LANG = "lang";
    String BOTTOM_TAB_STRINGS = "bottom_tab_strings";
    String MORE_TAB_CONTENTS = "more_tab_contents";
    String CURRENT_DB_KEY = "current_db_key";
    String LEAVE_REQUEST_CONTENTS = "leave_request_contents";
    String MANAGER_CONTENTS = "manager_contents";
    String CURRENT_PHONE_NUMBER = "current_phone_number";
    String CURRENT_ORG_COLOR = "current_org_color";
    String CREDENTIALS_LIST = "credentials_list";
    String IS_SIGNED_OUT = "is_signed_out";
    String SCOOBY_ORG_ID = "scooby_org_id";
}
