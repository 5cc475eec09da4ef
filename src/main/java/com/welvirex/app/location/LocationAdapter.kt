/*
 * Renders one selectable location area as an Epoxy model. LocationHolder looks up the title, check
 * mark and row layout once, and bind fills them from the LocationChecked it is given. A checked
 * area shows its check mark and is saved as the location area preference. Tapping the row toggles
 * the mark, saves this area and then calls showCheckListener.
 */
package com.welvirex.app.location

import android.view.View
import android.view.ViewParent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.airbnb.epoxy.EpoxyHolder
import com.airbnb.epoxy.EpoxyModelWithHolder
import com.welvirex.app.R
import com.welvirex.app.preferences.WelviRexPreferences

class LocationAdapter( val area:SelectLocationActivity.LocationChecked,
                       val showCheckListener: () -> Unit
                     ) : EpoxyModelWithHolder<LocationAdapter.LocationHolder>() {

    override fun getDefaultLayout(): Int {
        return R.layout.location_item
    }

    override fun createNewHolder(parent: ViewParent): LocationHolder {
        return LocationHolder(parent)
    }

    override fun bind(holder: LocationHolder) {


            val context = holder.locationLayout.context

            // Binding a checked row writes its title to the area preference, so the preference
            // follows whichever checked row was bound last.
            if (area.checked){
                holder.locationCheckImage.visibility = View.VISIBLE

                WelviRexPreferences.getSharedInstance().setLocationArea(area.locationTitle)

            }else{
                holder.locationCheckImage.visibility = View.GONE

            }

            // Every area except the everyone string gets the people_in prefix joined directly: a
            // title X shows as the people_in text followed by X.
            if (area.locationTitle != context.getString(R.string.area_everyone)){

                holder.locationTitle.text = (context.getString(R.string.people_in) + area.locationTitle)

            }else{
                holder.locationTitle.text = (area.locationTitle)

            }

            holder.locationLayout.setOnClickListener {
               // it is the clicked row. The mark is toggled before the preference is written and
               // the listener runs.
               showOrHideCheck(it.findViewById(R.id.location_checkImage))

                WelviRexPreferences.getSharedInstance().setLocationArea(area.locationTitle)

                showCheckListener.invoke()

            }
        }


    class LocationHolder(itemView: ViewParent) : EpoxyHolder(itemView) {
        lateinit var locationTitle: TextView
        lateinit var locationCheckImage: ImageView
        lateinit var locationLayout: LinearLayout


        override fun bindView(itemView: View) {
            locationTitle = itemView.findViewById(R.id.location_title)
            locationCheckImage = itemView.findViewById(R.id.location_checkImage)
            locationLayout = itemView.findViewById(R.id.location_layout)

        }
    }

    /**
     * Switches only between GONE and VISIBLE, and an INVISIBLE mark stays as it is.
     */
    private fun showOrHideCheck(view: View){
        val checkImage = view.findViewById<ImageView>(R.id.location_checkImage)

        if (checkImage.visibility == View.GONE){
            checkImage.visibility = View.VISIBLE

        }else if (checkImage.visibility == View.VISIBLE){
            checkImage.visibility = View.GONE

        }
    }
}
