package com.welvirex.app.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import com.google.firebase.storage.FirebaseStorage
import com.welvirex.app.constants.Constants
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object ImageUtils {
    private const val MAX_DOWNLOAD_BYTES = 10L * 1024 * 1024

    /** The storage folder images are kept under. */
    val FIREBASE_IMAGE_BASE_DIR: String get() = Constants.FIREBASE_IMAGE_BASE_DIR

    interface StorageDownloadListener {
        fun onSuccess(bitmap: Bitmap)
    }

    /** Turns the bitmap upright as the Exif orientation of the image at uri says. */
    @JvmStatic
    fun rotateImageIfRequired(context: Context, bitmap: Bitmap?, uri: Uri): Bitmap? {
        if (bitmap == null) return null
        val orientation = try {
            context.contentResolver.openInputStream(uri)?.use {
                ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            } ?: ExifInterface.ORIENTATION_NORMAL
        } catch (e: IOException) {
            ExifInterface.ORIENTATION_NORMAL
        }
        val degrees = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> return bitmap
        }
        val matrix = Matrix().apply { postRotate(degrees) }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /** Writes the bitmap to a JPEG file in the cache and returns its uri for an upload. */
    @JvmStatic
    fun getImageUriForUpload(context: Context, bitmap: Bitmap): Uri {
        val file = File(context.cacheDir, "upload_" + System.currentTimeMillis() + ".jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file)
    }

    /** Downloads baseUrl + imageName from the storage and hands the decoded bitmap to listener. */
    @JvmStatic
    fun requestBitmapFromFirebase(baseUrl: String, imageName: String, listener: StorageDownloadListener) {
        FirebaseStorage.getInstance().getReferenceFromUrl(baseUrl + imageName).getBytes(MAX_DOWNLOAD_BYTES)
            .addOnSuccessListener { bytes ->
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.let { listener.onSuccess(it) }
            }
    }
}
