package app.prefs;

/**
 * Switches read by the share screen.
 */
public class FeatureFlags {

    /**
     * Whether themes and stories offer the community share button, as the social config set it.
     */
    public static boolean isSocialEnabled() {
        return SocialPrefs.getShowShareBtn();
    }
}
