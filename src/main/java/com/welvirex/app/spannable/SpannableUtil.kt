package com.welvirex.app.spannable

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan

object SpannableUtil {
    /** Returns the text with [start, end) coloured; spans the text already carries are kept. */
    @JvmStatic
    fun applyColorTo(text: CharSequence, start: Int, end: Int, color: Int): SpannableString {
        val spannable = SpannableString(text)
        spannable.setSpan(ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }
}
