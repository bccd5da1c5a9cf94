package listener;

/**
 * The WeChat share choice: a friend or the moments.
 */
public interface ShareCallback {

    void onShareFriend();

    void onShareTimeline();
}
