// Stand-in for the native-ad SDK's listener for taps on an express ad's parts.
package com.cysarel;

import android.view.View;

public interface NativeItemActionListener {

    void onReady();

    void onCoverClick(View view);

    void onVideoClick(View view);

    void onButtonClick(View view);
}
