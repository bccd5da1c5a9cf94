package base;

/**
 * The view side of a screen's MVP contract.
 */
public interface BaseView {
}
