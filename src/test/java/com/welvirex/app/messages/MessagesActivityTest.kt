/*
 * Checks the inbox as Ann sees it: each test writes private messages plus Ann's room index into
 * TestBackend, opens the inbox through the main screen's menu, and checks one row per partner, the
 * last message text and its colour, and the new-messages badge kept in WelviRexPreferences.
 * Clicking a row must write unseen flags back to the messages and lower the badge. setUp creates
 * Bob, Cat and Ann and signs Ann in, so every count is from her side. Rows are found by the
 * partner's display name.
 */
package com.welvirex.app.messages

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.welvirex.app.MainActivity
import com.welvirex.app.NavBaseActivity
import com.welvirex.app.R
import com.welvirex.app.TestBackend
import com.welvirex.app.forum.PMActivity
import com.welvirex.app.forum.models.FriendlyMessage
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessagesActivityTest {

    /**
     * The ARGB literals exceed Int's range and are typed Long, so toInt() turns them into the
     * signed ints that currentTextColor returns; the first marks an unread last message and the
     * second a read one.
     */
    private val unreadColour = 0xFF212121.toInt()
    private val readColour = 0xFF757575.toInt()
    private lateinit var ann: String
    private lateinit var bob: String
    private lateinit var cat: String

    @Before
    fun setUp() {
        TestBackend.reset()
        // Each email gets System.nanoTime so the three addresses differ; Ann is created last and
        // is the one signed in.
        bob = TestBackend.createUser("Bob Stone", "u${System.nanoTime()}@example.com")
        cat = TestBackend.createUser("Cat Doe", "u${System.nanoTime()}@example.com")
        ann = TestBackend.createUser("Ann Lee", "u${System.nanoTime()}@example.com")
        TestBackend.signIn(ann, "Ann Lee")
    }

    /**
     * Both the message path and Ann's index entry use the same Utils.roomId(ann, partner), so the
     * inbox finds the room through the index. Writing a second message for the same partner
     * rewrites the same index value. The fifth FriendlyMessage argument is the sender and the
     * sixth the unseen flag.
     */
    private fun message(partner: String, key: String, from: String, text: String, unseen: Boolean) {
        val room = Utils.roomId(ann, partner)
        TestBackend.put("private_messages/$room/$key", FriendlyMessage(text, "", "", "t", from, unseen))
        TestBackend.put("messages_list/$ann/room_id/$partner", room)
    }

    /** Opens the inbox as a user does: the main screen's menu, Messages. */
    private fun openInbox(): MessagesActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestBackend.idle()
        shadowOf(main).clickMenuItem(R.id.action_messages)
        val inbox = Robolectric.buildActivity(MessagesActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        TestBackend.idle()
        return inbox
    }

    /**
     * single throws unless exactly one row shows the name, so each lookup also checks that a
     * partner has only one row.
     */
    private fun row(inbox: MessagesActivity, name: String): View {
        val rows = inbox.findViewById<ViewGroup>(R.id.messages_parentLayout)
        return (0 until rows.childCount).map { rows.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.messageslist_nameTextView).text.toString() == name }
    }

    private fun lastMessage(inbox: MessagesActivity, name: String) =
        row(inbox, name).findViewById<TextView>(R.id.messageslist_messageTextView)

    private fun badge() = WelviRexPreferences.getSharedInstance().newMessages

    /**
     * Reads the stored unseen flag of one message in the room between Ann and the partner; a
     * missing flag reads back as whatever TestBackend.get returns for an absent path.
     */
    private fun unseen(partner: String, key: String) = TestBackend.get("private_messages/${Utils.roomId(ann, partner)}/$key/unseen")

    @Test
    fun inboxShowsARowPerPartnerAndOpeningOneMarksItSeen() {
        // Bob sends two unseen messages and Cat one seen one, so the badge must count 2; the row
        // shows the message with the last key, "-a2".
        message(bob, "-a1", bob, "Are you coming?", true)
        message(bob, "-a2", bob, "We start at six", true)
        message(cat, "-b1", cat, "See you", false)

        val inbox = openInbox()

        assertEquals(2, inbox.findViewById<ViewGroup>(R.id.messages_parentLayout).childCount)
        assertEquals("We start at six", lastMessage(inbox, "Bob Stone").text.toString())
        assertEquals(unreadColour, lastMessage(inbox, "Bob Stone").currentTextColor)
        assertEquals("See you", lastMessage(inbox, "Cat Doe").text.toString())
        assertEquals(readColour, lastMessage(inbox, "Cat Doe").currentTextColor)
        assertEquals(2, badge())

        row(inbox, "Bob Stone").performClick()
        TestBackend.idle()

        assertEquals(PMActivity::class.java.name, shadowOf(inbox).nextStartedActivity.component!!.className)
        assertEquals(false, unseen(bob, "-a1"))
        assertEquals(false, unseen(bob, "-a2"))
        assertEquals(0, badge())
    }

    @Test
    fun unreadCountsOnlyOthersMessagesAndOpeningLeavesOnesOwnUnseen() {
        // Only "-a1" counts toward the badge: "-a2" and "-b1" are unseen but sent by Ann, so the
        // badge is 1, both rows are read-coloured, and opening Bob's room clears only "-a1".
        message(bob, "-a1", bob, "Hello Ann", true)
        message(bob, "-a2", ann, "Hello Bob", true)
        message(cat, "-b1", ann, "Hi Cat", true)

        val inbox = openInbox()

        assertEquals(1, badge())
        assertEquals(readColour, lastMessage(inbox, "Bob Stone").currentTextColor)
        assertEquals(readColour, lastMessage(inbox, "Cat Doe").currentTextColor)

        row(inbox, "Bob Stone").performClick()
        TestBackend.idle()

        assertEquals(false, unseen(bob, "-a1"))
        assertEquals(true, unseen(bob, "-a2"))
        assertEquals(0, badge())
    }

    @Test
    fun openingARoomLowersTheBadgeByItsUnseenOnesAndLeavesLaterOnesUnseen() {
        message(bob, "-a1", bob, "Hello Ann", false)
        message(bob, "-a2", bob, "Are you there?", true)
        message(cat, "-b1", cat, "See you", true)
        // The stored badge starts at 2 while Bob's room holds one unseen message and Cat's
        // another.
        WelviRexPreferences.getSharedInstance().saveNewMessages(2)
        // Opened from More, which leaves the badge's count as it was.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestBackend.idle()
        main.findViewById<BottomNavigationView>(R.id.navigationView).selectedItemId = R.id.navigation_more
        TestBackend.idle()
        main.findViewById<View>(R.id.messagesLayout).performClick()
        val inbox = Robolectric.buildActivity(MessagesActivity::class.java, shadowOf(main).nextStartedActivity).setup()
        TestBackend.idle()

        row(inbox.get(), "Bob Stone").performClick()
        TestBackend.idle()
        // Opening Bob's room lowers the count by its single unseen message, 2 to 1; the check is
        // on NavBaseActivity.newMessages, not the stored preference.
        assertEquals(1, NavBaseActivity.newMessages)

        // The inbox is destroyed before the new message is written, so "-a3" staying unseen shows
        // nothing is still marking Bob's messages as seen.
        inbox.destroy()
        message(bob, "-a3", bob, "Still there?", true)
        assertEquals(true, unseen(bob, "-a3"))
    }

    @Test
    fun withoutMessagesTheInboxSaysSo() {
        val inbox = openInbox()

        assertEquals(View.VISIBLE, inbox.findViewById<View>(R.id.no_messages_layout).visibility)
        assertEquals(0, inbox.findViewById<ViewGroup>(R.id.messages_parentLayout).childCount)
    }
}
