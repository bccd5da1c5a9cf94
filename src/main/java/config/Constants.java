package config;

/**
 * Fixed paths of the app.
 */
public class Constants {

    /**
     * Where downloaded skin packages are kept, under external storage; a skin's file is named
     * after the skin.
     */
    public static final String SKIN_DIR = "/Paint By Number/skin/";
}
