package com.welvirex.app.member

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.welvirex.app.MainActivity
import com.welvirex.app.R
import com.welvirex.app.TestBackend
import com.welvirex.app.authentication.model.UserModel
import com.welvirex.app.forum.PMActivity
import com.welvirex.app.forum.models.FriendlyMessage
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.leaderboard.ActivityPoint
import com.welvirex.app.member.list.MemberListActivity
import com.welvirex.app.memberprofile.MemberProfileActivity
import com.welvirex.app.blockedusers.ViewBlockUsersActivity
import com.welvirex.app.messages.MessagesActivity
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.utils.Utils
import com.welvirex.app.utils.WelviRexUtils
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class J10ScratchTest {
    @Before fun setUp() = TestBackend.reset()

    private fun texts(v: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (v.visibility != View.VISIBLE) return out
        if (v is TextView && v.text.isNotBlank()) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }
    private fun user(name: String) = TestBackend.createUser(name, email = name.lowercase().replace(" ", ".") + java.util.UUID.randomUUID() + "@example.com")
    val state = "world_united states_california_networking"

    private fun openList(): MemberListActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestBackend.idle()
        shadowOf(main).clickMenuItem(R.id.action_members)
        val list = Robolectric.buildActivity(MemberListActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        TestBackend.idle()
        return list
    }

    @Test fun paging() {
        val ann = user("Ann Lee")
        TestBackend.signIn(ann, "Ann Lee")
        for (i in 10..70) {
            TestBackend.put("users/u$i", UserModel(display_name = "User $i", uid = "u$i", city = "Oakland", state = "California"))
            TestBackend.put("$state/members/u$i", 1000L + i)
        }
        val list = openList()
        val rv = list.findViewById<RecyclerView>(R.id.matches_gridview)
        val names = { (list.findViewById<RecyclerView>(R.id.matches_gridview).adapter as com.welvirex.app.member.list.MemberAdapter).users.map { it.userModel.display_name } }
        println("P1 ${rv.adapter?.itemCount} children ${rv.childCount} ${names()}")
        repeat(10) { rv.scrollBy(0, 300) }; TestBackend.idle()
        println("P2 ${rv.adapter?.itemCount} ${names()}")
        rv.scrollToPosition(rv.adapter!!.itemCount - 1); TestBackend.idle()
        println("P3 ${rv.adapter?.itemCount} ${names().size} distinct ${names().toSet().size}")
    }

    @Test fun emptyArea() {
        val ann = user("Ann Lee")
        TestBackend.signIn(ann, "Ann Lee")
        val list = openList()
        println("EMPTY texts ${texts(list.window.decorView)} pb ${list.findViewById<View>(R.id.groupchat_loading_spinner).visibility}")
    }

    @Test fun noLocation() {
        val ann = user("Ann Lee")
        TestBackend.signIn(ann, "Ann Lee")
        WelviRexPreferences.getSharedInstance().saveUserLocationData(null)
        try {
            val list = Robolectric.buildActivity(MemberListActivity::class.java).setup().get()
            TestBackend.idle()
            println("NOLOC texts ${texts(list.window.decorView)}")
        } catch (e: Throwable) { println("NOLOC threw $e") }
    }

    @Test fun profileBlockPm() {
        val bob = user("Bob Stone")
        val ann = user("Ann Lee")
        TestBackend.signIn(ann, "Ann Lee")
        WelviRexPreferences.getSharedInstance().saveCurrentUserWithImage(UserModelWithImages(TestBackend.db("x").let { UserModel(display_name = "Ann Lee", uid = ann) }, ""))
        TestBackend.put("users/$bob/profile_description", "Gardener")
        TestBackend.put("users/$bob/instagram_handle", "@bob")
        TestBackend.put("$state/members/$bob", 1000L)
        TestBackend.put("activity_points/${WelviRexUtils.getCurrentPeriod()}/$bob/a1", ActivityPoint(bob, "t", "Like", 5, ""))
        val list = openList()
        val rv = list.findViewById<RecyclerView>(R.id.matches_gridview)
        println("LIST ${texts(rv)}")
        rv.getChildAt(0).performClick()
        val pi = shadowOf(list).nextStartedActivityForResult
        println("PI $pi")
        val prof = Robolectric.buildActivity(MemberProfileActivity::class.java, pi.intent).setup().get()
        TestBackend.idle()
        println("PROF ${texts(prof.window.decorView)} msgEnabled ${prof.findViewById<View>(R.id.member_messageme).isEnabled}")
        prof.findViewById<View>(R.id.member_user_image).performClick()
        println("IMG next ${shadowOf(prof).nextStartedActivity}")
        prof.findViewById<View>(R.id.member_messageme).performClick()
        val pmIntent = shadowOf(prof).nextStartedActivity
        println("PM intent $pmIntent")
        val pm = Robolectric.buildActivity(PMActivity::class.java, pmIntent).setup().get()
        TestBackend.idle()
        pm.findViewById<EditText>(R.id.pm_messageEditText).setText("Hi Bob")
        pm.findViewById<View>(R.id.pm_sendButton).performClick()
        TestBackend.idle()
        println("PM texts ${texts(pm.window.decorView)}")
        println("DB pm ${TestBackend.get("private_messages")} lists ${TestBackend.get("messages_list")}")
        pm.findViewById<View>(R.id.pm_sendButton).performClick(); TestBackend.idle()
        println("DB pm after empty ${TestBackend.get("private_messages")}")
        // block
        prof.findViewById<View>(R.id.member_profile_block_user).performClick()
        val d = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        TestBackend.idle()
        println("BLOCK toast ${ShadowToast.getTextOfLatestToast()} enabled ${prof.findViewById<View>(R.id.member_messageme).isEnabled} db ${TestBackend.get("blocked_users")} result ${shadowOf(prof).resultCode}")
        shadowOf(list).receiveResult(pi.intent, shadowOf(prof).resultCode, shadowOf(prof).resultIntent)
        TestBackend.idle()
        println("LIST after block ${texts(rv)}")
        // blocked users screen
        val bl = Robolectric.buildActivity(ViewBlockUsersActivity::class.java).setup().get()
        TestBackend.idle()
        println("BL ${texts(bl.window.decorView)}")
        val brv = bl.findViewById<RecyclerView>(R.id.blocked_users_recyclerview)
        brv.getChildAt(0).findViewById<View>(R.id.block_users_item_unblock).performClick()
        val d2 = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        d2.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        TestBackend.idle()
        println("BL after ${texts(bl.window.decorView)} toast ${ShadowToast.getTextOfLatestToast()} db ${TestBackend.get("blocked_users")}")
        val list2 = openList()
        println("LIST2 after unblock ${texts(list2.findViewById<RecyclerView>(R.id.matches_gridview))}")
    }

    @Test fun inbox() {
        val bob = user("Bob Stone")
        val cat = user("Cat Doe")
        val ann = user("Ann Lee")
        TestBackend.signIn(ann, "Ann Lee")
        val r1 = Utils.RoomId(ann, bob); val r2 = Utils.RoomId(ann, cat)
        TestBackend.put("private_messages/$r1/m1", FriendlyMessage("hello ann", "Bob Stone", "", "t", bob, true))
        TestBackend.put("private_messages/$r1/m2", FriendlyMessage("again", "Bob Stone", "", "t", bob, true))
        TestBackend.put("private_messages/$r2/m1", FriendlyMessage("hi cat", "Ann Lee", "", "t", ann, true))
        TestBackend.put("messages_list/$ann/room_id/$bob", r1)
        TestBackend.put("messages_list/$ann/room_id/$cat", r2)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestBackend.idle()
        shadowOf(main).clickMenuItem(R.id.action_messages)
        val inbox = Robolectric.buildActivity(MessagesActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        TestBackend.idle()
        println("INBOX ${texts(inbox.window.decorView)} badge ${WelviRexPreferences.getSharedInstance().newMessages}")
        val parent = inbox.findViewById<ViewGroup>(R.id.messages_parentLayout)
        for (i in 0 until parent.childCount) { val tv = parent.getChildAt(i).findViewById<TextView>(R.id.messageslist_messageTextView); println("ROW ${tv.text} bold ${tv.typeface?.isBold} ${tv.typeface}") }
        val rowBob = (0 until parent.childCount).map { parent.getChildAt(it) }.first { texts(it).contains("Bob Stone") }
        rowBob.performClick(); TestBackend.idle()
        println("OPEN next ${shadowOf(inbox).nextStartedActivity} db ${TestBackend.get("private_messages")}")
        println("INBOX after ${WelviRexPreferences.getSharedInstance().newMessages}")
    }

    @Test fun noMessages() {
        val ann = user("Ann Lee")
        TestBackend.signIn(ann, "Ann Lee")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestBackend.idle()
        shadowOf(main).clickMenuItem(R.id.action_messages)
        val inbox = Robolectric.buildActivity(MessagesActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        TestBackend.idle()
        println("NOMSG ${texts(inbox.window.decorView)}")
    }
}
