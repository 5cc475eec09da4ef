/*
 * Lists blocked users vertically and lets them be unblocked. onCreate builds the presenter with
 * this activity as its view, installs an empty adapter, then asks the presenter to load. Each list
 * the presenter delivers replaces the adapter, and a successful unblock shows a toast and reloads.
 */
package com.welvirex.app.blockedusers

import android.os.Bundle
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welvirex.app.BaseActivity
import com.welvirex.app.R
import com.welvirex.app.blockedusers.adapters.BlockedUserModelAdapter
import com.welvirex.app.forum.models.UserModelWithImages
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.user.UserInteractor

class ViewBlockUsersActivity : BaseActivity() , BlockedUsersContract.BlockMemberView{

    lateinit var blockedUserAdapter: BlockedUserModelAdapter
    val blockedUserInteractor = BlockedUserInteractor()
    lateinit var blockedUserPresenter: BlockedUsersContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_blocked_users)
        setPreferences(WelviRexPreferences(this))

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The presenter must exist before createAdapter, which hands it to the adapter.
        blockedUserPresenter = BlockedUserPresenter(blockedUserInteractor, UserInteractor(), this)
        createAdapter()

        blockedUserPresenter.onCreate()


        }

    private fun createAdapter() {
        // Starts empty so the list is attached before the asynchronous load returns.
        blockedUserAdapter = BlockedUserModelAdapter(this, mutableListOf(), blockedUserPresenter)
        findViewById<RecyclerView>(R.id.blocked_users_recyclerview).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.blocked_users_recyclerview).adapter = blockedUserAdapter
    }



    private fun updateAdapter(users: List<UserModelWithImages>) {
        // Each delivery builds a new adapter, so the shown list is replaced as a whole.
        blockedUserAdapter = BlockedUserModelAdapter(this, users.toMutableList(), blockedUserPresenter)
        findViewById<RecyclerView>(R.id.blocked_users_recyclerview).adapter = blockedUserAdapter
        blockedUserAdapter.notifyDataSetChanged()
    }

    override fun showBlockedMembers(blockedUsers: MutableList<UserModelWithImages>) {
        updateAdapter(blockedUsers)
    }

    /**
     * False, which the presenter also sends when the request fails, shows nothing; true reloads so
     * the unblocked user leaves the list.
     */
    override fun unBlockUser(unblocked: Boolean) {
        if(unblocked){
            Toast.makeText(this, "User has been unblocked", Toast.LENGTH_LONG).show()
            blockedUserPresenter.getBlockedUsers()
        }

    }
}
