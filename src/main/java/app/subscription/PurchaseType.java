package app.subscription;

/** Where the current premium status comes from: a store purchase or the account's server plan. */
public enum PurchaseType {
    IN_APP,
    SERVER
}
