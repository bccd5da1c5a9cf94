package listener;

import callback.DialogHelper;

/**
 * The topic editor's share tools, as the editor drives them.
 */
public interface ShareToolListener extends ToolListener, DialogHelper {

    /**
     * The screen's own views, set up after the editor's.
     */
    void initTopicViews();

    /**
     * The editor's name for initTopicViews.
     */
    @Override
    default void init() {
        initTopicViews();
    }
}
