/*
 * Static helpers that mostly read the shared WelviRexPreferences instance. The path helpers build
 * and rewrite lowercase, underscore-joined root paths made of location segments followed by a
 * group name. buildRootPathForData creates such a path, and getBaseRoot strips its last segment.
 * getRootPathData then appends a group to that base, and switchRootPathForData swaps the last
 * segment in one step. The other members fetch the FCM token asynchronously, check block lists,
 * sum activity points, keep a per-user colour map per country, download bitmaps and show a Yes/No
 * dialog.
 */
package com.welvirex.app.utils

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.welvirex.app.MainActivity
import com.welvirex.app.R
import com.welvirex.app.dashboard.AppNames
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.groups.UserJoinedGroup
import com.welvirex.app.leaderboard.ActivityPoint
import com.welvirex.app.location.AreaSelectedType
import com.welvirex.app.location.SelectLocationActivity
import com.welvirex.app.location.UserLocation
import com.welvirex.app.preferences.WelviRexPreferences
import java.io.IOException
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar
import java.util.Locale

object WelviRexUtils {
    @JvmStatic
    fun usernameFromEmail(email: String): String {
        return if (email.contains("@")) {
            email.split("@".toRegex()).toTypedArray()[0]
        } else email
    }

    @JvmStatic
    fun getGroupAndLocation(): String {
        // Joins the stored group and location area with "_", for example "Runners" and "City" give
        // "Runners_City".
        return WelviRexPreferences.getSharedInstance().chosenGroup + "_" + WelviRexPreferences.getSharedInstance().chosenLocationArea
    }

    fun getNamePathFromWords(groupName: String): String {
        return groupName
    }

    @JvmStatic
    fun getStringLocation(userLocation: UserLocation): String {
        return userLocation.city + ", " + userLocation.state + ", " + userLocation.country
    }

    @JvmStatic
    fun buildRootPathForData(selectedLocation: SelectLocationActivity.LocationChecked, userlocation: UserLocation): String {
        val chosenGroup = WelviRexPreferences.getSharedInstance().chosenGroup
        return when (selectedLocation.areaType) {
            AreaSelectedType.World -> ("world_" + chosenGroup).lowercase(Locale.getDefault())
            AreaSelectedType.Country -> ("world_" + userlocation.country + "_" + chosenGroup).lowercase(Locale.getDefault()).trim()
            AreaSelectedType.State -> ("world_" + userlocation.country + "_" + userlocation.state + "_" + chosenGroup).lowercase(Locale.getDefault()).trim()
            AreaSelectedType.City -> ("world_" + userlocation.country + "_" + userlocation.state + "_" + userlocation.city + "_" + chosenGroup).lowercase(Locale.getDefault()).trim()
            else -> ("world_" + chosenGroup).lowercase(Locale.getDefault())
        }
    }

    fun goToDashBoard(context: Context) {
        val newIntent = Intent(context, MainActivity::class.java)
        (context as Activity).finish()
        context.startActivity(newIntent)
    }

    // Keeps every segment but the last one and appends the new group
    fun switchRootPathForData(rootPathForData: String, group: String): String {
        var newPath = ""
        val segments = rootPathForData.split("_")
        // The range 0..size-2 copies every segment except the last, so "world_us_runners" with
        // group "hikers" gives "world_us_hikers". An input without "_" has one segment, the loop
        // is empty and the result is just the group.
        for (i in 0..segments.size - 2) newPath += segments[i] + "_"
        newPath += group
        return newPath.lowercase(Locale.getDefault())
    }

    @JvmStatic
    fun getGroupName(context: Context): String {
        // The branch depends on the app_name string resource matching the enum constant name.
        // Under MyComplex, the chosen complex name replaces the chosen group.
        return if (context.getString(R.string.app_name) == AppNames.MyComplex.name) {
            WelviRexPreferences.getSharedInstance().chosenComplex.name.lowercase(Locale.getDefault())
        } else WelviRexPreferences.getSharedInstance().chosenGroup.lowercase(Locale.getDefault())
    }

