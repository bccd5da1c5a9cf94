package base;

/**
 * The data side of a screen's MVP contract.
 */
public interface BaseModel {
}
