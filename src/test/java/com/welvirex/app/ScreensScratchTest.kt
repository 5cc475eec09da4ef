package com.welvirex.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.welvirex.app.announcements.AnnouncementDetailActivity
import com.welvirex.app.announcements.addannouncement.AddAnnouncementActivity
import com.welvirex.app.announcements.models.Announcement
import com.welvirex.app.authentication.SigninActivity
import com.welvirex.app.authentication.SignupActivity
import com.welvirex.app.community.AddPostActivity
import com.welvirex.app.location.SelectLocationActivity
import com.welvirex.app.location.complexes.SelectComplexLocationActivity
import com.welvirex.app.news.NewsWebViewActivity
import com.welvirex.app.news.models.GoogleRSS
import com.welvirex.app.onBoardingViews.OnBoardingPagerActivity
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.profile.EditProfileActivity
import com.welvirex.app.profile.ProfileFieldName
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ScreensScratchTest {
    private fun idle() { repeat(5) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) } }
    private fun <T : Activity> start(c: Class<T>, i: Intent = Intent(RuntimeEnvironment.getApplication(), c)): T {
        val a = Robolectric.buildActivity(c, i).setup().get(); idle(); return a
    }
    private fun next(a: Activity) = shadowOf(a).nextStartedActivity?.component?.className

    @Test
    fun flow() {
        val prefs = WelviRexPreferences.getSharedInstance(RuntimeEnvironment.getApplication())
        var a: Activity = start(SigninActivity::class.java)
        println("first start -> " + next(a) + " finishing=" + a.isFinishing)
        prefs.setHasOnboardingViewsAlreadyShown(true)
        FirebaseAuth.getInstance().signOut()
        val s = start(SigninActivity::class.java)
        s.findViewById<EditText>(R.id.signin_email_editText).setText("bad")
        s.findViewById<Button>(R.id.signin_button).performClick(); idle()
        println("bad email error=" + s.findViewById<EditText>(R.id.signin_email_editText).error + " next=" + next(s))
        s.findViewById<EditText>(R.id.signin_email_editText).setText("a@b.com")
        s.findViewById<Button>(R.id.signin_button).performClick(); idle()
        println("empty pw error=" + s.findViewById<EditText>(R.id.signin_password_editText).error)
        s.findViewById<EditText>(R.id.signin_password_editText).setText("secret1")
        s.findViewById<Button>(R.id.signin_button).performClick(); idle()
        println("no account toast=" + ShadowToast.getTextOfLatestToast() + " next=" + next(s))
        // sign-up
        val up = start(SignupActivity::class.java)
        up.findViewById<EditText>(R.id.display_name_editText).setText("Ann Lee")
        up.findViewById<EditText>(R.id.username_editText).setText("a@b.com")
        up.findViewById<EditText>(R.id.edittext_password).setText("secret1")
        up.findViewById<Button>(R.id.email_sign_up_button).performClick(); idle()
        println("signup -> " + next(up) + " finishing=" + up.isFinishing + " cached=" + prefs.currentUserWithImage?.userModel?.display_name)
        FirebaseAuth.getInstance().signOut()
        val s2 = start(SigninActivity::class.java)
        s2.findViewById<EditText>(R.id.signin_email_editText).setText("a@b.com")
        s2.findViewById<EditText>(R.id.signin_password_editText).setText("secret1")
        s2.findViewById<Button>(R.id.signin_button).performClick(); idle()
        println("signin -> " + next(s2) + " uid=" + prefs.uid + " name=" + prefs.userName + " email=" + prefs.userEmail)
        // location
        FirebaseDatabase.getInstance().getReference("groups/0").setValue(mapOf("name" to "Cats", "id" to 1, "members" to 3, "image_name" to "cats"))
        idle()
        val loc = start(SelectLocationActivity::class.java)
        val areas = loc.findViewById<RecyclerView>(R.id.select_location_area_list)
        areas.measure(0, 0); areas.layout(0, 0, 1000, 2000)
        println("areas=" + areas.adapter?.itemCount + " groups=" + loc.findViewById<RecyclerView>(R.id.select_location_group_list).adapter?.itemCount)
        println("group title=" + loc.findViewById<TextView>(R.id.select_location_group_title).text)
        loc.areas[1].let { st -> loc.areas.forEach { it.checked = it === st } }
        loc.findViewById<Button>(R.id.select_location_confirm).performClick(); idle()
        println("confirm -> " + next(loc) + " root=" + prefs.rootPathForData + " area=" + prefs.chosenLocationArea + " loc=" + prefs.userLocationData)
        // signed-in restart
        val s3 = start(SigninActivity::class.java)
        println("signed-in start -> " + next(s3))
        // add post
        val post = start(AddPostActivity::class.java, Intent(RuntimeEnvironment.getApplication(), AddPostActivity::class.java).putExtra(AddPostActivity.USER_IMAGE, ""))
        post.findViewById<Button>(R.id.add_post_send_button).performClick(); idle()
        println("empty post error=" + post.findViewById<EditText>(R.id.add_post_editText).error)
        post.findViewById<EditText>(R.id.add_post_editText).setText("Hello")
        post.findViewById<Button>(R.id.add_post_send_button).performClick(); idle()
        println("post finishing=" + post.isFinishing + " result=" + shadowOf(post).resultCode)
        // edit profile
        val ei = Intent(RuntimeEnvironment.getApplication(), EditProfileActivity::class.java)
            .putExtra(EditProfileActivity.EDIT_PROFILE_TEXT, "Old" as CharSequence)
            .putExtra(EditProfileActivity.EDIT_PROFILE_TITLE, "Edit name")
            .putExtra(EditProfileActivity.EDIT_PROFILE_FIELD_NAME, ProfileFieldName.DISPLAYNAME.fieldname)
        val ed = start(EditProfileActivity::class.java, ei)
        println("edit text=" + ed.findViewById<EditText>(R.id.edit_profile_editText).text + " title=" + ed.title)
        ed.findViewById<EditText>(R.id.edit_profile_editText).setText("Ann B")
        ed.findViewById<Button>(R.id.edit_profile_save_button).performClick(); idle()
        println("edit finishing=" + ed.isFinishing + " result=" + shadowOf(ed).resultIntent?.getStringExtra("textToUpdate"))
        // announcements
        val det = start(AnnouncementDetailActivity::class.java, Intent(RuntimeEnvironment.getApplication(), AnnouncementDetailActivity::class.java)
            .putExtra("announcement_item", Announcement(title = "T1", text = "Body", imageUrl = "file:///x.png")))
        println("detail=" + det.findViewById<TextView>(R.id.announcement_detail_title).text + "/" + det.findViewById<TextView>(R.id.announcement_detail_text).text)
        det.findViewById<android.widget.ImageView>(R.id.announcement_detail_image).performClick()
        println("detail image -> " + next(det))
        val add = start(AddAnnouncementActivity::class.java)
        add.findViewById<Button>(R.id.add_announcement_submit).performClick(); idle()
        println("empty title error=" + add.findViewById<EditText>(R.id.add_announcement_title).error)
        add.findViewById<EditText>(R.id.add_announcement_title).setText("News")
        add.findViewById<Button>(R.id.add_announcement_submit).performClick(); idle()
        println("add finishing=" + add.isFinishing)
        val news = start(NewsWebViewActivity::class.java, Intent(RuntimeEnvironment.getApplication(), NewsWebViewActivity::class.java)
            .putExtra(NewsWebViewActivity.NEWS_URL, GoogleRSS(title = "N", url = "https://example.com")))
        println("news url=" + shadowOf(news.findViewById<android.webkit.WebView>(R.id.news_webView)).lastLoadedUrl)
        FirebaseDatabase.getInstance().getReference("complexes/0").setValue(mapOf("id" to "c1", "name" to "Oak Court", "address" to "1 Main St"))
        val cx = start(SelectComplexLocationActivity::class.java)
        val cl = cx.findViewById<RecyclerView>(R.id.select_complex_list)
        println("complexes=" + cl.adapter?.itemCount)
        // main
        val main = start(MainActivity::class.java)
        println("main ok " + main.title)
    }
}
