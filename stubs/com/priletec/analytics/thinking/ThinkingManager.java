// Stand-in for the analytics SDK's app-state reporter (the service can't be had here): a no-op.
package com.priletec.analytics.thinking;

public class ThinkingManager {

    private static final ThinkingManager INSTANCE = new ThinkingManager();

    public static ThinkingManager instance() {
        return INSTANCE;
    }

    public void applicationDidBecomeActive() {
    }

    public void applicationDidEnterBackground() {
    }
}
