/*
 * Stores and reads app state in one private SharedPreferences file. Flags, numbers and strings are
 * stored directly, while objects, lists and maps are turned into JSON strings with Gson and parsed
 * back on every read. One instance is shared through getSharedInstance, which keeps whichever
 * context the first call supplies, and every accessor reopens the file through that context. JSON
 * getters return null when nothing has been stored, except the reported-post map and the
 * blocked-by set, which fall back to empty collections so their read-modify-write helpers can add
 * to them. Most writes use commit, which blocks until the data is on disk, while four flag setters
 * use apply.
 */
package com.welvirex.app.preferences;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welvirex.app.AppProperties;
import com.welvirex.app.MainActivity;
import com.welvirex.app.announcements.models.Announcement;
import com.welvirex.app.constants.Constants;
import com.welvirex.app.forum.models.UserModelWithImages;
import com.welvirex.app.groups.UserJoinedGroup;
import com.welvirex.app.groups.UsersGroups;
import com.welvirex.app.location.Group;
import com.welvirex.app.location.SelectLocationActivity;
import com.welvirex.app.location.UserLocation;
import com.welvirex.app.location.complexes.Complex;
import com.welvirex.app.main.BaseApplication;
import com.welvirex.app.news.models.GoogleRSS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Keeps no copies of stored values, so each getter sees whatever was last written through any
 * instance, since all instances use the same file name.
 */
public class WelviRexPreferences {

    /**
     * The lint warning is suppressed because a Context sits in a static field. The instance is
     * created once and never replaced here, so the first caller's context stays in use.
     */
    @SuppressLint("StaticFieldLeak")
    private static WelviRexPreferences mySharedInstance;

    /**
     * Used only to open the preferences file in getSharedPreferences.
     */
    private final Context context;

    private static final String HAS_COUNTRY_BEEN_CHOSEN = "hascountrybeenshown";

    SharedPreferences prefs;

    private static final String HAS_ONBOARDING_VIEWS_ALREADY_SHOWN_KEY = "hasOnboardingViewsAlreadyShown";
    private static final String HAS_USER_ADDED_PROFILE_IMAGE = "hasUserAddedProfilePic";
    private static final String HAS_APP_PROPERTIES_BEEN_SET = "hasAppPropertiesBeenSet";


    /**
     * Public, so separate instances can also be built; they still share data because the file name
     * is fixed.
     */
    public WelviRexPreferences(Context context) {
        this.context = context;
    }

    /**
     * Looked up on every call instead of being kept in a field. MODE_PRIVATE limits the file to
     * this app.
     */
    private SharedPreferences getSharedPreferences() {
        return context.getSharedPreferences(Constants.KHIN_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Builds the instance from BaseApplication's application context only if no instance exists;
     * if the Context overload ran first, that instance and its context are returned.
     */
    public static WelviRexPreferences getSharedInstance() {
        if (mySharedInstance == null) {
            mySharedInstance = new WelviRexPreferences(BaseApplication.Companion.getAppContext());
        }
        return mySharedInstance;
    }

    /**
     * The argument matters only when no instance exists yet; after that it is ignored and the
     * existing instance comes back.
     */
    public static WelviRexPreferences getSharedInstance(Context context) {
        if (mySharedInstance == null) {
            mySharedInstance = new WelviRexPreferences(context);
        }
        return mySharedInstance;
    }

    /**
     * Boxed Boolean, but never null, because getBoolean returns the false default when the key is
     * missing.
     */
    public Boolean hasOnboardingViewsAlreadyShown() {
        return getSharedPreferences().getBoolean(HAS_ONBOARDING_VIEWS_ALREADY_SHOWN_KEY, false);
    }

    public Boolean hasUserAddedProfileImage() {
        return getSharedPreferences().getBoolean(HAS_USER_ADDED_PROFILE_IMAGE, false);
    }

    /**
     * apply updates the in-memory values at once and writes to disk in the background. A null
     * argument throws when it is unboxed for putBoolean.
     */
    public void setUserHasAddedProfileImage(Boolean hasUserAddedProfileImage) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(HAS_USER_ADDED_PROFILE_IMAGE, hasUserAddedProfileImage);
        editor.apply();
    }

    public void setHasOnboardingViewsAlreadyShown(boolean hasOnboardingViewsAlreadyShown) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(HAS_ONBOARDING_VIEWS_ALREADY_SHOWN_KEY, hasOnboardingViewsAlreadyShown);
        editor.apply();
    }

