package com.welvirex.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.welvirex.app.announcements.AnnouncementFragment;
import com.welvirex.app.authentication.SigninActivity;
import com.welvirex.app.community.CommunityFragment;
import com.welvirex.app.constants.Constants;
import com.welvirex.app.dashboard.AppNames;
import com.welvirex.app.dashboard.DashboardDependencies;
import com.welvirex.app.dashboard.DashboardFragment;
import com.welvirex.app.dashboard.MainPresenter;
import com.welvirex.app.groups.GroupsFragment;
import com.welvirex.app.location.UserLocation;
import com.welvirex.app.member.list.MemberListActivity;
import com.welvirex.app.messages.MessagesActivity;
import com.welvirex.app.preferences.WelviRexPreferences;
import com.welvirex.app.views.CountDrawable;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

/**
 * This activity contains the bottom navigation bar and opens the appropriate fragment in the
 * content area.
 */
public abstract class NavBaseActivity extends BaseActivity {

    // Holds reference to Presenter for the activity
    public static MainPresenter mPresenter;

    boolean notificationSent=false;

    /**
     * Static so that the static openFragment can reach it; it is reassigned in every onCreate and
     * onResume, so it points at the manager of the activity of this type the user last came back to.
     */
    static FragmentManager fragmentManager;

    private FrameLayout view_stub;

    /**
     * Shared across all activities of this type; onPrepareOptionsMenu turns it into the messages
     * badge text, and opening messages resets it to zero.
     */
    public static int newMessages=0;


    public FirebaseAuth mAuth;

    // Analytic related instance
    FirebaseAnalytics mFirebaseAnalytics;

    // Holds instance of database reference
    DatabaseReference mFirebaseDatabaseReference;

    /**
     * Holds the last badge set by setCount, whether reused or newly created.
     */
    public static CountDrawable toolbarBadge;

    private Menu navMenu;

