package com.welvirex.app.utils

import android.graphics.Bitmap
import android.util.LruCache

/** In-memory bitmaps by key, up to an eighth of the heap. */
class ImagesCache private constructor() {
    private val cache = object : LruCache<String, Bitmap>((Runtime.getRuntime().maxMemory() / 1024 / 8).toInt()) {
        override fun sizeOf(key: String, value: Bitmap) = value.byteCount / 1024
    }

    fun getImageFromWarehouse(key: String): Bitmap? = cache.get(key)

    fun addImageToWarehouse(key: String, bitmap: Bitmap) {
        if (cache.get(key) == null) cache.put(key, bitmap)
    }

    companion object {
        private val instance = ImagesCache()

        @JvmStatic
        fun getInstance() = instance
    }
}
