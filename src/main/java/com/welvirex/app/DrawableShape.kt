package com.welvirex.app

/**
 * Shapes of the generated initials drawable; the name is passed to Utils.getTextDrawable.
 */
enum class DrawableShape {
    /**
     * Renaming a constant changes the name passed to Utils.getTextDrawable.
     */
    CIRCLE, RECT
}