    @JvmStatic
    fun getMessagingToken() {
        // The token arrives asynchronously, so this returns before anything is saved. On failure,
        // the warning is logged and the stored token stays as it was.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                Log.w("FCM", "Fetching FCM registration token failed", task.exception)
                return@addOnCompleteListener
            }

            // Get new FCM registration token
            val token = task.result

            WelviRexPreferences.getSharedInstance().saveFCMToken(token)

        }
    }

    @JvmStatic
    fun getRootPathData(baseRootPath: String, userJoinedGroup: UserJoinedGroup): String {
        // baseRootPath is expected to already end in "_", as getBaseRoot returns it. Only the
        // group name is lowercased here.
        return baseRootPath + userJoinedGroup.group.name.lowercase(Locale.getDefault())
    }

    // Drops the last segment, keeping the trailing separator
    @JvmStatic
    fun getBaseRoot(rootPathForData: String): String {
        // For example, "world_us_runners" gives "world_us_", and input with no "_" gives an empty
        // string.
        var newPath = ""
        val segments = rootPathForData.split("_".toRegex()).toTypedArray()
        for (i in 0..segments.size - 2) newPath += segments[i] + "_"
        return newPath
    }

    @JvmStatic
    fun getSaveUserJoinedGroup(baseRootPath: String): List<UserJoinedGroup> {
        var savedUserJoinedGroups = WelviRexPreferences.getSharedInstance()?.joinedUserGroupByLocation
        var joinedGroups: List<UserJoinedGroup>? = null
        // A freshly created map has no keys, so this branch always yields an empty list.
        if (savedUserJoinedGroups == null) {
            savedUserJoinedGroups = HashMap()
            joinedGroups = if (!savedUserJoinedGroups.containsKey(baseRootPath)) {
                ArrayList()
            } else {
                savedUserJoinedGroups[baseRootPath]
            }
        } else {
            // Stores the looked-up list in joinedGroups, then replaces a missing entry with an
            // empty list.
            if (savedUserJoinedGroups[baseRootPath].also { joinedGroups = it } == null) {
                joinedGroups = ArrayList()
            }
        }

        // The Gson round trip returns a newly built list instead of the one held in the map. The
        // cast is unchecked.
        val listType = object : TypeToken<List<UserJoinedGroup>>() {}.type
        return GsonBuilder().create()
                .fromJson<Any>(Gson().toJson(joinedGroups), listType) as List<UserJoinedGroup>
    }

    /**
     * The cast to T is unchecked, so a T that does not match typeToken fails only where the caller
     * uses the result.
     */
    fun <T> parseArray(json: String, typeToken: Type): T {
        return GsonBuilder().create().fromJson(json, typeToken)
    }

    @JvmStatic
    fun checkIfUserIsBlockedByMe(userId: String): Boolean {
        val blockedUsers = WelviRexPreferences.getSharedInstance().blockedUsers
        // A null or empty block list means nobody is blocked. Otherwise the result is true when
        // any entry equals userId.
        if (blockedUsers != null && blockedUsers.isNotEmpty()) {
            val matches = blockedUsers.filter { blockedId: String -> blockedId == userId }
            return matches.isNotEmpty()
        }
        return false
    }

    @JvmStatic
    fun getBitmapFromURL(src: String?): Bitmap? {
        return try {
            val url = URL(src)
            // The connection is wrapped by Firebase Performance for network tracing. This call
            // blocks, so it must run off the Android main thread.
            val connection = FirebasePerfUrlConnection.instrument(url.openConnection()) as HttpURLConnection
            connection.doInput = true
            connection.connect()
            val input = connection.inputStream
            // decodeStream returns null when the bytes are not an image. Any IOException,
            // including a malformed URL, also yields null.
            BitmapFactory.decodeStream(input)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    @JvmStatic
    fun checkIfUserBlockedMe(userId: String): Boolean {
        val usersThatBlockedYou = WelviRexPreferences.getSharedInstance().usersThatBlockedMe
        return usersThatBlockedYou.contains(userId)
    }

    @JvmStatic
    fun getCurrentPeriod(): String {
        val calendar = Calendar.getInstance()
        // Calendar.MONTH is zero-based, so March of year Y produces "2_Y".
        val month = calendar[Calendar.MONTH]
        val year = calendar[Calendar.YEAR]
        return "${month}_$year"
    }

    @JvmStatic
    fun getMemberPoints(userPoints: List<ActivityPoint>): String {
        var points = 0
        if (userPoints.isNotEmpty()) {
            for (i in userPoints.indices) {
                // Sums actionValue over all entries, so values 5 and 10 give "15pts" and an empty
                // list gives "0pts".
                points += userPoints[i].actionValue
            }
        }
        return "${points}pts"
    }

    /**
     * Same sum as getMemberPoints, returned as an Int without the "pts" suffix.
     */
    fun getMemberPointsNumerical(userPoints: List<ActivityPoint>): Int {
        var points = 0
        if (userPoints.isNotEmpty()) {
            for (i in userPoints.indices) {
                points += userPoints[i].actionValue
            }
        }
        return points
    }

    fun getBaseTitle(urlPaths: List<String>): String {
        // When the last element is empty, as after splitting a URL with a trailing slash, the one
        // before it is used. The list therefore needs at least two elements in that case.
        return if (urlPaths[urlPaths.size - 1] != null && urlPaths[urlPaths.size - 1].isNotEmpty()) {
            urlPaths[urlPaths.size - 1]
        } else
            urlPaths[urlPaths.size - 2]
    }

    fun getChosenGroupTitle(context: Context): String {
        return if (context.getString(R.string.app_name) == AppNames.MyComplex.name) {
            val chosenComplex = WelviRexPreferences.getSharedInstance().chosenComplex.name
            val chosenGroup = WelviRexPreferences.getSharedInstance().chosenGroup
            "$chosenComplex ($chosenGroup)"
        } else {
            val chosenGroup = WelviRexPreferences.getSharedInstance().chosenGroup
            var chosenLocation = WelviRexPreferences.getSharedInstance().chosenLocationArea
            // "Everyone" in any case is shown as "World", so "everyone" with group "Runners"
            // becomes "World (Runners)".
            chosenLocation = if (chosenLocation.equals("Everyone", ignoreCase = true)) "World" else chosenLocation
            "$chosenLocation ($chosenGroup)"
        }
    }

    val currentMonth: String get() {
        val calendar = Calendar.getInstance()
        // Returns the full month name in the device locale.
        return calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault())
    }

    @JvmStatic
    fun getUserColor(item: UserModelWithImages, context: Context): Int {
        // A random colour is picked first and returned whenever no stored colour exists for this
        // user.
        var userColor: Int = ColorPicker.pickRandomColor()
        val preferences = WelviRexPreferences(context)
        val countryCode: String? = preferences.getUserLocationData().countryCode
        val usersColor: HashMap<String, String>? = preferences.getUserColor(countryCode)
        // If no colour map exists for the country, nothing is saved and every call returns a new
        // random colour.
        if (usersColor != null) {
            val existingColor = usersColor[item.userModel.uid]
            // A missing entry or "0" is replaced by the new random colour and persisted under the
            // user's uid for this country code.
            if (existingColor == null || existingColor.equals("0", ignoreCase = true)) {
                usersColor.remove(item.userModel.uid)
                usersColor[item.userModel.uid] = userColor.toString()
                preferences.saveUserColor(usersColor, countryCode)
            } else {
                // Stored values must be integer strings, or toInt throws NumberFormatException.
                userColor = existingColor.toInt()
            }
        }
        return userColor
    }

    @JvmStatic
    fun showAlertDialog(context: Context, message: String, positiveButtonClickListener: () -> Unit) {
        val builder = MaterialAlertDialogBuilder(context)
        // The dialog cannot be dismissed by back or outside taps, so it closes only through a
        // button. Yes runs the callback and No just cancels.
        builder
                .setMessage(message) .setCancelable(false).setPositiveButton(context.getString(R.string.location_yes)) { _, _ -> positiveButtonClickListener.invoke() }
                .setNegativeButton(context.getString(R.string.location_no)) { dialog: DialogInterface, _: Int -> dialog.cancel() }
                .show()
    }
}
