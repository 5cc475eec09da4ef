/*
 * Private chat screen between the signed-in user and one partner. onCreate reads the intent extras
 * and gets the partner in one of two ways: directly as a UserModelWithImages, or by asking
 * MessagesPresenter for the user and then for the profile image. setSenderData then does all the
 * setup: adapter, title, logo, header, notification cancel, current-user fields, message
 * subscription and the send handler. Sending adds the message to the list on screen, pushes it to
 * Firebase under the room, and records the room id for both users. Presenter subscriptions go into
 * one CompositeDisposable that is cleared in onDestroy.
 */
package com.welvirex.app.forum;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.welvirex.app.BaseActivity;
import com.welvirex.app.R;
import com.welvirex.app.authentication.model.UserModel;
import com.welvirex.app.forum.adapters.MessageListAdapter;
import com.welvirex.app.forum.models.FriendlyMessage;
import com.welvirex.app.forum.models.UserModelWithImages;
import com.welvirex.app.memberprofile.MemberProfileActivity;
import com.welvirex.app.messages.MessagesDependencies;
import com.welvirex.app.messages.MessagesPresenter;
import com.welvirex.app.preferences.ChatPreferences;
import com.welvirex.app.preferences.WelviRexPreferences;
import com.welvirex.app.utils.WelviRexUtils;
import com.welvirex.app.utils.Utils;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;

/**
 * Private chat between the current user and another member.
 */
public class PMActivity extends BaseActivity {
    /**
     * Firebase child that holds every room; each room's messages are pushed under its room id.
     */
    public static final String MESSAGES_CHILD = "private_messages";
    /**
     * Fallback input length cap, used when FRIENDLY_MSG_LENGTH is not stored in the default
     * preferences.
     */
    public static final int DEFAULT_MSG_LENGTH_LIMIT = 140;
    /**
     * Intent extra keys read in onCreate; callers must use the same names.
     */
    public static String SAVED_MESSAGES = "saved_messages";
    public static String SENDER_USERID = "sender_userId";
    public static String NOTIFICATIONID = "notificationId";
    public static String NOTIFICATION_TAG = "notification_tag";
    public static String USERMODELITEM = "userModelItem";
    private String mUsername;
    private String mPhotoUrl;
    /**
     * Stays empty until setSenderData copies the partner's uid into it; the room id is built from
     * it.
     */
    private String sendToUserId = "";
    private String userid="";
    /**
     * Zero means there is no notification to cancel.
     */
    int mNotificationId = 0;
    String notificationTag = "";

    private SharedPreferences mSharedPreferences;
    private ImageView mSendButton;
    private RecyclerView mMessageRecyclerView;
    MessageListAdapter mMessageAdapter;
    private ProgressBar mProgressBar;
    private EditText mMessageEditText;
    ChatPreferences preferences;
    ImageView headerImage;
    private DatabaseReference mFirebaseDatabaseReference;
    MessagesPresenter mPresenter;
    UserModelWithImages item;
    String sendtouserImageUrl;
    String sendtoUserName;
    String notificationSenderUserId;
    /**
     * Messages the caller already had, shown before the database result arrives; null means start
     * empty.
     */
    ArrayList<FriendlyMessage> savedMessages;
    public static String CHOSEN_COLOR = "chosencolor";

