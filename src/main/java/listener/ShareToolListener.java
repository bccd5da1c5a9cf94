package listener;

import callback.DialogHelper;

/**
 * The topic editor's share tools, as the editor drives them.
 */
public interface ShareToolListener extends ToolListener, DialogHelper {

    /**
     * The screen's own views, set up after the editor's.
     */
    void initViews2();

    /**
     * The editor's name for initViews2.
     */
    @Override
    default void init() {
        initViews2();
    }
}
