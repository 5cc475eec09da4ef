/*
 * Records the user who liked a post, and it can be serialized.
 */
package com.welvirex.app.community.models

import java.io.Serializable

class PostLike(val userId: String = ""): Serializable
