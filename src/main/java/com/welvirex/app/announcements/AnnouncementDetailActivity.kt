/*
 * Detail screen for an announcement read from the intent's Serializable extra. A missing extra
 * falls back to an empty Announcement, so the view code below needs no null checks. It fills the
 * title and text. Only when an image URL is present does it load the image and make it open
 * FullImageActivity with the same URL and title.
 */
package com.welvirex.app.announcements

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.welvirex.app.BaseActivity
import com.welvirex.app.FullImageActivity
import com.welvirex.app.R
import com.welvirex.app.announcements.models.Announcement

/**
 * One announcement, passed as "announcement_item": title, image and text. The image opens full
 * screen.
 */
class AnnouncementDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_announcement_detail)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The cast to a nullable type plus the elvis operator turns an absent extra into the
        // all-defaults Announcement instead of a crash.
        val announcement = intent.getSerializableExtra("announcement_item") as Announcement? ?: Announcement()
        title = announcement.title
        findViewById<TextView>(R.id.announcement_detail_title).text = announcement.title
        findViewById<TextView>(R.id.announcement_detail_text).text = announcement.text
        val image = findViewById<ImageView>(R.id.announcement_detail_image)
        // With an empty URL, the image view keeps whatever the layout gives it and gets no click
        // handler.
        if (announcement.imageUrl.isNotEmpty()) {
            Glide.with(this).load(announcement.imageUrl).into(image)
            image.setOnClickListener {
                val intent = Intent(this, FullImageActivity::class.java)
                intent.putExtra(FullImageActivity.IMAGE_URL, announcement.imageUrl)
                intent.putExtra(FullImageActivity.TOOLBAR_TITLE, announcement.title)
                startActivity(intent)
            }
        }
    }
}
