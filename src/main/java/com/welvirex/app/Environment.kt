package com.welvirex.app

/**
 * Backend settings of one deployment; BaseApplication picks the one in use.
 */
object Environment {
    abstract class AbstractEnvironment {
        abstract val firebaseStorageUrl: String
    }

    object ProdEnvironment : AbstractEnvironment() {
        override val firebaseStorageUrl = "gs://welvirex-app.appspot.com/"
    }
}
