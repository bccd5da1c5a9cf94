/*
 * Adapts ShareFragment for an RxJava map step; apply casts its input to String, so any other item
 * type throws ClassCastException.
 */
package app.fragment;

import io.reactivex.functions.Function;

// Passes each string to ShareFragment.applyWallpaper and emits it unchanged
public final class ThemeStoreCallback implements Function {
    public final ShareFragment store;

    public ThemeStoreCallback(ShareFragment store) {
        this.store = store;
    }

    @Override
    public final Object apply(Object param1) {
        ShareFragment store = this.store;
        String value = (String) param1;
        store.applyWallpaper(value);
        return value;
    }
}
