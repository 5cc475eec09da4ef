/*
 * Full-screen image viewer: onCreate enables Up, takes the title from the extra when present and
 * lets Glide load the URL extra into the single image view.
 */
package com.welvirex.app

import android.os.Bundle
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Shows one image full screen; IMAGE_URL names it, TOOLBAR_TITLE (optional) titles the screen.
 */
class FullImageActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_image)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // A missing title extra leaves the activity's default title in place.
        intent.getStringExtra(TOOLBAR_TITLE)?.let { title = it }
        Glide.with(this).load(intent.getStringExtra(IMAGE_URL)).into(findViewById<ImageView>(R.id.full_image))
    }

    companion object {
        const val IMAGE_URL = "image_url"
        const val TOOLBAR_TITLE = "toolbar_title"
    }
}
