/*
 * Calls the member list screen makes into its logic: lifecycle, area choice with its data path,
 * search, member taps and paging near the list end.
 */
package com.welvirex.app.member.list

import com.welvirex.app.forum.models.UserModelWithImages

interface Presenter {
    fun onCreate()
    fun onCreateView()
    fun onLocationAreaChosen(selectedArea: String, selectedValue: String, path: String)
    fun onMemberSearch(query:String)
    fun onMemberPressed(userModel:UserModelWithImages)
    fun onLastItemShowing(spinnerPath:String)
}
