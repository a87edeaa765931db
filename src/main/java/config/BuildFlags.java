package config;

/**
 * Build-time switches, at the values of a plain release build: no mock or demo data, counts shown,
 * progress shown, the full card UI, and premium locked behind a purchase.
 */
public final class BuildFlags {
    public static final boolean PREMIUM_UNLOCKED = false;
    public static final boolean MOCK = false;
    public static final boolean DEMO_MODE = false;
    public static final boolean SKIP_COUNTS = false;
    public static final boolean SIMPLE_MODE = false;
    public static final boolean isFree = false;
    public static final boolean hideProgress = false;

    private BuildFlags() {
    }
}
