package com.welvirex.app.groups

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import com.google.firebase.storage.FirebaseStorage
import com.welvirex.app.TestBackend
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.time.Duration
import javax.imageio.ImageIO

/** Images for the screens' tests: a red picture in Storage, and what an ImageView shows once Glide has loaded. */
object TestImages {
    /**
     * Opaque red as ARGB, which Bitmap.getPixel returns.
     */
    const val RED = 0xFFFF0000.toInt()

    fun redPng(): ByteArray {
        val image = BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB)
        // TYPE_INT_RGB has no alpha, so 0xFF0000 is full red.
        for (x in 0 until 8) for (y in 0 until 8) image.setRGB(x, y, 0xFF0000)
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    /** Stores a red picture at path in Storage and returns its download URL. */
    fun storeRed(path: String): String {
        val stored = FirebaseStorage.getInstance().getReference(path)
        // The upload is not awaited here; idle() below lets it and the URL lookup finish.
        stored.putBytes(redPng())
        var url = ""
        // url is set only when idle() runs this listener.
        stored.downloadUrl.addOnSuccessListener { url = it.toString() }
        TestBackend.idle()
        return url
    }

    /**
     * The centre pixel the image view shows, waiting up to 5 s for Glide, which loads on its own
     * threads (and for the frames that start a load on drawing).
     */
    fun shownPixel(view: () -> ImageView): Int {
        var pixel = 0
        // 50 tries with 100 ms sleeps each: about 5 s.
        repeat(50) {
            val bitmap = (view().drawable as? BitmapDrawable)?.bitmap
            pixel = bitmap?.getPixel(bitmap.width / 2, bitmap.height / 2) ?: 0
            // Returns at once on red; otherwise the last pixel read, or 0 if there is no bitmap.
            if (pixel == RED) return pixel
            Thread.sleep(100)
            // Runs main-thread frames and posts, where Glide starts loads and sets drawables.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            TestBackend.idle()
        }
        return pixel
    }
}
