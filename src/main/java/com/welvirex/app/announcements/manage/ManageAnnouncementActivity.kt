/*
 * Shows announcements in a vertical list and lets the user delete one after confirming. onCreate
 * sets up the list, builds the presenter with a new interactor and this activity as both Context
 * and View, then calls presenter.onCreate, which delivers data back through showAnnouncements. A
 * tapped row goes to the presenter, which asks this activity for the confirmation dialog. Yes
 * calls presenter.onConfirmationPressed, and a completed delete ends the screen through
 * deleteCompletedAction with RESULT_OK. The itemDeleted flag carries a Yes answer into the result
 * set when the user leaves with back instead.
 */
package com.welvirex.app.announcements.manage

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.welvirex.app.BaseActivity
import com.welvirex.app.R
import com.welvirex.app.announcements.models.Announcement

class ManageAnnouncementActivity : BaseActivity(), ManageAnnouncementContract.View {

    /**
     * Becomes true as soon as Yes is pressed, before the delete request has returned, and No
     * resets it to false; onBackPressed maps true to RESULT_OK and false to RESULT_CANCELED.
     */
    var itemDeleted: Boolean = false

    lateinit var mactivity: Activity

    /**
     * Assigned in onCreate before presenter.onCreate runs; every adapter built later keeps this
     * same instance for row taps.
     */
    lateinit var presenter: ManageAnnouncementContract.Presenter
    lateinit var announcementList: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_add_announcement)

        supportActionBar?.setDisplayShowHomeEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        mactivity = this

        announcementList = findViewById(R.id.announcement_list)
        // announcementList must be assigned first because createAdapter reads it; no adapter is
        // attached here, so the list stays empty until showAnnouncements runs.
        createAdapter()

        val appName = getString(R.string.app_name)
        presenter =
            ManageAnnouncementPresenter(
                this,
                ManageAnnouncementInteractor(),
                this
            )
        presenter.onCreate()
    }

    private fun createAdapter() {
        //  set up the RecyclerView's layout manager and dividers.
        announcementList.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val dividerItemDecoration =
            DividerItemDecoration(applicationContext, DividerItemDecoration.VERTICAL)
        announcementList.addItemDecoration(dividerItemDecoration)
    }

    override fun showAnnouncements(announcements: List<Announcement>) {
        // sortedBy is stable, so items with equal announcementType keep their incoming order;
        // types [2, 1, 2] become the 1 followed by both 2s in their original order.
        val sortedList = announcements.sortedBy { it.announcementType }
        // Each call replaces the previous adapter, so a second delivery redraws the whole list
        // rather than merging.
        announcementList.adapter = AnnouncementAdapter(sortedList, presenter, this)
    }

    override fun showConfirmationDialog(announcement: Announcement) {
        // Because the dialog is not cancelable, it closes only through Yes or No, and each of
        // these sets itemDeleted.
        MaterialAlertDialogBuilder(this)
            .setMessage("Are you sure you want to delete this announcement?")
            .setCancelable(false)
            .setPositiveButton(getString(R.string.location_yes)) { _, _ ->
                itemDeleted = true
                presenter.onConfirmationPressed(announcement)
            }
            .setNegativeButton(getString(R.string.location_no)) { _, _ ->
                itemDeleted = false
            }
            .show()
    }

    /**
     * Reached only from the presenter's delete success callback, so this result always reports a
     * completed delete.
     */
    override fun deleteCompletedAction() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun onBackPressed() {
        // the result has to be set before the activity finishes
        if (itemDeleted == false) {
            setResult(Activity.RESULT_CANCELED)
        } else {
            setResult(Activity.RESULT_OK)
        }
        super.onBackPressed()
    }

    /**
     * The list is fixed for the life of the adapter; new data arrives as a new adapter instance.
     */
    class AnnouncementAdapter(
        val announcements: List<Announcement>,
        val presenter: ManageAnnouncementContract.Presenter,
        val activity: Activity
    ) : RecyclerView.Adapter<AnnouncementViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnnouncementViewHolder {
            return AnnouncementViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.manage_annoucement_item, parent, false)
            )
        }

        override fun onBindViewHolder(holder: AnnouncementViewHolder, position: Int) {

            // position comes from RecyclerView and stays within 0 until getItemCount.
            val announcement = announcements[position]
            holder.title.text = announcement.title

            // An empty imageUrl clears the row's image, which a recycled row may still show.
            if (announcement.imageUrl.length > 0) {
                Glide.with(holder.image.context)
                    .load(announcement.imageUrl)
                    .into(holder.image)
            } else {
                Glide.with(holder.image.context).clear(holder.image)
            }

            // Setting the listener on every bind replaces the one from a recycled row's previous
            // item, so a tap reports the announcement now shown.
            holder.view.setOnClickListener {
                presenter.onAnnouncementPressed(announcement)
            }
        }

        override fun getItemCount(): Int = announcements.size

    }

    /**
     * The child views are looked up once per inflated row and then reused on each bind.
     */
    class AnnouncementViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView = itemView.findViewById(R.id.manage_announcement_image)
        val title: TextView = itemView.findViewById(R.id.manage_announcement_title)
        val view = itemView
    }


}
