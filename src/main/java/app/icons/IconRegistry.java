package app.icons;

/**
 * Holds one shared icon descriptor per field. Each is built once, when the class is first
 * initialized. Every getter returns that same object on every call, so all callers share the
 * descriptors rather than getting new ones.
 */
public final class IconRegistry {

    /**
     * This is declared before the icon fields. Static initialization runs in text order, so this
     * instance is created while every icon field is still null. The empty constructor makes that
     * harmless, but a constructor that read those fields would see null.
     */
    public static final IconRegistry INSTANCE = new IconRegistry();

    /**
     * Every descriptor here is built from a code point alone (no glyph of its own). The same int can
     * appear under more than one set type. For example, 61516 is used by icon2 (IconSetC) and
     * icon3 (IconSetB), and those are separate objects of different classes. The int alone does
     * not pick out one descriptor.
     */
    public static final AlertDialogOptions.IconSetC icon1 = new AlertDialogOptions.IconSetC(61515);

    public static final AlertDialogOptions.IconSetC icon2 = new AlertDialogOptions.IconSetC(61516);

    public static final AlertDialogOptions.IconSetB icon3 = new AlertDialogOptions.IconSetB(61516);

    public static final AlertDialogOptions.IconSetA icon4 = new AlertDialogOptions.IconSetA(62880);

    public static final AlertDialogOptions.IconSetC icon5 = new AlertDialogOptions.IconSetC(62880);

    public static final AlertDialogOptions.IconSetA icon6 = new AlertDialogOptions.IconSetA(61459);

    public static final AlertDialogOptions.IconSetC icon7 = new AlertDialogOptions.IconSetC(61459);

    public static final AlertDialogOptions.IconSetB icon8 = new AlertDialogOptions.IconSetB(61459);

    public static final AlertDialogOptions.IconSetC icon9 = new AlertDialogOptions.IconSetC(61732);

    public static final AlertDialogOptions.IconSetA icon10 = new AlertDialogOptions.IconSetA(61732);

    /**
     * icon11 and icon18 are both IconSetA built from 62955 with the same arguments, yet they are
     * two distinct objects. A comparison by reference treats them as different icons.
     */
    public static final AlertDialogOptions.IconSetA icon11 = new AlertDialogOptions.IconSetA(62955);

    public static final AlertDialogOptions.IconSetC icon12 = new AlertDialogOptions.IconSetC(62955);

    public static final AlertDialogOptions.IconSetB icon13 = new AlertDialogOptions.IconSetB(61452);

    public static final AlertDialogOptions.IconSetA icon14 = new AlertDialogOptions.IconSetA(61452);

    public static final AlertDialogOptions.IconSetC icon15 = new AlertDialogOptions.IconSetC(61452);

    public static final AlertDialogOptions.IconSetB icon16 = new AlertDialogOptions.IconSetB(61442);

    public static final AlertDialogOptions.IconSetB icon17 = new AlertDialogOptions.IconSetB(61453);

    public static final AlertDialogOptions.IconSetA icon18 = new AlertDialogOptions.IconSetA(62955);

    public static final AlertDialogOptions.IconSetB icon19 = new AlertDialogOptions.IconSetB(63619);

    public static final AlertDialogOptions.IconSetB icon20 = new AlertDialogOptions.IconSetB(61546);

    public static final AlertDialogOptions.IconSetB icon21 = new AlertDialogOptions.IconSetB(58325);

    public static final AlertDialogOptions.IconSetC icon22 = new AlertDialogOptions.IconSetC(61677);

    public static final AlertDialogOptions.IconSetC icon23 = new AlertDialogOptions.IconSetC(61445);

    public static final AlertDialogOptions.IconSetC icon24 = new AlertDialogOptions.IconSetC(61664);

    public static final AlertDialogOptions.IconSetA icon25 = new AlertDialogOptions.IconSetA(61528);

    public static final AlertDialogOptions.IconSetA icon26 = new AlertDialogOptions.IconSetA(63041);

    public static final AlertDialogOptions.IconSetC icon27 = new AlertDialogOptions.IconSetC(61444);

    public static final AlertDialogOptions.IconSetA icon28 = new AlertDialogOptions.IconSetA(61444);

    public static final AlertDialogOptions.IconSetC icon29 = new AlertDialogOptions.IconSetC(61606);

    public static final AlertDialogOptions.IconSetC icon30 = new AlertDialogOptions.IconSetC(61568);

    /**
     * icon31 and icon43 likewise share type and arguments (IconSetB, 62804) but are separate
     * instances, so reference checks tell them apart.
     */
    public static final AlertDialogOptions.IconSetB icon31 = new AlertDialogOptions.IconSetB(62804);

