package listener;

/**
 * What the share screen asks its host to do.
 */
public interface ShareListener {

    /**
     * Post the finished picture, named by its template, to the community.
     */
    void onSocial(String templateName);

    /**
     * Open the picture's discussion page.
     */
    void onComment(String detailUrl);

    /**
     * Go on from the finished picture.
     */
    void onNext();

    void onClose();
}
