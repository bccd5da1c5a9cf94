package com.obtetro.coloringbynumber.fragment.userWorkCompleteFragment;

import com.obtetro.coloringbynumber.base.BasePresenter;
import com.obtetro.coloringbynumber.database.GreenDaoUtils;
import com.obtetro.coloringbynumber.database.ImgInfo;
import com.obtetro.coloringbynumber.database.UserWork;
import com.obtetro.coloringbynumber.tools.Utils;

import java.io.File;

/**
 * Restart and delete of a finished work. Both remove the saved paint file and the work row and
 * reset the template to unpainted; restart then reopens the template from the start.
 */
public class UserWorkCompleteFragmentPresenter extends BasePresenter<UserWorkCompleteFragmentContract.View>
        implements UserWorkCompleteFragmentContract.Presenter {

    @Override
    public void restart(UserWork userWork, int position) {
        if (userWork == null) {
            return;
        }
        clearWork(userWork, false);
        if (isViewAttached()) {
            getView().dismissPop();
            getView().deleteAdapterItem(position);
            getView().startPaintActivity(userWork);
            getView().refreshTemplate();
        }
    }

    @Override
    public void delete(UserWork userWork, int position) {
        if (userWork == null) {
            return;
        }
        clearWork(userWork, true);
        if (isViewAttached()) {
            getView().dismissPop();
            getView().deleteAdapterItem(position);
            getView().refreshTemplate();
        }
    }

    /**
     * The enter location "my" is set only on delete; restart keeps the template's own.
     */
    private void clearWork(UserWork userWork, boolean markEnterLocation) {
        File file = new File(Utils.getApp().getFilesDir().getAbsolutePath() + "/" + Utils.getSvgName(userWork) + "paint");
        if (file.exists()) {
            file.delete();
        }
        GreenDaoUtils.deleteUserWork(userWork);
        ImgInfo imgInfo = GreenDaoUtils.queryImgInfoByProduct(userWork);
        if (imgInfo != null) {
            imgInfo.setIsSubscriptionUsed(0);
            imgInfo.setPaintProgress(0f);
            imgInfo.setIsPainted(0);
            imgInfo.setToolGiftCount(-1);
            if (markEnterLocation) {
                imgInfo.setEnterLocation("my");
            }
            GreenDaoUtils.updateTemplate(imgInfo);
        }
    }
}
