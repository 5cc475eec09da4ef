package com.welvirex.app.leaderboard

import java.io.Serializable

/**
 * A user's leaderboard total for the current period.
 */
data class MemberPoints(
    var userId: String = "",
    var points: Int = 0
) : Serializable
