/*
 * Shows one influencer post, passed in through the intent, with its comments in a second list
 * below it. onCreate builds an InfluencerPresenter for the post and its author, wraps the post in
 * a one-item PostAdapter, and attaches an empty comments adapter backed by a
 * CommunityCommentsPresenter. The presenter answers through the View callbacks with like counts,
 * the author's profile, image URLs and comment lists. When the add-comment screen returns
 * RESULT_OK, the activity asks the presenter to reload the comments, and the reloaded list
 * replaces the comments adapter.
 */
package com.welvirex.app.announcements.influencerposts

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.epoxy.EpoxyRecyclerView
import com.welvirex.app.BaseActivity
import com.welvirex.app.FullImageActivity
import com.welvirex.app.R
import com.welvirex.app.community.AddCommentActivity
import com.welvirex.app.community.CommunityCommentsPresenter
import com.welvirex.app.community.CommunityInteractor
import com.welvirex.app.community.models.CommentWithUserInfo
import com.welvirex.app.community.models.CommentsAdapter
import com.welvirex.app.community.models.CommentsModelAdapter
import com.welvirex.app.community.models.MoreAction
import com.welvirex.app.community.models.PostAdapter
import com.welvirex.app.community.models.UserPostLikeStatus
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.member.list.MemberListActivity
import com.welvirex.app.memberprofile.MemberProfileActivity
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.user.UserInteractor
import java.io.Serializable

class InfluencerPostActivity : BaseActivity(), InfluencerPostContract.View {

    /**
     * Read once when the activity is constructed, then passed to both presenters and the comments
     * adapters so they all work under the same data root.
     */
    var rootPathForData = WelviRexPreferences.getSharedInstance().rootPathForData

