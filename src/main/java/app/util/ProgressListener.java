package app.util;

/** Reports the progress of a long task as a fraction from 0 to 1. */
public interface ProgressListener {
    void onProgress(float progress);
}
