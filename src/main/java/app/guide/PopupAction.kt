/*
 * Signals emitted on PopupController's actionFlow; dismiss() sends Dismiss.
 */
package app.guide

sealed class PopupAction {
    object Dismiss : PopupAction()
}
