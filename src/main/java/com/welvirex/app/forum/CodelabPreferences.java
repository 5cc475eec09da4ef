package com.welvirex.app.forum;

/**
 * Constants for app preferences.
 */
public class CodelabPreferences {
    /**
     * Preference key holding the maximum length of a typed chat message.
     */
    public static final String FRIENDLY_MSG_LENGTH = "friendly_msg_length";
}
