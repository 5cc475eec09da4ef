/*
 * Lists the complexes and lets the user pick one. The presenter gets this screen only as its
 * complex view. Groups arriving through showGroups are saved to preferences and are not shown.
 * Tapping a complex saves it and replaces the task with the main screen.
 */
package com.welvirex.app.location.complexes

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welvirex.app.BaseActivity
import com.welvirex.app.MainActivity
import com.welvirex.app.R
import com.welvirex.app.location.Group
import com.welvirex.app.location.LocationContract
import com.welvirex.app.location.LocationInteractor
import com.welvirex.app.location.LocationPresenter

/**
 * Lists the complexes with image, name and address; choosing one saves it and opens the main
 * screen.
 */
class SelectComplexLocationActivity : BaseActivity(), LocationContract.ComplexView {
    lateinit var presenter: LocationPresenter
    lateinit var complexList: RecyclerView
    lateinit var progressBar: ProgressBar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_complex_location)
        setTitle(R.string.select_complex_title)
        complexList = findViewById(R.id.select_complex_list)
        progressBar = findViewById(R.id.select_complex_progressBar)
        complexList.layoutManager = LinearLayoutManager(this)
        presenter = LocationPresenter(LocationInteractor(), null, this)
        // Both presenter calls run on every create, in this order.
        presenter.onCreate(LocationViewType.Complex)
        presenter.onCreateComplex()
    }

    override fun showGroups(groups: List<Group>) {
        preferences.saveGroupList(groups)
    }

    override fun showComplexes(complexes: List<Complex>) {
        progressBar.visibility = View.GONE
        // The whole list is saved before any tap, and the tapped complex is saved separately
        // below.
        preferences.saveComplexList(complexes)
        // position indexes complexes, the same list the adapter draws.
        complexList.adapter = ComplexAdapter(complexes) { position ->
            preferences.saveChosenComplex(complexes[position])
            val intent = Intent(this, MainActivity::class.java)
            // Clears the back stack, so back does not return to this list.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        }
    }
}
