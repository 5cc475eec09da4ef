/*
 * Shows the comments of one post in a list and lets the user send a comment made of text, an
 * image, or both. Each comment also offers report and delete behind a confirmation dialog. The
 * post id comes from the launching intent, and the user id and data root come from preferences;
 * together they build a CommunityCommentsPresenter, which drives this screen through the
 * CommentsView callbacks such as showComments, showUploadStatus and setPostBitmap. The send icon
 * is visible only while the text or the selected bitmap is non-empty, and validateCommentToSend
 * re-checks this after every change to either.
 */
package com.welvirex.app.community

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.epoxy.EpoxyAdapter
import com.github.drjacky.imagepicker.ImagePicker
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.welvirex.app.BaseActivity
import com.welvirex.app.FullImageActivity
import com.welvirex.app.R
import com.welvirex.app.community.models.Comment
import com.welvirex.app.community.models.CommentWithUserInfo
import com.welvirex.app.community.models.CommentsAdapter
import com.welvirex.app.community.models.MoreAction
import com.welvirex.app.forum.models.ReportedComment
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.user.UserInteractor
import com.welvirex.app.utils.ImageUtils
import com.welvirex.app.utils.PermissionResultCallback

class AddCommentActivity : BaseActivity(), CommunityContract.CommentsView,
    ActivityCompat.OnRequestPermissionsResultCallback,
    PermissionResultCallback {
    lateinit var commentsRecyclerView: RecyclerView
    lateinit var mainLayout: FrameLayout
    lateinit var currentUser: UserModelWithImages
    lateinit var postId: String
    /**
     * Replaced by a new instance each time updateAdapter receives a non-empty list, so code must
     * read this field at use time rather than keep an older adapter.
     */
    lateinit var commentsAdapter: CommentsModelAdapter
    lateinit var editText: EditText
    lateinit var noCommentsLayout: LinearLayout
    lateinit var sendCommentIconLayout: LinearLayout
    lateinit var sendCommentIcon: ImageView
    lateinit var presenter: CommunityCommentsPresenter
    lateinit var addImageIcon: ImageView
    lateinit var postImageView: ImageView
    /**
     * Image picked for the next comment; null means none. It is checked together with the edit
     * text to decide whether sending is allowed.
     */
    var mSelectedCommentImageBitmap: Bitmap? = null
    lateinit var deselectChoseImageIcon: ImageView
    lateinit var commentImageLayout: LinearLayout
    lateinit var progressBar: ProgressBar
    lateinit var userId: String
    lateinit var rootPathForData: String
    lateinit var countryCode: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.content_add_comment)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        mainLayout = findViewById(R.id.main_comment_bg_layout)
        postImageView = findViewById(R.id.comment_image)
        editText = findViewById(R.id.comments_editText)
        addImageIcon = findViewById(R.id.comments_add_image_icon)
        commentImageLayout = findViewById(R.id.comment_image_layout)
        deselectChoseImageIcon = findViewById(R.id.comments_close_selected_image)
        commentsRecyclerView = findViewById(R.id.comments_recyclerView)
        noCommentsLayout = findViewById(R.id.no_comments_layout)
        progressBar = findViewById(R.id.comment_progressBar)
        sendCommentIconLayout = findViewById(R.id.sendCommentIconLayout)
        sendCommentIcon = findViewById(R.id.sendCommentIcon)
        // Throws if the activity is started with no extras at all. If COMMENT_POST_ID is absent,
        // toString() turns the null into the text "null".
        intent.extras!!.let {
            postId = it.getString(COMMENT_POST_ID).toString()
        }

        // userId, countryCode and rootPathForData are read here because the presenter built below
        // needs them.
        preferences = WelviRexPreferences(this)
        userId = preferences.getUid()
        countryCode = preferences.getUserLocationData()?.countryCode.toString()
        rootPathForData = preferences.getRootPathForData()

        addImageIcon.setOnClickListener {
            ImageHelperUtils.getImageFromGallery(this)
        }

        // Clears both the stored bitmap and the ImageView's drawable. sendComment reads the
        // drawable, so clearing only the field would still upload the old image.
        deselectChoseImageIcon.setOnClickListener {
            mSelectedCommentImageBitmap = null
            postImageView.setImageBitmap(mSelectedCommentImageBitmap)
            commentImageLayout.visibility = View.GONE
            validateCommentToSend()
        }

        val communityInteractor = CommunityInteractor()
        val userInteractor = UserInteractor()
        presenter = CommunityCommentsPresenter(
            communityInteractor,
            userInteractor,
            this,
            userId,
            postId,
            rootPathForData
        )

        // Runs after the presenter exists because the adapter keeps a reference to it. It also
        // runs before presenter.onCreate, so a callback that touches commentsAdapter finds the
        // lateinit already set.
        createAdapter()
        presenter.onCreate()

        sendCommentIcon.setOnClickListener {
            val message = editText.text.toString()
            // The text is not trimmed here, so a message of only spaces counts as non-empty and is
            // sent.
            if (message.isEmpty() && mSelectedCommentImageBitmap == null) {
                showEmptyEditTextError()
            } else {
                sendComment()
            }
        }
        // Tapping the background closes any open remove panel on the comments.
        mainLayout.setOnClickListener {
            hideViews()
        }

        editText.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Both branches do the same thing, so every keystroke re-runs
                // validateCommentToSend on the raw, untrimmed text.
                if (s.trim { it <= ' ' }.toString().isNotEmpty()) {
                    validateCommentToSend()
                } else {
                    validateCommentToSend()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {

            }
        })
    }

    private fun hideViews() {
        commentsAdapter.comments.forEach {
            // Entries without a removeLayout are skipped by the safe call.
            it.removeLayout?.visibility = View.GONE
        }
    }

    /**
     * Epoxy adapter that keeps comments and models as parallel lists, with the same comment at the
     * same index in both. Every insert or removal must touch both lists at one index, or the
     * clicks on a row would act on the wrong comment.
     */
    class CommentsModelAdapter(
        var comments: ArrayList<CommentWithUserInfo>,
        var context: Context,
        val presenter: CommunityCommentsPresenter,
        val rootPathForData: String,
        val currentUserId: String,
        val mainLayout: FrameLayout
    ) : EpoxyAdapter() {
        init {
            // Builds one model per comment present at construction time. Later comments come only
            // through addComment.
            setupModels()
        }

        /**
         * New comments go in at the top, which matches the descending order used by showComments.
         * comments gets the same entry at the same index, so it stays in step with models.
         */
        fun addComment(commentWithUserInfo: CommentWithUserInfo) {
            comments.add(0, commentWithUserInfo)
            models.add(
                0,
                CommentsAdapter(
                    commentWithUserInfo,
                    {
                        showImageInFullScreen(commentWithUserInfo.comment.commentImage)
                    },
                    {
                        // The position is looked up when the user clicks, not captured at insert
                        // time. Inserts at the top and deletions therefore do not leave it stale.
                        showMoreActionConfirmation(
                            it,
                            commentWithUserInfo.comment,
                            comments.indexOf(commentWithUserInfo)
                        )
                    },
                    currentUserId,
                    mainLayout,
                    CommentsAdapter.CommentViewType.MainComments
                )
            )
        }

        private fun showMoreActionConfirmation(
            moreAction: MoreAction,
            comment: Comment,
            position: Int
        ) {
            // Not cancelable, so only Yes or No closes the dialog. The prompt uses the lowercased
            // enum name; for example, Report gives "report this comment".
            val alertBuilder = MaterialAlertDialogBuilder(context)
            alertBuilder
                .setMessage("Are you sure you would like to ${moreAction.name.lowercase()} this comment?")
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.location_yes)) { _, _ ->
                    handleMoreAction(comment, moreAction, position)
                }
                .setNegativeButton(
                    context
                        .getString(R.string.location_no)
                ) { dialog, _ -> dialog.cancel() }
                .show()
        }

        private fun handleMoreAction(comment: Comment, moreAction: MoreAction, position: Int) {
            // Any other MoreAction value does nothing.
            when (moreAction) {
                MoreAction.Report -> {
                    reportComment(comment)
                }
                MoreAction.Delete -> {
                    deleteCommentFromPost(comment, position)
                }
                else -> {}
            }
        }

        private fun showImageInFullScreen(postImage: String?) {
            // With a null or empty image URL the tap does nothing.
            if (!postImage.isNullOrEmpty()) {
                val intent = Intent(context, FullImageActivity::class.java)
                intent.putExtra(FullImageActivity.IMAGE_URL, postImage)
                context.startActivity(intent)
            }
        }

        private fun deleteCommentFromPost(comment: Comment, index: Int) {
            // The row is removed locally right after the delete request, without waiting for the
            // presenter's result. notifyDataSetChanged then redraws the whole list.
            presenter.deletePostComment(rootPathForData, comment)
            comments.removeAt(index)
            models.removeAt(index)
            notifyDataSetChanged()
        }

        private fun reportComment(comment: Comment) {
            // Pairs the reporting user's id with the comment; the list itself is left unchanged.
            val reportComment = ReportedComment(currentUserId, comment)
            presenter.reportPostComment(rootPathForData, reportComment)
        }

        private fun setupModels() {
            comments.forEach { comment ->
                val imageAction = { showImageInFullScreen(comment.comment.commentImage) }
                val moreAction =
                    {
                        clickedAction: MoreAction ->
                        showMoreActionConfirmation(
                            clickedAction,
                            comment.comment,
                            comments.indexOf(comment)
                        )
                    }

                addModel(
                    CommentsAdapter(
                        comment,
                        imageAction,
                        moreAction,
                        currentUserId,
                        mainLayout,
                        CommentsAdapter.CommentViewType.MainComments
                    )
                )
            }
        }
    }

    private fun createAdapter() {
        // Starts with an empty list, so the RecyclerView has an adapter before any comments
        // arrive.
        val comments = arrayListOf<CommentWithUserInfo>()
        commentsAdapter =
            CommentsModelAdapter(
                comments,
                this,
                presenter,
                rootPathForData,
                userId,
                mainLayout
            )
        commentsAdapter.setHasStableIds(true)
        commentsRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        commentsRecyclerView.adapter = commentsAdapter
    }

    private fun updateAdapter(commentsList: List<CommentWithUserInfo>) {
        // An empty result returns early, leaving the current adapter and the no-comments layout as
        // they are.
        if (commentsList.isEmpty()) return
        noCommentsLayout.visibility = View.GONE
        // The copy lets the adapter's add and remove calls work without changing the caller's
        // list.
        val comments = ArrayList(commentsList)
        commentsAdapter =
            CommentsModelAdapter(comments, this, presenter, rootPathForData, userId, mainLayout)
        commentsRecyclerView.adapter = commentsAdapter
        commentsAdapter.notifyDataSetChanged()
    }

    private fun sendComment() {
        progressBar.visibility = View.VISIBLE
        // The text is read before the field is cleared, because clearing first would send an empty
        // message.
        val message = editText.text.toString()
        editText.text.clear()
        hideKeyboard()
        // The image comes from the ImageView. After a deselect or a send, setImageBitmap(null)
        // leaves no drawable, so no URI is created.
        val drawable = postImageView.drawable as BitmapDrawable?
        val bitmap: Bitmap? = drawable?.bitmap
        // Stays null for a text-only comment, which the presenter receives as is.
        var uri: Uri? = null
        if (bitmap != null) {
            // The image preview is hidden and cleared once its URI is made, so the next comment
            // starts without an image.
            commentImageLayout.visibility = View.GONE
            uri = ImageUtils.getImageUriForUpload(this, bitmap)
            mSelectedCommentImageBitmap = null
            postImageView.setImageBitmap(mSelectedCommentImageBitmap)
        }
        // The progress bar shown above stays visible until showUploadStatus hides it.
        sendCommentIconLayout.visibility = View.GONE
        presenter.createCommentToSend(message, uri)
    }

    private fun validateCommentToSend() {
        val message = editText.text.toString()
        // Example: text "" with no bitmap hides the send icon, while text "hi" or any selected
        // bitmap shows it.
        if (message.isEmpty() && mSelectedCommentImageBitmap == null) {
            sendCommentIconLayout.visibility = View.GONE
        } else {
            sendCommentIconLayout.visibility = View.VISIBLE
        }
    }

    override fun setPostBitmap(bitmap: Bitmap?) {
        // A null bitmap is ignored and keeps any previous selection.
        if (bitmap != null) {
            postImageView.setImageBitmap(bitmap)
            mSelectedCommentImageBitmap = bitmap
            commentImageLayout.visibility = View.VISIBLE
            validateCommentToSend()
        }
    }

    private fun setBitmapAfterCropped(intent: Intent?) {
        val file = ImagePicker.getFile(intent)
        // The presenter is called only when the result carries a data URI. A cancelled pick with
        // no data therefore changes nothing.
        intent?.data?.let { uri ->
            presenter.onImageCropped(uri, file, this.applicationContext)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the crop handler, whatever its requestCode or resultCode.
        setBitmapAfterCropped(data)
    }

    override fun showUploadStatus(imageUrl: String, comment: Comment) {
        noCommentsLayout.visibility = View.GONE
        progressBar.visibility = View.GONE
        // The URL from the upload is stored on the comment before it is shown. The author info is
        // the current user's, taken from preferences.
        comment.commentImage = imageUrl
        val userWithImage = preferences.getCurrentUserWithImage()
        val commentWithUser = CommentWithUserInfo(comment, userWithImage)
        // Goes in at index 0 of both adapter lists, keeping the newest-first order set by
        // showComments.
        commentsAdapter.addComment(commentWithUser)
        commentsAdapter.notifyDataSetChanged()
    }

    override fun showEmptyEditTextError() {
        Toast.makeText(
            this,
            getString(R.string.message_is_empty), Toast.LENGTH_LONG
        ).show()
    }

    override fun showComments(comments: List<CommentWithUserInfo>) {

        // The progress bar is hidden in both cases, but the no-comments layout is hidden only when
        // comments exist.
        if (comments.isNotEmpty()) {
            noCommentsLayout.visibility = View.GONE
            progressBar.visibility = View.GONE
        } else {
            progressBar.visibility = View.GONE
        }
        // The order follows commentId's own natural ordering, descending.
        updateAdapter(comments.sortedByDescending { it.comment.commentId })
    }

    override fun showPostDeleted(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun showPostReported(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }

    override fun setUser(currentUserModelWithImages: UserModelWithImages) {
        currentUser = currentUserModelWithImages
    }

    override fun PartialPermissionGranted(
        request_code: Int,
        granted_permissions: ArrayList<String>?
    ) {
        // A partial grant and a full grant both go on to fetch an image. A denial, or
        // never-ask-again, does nothing.
        presenter.getImage(this)
    }

    override fun PermissionGranted(request_code: Int) {
        presenter.getImage(this)
    }

    override fun PermissionDenied(request_code: Int) {
    }

    override fun NeverAskAgain(request_code: Int) {
    }

    override fun onBackPressed() {
        // RESULT_OK is set on every exit through back, including the Up arrow routed here from
        // onOptionsItemSelected.
        setResult(RESULT_OK)
        super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            onBackPressed()
        }
        // Returns true for every item, so any menu item is reported as handled.
        return true
    }

    companion object {
        /**
         * Extras key that the launching code must fill with the post id, which onCreate reads.
         */
        val COMMENT_POST_ID = "comment_post_id"
    }
}
