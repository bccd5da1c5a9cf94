package popup;

import android.content.Context;
import android.view.View;

import com.obtetro.coloringbynumber.view.GivePaintGiftPopupWindow;

/**
 * The editor's tool gift: a number of hint (type 1) or brush (type 2) tools, taken as they are or
 * doubled by a reward video. Either choice closes the popup.
 */
public class ToolGiftPopup extends GivePaintGiftPopupWindow {

    public ToolGiftPopup(Context context, int toolType, int toolCount) {
        super(context, toolType, toolCount);
    }

    public int getToolCount() {
        return getToolNum();
    }

    /**
     * A new gift amount for brushes; it applies when this gift is a brush gift.
     */
    public void setBrushConfig(int count) {
        if (getToolType() == 2) {
            setToolNum(count);
        }
    }

    /**
     * A new gift amount for hints; it applies when this gift is a hint gift.
     */
    public void setHintConfig(int count) {
        if (getToolType() == 1) {
            setToolNum(count);
        }
    }

    public void show(View parent, GiftPopupListener listener) {
        showPop(parent, new OnReceiveAwardsListener() {
            @Override
            public void onDoubleAwards(int type, int num) {
                dismiss();
                if (listener != null) {
                    listener.onGiftDoubled(type, num);
                }
            }

            @Override
            public void onReceiveAwards(int type, int num) {
                dismiss();
                if (listener != null) {
                    listener.onGiftCollected(type, num);
                }
            }
        });
    }

    public interface GiftPopupListener {

        void onGiftCollected(int toolType, int toolCount);

        void onGiftDoubled(int toolType, int toolCount);
    }
}
