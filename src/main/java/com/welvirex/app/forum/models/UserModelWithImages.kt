/*
 * Pairs a UserModel with an image URL; both fields are mutable var properties.
 */
package com.welvirex.app.forum.models

import com.welvirex.app.authentication.model.UserModel

import java.io.Serializable

data class UserModelWithImages(
    var userModel: UserModel = UserModel(),
    var imageUrl: String = ""
) : Serializable
