/*
 * Actions a ServiceController can list as available, including aborting a download.
 */
package app.model

enum class PlaybackAction { PLAY, PAUSE, STOP, SKIP, REPLAY, ABORT_DOWNLOADING }
