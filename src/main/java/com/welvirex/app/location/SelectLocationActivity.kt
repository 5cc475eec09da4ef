/*
 * Shows the area choices and the group list, then saves the user's choice and opens the main
 * screen. onCreate fills userLocation, draws the area rows and asks for the coarse location
 * permission. If the permission is granted, the rows are redrawn from the device position.
 * showGroups fills the group list, and a tapped group replaces chosenGroup. confirm then saves
 * chosenGroup together with the checked area.
 */
package com.welvirex.app.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.epoxy.EpoxyAdapter
import com.welvirex.app.BaseActivity
import com.welvirex.app.MainActivity
import com.welvirex.app.R
import com.welvirex.app.constants.Constants
import com.welvirex.app.location.complexes.Complex
import com.welvirex.app.location.complexes.ComplexAdapter
import com.welvirex.app.location.complexes.LocationViewType
import com.welvirex.app.utils.WelviRexUtils

import java.io.IOException
import java.util.Locale

/**
 * Lets the user choose how wide an area to see (their city, state, country or everyone) and a
 * group, then saves the choice and the data root path it gives, and opens the main screen.
 */
class SelectLocationActivity : BaseActivity(), LocationContract.View {

    /**
     * One area row; checked marks the chosen one.
     */
    data class LocationChecked(
        var checked: Boolean = false,
        var locationTitle: String = "",
        var areaType: AreaSelectedType = AreaSelectedType.World
    )

    lateinit var presenter: LocationPresenter
    lateinit var areaList: RecyclerView
    lateinit var groupList: RecyclerView
    lateinit var groupTitle: TextView
    lateinit var progressBar: ProgressBar
    /**
     * Set in onCreate before showAreas runs; showAreas and confirm both read it.
     */
    lateinit var userLocation: UserLocation
    /**
     * Rebuilt by each showAreas call, which leaves exactly one row checked; confirm relies on
     * that.
     */
    var areas = ArrayList<LocationChecked>()
    var chosenGroup = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_location)
        setTitle(R.string.select_location_title)
        areaList = findViewById(R.id.select_location_area_list)
        groupList = findViewById(R.id.select_location_group_list)
        groupTitle = findViewById(R.id.select_location_group_title)
        progressBar = findViewById(R.id.select_location_progressBar)
        areaList.layoutManager = LinearLayoutManager(this)
        groupList.layoutManager = LinearLayoutManager(this)
        // Shows the saved group before any list arrives, so confirm saves it again if the user
        // taps none.
        chooseGroup(preferences.chosenGroup)

        // The device position comes first, then the saved location, then the default city and
        // state. On a first launch the permission is not yet granted, so deviceLocation returns
        // null and the saved or default location shows until the permission result comes back.
        userLocation = deviceLocation() ?: preferences.userLocationData
                ?: UserLocation(Constants.DEFAULT_CITY, Constants.DEFAULT_STATE, "United States", "US")
        showAreas()
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), LOCATION_REQUEST)
        }

        findViewById<Button>(R.id.select_location_confirm).setOnClickListener { confirm() }
        presenter = LocationPresenter(LocationInteractor(), this, null)
        // The progress bar stays visible until showGroups hides it.
        presenter.onCreate(LocationViewType.Group)
    }

    /**
     * Runs for any request code and any answer. The rows are redrawn only when a position and a
     * place name can now be read.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        deviceLocation()?.let {
            userLocation = it
            showAreas()
        }
    }

    /**
     * The last known position of any enabled provider, named by the Geocoder; null without the
     * permission, a position or a name.
     */
    @SuppressLint("MissingPermission")
    private fun deviceLocation(): UserLocation? {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) return null
        val manager = getSystemService(LOCATION_SERVICE) as LocationManager
        // Uses the enabled providers in the order the manager lists them and takes the first one
        // with a last known position; if none has one, the result is null.
        val location = manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.firstOrNull() ?: return null
        return try {
            // Asks for a single address; an IOException or an empty result gives null, so the
            // caller's fallback stays in place.
            Geocoder(this, Locale.getDefault()).getFromLocation(location.latitude, location.longitude, 1)
                ?.firstOrNull()?.let { UserLocation(it.locality, it.adminArea, it.countryName, it.countryCode) }
        } catch (e: IOException) {
            null
        }
    }

    /**
     * City, state, country and everyone; the saved area stays chosen, else the city.
     */
    private fun showAreas() {
        // The saved choice is matched by title, not by type. A saved title equal to the state name
        // checks the State row. If the location changed and no title matches, the City row is
        // checked. Equal titles go to the first row.
        val chosenArea = preferences.chosenLocationArea
        areas = arrayListOf(
            LocationChecked(false, userLocation.city ?: "", AreaSelectedType.City),
            LocationChecked(false, userLocation.state ?: "", AreaSelectedType.State),
            LocationChecked(false, userLocation.country ?: "", AreaSelectedType.Country),
            LocationChecked(false, getString(R.string.area_everyone), AreaSelectedType.World)
        )
        (areas.firstOrNull { it.locationTitle == chosenArea } ?: areas[0]).checked = true
        val models = areas.map { area ->
            LocationAdapter(area) {
                // Compares by identity, so only the tapped row is checked; the whole list is then
                // redrawn.
                areas.forEach { it.checked = it === area }
                areaList.adapter?.notifyDataSetChanged()
            }
        }
        areaList.adapter = object : EpoxyAdapter() {
            init {
                addModels(models)
            }
        }
    }

    override fun showGroups(groups: List<Group>) {
        progressBar.visibility = View.GONE
        // Each group becomes a Complex row so ComplexAdapter can draw it, with the member count in
        // the address line.
        val rows = groups.map { Complex(name = it.name, address = "${it.members} members", image_url = it.image) }
        groupList.adapter = ComplexAdapter(rows) { position -> chooseGroup(groups[position].name) }
    }

    private fun chooseGroup(group: String) {
        chosenGroup = group
        groupTitle.text = getString(R.string.select_location_group, group)
    }

    private fun confirm() {
        val area = areas.first { it.checked }
        preferences.saveUserLocationData(userLocation)
        preferences.setLocationArea(area.locationTitle)
        preferences.saveChosenGroup(chosenGroup)
        // The root path is built from the chosen area and location; service.getForumMessages later
        // reads it back from preferences.
        preferences.saveRootPathForData(WelviRexUtils.buildRootPathForData(area, userLocation))
        val intent = Intent(this, MainActivity::class.java)
        // Clears the task, so back does not return to this screen.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    companion object {
        const val LOCATION_REQUEST = 7
    }
}
