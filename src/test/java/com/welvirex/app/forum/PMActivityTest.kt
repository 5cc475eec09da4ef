/*
 * Drives the private chat screen the way a user reaches it, from a member profile's message
 * button, and checks how messages in the shared room are shown and sent. setUp creates two users,
 * signs one in, saves that user's record and image URL in preferences and derives the room id from
 * both uids. Messages are seeded with put under a key taken from a push on a throwaway reference.
 * shownTexts settles the backend before reading each bubble's text. The tests cover order on
 * screen, a sent message shown before the backend answers, what is stored with it, replies
 * arriving while open, the colour passed in the intent and an empty send.
 */
package com.welvirex.app.forum

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvirex.app.R
import com.welvirex.app.TestBackend
import com.welvirex.app.authentication.model.UserModel
import com.welvirex.app.forum.models.FriendlyMessage
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.member.list.MemberListActivity
import com.welvirex.app.memberprofile.MemberProfileActivity
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.utils.Utils
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PMActivityTest {

    /**
     * Uids of the signed-in user and the peer, and their room id; setUp assigns all three afresh
     * for each test.
     */
    private lateinit var ann: String
    private lateinit var bob: String
    private lateinit var room: String

    @Before
    fun setUp() {
        TestBackend.reset()
        bob = TestBackend.createUser("Bob Stone", "u${System.nanoTime()}@example.com")
        ann = TestBackend.createUser("Ann Lee", "u${System.nanoTime()}@example.com")
        TestBackend.signIn(ann, "Ann Lee")
        // What sign-in keeps of the user: the record and the profile image.
        WelviRexPreferences.getSharedInstance().saveCurrentUserWithImage(
            UserModelWithImages(UserModel(display_name = "Ann Lee", uid = ann), "file:///images/ann.png"))
        // roomId takes the signed-in uid first; the assertions need this to be the room the chat
        // writes to and the value both message-list entries hold.
        room = Utils.roomId(ann, bob)
    }

    /** Opens the chat as a user does: Bob's profile, "Message me". */
    private fun openChatWithBob(): PMActivity {
        // The profile is given the peer with an empty image string as its user-info extra.
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), MemberProfileActivity::class.java)
            .putExtra(MemberListActivity.USER_INFO, UserModelWithImages(UserModel(display_name = "Bob Stone", uid = bob), ""))
        val profile = Robolectric.buildActivity(MemberProfileActivity::class.java, intent).setup().get()
        TestBackend.idle()
        profile.findViewById<View>(R.id.member_messageme).performClick()
        // The chat is built from the intent the profile started, so it gets whatever extras the
        // profile put on it.
        val chat = Robolectric.buildActivity(PMActivity::class.java, shadowOf(profile).nextStartedActivity).setup().get()
        TestBackend.idle()
        return chat
    }

    private fun shownTexts(chat: PMActivity): List<String> {
        TestBackend.idle()
        val list = chat.findViewById<RecyclerView>(R.id.pm_messageRecyclerView)
        // Children are read in layout order, top to bottom, so the result follows the order on
        // screen.
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.message_text).text.toString() }
    }

    @Test
    fun chatShowsTheRoomNewestLastAndSendsAStoredMessage() {
        // push only supplies a fresh key; push keys sort by creation time, so the message stored
        // first has the smaller key and must be shown first.
        TestBackend.put("private_messages/$room/${TestBackend.db("x").push().key}", FriendlyMessage("Hi Ann", "Bob Stone", "", "t1", bob, false))
        TestBackend.put("private_messages/$room/${TestBackend.db("x").push().key}", FriendlyMessage("Hi Bob", "Ann Lee", "", "t2", ann, false))
        val chat = openChatWithBob()
        assertEquals(listOf("Hi Ann", "Hi Bob"), shownTexts(chat))

        chat.findViewById<EditText>(R.id.pm_messageEditText).setText("Lunch on Friday?")
        // The send is checked twice: straight after the click in the adapter's list, and after
        // idle on screen.
        chat.findViewById<View>(R.id.pm_sendButton).performClick()
        // In the list before the backend answers.
        assertEquals("Lunch on Friday?", chat.mMessageAdapter.mMessageList.last().text)
        assertEquals(listOf("Hi Ann", "Hi Bob", "Lunch on Friday?"), shownTexts(chat))

        // The new message's key is unknown, so the room's children are searched for the one with
        // this text; single also fails if it was stored twice.
        val stored = (TestBackend.get("private_messages/$room") as Map<*, *>).values.map { it as Map<*, *> }
            .single { it["text"] == "Lunch on Friday?" }
        assertEquals("Ann Lee", stored["name"])
        assertEquals("file:///images/ann.png", stored["photoUrl"])
        assertEquals(ann, stored["userId"])
        // A message sent from the screen is stored as unseen, unlike the seeded ones.
        assertEquals(true, stored["unseen"])
        // Each user's message list gets the room under the other user's uid, so the conversation
        // can be found from either side.
        assertEquals(room, TestBackend.get("messages_list/$ann/room_id/$bob"))
        assertEquals(room, TestBackend.get("messages_list/$bob/room_id/$ann"))
    }

    @Test
    fun aNewConversationShowsRepliesAsTheyAreStored() {
        val chat = openChatWithBob()
        assertEquals(emptyList<String>(), shownTexts(chat))

        // This message is stored after the chat has opened, so it only shows if the screen keeps
        // listening to the room.
        TestBackend.put("private_messages/$room/${TestBackend.db("x").push().key}", FriendlyMessage("Hello there", "Bob Stone", "", "t1", bob, true))

        assertEquals(listOf("Hello there"), shownTexts(chat))
    }

    @Test
    fun theChatUsesTheColourItIsOpenedWith() {
        TestBackend.put("private_messages/$room/${TestBackend.db("x").push().key}", FriendlyMessage("Hi Ann", "Bob Stone", "", "t1", bob, false))
        // Built directly, without the profile, so these two extras are the only ones the screen
        // gets.
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(), PMActivity::class.java)
            .putExtra(PMActivity.USERMODELITEM, UserModelWithImages(UserModel(display_name = "Bob Stone", uid = bob), ""))
            .putExtra(PMActivity.CHOSEN_COLOR, R.color.colorPrimary)
        val chat = Robolectric.buildActivity(PMActivity::class.java, intent).setup().get()
        TestBackend.idle()
        // The adapter holds the colour resource id, while the bubble background holds the resolved
        // colour, so both forms are checked.
        assertEquals(R.color.colorPrimary, chat.mMessageAdapter.colour)
        val bubble = chat.findViewById<RecyclerView>(R.id.pm_messageRecyclerView).getChildAt(0).findViewById<TextView>(R.id.message_text)
        // The cast fails unless the bubble's background is a plain ColorDrawable.
        assertEquals(chat.getColor(R.color.colorPrimary), (bubble.background as android.graphics.drawable.ColorDrawable).color)
    }

    @Test
    fun emptyInputSendsNothing() {
        val chat = openChatWithBob()

        // The edit text is left empty before the click.
        chat.findViewById<View>(R.id.pm_sendButton).performClick()
        TestBackend.idle()

        // null at both paths shows that neither the room nor the user's message list was written.
        assertEquals(null, TestBackend.get("private_messages/$room"))
        assertEquals(null, TestBackend.get("messages_list/$ann"))
        assertEquals(emptyList<String>(), shownTexts(chat))
    }
}
