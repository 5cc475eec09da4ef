/*
 * Names two location view kinds, Complex and Group, as plain enum constants.
 */
package com.welvirex.app.location.complexes

enum class LocationViewType {
    Complex,
    Group
}