    public BottomNavigationView bottomNavigationView;
    /**
     * Reference to Composite disposable to manage Disposable objects created to handle multiple events.
     */
    private CompositeDisposable mCompositeDisposable = new CompositeDisposable();
    /**
     *  Sets up the layout and initializes the content area and loads the initial Fragment.
     * @param savedInstanceState  holds the saved instance of the Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass directly because this class overrides setContentView to add into
        // view_stub; the overrides would do nothing here since view_stub is still null.
        super.setContentView(R.layout.activity_main);
        // Using View_stub to inflate the downstream content layout.
        view_stub = findViewById(R.id.view_stub);

        fragmentManager = getSupportFragmentManager();
        Toolbar toolbar = findViewById(R.id.toolbar);
        bottomNavigationView = findViewById(R.id.navigationView);
        // Runs before the sign-in check below, so the bottom navigation listener is attached even
        // when the user is about to be sent to sign in.
        setupListener(savedInstanceState);

        mAuth = FirebaseAuth.getInstance();
        // Setting up the toolbar and assigning it as the app bar of the activity
        setSupportActionBar(toolbar);

        // Containing the data path to databases.
        mFirebaseDatabaseReference = FirebaseDatabase.getInstance().getReference();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Injects the dashboard dependencies.
        DashboardDependencies.inject(this);

        // This activity is finished so Back cannot return to it, but the rest of onCreate still
        // runs for a signed-out user.
        if (mAuth.getCurrentUser()==null) {
            // Firebase user has logged out, take back to login page
            Intent i = new Intent(this, SigninActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }

        preferences = new WelviRexPreferences(getApplicationContext());
        // The badge starts from the unseen count the inbox saved last.
        newMessages = preferences.getNewMessages();
        UserLocation userLocation = preferences.getUserLocationData();

        // Each nested check guards the next call, but the result of getUid is discarded, so this
        // block has no effect.
        if (mAuth.getCurrentUser() != null) {
            if (mPresenter != null) {
                if (userLocation != null) {
                    if (mAuth.getCurrentUser().getUid() != null) {
                        mAuth.getCurrentUser().getUid();
                    }
                }
            }
        }

    }
    /**
     * Provides the instance of the Presenter for this activity.
     * @param mPresenter reference to the instance of the presenter for this activity
     */
    public void provide(MainPresenter mPresenter) {
        // Writes the static field, so the presenter is shared by every instance and stays set
        // after this activity is destroyed.
        this.mPresenter = mPresenter;
    }
    /**
     * Called on the creation of the view and result used to inflate child view.
     * Override to handle the setup in child activity.
     * @param layoutResID the resource id for the layout
     */
    public void setContentView(int layoutResID) {
        // Child layouts go into view_stub, inside the toolbar and navigation layout; before
        // onCreate has found view_stub the call does nothing.
        if (view_stub != null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            ViewGroup.LayoutParams params =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Inflated with attachToRoot false, so the match-parent params below are applied by
            // addView instead of the layout's own root params.
            View stubView = inflater.inflate(layoutResID, view_stub, false);
            view_stub.addView(stubView, params);
        }
    }
    /**
     * Called on creation of the view and used to add the context in the current activity.
     * @param view the view to add to current activity
     */
    public void setContentView(View view) {
        if (view_stub != null) {
            ViewGroup.LayoutParams params =
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view_stub.addView(view, params);
        }
    }
    /**
     * Called on creation of the view and used to add the context in the current activity.
     * @param view the view to add to current activity
     * @param layoutParams the layout parameters to apply to the view
     */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams layoutParams) {
        if (view_stub != null) {
            view_stub.addView(view, layoutParams);
        }
    }
    /**
     * Sets up the menu for the activity. Shows Logout on the login menu item if the user is
     * logged in, Login otherwise.
     * @param menu the menu for the activity
     * @return the boolean value
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem item = menu.findItem(R.id.action_login);
        // The title is only updated when the shared preferences instance and mAuth both exist;
        // otherwise the title from the menu resource stays.
        if (WelviRexPreferences.getSharedInstance() != null) {
            if (mAuth != null) {
                if (mAuth.getCurrentUser() != null) {
                    item.setTitle(R.string.action_logout);
                } else {
                    item.setTitle(R.string.action_login);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Points openFragment at this activity again when the user comes back to it from a newer one.
     */
    @Override
    protected void onResume() {
        super.onResume();
        fragmentManager = getSupportFragmentManager();
    }

    /**
     * Event callback on destroying the view
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCompositeDisposable != null) {
            mCompositeDisposable.dispose();
        }
    }

    /**
     * Launches the send activity chooser
     */
    public void sendInvitation() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invitation_message,
                getString(R.string.app_name)) + "\n\n" + getString(R.string.invitation_link,
                getPackageName()));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.invitation_subject));
        intent.setType("text/html");
        startActivity(Intent.createChooser(intent, getResources().getText(R.string.invitation_send_to)));
    }

    /**
     * Menu selection events on the navigation bar.
     * @param item the menu item that was selected
     * @return the boolean to indicate successful action on selection
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
                onBackPressed();
                return true;
        }
        if (id == R.id.action_settings) {
            openFragment(new AboutFragment(),
                    null, AboutFragment.class.getName(),
                    null);
            return true;
        }
        if (id == R.id.action_login) {
            // Without a signed-in user there is nothing to log out, so only sign-in is opened.
            if ((mAuth == null || mAuth.getCurrentUser() == null) ){
                loginUser();
            } else {
                try {
                    mAuth.signOut();

                    // Clear the stored preferences.
                    SharedPreferences prefs = getSharedPreferences(Constants.KHIN_PREFERENCES, Context.MODE_PRIVATE);
                    // commit writes synchronously, so the cleared preferences are on disk before
                    // SigninActivity starts.
                    prefs.edit().clear().commit();
                } catch (Exception e) {
                    // Ignore
                }

                // Reached even when sign-out or clearing threw, because the exception is ignored.
                // Finished so Back cannot return to the signed-out main screen.
                Intent i = new Intent(this, SigninActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
            return true;
        }

        // Launch the member profile list if selected.
        if (id == R.id.action_members) {
            // Without a return here, this item falls through to the superclass handler after the
            // directory opens.
            launchMemberDirectory();
        }

        if (id == R.id.action_messages) {
            Intent intent = new Intent(this, MessagesActivity.class);
            // Resetting before invalidateOptionsMenu makes onPrepareOptionsMenu redraw the badge
            // with 0.
            newMessages = 0;
            this.invalidateOptionsMenu();
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Launches the directory that holds the member profile list.
     */
    private void launchMemberDirectory() {
        Intent i = new Intent(this, MemberListActivity.class);
        startActivity(i);
    }
    /**
     * Performs the login into the application when the user selects the 'Login' from the menu.
     */
    private void loginUser() {
        Intent i = new Intent(this, SigninActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
    /**
     * Prepares the data for the new messages in the user's inbox and perform display on the
     * badge number.
     * @param menu the menu for display
     * @return the boolean return value
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        this.navMenu = menu;
        if (this.navMenu != null) {
            setCount(this, String.valueOf(newMessages), this.navMenu);
        }
        return true;
    }
    /**
     * Sets the Count badge for new messages in inbox.
     * @param context the context
     * @param count of messages to be displayed.
     * @param menu of actions
     */
    public void setCount(Context context, String count, Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.action_messages);

        if (menuItem != null) {
            // Assumes the messages icon is a LayerDrawable that has an ic_group_count layer; any
            // other drawable throws ClassCastException.
            LayerDrawable icon = (LayerDrawable) menuItem.getIcon();

            Drawable badge;

            // Reuse drawable if possible
            Drawable reuse = icon.findDrawableByLayerId(R.id.ic_group_count);
            if (reuse != null && reuse instanceof CountDrawable) {
                badge = reuse;
            } else {
                badge = new CountDrawable(context);
            }

            ((CountDrawable) badge).setCount(count);
            toolbarBadge = (CountDrawable) badge;

            // Mutates first so the badge change does not spread to other users of the same shared
            // icon drawable state.
            icon.mutate();
            icon.setDrawableByLayerId(R.id.ic_group_count, badge);
        }
    }

    /**
     * Helper methods to allow opening another fragment onto the same activity.
     * @param fragment to open
     * @param fragmentArgs the parameters to pass to the fragment
     * @param title of the tab that gets launched
     * @param savedInstanceState the bundle for saved contexts
     */
    public static void openFragment(Fragment fragment, Bundle fragmentArgs, String title,
                                    Bundle savedInstanceState) {
        /* Create new transaction */
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // A fragment already added is only shown, and that transaction is never committed; every
        // caller passes a new instance, so the replace branch is the one taken.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            // The tag doubles as the back stack name, so each navigation can be undone with Back.
            transaction.replace(R.id.content_main, fragment, title).addToBackStack(title);
            // Arguments are set before commit, while the fragment is not yet attached; a null
            // bundle leaves it without arguments.
            fragment.setArguments(fragmentArgs);
            transaction.commit();
        }
    }
    /**
     * Set up the event listener to display the selected menu item on the bottom navigation bar.
     * @param savedInstanceState the context of the stored bundle
     */
    private void setupListener(final Bundle savedInstanceState) {
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(final MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.navigation_news:
                        // The index must match the item order in the bottom navigation menu: 0
                        // news, 1 community, 2 groups, 3 more.
                        bottomNavigationView.getMenu().getItem(0).setChecked(true);
                        // Every flavor except the one named by AppNames.Khin gets announcements on
                        // the news tab; that flavor gets the dashboard.
                        if (!BuildConfig.Appflavor.equalsIgnoreCase(AppNames.Khin.getFlavorName())) {
                            openFragment(new AnnouncementFragment(),
                                    null, AnnouncementFragment.class.getName(),
                                    savedInstanceState);
                        } else {
                            openFragment(new DashboardFragment(), null,
                                    DashboardFragment.class.getName(),
                                    savedInstanceState);
                        }
                        break;
                    case R.id.navigation_community:
                        bottomNavigationView.getMenu().getItem(1).setChecked(true);
                        openFragment(new CommunityFragment(), null,
                                CommunityFragment.class.getName(),
                                savedInstanceState);
                        break;
                    case R.id.navigation_groups:
                        bottomNavigationView.getMenu().getItem(2).setChecked(true);
                        openFragment(new GroupsFragment(), null,
                                GroupsFragment.class.getName(),
                                savedInstanceState);
                        break;

                    case R.id.navigation_more:
                        bottomNavigationView.getMenu().getItem(3).setChecked(true);
                        openFragment(new AboutFragment(),
                                null, AboutFragment.class.getName(),
                                savedInstanceState);
                        break;

                }
                // Returns false so the view does not mark the item selected itself; the setChecked
                // calls above handle the highlight.
                return false;
            }
        });
    }

}