    public void setCountryHasBeenChosen(boolean hasCountryBeenChosen) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(HAS_COUNTRY_BEEN_CHOSEN, hasCountryBeenChosen);
        editor.apply();
    }

    /**
     * commit blocks until written, and its boolean result is ignored. getChosenLocationArea trims
     * the value, so ' north ' reads back as 'north'.
     */
    public void setLocationArea(String chosenArea) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(Constants.PREFS_CHOSEN_LOCATION, chosenArea);
        editor.commit();
    }

    /**
     * The list is written as one JSON array that replaces any earlier one; passing null stores the
     * JSON null, which reads back as null.
     */
    public void saveSelectedAreaList(ArrayList<SelectLocationActivity.LocationChecked> list) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        Gson gson = new Gson();
        String jsonInString = gson.toJson(list);
        editor.putString(Constants.PREFS_SELECTED_LOCATION_LIST, jsonInString);
        editor.commit();
    }

    /**
     * The TypeToken keeps the element type so entries come back as LocationChecked objects, and
     * Gson builds an ArrayList for a List, which matches the return type. Gson gives null for the
     * empty default, so this is null when nothing has been saved.
     */
    public ArrayList<SelectLocationActivity.LocationChecked> getSelectAreaList() {
        Gson gson = new Gson();
        String jsonInString = getSharedPreferences().getString(Constants.PREFS_SELECTED_LOCATION_LIST, "");
        return gson.fromJson(jsonInString, new TypeToken<List<SelectLocationActivity.LocationChecked>>() {}.getType());
    }

    public String getChosenLocationArea() {
        String chosenArea = getSharedPreferences().getString(Constants.PREFS_CHOSEN_LOCATION, "");
        return chosenArea.trim();
    }

    /**
     * Read back by getChosenColor.
     */
    public void saveChosenColor(int chosenColor) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(Constants.PREFS_CHOSEN_COLOR, chosenColor);

        editor.commit();
    }

    /**
     * Falls back to world_networking when nothing has been saved; the trim also strips spaces from
     * a path given to saveRootPathForData.
     */
    public String getRootPathForData() {
        String rootPath = getSharedPreferences().getString(Constants.PREFS_DB_NODE, "world_networking");
        return rootPath.trim();
    }

    public void saveRootPathForData(String rootPath) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(Constants.PREFS_DB_NODE, rootPath);
        editor.commit();
    }

    /** Gets the user's email from the preferences */
    public String getUserEmail() {
        String userEmail = getSharedPreferences().getString(Constants.PREFS_USEREMAIL, "");
        // Saving null through putString removes the key, so this then returns an empty string
        // rather than throwing on trim.
        return userEmail.trim();
    }

    /** Gets the chosen color from the preferences */
    public int getChosenColor() {

        // 0 when nothing has been saved, so a stored color of 0 reads the same as no color at all.
        return getSharedPreferences().getInt(Constants.PREFS_CHOSEN_COLOR, 0);
    }

    /** Gets the new messages count from the preferences */
    public int getNewMessages() {

        return getSharedPreferences().getInt(Constants.PREFS_NEW_MESSAGES, 0);
    }

    /** Gets the user's name from the preferences */
    public String getUserName() {
        String userName = getSharedPreferences().getString(Constants.PREFS_USERNAME, "");
        return userName.trim();
    }

    /** Gets the user's uid from the preferences */
    public String getUid() {
        // Trimmed like most string getters here, so a uid saved as ' abc ' reads back as 'abc'.
        String uid = getSharedPreferences().getString(Constants.PREFS_UID, "");
        return uid.trim();
    }

    /**
     * Uses apply, so the flag is visible to readers at once but may reach disk only after this
     * returns.
     */
    public void setIsRegisteredUser(boolean isRegisteredUser) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(Constants.IS_REGISTERED_USER, isRegisteredUser);
        editor.apply();
    }

    /** Puts the user's name in the preferences */
    public void saveUserName(String userName) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(Constants.PREFS_USERNAME, userName);
        editor.commit();
    }

    /** Puts the new messages count in the preferences */
    public void saveNewMessages(int newMessages) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putInt(Constants.PREFS_NEW_MESSAGES, newMessages);

        editor.commit();
    }

    /** Puts the user's profile photo in the preferences */
    public void saveUserProfileImage(String photoUrl) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        // Read back untrimmed by getPhotoUrl.
        editor.putString(Constants.PREFS_PHOTOURL, photoUrl);
        editor.commit();
    }

    /**
     * Stored as JSON so that getFragmentType can rebuild the value from the string.
     */
    public void saveFragmentType(MainActivity.FragmentType fragmentType) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();

        Gson gson = new Gson();
        String jsonInString = gson.toJson(fragmentType);
        editor.putString(Constants.PREFS_FRAGMENTTYPE, jsonInString);
        editor.commit();
    }

    /**
     * Null when nothing has been saved.
     */
    public MainActivity.FragmentType getFragmentType() {
        Gson gson = new Gson();
        String jsonInString = getSharedPreferences().getString(Constants.PREFS_FRAGMENTTYPE, "");
        return gson.fromJson(jsonInString, MainActivity.FragmentType.class);

    }

    /**
     * The whole user object is stored as one JSON string, and each save replaces it entirely.
     */
    public void saveCurrentUserWithImage(UserModelWithImages userModel) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        Gson gson = new Gson();
        String jsonInString = gson.toJson(userModel);
        editor.putString(Constants.PREFS_CurrentUser, jsonInString);
        editor.commit();
    }
   /**
    * Builds a new object from JSON on every call, so changes to it are stored only when it is
    * passed back to saveCurrentUserWithImage.
    */
   public UserModelWithImages getCurrentUserWithImage() {
        Gson gson = new Gson();
        String jsonInString = getSharedPreferences().getString(Constants.PREFS_CurrentUser, "");
        return gson.fromJson(jsonInString, UserModelWithImages.class);

    }

    /** Puts the user's email in the preferences */
    public void saveUserEmail(String userEmail) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(Constants.PREFS_USEREMAIL, userEmail);
        editor.commit();
    }
    /** Puts the user's location in the preferences */
    public void saveUserLocation(String userLocation) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        // Stores a plain string, unlike saveUserLocationData, which stores a JSON object under
        // USER_LOCATION_DATA.
        editor.putString(Constants.USER_LOCATION, userLocation);
        editor.commit();
    }

    /**
     * Replaces any earlier list. getAnnouncementsList reads it through a TypeToken so that its
     * items are Announcement objects.
     */
    public void saveAnnouncementsList(List<Announcement> announcementList) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        Gson gson = new Gson();
        String jsonInString = gson.toJson(announcementList);
        editor.putString(Constants.ANNOUNCEMENT_LIST, jsonInString);
        editor.commit();
    }

    public List<Announcement> getAnnouncementsList() {
        Gson gson = new Gson();
        String jsonInString = getSharedPreferences().getString(Constants.ANNOUNCEMENT_LIST, "");
        return gson.fromJson(jsonInString, new TypeToken<List<Announcement>>(){}.getType());
    }

    /** Puts the user's location data in the preferences */
    public void saveUserLocationData(UserLocation locationData) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();

        Gson gson = new Gson();
        String jsonInString = gson.toJson(locationData);
        editor.putString(Constants.USER_LOCATION_DATA, jsonInString);
        editor.commit();
    }

    public void saveUid(String uid) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(Constants.PREFS_UID, uid);
        editor.commit();
    }

    /**
     * Stored as given; getFCMToken trims it and returns an empty string when none has been saved.
     */
    public void saveFCMToken(String token) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(Constants.PREFS_FCM_TOKEN, token);
        editor.commit();
    }

    /** Gets the fcm registration token from the preferences */
    public String getFCMToken() {
        String fcm_token = getSharedPreferences().getString(Constants.PREFS_FCM_TOKEN, "");
        return fcm_token.trim();
    }

    /**
     * False when the key is missing; nothing in this class writes it.
     */
    public Boolean stoppedByPhonecall() {
        return getSharedPreferences().getBoolean(Constants.STOPPEDBYPHONECALL, false);
    }

    /**
     * Removes the entry whose key is the given string itself. In this class only saveUserColor
     * writes under caller-chosen keys, using a country code; news items from
     * saveNewsItemsPerCountry sit under the fixed PREFS_NEWS_ITEMS key.
     */
    public void clearNewsItems(String country) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();

        editor.remove(country);
        editor.commit();
    }

    /**
     * Null when nothing has been saved.
     */
    public UserLocation getUserLocationData() {
        Gson gson = new Gson();
        String jsonInString = getSharedPreferences().getString(Constants.USER_LOCATION_DATA, "");
        return gson.fromJson(jsonInString, UserLocation.class);

    }

    /**
     * Not trimmed, unlike most string getters here; an empty string when no URL is stored.
     */
    public String getPhotoUrl() {
        return getSharedPreferences().getString(Constants.PREFS_PHOTOURL, "");
    }

    public HashMap<String, List<UserJoinedGroup>> getJoinedUserGroupByLocation() {
        Gson gson = new Gson();
        String jsonInString = getSharedPreferences().getString(Constants.PREFS_USER_JOINED_GROUPS, "");
        // Parsed with the full type, so the elements come back as UserJoinedGroup objects. An
        // empty or missing entry makes Gson return null.
        return gson.fromJson(jsonInString, new TypeToken<HashMap<String, List<UserJoinedGroup>>>(){}.getType());

    }

    /**
     * The map is stored whole, so changing one location means reading it with
     * getJoinedUserGroupByLocation, editing it and saving all of it.
     */
    public void saveJoinedUserGroupByLocation(HashMap<String, List<UserJoinedGroup>> map) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();

        Gson gson = new Gson();
        String jsonInString = gson.toJson(map);
        editor.putString(Constants.PREFS_USER_JOINED_GROUPS, jsonInString);
        editor.commit();
    }

    /**
     * Every country goes into one JSON object under one key, so saving a map with fewer countries
     * drops the others.
     */
    public void saveNewsItemsPerCountry(HashMap<String, ArrayList<GoogleRSS>> itemsPerCountry) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();

        Gson gson = new Gson();
        String jsonInString = gson.toJson(itemsPerCountry);
        editor.putString(Constants.PREFS_NEWS_ITEMS, jsonInString);
        editor.commit();
    }

    public HashMap<String, ArrayList<GoogleRSS>> getNewsItemsPerCountry() {
        Gson gson = new Gson();
        String jsonInString = getSharedPreferences().getString(Constants.PREFS_NEWS_ITEMS, "");
        // Parsed with the full type, so each country's list holds GoogleRSS objects. Null when
        // nothing has been saved.
        return gson.fromJson(jsonInString, new TypeToken<HashMap<String, ArrayList<GoogleRSS>>>(){}.getType());

    }

    /**
     * The country code is read as the preference key; see saveUserColor.
     */
    public HashMap<String, String> getUserColor(String countryCode) {
        Gson gson = new Gson();
        String jsonInString = getSharedPreferences().getString(countryCode, "");
        // Parsed with the raw HashMap class; null when nothing is stored under this country code.
        return gson.fromJson(jsonInString, HashMap.class);

    }

    public void saveUserColor(HashMap<String, String> userColor, String countryCode) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();

        Gson gson = new Gson();
        String jsonInString = gson.toJson(userColor);
        // The country code itself is the preference key, so it shares one namespace with every
        // fixed key in this file; a code equal to one of those keys would overwrite that entry.
        editor.putString(countryCode, jsonInString);
        editor.commit();
    }

    public List<Group> getGroupList() {
        Gson gson = new Gson();
        String jsonInString = getSharedPreferences().getString(Constants.PREFS_GROUP_LIST, "");
        return gson.fromJson(jsonInString, new TypeToken<List<Group>>(){}.getType());
    }

    /**
     * Each save replaces the whole stored list. getGroupList reads it through a TypeToken so that
     * elements are Group objects.
     */
    public void saveGroupList(List<Group> groupList) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();

        Gson gson = new Gson();
        String jsonInString = gson.toJson(groupList);
        editor.putString(Constants.PREFS_GROUP_LIST, jsonInString);
        editor.commit();
    }

    public List<Complex> getComplexList() {
        Gson gson = new Gson();
        String jsonInString = getSharedPreferences().getString(Constants.PREFS_COMPLEX_LIST, "");
        return gson.fromJson(jsonInString, new TypeToken<List<Complex>>(){}.getType());
    }

    public void saveComplexList(List<Complex> complexList) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();

        Gson gson = new Gson();
        String jsonInString = gson.toJson(complexList);
        editor.putString(Constants.PREFS_COMPLEX_LIST, jsonInString);
        editor.commit();
    }

    public void saveBlockedUsers(List<String> blockList) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();

        Gson gson = new Gson();
        String jsonInString = gson.toJson(blockList);
        editor.putString(Constants.PREFS_BLOCKED_LIST, jsonInString);
        editor.commit();
    }

    /**
     * Null, not an empty list, when nothing has been saved, so callers must check before
     * iterating.
     */
    public List<String> getBlockedUsers() {
        Gson gson = new Gson();
        String jsonInString = getSharedPreferences().getString(Constants.PREFS_BLOCKED_LIST, "");
        return gson.fromJson(jsonInString, new TypeToken<List<String>>(){}.getType());
    }

    /**
     * Stored as one JSON object that each save replaces; read back by getUsersGroups.
     */
    public void saveUsersGroups(UsersGroups userGroups) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();

        Gson gson = new Gson();
        String jsonInString = gson.toJson(userGroups);
        editor.putString(Constants.PREFS_USERS_GROUP_LIST, jsonInString);
        editor.commit();
    }

    /**
     * Read-modify-write: loads the stored map, adds the id as both key and value, and writes the
     * whole map back. Saving p1 twice still leaves the single entry {p1: p1}.
     */
    public void saveReportedPost(String postId) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();

        Gson gson = new Gson();
        // An empty map on first use, so the put never hits null.
        HashMap<String, String> savedPostHashMap = getSavedPostHashMap();
        savedPostHashMap.put(postId, postId);

        String jsonInString = gson.toJson(savedPostHashMap);
        editor.putString(Constants.PREFS_REPORTED_POSTS, jsonInString);
        editor.commit();
    }

    /**
     * Adds or removes userId in the stored set and rewrites the whole set. Adding an id already
     * present or removing an absent one leaves the set unchanged. A null toAdd throws when
     * unboxed.
     */
    public void saveUsersThatBlockedMe(String userId, Boolean toAdd) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();

        Gson gson = new Gson();
        HashSet<String> blockedUsers = getUsersThatBlockedMe();
        if(toAdd) {
            blockedUsers.add(userId);
        } else {
            blockedUsers.remove(userId);
        }
        String jsonInString = gson.toJson(blockedUsers);
        editor.putString(Constants.PREFS_USERS_BLOCKED_HASHMAP, jsonInString);
        editor.commit();
    }
    public HashSet<String> getUsersThatBlockedMe() {
        Gson gson = new Gson();
        String jsonInString = getSharedPreferences().getString(Constants.PREFS_USERS_BLOCKED_HASHMAP, "");
        // Parsed with the raw HashSet class; the stored JSON is an array of strings, so the
        // elements come back as strings.
        HashSet hashSet = gson.fromJson(jsonInString, HashSet.class);
        // A missing entry parses to null, so an empty set is returned instead. It is written only
        // when saveUsersThatBlockedMe runs.
        if(hashSet == null) {
            return new HashSet<>();
        }
        return hashSet;
    }
    /**
     * Reloads and parses the reported-post map on every call. The result is true only for ids
     * stored by saveReportedPost, which always gives an id itself as its non-null value.
     */
    public Boolean getWasPostReported(String postId) {
        if(getSavedPostHashMap().get(postId) == null) {
            return false;
        } else {
            return true;
        }
    }
    public HashMap<String, String> getSavedPostHashMap() {
        Gson gson = new Gson();
        String jsonInString = getSharedPreferences().getString(Constants.PREFS_REPORTED_POSTS, "");
        // Raw HashMap: the stored JSON object has string keys and values, so both come back as
        // strings.
        HashMap map = gson.fromJson(jsonInString, HashMap.class);
        if(map == null) {
            return new HashMap<>();
        } else {
            return map;
        }
    }
    /**
     * Null when nothing has been saved.
     */
    public UsersGroups getUsersGroups() {
        Gson gson = new Gson();
        String jsonInString = getSharedPreferences().getString(Constants.PREFS_USERS_GROUP_LIST, "");
        return gson.fromJson(jsonInString, UsersGroups.class);
    }
    public Complex getChosenComplex() {
        Gson gson = new Gson();
        String jsonInString = getSharedPreferences().getString(Constants.PREFS_CHOSEN_COMPLEX, "");
        return gson.fromJson(jsonInString, Complex.class);
    }

    public void saveChosenComplex(Complex complex) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();

        Gson gson = new Gson();
        String jsonInString = gson.toJson(complex);
        editor.putString(Constants.PREFS_CHOSEN_COMPLEX, jsonInString);
        editor.commit();
    }

    /**
     * Defaults to Networking and, unlike most string getters here, is not trimmed.
     */
    public String getChosenGroup() {
        String chosenGroup = getSharedPreferences().getString(Constants.PREFS_CHOSEN_GROUP, "Networking");
        return chosenGroup;
    }

    public void saveChosenGroup(String group) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();

        editor.putString(Constants.PREFS_CHOSEN_GROUP,group);
        editor.commit();
    }

    public boolean isUserAdmin() {
        return getSharedPreferences().getBoolean(Constants.PREFS_IS_USER_ADMIN, false);
    }

    /**
     * A null argument throws when unboxed for putBoolean.
     */
    public void saveIsUserAdmin(Boolean isUserAdmin) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putBoolean(Constants.PREFS_IS_USER_ADMIN, isUserAdmin);
        editor.commit();
    }

    /**
     * Uses commit like the save methods, so the properties are on disk when this returns.
     */
    public void setAppProperties(AppProperties appProperties) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        Gson gson = new Gson();
        String jsonInString = gson.toJson(appProperties);
        editor.putString(Constants.PREFS_APP_PROPERTIES, jsonInString);
        editor.commit();
    }

    /**
     * Null until setAppProperties has run; a new object is built from JSON on each call.
     */
    public AppProperties getAppProperties() {
        Gson gson = new Gson();
        String jsonInString = getSharedPreferences().getString(Constants.PREFS_APP_PROPERTIES, "");
        return gson.fromJson(jsonInString, AppProperties.class);
    }

}
