/*
 * Gives each sample id a color resource drawn at random from a fixed list and remembers it, so
 * later lookups for that id return the same color, while two ids colored one after the other never
 * share a color.
 */
package com.welvirex.app.utils

import com.welvirex.app.R
import java.util.Random

class ColorPicker {
    companion object {
        private var lastColor: Int = 0

        val colors = arrayOf(R.color.bg1, R.color.bg2, R.color.bg3, R.color.bg4, R.color.bg5, R.color.bg6, R.color.bg9, R.color.bg10)
        val random: Random = Random()
        private val colorsForSampleIds = mutableMapOf<String, Int>()

        private fun nextColor(): Int {
            var pickedColor: Int = pickRandomColor()
            // Draws again until the pick differs from the last color handed out, which requires
            // colors to hold at least two distinct values.
            while (pickedColor == lastColor) {
                pickedColor = pickRandomColor()
            }
            lastColor = pickedColor
            return lastColor
        }

        fun pickRandomColor(): Int {
            return colors[random.nextInt(colors.size)]
        }

        fun getColorForSampleId(sampleId: String): Int {
            val oldColor = colorsForSampleIds[sampleId]
            if (oldColor != null) {
                return oldColor
            }

            // Only ids not yet in the map reach this point and update lastColor.
            val newColor = nextColor()
            colorsForSampleIds[sampleId] = newColor
            return newColor
        }

        /**
         * lastColor is kept, so the next new id still avoids the previous color.
         */
        fun clearColorMap() {
            colorsForSampleIds.clear()
        }
    }
}
