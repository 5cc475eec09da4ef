/*
 * Names the confirmable row actions; the lowercased name fills the prompt text.
 */
package com.welvirex.app.community.models

enum class MoreAction
{
    Delete,
    Report,
    Unsubscribe,
    Subscribe
}
