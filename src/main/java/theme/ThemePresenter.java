/*
 * Adapts the inner theme presenter to this page's ThemeView. The constructor attaches an adapter
 * view that forwards each inner callback to this presenter's view. It forwards only while a view
 * is attached, so results that arrive while none is attached are dropped. The public methods pass
 * straight through to the inner presenter. Loading, unlocking, sharing and image updates therefore
 * keep all their state there.
 */
package theme;

import android.content.Context;

import com.obtetro.coloringbynumber.activity.themeActivity.ThemeActivityContract;
import com.obtetro.coloringbynumber.activity.themeActivity.ThemeActivityPresenter;
import com.obtetro.coloringbynumber.base.BasePresenter;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.ThemeMultipleItem;

import java.util.List;

/**
 * The theme page: loads a theme's pictures, keeps which themes are bought or free for now, and
 * shares the theme. The work is the theme presenter's; its view calls are passed on to this
 * page's view.
 */
public class ThemePresenter extends BasePresenter<ThemeContract.ThemeView> {

    /**
     * Created with this page presenter and shared by every public method and the adapter below, so
     * all theme state lives in this one instance.
     */
    private final ThemeActivityPresenter themePresenter = new ThemeActivityPresenter();

    public ThemePresenter() {
        themePresenter.attachView(new ThemeActivityContract.View() {
            @Override
            public void showProgressBar() {
                if (isViewAttached()) {
                    getView().showLoading();
                }
            }

            @Override
            public void hideProgressBar() {
                if (isViewAttached()) {
                    getView().hideLoading();
                }
            }

            @Override
            public void showErrorView() {
                if (isViewAttached()) {
                    getView().showError();
                }
            }

            // The inner presenter's hiding of the error view is the page's cue to show its content
            // again, hence showContent rather than a hide call.
            @Override
            public void hideErrorView() {
                if (isViewAttached()) {
                    getView().showContent();
                }
            }

            @Override
            public void bindData(List<ThemeMultipleItem> data) {
                if (isViewAttached()) {
                    getView().showTheme(data);
                }
            }

            @Override
            public void hidePurchaseTheme() {
                if (isViewAttached()) {
                    getView().hideBuyLayout();
                }
            }
        });
    }

    /**
     * Nothing is returned. The loaded items reach the page later through bindData and then
     * showTheme, with loading and error views toggled along the way.
     */
    public void loadTheme(String themeUrl) {
        themePresenter.getData(themeUrl);
    }

    /**
     * Bought, free for now through the activity, or free in store review.
     */
    public boolean isThemeUnlocked(String title, String themeId) {
        return themePresenter.isPurchasedTheme(title, themeId);
    }

    public void saveThemeUnlocked(String title) {
        themePresenter.addPurchaseTheme(title);
    }

    public void shareTheme(Context context, String shareImageUrl, String title) {
        themePresenter.shareImgToWx(context, shareImageUrl, title);
    }

    public void updateImgInfo(ImgInfo imgInfo) {
        themePresenter.updateImgInfo(imgInfo);
    }
}
