package callback;

/**
 * The texture editor asks the painting to use colour textures.
 */
public interface TextureCallback {

    void enableColorTexture();
}
