package constant;

/**
 * How a picture is unlocked, as stored in its saleType. Free, subscription and reward keep the
 * values of the server data (SaleConstant); the other names are the forms used by the theme,
 * story and best-of-week screens.
 */
public class SaleType {

    /**
     * Free to paint.
     */
    public static final int FREE = 0;
    public static final int DEFAULT = FREE;

    /**
     * Unlocked by a reward video; the picture then counts as used.
     */
    public static final int SUBSCRIPTION = 1;
    public static final int TYPE_SUBSCRIPTION = SUBSCRIPTION;

    public static final int REWARD = 2;
    public static final int TYPE_REWARD = REWARD;

    /**
     * Unlocked by sharing.
     */
    public static final int SHARE = 3;

    /**
     * Part of a theme bought with money.
     */
    public static final int PAY = 4;
    public static final int CHARGE = PAY;
    public static final int PAID = PAY;

    /**
     * Free for a limited time.
     */
    public static final int LIMITED_FREE = 5;

    /**
     * A story picture not reachable yet.
     */
    public static final int LOCKED = 6;

    /**
     * Shown without a badge.
     */
    public static final int NO_ICON = 7;
}
