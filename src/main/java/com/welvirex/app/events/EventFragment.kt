/*
 * Shows the events for the user's stored country as a vertical list. Once the view exists, the
 * fragment takes the presenter from NavBaseActivity, uses its root view as the RecyclerView and
 * asks for events. The reply installs a new adapter. The request's subscription is held in a
 * CompositeDisposable that onDestroyView clears.
 */
package com.welvirex.app.events

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welvirex.app.NavBaseActivity
import com.welvirex.app.R
import com.welvirex.app.dashboard.MainPresenter
import com.welvirex.app.location.UserLocation
import com.welvirex.app.preferences.WelviRexPreferences
import io.reactivex.rxjava3.disposables.CompositeDisposable

public class EventFragment : Fragment() {
    lateinit var mPresenter: MainPresenter
    lateinit var eventsRecyclerView: RecyclerView
    private val mCompositeDisposable : CompositeDisposable = CompositeDisposable()


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout
        return inflater.inflate(R.layout.fragment_events, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mPresenter = NavBaseActivity.mPresenter
        // The inflated layout's root must itself be a RecyclerView, or this cast throws.
        eventsRecyclerView = view as RecyclerView
        loadData()
    }

    fun loadData() {
        val welviRexPreferences : WelviRexPreferences = WelviRexPreferences(context)
        val userLocationData : UserLocation? = welviRexPreferences.userLocationData
        // With no stored location, null.toString() yields "null", and that string is sent as the
        // country code. An error is swallowed by the empty handler, so the list stays empty.
        mCompositeDisposable.add(mPresenter.getEventsByCountryCode(userLocationData?.countryCode.toString()).subscribe(io.reactivex.rxjava3.functions.Consumer<List<Event>>(){
                events ->
            eventsRecyclerView.adapter = EventsAdapter(events)
            // The layout manager is set only when data arrives, so the list has none until the
            // first reply.
            eventsRecyclerView.layoutManager = LinearLayoutManager(context)
        }, { }))
    }

    /** A list still loading for a destroyed view is dropped; a new view loads again. */
    override fun onDestroyView() {
        mCompositeDisposable.clear()
        super.onDestroyView()
    }

}
