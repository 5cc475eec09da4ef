package com.welvirex.app.utils

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView
import com.welvirex.app.R

/** Sets a font from the assets on a text view: the fontPath attribute, or a path given in code. */
object FontUtils {
    private val typefaces = HashMap<String, Typeface?>()

    @JvmStatic
    fun applyCustomFont(context: Context, attrs: AttributeSet?, view: TextView) {
        if (attrs == null) return
        val a = context.obtainStyledAttributes(attrs, intArrayOf(R.attr.fontPath))
        val path = a.getString(0)
        a.recycle()
        applyCustomFontName(context, path, view)
    }

    /** fontName is a path under the assets, e.g. "fonts/Roboto-Bold.ttf". */
    @JvmStatic
    fun applyCustomFontName(context: Context, fontName: String?, view: TextView) {
        if (fontName.isNullOrEmpty()) return
        val typeface = typefaces.getOrPut(fontName) {
            try {
                Typeface.createFromAsset(context.assets, fontName)
            } catch (e: RuntimeException) {
                null
            }
        }
        if (typeface != null) view.typeface = typeface
    }
}
