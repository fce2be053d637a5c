package app.icons

/**
 * Icons of the review cards under their Material names (FontAwesome code points in brackets).
 */
object AppIcons {
    val AddCircle: FaIconType = FaIconType.IconSetB(0xF055) // plus-circle
    val PersonOutline: FaIconType = IconRegistry.icon46 // user, outline
    // The home map filter's mark of a category that has no icon of its own.
    val defaultCircleIcon: FaIconType = FaIconType.IconSetC(0xF111) // circle
}
