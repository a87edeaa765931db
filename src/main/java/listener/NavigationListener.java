package listener;

/** A screen shown as a tab of the main screen: the host scrolls it up and keeps its content below the host's bar. */
public interface NavigationListener {
    void scrollToTop();

    void setContentTopPadding(int top);
}
