/*
 * Serializable guide reply: text, author name and optional avatar.
 */
package app.model2

import kotlinx.serialization.Serializable

@Serializable
data class GuideReply (
    val text: String,
    val name: String,
    val avatar: Avatar?
)
