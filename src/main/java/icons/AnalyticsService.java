package icons;

/**
 * Holds one shared icon descriptor per field. Each is built once, when the class is first
 * initialized. Every getter returns that same object on every call, so all callers share the
 * descriptors rather than getting new ones.
 */
public final class AnalyticsService {

    /**
     * This is declared before the icon fields. Static initialization runs in text order, so this
     * instance is created while every icon field is still null. The empty constructor makes that
     * harmless, but a constructor that read those fields would see null.
     */
    public static final AnalyticsService INSTANCE = new AnalyticsService();

    /**
     * Every descriptor here is built from an int followed by null, 2, null. The same int can
     * appear under more than one set type. For example, 61516 is used by icon2 (IconSetC) and
     * icon3 (IconSetB), and those are separate objects of different classes. The int alone does
     * not pick out one descriptor.
     */
    private static final NotificationBuilderFactory.IconSetC icon1 = new NotificationBuilderFactory.IconSetC(61515, null, 2, null);

    private static final NotificationBuilderFactory.IconSetC icon2 = new NotificationBuilderFactory.IconSetC(61516, null, 2, null);

    private static final NotificationBuilderFactory.IconSetB icon3 = new NotificationBuilderFactory.IconSetB(61516, null, 2, null);

    private static final NotificationBuilderFactory.IconSetA icon4 = new NotificationBuilderFactory.IconSetA(62880, null, 2, null);

    private static final NotificationBuilderFactory.IconSetC icon5 = new NotificationBuilderFactory.IconSetC(62880, null, 2, null);

    private static final NotificationBuilderFactory.IconSetA icon6 = new NotificationBuilderFactory.IconSetA(61459, null, 2, null);

    private static final NotificationBuilderFactory.IconSetC icon7 = new NotificationBuilderFactory.IconSetC(61459, null, 2, null);

    private static final NotificationBuilderFactory.IconSetB icon8 = new NotificationBuilderFactory.IconSetB(61459, null, 2, null);

    private static final NotificationBuilderFactory.IconSetC icon9 = new NotificationBuilderFactory.IconSetC(61732, null, 2, null);

    private static final NotificationBuilderFactory.IconSetA icon10 = new NotificationBuilderFactory.IconSetA(61732, null, 2, null);

    /**
     * icon11 and icon18 are both IconSetA built from 62955 with the same arguments, yet they are
     * two distinct objects. A comparison by reference treats them as different icons.
     */
    private static final NotificationBuilderFactory.IconSetA icon11 = new NotificationBuilderFactory.IconSetA(62955, null, 2, null);

    private static final NotificationBuilderFactory.IconSetC icon12 = new NotificationBuilderFactory.IconSetC(62955, null, 2, null);

    private static final NotificationBuilderFactory.IconSetB icon13 = new NotificationBuilderFactory.IconSetB(61452, null, 2, null);

    private static final NotificationBuilderFactory.IconSetA icon14 = new NotificationBuilderFactory.IconSetA(61452, null, 2, null);

    private static final NotificationBuilderFactory.IconSetC icon15 = new NotificationBuilderFactory.IconSetC(61452, null, 2, null);

    private static final NotificationBuilderFactory.IconSetB icon16 = new NotificationBuilderFactory.IconSetB(61442, null, 2, null);

    private static final NotificationBuilderFactory.IconSetB icon17 = new NotificationBuilderFactory.IconSetB(61453, null, 2, null);

    private static final NotificationBuilderFactory.IconSetA icon18 = new NotificationBuilderFactory.IconSetA(62955, null, 2, null);

    private static final NotificationBuilderFactory.IconSetB icon19 = new NotificationBuilderFactory.IconSetB(63619, null, 2, null);

    private static final NotificationBuilderFactory.IconSetB icon20 = new NotificationBuilderFactory.IconSetB(61546, null, 2, null);

    private static final NotificationBuilderFactory.IconSetB icon21 = new NotificationBuilderFactory.IconSetB(58325, null, 2, null);

    private static final NotificationBuilderFactory.IconSetC icon22 = new NotificationBuilderFactory.IconSetC(61677, null, 2, null);

    private static final NotificationBuilderFactory.IconSetC icon23 = new NotificationBuilderFactory.IconSetC(61445, null, 2, null);

