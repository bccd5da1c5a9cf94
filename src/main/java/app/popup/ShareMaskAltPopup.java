package app.popup;

import android.content.Context;

import com.obtetro.coloringbynumber.appInterface.IShareWxListener;
import com.obtetro.coloringbynumber.view.ShareMaskPop;

import listener.ShareCallback;

/**
 * The bottom sheet that shares a saved video to a WeChat friend or the moments.
 */
public class ShareMaskAltPopup extends ShareMaskPop {

    public ShareMaskAltPopup(Context context) {
        super(context);
    }

    public void setListener(ShareCallback callback) {
        setShareListener(new IShareWxListener() {
            @Override
            public void onShareWxFriend() {
                callback.onShareFriend();
            }

            @Override
            public void onShareWxUser() {
                callback.onShareTimeline();
            }
        });
    }
}
