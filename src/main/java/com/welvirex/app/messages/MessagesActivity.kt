/*
 * Lists the current user's private-message rooms as one row per other user, and keeps a badge
 * count of their unseen messages. onCreate injects the presenter, resolves the user id and starts
 * getRoomIds, which feeds getMessages. Each room's message list goes through setMessage, which
 * recounts unseen messages and then fetches the other user and their image through getUserImage
 * into createMessageLayout, which adds or updates that user's row. Tapping a row opens PMActivity
 * and attaches a read listener through updateMessageReadStatusToRead. Pending subscriptions share
 * one CompositeDisposable and the listeners share one map, and onDestroy clears both.
 */
package com.welvirex.app.messages

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.welvirex.app.BaseActivity
import com.welvirex.app.NavBaseActivity
import com.welvirex.app.R
import com.welvirex.app.authentication.model.UserModel
import com.welvirex.app.forum.PMActivity
import com.welvirex.app.forum.models.FriendlyMessage
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.utils.WelviRexUtils
import com.welvirex.app.utils.Utils
import io.reactivex.rxjava3.disposables.CompositeDisposable

class MessagesActivity : BaseActivity() {

    /**
     * Country code from saved location data; calling toString on the nullable chain turns a
     * missing value into the text "null".
     */
    lateinit var code: String

    private lateinit var mAuth: FirebaseAuth
    /**
     * Null until MessagesDependencies.inject calls provide in onCreate; every presenter call uses
     * !!, so injection must come before getRoomIds.
     */
    private var mPresenter: MessagesPresenter? = null
    private lateinit var mParentLayout: LinearLayout
    private var mFirebaseDatabaseReference: DatabaseReference? = null

