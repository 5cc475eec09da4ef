/*
 * Feeds a RecyclerView carousel of users. setItems stores the list and click callback, then
 * redraws everything. onBindViewHolder maps each adapter position onto the list and hands the
 * item, the raw position and the callback to the holder. setItems must run before any bind,
 * because the lateinit listener is read there.
 */
package com.welvirex.app.community.carousel

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.welvirex.app.R
import com.welvirex.app.forum.models.UserModelWithImages

class CarouselAdapter : RecyclerView.Adapter<CarouselItemViewHolder>() {

    private lateinit var mListener: ((idx: Int) -> Unit)

    private var items: List<UserModelWithImages> = listOf()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarouselItemViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.carousel_list_item, parent, false)
        return CarouselItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: CarouselItemViewHolder, position: Int) {
        val wrapPosition = getItemIndexByPosition(position)
        val item = items[wrapPosition]
        // The holder receives the adapter position, not the wrapped index, so clicks and tags
        // report that position.
        holder.bind(item, position , mListener)
    }

    override fun onViewRecycled(holder: CarouselItemViewHolder) {
        holder.recycle()
    }

    override fun getItemCount(): Int = items.size

    fun setItems(newItems: List<UserModelWithImages>, listener: (idx: Int) -> Unit) {
        mListener = listener
        items = newItems
        notifyDataSetChanged()
    }

    // Returns the exact position of the data objects inside your data set
// based on the position on the "infinite" carousel.
    fun getItemIndexByPosition(position: Int): Int {
        // With 5 items, position 7 maps to 2. An empty list returns 0 to avoid a modulo by zero.
        return if (items.size > 0) {
            position % items.size
        } else {
            0
        }
    }
}
