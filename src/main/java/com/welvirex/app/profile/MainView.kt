/*
 * Profile screen callbacks for user info, closing progress and showing points.
 */
package com.welvirex.app.profile

import com.welvirex.app.authentication.model.UserModel

interface MainView {
    fun loadUserInfoIntoView(userInfo: UserModel)
    fun closeProgressDialog()
    fun updateUserPoints(points: String)
}
