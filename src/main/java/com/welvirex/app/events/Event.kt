/*
 * One event's title, image name, location and date, each defaulting to an empty string.
 */
package com.welvirex.app.events

import java.io.Serializable

class Event(val title : String = "",val image_url : String = "",val location : String = "",val date : String = "") :
    Serializable
