/*
 * Pairs each app constant with the flavor name string it carries.
 */
package com.welvirex.app.dashboard

enum class AppNames(val flavorName: String) {
    RawTalk("rawtalk"),
    Khin("prod"),
    KhinDev("dev"),
    MyComplex("mycomplex")
}
