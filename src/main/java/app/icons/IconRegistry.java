/*
 * Holds the app's icon descriptors as static constants and hands them out through static getters,
 * screen-level alias fields and a few icon methods. Each descriptor is a code point in one of the
 * three FaIconType sets and none carries its own glyph, so FaIconType.glyph yields the code point
 * as a char. AppIcon picks the drawn shape from that char and the set class. Aliases and methods
 * return the objects built above rather than new ones, so several names share one instance.
 */
package app.icons;

public final class IconRegistry {

    /**
     * The private constructor sets nothing, so this instance holds no state; every member is
     * reached statically.
     */
    public static final IconRegistry INSTANCE = new IconRegistry();

    /**
     * Every descriptor here is built from a code point alone (no glyph of its own). The same int can
     * appear under more than one set type. For example, 61516 is used by icon2 (IconSetC) and
     * icon3 (IconSetB), and those are separate objects of different classes. The int alone does
     * not pick out one descriptor.
     */
    public static final FaIconType.IconSetC icon1 = new FaIconType.IconSetC(61515);

    /**
     * 61516 is 0xF04C, the char AppIcon matches for its two bars, so this icon draws as pause;
     * icon3 draws the same bars because AppIcon checks only the glyph for that shape, not the set.
     */
    public static final FaIconType.IconSetC icon2 = new FaIconType.IconSetC(61516);

    public static final FaIconType.IconSetB icon3 = new FaIconType.IconSetB(61516);

    /**
     * icon4 and icon5 share 62880, but AppIcon draws icon4 as a ring (IconSetA gets a Stroke of r
     * / 3) and icon5 as a filled disc.
     */
    public static final FaIconType.IconSetA icon4 = new FaIconType.IconSetA(62880);

    public static final FaIconType.IconSetC icon5 = new FaIconType.IconSetC(62880);

    public static final FaIconType.IconSetA icon6 = new FaIconType.IconSetA(61459);

    public static final FaIconType.IconSetC icon7 = new FaIconType.IconSetC(61459);

    public static final FaIconType.IconSetB icon8 = new FaIconType.IconSetB(61459);

    public static final FaIconType.IconSetC icon9 = new FaIconType.IconSetC(61732);

    public static final FaIconType.IconSetA icon10 = new FaIconType.IconSetA(61732);

    public static final FaIconType.IconSetA icon11 = new FaIconType.IconSetA(62955);

    public static final FaIconType.IconSetC icon12 = new FaIconType.IconSetC(62955);

    public static final FaIconType.IconSetB icon13 = new FaIconType.IconSetB(61452);

    public static final FaIconType.IconSetA icon14 = new FaIconType.IconSetA(61452);

    public static final FaIconType.IconSetC icon15 = new FaIconType.IconSetC(61452);

    public static final FaIconType.IconSetB icon16 = new FaIconType.IconSetB(61442);

    public static final FaIconType.IconSetB icon17 = new FaIconType.IconSetB(61453);

    /**
     * Repeats icon11's set and code as a second object; FaIconType does not override equals, so
     * icon11.equals(icon18) is false and a map or set keyed by descriptor tells the two apart.
     */
    public static final FaIconType.IconSetA icon18 = new FaIconType.IconSetA(62955);

    public static final FaIconType.IconSetB icon19 = new FaIconType.IconSetB(63619);

    public static final FaIconType.IconSetB icon20 = new FaIconType.IconSetB(61546);

    public static final FaIconType.IconSetB icon21 = new FaIconType.IconSetB(58325);

    public static final FaIconType.IconSetC icon22 = new FaIconType.IconSetC(61677);

    public static final FaIconType.IconSetC icon23 = new FaIconType.IconSetC(61445);

    public static final FaIconType.IconSetC icon24 = new FaIconType.IconSetC(61664);

    public static final FaIconType.IconSetA icon25 = new FaIconType.IconSetA(61528);

    public static final FaIconType.IconSetA icon26 = new FaIconType.IconSetA(63041);

    public static final FaIconType.IconSetC icon27 = new FaIconType.IconSetC(61444);

    public static final FaIconType.IconSetA icon28 = new FaIconType.IconSetA(61444);

    public static final FaIconType.IconSetC icon29 = new FaIconType.IconSetC(61606);

    public static final FaIconType.IconSetC icon30 = new FaIconType.IconSetC(61568);

    public static final FaIconType.IconSetB icon31 = new FaIconType.IconSetB(62804);

    public static final FaIconType.IconSetB icon32 = new FaIconType.IconSetB(61881);

    public static final FaIconType.IconSetB icon33 = new FaIconType.IconSetB(62902);

