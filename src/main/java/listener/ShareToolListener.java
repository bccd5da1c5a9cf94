package listener;

/**
 * The topic editor's share tools, as the editor drives them.
 */
public interface ShareToolListener extends ToolListener {
}
