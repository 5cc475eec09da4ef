package com.welvirex.app

import android.os.Looper
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.welvirex.app.authentication.model.UserModel
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.location.AreaSelectedType
import com.welvirex.app.location.SelectLocationActivity
import com.welvirex.app.location.UserLocation
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.utils.WelviRexUtils
import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf

/**
 * Test fixture: the backend stand-ins keep their data for the life of the process and Robolectric keeps
 * the app's statics between tests, so each test starts from an empty backend, no signed-in user and
 * fresh preferences. Data is put in through the same APIs the Firebase console or the app would use.
 */
object TestBackend {

    /**
     * Every account shares one password, so an e-mail alone is enough to sign in again.
     */
    const val PASSWORD = "secret123"
    val location = UserLocation("Oakland", "California", "United States", "US")
    const val GROUP = "Networking"

    /** Empties the database, signs out and runs the app's io work on the calling thread. */
    fun reset() {
        // Io work runs on the calling thread, so its results are there when idle() returns.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // Null restores the default handler, dropping any collector a previous test left.
        RxJavaPlugins.setErrorHandler(null)
        FirebaseAuth.getInstance().signOut()
        FirebaseDatabase.getInstance().reference.removeValue()
        // Clears the private static singleton so getSharedInstance() builds fresh preferences; the
        // field name must match.
        WelviRexPreferences::class.java.getDeclaredField("mySharedInstance").apply { isAccessible = true }.set(null, null)
        idle()
    }

    /** Runs everything queued on the main thread, including what the backend posts while it runs. */
    fun idle() {
        // Three rounds cover callbacks that post more work; a longer chain needs another idle().
        repeat(3) { shadowOf(Looper.getMainLooper()).idle() }
    }

    /** Rx errors nothing handles; on a device each one ends the app. */
    private val rxErrors = mutableListOf<Throwable>()

    /** From here on, errors that no subscriber handles are kept for assertNoRxErrors. */
    fun collectRxErrors() {
        rxErrors.clear()
        // Replaces the default, which passes each error to the thread's uncaught-exception
        // handler.
        RxJavaPlugins.setErrorHandler { rxErrors.add(it) }
    }

    fun assertNoRxErrors() {
        // Reset before asserting, so a failure leaves no collector installed.
        RxJavaPlugins.setErrorHandler(null)
        assertEquals(emptyList<Throwable>(), rxErrors)
    }

    /** Switches the main screen's tab at once, before the backend's queued answers run. */
    fun switchTab(main: MainActivity, tab: Int) {
        main.bottomNavigationView.selectedItemId = tab
        // Runs the fragment change now without idling the looper, so the backend answers already
        // queued arrive after the switch.
        main.supportFragmentManager.executePendingTransactions()
    }

    fun db(path: String) = FirebaseDatabase.getInstance().getReference(path)

    /** Puts a value in the database, as the Firebase console would. */
    fun put(path: String, value: Any?) {
        // idle() lets the write and the listeners it triggers finish.
        db(path).setValue(value)
        idle()
    }

    fun get(path: String): Any? {
        var value: Any? = null
        // value stays null if nothing is stored at the path or the read is cancelled.
        db(path).addListenerForSingleValueEvent(object : com.google.firebase.database.ValueEventListener {
            override fun onDataChange(snapshot: com.google.firebase.database.DataSnapshot) { value = snapshot.value }
            override fun onCancelled(error: com.google.firebase.database.DatabaseError) {}
        })
        idle()
        return value
    }

    /** Creates an account and its users/<uid> record; the account stays signed in. Returns the uid. */
    fun createUser(name: String, email: String = name.lowercase().replace(' ', '.') + "@example.com", photoUrl: String = ""): String {
        // Signed out first, so currentUser after the create call is this account or null.
        FirebaseAuth.getInstance().signOut()
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, PASSWORD)
        idle()
        // Accounts outlive reset(): an e-mail made by an earlier test signs in instead.
        if (FirebaseAuth.getInstance().currentUser == null) FirebaseAuth.getInstance().signInWithEmailAndPassword(email, PASSWORD)
        idle()
        // Fails here if neither creating nor signing in worked.
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        put("users/$uid", UserModel(display_name = name, firstname = name.substringBefore(' '), uid = uid, photoUrl = photoUrl,
            email = email, city = location.city, state = location.state, country = location.country, userLocation = location))
        return uid
    }

    /** Signs in as the given account and saves what sign-in and the community choice save. Returns the root path. */
    fun signIn(uid: String, name: String, areaType: AreaSelectedType = AreaSelectedType.City): String {
        // The account must have a users/<uid> record with an e-mail, as createUser writes.
        val email = get("users/$uid/email") as String
        FirebaseAuth.getInstance().signOut()
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, PASSWORD)
        idle()
        val prefs = WelviRexPreferences.getSharedInstance()
        prefs.setHasOnboardingViewsAlreadyShown(true)
        prefs.saveUid(uid)
        prefs.saveUserEmail(email)
        prefs.saveUserName(name)
        // A missing photoUrl is saved as "".
        prefs.saveCurrentUserWithImage(UserModelWithImages(UserModel(display_name = name, uid = uid, email = email), get("users/$uid/photoUrl") as String? ?: ""))
        prefs.saveUserLocationData(location)
        prefs.saveChosenGroup(GROUP)
        val root = WelviRexUtils.buildRootPathForData(SelectLocationActivity.LocationChecked(true, location.city!!, areaType), location)
        prefs.setLocationArea(location.city)
        prefs.saveRootPathForData(root)
        return root
    }
}
