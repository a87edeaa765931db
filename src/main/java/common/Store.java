package common;

/** The store the app was built for. */
public enum Store {
    GOOGLE_PLAY,
    RU_STORE
}
