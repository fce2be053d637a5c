package app.icons

/**
 * Icons of the review cards under their Material names (FontAwesome code points in brackets).
 */
object AppIcons {
    val AddCircle: AlertDialogOptions = AlertDialogOptions.IconSetB(0xF055) // plus-circle
    val PersonOutline: AlertDialogOptions = IconRegistry.icon46 // user, outline
    // The home map filter's mark of a category that has no icon of its own.
    val defaultCircleIcon: AlertDialogOptions = AlertDialogOptions.IconSetC(0xF111) // circle
}
