/*
 * Names the two community content kinds, post and comment, each with its string form.
 */
package com.welvirex.app.community

enum class Feature(val named:String) {
    POST("post"), COMMENT("comment")

}
