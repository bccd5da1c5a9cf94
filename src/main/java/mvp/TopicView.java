package mvp;

/**
 * The topic page's share tools, as the painting screen drives them: their height, the share
 * picture and the finish animation's length.
 */
public interface TopicView {

    void onPrepare();

    int getToolHeight();

    void loadShareImage();

    void showShareTool(long finishTime);
}