    public static final AlertDialogOptions.IconSetB icon32 = new AlertDialogOptions.IconSetB(61881);

    public static final AlertDialogOptions.IconSetB icon33 = new AlertDialogOptions.IconSetB(62902);

    public static final AlertDialogOptions.IconSetB icon34 = new AlertDialogOptions.IconSetB(61958);

    public static final AlertDialogOptions.IconSetC icon35 = new AlertDialogOptions.IconSetC(61980);

    public static final AlertDialogOptions.IconSetB icon36 = new AlertDialogOptions.IconSetB(61978);

    public static final AlertDialogOptions.IconSetC icon37 = new AlertDialogOptions.IconSetC(61461);

    public static final AlertDialogOptions.IconSetB icon38 = new AlertDialogOptions.IconSetB(57415);

    public static final AlertDialogOptions.IconSetB icon39 = new AlertDialogOptions.IconSetB(61701);

    public static final AlertDialogOptions.IconSetB icon40 = new AlertDialogOptions.IconSetB(61700);

    public static final AlertDialogOptions.IconSetB icon41 = new AlertDialogOptions.IconSetB(61703);

    public static final AlertDialogOptions.IconSetA icon42 = new AlertDialogOptions.IconSetA(61557);

    public static final AlertDialogOptions.IconSetB icon43 = new AlertDialogOptions.IconSetB(62804);

    public static final AlertDialogOptions.IconSetB icon44 = new AlertDialogOptions.IconSetB(58014);

    public static final AlertDialogOptions.IconSetC icon45 = new AlertDialogOptions.IconSetC(61671);

    public static final AlertDialogOptions.IconSetA icon46 = new AlertDialogOptions.IconSetA(61447);

    public static final AlertDialogOptions.IconSetA icon47 = new AlertDialogOptions.IconSetA(58215);

    public static final AlertDialogOptions.IconSetB icon48 = new AlertDialogOptions.IconSetB(61793);

    public static final AlertDialogOptions.IconSetB icon49 = new AlertDialogOptions.IconSetB(61792);

    public static final AlertDialogOptions.IconSetC icon50 = new AlertDialogOptions.IconSetC(62813);

    /**
     * Private so that INSTANCE stays the only instance. All state is static, so the getters return
     * the same values whichever reference they are called through.
     */
    private IconRegistry() {}

    /**
     * Getters return the static fields directly, with no copy and no lazy creation. What they
     * return is fixed from class initialization onward and is never null once initialization has
     * finished.
     */
    public static AlertDialogOptions.IconSetC getIcon7() {
        return icon7;
    }

    public static AlertDialogOptions.IconSetC getIcon29() {
        return icon29;
    }

    public static AlertDialogOptions.IconSetA getIcon28() {
        return icon28;
    }

    public static AlertDialogOptions.IconSetC getIcon27() {
        return icon27;
    }

    public static AlertDialogOptions.IconSetC getIcon37() {
        return icon37;
    }

    public static AlertDialogOptions.IconSetC getIcon9() {
        return icon9;
    }

    public static AlertDialogOptions.IconSetB getIcon31() {
        return icon31;
    }

    public static AlertDialogOptions.IconSetA getIcon4() {
        return icon4;
    }

    public static AlertDialogOptions.IconSetC getIcon35() {
        return icon35;
    }

    public static AlertDialogOptions.IconSetA getIcon11() {
        return icon11;
    }

    public static AlertDialogOptions.IconSetC getIcon2() {
        return icon2;
    }

    public static AlertDialogOptions.IconSetB getIcon43() {
        return icon43;
    }

    public static AlertDialogOptions.IconSetC getIcon1() {
        return icon1;
    }

    public static AlertDialogOptions.IconSetB getIcon16() {
        return icon16;
    }

    public static AlertDialogOptions.IconSetB getIcon21() {
        return icon21;
    }

    public static AlertDialogOptions.IconSetC getIcon23() {
        return icon23;
    }

    public static AlertDialogOptions.IconSetB getIcon44() {
        return icon44;
    }

    public static AlertDialogOptions.IconSetB getIcon38() {
        return icon38;
    }

    public static AlertDialogOptions.IconSetA getIcon46() {
        return icon46;
    }

    public static AlertDialogOptions.IconSetA getIcon26() {
        return icon26;
    }

    public static AlertDialogOptions.IconSetB getIcon41() {
        return icon41;
    }

    public static AlertDialogOptions.IconSetB getIcon40() {
        return icon40;
    }

