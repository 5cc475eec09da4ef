/*
 * Pairs a user's uid with an adapter position, stored as a view tag.
 */
package com.welvirex.app.community.carousel

data class CarouselItemTag(val id: String, val position: Int)
