package app.startup;

import android.content.Context;

import com.obtetro.coloringbynumber.net.IRemoteConfigImpl;

/**
 * Starts the work that needs the user's consent: reading the remote config (A/B tests, store
 * offers, the activity and promotion switches, tool settings) into the preferences. It runs once
 * per process, from the Application when consent was given earlier or from the splash screen
 * right after it is given.
 */
public class AppStarter {

    private static boolean started;

    public AppStarter(Context context) {
        synchronized (AppStarter.class) {
            if (started) {
                return;
            }
            started = true;
        }
        new IRemoteConfigImpl(context.getApplicationContext()).initRemoteConfig();
    }
}
