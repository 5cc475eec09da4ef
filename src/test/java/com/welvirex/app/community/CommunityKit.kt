package com.welvirex.app.community

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.welvirex.app.AppProperties
import com.welvirex.app.MainActivity
import com.welvirex.app.R
import com.welvirex.app.TestBackend
import com.welvirex.app.authentication.model.UserModel
import com.welvirex.app.community.models.Comment
import com.welvirex.app.community.models.UserPost
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.preferences.WelviRexPreferences
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream

/** What the Community tests share: data put in as the app or the console would, and the user's gestures. */
object CommunityKit {

    fun reset() {
        TestBackend.reset()
        TestBackend.collectRxErrors()
    }

    /** A new account with its users/<uid> record (signed in); accounts outlive a test, so each gets a new email. */
    fun user(name: String, photoUrl: String = "") = TestBackend.createUser(name, "u${System.nanoTime()}@example.com", photoUrl)

    fun prefs(): WelviRexPreferences = WelviRexPreferences.getSharedInstance()

    /** Signs in; also saves what sign-in caches (the user) and what the news tab saved (app properties). */
    fun signIn(uid: String, name: String): String {
        val root = TestBackend.signIn(uid, name)
        // A user stored without a photo caches "" instead of null.
        val photoUrl = TestBackend.get("users/$uid/photoUrl") as String? ?: ""
        prefs().saveCurrentUserWithImage(UserModelWithImages(UserModel(display_name = name, uid = uid, photoUrl = photoUrl), photoUrl))
        // Default app properties, standing where the news tab would have saved them.
        prefs().setAppProperties(AppProperties())
        return root
    }

    /**
     * Join values rise with position: for (bob, carl, dee) they are 1000, 1001 and 1002, so later
     * arguments count as newer members.
     */
    fun join(root: String, vararg uids: String) = uids.forEachIndexed { i, uid -> TestBackend.put("$root/members/$uid", 1000L + i) }

    /** Stores a post under a push key, as the app does; later posts get later keys. */
    fun post(root: String, uid: String, name: String, text: String, image: String = ""): String {
        // Push keys rise with time, which gives posts their newest-first order.
        val id = TestBackend.db("$root/posts").push().key!!
        TestBackend.put("$root/posts/$id", UserPost(uid, id, "", name, text, root, "2024-05-01 10:00:00", image))
        return id
    }

    fun comment(root: String, postId: String, uid: String, text: String): String {
        val id = TestBackend.db("$root/post_comments/$postId").push().key!!
        TestBackend.put("$root/post_comments/$postId/$id", Comment(postId, id, text, "", uid, "2024-05-01 11:00:00"))
        return id
    }

    /** An image file, as a gallery would hand it over. */
    fun imageFile(name: String = "picked.png"): File {
        val file = File(RuntimeEnvironment.getApplication().cacheDir, name)
        // An 8x8 PNG. PNG is lossless, so the quality 100 has no effect.
        FileOutputStream(file).use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** Opens the main screen on the Community tab, as after choosing the community. */
    fun openFeed(): MainActivity {
        // MainActivity reads this choice when it starts, so it must be saved before the activity
        // is built.
        prefs().saveFragmentType(MainActivity.FragmentType.CommunityFragmentType)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets the backend's first answers reach the screen before the test looks.
        TestBackend.idle()
        return main
    }

    fun rows(activity: Activity, listId: Int = R.id.postRecyclerView): List<View> {
        val list = activity.findViewById<RecyclerView>(listId)
        // Child order need not follow adapter order once rows are rebound, so rows are sorted by
        // adapter position. Only attached rows are returned.
        return (0 until list.childCount).map { list.getChildAt(it) }.sortedBy { list.getChildAdapterPosition(it) }
    }

    fun text(row: View, id: Int): String = row.findViewById<TextView>(id).text.toString()

    fun shown(row: View, id: Int) = row.findViewById<View>(id).visibility == View.VISIBLE

    fun postTexts(main: Activity) = rows(main).map { text(it, R.id.post_content) }

    /**
     * Throws unless exactly one row shows this text.
     */
    fun row(main: Activity, postText: String) = rows(main).single { text(it, R.id.post_content) == postText }

    fun click(view: View) {
        view.performClick()
        // Runs the backend writes and callbacks the click set off before the caller checks them.
        TestBackend.idle()
    }

    /** Answers the open confirmation dialog with its positive button and returns its message. */
    fun confirm(): String {
        // The cast fails if the latest dialog is not an AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestBackend.idle()
        return message
    }

    /** Taps the picker icon and hands back an image as the gallery would. */
    fun pickImage(activity: Activity, iconId: Int) {
        activity.findViewById<View>(iconId).performClick()
        // Takes the picker intent off the queue and answers it with a new image file.
        val pick = shadowOf(activity).nextStartedActivity
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(imageFile())))
        TestBackend.idle()
    }

    /** Hands the result of the activity the main screen started back to it. */
    fun returnTo(main: Activity, started: Intent, finished: Activity) {
        // Passes on the finished activity's own result code and data.
        shadowOf(main).receiveResult(started, shadowOf(finished).resultCode, shadowOf(finished).resultIntent)
        TestBackend.idle()
    }

    /** Drags the feed down and lets the spinner's animation run, frame by frame. */
    fun pullToRefresh(main: Activity) {
        val layout = main.findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)
        val t = SystemClock.uptimeMillis()
        val x = layout.width / 2f
        // Down at y 20, ten moves of 80 px each (to y 820), then up at 110 ms: an 800 px drag.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20f, 0))
        for (k in 1..10) layout.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, x, 20f + k * 80, 0))
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, 820f, 0))
        // Nothing draws frames here, so the spinner's move into place is ended by hand; its end starts the refresh.
        val spinner = (0 until layout.childCount).map { layout.getChildAt(it) }.single { it is ImageView }
        // onAnimationEnd is protected in View, so it is reached by reflection.
        View::class.java.getDeclaredMethod("onAnimationEnd").apply { isAccessible = true }.invoke(spinner)
        TestBackend.idle()
    }
}
