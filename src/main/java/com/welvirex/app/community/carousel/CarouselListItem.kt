/*
 * Pairs a string id with an integer icon value for a carousel entry.
 */
package com.welvirex.app.community.carousel

data class CarouselListItem(val id: String, val icon: Int)
