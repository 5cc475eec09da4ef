/*
 * Shows a three-column grid of members filtered by a location chosen in a spinner: city, state or
 * everyone. onCreate reads the signed-in user and the stored location and builds the presenter.
 * onViewCreated wires the grid and spinner, and a selection clears the list and calls loadMembers.
 * The presenter answers through onLoadMembers, filterResults keeps the matching users, and
 * setMembers appends them and adds a scroll listener that asks for the next page. Paging is gated
 * by the shared mIsLoading flag. onCreateView must create groupChatAdapter before the spinner
 * listener or setMembers use it.
 */
package com.welvirex.app.forum

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.welvirex.app.R
import com.welvirex.app.authentication.SigninActivity
import com.welvirex.app.dashboard.DashboardInteractor
import com.welvirex.app.forum.adapters.UserRVAdapter
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.location.SelectLocationActivity
import com.welvirex.app.memberprofile.MemberProfileActivity
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.user.UserInteractor
import com.welvirex.app.utils.Utils

import io.reactivex.rxjava3.disposables.CompositeDisposable

class MemberListFragment : Fragment(),
        GoogleApiClient.OnConnectionFailedListener, MemberContract.View {

    var mDatabase: DatabaseReference? = null
    var mFirebaseAnalytics: FirebaseAnalytics? = null
    private var mFirebaseUser: FirebaseUser? = null
    lateinit var groupChatGridView: RecyclerView
    lateinit var memberPresenter: MemberPresenter
    var viewingAreaSpinner: Spinner? = null
    private lateinit var groupChatAdapter: UserRVAdapter
    lateinit var layoutManager: GridLayoutManager
    private var itemDecoration: RecyclerView.ItemDecoration? = null
    var username: String? = null
    private var mFirebaseAuth: FirebaseAuth? = null
    /**
     * Set while a page request is outstanding; setMembers clears it and the scroll listener sets
     * it, so only one page is requested at a time.
     */
    var mIsLoading= false
    var mTotalItemCount: Int = 0
    var mLastVisibleItemPosition: Int = 0
    private var progressBar: ProgressBar? = null
    private var retryButton: Button? = null
    private var retryLayout: LinearLayout? = null
    private var mUserModels: ArrayList<UserModelWithImages> = ArrayList()
    private lateinit var preferences: WelviRexPreferences
    /**
     * Look-ahead distance in items: the next page is requested when no more than this many items
     * remain beyond the last visible one.
     */
    var mPostsPerPage = 20
    var mCompositeDisposable: CompositeDisposable? = CompositeDisposable()
    var mUserModelWithImages: ArrayList<UserModelWithImages> = ArrayList()
    /**
     * Number of users asked of the presenter per request, before local filtering narrows them.
     */
    private val limit = 50
    private var searchingArea = ""
    private var searchingValue = ""
    private var city: String? = ""
    private var state: String? = ""
    private val everyone = "Everyone"
    private var code: String? = null



    public override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        val interactor = DashboardInteractor()
        val userInteractor = UserInteractor()
        memberPresenter = MemberPresenter(interactor, userInteractor, this)
        mFirebaseAuth = FirebaseAuth.getInstance()
        mFirebaseUser = mFirebaseAuth?.currentUser
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(requireContext())
        preferences = WelviRexPreferences(activity)
        val data = preferences.userLocationData
        code = preferences?.userLocationData?.countryCode
        // Destructuring takes the first two components of the stored location data as city and
        // state, either of which may be null or empty.
        val (city1, state1) = data
        city = city1
        state = state1

        // Without a signed-in user the sign-in screen is started and the rest of setup is skipped,
        // so mDatabase and username stay null.
        if (mFirebaseUser == null) {
            // Not signed in, launch the Sign In activity
            startActivity(Intent(requireContext(), SigninActivity::class.java))
            return
        } else {
            mDatabase = FirebaseDatabase.getInstance().reference
            username = mFirebaseUser?.displayName
            if (mFirebaseUser?.displayName == null) {
                // A user with no display name gets a username derived from the account email
                // instead.
                username = Utils.usernameFromEmail(mFirebaseUser?.email)
            }
            setHasOptionsMenu(true)
        }

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        groupChatAdapter = UserRVAdapter(object : RecyclerViewClickListener {
            override fun onClick(view: View, position: Int) {
                val intent = Intent(requireContext(), MemberProfileActivity::class.java)

                // The position indexes the list held on UserRVAdapter itself, which is cleared on
                // each area change, so it follows what the grid currently shows.
                intent.putExtra(USER_INFO, UserRVAdapter.userModels.get(position))
                startActivity(intent)

            }
        })
        return inflater.inflate(R.layout.activity_groupchat_landing, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        groupChatGridView = view.findViewById(R.id.matches_gridview)
        viewingAreaSpinner = view.findViewById(R.id.viewing_area_spinner)
        progressBar = view.findViewById(R.id.groupchat_loading_spinner)
        retryButton = view.findViewById(R.id.retry_button)
        retryLayout = view.findViewById(R.id.retry_layout)
        setLayoutManager()
        retryButton?.setOnClickListener(object : View.OnClickListener {
            public override fun onClick(view: View) {
                // Shown when no search value can be found, this lets the user pick a location
                // again, flagged as a retry.
                var intent = Intent(requireContext(), SelectLocationActivity::class.java)
                intent.putExtra("retry", true)
                startActivity(intent)
            }
        })

        //set up spinner
        val locations = arrayOf<String?>(city, state, everyone)
        // Spinner positions are fixed: 0 is the city, 1 the state and 2 the literal "Everyone",
        // and the listener below relies on this order.
        val dataAdapter = ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_item, locations)

        // Drop down layout style
        dataAdapter.setDropDownViewResource(R.layout.spinner_layout)

        // attaching data adapter to spinner
        viewingAreaSpinner?.adapter = dataAdapter
        // Preselects the state, so the first automatic selection report loads members of the
        // user's state.
        viewingAreaSpinner?.setSelection(1)
        viewingAreaSpinner?.onItemSelectedListener = (object : AdapterView.OnItemSelectedListener {
            public override fun onItemSelected(
                parent: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {

                // On selecting a spinner item
                var selectedItemText = parent.getItemAtPosition(position) as String
                // Maps the position to the area name that filterResults compares against. Position
                // 2 gives "Everyone", which matches neither "state" nor "city" and so keeps every
                // user.
                searchingArea = if(position == 0){
                    "city"
                }else if(position == 1){
                    "state"
                }else{
                    everyone
                }
                // The displayed text itself becomes the value to match, for example "Ohio" when
                // the state is chosen.
                searchingValue = selectedItemText


                // fall back to the state stored for the current user
                if(searchingValue.isEmpty()){
                    val user = preferences.getCurrentUserWithImage()
                    // An empty city or state falls back to the state saved with the current user,
                    // and to an empty string if there is none.
                    searchingValue = user?.userModel?.state ?: ""
                }
                if(searchingValue.isNotEmpty()){
                    progressBar?.visibility = View.VISIBLE
                    // A new area starts a new list.
                    UserRVAdapter.userModels.clear()
                    groupChatAdapter.notifyDataSetChanged()
                    // An empty node id asks for the first page; later pages pass the adapter's
                    // last item id.
                    loadMembers("")
                }else{
                    progressBar?.visibility = View.GONE
                    retryLayout?.visibility = View.VISIBLE
                    Toast.makeText(activity, "Location Permissions Required for Search", Toast.LENGTH_LONG).show()
                }

            }

            public override fun onNothingSelected(arg0: AdapterView<*>?) {
            }

        })


    }

    /**
     * Filters on the client, so a page of 50 may yield fewer or no matches. For example, with area
     * "state" and value "ohio", a user whose state is "Ohio" is kept because the comparison
     * ignores case. A user whose state or city is null never matches that area.
     */
    private fun filterResults(userModelsWithImages: java.util.ArrayList<UserModelWithImages>) {

        mUserModelWithImages = ArrayList<UserModelWithImages>()
        var matches: java.util.ArrayList<UserModelWithImages> = java.util.ArrayList<UserModelWithImages>()

        with(userModelsWithImages) {
            for (i in indices) {
                //here we could filter our based on location
                if(searchingArea.equals("state",true)){
                    if(userModelsWithImages[i].userModel.state != null && userModelsWithImages[i].userModel.state.equals(searchingValue,true)) {
                        matches.add(userModelsWithImages[i])
                    }
                }else if(searchingArea.equals("city",true)){
                    if(userModelsWithImages[i].userModel.city.equals(searchingValue,true)) {
                        matches.add(userModelsWithImages[i])
                    }
                }else {
                    matches.add(userModelsWithImages[i])
                }
            }
        }
        // Holds only the latest filtered page, not the accumulated list.
        mUserModels = matches
        setMembers(matches)
    }

    private fun loadMembers(nodeId: String){
        // No request is made when the fragment has no context, for example after it is detached.
        context?.let { memberPresenter.getUsersPagination(it,limit, searchingArea, searchingValue, nodeId)  }
    }

    private fun setLayoutManager() {
        layoutManager = GridLayoutManager(activity, 3)
        setItemDecoration()
        groupChatGridView.setLayoutManager(layoutManager)
    }

    private fun setItemDecoration() {
        // Every side of each item gets the same inset, so neighbouring cells end up two spaces
        // apart.
        val space = resources.getDimensionPixelSize(R.dimen.grid_one)
        itemDecoration = SpacesItemDecoration(space);
        groupChatGridView.addItemDecoration(itemDecoration as SpacesItemDecoration);
    }

    /**
     * Reports a Google API client connection failure by logging it and showing a short toast.
     */
    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        Log.d(TAG, "onConnectionFailed:$connectionResult")
        Toast.makeText(activity, "Google Play Services error.", Toast.LENGTH_SHORT).show()
    }

    companion object {

        private val TAG = "GroupChatLanding"
        /**
         * Extra key under which the tapped user's model is passed to the profile screen.
         */
        var USER_INFO = "USERINFO"
    }


    /**
     * clear() disposes any held subscriptions but keeps the container usable.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mCompositeDisposable != null) {
            mCompositeDisposable?.clear()
        }
    }

    /**
     * Applies a uniform inset of space pixels around every grid cell.
     */
    inner class SpacesItemDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

        public override fun getItemOffsets(
            outRect: Rect, view: View,
            parent: RecyclerView, state: RecyclerView.State
        ) {
            outRect.left = space
            outRect.top = space
            outRect.right = space
            outRect.bottom = space
        }
    }

    interface RecyclerViewClickListener {
        fun onClick(view: View, position: Int)
    }

    private fun setMembers(users: ArrayList<UserModelWithImages>) {
        // An empty page or area adds nothing; mIsLoading stays set, so no further page is asked for.
        if (users.isEmpty()) {
            progressBar?.visibility = View.GONE
            return
        }
        // Drops the current child views and detaches the adapter, which is reattached after the
        // new users are added.
        if(groupChatGridView.childCount > 0){
            groupChatGridView.removeAllViews()
            groupChatGridView.invalidate()
            groupChatGridView.adapter=null
        }
        progressBar?.setVisibility(View.GONE)


        // addAll appends to the existing list, so pages accumulate until an area change clears
        // them.
        groupChatAdapter.addAll(users,activity)
        groupChatAdapter.notifyDataSetChanged()
        // Clearing the flag here lets the scroll listener ask for another page.
        mIsLoading = false

        groupChatGridView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                mTotalItemCount = layoutManager.getItemCount()
                mLastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                // load the next page once the end of the list comes within one page
                if (!mIsLoading && mTotalItemCount <= (mLastVisibleItemPosition + mPostsPerPage)) {
                    loadMembers(groupChatAdapter.lastItemId)
                    // The flag stays set until the next non-empty page reaches setMembers, so
                    // further scrolling doesn't repeat the request.
                    mIsLoading = true
                }


            }
        })
        groupChatGridView?.adapter = groupChatAdapter
        Utils.hideProgressDialog();
    }

    /**
     * Presenter callback with a fetched page; it goes through location filtering before being
     * shown.
     */
    override fun onLoadMembers(userModelsWithImages: java.util.ArrayList<UserModelWithImages>) {

        filterResults(userModelsWithImages)
    }


}
