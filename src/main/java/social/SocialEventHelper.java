package social;

import login.session.UserSessionPrefs;

/**
 * Addresses of the community site.
 */
public class SocialEventHelper {

    /**
     * The community site's base address, as the sign-in stored it.
     */
    public static String getShareUrl2() {
        return UserSessionPrefs.getSocialUrl();
    }
}
