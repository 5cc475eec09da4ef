package com.welvirex.app.leaderboard

import java.io.Serializable

/**
 * One point-earning action of a user. Every field has a default, so the database can build it with
 * no arguments. currentUserId holds the key the caller ties the action to (e.g. "LIKE" + postId).
 */
data class ActivityPoint(
    var actionUserUId: String = "",
    var time: String = "",
    var actionTaskDescription: String = "",
    var actionTaskPoints: Int = 0,
    var currentUserId: String = ""
) : Serializable {
    /**
     * The points this action adds to the total; another name for actionTaskPoints, with no field of
     * its own.
     */
    var actionValue: Int
        get() = actionTaskPoints
        set(value) {
            // Writing actionValue changes actionTaskPoints, so both names always read back the
            // same number.
            actionTaskPoints = value
        }
}
