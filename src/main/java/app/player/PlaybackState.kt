/*
 * Whether audio is playing, paused, or in neither state (NONE).
 */
package app.player

enum class PlaybackState { NONE, PLAYING, PAUSED }