    private static final NotificationBuilderFactory.IconSetC icon24 = new NotificationBuilderFactory.IconSetC(61664, null, 2, null);

    private static final NotificationBuilderFactory.IconSetA icon25 = new NotificationBuilderFactory.IconSetA(61528, null, 2, null);

    private static final NotificationBuilderFactory.IconSetA icon26 = new NotificationBuilderFactory.IconSetA(63041, null, 2, null);

    private static final NotificationBuilderFactory.IconSetC icon27 = new NotificationBuilderFactory.IconSetC(61444, null, 2, null);

    private static final NotificationBuilderFactory.IconSetA icon28 = new NotificationBuilderFactory.IconSetA(61444, null, 2, null);

    private static final NotificationBuilderFactory.IconSetC icon29 = new NotificationBuilderFactory.IconSetC(61606, null, 2, null);

    private static final NotificationBuilderFactory.IconSetC icon30 = new NotificationBuilderFactory.IconSetC(61568, null, 2, null);

    /**
     * icon31 and icon43 likewise share type and arguments (IconSetB, 62804) but are separate
     * instances, so reference checks tell them apart.
     */
    private static final NotificationBuilderFactory.IconSetB icon31 = new NotificationBuilderFactory.IconSetB(62804, null, 2, null);

    private static final NotificationBuilderFactory.IconSetB icon32 = new NotificationBuilderFactory.IconSetB(61881, null, 2, null);

    private static final NotificationBuilderFactory.IconSetB icon33 = new NotificationBuilderFactory.IconSetB(62902, null, 2, null);

    private static final NotificationBuilderFactory.IconSetB icon34 = new NotificationBuilderFactory.IconSetB(61958, null, 2, null);

    private static final NotificationBuilderFactory.IconSetC icon35 = new NotificationBuilderFactory.IconSetC(61980, null, 2, null);

    private static final NotificationBuilderFactory.IconSetB icon36 = new NotificationBuilderFactory.IconSetB(61978, null, 2, null);

    private static final NotificationBuilderFactory.IconSetC icon37 = new NotificationBuilderFactory.IconSetC(61461, null, 2, null);

    private static final NotificationBuilderFactory.IconSetB icon38 = new NotificationBuilderFactory.IconSetB(57415, null, 2, null);

    private static final NotificationBuilderFactory.IconSetB icon39 = new NotificationBuilderFactory.IconSetB(61701, null, 2, null);

    private static final NotificationBuilderFactory.IconSetB icon40 = new NotificationBuilderFactory.IconSetB(61700, null, 2, null);

    private static final NotificationBuilderFactory.IconSetB icon41 = new NotificationBuilderFactory.IconSetB(61703, null, 2, null);

    private static final NotificationBuilderFactory.IconSetA icon42 = new NotificationBuilderFactory.IconSetA(61557, null, 2, null);

    private static final NotificationBuilderFactory.IconSetB icon43 = new NotificationBuilderFactory.IconSetB(62804, null, 2, null);

    private static final NotificationBuilderFactory.IconSetB icon44 = new NotificationBuilderFactory.IconSetB(58014, null, 2, null);

    private static final NotificationBuilderFactory.IconSetC icon45 = new NotificationBuilderFactory.IconSetC(61671, null, 2, null);

    private static final NotificationBuilderFactory.IconSetA icon46 = new NotificationBuilderFactory.IconSetA(61447, null, 2, null);

    private static final NotificationBuilderFactory.IconSetA icon47 = new NotificationBuilderFactory.IconSetA(58215, null, 2, null);

    private static final NotificationBuilderFactory.IconSetB icon48 = new NotificationBuilderFactory.IconSetB(61793, null, 2, null);

    private static final NotificationBuilderFactory.IconSetB icon49 = new NotificationBuilderFactory.IconSetB(61792, null, 2, null);

    private static final NotificationBuilderFactory.IconSetC icon50 = new NotificationBuilderFactory.IconSetC(62813, null, 2, null);

    /**
     * Private so that INSTANCE stays the only instance. All state is static, so the getters return
     * the same values whichever reference they are called through.
     */
    private AnalyticsService() {}

    /**
     * Getters return the static fields directly, with no copy and no lazy creation. What they
     * return is fixed from class initialization onward and is never null once initialization has
     * finished.
     */
    public final NotificationBuilderFactory.IconSetC getIcon7() {
        return icon7;
    }

