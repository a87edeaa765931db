package billing;

/** The answer of SubscriptionChecker: whether the user is to pay through server checkout rather than the store. */
public class Entitlement {

    private final boolean eligible;

    public Entitlement(boolean eligible) {
        this.eligible = eligible;
    }

    public boolean isEligible() {
        return eligible;
    }
}
