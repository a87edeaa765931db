package paywall;

/** Where the premium screen was opened from. */
public enum PremiumSource {
    OTHER,
    ONBOARDING,
    LEARNING
}
