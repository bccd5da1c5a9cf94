/*
 * Reports a boolean outcome and, separately, that the operation finished.
 */
package app.home;

public interface StateCallback {

    void onResult(boolean result);

    void onFinished();
}
