package reward;

import android.content.Context;
import android.view.View;

import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.presenter.ITemplateRewardWindowImpl;

/**
 * The popup offered for a locked picture: watch a reward video to unlock it, or buy no-ads. Its
 * buttons report to the click listener given (template_reward_cancel,
 * template_reward_watch_reward_click_holder, template_reward_remove_ad). The popup's style is the
 * one ITemplateRewardWindowImpl draws once per user.
 */
public class RewardDialog<T extends Context, Z extends View.OnClickListener> extends ITemplateRewardWindowImpl<T, Z> {

    public RewardDialog(T context, Z onClickListener) {
        super(context, onClickListener);
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        showRewardPopupWindow(parent, x, y, gravity);
    }

    public void show(View parent, int gravity, int x, int y) {
        showAtLocation(parent, gravity, x, y);
    }

    /**
     * Shows the picture's thumbnail; the popup must be showing.
     */
    public void setImgInfo(ImgInfo imgInfo) {
        loadImgIntoImageView(imgInfo);
    }

    public void bindImgInfo(ImgInfo imgInfo) {
        setImgInfo(imgInfo);
    }

    public boolean isShowing() {
        return isRewardPopupWindowShowing();
    }

    public void dismiss() {
        hideRewardPopupWindow();
    }

    public void hide() {
        dismiss();
    }

    /**
     * No reward video is loaded yet: the user is told to wait.
     */
    public void onAdNotReady() {
        showRewardNotRewardHint();
    }

    public void showAdLoading() {
        onAdNotReady();
    }
}
