/*
 * Fixed set of three service kinds: hotel, guesthouse and shortlet.
 */
package com.welvirex.app.service

enum class ServiceType {
    HOTEL,
    GUESTHOUSE,
    SHORTLET
}
