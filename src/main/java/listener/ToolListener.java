package listener;

/**
 * A screen built on the editor that adds its own share tools below the picture: the editor asks
 * it for their height, lets it set them up, tells it when the picture's data is ready and how far
 * the finish animation has run.
 */
public interface ToolListener {

    int getShareToolHeight();

    void initShareView();

    void onPrepareData();

    /**
     * Time the finish animation takes, in ms, once the share tools show.
     */
    void onShareProgress(long finishTime);
}
