/*
 * Start, success and failure notifications for asynchronous loads such as MainModel.refreshData.
 */
package app.home;

public interface LoadCallback {
    void onStart();
    void onSuccess();
    void onFailure();
}
