/*
 * Serializable value pairing a nullable news source id with a nullable name.
 */
package com.welvirex.app.news.models

import java.io.Serializable

data class NewsSource(val id: String?, val name: String?): Serializable {
}