    public static final FaIconType.IconSetB icon34 = new FaIconType.IconSetB(61958);

    public static final FaIconType.IconSetC icon35 = new FaIconType.IconSetC(61980);

    public static final FaIconType.IconSetB icon36 = new FaIconType.IconSetB(61978);

    public static final FaIconType.IconSetC icon37 = new FaIconType.IconSetC(61461);

    public static final FaIconType.IconSetB icon38 = new FaIconType.IconSetB(57415);

    public static final FaIconType.IconSetB icon39 = new FaIconType.IconSetB(61701);

    public static final FaIconType.IconSetB icon40 = new FaIconType.IconSetB(61700);

    public static final FaIconType.IconSetB icon41 = new FaIconType.IconSetB(61703);

    public static final FaIconType.IconSetA icon42 = new FaIconType.IconSetA(61557);

    /**
     * Same set and code (IconSetB, 62804) as icon31 but a different object, so badge and
     * getRouteIcon(), both labelled walking, do not compare equal.
     */
    public static final FaIconType.IconSetB icon43 = new FaIconType.IconSetB(62804);

    public static final FaIconType.IconSetB icon44 = new FaIconType.IconSetB(58014);

    public static final FaIconType.IconSetC icon45 = new FaIconType.IconSetC(61671);

    /**
     * AppIcons.PersonOutline reads this field directly; being IconSetA, it draws as a ring.
     */
    public static final FaIconType.IconSetA icon46 = new FaIconType.IconSetA(61447);

    public static final FaIconType.IconSetA icon47 = new FaIconType.IconSetA(58215);

    public static final FaIconType.IconSetB icon48 = new FaIconType.IconSetB(61793);

    public static final FaIconType.IconSetB icon49 = new FaIconType.IconSetB(61792);

    public static final FaIconType.IconSetC icon50 = new FaIconType.IconSetC(62813);

    /**
     * Keeps INSTANCE the only object of this class.
     */
    private IconRegistry() {}

    /**
     * Each getter returns the same static instance on every call. Not every icon has one (icon3,
     * icon5, icon6, icon10 and icon12 are reached only through their fields).
     */
    public static FaIconType.IconSetC getIcon7() {
        return icon7;
    }

    public static FaIconType.IconSetC getIcon29() {
        return icon29;
    }

    public static FaIconType.IconSetA getIcon28() {
        return icon28;
    }

    public static FaIconType.IconSetC getIcon27() {
        return icon27;
    }

    public static FaIconType.IconSetC getIcon37() {
        return icon37;
    }

    public static FaIconType.IconSetC getIcon9() {
        return icon9;
    }

    public static FaIconType.IconSetB getIcon31() {
        return icon31;
    }

    public static FaIconType.IconSetA getIcon4() {
        return icon4;
    }

    public static FaIconType.IconSetC getIcon35() {
        return icon35;
    }

    public static FaIconType.IconSetA getIcon11() {
        return icon11;
    }

    public static FaIconType.IconSetC getIcon2() {
        return icon2;
    }

    public static FaIconType.IconSetB getIcon43() {
        return icon43;
    }

    public static FaIconType.IconSetC getIcon1() {
        return icon1;
    }

    public static FaIconType.IconSetB getIcon16() {
        return icon16;
    }

    public static FaIconType.IconSetB getIcon21() {
        return icon21;
    }

    public static FaIconType.IconSetC getIcon23() {
        return icon23;
    }

    public static FaIconType.IconSetB getIcon44() {
        return icon44;
    }

    public static FaIconType.IconSetB getIcon38() {
        return icon38;
    }

    public static FaIconType.IconSetA getIcon46() {
        return icon46;
    }

    public static FaIconType.IconSetA getIcon26() {
        return icon26;
    }

    public static FaIconType.IconSetB getIcon41() {
        return icon41;
    }

    public static FaIconType.IconSetB getIcon40() {
        return icon40;
    }

    public static FaIconType.IconSetB getIcon39() {
        return icon39;
    }

    public static FaIconType.IconSetB getIcon19() {
        return icon19;
    }

    public static FaIconType.IconSetB getIcon49() {
        return icon49;
    }

    public static FaIconType.IconSetB getIcon48() {
        return icon48;
    }

    public static FaIconType.IconSetB getIcon34() {
        return icon34;
    }

    public static FaIconType.IconSetB getIcon36() {
        return icon36;
    }

    public static FaIconType.IconSetC getIcon45() {
        return icon45;
    }

    public static FaIconType.IconSetC getIcon50() {
        return icon50;
    }

    public static FaIconType.IconSetB getIcon33() {
        return icon33;
    }