    private val mCompositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Sum over all rooms of unseen messages written by the other user; setMessage keeps it current
     * per room and updateNewMessageCount publishes it.
     */
    private var messageCount = 0;
    lateinit var userId: String
    /**
     * Last message list seen per room id, read by setMessage to take back that room's earlier
     * count.
     */
    private var roomHashMap: HashMap<String, ArrayList<FriendlyMessage>> = HashMap()
    /**
     * Message lists keyed by the other user's id, handed to PMActivity when that user's row is
     * tapped.
     */
    var messagesHashMap: HashMap<String, ArrayList<FriendlyMessage>> = HashMap()
    /**
     * Read listeners keyed by room id, so each room gets at most one and onDestroy can remove them
     * all.
     */
    private val readListeners: HashMap<String, ValueEventListener> = HashMap()
    private var colorString: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_messages)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        MessagesDependencies.inject(this)

        preferences = WelviRexPreferences(this)
        code = preferences?.userLocationData?.countryCode.toString()
        mAuth = FirebaseAuth.getInstance()
        val user = mAuth.currentUser

        mParentLayout = findViewById(R.id.messages_parentLayout)
        mFirebaseDatabaseReference = FirebaseDatabase.getInstance().getReference()

        // Falls back to the uid saved in preferences when no Firebase user is signed in; userId
        // must be set before getRoomIds, since every room split and unseen check compares against
        // it.
        if (user != null) {
            userId = user.uid;
        } else {
            userId = WelviRexPreferences.getSharedInstance().uid;
        }
        getRoomIds()
    }

    fun provide(presenter: MessagesPresenter) {
        mPresenter = presenter
    }

    fun getMessages(roomIdList: ArrayList<String>) {
        // Rooms whose other user is in the saved blocked-me list are dropped before any
        // subscription, so they never show a row or add to the count. Removal happens on a copy,
        // so the loop over roomIdList keeps its indexes.
        val usersThatBlockedMe = WelviRexPreferences.getSharedInstance().usersThatBlockedMe
        val filteredRoomIds = ArrayList(roomIdList)
        for (i in 0 until roomIdList.size) {
            val secondUser = getSecondUser(roomIdList[i])
            if (usersThatBlockedMe.contains(secondUser)) {
                filteredRoomIds.remove(roomIdList[i])
            }
        }
        for (i in 0 until filteredRoomIds.size) {
            // Each room gets its own subscription, which can emit again; every non-empty emission
            // goes through setMessage, so the row and the count follow the latest list.
            mCompositeDisposable.add(mPresenter!!.getMessage(this, filteredRoomIds.get(i))
                .subscribe({ messages ->
                    if (!messages.isEmpty()) {
                        val secondUser = getSecondUser(filteredRoomIds[i])
                        messagesHashMap.put(secondUser, messages)
                        setMessage(
                            messages,
                            filteredRoomIds[i]
                        )
                    } else {
                        val progressBar = findViewById<ProgressBar>(R.id.messages_progressBar)
                        progressBar.visibility = View.GONE
                    }
                },
                { throwable -> Log.e("feed_error", "onError(): ", throwable) })
            )
            // The bar is hidden as soon as the last room's subscription is made, whether or not
            // any list has arrived yet.
            if (i == filteredRoomIds.size - 1) {
                val progressBar = findViewById<ProgressBar>(R.id.messages_progressBar)
                progressBar.visibility = View.GONE
            }
        }
    }

    /**
     * Shows the list instead of the empty state, recounts this room's unseen messages, publishes
     * the total, and then fetches the other user so the row can be built from the room's last
     * message.
     */
    fun setMessage(message: ArrayList<FriendlyMessage>, roomId: String) {
        if (message.size > 0) {
            val noMessageLayout =
                findViewById<LinearLayout>(R.id.no_messages_layout)

            noMessageLayout.visibility = View.GONE
        } else {
            val progressBar = findViewById<ProgressBar>(R.id.messages_progressBar)
            progressBar.visibility = View.GONE

            val noMessageLayout =
                findViewById<LinearLayout>(R.id.no_messages_layout)

            noMessageLayout.visibility = View.VISIBLE
        }

        // A room whose list is emitted again first takes back what it counted before.
        roomHashMap[roomId]?.forEach { if (it.unseen && it.userId != userId) messageCount-- }
        // Example: if this room earlier held 2 unseen messages from the other user and now holds
        // 3, the line above takes messageCount from 5 to 3 and this loop brings it to 6.
        var i = 0
        while (i < message.size) {
            //if the message from the other user is unseen increase message count by 1
            if (message.get(i).unseen && message.get(i).userId != userId) {
                messageCount++
            }
            i++
        }
        // Kept per room so that a later emission of the room can take back what this one counted.
        roomHashMap[roomId] = message

        updateNewMessageCount()
        val secondUser = getSecondUser(roomId)
        mCompositeDisposable.add(
            mPresenter!!.getUser(secondUser)
                .subscribe({
                    // The last element is taken as the room's latest message and becomes the row's
                    // preview; the list must be non-empty here, as getMessages ensures.
                    getUserImage(
                        it,
                        message.get(message.size - 1),
                        roomId
                    )
                },
                { throwable -> Log.e("feed_error", "onError(): ", throwable) })
        )
    }

    /**
     * Room ids are two user ids joined by "_"; returns whichever part is not the current user,
     * ignoring case. Example: room "a_b" gives "b" for user "a" and "a" for user "b".
     */
    fun getSecondUser(roomId: String): String {
        val split = roomId.split("_")
        return if (!split[0].equals(userId, true)) split[0] else split[1]

    }

    /**
     * Fetches the other user's profile image first, then builds or updates their row with it.
     */
    fun getUserImage(userModel: UserModel, message: FriendlyMessage, roomId: String) {

        mCompositeDisposable.add(
            mPresenter!!.getUserProfileImage(userModel.uid)
                .subscribe({ photoUrl: String ->
                    if (userModel.accountType == "test") {
                        // Accounts of type "test" use the photoUrl stored on the user model, or an
                        // empty string, instead of the fetched profile image.
                        createMessageLayout(userModel.photoUrl ?: "", message, userModel, roomId)
                    } else {
                        createMessageLayout(photoUrl, message, userModel, roomId)
                    }
                },
                { throwable -> Log.e("feed_error", "onError(): ", throwable) })
        )


    }

    fun createMessageLayout(photoUrl: String, message: FriendlyMessage, userModel: UserModel, roomId: String) {
        val userModelWithImages =
            UserModelWithImages(userModel, photoUrl)
        // Initialize ID
        var id = 0
        // The row's view id is derived from the other user's uid, so later emissions for the same
        // user find and update that row instead of adding another; an empty uid uses 0.
        if (userModel.uid.isNotEmpty()) {
            id = Utils.getIntegerFromString(userModel.uid)
        }

        // get the color for this user
        val color = WelviRexUtils.getUserColor(userModelWithImages, this)

        // If the id is not already present
        if (mParentLayout.findViewById<View>(id) == null) {
            // Initialize View
            val view: View = MessageItemView(
                applicationContext,
                message,
                userModelWithImages,
                userId,
                color
            )
            mParentLayout.addView(view)
            view.id = id

            view.setOnClickListener {

                val intent = Intent(this, PMActivity::class.java)
                intent.putExtra(PMActivity.USERMODELITEM, userModelWithImages)
                // Looked up when the row is tapped, so PMActivity gets the latest list stored for
                // that user.
                val messages: ArrayList<FriendlyMessage>? = messagesHashMap.get(userModelWithImages.userModel.uid)
                intent.putExtra(PMActivity.SAVED_MESSAGES, messages)

                // pass the chosen color to the private message screen
                intent.putExtra(PMActivity.CHOSEN_COLOR, color)
                startActivity(intent)
                // Starts the read listener for this room once the chat screen has been launched.
                updateMessageReadStatusToRead(roomId)

            }
        } else {
            // if the view is already present in layout update that view
            val myLayout = mParentLayout.findViewById<LinearLayout>(id)
            // For an existing row only the preview text and its color change; the typeface is set
            // below when the message is unseen.
            val view = myLayout.findViewById<TextView>(R.id.messageslist_messageTextView)
            view.text = message.text
            view.setTextColor(resources.getColor(R.color.BaseColorBlack))
        }

        //check if message is unseen, then update the text view to display bold text
        if (message.unseen) {
            // Bold only for unseen messages written by the other user; the user's own unseen
            // messages keep their style.
            if (message.userId != userId){
                val myLayout = mParentLayout.findViewById<LinearLayout>(id)
                val view = myLayout.findViewById<TextView>(R.id.messageslist_messageTextView)
                view.text = message.text
                view.setTextColor(ContextCompat.getColor(applicationContext, R.color.BaseColorBlack))
                view.setTypeface(Typeface.createFromAsset(assets, "fonts/Roboto-Bold.ttf"))
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onDestroy() {
        // Disposes every pending presenter subscription so none touches views after the activity
        // is gone, and removes the rooms' read listeners.
        mCompositeDisposable.clear()
        readListeners.forEach { (roomId, listener) ->
            mFirebaseDatabaseReference!!.child(PMActivity.MESSAGES_CHILD).child(roomId).removeEventListener(listener)
        }
        super.onDestroy()
    }

    fun updateMessageReadStatusToRead(roomId: String) {
        // One listener per opened room, removed in onDestroy; while this screen lives the other
        // user's unseen messages in that room are marked seen, each lowering newMessages by one.
        // The guard only keeps it from going below zero.
        if (readListeners.containsKey(roomId)) return
        readListeners[roomId] = mFirebaseDatabaseReference!!.child(PMActivity.MESSAGES_CHILD).child(roomId)
            .addValueEventListener(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    for (snap in snapshot.children) {
                        val childKey = snap.key
                        if (snap.child("unseen").value == true && snap.child("userId").value != userId) {
                            if (NavBaseActivity.newMessages > 0) {
                                NavBaseActivity.newMessages--
                            }
                            // Writing false makes the listener fire again, but the child then
                            // fails the unseen check, so each message lowers the count once.
                            mFirebaseDatabaseReference!!.child(PMActivity.MESSAGES_CHILD)
                                .child(roomId).child(
                                    childKey!!
                                ).child("unseen").setValue(false)
                        }
                    }
                }

                override fun onCancelled(error: DatabaseError) {}
            })
    }

    fun updateNewMessageCount() {
        // Persists the total and shows it on the shared toolbar badge; preferences is assigned in
        // onCreate before getRoomIds can lead here.
        preferences!!.saveNewMessages(messageCount)
        NavBaseActivity.toolbarBadge.setCount(messageCount.toString())
    }

    fun getRoomIds() {
        // An empty room list only hides the progress bar; otherwise the room ids go to
        // getMessages.
        mCompositeDisposable.add(mPresenter!!.getMessageRoomIds(this, userId).subscribe(
            { list ->
                if (list.isEmpty()) {
                    val progressBar = findViewById<ProgressBar>(R.id.messages_progressBar)
                    progressBar.visibility = View.GONE
                } else {
                    getMessages(list)
                }
            },
            { throwable -> Log.e("feed_error", "onError(): ", throwable) })
        )
    }
}
