package listener;

/** A screen that shows a progress indicator while work runs. */
public interface LoadingListener {
    void setLoading(boolean isLoading);
}
