// Stand-in for the native-ad SDK's ad event listener.
package com.cysarel.nativead;

import android.view.View;

public interface NativeEventListener {

    void onAdImpressed(View view);

    void onAdClicked(View view);
}
