/*
 * Shows the community feed and a new-members carousel, acting as the view half of
 * CommunityFragmentPresenter. Taps, likes, menu actions, pull-to-refresh and scrolling to the
 * bottom are passed to the presenter, which answers through the FragmentView callbacks below.
 * Those callbacks either edit rows in postAdapter.list in place or replace that list through
 * updateAdapter, then rebind, so every position passed back and forth indexes the adapter's
 * current list. The presenter is built in onViewCreated, so nothing may reach it before then, and
 * onResume asks it to load again on every return. Screens opened for a result report back through
 * onActivityResult, which reloads posts or members.
 */
package com.welvirex.app.community

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.welvirex.app.FragmentBase
import com.welvirex.app.FullImageActivity
import com.welvirex.app.R
import com.welvirex.app.community.carousel.CarouselAdapter
import com.welvirex.app.community.models.MoreAction
import com.welvirex.app.community.models.PostAdapter
import com.welvirex.app.community.models.UserPostLikeStatus
import com.welvirex.app.forum.models.ReportedPost
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.member.list.MemberListActivity
import com.welvirex.app.memberprofile.MemberProfileActivity
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.user.UserInteractor
import com.welvirex.app.utils.WelviRexUtils
import java.util.Locale

class CommunityFragment : FragmentBase(), CommunityContract.FragmentView  {
  lateinit var postImageView: ImageView
  lateinit var recyclerView: RecyclerView
  lateinit var memberListView: RecyclerView
  /**
   * Seed list handed to PostAdapter when it is built; once updateAdapter gives the adapter a fresh
   * list, this one is no longer what the feed shows.
   */
  lateinit var postArrayList: ArrayList<UserPostLikeStatus>
  lateinit var userImageUrl: String
  lateinit var rootPathForData: String
  lateinit var userModelWithImages: UserModelWithImages
  lateinit var userId: String
  lateinit var countryCode: String
  lateinit var location: String
  lateinit var postLayout: LinearLayout
  lateinit var noPostLayout : LinearLayout
  lateinit var viewAllMembers : TextView
  lateinit var nestedPostScrollView : NestedScrollView
  lateinit var postAdapter: PostAdapter

  val preferences = WelviRexPreferences.getSharedInstance()
  /**
   * Latest sorted copy of the feed written by updateAdapter; checkIfPostsHaveChanged uses its
   * emptiness to decide whether to request a load.
   */
  var sorted: ArrayList<UserPostLikeStatus> = arrayListOf()

  /**
   * Built on first use, which happens only when showNewMembers has at least one member left to
   * show.
   */
  private val carouselAdapter: CarouselAdapter by lazy { CarouselAdapter() }


