package com.welvirex.app.utils

import android.app.ProgressDialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.format.DateUtils
import androidx.core.content.ContextCompat
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.UserProfileChangeRequest
import com.welvirex.app.BuildConfig
import com.welvirex.app.DrawableShape
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.preferences.WelviRexPreferences
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object Utils {
    /** Format of the stored time stamps (UTC), so they also sort as text. */
    private const val TIME_STAMP_FORMAT = "yyyy-MM-dd HH:mm:ss"

    /** Formats a published date of a news article may come in (type 1). */
    private val NEWS_DATE_FORMATS = arrayOf("yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ssX", "yyyy-MM-dd'T'HH:mm:ss.SSSX",
        "EEE, dd MMM yyyy HH:mm:ss zzz", "EEE, dd MMM yyyy HH:mm:ss Z", TIME_STAMP_FORMAT)

    private var progressDialog: ProgressDialog? = null

    private fun utcFormat(pattern: String) =
        SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    /** The current time as a stored time stamp, e.g. "2024-01-31 18:05:09" (UTC). */
    @JvmStatic
    fun getCurrentTimeStamp(): String = utcFormat(TIME_STAMP_FORMAT).format(Date())

    /** The time shown beside a chat message, e.g. "Jan 31, 6:05 PM" (local time). */
    @JvmStatic
    fun getCurrentTimeForChat(): String = SimpleDateFormat("MMM d, h:mm a", Locale.getDefault()).format(Date())

    /**
     * Milliseconds of a date: type 0 is a stored time stamp, type 1 a news article's published
     * date. 0 when the text cannot be read.
     */
    @JvmStatic
    fun getDateInMillis(date: String?, type: Int): Long {
        if (date.isNullOrBlank()) return 0
        val formats = if (type == 1) NEWS_DATE_FORMATS else arrayOf(TIME_STAMP_FORMAT)
        for (format in formats) {
            try {
                return utcFormat(format).parse(date.trim())!!.time
            } catch (e: ParseException) {
            } catch (e: IllegalArgumentException) {
            }
        }
        return 0
    }

    /** "5 minutes ago" and the like for a date read as in getDateInMillis; "" when unreadable. */
    @JvmStatic
    fun getTimeAgo(date: String?, type: Int): String {
        val millis = getDateInMillis(date, type)
        if (millis == 0L) return ""
        val now = System.currentTimeMillis()
        return DateUtils.getRelativeTimeSpanString(minOf(millis, now), now, DateUtils.MINUTE_IN_MILLIS).toString()
    }

    @JvmStatic
    fun hideProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    @JvmStatic
    fun logAnalytics(event: String, description: String, context: Context) {
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, description)
        FirebaseAnalytics.getInstance(context).logEvent(event, bundle)
    }

    @JvmStatic
    fun usernameFromEmail(email: String?): String = WelviRexUtils.usernameFromEmail(email ?: "")

    /** Sets the Firebase user's display name, and keeps it in the preferences once it is set. */
    @JvmStatic
    fun updateDisplayName(name: String, user: FirebaseUser, context: Context) {
        val request = UserProfileChangeRequest.Builder().setDisplayName(name).build()
        user.updateProfile(request).addOnCompleteListener { task ->
            if (task.isSuccessful) WelviRexPreferences(context).saveUserName(name)
        }
    }

    @JvmStatic
    fun loadVersion(context: Context): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: BuildConfig.VERSION_NAME
    } catch (e: Exception) {
        BuildConfig.VERSION_NAME
    }

    /** A stable non-negative number for a text, e.g. a view id for a uid. */
    @JvmStatic
    fun getIntegerFromString(text: String): Int = text.hashCode() and Int.MAX_VALUE

    /** The chat room of two users: both ids in sorted order joined by "_", the same either way round. */
    @JvmStatic
    fun roomId(firstUserId: String, secondUserId: String): String =
        if (firstUserId < secondUserId) firstUserId + "_" + secondUserId else secondUserId + "_" + firstUserId

    /** The initials of name on the colour picked for uid. */
    @JvmStatic
    fun getTextDrawable(context: Context, uid: String, shape: String, name: String?): Drawable =
        TextDrawable(initials(name), ContextCompat.getColor(context, ColorPicker.getColorForSampleId(uid)),
            shape.equals(DrawableShape.CIRCLE.name, true), false)

    /**
     * The initials of the user (or of name when given) on color, a colour resource as
     * WelviRexUtils.getUserColor gives; 0 picks one for the user. border draws a white ring.
     */
    @JvmStatic
    fun getTextDrawable(context: Context, user: UserModelWithImages, shape: String, border: Boolean,
                        color: Int, name: String?): Drawable {
        val res = if (color != 0) color else ColorPicker.getColorForSampleId(user.userModel.uid)
        val argb = try {
            ContextCompat.getColor(context, res)
        } catch (e: Resources.NotFoundException) {
            ContextCompat.getColor(context, ColorPicker.getColorForSampleId(user.userModel.uid))
        }
        return TextDrawable(initials(name ?: user.userModel.display_name), argb,
            shape.equals(DrawableShape.CIRCLE.name, true), border)
    }

    private fun initials(name: String?): String =
        name.orEmpty().trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.take(2)
            .joinToString("") { it.substring(0, 1) }.uppercase(Locale.getDefault())

    /** A circle or rectangle of one colour with white text in its middle. */
    private class TextDrawable(private val text: String, color: Int, private val circle: Boolean,
                               private val border: Boolean) : Drawable() {
        private val fill = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = color }
        private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = Color.WHITE; style = Paint.Style.STROKE }
        private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = Color.WHITE
            typeface = Typeface.DEFAULT_BOLD
            textAlign = Paint.Align.CENTER
        }
        private val textBounds = Rect()

        override fun draw(canvas: Canvas) {
            val b = bounds
            val size = minOf(b.width(), b.height()).toFloat()
            if (circle) canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), size / 2, fill)
            else canvas.drawRect(b, fill)
            if (border) {
                ring.strokeWidth = size / 20
                if (circle) canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), size / 2 - ring.strokeWidth / 2, ring)
                else canvas.drawRect(b, ring)
            }
            textPaint.textSize = size * 0.4f
            textPaint.getTextBounds(text, 0, text.length, textBounds)
            canvas.drawText(text, b.exactCenterX(), b.exactCenterY() - textBounds.exactCenterY(), textPaint)
        }

        override fun getIntrinsicWidth() = -1
        override fun getIntrinsicHeight() = -1
        override fun setAlpha(alpha: Int) {
            fill.alpha = alpha
            textPaint.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            fill.colorFilter = colorFilter
        }

        @Deprecated("Deprecated in Java")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
    }
}
