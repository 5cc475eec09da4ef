/*
 * Shows a list of Complex items in a RecyclerView, inflating one row per item and filling it with
 * the item's name, address and image. Taps are reported to the listener as the row's position. The
 * list is read again on every bind and count, so reassigning complexList takes effect only once
 * the adapter is notified.
 */
package com.welvirex.app.location.complexes

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.welvirex.app.R

class ComplexAdapter(var complexList: List<Complex>, val listener: (Int) -> Unit) :
    RecyclerView.Adapter<ComplexAdapter.ComplexViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ComplexViewHolder {
        return ComplexViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.select_complex_item_layout, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ComplexViewHolder, position: Int) {
        val complex = complexList[position]
        // The row and its button both pass the position captured when this row was bound, not the
        // Complex itself.
        holder.mainLayout.setOnClickListener{
            listener(position)
        }

        holder.selectButton.setOnClickListener{
            listener(position)
        }

        // Glide is asked to load only when a URL is present; otherwise the image view is left as
        // it is.
        if (complex.image_url.isNotEmpty())
            Glide.with(holder.mainLayout.context).load(complex.image_url).into(holder.imageView)
        holder.addressTextView.text = complex.address
        holder.nameTextView.text = complex.name
    }

    override fun getItemCount(): Int {
        return complexList.size
    }

    class ComplexViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        /**
         * The five row views are looked up once per holder, so binding does not search the layout
         * again.
         */
        var imageView: ImageView = itemView.findViewById(R.id.select_complex_item_image)
        var nameTextView: TextView = itemView.findViewById(R.id.select_complex_item_title)
        var addressTextView: TextView = itemView.findViewById(R.id.select_complex_item_address)
        var mainLayout: LinearLayout = itemView.findViewById(R.id.select_complex_item_main_layout)
        var selectButton: MaterialButton = itemView.findViewById(R.id.select_complex_item_button)
    }
}