    public static AlertDialogOptions.IconSetB getIcon39() {
        return icon39;
    }

    public static AlertDialogOptions.IconSetB getIcon19() {
        return icon19;
    }

    public static AlertDialogOptions.IconSetB getIcon49() {
        return icon49;
    }

    public static AlertDialogOptions.IconSetB getIcon48() {
        return icon48;
    }

    public static AlertDialogOptions.IconSetB getIcon34() {
        return icon34;
    }

    public static AlertDialogOptions.IconSetB getIcon36() {
        return icon36;
    }

    public static AlertDialogOptions.IconSetC getIcon45() {
        return icon45;
    }

    public static AlertDialogOptions.IconSetC getIcon50() {
        return icon50;
    }

    public static AlertDialogOptions.IconSetB getIcon33() {
        return icon33;
    }

    public static AlertDialogOptions.IconSetB getIcon32() {
        return icon32;
    }

    public static AlertDialogOptions.IconSetC getIcon30() {
        return icon30;
    }

    public static AlertDialogOptions.IconSetA getIcon25() {
        return icon25;
    }

    public static AlertDialogOptions.IconSetA getIcon14() {
        return icon14;
    }

    public static AlertDialogOptions.IconSetB getIcon13() {
        return icon13;
    }

    public static AlertDialogOptions.IconSetC getIcon15() {
        return icon15;
    }

    public static AlertDialogOptions.IconSetB getIcon17() {
        return icon17;
    }

    public static AlertDialogOptions.IconSetC getIcon22() {
        return icon22;
    }

    public static AlertDialogOptions.IconSetA getIcon42() {
        return icon42;
    }

    public static AlertDialogOptions.IconSetA getIcon18() {
        return icon18;
    }

    public static AlertDialogOptions.IconSetC getIcon24() {
        return icon24;
    }

    public static AlertDialogOptions.IconSetB getIcon20() {
        return icon20;
    }

    public static AlertDialogOptions.IconSetA getIcon47() {
        return icon47;
    }

    public static AlertDialogOptions.IconSetB getIcon8() {
        return icon8;
    }

    // The names the screens use for the icons above (FontAwesome code points in brackets).
    public static final AlertDialogOptions.IconSetB notification = icon20; // exclamation-circle
    public static final AlertDialogOptions.IconSetB back = icon40; // angle-left
    public static final AlertDialogOptions.IconSetB arrowRight = icon39; // angle-right
    public static final AlertDialogOptions.IconSetB buttonIcon = icon39;
    public static final AlertDialogOptions.IconSetC navigation = icon9; // location-arrow
    public static final AlertDialogOptions.IconSetA currentLocation = icon10;
    public static final AlertDialogOptions.IconSetB close = icon17; // times
    public static final AlertDialogOptions.IconSetB clear = icon17;
    public static final AlertDialogOptions.IconSetB clearFilter = icon17;
    public static final AlertDialogOptions.IconSetC check = icon15; // check
    public static final AlertDialogOptions.IconSetA statusIcon = icon25; // check-circle
    public static final AlertDialogOptions.IconSetB search = icon16; // search
    public static final AlertDialogOptions.IconSetB filter = icon48; // sort-amount-up
    public static final AlertDialogOptions.IconSetC settings = icon7; // cog
    public static final AlertDialogOptions.IconSetC offline = icon22; // cloud-download
    public static final AlertDialogOptions.IconSetC rateApp = icon23; // star
    public static final AlertDialogOptions.IconSetB colorTheme = icon19;
    public static final AlertDialogOptions.IconSetC contact = icon24; // envelope
    public static final AlertDialogOptions.IconSetC placesAction = icon5; // map-marked-alt
    public static final AlertDialogOptions.IconSetB badge = icon31; // walking
    public static final AlertDialogOptions.IconSetB titleIcon = icon41; // angle-down
    public static final AlertDialogOptions.IconSetC enabledIcon = icon27; // heart, solid
    public static final AlertDialogOptions.IconSetA disabledIcon = icon28; // heart, outline

    public static AlertDialogOptions getActionIcon() { return icon20; }

    public static AlertDialogOptions getAlertIcon() { return icon20; }

    public static AlertDialogOptions defaultOptions() { return icon20; }

    public static AlertDialogOptions getPlayIcon() { return icon1; } // play

    public static AlertDialogOptions getPauseIcon() { return icon2; } // pause

    public static AlertDialogOptions getSkipIcon() { return icon45; }

    public static AlertDialogOptions getRouteIcon() { return icon43; } // walking

    public static AlertDialogOptions getSheetIcon() { return icon41; } // angle-down
}
