/*
 * Declares a presenter that pages and searches members, and a view that receives the members
 * together with their images.
 */
package com.welvirex.app.forum

import android.content.Context
import com.welvirex.app.forum.models.UserModelWithImages

class MemberContract {
    interface Presenter{
        fun getUsersPagination(context: Context, limit: Int, searchingArea: String, searchingValue: String, nodeId: String);
    }
    interface View{
        fun onLoadMembers(userModelsWithImages: ArrayList<UserModelWithImages>)
    }
    interface Interactor{

    }
}
