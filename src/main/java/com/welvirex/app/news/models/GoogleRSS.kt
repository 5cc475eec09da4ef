package com.welvirex.app.news.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * One article of the news API's "articles" array (see NewsResponse). imageUrl is null when the
 * article has no image.
 */
data class GoogleRSS(
    @field:SerializedName("urlToImage") val imageUrl: String? = null,
    val title: String = "",
    val source: NewsSource? = null,
    @field:SerializedName("publishedAt") val publishedDate: String = "",
    val url: String = ""
) : Serializable
