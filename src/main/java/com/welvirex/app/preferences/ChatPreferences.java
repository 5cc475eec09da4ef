/*
 * Singleton wrapper over a private SharedPreferences file storing the chat user name and a
 * subscription flag. Each call reopens the file through the context held by the shared instance.
 */
package com.welvirex.app.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvirex.app.constants.Constants;
import com.welvirex.app.main.BaseApplication;

public class ChatPreferences {
    private final Context context;
    SharedPreferences prefs;
    private static ChatPreferences sSharedInstance;
    public ChatPreferences(Context context) {
        this.context = context;
    }

    private SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(Constants.CHAT_PREFERENCES, Context.MODE_PRIVATE);
    }

    public static ChatPreferences getSharedInstance() {
        // Whichever overload runs first fixes the context; contexts passed on later calls are
        // ignored.
        if (sSharedInstance == null) {
            sSharedInstance = new ChatPreferences(BaseApplication.Companion.getAppContext());
        }
        return sSharedInstance;
    }

    public static ChatPreferences getSharedInstance(Context context) {
        if (sSharedInstance == null) {
            sSharedInstance = new ChatPreferences(context);
        }
        return sSharedInstance;
    }

    public void saveUserName(String name){
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(Constants.PREFS_USERNAME, name);
        // commit() writes synchronously and blocks until saved, while saveSubscribeStatus uses
        // apply(), which writes in the background.
        editor.commit();
    }

    public void saveSubscribeStatus(Boolean status){
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        // A null status throws NullPointerException on unboxing.
        editor.putBoolean(Constants.USER_HAS_SUBSCRIBED, status);
        editor.apply();
    }

    public Boolean getSubscribeStatus(){
        SharedPreferences preferences = getSharedPreferences();
        // Returns false when nothing has been saved yet.
        return preferences.getBoolean(Constants.USER_HAS_SUBSCRIBED, false);
    }
}
