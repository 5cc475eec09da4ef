/*
 * Callbacks the member list logic uses to replace or append shown members, show a message and open
 * a profile.
 */
package com.welvirex.app.member.list

import com.welvirex.app.forum.models.UserModelWithImages

interface View {
    fun showMembers(users:List<UserModelWithImages>)
    fun showMessage(message:String)
    fun openMemberProfile(userModel:UserModelWithImages)
    fun updateMembers(users: List<UserModelWithImages>)
}
