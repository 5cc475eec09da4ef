package com.welvirex.app.spannable

import android.text.TextPaint
import android.text.style.ClickableSpan

/** A link span in the given colour without the underline; callers supply onClick. */
abstract class ClickableSpanNoUnderline(private val color: Int) : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint) {
        ds.color = color
        ds.isUnderlineText = false
    }
}