    public static FaIconType.IconSetB getIcon32() {
        return icon32;
    }

    public static FaIconType.IconSetC getIcon30() {
        return icon30;
    }

    public static FaIconType.IconSetA getIcon25() {
        return icon25;
    }

    public static FaIconType.IconSetA getIcon14() {
        return icon14;
    }

    public static FaIconType.IconSetB getIcon13() {
        return icon13;
    }

    public static FaIconType.IconSetC getIcon15() {
        return icon15;
    }

    public static FaIconType.IconSetB getIcon17() {
        return icon17;
    }

    public static FaIconType.IconSetC getIcon22() {
        return icon22;
    }

    public static FaIconType.IconSetA getIcon42() {
        return icon42;
    }

    public static FaIconType.IconSetA getIcon18() {
        return icon18;
    }

    public static FaIconType.IconSetC getIcon24() {
        return icon24;
    }

    public static FaIconType.IconSetB getIcon20() {
        return icon20;
    }

    public static FaIconType.IconSetA getIcon47() {
        return icon47;
    }

    public static FaIconType.IconSetB getIcon8() {
        return icon8;
    }

    // The names the screens use for the icons above (FontAwesome code points in brackets).
    public static final FaIconType.IconSetB notification = icon20; // exclamation-circle
    /**
     * Java sets static fields in textual order, so these aliases must stay below the icon fields
     * they copy; an alias moved above its source would be read as null.
     */
    public static final FaIconType.IconSetB back = icon40; // angle-left
    public static final FaIconType.IconSetB arrowRight = icon39; // angle-right
    /**
     * buttonIcon and arrowRight are the same object, icon39.
     */
    public static final FaIconType.IconSetB buttonIcon = icon39;
    public static final FaIconType.IconSetC navigation = icon9; // location-arrow
    public static final FaIconType.IconSetA currentLocation = icon10;
    public static final FaIconType.IconSetB close = icon17; // times
    /**
     * close, clear and clearFilter all point at icon17, so changing that one descriptor changes
     * all three.
     */
    public static final FaIconType.IconSetB clear = icon17;
    public static final FaIconType.IconSetB clearFilter = icon17;
    public static final FaIconType.IconSetC check = icon15; // check
    public static final FaIconType.IconSetA statusIcon = icon25; // check-circle
    public static final FaIconType.IconSetB search = icon16; // search
    public static final FaIconType.IconSetB filter = icon48; // sort-amount-up
    public static final FaIconType.IconSetC settings = icon7; // cog
    public static final FaIconType.IconSetC offline = icon22; // cloud-download
    public static final FaIconType.IconSetC rateApp = icon23; // star
    public static final FaIconType.IconSetB colorTheme = icon19;
    public static final FaIconType.IconSetC contact = icon24; // envelope
    public static final FaIconType.IconSetC placesAction = icon5; // map-marked-alt
    public static final FaIconType.IconSetB badge = icon31; // walking
    public static final FaIconType.IconSetB titleIcon = icon41; // angle-down
    /**
     * AppIcon draws this IconSetC heart as a filled disc, while disabledIcon below, being
     * IconSetA, is drawn as a ring. That difference is what separates the two states on screen.
     */
    public static final FaIconType.IconSetC enabledIcon = icon27; // heart, solid
    public static final FaIconType.IconSetA disabledIcon = icon28; // heart, outline

    /**
     * getActionIcon, getAlertIcon and defaultIcon all return icon20, the same object as
     * notification.
     */
    public static FaIconType getActionIcon() { return icon20; }

    public static FaIconType getAlertIcon() { return icon20; }

    public static FaIconType defaultIcon() { return icon20; }

    /**
     * icon1's code 61515 is 0xF04B, the char AppIcon draws as a triangle pointing right.
     */
    public static FaIconType getPlayIcon() { return icon1; } // play

    /**
     * Returns icon2, whose glyph 0xF04C matches AppIcon's pause branch, so it draws two bars r * 2
     * / 3 wide.
     */
    public static FaIconType getPauseIcon() { return icon2; } // pause

    /**
     * icon45's glyph matches neither the play nor the pause char, so AppIcon draws it as a filled
     * disc, since it is IconSetC.
     */
    public static FaIconType getSkipIcon() { return icon45; }

    /**
     * Returns icon43 rather than badge's icon31; the two hold the same set and code but are
     * different objects.
     */
    public static FaIconType getRouteIcon() { return icon43; } // walking

    /**
     * The same object as titleIcon, icon41.
     */
    public static FaIconType getSheetIcon() { return icon41; } // angle-down
}
