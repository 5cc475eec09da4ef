/*
 * Shows a three-column grid of members near the signed-in user's saved location, and lets the user
 * switch area, search, load more pages by scrolling and open a profile. onCreate needs a signed-in
 * user and a saved state. Only then does it build a MemberListPresenter and call setupViews;
 * otherwise it offers a retry that goes to location selection. The area spinner drives getPath,
 * which builds spinnerPath, clears the grid and asks the presenter to load that area. The scroll
 * listener and the profile result reuse the same path. The presenter answers through the View
 * methods: showMembers replaces the grid and updateMembers appends to it, both after dropping
 * blocked members.
 */
package com.welvirex.app.member.list

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.Menu
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.welvirex.app.BaseActivity
import com.welvirex.app.R
import com.welvirex.app.authentication.SigninActivity
import com.welvirex.app.dashboard.DashboardInteractor
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.location.SelectLocationActivity
import com.welvirex.app.memberprofile.MemberProfileActivity
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.user.UserInteractor
import com.welvirex.app.utils.WelviRexUtils
import com.welvirex.app.utils.Utils
import java.io.Serializable

class MemberListActivity : BaseActivity(), View {

    /**
     * Data path for the area picked in the spinner, built by getPath. The scroll listener and
     * onActivityResult reuse it, so getPath must have run before either of them.
     */
    private lateinit var spinnerPath: String
    private lateinit var memberAdapter: MemberAdapter
    private lateinit var memberRecyclerView: RecyclerView
    /**
     * Assigned only in onCreate's branch with a known state. Otherwise it stays uninitialized and
     * any call through it throws.
     */
    lateinit var presenter: Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_groupchat_landing)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val auth = FirebaseAuth.getInstance()

        val user = auth.currentUser
        // With no signed-in user the sign-in screen is started and nothing else is set up, so
        // presenter and the grid stay uninitialized.
        if (user == null) {
            startActivity(Intent(this, SigninActivity::class.java))
            return
        }

        val username = user.displayName ?: Utils.usernameFromEmail(user.email)
        val preferences: WelviRexPreferences? = this.preferences
        // Only the state decides whether the list can load; with no saved location it is null.
        val state = preferences?.userLocationData?.state
        val rootPathForData = this.preferences.rootPathForData
        val appName = getString(R.string.app_name)
        val userInteractor = UserInteractor()
        if (!state.isNullOrEmpty()) {
            val pb = findViewById<ProgressBar>(R.id.groupchat_loading_spinner)
            pb.visibility = android.view.View.VISIBLE
            val dashInteractor = DashboardInteractor()
            // rootPathForData is asserted non-null in this call, so a missing root path throws
            // before the presenter exists.
            presenter = MemberListPresenter(
                appName,
                dashInteractor,
                userInteractor,
                this,
                state,
                rootPathForData!!
            )
            // The presenter is created before setupViews because the listeners that setupViews
            // installs call into it.
            presenter.onCreate()
            setupViews()
        } else {
            // Without a known location the member list cannot be loaded, so offer to pick one
            findViewById<LinearLayout>(R.id.retry_layout).visibility = android.view.View.VISIBLE
            // finish() removes this screen, so backing out of location selection does not return
            // to this empty list.
            findViewById<Button>(R.id.retry_button).setOnClickListener {
                finish()
                val intent =
                    Intent(
                        this,
                        SelectLocationActivity::class.java
                    )
                startActivity(intent)
            }


        }
    }

    /**
     * Builds the grid and the area spinner. The spinner's selection is what sets spinnerPath and
     * starts the first load.
     */
    fun setupViews() {
        memberRecyclerView = findViewById(R.id.matches_gridview)
        val listen = object : MemberItemPressListener {
            override fun onMemberPressed(member: UserModelWithImages) {
                presenter.onMemberPressed(member)
            }
        }
        val mem: MutableList<UserModelWithImages> = ArrayList()
        val countryCode = preferences.userLocationData.countryCode

        // The adapter starts empty. countryCode falls back to "US" when the saved location has
        // none.
        memberAdapter = MemberAdapter(listen, mem, countryCode ?: "US")
        memberAdapter.setHasStableIds(true)
        memberRecyclerView.setItemViewCacheSize(20)
        memberRecyclerView.isDrawingCacheEnabled = true
        val progressBar = findViewById<ProgressBar>(R.id.groupchat_loading_spinner)


        val locationPreferences = WelviRexPreferences(this@MemberListActivity)
        val userLocationData = locationPreferences.userLocationData
        // Destructuring takes the first two components of the saved location data for the
        // spinner's first two entries.
        val (city1, state) = locationPreferences.userLocationData
        val country = userLocationData.country
        val areaNames = arrayOf(city1, state, country, "All")

        val areaAdapter =
            ArrayAdapter(this@MemberListActivity, android.R.layout.simple_spinner_item, areaNames)
        areaAdapter.setDropDownViewResource(R.layout.spinner_layout)
        val spinner = findViewById<Spinner>(R.id.viewing_area_spinner)
        spinner?.adapter = areaAdapter
        // Preselects index 1, the state entry, which matches the state the presenter was created
        // with.
        spinner?.setSelection(1)


        // Android also reports the initial selection here after layout, so position 1 arrives
        // without a tap and sets the first path.
        spinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: android.view.View,
                position: Int,
                id: Long
            ) {
                // selected is the displayed entry text and is passed to the presenter unchanged as
                // the selected value.
                val selected = parent.getItemAtPosition(position) as String

                // Positions match the order of areaNames: city, state, country, then "All".
                val searchingArea = when (position) {
                    0 -> {
                        "city"
                    }
                    1 -> {
                        "state"
                    }
                    2 -> {
                        "country"
                    }
                    else -> {
                        "All"
                    }
                }
                // The progress spinner stays visible until showMembers or updateMembers hides it.
                progressBar.visibility = android.view.View.VISIBLE
                getPath(searchingArea, selected)

            }

            override fun onNothingSelected(p0: AdapterView<*>?) {

            }
        }

        val gridLayoutManager = GridLayoutManager(this, 3)
        memberRecyclerView.layoutManager = gridLayoutManager
        memberRecyclerView.adapter = memberAdapter
        memberRecyclerView.addItemDecoration(SpacesItemDecoration(resources.getDimensionPixelSize(R.dimen.grid_one)))

        memberRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Example: 60 loaded items with last visible position 45 gives 60 < 65, so another
                // page is requested. At position 39, 60 < 59 fails and nothing is requested.
                val totalItemCount = gridLayoutManager.itemCount
                val lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition()
                // Fires on every scroll once the last visible position is within 20 of the end, so
                // the presenter can be asked repeatedly during one fling; spinnerPath must already
                // be set by getPath or this throws.
                if (totalItemCount < (lastVisibleItem + 20)) {
                    presenter.onLastItemShowing(spinnerPath)
                }
            }
        })


    }

    /**
     * Adds space on every side of each cell. Two neighbouring cells end up 2 × space apart, while
     * the grid edges get one space.
     */
    inner class SpacesItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: android.view.View,
            parent: RecyclerView, state: RecyclerView.State
        ) {
            outRect.left = space
            outRect.top = space
            outRect.right = space
            outRect.bottom = space
        }
    }

    /**
     * Maps the area to a data path, then empties the grid before asking the presenter for that
     * area, so members of the previous area are not kept. Example with country "A", state "B",
     * city "C" and group "g": state gives world_A_B_g, country gives world_A_g, city gives
     * world_A_B_C_g, and All gives the fixed world_networking.
     */
    fun getPath(searchingArea: String, selected: String) {
        if (searchingArea.equals("state", ignoreCase = true)) {
            // These branches read the shared preferences instance, not the locationPreferences
            // object built in setupViews.
            val chosenGroup = WelviRexPreferences.getSharedInstance().chosenGroup
            val country1 = WelviRexPreferences.getSharedInstance().userLocationData.country
            val state1 = WelviRexPreferences.getSharedInstance().userLocationData.state
            spinnerPath = "world_$country1" + "_" + "$state1" + "_" + chosenGroup
        } else if (searchingArea.equals("country", ignoreCase = true)) {
            val chosenGroup = WelviRexPreferences.getSharedInstance().chosenGroup
            val country1 = WelviRexPreferences.getSharedInstance().userLocationData.country
            spinnerPath = "world_$country1" + "_" + chosenGroup
        } else if (searchingArea.equals("city", ignoreCase = true)) {
            val chosenGroup = WelviRexPreferences.getSharedInstance().chosenGroup
            val country1 = WelviRexPreferences.getSharedInstance().userLocationData.country
            val state1 = WelviRexPreferences.getSharedInstance().userLocationData.state
            val city1 = WelviRexPreferences.getSharedInstance().userLocationData.city
            spinnerPath = "world_$country1" + "_" + "$state1" + "_" + "$city1" + "_" + chosenGroup
        } else if (searchingArea.equals("All", ignoreCase = true)) {
            spinnerPath = "world_networking"
        }
        // An area other than the four handled above leaves spinnerPath unchanged. The spinner only
        // produces those four.
        memberAdapter.users.clear()
        memberAdapter.notifyDataSetChanged()
        presenter.onLocationAreaChosen(searchingArea, selected, spinnerPath)


    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        this.menuInflater.inflate(R.menu.menu_member_list, menu)

        val item = menu.findItem(R.id.search_bar)
        val searchView = item.actionView as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false lets SearchView also run its default submit handling.
            override fun onQueryTextSubmit(query: String): Boolean {
                // Without a signed-in user or a saved location onCreate made no presenter.
                if (::presenter.isInitialized) presenter.onMemberSearch(query)
                return false
            }

            // Typing alone starts no search; only a submit does.
            override fun onQueryTextChange(newText: String): Boolean {
                return false
            }

        })


        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Replaces the whole grid with this page, unlike updateMembers, which appends.
     */
    override fun showMembers(users: List<UserModelWithImages>) {
        val pb = findViewById<ProgressBar>(R.id.groupchat_loading_spinner)
        pb.visibility = android.view.View.GONE
        val unblockedUsers: MutableList<UserModelWithImages> = ArrayList()
        for (userWithImages in users) {
            // Blocked members are dropped before display; userModel must be
            // non-null or this throws.
            if (!WelviRexUtils.checkIfUserIsBlockedByMe(userWithImages.userModel!!.uid)) {
                unblockedUsers.add(userWithImages)
            }
        }
        memberAdapter.users.clear()
        memberAdapter.users.addAll(unblockedUsers)
        memberAdapter.notifyDataSetChanged()
    }

    override fun showMessage(message: String) {
        Toast.makeText(
            this,
            "Location Permissions Required for Search",
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * The request code lets onActivityResult recognise the result coming back from this profile
     * screen.
     */
    override fun openMemberProfile(userModel: UserModelWithImages) {
        val intent = Intent(this, MemberProfileActivity::class.java)
        intent.putExtra(USER_INFO, userModel as Serializable)
        startActivityForResult(intent, BLOCK_USER_ACTION)
    }

    /**
     * Appends a further page after the current members. Each incoming member is compared by uid
     * with every member already shown.
     */
    override fun updateMembers(users: List<UserModelWithImages>) {
        val pb = findViewById<ProgressBar>(R.id.groupchat_loading_spinner)
        pb.visibility = android.view.View.GONE
        val unblockedUsers: MutableList<UserModelWithImages> = ArrayList()
        for (userWithImages in users) {
            // Members already shown (a page asked for again while scrolling) are not added twice.
            if (!WelviRexUtils.checkIfUserIsBlockedByMe(userWithImages.userModel!!.uid) &&
                memberAdapter.users.none { it.userModel.uid == userWithImages.userModel.uid }) {
                unblockedUsers.add(userWithImages)
            }
        }
        memberAdapter.users.addAll(unblockedUsers)
        memberAdapter.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes an empty area and value together with the current spinnerPath. Unlike getPath,
        // the grid is not cleared first.
        if (resultCode == RESULT_OK && requestCode == BLOCK_USER_ACTION) {
            // A successful result from the profile screen reloads the chosen area's list so a
            // newly blocked member disappears.
            presenter.onLocationAreaChosen("", "", spinnerPath)
        }
    }

    /**
     * Lets the adapter report taps. setupViews forwards them to presenter.onMemberPressed.
     */
    interface MemberItemPressListener {
        fun onMemberPressed(member: UserModelWithImages)
    }

    companion object {
        /**
         * Extra key under which openMemberProfile puts the member.
         */
        var USER_INFO = "USERINFO"
        private const val TAG = "GroupChatLanding"
        /**
         * Request code shared by openMemberProfile and onActivityResult.
         */
        const val BLOCK_USER_ACTION = 44
    }
}