    /**
     * Zero means no color was passed, so the partner's derived color is used instead.
     */
    int color = 0;
    /**
     * Holds every presenter subscription so onDestroy can clear them together.
     */
    CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves the same as back.
        onBackPressed();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_messages);
        // mPresenter is only assigned through provide, and getUserInfo and getMessages dereference
        // it.
        MessagesDependencies.Companion.inject(this);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        mMessageRecyclerView = findViewById(R.id.pm_messageRecyclerView);
        mProgressBar = findViewById(R.id.pm_progressBar);
        mMessageEditText = findViewById(R.id.pm_messageEditText);
        mSendButton = findViewById(R.id.pm_sendButton);
        preferences = new ChatPreferences(PMActivity.this);
       headerImage  = findViewById(R.id.pm_matches_person);

        // With no extras no partner is resolved, so setSenderData never runs and the send button
        // gets no listener.
        if (extras != null) {
            item = (UserModelWithImages) extras.getSerializable(USERMODELITEM);
            color = extras.getInt(CHOSEN_COLOR);
            mNotificationId = extras.getInt(NOTIFICATIONID);
            notificationTag = extras.getString(NOTIFICATION_TAG);
            notificationSenderUserId = extras.getString(SENDER_USERID);
            savedMessages = (ArrayList<FriendlyMessage>) extras.get(SAVED_MESSAGES);
            // A complete partner item is used first; otherwise the partner is looked up by id, and
            // the id from a notification is the last option.
            if (item != null) {
                setSenderData(item);
            } else if (!sendToUserId.isEmpty() && sendToUserId != null) {
                getUserInfo(sendToUserId);
            } else if (notificationSenderUserId != null) {
                getUserInfo(notificationSenderUserId);
            }
        }
    }

    /**
     * Two-step lookup: the user first, then the user's image URL, and only then setSenderData. A
     * failure at either step just hides the spinner.
     */
    private void getUserInfo(String id) {
        mCompositeDisposable.add(mPresenter.getUser(id).subscribe(new Consumer<UserModel>() {
            @Override
            public void accept(UserModel userModel) throws Throwable {
                getUserImage(userModel);
            }
        }, new Consumer<Throwable>() {
            // Without the partner there is no chat to set up; the spinner stops.
            @Override
            public void accept(Throwable throwable) throws Throwable {
                mProgressBar.setVisibility(View.GONE);
            }
        }));
    }

    private void getUserImage(UserModel userModel) {
        mCompositeDisposable.add(mPresenter.getUserProfileImage(userModel.getUid()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String url) throws Throwable {
                // Pairing the fetched user with its URL gives the same shape as a passed-in item,
                // so both paths end in setSenderData.
                item = new UserModelWithImages(userModel, url);
                setSenderData(item);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                mProgressBar.setVisibility(View.GONE);
            }
        }));
    }

    private void setSenderData(UserModelWithImages item) {
        // The adapter has to exist first, because updateAdapter and appendMessage work on
        // mMessageAdapter.
        createAdapter();
        // Must be set before getMessages and the room id below, because both combine it with
        // userid.
        sendToUserId = item.getUserModel().getUid();
        sendtouserImageUrl = item.getImageUrl();
        sendtoUserName = item.getUserModel().getDisplay_name();
        getSupportActionBar().setTitle(sendtoUserName);
        // The image is loaded as a Bitmap into a CustomTarget because it goes to the action bar
        // logo, not to an ImageView.
        Glide.with(this).asBitmap().load(sendtouserImageUrl).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                BitmapDrawable drawable = new BitmapDrawable(getResources(), resource);
                getSupportActionBar().setLogo(drawable);
                getSupportActionBar().setDisplayUseLogoEnabled(true);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });
        // Cancel the notifications
        if (mNotificationId != 0) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationTag, mNotificationId);
        }

        if(color == 0) {
            color = WelviRexUtils.getUserColor(item, this);
        }
        // The current user's id, name and photo come from the stored session; each sent message
        // carries them.
        userid = WelviRexPreferences.getSharedInstance().getCurrentUserWithImage().getUserModel().getUid();
        mUsername = WelviRexPreferences.getSharedInstance().getCurrentUserWithImage().getUserModel().getDisplay_name();
        mPhotoUrl = WelviRexPreferences.getSharedInstance().getCurrentUserWithImage().getImageUrl();
        setHeaderImage();
        // Saved messages show at once; in both branches getMessages later replaces the list with
        // the database result.
        if(savedMessages != null) {
            updateAdapter(savedMessages);
            getMessages();
        } else {
            getMessages();
        }


        // Made final so the send handler can capture it; that handler later splits it on "_" to
        // find the receiver.
        final String roomid = Utils.roomId(sendToUserId, userid);
        mFirebaseDatabaseReference = FirebaseDatabase.getInstance().getReference();
        // Limit the message length
        mMessageEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(mSharedPreferences.getInt(CodelabPreferences.FRIENDLY_MSG_LENGTH, DEFAULT_MSG_LENGTH_LIMIT))});
        mMessageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Text that is only whitespace counts as empty, so the send button stays hidden.
                if (charSequence.toString().trim().length() > 0) {
                    mSendButton.setVisibility(View.VISIBLE);
                } else {
                    mSendButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mMessageEditText.getText().toString().isEmpty()) {
                    FriendlyMessage friendlyMessage = new
                            FriendlyMessage(mMessageEditText.getText().toString(), mUsername, mPhotoUrl, Utils.getCurrentTimeForChat(), userid, true);
                    // The message is added to the list before the push, so it appears without
                    // waiting for the database.
                    appendMessage(friendlyMessage);
                    mMessageEditText.setText("");
                    // push() makes a new unique key under the room, so messages never overwrite
                    // each other.
                    mFirebaseDatabaseReference.child(MESSAGES_CHILD).child(roomid)
                            .push().setValue(friendlyMessage);
                    mMessageEditText.setText("");

                    // The receiver is whichever half of the room id is not the current uid,
                    // compared ignoring case. For example, with room "a_b" and userid "b", uids[0]
                    // is "a", which does not match, so receiverId is "a".
                    String[] uids = roomid.split("_");
                    String receiverId = "";
                    if (!uids[0].equalsIgnoreCase(userid)) {
                        receiverId = uids[0];
                    } else {
                        receiverId = uids[1];
                    }
                    // Both users get the room id stored under the other user's id, so each side
                    // can find the conversation.
                    mFirebaseDatabaseReference.child("messages_list").child(userid).child("room_id").child(receiverId).setValue(roomid);
                    mFirebaseDatabaseReference.child("messages_list").child(receiverId).child("room_id").child(userid).setValue(roomid);
                }
            }
        });
    }

    /**
     * The header is only set when the partner has an image URL. Test accounts use the user model's
     * photoUrl. Other accounts get a circle-cropped image, or a text drawable in the chat color
     * when the URL is empty or equals the one fixed URL.
     */
    private void setHeaderImage() {
        if (sendtouserImageUrl != null) {
            if (!item.getUserModel().getAccountType().equalsIgnoreCase("test")) {
                if (!sendtouserImageUrl.equalsIgnoreCase("https://mcmprodaaas.s3.amazonaws.com/s3fs-public/styles/adaptive/public/profile-placeholder.png?itok=FCDqaoiV") && !sendtouserImageUrl.isEmpty()) {
                    Glide.with(this).load(sendtouserImageUrl).apply(RequestOptions.circleCropTransform()).into(headerImage);
                } else {
                    Drawable drawable = Utils.getTextDrawable(PMActivity.this, item, "circle", false, color, null);
                    headerImage.setImageDrawable(drawable);
                }
            } else if (item.getUserModel().getAccountType().equalsIgnoreCase("test")) {
                Glide.with(this).load(item.getUserModel().getPhotoUrl()).apply(RequestOptions.circleCropTransform()).into(headerImage);
            } else {
                Glide.with(this).load(item.getImageUrl()).apply(RequestOptions.circleCropTransform()).into(headerImage);
            }

            // Tapping the header opens MemberProfileActivity with the partner item under
            // "USERINFO".
            headerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), MemberProfileActivity.class);
                    intent.putExtra("USERINFO", item);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Uses the saved list when there is one, otherwise a new empty list.
     */
    private void createAdapter() {
        ArrayList<FriendlyMessage> mMessageList = savedMessages != null ? savedMessages : new ArrayList();
        // A color the caller chose is kept.
        if (color == 0) {
            color = WelviRexUtils.getUserColor(item, PMActivity.this);
        }
        mMessageAdapter = new MessageListAdapter(PMActivity.this, mMessageList, item, color);
        mMessageRecyclerView.setAdapter(mMessageAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest messages at the bottom, the way a chat reads.
        linearLayoutManager.setStackFromEnd(true);
        mMessageRecyclerView.setLayoutManager(linearLayoutManager);
    }

    private void appendMessage(FriendlyMessage friendlyMessage) {
        // Inserting at size() appends; with 5 messages, pos is 5, and that is the index scrolled
        // to.
        int pos = mMessageAdapter.mMessageList.size();
        mMessageAdapter.mMessageList.add(pos, friendlyMessage);
        mMessageAdapter.notifyDataSetChanged();
        mMessageRecyclerView.smoothScrollToPosition(pos);
    }

    private void updateAdapter(ArrayList<FriendlyMessage> mMessageList) {
        mProgressBar = findViewById(R.id.pm_progressBar);
        mProgressBar.setVisibility(View.GONE);
        // Replaces the adapter's list reference, so later appendMessage calls add to this new
        // list.
        mMessageAdapter.mMessageList = mMessageList;
        mMessageAdapter.notifyDataSetChanged();
        // An empty room has no position to scroll to.
        if (!mMessageList.isEmpty()) {
            // With 3 messages this scrolls to index 2.
            mMessageRecyclerView.smoothScrollToPosition(mMessageList.size() - 1);
        }

    }

    private void getMessages() {
        String roomid = Utils.roomId(sendToUserId, userid);
        // Each list the presenter emits for the room replaces the adapter contents as a whole,
        // through updateAdapter.
        mCompositeDisposable.add(mPresenter.getMessage(this, roomid).subscribe(new Consumer<ArrayList<FriendlyMessage>>() {
                    @Override
                    public void accept(ArrayList<FriendlyMessage> mMessageLst) throws Exception {
                        updateAdapter(mMessageLst);
                    }
                },
                new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                }
        ));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCompositeDisposable != null) {
            // clear disposes every subscription, so callbacks stop reaching the views after
            // destroy.
            mCompositeDisposable.clear();
        }
    }

    /**
     * The presenter is supplied here; it must be set before onCreate looks up users or messages.
     */
    public void provide(MessagesPresenter presenter) {
        mPresenter = presenter;
    }

}