  lateinit var presenter: CommunityFragmentPresenter



  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    postArrayList = arrayListOf()
  }

  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_community, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    postImageView = view.findViewById(R.id.post_ImageView)
    postLayout = view.findViewById(R.id.addpost_layout)
    recyclerView = view.findViewById(R.id.postRecyclerView)
    memberListView = view.findViewById(R.id.member_list)
    viewAllMembers = view.findViewById(R.id.view_all_members)
    noPostLayout = view.findViewById(R.id.no_posts_yet_layout)
    nestedPostScrollView = view.findViewById(R.id.nested_post_scrollview)

    val swipeRefreshLayout = requireView()
      .findViewById<SwipeRefreshLayout>(R.id.pullToRefresh)
    // The refreshing flag is cleared as soon as the request call returns, without waiting for
    // posts to arrive.
    swipeRefreshLayout.setOnRefreshListener {
      presenter.getPosts("")
      requireView()
        .findViewById<SwipeRefreshLayout>(R.id.pullToRefresh).isRefreshing = false
    }
    // Must run before checkIfPostsHaveChanged below and before any listener fires, since all of
    // them reach the lateinit presenter.
    presenter = CommunityFragmentPresenter(CommunityInteractor()
      , UserInteractor(), this,preferences.uid,preferences.rootPathForData)
    userId = preferences.uid
    rootPathForData = preferences.rootPathForData

    checkIfPostsHaveChanged()

    // Row callbacks handed to PostAdapter; the ones taking a position look it up in
    // postAdapter.list at the moment of the tap.
    val addCommentInterface: (String) -> Unit = { postId ->
      openAddCommentsActivity(postId)
    }
    // The TextView argument is not used here; the fragment changes a row's like state only in
    // updatePostLike.
    val postLikedInterface: (String, TextView, Int, Boolean) -> Unit = { postId, likeIcon, position, liked ->
      presenter.logPostLike(rootPathForData,postId, userId, position,liked)
    }

    val imageInterface: (Int) -> Unit = { position ->
        presenter.showFullImage(postAdapter.list.get(position).userPost)
    }

    val showMoreActionInterface: (Int,MoreAction) -> Unit = { position,action ->
      buildAlertMessageForMoreAction(position,action)
    }

    // Passes the poster's id and image to the presenter; the profile screen opens from
    // showMemberProfile.
    val viewMemberInterface: (Int) -> Unit = { position ->
      val imageUrl = postAdapter.list.get(position).userPost.userImage

     val userId = postAdapter.list.get(position).userPost.userId
      presenter.getUserInfo(userId,imageUrl)
    }

    postAdapter = PostAdapter(postArrayList, addCommentInterface, postLikedInterface,imageInterface,showMoreActionInterface,userId,viewMemberInterface)
    // Stable ids tell RecyclerView to match rows by item id across the notifyDataSetChanged calls
    // used throughout.
    postAdapter.setHasStableIds(true)
    recyclerView.adapter = postAdapter
    val linearLayoutManager = LinearLayoutManager(activity)
    recyclerView.layoutManager = linearLayoutManager

    nestedPostScrollView.setOnScrollChangeListener { v: NestedScrollView?, x: Int, y: Int, oldX: Int, oldY: Int ->
      // on scroll change we are checking when users scroll as bottom.
      if (v!!.getChildAt(v.childCount - 1) != null) {
        // True once the last child's bottom is in view while scrolling down. For example, a 3000
        // px child in a 1000 px viewport matches at y >= 2000 with y > oldY, and it matches again
        // on each further downward move there, so onLastItemShowing can be called repeatedly.
        if (y >= v.getChildAt(v.childCount - 1).measuredHeight - v.measuredHeight && y > oldY
        ) {
          val progressBar = requireView().findViewById<ProgressBar>(R.id.community_progressBar)
          progressBar?.visibility = View.VISIBLE
          presenter.onLastItemShowing()
        }
      }
    }

    //Open create post activity
    postLayout.setOnClickListener {
       val intent = Intent(requireContext(), AddPostActivity::class.java)
          userImageUrl = ""
          intent.putExtra(AddPostActivity.USER_IMAGE,userImageUrl)
        // The request code lets onActivityResult reload posts once a post is saved.
        startActivityForResult(intent, ADD_POST_ACTION)
    }
  }

  override fun onResume() {
    super.onResume()
    // Runs on every resume, including the first one right after onViewCreated has already called
    // checkIfPostsHaveChanged.
    presenter.onCreate(preferences)
  }

  private fun launchMemberDirectory() {
    startActivity(Intent(requireContext(), MemberListActivity::class.java))
  }

  private fun checkIfPostsHaveChanged() {
    // sorted stays empty until updateAdapter first runs, so this requests the initial load; if the
    // fragment still holds posts when its view is recreated, the request is skipped.
    if(sorted.size == 0)
      presenter.onCreate(preferences)
  }

  /**
   * The wording comes from the enum name in lower case, so MoreAction.Delete gives "Are you sure
   * you would like to delete this post?". setCancelable(false) means only Yes or No closes the
   * dialog, and only Yes runs handleMoreAction.
   */
  private fun buildAlertMessageForMoreAction(position: Int,action: MoreAction) {
      activity?.let {
          MaterialAlertDialogBuilder(it)
              .setMessage("Are you sure you would like to ${action.name.lowercase(Locale.getDefault())} this post?")
              .setCancelable(false)
              .setPositiveButton(getString(R.string.location_yes)) { _, _ ->
                  //Perform more action accordingly
                  handleMoreAction(position,action)
              }
              .setNegativeButton(getString(R.string.location_no)) { dialog, _ ->
                  dialog.cancel()
              }
              .show()
      }
  }

  private fun handleMoreAction(position: Int,action: MoreAction) {
    // postId serves the two subscribe branches; Delete and Report pass the whole post instead.
    val postId = postAdapter.list.get(position).userPost.postId
      if(action == MoreAction.Delete) {
          requireView().findViewById<ProgressBar>(R.id.community_progressBar)?.visibility = View.VISIBLE
          deletePostAction(position,rootPathForData)
      } else if(action == MoreAction.Report) {
          val reportedPost = ReportedPost(userId,postAdapter.list.get(position).userPost)
          // The id is stored in preferences before the presenter call, whatever the report's
          // outcome.
          preferences.saveReportedPost(reportedPost.post_reported.postId)
          presenter.reportPost(rootPathForData,reportedPost)
      } else if(action == MoreAction.Unsubscribe) {
           // The position travels with the request, and the subscribe callbacks below take a
           // position to flip that row's flag.
           presenter.unsubscribeFromPost(position,rootPathForData,postId)
      }  else if(action == MoreAction.Subscribe) {
         presenter.subscribeUserToPost(position,rootPathForData,postId)
    }
  }

  /**
   * The rootPathForData parameter shadows the field of the same name.
   */
  private fun deletePostAction(position: Int,rootPathForData: String) {
        requireView().findViewById<ProgressBar>(R.id.community_progressBar)?.visibility = View.VISIBLE
        presenter.deletePost(rootPathForData,postAdapter.list.get(position).userPost)
  }

  fun openAddCommentsActivity(postId: String) {
      val intent = Intent(requireContext(), AddCommentActivity::class.java)
      intent.putExtra(AddCommentActivity.COMMENT_POST_ID, postId)
      startActivityForResult(intent, ADD_COMMENT_ACTION)
  }

  fun updateAdapter(list: List<UserPostLikeStatus>) {
      // Clearing first empties whichever list the adapter held; on the first call that is
      // postArrayList.
      postAdapter.list.clear()
      // Sorts by postId, highest first. The adapter gets a separate list holding the same row
      // objects, so in-place row edits are visible through sorted as well.
      sorted = ArrayList(list.sortedByDescending{it.userPost.postId})
      postAdapter.list = ArrayList(sorted)
      postAdapter.notifyDataSetChanged()
      requireView().findViewById<ProgressBar>(R.id.community_progressBar)?.visibility = View.GONE
  }

  override fun showPosts(list: List<UserPostLikeStatus>) {
     // An empty result hides the spinner and shows the placeholder, then still goes through
     // updateAdapter so any old rows are cleared.
     if(list.isEmpty()) {
        requireView().findViewById<ProgressBar>(R.id.community_progressBar)?.visibility = View.GONE
         noPostLayout.visibility = View.VISIBLE
     } else {
         noPostLayout.visibility = View.GONE
     }
     updateAdapter(list)
  }

  override fun showReportedMessage(message: String) {
      Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
      // Rebinds the rows so the reported post's menu now says it was already reported.
      postAdapter.notifyDataSetChanged()
  }

  override fun showMemberProfile(userModelWithImages: UserModelWithImages) {
    val viewIntent = Intent(requireContext(), MemberProfileActivity::class.java)
    viewIntent.putExtra(MemberListActivity.USER_INFO, userModelWithImages)
    startActivityForResult(viewIntent, BLOCK_USER_ACTION)
  }

  override fun showNewMembers(users: List<UserModelWithImages>) {

    // Sorting by imageUrl descending and keeping at most 20 happens before blocked users are
    // dropped. For example, 25 members with 3 blocked among the top 20 leave 17 in the carousel.
    var users = if(users.size > 20)
      users.sortedByDescending{it.imageUrl}.subList(0,20)
    else {
      users.sortedByDescending{it.imageUrl}
    }

    val filterUsers = mutableListOf<UserModelWithImages>()
    for (index in 0 until users.size) {
      if(!WelviRexUtils.checkIfUserIsBlockedByMe(users[index].userModel.uid))
        filterUsers.add(users[index])
    }

    // With nobody left, the section's visibility and any earlier carousel items stay as they were.
    if(filterUsers.isNotEmpty()) {

      val newMembersLayout = requireView().findViewById<LinearLayout>(R.id.new_members_layout)
      newMembersLayout?.visibility = View.VISIBLE
      memberListView.adapter = carouselAdapter
      memberListView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

      // The click callback indexes filterUsers, the same list given to the adapter, so a tapped
      // position maps to the right member.
      carouselAdapter.setItems(filterUsers) {
        showMemberProfile(filterUsers[it])
      }
      viewAllMembers.setOnClickListener {
          launchMemberDirectory()
      }
    }
  }

  override fun showNumComments(size: Int) {

  }

  override fun setCommunityTopic(topic: String) {
      // A null or empty topic leaves the label's earlier visibility and text untouched.
      if(!topic.isNullOrEmpty()) {
          requireView().findViewById<TextView>(R.id.communitytopic)?.visibility = View.VISIBLE
          requireView().findViewById<TextView>(R.id.communitytopic)?.text = topic
      }
  }

  override fun showUserImage(imageUrl: String) {
    Glide.with(requireActivity())
      .load(imageUrl).into(postImageView)
  }

  override fun setCurrentUser(user: UserModelWithImages) {
    userModelWithImages = user
    userImageUrl = user.imageUrl
    showUserImage(user.imageUrl)
  }

  override fun updatePostLike(position: Int,liked: Boolean,numOfLikes: Int) {
      // Edits the row object in place and rebinds all rows; the position must still match the row
      // the like was sent for.
      postAdapter.list.get(position).isLiked = liked
      postAdapter.list.get(position).userPost.numLikes = numOfLikes
      postAdapter.notifyDataSetChanged()
  }

  override fun showDeletedMessage(message: String) {
    Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()

  }

  override fun showUnsubscribeMessage(position: Int,message: String) {
    Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
    // Flipping the flag in place keeps the row's subscribe state in step without reloading the
    // feed.
    postAdapter.list.get(position).subscribed = false
    postAdapter.notifyDataSetChanged()
  }

  override fun showSubscribeMessage(position: Int,message: String) {
    Toast.makeText(requireContext(), message, Toast.LENGTH_LONG).show()
    postAdapter.list.get(position).subscribed = true
    postAdapter.notifyDataSetChanged()
  }

  override fun getSubscribedToPostStatus(position: Int,isSubscribedToPost: Boolean) {
    // Sets the row's flag straight from the presenter's answer, overwriting whatever the row held.
    postAdapter.list.get(position).subscribed = isSubscribedToPost
    postAdapter.notifyDataSetChanged()
  }

  override fun showImageInFullScreen(postImage: String) {
      val intent = Intent(requireContext(), FullImageActivity::class.java)
      intent.putExtra(FullImageActivity.IMAGE_URL, postImage)
      startActivity(intent)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
      // Cancelled results are ignored. Post and comment results reload the feed with the spinner
      // shown, and a result from the member profile reloads the new-members carousel.
      if (resultCode == Activity.RESULT_OK) {
          when (requestCode) {
              ADD_POST_ACTION, ADD_COMMENT_ACTION -> {
                  requireView().findViewById<ProgressBar>(R.id.community_progressBar)?.visibility = View.VISIBLE
                  presenter.getPosts(preferences)
              }
              BLOCK_USER_ACTION -> {
                presenter.getNewMembers()
              }
          }
      }
  }

  companion object {
    /**
     * These request codes only need to differ from each other so onActivityResult can tell which
     * screen replied.
     */
    const val ADD_POST_ACTION = 42
    const val ADD_COMMENT_ACTION = 43
    const val BLOCK_USER_ACTION = 44

    @JvmStatic
    fun newInstance(): CommunityFragment {
      return CommunityFragment()
    }
  }
}
