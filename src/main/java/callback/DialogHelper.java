package callback;

/**
 * A screen built on the editor that sets up its own views once the editor has bound its own.
 */
public interface DialogHelper {

    void init();
}
