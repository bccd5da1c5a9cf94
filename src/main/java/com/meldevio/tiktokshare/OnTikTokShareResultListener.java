package com.meldevio.tiktokshare;

import org.jetbrains.annotations.Nullable;

public interface OnTikTokShareResultListener {

    void onShareResultListener(int resultCode, @Nullable String msg);
}
