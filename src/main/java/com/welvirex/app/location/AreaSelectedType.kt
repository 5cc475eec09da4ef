package com.welvirex.app.location

/**
 * How wide an area the user chose to see: everyone, their country, their state or their city.
 */
enum class AreaSelectedType {
    /**
     * The values run from the widest area to the narrowest.
     */
    World,
    Country,
    State,
    City
}