    lateinit var userPost: UserPostLikeStatus
    lateinit var userId: String
    lateinit var commentsRecyclerView: EpoxyRecyclerView
    /**
     * Holds the single post added in onCreate, and PostAdapter is built on this list, so adapter
     * positions refer to entries here.
     */
    var postArrayList = ArrayList<UserPostLikeStatus>()
    lateinit var postAdapter: PostAdapter
    lateinit var presenter: InfluencerPresenter
    lateinit var postComments: ArrayList<CommentWithUserInfo>
    lateinit var commentsAdapter: CommentsModelAdapter
    lateinit var communityPresenter: CommunityCommentsPresenter
    lateinit var userInfo: UserModelWithImages

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_influencer_post)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        commentsRecyclerView = findViewById(R.id.influencer_comments_recyclerView)
        // A missing extra, or one of another type, makes this cast throw and stops onCreate.
        userPost = intent.getSerializableExtra("influencer_post_item") as UserPostLikeStatus

        userId = WelviRexPreferences.getSharedInstance().uid
        val communityInteractor = CommunityInteractor()
        val userInteractor = UserInteractor()
        presenter = InfluencerPresenter(communityInteractor, userInteractor, this, userId, rootPathForData)
        // Starts the presenter's loading for this post id and its author's id; results arrive
        // later through updatePostLike, setUserProfile and showComments.
        presenter.onCreate(userPost.userPost.postId, userPost.userPost.userId)
        // The post must be in the list before updatePostUI, because the adapter is created from
        // this list.
        postArrayList.add(userPost)
        setupViews()
        updatePostUI()
        createCommentsAdapter()
    }

    private fun setupViews() {
        findViewById<TextView>(R.id.influencer_comments_textView).setOnClickListener {
            openAddCommentsActivity(userPost.userPost.postId)
        }
    }

    private fun updatePostUI() {
        val openCommunityPost = { _: String ->
        }
        // Forwards the tapped row's position and new liked state; the presenter reports the stored
        // result back through updatePostLike with that same position.
        val logLike = { postId: String, _: TextView, position: Int, liked: Boolean ->
            presenter.logPostLike(rootPathForData, postId, userId, position, liked)
        }
        // Reads the post at the tapped position from the adapter's list; the presenter answers by
        // calling showFullImage with a URL.
        val openImage = { position: Int ->
            presenter.showFullImage(postAdapter.list[position].userPost)
        }
        val moreActionClicked = { position: Int, action: MoreAction ->
        }

        val userImageClicked = { position: Int ->
            showAuthorProfile()
        }
        postAdapter = PostAdapter(postArrayList, openCommunityPost, logLike, openImage, moreActionClicked, userId, userImageClicked, CommentsAdapter.CommentViewType.InfluencerComments)
        postAdapter.setHasStableIds(true)
        findViewById<RecyclerView>(R.id.influencer_posts_recyclerview).adapter = postAdapter
        findViewById<RecyclerView>(R.id.influencer_posts_recyclerview).layoutManager = LinearLayoutManager(this)
    }


    fun openAddCommentsActivity(postId: String) {
        val intent = Intent(this, AddCommentActivity::class.java)
        intent.putExtra(AddCommentActivity.COMMENT_POST_ID, postId)
        // Request code 43 is matched in onActivityResult, which reloads the comments after a
        // comment is added.
        startActivityForResult(intent, 43)
    }

    private fun createCommentsAdapter() {
        val communityInteractor = CommunityInteractor()
        val userInteractor = UserInteractor()

        val postId = userPost.userPost.postId
        communityPresenter = CommunityCommentsPresenter(communityInteractor, userInteractor, null, userId, postId, rootPathForData)

        // Starts with an empty list; showComments fills it later.
        commentsAdapter = CommentsModelAdapter(ArrayList(), this, communityPresenter, rootPathForData, userId, findViewById(R.id.influencer_posts_mainlayout), CommentsAdapter.CommentViewType.InfluencerComments)
        commentsAdapter.setHasStableIds(true)
        commentsRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        commentsRecyclerView.adapter = commentsAdapter
        // Hides the loading indicator as soon as both lists are attached, before any comments have
        // arrived.
        findViewById<ProgressBar>(R.id.influencer_progress).setVisibility(View.GONE)
    }


    private fun showAuthorProfile() {
        val intent = Intent(this, MemberProfileActivity::class.java)
        // userInfo is the post's author, set by setUserProfile once the presenter has loaded it;
        // a tap before that opens nothing.
        if (!::userInfo.isInitialized) return
        intent.putExtra(MemberListActivity.USER_INFO, userInfo as Serializable)
        startActivity(intent)
    }

    override fun updatePostLike(position: Int, liked: Boolean, numofLikes: Int) {
        // Writes straight into the adapter's item, then redraws every row; here that is the one
        // post.
        postAdapter.list[position].isLiked = liked
        postAdapter.list[position].userPost.numLikes = numofLikes
        postAdapter.notifyDataSetChanged()
    }

    override fun setUserProfile(userModelWithImages: UserModelWithImages) {
        userInfo = userModelWithImages
    }

    override fun showComments(comments: List<CommentWithUserInfo>) {
        // The cast holds only when the presenter passes an ArrayList; any other List throws
        // ClassCastException.
        postComments = comments as ArrayList<CommentWithUserInfo>

        // Shows the newest comment first by reversing the order, e.g. [a, b, c] is displayed as c,
        // b, a.
        updateCommentsAdapter(ArrayList(postComments.reversed()))
    }

    override fun showFullImage(imageUrl: String) {
        val intent = Intent(this, FullImageActivity::class.java)
        intent.putExtra(FullImageActivity.IMAGE_URL, imageUrl)
        startActivity(intent)
    }

    private fun updateCommentsAdapter(postComments: ArrayList<CommentWithUserInfo>) {
        // Gives the comments to the current adapter, then replaces it with a new adapter built on
        // a copy and attaches that one. From then on, commentsAdapter refers to the newest
        // adapter.
        commentsAdapter.setComments(postComments)
        commentsAdapter = CommentsModelAdapter(ArrayList(postComments), this, communityPresenter, rootPathForData, userId, findViewById(R.id.influencer_posts_mainlayout), CommentsAdapter.CommentViewType.InfluencerComments)
        commentsRecyclerView.adapter = commentsAdapter
        commentsAdapter.notifyDataSetChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed returns leave the comments unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Both 42 and 43 trigger a reload; openAddCommentsActivity uses 43.
                42,
                43 -> {
                    // findViewById returns null when this layout has no view with that id, and the
                    // safe call then skips it.
                    findViewById<ProgressBar>(R.id.community_progressBar)?.visibility = View.VISIBLE
                    // The reloaded comments come back through showComments, which rebuilds the
                    // comments adapter.
                    presenter.getCommentsWithUserInfo(userPost.userPost.postId)
                }
                else -> {
                }
            }
        }
    }
}
