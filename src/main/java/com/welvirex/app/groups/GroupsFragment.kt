/*
 * Shows the signed-in user's groups for the current data location in a list, and turns presenter
 * callbacks into toasts and list refreshes. onAttach stores the context. onViewCreated then checks
 * sign-in, derives baseRootPath from the stored root path and builds a GroupsPresenter around a
 * new GroupsInteractor and this view. It fills the list from memberships cached for that path, and
 * only then calls presenter.onCreate to fetch fresh data. Fresh results arrive in showGroups,
 * which writes them back to the preferences cache under baseRootPath so the next launch starts
 * from them.
 */
package com.welvirex.app.groups

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welvirex.app.FragmentBase
import com.welvirex.app.R
import com.welvirex.app.authentication.SigninActivity
import com.welvirex.app.location.Group
import com.welvirex.app.preferences.WelviRexPreferences
import com.welvirex.app.utils.WelviRexUtils

class GroupsFragment : FragmentBase(), GroupsContract.View {

    /**
     * Assigned only after the sign-in check passes; when the fragment redirects to sign-in this
     * stays unset, and any access to it throws.
     */
    lateinit var presenter: GroupsPresenter
    lateinit var groupRecyclerview: RecyclerView
    lateinit var groupModelAdapter: GroupModelAdapter
    lateinit var mcontext: Context
    lateinit var baseRootPath: String
    lateinit var groupProgressBar: ProgressBar

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(R.layout.fragment_groups, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        groupRecyclerview = requireView().findViewById(R.id.group_recyclerview)
        groupProgressBar = requireView().findViewById(R.id.groups_progressBar)
        val rootPathForData = WelviRexPreferences.getSharedInstance().rootPathForData

        // Without a stored user the fragment starts SigninActivity and finishes the host activity,
        // and returning here skips all presenter and adapter setup.
        if(WelviRexPreferences.getSharedInstance().currentUserWithImage == null){
            val intent = Intent(requireContext(), SigninActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            activity?.finish()
            return
        }

        // This is null if the user model or its uid is missing, and the !! in the presenter call
        // then throws NullPointerException.
        val userId = WelviRexPreferences.getSharedInstance().currentUserWithImage?.userModel?.uid


        // baseRootPath is the key for cached joined groups in both createAdapter and showGroups,
        // so both read and write the same map entry.
        baseRootPath = WelviRexUtils.getBaseRoot(rootPathForData)

        val interactor = GroupsInteractor()
        presenter = GroupsPresenter(interactor, userId!!, baseRootPath, this)

        // The cached list is drawn before presenter.onCreate starts the request, so stored
        // memberships show while the fresh data loads.
        createAdapter(WelviRexPreferences.getSharedInstance().groupList ?: ArrayList())
        presenter.onCreate()
    }

    override fun showGroups(groups: List<Group>, userJoinedGroups: List<UserJoinedGroup>) {
        WelviRexPreferences.getSharedInstance().saveGroupList(groups)

        // Merges into the existing map so memberships cached for other locations are kept, and
        // only the entry for baseRootPath is replaced.
        val joinedUserGroupByLocation = WelviRexPreferences.getSharedInstance().joinedUserGroupByLocation ?: hashMapOf()
        joinedUserGroupByLocation.put(baseRootPath, userJoinedGroups)
        WelviRexPreferences.getSharedInstance().saveJoinedUserGroupByLocation(joinedUserGroupByLocation)
        groupProgressBar.visibility = View.GONE
        // An empty joined list is handled like a failed request: a network-error toast is shown
        // and the adapter built from the cache stays in place.
        if(!userJoinedGroups.isNullOrEmpty()) {
            updateAdapter(userJoinedGroups)
        }else{
            Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show()
        }
    }

    fun updateAdapter(userJoinedGroups: List<UserJoinedGroup>){

        // A new adapter replaces the old one instead of having its data updated.
        groupModelAdapter = GroupModelAdapter(mcontext, userJoinedGroups, presenter)
        groupRecyclerview.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        groupRecyclerview.adapter = groupModelAdapter
        groupModelAdapter.notifyDataSetChanged()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onAttach runs before onViewCreated, so mcontext is set by the time createAdapter and the
        // toasts use it.
        this.mcontext = context
    }

    override fun viewJoinedMessage(message: String) {
        Toast.makeText(mcontext, message, Toast.LENGTH_LONG).show()
    }

    override fun showSuccessFullyRemoved(success: Boolean) {
        if(success){
            Toast.makeText(mcontext, "You have left the group", Toast.LENGTH_LONG).show()
            // Reloads through presenter.onCreate so the list no longer shows the group that was
            // left.
            presenter.onCreate()
        }else{
            Toast.makeText(mcontext, "There was an error leaving the group", Toast.LENGTH_LONG).show()
        }
    }

    private fun createAdapter(groups: List<Group>){
        groupProgressBar.visibility = View.GONE
        val groupMembership = WelviRexUtils.getSaveUserJoinedGroup(baseRootPath)
        groupModelAdapter = GroupModelAdapter(mcontext, groupMembership, presenter)
        groupRecyclerview.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        groupRecyclerview.adapter = groupModelAdapter
    }
}
