/*
 * Serializable feature flags and ids with defaults: top members and highlights on, the other flags
 * off, ids empty.
 */
package com.welvirex.app

import java.io.Serializable

data class AppProperties(
    val top_members_feature:Boolean = true,
    val influencer_posts_feature:Boolean = false,
    val hightlghts_feature: Boolean = true,
    val sponsors_feature:Boolean = false,
    val youtube_featue:Boolean = false,
    val youtube_id:String = "",
    val influencer_id:String=""
) : Serializable
