// Stand-in for the native-ad SDK's entry (the SDK can't be had here): no playable ad is ever
// loaded, so none can be presented and callers fall back to the store.
package com.cysarel;

public class CysaRel {

    public interface PlayableListener {
        void onAdClosed();
    }

    private static final CysaRel INSTANCE = new CysaRel();

    public static CysaRel getInstance() {
        return INSTANCE;
    }

    public boolean canPresentAd(String playableId) {
        return false;
    }

    public void presentPlayableAD(String playableId, PlayableListener listener) {
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
