/*
 * Holds shared string constants: keys for stored preferences, action and service names, base
 * addresses for web APIs, the email pattern used by sign-up validation, and a few defaults. Most
 * are literals, but FIREBASE_IMAGE_BASE_DIR is computed from BaseApplication's environment when
 * the class initializes. Many fields are non-final, so any code can reassign them, and every
 * reader sees the change.
 */
package com.welvirex.app.constants;

import com.welvirex.app.main.BaseApplication;

public class Constants {
    //public constants
    public static final String PREFS_CHOSEN_LOCATION = "chosen_location";
    /**
     * Fields that are static final with a literal value are compile-time constants; they are
     * copied into the classes that read them, so reading them does not initialize Constants.
     */
    public static final String PREFS_CHOSEN_GROUP = "chosen_group";
    public static final String PREFS_CHOSEN_COMPLEX = "CHOSEN_COMPLEX";
    public static final String PREFS_BASE_ROOT = "BASE_ROOT";
    public static final String PREFS_DB_NODE = "db_node";
    public static final String PREFS_SELECTED_LOCATION_LIST = "selected_list";
    public static final String PREFS_COMPLEX_LIST = "prefs_complex_list";
    public static final String PREFS_GROUP_LIST = "prefs_group_list";
    public static final String PREFS_BLOCKED_LIST = "prefs_blocked_lists";
    public static final String PREFS_NEWS_ITEMS = "prefs_news_items";
    public static final String PREFS_USER_JOINED_GROUPS = "prefs_user_joined_groups";
    public static final String PREFS_FRAGMENTTYPE = "fragment_type";
    public static final String PREFS_IS_USER_ADMIN = "IS_USER_ADMIN";
    public static final String PREFS_USERS_GROUP_LIST = "prefs_users_groups_lists";
    public static final String PREFS_USERS_BLOCKED_HASHMAP = "prefs_users_blocked_hashset";
    public static final String PREFS_FCM_TOKEN = "prefs_fcm_token";
    public static final String PREFS_APP_PROPERTIES = "Prefs_App_Properties";
    public static final String PREFS_REPORTED_POSTS = "prefs_reported_posts";
    /**
     * Evaluated once, when Constants is first initialized, which happens on the first read of this
     * field or of any non-final field such as EMAIL_REGEX_PATTERN; the storage URL from the
     * environment at that moment is kept for the rest of the process.
     */
    public static final String FIREBASE_IMAGE_BASE_DIR = BaseApplication.Companion.getEnvironment().getFirebaseStorageUrl();
    /**
     * Non-final, so unlike the keys above it can be reassigned, and reading it initializes the
     * class.
     */
    public static String KHIN_PREFERENCES = "khin_prefs";
    public static final String googleNewsApiKey = "YOUR_NEWS_API_KEY";
    public static final String YOUTUBE_ANDROID_KEY = "YOUR_YOUTUBE_API_KEY";
    public static final String googleNewsUrlBase = "https://newsapi.org/v2/";
    public static final String spotifyTokenUrl = "https://accounts.spotify.com";
    public static final String spotifyBaseUrl = "https://api.spotify.com";
    /**
     * SignupActivity.isValidEmail compiles this on each call, so a reassignment takes effect at
     * the next validation. The local part allows letters, digits, underscores and hyphens in
     * dot-separated pieces, and the domain must end in a label of at least two letters.
     */
    public static String EMAIL_REGEX_PATTERN = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
    public static String DEFAULT_CITY = "Oakland";
    public static String DEFAULT_STATE = "California";
    public static String ANNOUNCEMENT_LIST = "announcement_list";
    public static String PREFS_PASSWORD = "password";
    public static String PREFS_UID = "uid";
    public static String PREFS_USEREMAIL = "useremail";
    public static String PREFS_PHOTOURL = "photourl";
    public static String PREFS_USERNAME = "username";
    public static String PREFS_SIGNED_IN = "signedin";
    public static String PREFS_NEW_MESSAGES = "newmessages";
    public static String CHAT_PREFERENCES = "chat_prefs";
    public static String RADIO_SERVICE = "com.welvirex.app.music.radio.nowplaying.WelviRexService";
    public static String STOPSTREAM = "com.welvirex.app.music.radio.nowplaying.stopstream";
    /**
     * Mutable shared values that start blank; loggedIn holds the text "false" rather than a
     * boolean, so checks on it must compare strings.
     */
    public static String username = "";
    public static String password = "";
    public static String loggedIn = "false";
    public static String STOPPEDBYPHONECALL = "stoppedbyphonecall";
    public static String NEWS_HASHMAP = "news_hashmap";
    public static String RADIO_ITEM = "radioitem";
    public static String PREFS_NEED_UPDATE = "needupdate";

    public static String CURRENT_RADIO_ITEM = "currentradioitem";
    public static String PREFS_CurrentUser = "user_current";
    public static String CURRENT_FLAG_ITEM = "currentflagitem";
    public static String USER_LOCATION = "user_location";
    public static String USER_LOCATION_DATA = "user_location_data";
    public static String USER_HAS_SUBSCRIBED = "userhassubscribed";

    public static String IS_REGISTERED_USER = "is_registered_user";
    public static String PREFS_CHOSEN_COLOR = "prefs_chosen_color";

    public static final String TOGGLE_HEADPHONE_PAUSE = "toggle_headphone_pause";

    /**
     * A fixed remote image address, copied into callers as a compile-time constant.
     */
    public static final String EMPTY_PROFILE_IMAGE = "https://mcmprodaaas.s3.amazonaws.com/s3fs-public/styles/adaptive/public/profile-placeholder.png?itok=FCDqaoiV";


}