    public final NotificationBuilderFactory.IconSetC getIcon29() {
        return icon29;
    }

    public final NotificationBuilderFactory.IconSetA getIcon28() {
        return icon28;
    }

    public final NotificationBuilderFactory.IconSetC getIcon27() {
        return icon27;
    }

    public final NotificationBuilderFactory.IconSetC getIcon37() {
        return icon37;
    }

    public final NotificationBuilderFactory.IconSetC getIcon9() {
        return icon9;
    }

    public final NotificationBuilderFactory.IconSetB getIcon31() {
        return icon31;
    }

    public final NotificationBuilderFactory.IconSetA getIcon4() {
        return icon4;
    }

    public final NotificationBuilderFactory.IconSetC getIcon35() {
        return icon35;
    }

    public final NotificationBuilderFactory.IconSetA getIcon11() {
        return icon11;
    }

    public final NotificationBuilderFactory.IconSetC getIcon2() {
        return icon2;
    }

    public final NotificationBuilderFactory.IconSetB getIcon43() {
        return icon43;
    }

    public final NotificationBuilderFactory.IconSetC getIcon1() {
        return icon1;
    }

    public final NotificationBuilderFactory.IconSetB getIcon16() {
        return icon16;
    }

    public final NotificationBuilderFactory.IconSetB getIcon21() {
        return icon21;
    }

    public final NotificationBuilderFactory.IconSetC getIcon23() {
        return icon23;
    }

    public final NotificationBuilderFactory.IconSetB getIcon44() {
        return icon44;
    }

    public final NotificationBuilderFactory.IconSetB getIcon38() {
        return icon38;
    }

    public final NotificationBuilderFactory.IconSetA getIcon46() {
        return icon46;
    }

    public final NotificationBuilderFactory.IconSetA getIcon26() {
        return icon26;
    }

    public final NotificationBuilderFactory.IconSetB getIcon41() {
        return icon41;
    }

    public final NotificationBuilderFactory.IconSetB getIcon40() {
        return icon40;
    }

    public final NotificationBuilderFactory.IconSetB getIcon39() {
        return icon39;
    }

    public final NotificationBuilderFactory.IconSetB getIcon19() {
        return icon19;
    }

    public final NotificationBuilderFactory.IconSetB getIcon49() {
        return icon49;
    }

    public final NotificationBuilderFactory.IconSetB getIcon48() {
        return icon48;
    }

    public final NotificationBuilderFactory.IconSetB getIcon34() {
        return icon34;
    }

    public final NotificationBuilderFactory.IconSetB getIcon36() {
        return icon36;
    }

    public final NotificationBuilderFactory.IconSetC getIcon45() {
        return icon45;
    }

    public final NotificationBuilderFactory.IconSetC getIcon50() {
        return icon50;
    }

    public final NotificationBuilderFactory.IconSetB getIcon33() {
        return icon33;
    }

    public final NotificationBuilderFactory.IconSetB getIcon32() {
        return icon32;
    }

    public final NotificationBuilderFactory.IconSetC getIcon30() {
        return icon30;
    }

    public final NotificationBuilderFactory.IconSetA getIcon25() {
        return icon25;
    }

    public final NotificationBuilderFactory.IconSetA getIcon14() {
        return icon14;
    }

    public final NotificationBuilderFactory.IconSetB getIcon13() {
        return icon13;
    }

    public final NotificationBuilderFactory.IconSetC getIcon15() {
        return icon15;
    }

    public final NotificationBuilderFactory.IconSetB getIcon17() {
        return icon17;
    }

    public final NotificationBuilderFactory.IconSetC getIcon22() {
        return icon22;
    }

    public final NotificationBuilderFactory.IconSetA getIcon42() {
        return icon42;
    }

    public final NotificationBuilderFactory.IconSetA getIcon18() {
        return icon18;
    }

    public final NotificationBuilderFactory.IconSetC getIcon24() {
        return icon24;
    }

    public final NotificationBuilderFactory.IconSetB getIcon20() {
        return icon20;
    }

    public final NotificationBuilderFactory.IconSetA getIcon47() {
        return icon47;
    }

    public final NotificationBuilderFactory.IconSetB getIcon8() {
        return icon8;
    }
}
